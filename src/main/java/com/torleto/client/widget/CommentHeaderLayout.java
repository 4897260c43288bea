/*
 * Header row for a comment list with a title, a toggle between two sort modes and a toggle for a
 * main-status option. Each toggle flips its boolean field, reports the new value through the
 * listener, then updates its icon, label or text colour. Click handlers are attached by
 * setListener. The two boolean setters change the fields without touching the views.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.platform.tools.ResUtils;


public class CommentHeaderLayout extends FrameLayout {
  TextView titleText;
  TextView mainStatusText;
  TextView sortText;
  ImageView sortIcon;
  CodeCallback listener = null;
  /**
   * True shows the new-sort icon and false the hot-sort icon; it starts as true.
   */
  boolean sortModel = true;
  boolean showMainStatus = false;

  public CommentHeaderLayout(@NonNull Context context) {
    super(context);
    initView(context, null, 0);
  }
  public CommentHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs, 0);
  }
  public CommentHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs, defStyleAttr);
  }
  private void initView(Context context, AttributeSet attr, int defStyleAttr) {
    // Because this layout is passed as root, the inflated views attach to it, and vRoot is this
    // layout itself.
    View vRoot = View.inflate(context, R.layout.view_room_comment_title, this);

    titleText = (TextView) vRoot.findViewById(R.id.titleText);
    mainStatusText = vRoot.findViewById(R.id.mainText);
    sortText = vRoot.findViewById(R.id.sortText);
    sortIcon = vRoot.findViewById(R.id.sortImg);
  }

  public boolean getShowMainStatus() {
    return showMainStatus;
  }

  public boolean getSortModel() {
    return sortModel;
  }

  public void setShowMainStatus(boolean showMainStatus) {
    this.showMainStatus = showMainStatus;
  }

  public void setSortModel(boolean sortModel) {
    this.sortModel = sortModel;
  }

  public void setTitle(@IdRes int text) {
    setTitle(ResUtils.getString(text));
  }

  public void setTitle(String text) {
    titleText.setText(text);
  }

  /**
   * Click handlers are attached only while the stored listener is null. Once a non-null listener
   * is stored, later calls just swap the callback that the handler reads through
   * CommentHeaderLayout.this.listener.
   */
  public void setListener(CodeCallback listener) {
    if (this.listener == null) {
      OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()) {
            case R.id.sortText:
            case R.id.sortImg:
              // The sort label and the sort icon share this branch. The listener gets code 1 with
              // the new sortModel before the icon and label are switched.
              sortModel = !sortModel;
              if (CommentHeaderLayout.this.listener != null)
                CommentHeaderLayout.this.listener.onCode(1, sortModel);
              if (sortModel) {
                sortIcon.setImageResource(R.drawable.ic_icon_sort_new);
                sortText.setText(2131690534);
              } else {
                sortIcon.setImageResource(R.drawable.ic_icon_sort_hot);
                sortText.setText(2131690548);
              }
              break;
            case R.id.mainText:
              // The listener gets code 0 with the new value, and the text takes the selected
              // colour while it is on.
              showMainStatus = !showMainStatus;
              if (CommentHeaderLayout.this.listener != null)
                CommentHeaderLayout.this.listener.onCode(0, showMainStatus);
              mainStatusText.setTextColor(ResUtils.getColor(showMainStatus ? R.color.home_tab_selected_label : R.color.chat_tab_unselect));
              break;
          }
        }
      };
      mainStatusText.setOnClickListener(onClickListener);
      sortText.setOnClickListener(onClickListener);
      sortIcon.setOnClickListener(onClickListener);
    }
    this.listener = listener;
  }
}
