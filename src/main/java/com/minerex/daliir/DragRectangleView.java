/*
 * A rectangular region that the user moves by dragging its middle or resizes by dragging an edge
 * or corner, labelled with its index and marked with corner handles when selected. On down,
 * onTouch records the bounds, picks a drag zone with getDirection from the touch point, starts the
 * long-press timer and publishes the selection through PictureEditActivity.selectedView and a
 * "com.minerex.SelectedChange" broadcast. handleDrag then routes each move to center or to the
 * edge helpers top, bottom, left and right, which edit the shared ori fields. onDraw applies those
 * fields through layout, so they are the single record of where the region is. compareTo orders
 * regions by recIndex.
 */
package com.minerex.daliir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// 可随手指随意拖动的view
public class DragRectangleView extends View implements View.OnTouchListener, Comparable
{
    /**
     * Bounds in parent coordinates, written by setLayout, the setters and each drag, and applied
     * by layout in onDraw and handleDrag.
     */
    private int oriLeft = 0;
    private int oriRight = 60;
    private int oriTop = 0;
    private int oriBottom = 60;
    /**
     * Allowed overhang past the parent edges, inset of the drawn frame and margin excluded from
     * the size check; at 0 the region stays inside the parent and the frame fills the view.
     */
    private int offset = 0;
    private Context context;
    /**
     * Raw screen coordinates of the previous event, so each move applies only the new delta.
     */
    protected int lastX;
    protected int lastY;
    /**
     * Fixed at down; movement of more than 1 px from here marks the gesture as a drag.
     */
    private int downX, downY;
    private long downTime;

    protected Paint paint = new Paint();
    private Paint paintText = new Paint();     //选中框条画笔和文字画笔

    protected int screenWidth;
    protected int screenHeight;

    /**
     * Drag zones returned by getDirection and matched in handleDrag; none of them equals 0, the
     * value left in dragDirection after release.
     */
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;

    private int dragDirection;

    private long clickTimeOut = 500;
    private long longClickTimeOut = 1000;
    private boolean isMove = false;
    private boolean isSelected = false;
    private int recIndex = -1;    //当前区域索引号
    /**
     * Smallest width and height an edge drag can leave, measured inside the offset inset; with
     * offset 0 a region never shrinks below 50 x 50 through resizing.
     */
    private int MIN_WIDTH = 50;    //区域宽度或高度的最小值
    /**
     * Width of the band along each side that counts as an edge; it is wider than the 20-px corner
     * handles drawn when selected, so a touch just beside a handle also grabs that corner.
     */
    private int endPointDis = 30;  //靠近最边位置的点

    //最高、最低及平均温度
    private float maxTemperature = 0.0f;

    public float getMaxTemperature()
    {
        return maxTemperature;
    }

    public void setMaxTemperature(float maxTemperature)
    {
        this.maxTemperature = maxTemperature;
    }

    public float getMinTemperature()
    {
        return minTemperature;
    }

    public void setMinTemperature(float minTemperature)
    {
        this.minTemperature = minTemperature;
    }

    public float getAvgTemperature()
    {
        return avgTemperature;
    }

    public void setAvgTemperature(float avgTemperature)
    {
        this.avgTemperature = avgTemperature;
    }

    private float minTemperature = 0.0f;
    private float avgTemperature = 0.0f;

    private boolean isMaxShow = true;    //指定是否显示区域最高温点
    private boolean isMinShow = true;    //指定是否显示区域最低温点
    private boolean isAvgShow = true;    //指定是否显示区域平均温点

    public boolean isMaxShow()
    {
        return isMaxShow;
    }

    public void setMaxShow(boolean isMaxShow)
    {
        this.isMaxShow = isMaxShow;
    }

    public boolean isMinShow()
    {
        return isMinShow;
    }

    public void setMinShow(boolean isMinShow)
    {
        this.isMinShow = isMinShow;
    }

    public boolean isAvgShow()
    {
        return isAvgShow;
    }

    public void setAvgShow(boolean isAvgShow)
    {
        this.isAvgShow = isAvgShow;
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
     * Stores bounds for the next onDraw rather than laying out directly; the region moves when the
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

    /**
     * Default drag limits until setScreenW_H supplies the parent size.
     */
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

    public DragRectangleView(Context context)
    {
        super(context);
        this.context = context;
        setOnTouchListener(this);
        initScreenW_H();
        init();
    }

    public DragRectangleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
        initScreenW_H();
        init();
    }

    public DragRectangleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        setOnTouchListener(this);
        initScreenW_H();
        init();
    }

    private void init()
    {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        paintText.setStrokeWidth(5);
        paintText.setTextSize(20);
        paintText.setColor(Color.WHITE);

        setFocusable(true);
    }

    public void setRecIndex(int recIndex)
    {
        this.recIndex = recIndex;
    }

    public int getRecIndex()
    {
        return recIndex;
    }

    /**
     * Records the flag only; the redraw comes from refreshView or invalidate.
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

        // 告诉系统框架：移动View的位置
        layout(oriLeft, oriTop, oriRight, oriBottom);
        // 绘制View窗口
        canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, paint);

        // 使用Paint对象获取字体度量信息
        Paint.FontMetrics fms = paintText.getFontMetrics();
        // 获取字符串的高度
        float textHeight =  Math.abs(fms.descent - fms.ascent);

        if (recIndex != -1) {
            canvas.drawText(String.valueOf(recIndex), 5, textHeight, paintText);
        } else {
            canvas.drawText("", 5, textHeight, paintText);
        }

        // Filled 20 x 20 squares in the four corners, drawn with the text paint in its default
        // fill style, show which region is selected.
        if(isSelected)
        {
            canvas.drawRect(0, 0, 20, 20, paintText); // 左上角
            canvas.drawRect(0, getHeight() - 20, 20, getHeight(), paintText); // 左下角
            canvas.drawRect(getWidth() - 20, 0, getWidth(), 20, paintText);   // 右上角
            canvas.drawRect(getWidth() - 20, getHeight() - 20, getWidth(), getHeight(), paintText);  // 右下角
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            oriLeft = v.getLeft();
            oriRight = v.getRight();
            oriTop = v.getTop();
            oriBottom = v.getBottom();

            lastY = (int) event.getRawY();
            lastX = (int) event.getRawX();
            downX = lastX;
            downY = lastY;

            // The zone comes from view-relative coordinates and is kept for the whole gesture, so
            // the finger can leave the edge band without the drag switching from resize to move.
            dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());
            isMove = false;
            downTime = System.currentTimeMillis();

            // Removed again on movement or release; if it survives 1000 ms, mLongPressRunnable
            // raises the long click.
            postDelayed(mLongPressRunnable, longClickTimeOut);

            isSelected = true;
            PictureEditActivity.selectedView = this;

            Intent intent = new Intent("com.minerex.SelectedChange");
            context.sendBroadcast(intent);
        }

        // Called for every action; a down falls into the default branch there, so it only acts on
        // moves and releases.
        handleDrag(v, event, action);

        invalidate();
        return true;
    }

    protected void handleDrag(View v, MotionEvent event, int action)
    {
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event, not from down, so each move adds
                // only the new displacement.
                int offsetX = (int) event.getRawX() - lastX;
                int offsetY = (int) event.getRawY() - lastY;

                // Measured from the down point, so a slow drag counts as movement too.
                if(Math.abs((int) event.getRawX() - downX)>1 || Math.abs((int) event.getRawY() - downY)>1)
                {
                    isMove = true;
                    //如果有位移则取消长按事件
                    removeCallbacks(mLongPressRunnable);
                }

                // Corner zones call two edge helpers, one per axis; each helper changes only its
                // own ori field, so the opposite sides stay where they are while resizing.
                switch (dragDirection)
                {
                    case LEFT:
                        left(v, offsetX);
                        break;
                    case RIGHT:
                        right(v, offsetX);
                        break;
                    case BOTTOM:
                        bottom(v, offsetY);
                        break;
                    case TOP:
                        top(v, offsetY);
                        break;
                    case CENTER:
                        center(v, offsetX, offsetY);
                        break;
                    case LEFT_TOP:
                        left(v, offsetX);
                        top(v, offsetY);
                        break;
                    case LEFT_BOTTOM:
                        left(v, offsetX);
                        bottom(v, offsetY);
                        break;
                    case RIGHT_TOP:
                        right(v, offsetX);
                        top(v, offsetY);
                        break;
                    case RIGHT_BOTTOM:
                        right(v, offsetX);
                        bottom(v, offsetY);
                        break;
                    default:
                        break;
                }

                // The edge helpers only change the ori fields, so the layout happens here; center
                // lays out on its own and is skipped.
                if (dragDirection != CENTER) {
                    v.layout(oriLeft, oriTop, oriRight, oriBottom);
                }

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                // Sent on every move, including moves after release when dragDirection is 0 and
                // nothing changed.
                Intent intent = new Intent("com.minerex.SelectedChange");
                context.sendBroadcast(intent);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets to "no zone", so a MOVE without a new DOWN resizes nothing. A cancelled
                // touch ends here as well, without the click.
                dragDirection = 0;

                // Counts as a click only when released within 500 ms with no movement; a still
                // release between 500 and 1000 ms raises neither a click nor a long press.
                long pressDuration = System.currentTimeMillis() - downTime;
                if(action == MotionEvent.ACTION_UP && pressDuration < clickTimeOut && !isMove)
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
    }

    // 手动移动矩形框
    private void center(View v, int offsetX, int offsetY)
    {
        // Moving keeps the size: each edge clamp shifts the opposite side by the view's width or
        // height. Example with a 300-wide parent, offset 0 and a 100-wide region: a left of -15
        // becomes 0 and right becomes 100.
        int left = v.getLeft() + offsetX;
        int top = v.getTop() + offsetY;
        int right = v.getRight() + offsetX;
        int bottom = v.getBottom() + offsetY;

        if (left < 0 - offset)
        {
            left = 0 - offset;
            right = left + v.getWidth();
        }

        if (right > screenWidth + offset)
        {
            right = screenWidth + offset;
            left = right - v.getWidth();
        }

        if (top < 0 - offset)
        {
            top = 0 - offset;
            bottom = top + v.getHeight();
        }

        if (bottom > screenHeight + offset)
        {
            bottom = screenHeight + offset;
            top = bottom - v.getHeight();
        }

        oriLeft = left;
        oriRight = right;
        oriTop = top;
        oriBottom = bottom;

        v.layout(left, top, right, bottom);
    }


    /**
     * Moves the top edge, then clamps it to the parent top and then to the minimum height; the
     * size rule runs last, so it wins. Example: with bottom 170, a top of 100 dragged by +40
     * becomes 140, a 30-px height, so top is set back to 120.
     */
    private void top(View v, int offsetTop)
    {
        oriTop += offsetTop;
        if (oriTop < -offset)
        {
            oriTop = -offset;
        }
        if (oriBottom - oriTop - offset * 2 < MIN_WIDTH)
        {
            oriTop = oriBottom - offset * 2 - MIN_WIDTH;
        }
    }

    /**
     * Mirrors top for the bottom edge, with the size rule again last. Example with screenHeight
     * 300 and top 280: bottom is clamped to 300, leaving 20 px, so it is pushed to 330, past the
     * parent edge.
     */
    private void bottom(View v, int offsetBottom)
    {
        oriBottom += offsetBottom;
        if (oriBottom > screenHeight + offset)
        {
            oriBottom = screenHeight + offset;
        }
        if (oriBottom - oriTop - offset * 2 < MIN_WIDTH)
        {
            oriBottom = oriTop + MIN_WIDTH + offset * 2;
        }
    }

    /**
     * Same rule as bottom on the horizontal axis: clamp to screenWidth + offset, then keep at
     * least MIN_WIDTH to the right of oriLeft.
     */
    private void right(View v, int offsetRight)
    {
        oriRight += offsetRight;
        if (oriRight > screenWidth + offset)
        {
            oriRight = screenWidth + offset;
        }
        if (oriRight - oriLeft - offset * 2 < MIN_WIDTH)
        {
            oriRight = oriLeft + offset * 2 + MIN_WIDTH;
        }
    }

    /**
     * Same rule as top on the horizontal axis: clamp to -offset, then keep at least MIN_WIDTH to
     * the left of oriRight.
     */
    private void left(View v, int offsetLeft)
    {
        oriLeft += offsetLeft;
        if (oriLeft < -offset)
        {
            oriLeft = -offset;
        }
        if (oriRight - oriLeft - offset * 2 < MIN_WIDTH)
        {
            oriLeft = oriRight - offset * 2 - MIN_WIDTH;
        }
    }

    /**
     * Classifies a view-relative touch point, testing the four corners before the four sides, so a
     * point in two bands counts as a corner. Example on a 200 x 100 view: (190, 5) lies within 30
     * of the top and of the right, giving RIGHT_TOP; (100, 50) lies in no band and gives CENTER.
     * On a view narrower than 60 the bands overlap and the earlier left and top tests win.
     */
    protected int getDirection(View v, int touchX, int touchY)
    {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();

        if (touchX < endPointDis && touchY < endPointDis)
        {
            //左上
            return LEFT_TOP;
        }
        if (touchY < endPointDis && (right - left - touchX) < endPointDis)
        {
            //右上
            return RIGHT_TOP;
        }
        if (touchX < endPointDis && (bottom - top - touchY) < endPointDis) {
            //左下
            return LEFT_BOTTOM;
        }
        if ((right - left - touchX) < endPointDis
                && (bottom - top - touchY) < endPointDis) {
            //右下
            return RIGHT_BOTTOM;
        }
        if (touchX < endPointDis) {
            //左
            return LEFT;
        }
        if (touchY < endPointDis) {
            //上
            return TOP;
        }
        if ((right - left - touchX) < endPointDis) {
            //右
            return RIGHT;
        }
        if ((bottom - top - touchY) < endPointDis) {
            //下
            return BOTTOM;
        }
        return CENTER;
    }

    /**
     * Runs 1000 ms after down unless movement or release removed it; isMove is checked again
     * before acting.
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
     * Orders by recIndex ascending, so unnumbered regions (-1) come first; the argument must be a
     * DragRectangleView, since the cast throws ClassCastException otherwise.
     */
    @Override
    public int compareTo(Object obj)
    {
        int result = 0;

        if(this.recIndex < ((DragRectangleView)obj).getRecIndex())
        {
            result = -1;
        }
        else if(this.recIndex > ((DragRectangleView)obj).getRecIndex())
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
