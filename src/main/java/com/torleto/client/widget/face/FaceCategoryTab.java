/*
 * A tab in the face-category strip, inflated from face_layout_category_tab. Its icon is either a
 * fixed drawable resource or comes from a FaceInfo category. Local categories use their icon
 * resource; other categories load an image through ImageLoadHelper, using the label as the source.
 * The getters expose the category's key, item count and type.
 */
package com.torleto.client.widget.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceInfo;
import com.torleto.client.tools.face.FaceType;

public class FaceCategoryTab extends RelativeLayout {
    /**
     * Shown when there is no category. The resource constructor replaces it, and a null category
     * leaves this default.
     */
    private int iconResId = R.drawable.ic_face_category_people;
    private ImageView iconView;
    private FaceInfo category = null;

    public FaceCategoryTab(Context context, int resId) {
        super(context);
        iconResId = resId;
        initView(context);
    }

    public FaceCategoryTab(Context context, FaceInfo category) {
        super(context);
        this.category = category;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.face_layout_category_tab, this);
        iconView = (ImageView) findViewById(R.id.face_category_icon);
        // Both constructors assign their field before calling initView, and this branch depends on
        // that order.
        if (category == null) {
            iconView.setImageResource(iconResId);
        } else {
            if (category.isLocal()) {
                iconView.setImageResource(category.getIconRes());
            } else{
                // The label serves as the image source, with 0 passed for both size arguments.
                ImageLoadHelper.loadResized(context, iconView,category.getLabel(), 0, 0);
            }
        }
    }

    public String getFaceCategoryKey(){
        return category.getResourcePath();
    }

    public int getFaceItemCount(){
        // Tabs built from a resource id report 0 items and FaceType.NONE.
        return category==null?0:category.getItemCount();
    }

    public FaceType getFaceType(){
        return category==null? FaceType.NONE:category.type;
    }
}
