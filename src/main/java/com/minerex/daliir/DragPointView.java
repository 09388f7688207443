/*
 * A crosshair marker that the user drags across its parent with one finger, labelled with its
 * index and framed when selected. onTouch keeps oriLeft, oriTop, oriRight and oriBottom as the
 * current bounds, and onDraw applies those same bounds with layout before drawing, so setLayout,
 * the setters and drags all share one state. A down event marks the view selected, stores it in
 * PictureEditActivity.selectedView and sends a "com.minerex.SelectedChange" broadcast; each move
 * repeats the store and the broadcast. Clicks and long presses are raised by hand from the touch
 * timing, because onTouch consumes every event. compareTo sorts markers by pointIndex.
 */
package com.minerex.daliir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// 可随手指随意拖动的view
public class DragPointView extends View implements View.OnTouchListener, Comparable
{
    /**
     * The four ori fields hold the bounds in parent coordinates; onDraw applies them through
     * layout, so whatever was written here last (by setLayout, the setters or a drag) is where the
     * view appears on the next draw.
     */
    private int oriLeft = 0;            //view的原始左边
    private int oriRight = 60;          //view的原始右边
    private int oriTop = 0;             //view的原始上边
    private int oriBottom = 60;         //view的原始下边
    /**
     * How far the view may hang past each parent edge while dragged. With the default 60-px size
     * the crosshair sits at 30, so a left of -30 puts the crosshair centre exactly on the parent's
     * left edge at x = 0.
     */
    private int offset = 30;          //移动view时相对于上下和左右移动的偏差量

    private Context context;            //上下文

    /**
     * Raw screen coordinates of the previous event; each move applies only the delta since this
     * point, then replaces it.
     */
    private int lastX;                  //上一个X坐标
    private int lastY;                  //上一个Y坐标
    /**
     * Fixed at the down event; a movement of more than 1 px from here marks the gesture as a drag.
     */
    private int downX, downY;           //按下时的坐标
    private long downTime;              //Down事件发生的时间

    protected Paint paint = new Paint();    //十字线画笔
    private Paint paintText = new Paint();     //文字画笔和方框画笔
    private Paint dashPaint = new Paint();     //虚线画笔

    /**
     * Limits for dragging; they stay at the 300 x 300 set in initScreenW_H until setScreenW_H or
     * the setters supply the parent size.
     */
    private int screenWidth;          //屏幕宽度，即当前VIEW的父控件的宽度
    private int screenHeight;         //屏幕高度，即当前VIEW的父控件的高度

    private int pointIndex = -1;        //当前点的索引号
    /**
     * A release sooner than this after down, with no movement, counts as a click.
     */
    private long clickTimeOut = 500;        //单击事件的最长按下时间

    /**
     * Delay before the posted long-press runnable fires; a still release between 500 and 1000 ms
     * therefore raises neither a click nor a long press.
     */
    private long longClickTimeOut = 1000;    //长按系列点击事件时间间隔
    private boolean isMove = false;        //是否发生移动事件
    private boolean isSelected = false;    //该点是否被选中

    private float pointTemperature = 0.0f;        //点温度

    public float getPointTemperature()
    {
        return pointTemperature;
    }

    public void setPointTemperature(float pointTemperature)
    {
        this.pointTemperature = pointTemperature;
    }

    public int getOriLeft()
    {
        return oriLeft;
    }

    public void setOriLeft(int oriLeft)
    {
        this.oriLeft = oriLeft;
    }

    public int getOriRight()
    {
        return oriRight;
    }

    public void setOriRight(int oriRight)
    {
        this.oriRight = oriRight;
    }

    public int getOriTop()
    {
        return oriTop;
    }

    public void setOriTop(int oriTop)
    {
        this.oriTop = oriTop;
    }

    public int getOriBottom()
    {
        return oriBottom;
    }

    public void setOriBottom(int oriBottom)
    {
        this.oriBottom = oriBottom;
    }

    /**
     * Stores bounds for the next onDraw rather than laying out directly; the view moves when the
     * redraw requested here runs.
     */
    public void setLayout(int l, int t, int r, int b)
    {
        oriLeft = l;
        oriTop = t;
        oriRight = r;
        oriBottom = b;
        invalidate();
    }

    protected void initScreenW_H()
    {
        screenHeight = 300;
        screenWidth = 300;
    }

    public void setScreenW_H(int w, int h)
    {
        screenWidth = w;
        screenHeight = h;
    }

    public int getScreenWidth()
    {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth)
    {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight()
    {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight)
    {
        this.screenHeight = screenHeight;
    }

    public DragPointView(Context context)
    {
        super(context);
        this.context = context;

        init();
    }

    public DragPointView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DragPointView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Registers this view as its own touch listener and builds the three paints: a 5-px white
     * stroke for the crosshair, a white text paint left in the default fill style so it also draws
     * the solid selection square, and a 1-px dashed stroke for the selection frame.
     */
    private void init()
    {
        initScreenW_H();

        setOnTouchListener(this);                //加入触摸监听器

        paint    = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);    //设置出去内里样式
        paint.setStrokeWidth(5);

        paintText= new Paint();
        paintText.setStrokeWidth(5);
        paintText.setTextSize(20);
        paintText.setColor(Color.WHITE);

        dashPaint.setStyle(Paint.Style.STROKE);    //设置出去内里样式
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(1);

        // Dash pattern of 5 px drawn and 5 px gap, starting 1 px into the pattern.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5},  //短线的长度和间隔距离
                1);                                 //虚线起始偏移量
        dashPaint.setPathEffect(effect);
    }

    public void setPointIndex(int pointIndex)
    {
        this.pointIndex = pointIndex;
    }

    public int getPointIndex()
    {
        return pointIndex;
    }

    /**
     * Only records the flag read by onDraw; no redraw is requested here, so callers follow with
     * refreshView or invalidate.
     */
    @Override
    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void refreshView()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Applies the stored bounds on every draw, which is how positions from setLayout take
        // effect.
        layout(oriLeft, oriTop, oriRight, oriBottom);
        // The crosshair coordinates are fixed for a 60 x 60 view and do not follow the actual
        // size.
        canvas.drawLine(0, 30, 60, 30, paint);
        canvas.drawLine(30, 0, 30, 60, paint);

        if(isSelected)
        {
            // A dashed frame just inside the 60-px edges plus a filled 20 x 20 square around the
            // centre mark the selected point.
            canvas.drawRect(1, 1, 58, 58, dashPaint);
            canvas.drawRect(20, 20, 40, 40, paintText);
        }

        // 使用Paint对象获取字体度量信息
        Paint.FontMetrics fms = paintText.getFontMetrics();
        // 获取字符串的高度
        float textHeight =  Math.abs(fms.descent - fms.ascent);

        // The baseline is placed one text height down, so the digits sit fully inside the top-left
        // corner.
        if (pointIndex != -1) {
            canvas.drawText(String.valueOf(pointIndex), 5, textHeight, paintText);
        } else {
            canvas.drawText("", 5, textHeight, paintText);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Captures the current bounds so the drag starts from where the view really is,
                // even if it was laid out elsewhere since the last touch.
                oriLeft = v.getLeft();
                oriRight = v.getRight();
                oriTop = v.getTop();
                oriBottom = v.getBottom();

                // Raw coordinates are used because the view moves under the finger; view-relative
                // coordinates would shift with every layout.
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                downX = lastX;
                downY = lastY;

                isMove = false;
                downTime = System.currentTimeMillis();

                // Removed again on movement or release; if it survives 1000 ms, mLongPressRunnable
                // raises the long click.
                postDelayed(mLongPressRunnable, longClickTimeOut);

                isSelected = true;
                PictureEditActivity.selectedView = this;

                Intent intent = new Intent("com.minerex.SelectedChange");
                context.sendBroadcast(intent);

                break;

            case MotionEvent.ACTION_MOVE:

                // The delta is taken from the previous event, not from down, so each move adds
                // only the new displacement.
                int offsetX = (int) event.getRawX() - lastX;
                int offsetY = (int) event.getRawY() - lastY;
                // Within 1 px of the down point the finger has not moved, so a click or long press
                // still counts, but the view still follows it.
                if(Math.abs((int) event.getRawX() - downX)>1 || Math.abs((int) event.getRawY() - downY)>1)
                {
                    isMove = true;
                    //如果有位移则取消长按事件
                    removeCallbacks(mLongPressRunnable);
                }

                int left     = v.getLeft() + offsetX;
                int top      = v.getTop() + offsetY;
                int right     = v.getRight() + offsetX;
                int bottom    = v.getBottom() + offsetY;

                // Each edge clamp also shifts the opposite side, so the view keeps its size.
                // Example with a 300-wide parent and a 60-wide view: a right of 350 exceeds 330,
                // so right becomes 330 and left 270.
                if (left < 0-offset)
                {
                    left = 0-offset;
                    right = left + v.getWidth();
                }

                if (right > screenWidth+offset)
                {
                    right = screenWidth+offset;
                    left = right - v.getWidth();
                }

                if (top < 0-offset)
                {
                    top = 0-offset;
                    bottom = top + v.getHeight();
                }

                if (bottom > screenHeight+offset)
                {
                    bottom = screenHeight+offset;
                    top = bottom - v.getHeight();
                }

                oriLeft = left;
                oriRight = right;
                oriTop = top;
                oriBottom = bottom;

                // The ori fields are updated first, so the invalidate at the end, whose onDraw
                // calls layout again, lands the view in the same place.
                v.layout(oriLeft, oriTop, oriRight, oriBottom);

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                PictureEditActivity.selectedView = this;

                intent = new Intent("com.minerex.SelectedChange");
                context.sendBroadcast(intent);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Counts as a click only when released within 500 ms with no movement. A cancelled
                // touch ends here as well, without the click.
                long pressDuration = System.currentTimeMillis() - downTime;
                if(event.getAction() == MotionEvent.ACTION_UP && pressDuration < clickTimeOut && !isMove)
                {
                    //如果手指没有移动过  且 Down和Up差距过小 则产生点击事件
                    //因为onTouch和onClick有冲突 所以需要手动调用
                    this.performClick();
                }

                isMove = false;
                //移除长按事件 防止再次触发
                removeCallbacks(mLongPressRunnable);
                break;

            default:
                break;

        }
        // Every event redraws, so the selection frame appears on down; returning true keeps the
        // rest of the gesture coming to this listener.
        invalidate();
        return true;
    }

    /**
     * Checks isMove again before acting, as a second guard beside the removeCallbacks in the move
     * branch.
     */
    private Runnable mLongPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(!isMove) { //如果手指在按下后有移动，则不执行长按事件
                //perform长按方法
                performLongClick();
            }
        }
    };

    /**
     * Orders by pointIndex ascending, so sorting gives index order and unnumbered points (-1) come
     * first; the argument must be a DragPointView, since the cast throws ClassCastException
     * otherwise.
     */
    @Override
    public int compareTo(Object obj)
    {
        int result = 0;

        if(this.pointIndex < ((DragPointView)obj).getPointIndex())
        {
            result = -1;
        }
        else if(this.pointIndex > ((DragPointView)obj).getPointIndex())
        {
            result = 1;
        }
        else
        {
            result = 0;
        }

        return result;
    }
}
