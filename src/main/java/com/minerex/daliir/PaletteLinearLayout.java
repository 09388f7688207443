/*
 * A view that draws one of eleven raw ruler images, rotated and scaled to the display, and turns
 * touches on it into broadcasts. init loads the ruler at index 1 turned by -90 degrees and
 * installs a touch listener, and setRulerIndex later swaps in another ruler at any angle and
 * redraws. The listener tracks the finger count in mode and the last raw Y in lastY. One-finger
 * vertical drags send PaletteChange Type 1 or 2 with the distance, and two-finger pinches send
 * Type 3 or 4 with the change in spacing. Lifting any finger sends Type 5, and taps and holds send
 * PaletteAction Type 1 (double tap) and Type 2 (long press). The context must be an Activity,
 * since both loaders cast it to reach the display.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PaletteLinearLayout extends View {
    private String tag = "TAG";
    /**
     * Index into rulers, valid from 0 to 10; starting at 1 shows the second image first.
     */
    private int rulerIndex = 1;
    /**
     * Same ids in the same order as the list in PaletteSelectActivity, so a list position picked
     * there is a valid index here.
     */
    private int[] rulers = {R.raw.nruler1, R.raw.nruler2, R.raw.nruler3, R.raw.nruler4, R.raw.nruler5, R.raw.nruler6, R.raw.nruler7, R.raw.nruler8, R.raw.nruler9, R.raw.nruler10, R.raw.nruler11};

    /**
     * Raw screen coordinates of the last handled touch; only lastY drives the drag distance.
     */
    private int lastX;
    private int lastY;

    private Context context;
    private Bitmap drawBitmap = null;

    private GestureDetector mGestureDetector;

    /**
     * Finger count for the current gesture: 1 after ACTION_DOWN, plus one per extra pointer, minus
     * one per pointer lifted, 0 after up or cancel.
     */
    private int mode = 0;
    private long downTime;        //手指按下去的时间

    private long firstClickTime;//第一次点击的时间
    private long secondClickTime;//第二次点击的时间
    private long longClickTimeOut = 1000;//长按触发时间
    private long doubleClickTime = 600;//双击触发时间 毫秒

    /**
     * Taps counted in the current double-tap pair; it is 0 or 1 between events.
     */
    private int clickCount = 0;
    /**
     * Finger spacing at the last pinch broadcast (or at the second finger's arrival), the
     * reference for the next pinch step.
     */
    float oldDist;
    float textSize = 0;

    private boolean isMove = false;//判断是否为滑动的标志

    public PaletteLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public PaletteLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaletteLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs the same decode, rotate and scale steps as init but with the caller's angle, and frees
     * the intermediate bitmaps. The index is stored before use, so an index outside 0 to 10 throws
     * ArrayIndexOutOfBoundsException at the rulers lookup.
     */
    public void setRulerIndex(int rulerIndex, int angle) {
        this.rulerIndex = rulerIndex;

        // Throws ClassCastException if the view was created with a context that is not an
        // Activity.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();//窗口指针
        int DeviceW = display.getWidth(); //宽度
        int DeviceH = display.getHeight(); //长度

        InputStream is = context.getResources().openRawResource(rulers[this.rulerIndex]);
        BufferedInputStream bs = new BufferedInputStream(is);
        Bitmap bmp = BitmapFactory.decodeStream(bs);
        try {
            bs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix mRotateMatrix = new Matrix();
        mRotateMatrix.reset();
        // createBitmap with a matrix sizes the result to the rotated bounds, so a 90 degree turn
        // swaps width and height.
        mRotateMatrix.setRotate(angle);
        Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mRotateMatrix, true);

        Matrix mScaleMatrix = new Matrix();
        mScaleMatrix.reset();

        // DeviceH * 2 / 3 is integer division before the float divide: a 1920 px display gives
        // 3840 / 3 = 1280, then 1280 / 256 = 5.0; a 1000 px display gives 666 / 256 = 2.6015625.
        float scaleX = DeviceH * 2 / 3 / 256.f;

        // The same factor on both axes keeps the image's proportions.
        mScaleMatrix.setScale(scaleX, scaleX);
        Bitmap scaledBmp = Bitmap.createBitmap(rotatedBmp, 0, 0, rotatedBmp.getWidth(), rotatedBmp.getHeight(), mScaleMatrix, true);

        // Recycling waits until scaledBmp has been built from rotatedBmp.
        bmp.recycle();
        rotatedBmp.recycle();
        drawBitmap = scaledBmp;

        // Schedules onDraw so the new ruler appears.
        invalidate();
    }

    public int getRulerIndex() {
        return rulerIndex;
    }

    /**
     * Fires 1000 ms after ACTION_DOWN. A move of more than 1 px, a second pointer, ACTION_UP or
     * ACTION_CANCEL removes it first.
     */
    private Runnable mLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            // Receivers tell the events apart by the Type extra: 2 here, 1 for a double tap.
            Intent longclick = new Intent("com.minerex.PaletteAction");
            longclick.putExtra("Type", 2);
            context.sendBroadcast(longclick);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (drawBitmap != null) {
                // The whole ruler fills the strip's height, whatever the display's size.
                canvas.drawBitmap(drawBitmap, null, new Rect(0, 0, drawBitmap.getWidth(), getHeight()), null);
            }
        } catch (Exception e) {
            // A drawing failure is printed and the frame is skipped instead of crashing the view.
            e.printStackTrace();
        }
    }

    /**
     * Builds the first ruler bitmap at -90 degrees with the same scale rule as setRulerIndex,
     * keeping only the scaled result, then installs the listener that handles every gesture.
     */
    private void init(Context context) {
        this.context = context;

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();//窗口指针
        int DeviceW = display.getWidth(); //宽度
        int DeviceH = display.getHeight(); //长度

        InputStream is = context.getResources().openRawResource(this.rulers[this.rulerIndex]);
        BufferedInputStream bs = new BufferedInputStream(is);
        Bitmap bmp = BitmapFactory.decodeStream(bs);
        try {
            bs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix mRotateMatrix = new Matrix();
        mRotateMatrix.reset();
        mRotateMatrix.setRotate(-90);
        Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mRotateMatrix, true);

        float scaleX = DeviceH * 2 / 3 / 256.f;

        Matrix mScaleMatrix = new Matrix();
        mScaleMatrix.reset();
        mScaleMatrix.setScale(scaleX, scaleX);
        Bitmap scaledBmp = Bitmap.createBitmap(rotatedBmp, 0, 0, rotatedBmp.getWidth(), rotatedBmp.getHeight(), mScaleMatrix, true);
        drawBitmap = scaledBmp;
        // The listener returns true for every event, so this view keeps receiving the rest of each
        // gesture.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
                // match whichever finger caused them.
                switch (event.getAction() & MotionEvent.ACTION_MASK) { //得到行动/屏蔽
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();    //手指按下的X轴坐标/触控位置的x坐标
                        lastY = (int) event.getRawY();    //手指按下的Y轴坐标/触摸位置的y坐标


                        // Reset to 1, so counts left from an earlier gesture do not carry over.
                        mode = 1;
                        isMove = false;
                        downTime = System.currentTimeMillis();
                        postDelayed(mLongPressRunnable, longClickTimeOut);


                        // Every down counts as a tap. A second tap within 600 ms of the first
                        // sends a double tap. A first tap older than that no longer counts, so
                        // this tap starts a new pair. The pair resets after every second tap.
                        if (clickCount == 1 && downTime - firstClickTime >= doubleClickTime) {
                            clickCount = 0;
                        }
                        clickCount++;
                        if (clickCount == 1) {
                            firstClickTime = System.currentTimeMillis();
                        } else if (clickCount == 2) {
                            secondClickTime = System.currentTimeMillis();
                            // Taps at 0 ms and 400 ms: the second down sees clickCount 1 and a gap
                            // of 400 < 600, so it becomes tap two and sends Type 1. Taps at 0 ms
                            // and 700 ms: the gap check at the top resets the count, and the
                            // second tap starts a new pair.
                            if (secondClickTime - firstClickTime < doubleClickTime) {
                                Intent i = new Intent("com.minerex.PaletteAction");
                                i.putExtra("Type", 1);
                                context.sendBroadcast(i);
                            }
                            clickCount = 0;
                            firstClickTime = 0;
                            secondClickTime = 0;
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // lastY moves only after a broadcast, so small moves add up until they
                        // pass 1 px. With lastY 500, a raw Y of 500.8 sends nothing; 501.5 gives
                        // dy 1.5, sends Type 1 with 1.5, and lastY becomes 501 after the int cast.
                        float dy = event.getRawY() - lastY;
                        if (Math.abs(dy) > 1) {
                            removeCallbacks(mLongPressRunnable);


                            // The sign of dy picks the type: positive (finger moving down the
                            // screen) is Type 1, negative is Type 2, and dy keeps its sign in the
                            // extra.
                            if (mode == 1) {
                                if (dy > 0) {
                                    Intent i = new Intent("com.minerex.PaletteChange");
                                    i.putExtra("Type", 1);
                                    i.putExtra("dy", dy);
                                    context.sendBroadcast(i);
                                }
                                if (dy < 0) {
                                    Intent i = new Intent("com.minerex.PaletteChange");
                                    i.putExtra("Type", 2);
                                    i.putExtra("dy", dy);
                                    context.sendBroadcast(i);
                                }
                                lastX = (int) event.getRawX();    //手指按下的X轴坐标/触控位置的x坐标
                                lastY = (int) event.getRawY();    //手指按下的Y轴坐标/触摸位置的y坐标
                            } else if (mode >= 2) {
                                float newDist = spacing(event);

                                // With oldDist 200, a spacing of 203.5 sends Type 3 with 3.5 and
                                // makes 203.5 the new reference; changes within 1 px send nothing
                                // and keep the old reference, so they add up.
                                if (newDist > oldDist + 1) {

                                    Intent i = new Intent("com.minerex.PaletteChange");
                                    i.putExtra("Type", 3);
                                    i.putExtra("dy", (newDist - oldDist));
                                    context.sendBroadcast(i);
                                    oldDist = newDist;
                                }
                                if (newDist < oldDist - 1) {
                                    Intent i = new Intent("com.minerex.PaletteChange");
                                    i.putExtra("Type", 4);
                                    i.putExtra("dy", newDist - oldDist);
                                    context.sendBroadcast(i);
                                    oldDist = newDist;
                                }

                            }
                        }
                        break;


                    case MotionEvent.ACTION_POINTER_DOWN:
                        // At a pointer down at least two fingers are touching, so spacing can read
                        // pointers 0 and 1.
                        oldDist = spacing(event);
                        // A third finger raises mode to 3; the pinch branch still measures only
                        // pointers 0 and 1.
                        mode += 1;
                        removeCallbacks(mLongPressRunnable);
                        break;


                    case MotionEvent.ACTION_POINTER_UP:
                        mode -= 1;
                        // A drag goes on from where the finger left down is now.
                        lastY = (int) (event.getY(event.getActionIndex() == 0 ? 1 : 0) + event.getRawY() - event.getY());
                        removeCallbacks(mLongPressRunnable);
                        Intent change = new Intent("com.minerex.PaletteChange");
                        change.putExtra("Type", 5);
                        // Type 5 goes out on every finger lift, as well as on the final up or
                        // cancel below.
                        context.sendBroadcast(change);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Zero means no gesture, so a stray ACTION_MOVE before the next down
                        // matches neither branch.
                        mode = 0;
                        lastX = (int) event.getRawX();    //手指按下的X轴坐标/触控位置的x坐标
                        lastY = (int) event.getRawY();    //手指按下的Y轴坐标/触摸位置的y坐标
                        removeCallbacks(mLongPressRunnable);
                        Intent i = new Intent("com.minerex.PaletteChange");
                        i.putExtra("Type", 5);
                        context.sendBroadcast(i);

                        break;
                }
                return true;
            }
        });


    }

    /**
     * Straight-line distance between pointers 0 and 1 in view coordinates; fingers at (0, 0) and
     * (30, 40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
