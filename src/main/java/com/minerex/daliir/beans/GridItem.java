/*
 * A grid cell view for one image with a caption and a selection mark. It inflates its children
 * from a layout resource and shows its checked state by making the mark visible or gone. Callers
 * give the picture either as a background resource or as a bitmap, and the caption through
 * setText.
 */
package com.minerex.daliir.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerex.daliir.R;

public class GridItem extends RelativeLayout implements Checkable {
    private ImageView mImgView = null;
    private ImageView mSelectView = null;
    private boolean mChecked;
    private TextView textView=null;
    private Context mContext;

    /**
     * Each constructor chains to the three-argument one, so the inflation and lookups run once
     * however the view is built.
     */
    public GridItem(Context context) {
        this(context, null);
    }

    public GridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        LayoutInflater.from(mContext).inflate(R.layout.grid_item, this);
        mImgView = (ImageView) findViewById(R.id.img_view);
        mSelectView = (ImageView) findViewById(R.id.select);
	    textView=(TextView) findViewById(R.id.textview);
        // CENTER_INSIDE scales a large image down to fit whole, and leaves a smaller one centred
        // at its own size.
        mImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // GONE, unlike INVISIBLE, removes the mark from layout as well as from sight.
        mSelectView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Toggling goes through setChecked, so the mark's visibility stays in step with mChecked.
        setChecked(!mChecked);
    }

    /**
     * This sets the ImageView background, so a bitmap passed to setImgBitmap is drawn on top of
     * it.
     */
    public void setImgResId(int imgResId) {
        if (mImgView != null) {
            mImgView.setBackgroundResource(imgResId);
        }
    }

    public void setImgBitmap(Bitmap bitmap) {
        if (mImgView != null) {
            mImgView.setImageBitmap(bitmap);
        }
    }

    public void setText(String text){
	    textView.setText(text);
    }

}
