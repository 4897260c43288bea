/*
 * One setting row that inflates its layout on the first bind, then fills in the title, the
 * optional left icon, the new-item marker, the right-hand text and the arrow, and picks a
 * background by its place in the list. Public fields such as firstItem, lastItem, colors, paddings
 * and clickListener are read during bind, so they are set before it. Setters like setContext,
 * setRightContext and setNewTipVisible return quietly until bind has inflated the views. A view
 * given to setAttchView is placed in the vAttachLayout container, left of the new marker or arrow
 * or at the parent's right edge. A tap on the row reports itemId and the tapped view through
 * clickListener.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.MediaManager;

import java.io.File;

public class SettingListViewItem extends LinearLayout {

    /**
     * Properties
     */
    public boolean firstItem = false;
    public boolean lastItem = false;
    public boolean flatBackground = true;
    public boolean arrowVisible = true;
    public int itemId = 0;
    public int rowPaddingLeft = 10;
    public int rowPaddingRight = 10;
    public int iconPaddingLeft = 0;
    public int iconPaddingRight = 0;

    /**
     * Fields
     */
    View rootView = null;
    /**
     * Supplied by setAttchView and added into vAttachLayout by attachView during bind.
     */
    View attchedView = null;
    TableRow rowView = null;
    private Context context;

    /**
     * Widgets
     */
    // 标题
    private TextView titleView;
    // 上下文文本
    private TextView contextView;
    // 右上下文文本
    TextView rightContextView;
    // 左图标
    ImageView iconView;
    ImageView arrowView;
    // 分割符
    private ImageView dividerView;
    // 新标签
    ImageView newTipView;

    /**
     * Cache
     */
    private String iconPath;
    /**
     * 0 shows the arrow (kept as blank space when arrowVisible is false) and hides the right text;
     * 1 hides the arrow and shows the right text; other values leave both as they are.
     */
    int modelType = 0;

    // Listener
    public CodeCallback clickListener = null;
    // 颜色显示 title, context, rightContext
    public ColorStateList titleColors = null;
    public ColorStateList contextColors = null;
    public ColorStateList rightContextColors = null;

    /**
     * Constructor
     */
    public SettingListViewItem(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Init & construct
     */
    private void initViews() {
        // Runs once; later binds reuse the inflated views. Paddings are applied only here, so
        // setRowPadding and setIconPadding called after the first bind do not change the row.
        if (rootView != null) return;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this view and the returned
        // root is this view itself.
        rootView = inflater.inflate(R.layout.setting_list_view_item, this, true);

        rowView = rootView.findViewById(R.id.rowView);
        dividerView = rootView.findViewById(R.id.dividerView);
        rightContextView = rootView.findViewById(R.id.rightContext);
        titleView = rootView.findViewById(R.id.titleView);
        contextView = rootView.findViewById(R.id.contextView);
        // The context line starts hidden; setContext or setContextColor reveals it.
        contextView.setVisibility(GONE);
        iconView = rootView.findViewById(R.id.iconView);
        newTipView = rootView.findViewById(R.id.newTipView);
        arrowView = rootView.findViewById(R.id.arrowView);

        rowView.setOnClickListener(itemClickListener);
        // Row paddings are kept in unscaled units and converted with ScreenUtils.scale; top and
        // bottom keep the layout's own values.
        rowView.setPadding(ScreenUtils.scale(rowPaddingLeft), rowView.getPaddingTop(),
                ScreenUtils.scale(rowPaddingRight), rowView.getPaddingBottom());
        // Icon padding goes onto the divider, and only when either side is positive, so the
        // default 0 and 0 keeps the layout's padding.
        if ((iconPaddingLeft > 0) || (iconPaddingRight > 0)) {
            dividerView.setPadding(ScreenUtils.scale(iconPaddingLeft), dividerView.getPaddingTop(),
                    ScreenUtils.scale(iconPaddingRight), dividerView.getPaddingBottom());
        }

    }
    /**
     * Getter & Setter
     */
    public void setIconPadding(int left, int right) {
        iconPaddingLeft = left; iconPaddingRight = right;
    }

    public void setRowPadding(int left, int right) {
        rowPaddingLeft = left; rowPaddingRight = right;
    }

    void updateAttachedLayout() {
        if (attchedView == null) return;
        // The attached view's existing RelativeLayout params are reused and their rules edited in
        // place.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) attchedView.getLayoutParams();
        if (param == null) {
            param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both horizontal rules are cleared first, so repeated calls, for example from
        // setNewTipVisible, leave a single anchor.
        param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.removeRule(RelativeLayout.LEFT_OF);

        // INVISIBLE still takes up space, so only GONE counts as absent: the attached view goes
        // left of the new marker, else left of the arrow, else to the parent's right edge.
        if ((newTipView.getVisibility() == VISIBLE) || (newTipView.getVisibility() == INVISIBLE)) {
            param.addRule(RelativeLayout.LEFT_OF, R.id.newTipView);
        }
        else if ((arrowView.getVisibility() == VISIBLE) || (arrowView.getVisibility() == INVISIBLE)) {
            param.addRule(RelativeLayout.LEFT_OF, R.id.arrowView);
        }
        else {
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

    }
    void updateModelViews() {
        switch (modelType) {
            case 0:
                // INVISIBLE keeps the arrow's space in the row when arrowVisible is false.
                arrowView.setVisibility(arrowVisible ? (VISIBLE) : INVISIBLE);
                rightContextView.setVisibility(GONE);
                break;
            case 1:
                arrowView.setVisibility(View.GONE);
                rightContextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setAttchView(View v) {
        attchedView = v;
    }

    public void setContext(String text) {
        // Returns until bind has inflated the views. A null text hides the line; any other text,
        // even an empty one, is shown through FaceHelper.
        if (contextView == null) return;
        if (text == null) {
            contextView.setVisibility(View.GONE);
        }
        else {
            FaceHelper.setDefaultFaceText(contextView, text);
            contextView.setVisibility(View.VISIBLE);
        }
    }
    public void setContextColor(int color) {
        if (contextView == null) return;
        // A color of 0 hides the context line instead of coloring it; any other value is applied
        // and the line is shown.
        if (color == 0) {
            contextView.setVisibility(View.GONE);
        } else {
            contextView.setTextColor(color);
            contextView.setVisibility(View.VISIBLE);
        }
    }
    public void setModel(int modelType) {
        // Before the first bind only the value is stored; bind then applies it through
        // updateModelViews.
        if (this.modelType == modelType) return;
        this.modelType = modelType;
        if (rootView != null) {
            updateModelViews();
        }
    }

    public void setNewTipVisible(Boolean visible) {
        if (newTipView == null) return;
        // false uses GONE, which updateAttachedLayout treats as absent, so the attached view moves
        // to the next anchor.
        newTipView.setVisibility(visible ? (View.VISIBLE) : (View.GONE));
        updateAttachedLayout();
    }
    public void setRightContext(String context) {
        if (rightContextView == null) return;
        // Null shows as empty text; the visibility of the right text is left to updateModelViews.
        rightContextView.setText(context==null?"":context);
    }

    public void bind(String title, Object iconObj, boolean hasNew) {
        initViews();
        // 设定颜色：
        if (titleColors != null) titleView.setTextColor(titleColors);
        if (contextColors != null) contextView.setTextColor(contextColors);
        if (rightContextColors != null) rightContextView.setTextColor(rightContextColors);
        //获取需要显示内容
        titleView.setText(title);
        // The previous image is cleared first, so a row bound again without an icon shows no
        // image.
        iconView.setImageDrawable(null);
        // A String is a path: its file name is looked up among the user's image files and decoded.
        // An Integer above 0 is a drawable resource id. Null, an empty path, a path with no file
        // name, a failed decode or a non-positive id leave the icon empty.
        if (iconObj == null) this.iconPath = null;
        else if (iconObj instanceof String) {
            this.iconPath = iconObj.toString();
            if (StringUtils.isEmpty(this.iconPath)) {}//不显示附件
                else {
                String fsrc = MediaFileUtil.getFileName(iconPath);
                if ((fsrc != null) && !fsrc.equals("")) {
                    String file = MediaManager.findUserFile(MediaManager.FileType.Image, fsrc);
                         Bitmap bm = BitmapUtils.decodeFile(file, null);
                         if (bm != null) {
                             iconView.setImageBitmap(bm);
                             iconView.setVisibility(VISIBLE);
                         }
                }
            }
        }
        else if (iconObj instanceof Integer) {
            Integer i = (Integer)iconObj;
            if (i.intValue() > 0) {
                iconView.setImageResource(i);
                iconView.setVisibility(VISIBLE);
            }
        }

        // hasNew drives the marker directly; false uses GONE so the attached view can take its
        // place.
        if (hasNew) newTipView.setVisibility(VISIBLE);
        else newTipView.setVisibility(GONE);

        // Order matters: model visibilities are settled before attachView, whose
        // updateAttachedLayout reads the marker and arrow visibility to place the attached view.
        updateModelViews();
        updateBackground();
        attachView();
    }

    /**
     * Event Listener
     */
//事件
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback gets itemId as its code and the tapped row view as its data.
            if (clickListener != null) clickListener.onCode(itemId, v);
        }
    };

    void  attachView() {
        if (attchedView != null) {
            RelativeLayout att = rowView.findViewById(R.id.vAttachLayout);
            // The parent check keeps a later bind from adding the same view again.
            if (att != null && attchedView.getParent() != att) att.addView(attchedView);
        }
        updateAttachedLayout();
    }

    /**
     * Functions
     */
    void updateBackground() {
        // flatBackground overrides position: every row gets the same background and no divider.
        // Otherwise a lone row (first and last) gets the single-row background, the last row the
        // bottom background, and the first and middle rows the middle background with a divider.
        if (flatBackground) {
            dividerView.setVisibility(View.GONE);
            rowView.setBackgroundResource(R.drawable.common_list_item_bg2);
        }
        else if (firstItem) {
            if (!lastItem) {
                rowView.setBackgroundResource(R.drawable.common_list_item_bg_middle);
                dividerView.setVisibility(View.VISIBLE);
            }
            else { //只有一条
                rowView.setBackgroundResource(R.drawable.common_list_item_bg);
                dividerView.setVisibility(View.GONE);
            }
        }
        else if (lastItem) {
            rowView.setBackgroundResource(R.drawable.common_list_item_bg2);
            dividerView.setVisibility(View.GONE);
        }
        else {
            rowView.setBackgroundResource(R.drawable.common_list_item_bg_middle);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

}
