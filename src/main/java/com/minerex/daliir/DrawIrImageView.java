package com.minerex.daliir;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawIrImageView extends View {
    private Context context;
    private Bitmap bitmap;
    private Rect src;
    private Rect des;

    /**
     * Does not redraw; the new bitmap shows after the next drawIrImage call, or after invalidate
     * once drawIrImage has given its place.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public DrawIrImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public DrawIrImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DrawIrImageView(Context context) {
        super(context);
        this.context = context;
    }

    public void drawIrImage(Rect src, Rect des) {
        this.src = src;
        this.des = des;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap is set and drawIrImage has given des. A null src draws
        // the whole bitmap scaled into des.
        if(bitmap!=null && des!=null){
            canvas.drawBitmap(bitmap, src, des, null);
        }
    }

}
