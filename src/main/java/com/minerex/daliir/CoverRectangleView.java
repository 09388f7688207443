/*
 * Draws a red-outlined rectangle that the user drags to move, or drags by an edge or corner to
 * resize, inside an area set by setScreenW_H (300x300 by default). The ori fields hold the bounds,
 * and onDraw reapplies them with layout() each time, so those fields decide where the view sits.
 * On ACTION_DOWN, onTouch records the bounds and the touched zone, marks the view selected,
 * publishes it as PictureEditActivity.selectedView and broadcasts com.minerex.SelectedChange.
 * handleDrag then adjusts the bounds on each move and decides between a click and a long press.
 */
package com.minerex.daliir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动、可缩放的蒙版矩形框
 */
public class CoverRectangleView extends View implements View.OnTouchListener {
    private Context context;

    private Bitmap bitmap = null;

    // 当前位置
    private int oriLeft = 0;
    /**
     * Bounds in parent coordinates; with the defaults the box is 50x50 at the origin until
     * setLayout or a touch replaces them.
     */
    private int oriRight = 50;
    private int oriTop = 0;
    private int oriBottom = 50;

    /**
     * Inset of the outline and the margin the box may pass the area by; it stays 0 here, so each
     * clamp uses the bare area edges.
     */
    private int offset = 0;

    //蒙版的画笔
    protected Paint paint = new Paint();
    private Paint paintText = new Paint();
    /**
     * An up within 500 ms of the down, with no move past 10 px, counts as a click.
     */
    private long clickTimeOut = 500L;

    //是否选中
    private boolean isSelected = false;

    //蒙版的序号
    private int recIndex = -1;

    /**
     * Every constructor registers the view as its own touch listener and sets the 300x300 default
     * area before styling the paints.
     */
    public CoverRectangleView(Context context) {
        super(context);
        this.context = context;
        setOnTouchListener(this);
        initScreenW_H();
        init();
    }

    public CoverRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
        initScreenW_H();
        init();
    }

    public CoverRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOnTouchListener(this);
        initScreenW_H();
        init();
    }

    public void setBitmap(Bitmap map) {
        bitmap = map;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getOriLeft() {
        return oriLeft;
    }

    public void setOriLeft(int oriLeft) {
        this.oriLeft = oriLeft;
    }

    public int getOriRight() {
        return oriRight;
    }

    public void setOriRight(int oriRight) {
        this.oriRight = oriRight;
    }

    public int getOriTop() {
        return oriTop;
    }

    public void setOriTop(int oriTop) {
        this.oriTop = oriTop;
    }

    public int getOriBottom() {
        return oriBottom;
    }

    public void setOriBottom(int oriBottom) {
        this.oriBottom = oriBottom;
    }

    /**
     * Only stores the bounds and invalidates; the next onDraw applies them through layout().
     */
    public void setLayout(int left, int top, int right, int bottom) {
        this.oriLeft = left;
        this.oriTop = top;
        this.oriRight = right;
        this.oriBottom = bottom;
        invalidate();
    }

    protected void initScreenW_H() {
        // Drags are clamped to this 300x300 area until setScreenW_H supplies other values.
        screenHeight = 300;
        screenWidth = 300;
    }

    public void setScreenW_H(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    private void init() {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);

        // paintText keeps Paint's default fill style, so the corner markers drawn with it are
        // solid white squares.
        paintText.setStrokeWidth(5);
        paintText.setColor(Color.WHITE);
        this.setFocusable(true);
    }

    // 设置蒙版的序号
    public void setRecIndex(int recIndex) {
        this.recIndex = recIndex;
    }

    public int getRecIndex() {
        return recIndex;
    }

    /**
     * Stores only the flag that onDraw reads; it neither calls the View version nor redraws, so
     * callers use refreshView to show the change.
     */
    @Override
    public void setSelected(boolean select) {
        isSelected = select;
    }

    // 刷新视图
    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Forcing the stored bounds on every draw overrides any position the parent's layout pass
        // assigned.
        layout(oriLeft, oriTop, oriRight, oriBottom);
        canvas.drawRect(offset, offset, this.getWidth() - offset, this.getHeight() - offset, paint);
        // recIndex -1 means unnumbered; any other value is drawn as text at (5, 10) inside the
        // box.
        if (recIndex != -1) {
            canvas.drawText(String.valueOf(recIndex), 5, 10, paintText);
        } else {
            canvas.drawText("", 5, 10, paintText);
        }
        // 选中时画四角的标记
        if (isSelected) {
            // Each selection marker is a 14 px square flush with one corner of the view.
            canvas.drawRect(0, 0, 14, 14, paintText);
            canvas.drawRect(0, getHeight() - 14, 14, getHeight(), paintText);
            canvas.drawRect(getWidth() - 14, 0, getWidth(), 14, paintText);
            canvas.drawRect(getWidth() - 14, getHeight() - 14, getWidth(), getHeight(), paintText);
        }
    }

    /**
     * Raw screen coordinates of the previous event, used to turn each move into a delta.
     */
    protected int lastX;
    protected int lastY;
    //按下时的坐标
    private int downX, downY;

    //屏幕宽高
    protected int screenWidth;
    protected int screenHeight;

    //拖拽事件
    private int dragDirection;
    private long downTime;
    private boolean isMove = false;

    //拖拽方向
    private static final int LEFT_TOP = 17;
    /**
     * The values only need to differ from each other and from 0, which handleDrag sets to mean
     * that no drag is active.
     */
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;

    //长按事件
    private long longClickTimeOut = 1000L;

    //框的最小宽高
    private int MIN_WIDTH = 150;

    // 边缘触摸范围
    private int endPointDis = 55;

    //长按事件
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on each down and removed on an up, a cancel or a move past 10 px; the isMove
            // check skips the long click if it runs anyway.
            if (!isMove) {
                performLongClick();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The starting bounds are reread from the view itself, which matches the ori fields
            // whenever onDraw last ran.
            oriLeft = v.getLeft();
            oriRight = v.getRight();
            oriTop = v.getTop();
            oriBottom = v.getBottom();
            // Deltas use raw screen coordinates, which do not shift as the view moves under the
            // finger, while zone detection below uses view-local coordinates.
            lastY = (int) event.getRawY();
            lastX = (int) event.getRawX();
            downX = lastX;
            downY = lastY;
            //判断拖动方向
            dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());
            //除中心外，全为放大或缩小
            //是否在移动
            isMove = false;
            //点击时间
            downTime = System.currentTimeMillis();
            //长按事件
            postDelayed(mLongPressRunnable, longClickTimeOut);
            // Every down selects this box before any drag, replaces the static selectedView and
            // sends the SelectedChange broadcast with no extras.
            isSelected = true;
            PictureEditActivity.selectedView = this;
            //通知选中项已变化
            Intent intent = new Intent("com.minerex.SelectedChange");
            context.sendBroadcast(intent);
        }
        // A down also passes through handleDrag, which ignores it. Returning true consumes every
        // event, so the view receives the rest of the gesture.
        handleDrag(v, event, action);
        invalidate();
        return true;
    }

    // 拖拽的处理
    protected void handleDrag(View v, MotionEvent event, int action) {
        // 释放
        // A cancelled touch ends as a release does, without the click.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragDirection = 0;
            // Example: a tap lifted after 300 ms with no 10 px movement performs a click, while
            // one lifted after 600 ms does not, and its pending long press due at 1000 ms is
            // removed.
            if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - downTime < clickTimeOut && !isMove) {
                performClick();
            }
            isMove = false;
            removeCallbacks(mLongPressRunnable);
        }
        //拖动拖拽事件
        else if (action == MotionEvent.ACTION_MOVE) {
            // lastX and lastY are reset after each move, so offsetX and offsetY are per-event deltas. The 10
            // px movement test is taken from the down point, so it applies to the total drag.
            int offsetX = (int) event.getRawX() - lastX;
            int offsetY = (int) event.getRawY() - lastY;
            //判断是否在移动
            if (Math.abs((int) event.getRawX() - downX) > 10 || Math.abs((int) event.getRawY() - downY) > 10) {
                // Once set, isMove stays true until the up, so drifting back near the down point
                // still blocks the click.
                isMove = true;
                //取消长按事件
                removeCallbacks(mLongPressRunnable);
            }
            // A corner zone applies both of its edge handlers to the same event.
            switch (dragDirection) {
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
                case LEFT_BOTTOM:
                    left(v, offsetX);
                    bottom(v, offsetY);
                    break;
                case LEFT_TOP:
                    left(v, offsetX);
                    top(v, offsetY);
                    break;
                case RIGHT_BOTTOM:
                    right(v, offsetX);
                    bottom(v, offsetY);
                    break;
                case RIGHT_TOP:
                    right(v, offsetX);
                    top(v, offsetY);
                    break;
            }
            // Edge handlers only change the ori fields, so the new bounds are laid out here;
            // center() lays out the view itself.
            if (dragDirection != CENTER) {
                v.layout(oriLeft, oriTop, oriRight, oriBottom);
            }
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
        }
    }

    //中央移动
    private void center(View v, int offsetX, int offsetY) {
        //偏移
        int nl = v.getLeft() + offsetX;
        int nt = v.getTop() + offsetY;
        int nr = v.getRight() + offsetX;
        int nb = v.getBottom() + offsetY;
        // Moving keeps the size: if one edge would leave the area, it is pinned there and the
        // opposite edge is set from the current width. Example: area width 300, box 0..150,
        // offsetX -20 gives nl -20, which is pinned to 0, and nr becomes 150.
        if (nl < -offset) {
            nl = -offset;
            nr = nl + v.getWidth();
        }
        if (nr > screenWidth + offset) {
            nr = screenWidth + offset;
            nl = nr - v.getWidth();
        }
        if (nt < -offset) {
            nt = -offset;
            nb = nt + v.getHeight();
        }
        if (nb > screenHeight + offset) {
            nb = screenHeight + offset;
            nt = nb - v.getHeight();
        }
        oriLeft = nl;
        oriRight = nr;
        oriTop = nt;
        oriBottom = nb;
        v.layout(nl, nt, nr, nb);

    }

    //上拖动事件
    private void top(View v, int offsetY) {
        // MIN_WIDTH limits height too: with oriBottom 200 and a drag that takes oriTop to 120, the
        // height 80 is under 150, so oriTop becomes 50.
        oriTop += offsetY;
        if (oriTop < -offset) {
            oriTop = -offset;
        }
        if (oriBottom - oriTop - offset * 2 < MIN_WIDTH) {
            oriTop = oriBottom - offset * 2 - MIN_WIDTH;
        }
    }

    //下拖动事件
    private void bottom(View v, int offsetY) {
        oriBottom += offsetY;
        // Example: area height 300, oriBottom 290 and offsetY +30 give 320, which is clamped to
        // 300.
        if (oriBottom > screenHeight + offset) {
            oriBottom = screenHeight + offset;
        }
        if (oriBottom - oriTop - offset * 2 < MIN_WIDTH) {
            oriBottom = oriTop + MIN_WIDTH + offset * 2;
        }
    }

    //右拖动事件
    private void right(View v, int offsetX) {
        oriRight += offsetX;
        // The area clamp runs first and the minimum width last, so the minimum width of 150 wins
        // when the two conflict.
        if (oriRight > screenWidth + offset) {
            oriRight = screenWidth + offset;
        }
        if (oriRight - oriLeft - offset * 2 < MIN_WIDTH) {
            oriRight = oriLeft + MIN_WIDTH + offset * 2;
        }
    }

    //左拖动事件
    private void left(View v, int offsetX) {
        oriLeft += offsetX;
        // Dragging the left edge moves only oriLeft; the right edge stays put, and the width never
        // drops below 150.
        if (oriLeft < -offset) {
            oriLeft = -offset;
        }
        if (oriRight - oriLeft - offset * 2 < MIN_WIDTH) {
            oriLeft = oriRight - offset * 2 - MIN_WIDTH;
        }
    }

    //判断触点位于四角、四边还是中间位置
    protected int getDirection(View v, int x, int y) {
        // x and y are view-local while left, right, top and bottom give the size, so right - left
        // - x is the distance to the right edge. Corners are tested first: on a box 150 wide, x
        // 120 and y 20 lie 30 px from the right and 20 px from the top, which gives RIGHT_TOP.
        // With 55 px zones a 150 px box leaves only a 40 px centre strip.
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        if (x < endPointDis && y < endPointDis) {
            return LEFT_TOP;
        }
        if (y < endPointDis && right - left - x < endPointDis) {
            return RIGHT_TOP;
        }
        if (x < endPointDis && bottom - top - y < endPointDis) {
            return LEFT_BOTTOM;
        }
        if (right - left - x < endPointDis && bottom - top - y < endPointDis) {
            return RIGHT_BOTTOM;
        }
        if (x < endPointDis) {
            return LEFT;
        }
        if (y < endPointDis) {
            return TOP;
        }
        if (right - left - x < endPointDis) {
            return RIGHT;
        }
        if (bottom - top - y < endPointDis) {
            return BOTTOM;
        }
        return CENTER;
    }

}
