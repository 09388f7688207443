/*
 * A draggable straight line drawn over a picture, with white selection handles, an optional index
 * label and an optional blue curve of values taken from a DLDictionary. Touches are handled in
 * onTouch: a down is matched against the start box, the stop box or the segment by getDirection,
 * and later moves either move one endpoint or shift the whole line, clamped to screenWidth by
 * screenHeight. Click, long click and double click are detected from the same touches and posted
 * as Runnables to the Handler given by setHandler, so no action fires before it is set. Each hit
 * or drag also sets the static PictureEditActivity.selectedView and broadcasts
 * "com.minerex.SelectedChange".
 */
package com.minerex.daliir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.minerex.daliir.beans.PointFloat;
import com.minerex.daliir.jni.DLDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DragLineView extends View implements View.OnTouchListener, Comparable {

	/**
	 * Drag modes chosen by getDirection on ACTION_DOWN and kept in dragDirection until ACTION_UP
	 * or ACTION_CANCEL; NO_TOUCH means the down missed the line.
	 */
	private final static int START_ENDPOINT = 0x01;
	private final static int STOP_ENDPOINT = 0x02;
	private final static int CENTER = 0x03;
	private final static int NO_TOUCH = 0x04;

	/**
	 * Static, so every DragLineView draws with the same three Paint objects; each constructor call
	 * replaces them through init.
	 */
	private static Paint paint;
	private static Paint paintText;
	private static Paint pathPaint;

	private DLDictionary dictionary = null;

	private Context context;

	/**
	 * Bounds used to clamp dragged endpoints, to size the view in onDraw and to centre the curve
	 * band.
	 */
	protected int screenWidth = 500, screenHeight = 800;

	private float startX = 0, startY = 0, stopX = 100, stopY = 0;
	private int lineIndex = -1;
	private boolean isSelected = false;
	private int dragDirection = NO_TOUCH;
	/**
	 * Times in milliseconds, compared with System.currentTimeMillis() differences in onTouch.
	 */
	private long clickTimeOut = 500;
	private long longClickTimeOut = 1000;
	private boolean isMove = false;

	private Handler handler = null;

	private Runnable onClickAction = null;
	private Runnable onLongClickAction = null;
	private Runnable onDoubleClickAction = null;
	
	private long firstClickTime, secondClickTime;
	private long doubleClickTime = 600;

	private  int clickCount = 0;
	private float maxTemperature = 0;
	private float minTemperature = 0;
	private float avgTemperature = 0;
	
	private boolean isMaxShow = true;
	private boolean isMinShow = true;
	private boolean isAvgShow = true;
	private boolean isCurveShow = false;
	/**
	 * Previous touch position, used to turn each ACTION_MOVE into a delta for a CENTER drag.
	 */
	protected int lastX;
	protected int lastY;
	private int downX, downY;
	private long downTime;

	public void setDLDictionary(DLDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public DLDictionary getDLDictionary() {
		return dictionary;
	}
	
	public float getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(float maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public float getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(float minTemperature) {
		this.minTemperature = minTemperature;
	}

	public float getAvgTemperature() {
		return avgTemperature;
	}

	public void setAvgTemperature(float avgTemperature) {
		this.avgTemperature = avgTemperature;
	}

	public boolean isMaxShow() {
		return isMaxShow;
	}

	public void setMaxShow(boolean isMaxShow) {
		this.isMaxShow = isMaxShow;
	}

	public boolean isMinShow() {
		return isMinShow;
	}

	public void setMinShow(boolean isMinShow) {
		this.isMinShow = isMinShow;
	}

	public boolean isAvgShow() {
		return isAvgShow;
	}

	public void setAvgShow(boolean isAvgShow) {
		this.isAvgShow = isAvgShow;
	}

	public boolean isCurveShow() {
		return isCurveShow;
	}

	public void setCurveShow(boolean isCurveShow) {
		this.isCurveShow = isCurveShow;
	}

	public DragLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public DragLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public DragLineView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getStopX() {
		return stopX;
	}

	public void setStopX(float stopX) {
		this.stopX = stopX;
	}

	public float getStopY() {
		return stopY;
	}

	public void setStopY(float stopY) {
		this.stopY = stopY;
	}

	public int getCenterX() {
		// The cast truncates toward zero, so startX 0 and stopX 5 give 2.
		return (int) ((startX + stopX) / 2);
	}

	public int getCenterY() {
		return (int) ((startY + stopY) / 2);
	}

	/**
	 * The four arguments are the two endpoints, not view bounds: (left, top) becomes the start and
	 * (right, bottom) the stop, then the view redraws.
	 */
	public void setLayout(int left, int top, int right, int bottom) {
		this.startX = left;
		this.startY = top;
		this.stopX = right;
		this.stopY = bottom;
		this.invalidate();
	}

	protected void initScreenW_H() {
		this.screenHeight = 300;
		this.screenWidth = 300;
	}

	public void setScreenW_H(int w, int h) {
		this.screenWidth = w;
		this.screenHeight = h;
	}

	private void init() {
		this.setOnTouchListener(this);

		paint = new Paint();
		paint.setStrokeWidth(5.0f);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		pathPaint = new Paint();
		pathPaint.setStrokeWidth(2.0f);
		pathPaint.setColor(Color.BLUE);
		pathPaint.setStyle(Style.STROKE);
		pathPaint.setAntiAlias(true);
		paintText = new Paint();
		paintText.setStrokeWidth(5.0f);
		paintText.setTextSize(20);
		paintText.setColor(Color.WHITE);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	@Override
	public void setSelected(boolean selected) {
		// Only changes the flag that makes onDraw draw the three handles; the handles appear on
		// the next redraw.
		this.isSelected = selected;
	}

	public void refreshView() {
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes the view to screenWidth by screenHeight so any endpoint inside the clamped range
		// lies within the view.
		this.layout(0, 0, screenWidth, screenHeight);

		canvas.drawLine(startX, startY, stopX, stopY, paint);
		FontMetrics fm = paintText.getFontMetrics();
		// Ascent is negative, so the height is descent plus the size of ascent; adding it to
		// startY puts the label's baseline one line below the start point.
		float fontHeight = Math.abs(fm.descent - fm.ascent);// 字体高度
		if (lineIndex != -1) {
			canvas.drawText(String.valueOf(lineIndex), startX + 5, startY
					+ fontHeight, paintText);
		} else {
			canvas.drawText("", startX + 5, startY + fontHeight, paintText);
		}

		float centerX = (startX + stopX) / 2;
		float centerY = (startY + stopY) / 2;

		if (isSelected) {
			// Handles are 10 by 10 squares centred on the start, midpoint and stop.
			canvas.drawRect(startX - 5, startY - 5, startX + 5, startY + 5,
					paintText);
			canvas.drawRect(centerX - 5, centerY - 5, centerX + 5, centerY + 5,
					paintText);
			canvas.drawRect(stopX - 5, stopY - 5, stopX + 5, stopY + 5,
					paintText);

		}
		// 画曲线
		if (isCurveShow && dictionary!=null) {
			Path path = new Path();
			getCenterX();
			getCenterY();
			// Bounding box of the line, so the curve runs from the smaller coordinate to the
			// larger whatever way the line was drawn.
			float left = startX > stopX ? stopX : startX;
			float top = startY > stopY ? stopY : startY;
			float right = startX < stopX ? stopX : startX;
			float bottom = startY < stopY ? stopY : startY;

			
			boolean isVertical = false;
			boolean isHorizontal = false;
			
			if(getStartX()==getStopX()){
				isVertical = true;
			}
			if(getStartY()==getStopY()){
				isHorizontal = true;
			}
			
			// Slope as |dy| / |dx|; for a vertical line the float division gives Infinity or NaN
			// without throwing, and isVertical is already set. For start (0,0) and stop (100,50),
			// k is 0.5 and the curve is laid out horizontally.
			float k = Math.abs(getStartY()-getStopY())/Math.abs(getStartX()-getStopX());
			
			if(isVertical || (!isHorizontal && (k > 1) )){
				isVertical = true;
				isHorizontal = false;
			}

			dictionary.getMax();
			dictionary.getMin();
			dictionary.getAvg();
			
			// The values must not be empty: the sorted copy's first and last entries give the
			// smallest and largest value used for scaling.
			float[] values = dictionary.getValues();
			
			Log.e("screenHeight", "" + screenHeight);
			float[] newValues = new float[values.length];
			System.arraycopy(values, 0, newValues, 0, values.length);
			Arrays.sort(newValues);
			float bottomValue = newValues[0];
			float topValue = newValues[newValues.length - 1];

			List<PointFloat> points = new ArrayList<PointFloat>();
			float targetPointX = 0;
			float targetPointY = 0;
			float step = 0;
			if (isVertical) {// 纵
				// Points are spaced evenly from top, one step apart, so the last point lies one
				// step short of bottom; with top 100, bottom 300 and 4 values, y is 100, 150, 200,
				// 250.
				step = (bottom - top) / dictionary.getValueLen();
				for (int i = 0; i < dictionary.getValueLen(); i++) {
					PointFloat point = new PointFloat();
					// k2 maps the largest value to 0 and the smallest to 1, inside a 50-pixel band
					// centred on the screen; equal values lie on its middle. With screenWidth 500,
					// the maximum lands at x 225 and the minimum at x 275.
					float k2 = topValue == bottomValue ? 0.5f : 1 - (values[i] - bottomValue)
							/ (topValue - bottomValue);// 归一
					targetPointX = screenWidth / 2 - 25 + 50 * k2;
					targetPointY = top + step * i;
					point.setX(targetPointX);
					point.setY(targetPointY);
					points.add(point);
				}
			} else {// 横
				// Same spacing along x from left, with the 50-pixel band centred on screenHeight
				// instead of screenWidth.
				step = (right - left) / dictionary.getValueLen();
				for (int i = 0; i < dictionary.getValueLen(); i++) {
					PointFloat point = new PointFloat();
					float k2 = topValue == bottomValue ? 0.5f : 1 - (values[i] - bottomValue)
							/ (topValue - bottomValue);// 归一
					targetPointY = screenHeight / 2 - 25 + 50 * k2;
					targetPointX = left + step * i;
					point.setX(targetPointX);
					point.setY(targetPointY);
					points.add(point);
				}
			}

			if (points.size() != 0) {
				// The path starts at the first point and joins the points in order.
				path.moveTo(points.get(0).getX(), points.get(0).getY());
				for (int i = 0; i < points.size(); i++) {
					path.lineTo(points.get(i).getX(), points.get(i).getY());
				}
			}

			canvas.drawPath(path, pathPaint);

		}
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = (int) event.getY();
			lastX = (int) event.getX();
			downX = lastX;
			downY = lastY;
			dragDirection = getDirection(v, (int) event.getX(),
					(int) event.getY());
			isMove = false;
			downTime = System.currentTimeMillis();

			if (dragDirection == NO_TOUCH) {
				isMove = false;
				// Returning false leaves the down unused by this listener, so the gesture can go
				// to another view; no long press is scheduled and the line is not selected.
				return false;
			}
			
			// Fires after longClickTimeOut unless ACTION_UP, ACTION_CANCEL or a move removes it
			// first; the Runnable checks dragDirection and isMove again when it runs.
			postDelayed(mLongPressRunnable, longClickTimeOut);

			isSelected = true;
			PictureEditActivity.selectedView = this;
			Intent intent = new Intent("com.minerex.SelectedChange");
			context.sendBroadcast(intent);

			// A second down within doubleClickTime of the first fires the double click. A first
			// down older than that no longer counts, so this down starts a new pair. The counter
			// resets after every second down.
			if (clickCount == 1 && downTime - firstClickTime >= doubleClickTime) {
				clickCount = 0;
			}
			clickCount++;

			if (clickCount == 1) {
				firstClickTime = System.currentTimeMillis();
			} else if (clickCount == 2) {
				secondClickTime = System.currentTimeMillis();
				if (secondClickTime - firstClickTime < doubleClickTime) {
					performDoubleClickAction();
				}
				clickCount = 0;
				firstClickTime = 0;
				secondClickTime = 0;
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A click needs ACTION_UP within clickTimeOut of the down, no move, and a down that
			// hit the line. A cancelled touch ends here as well, without the click.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& System.currentTimeMillis() - downTime < clickTimeOut
					&& !isMove && dragDirection != NO_TOUCH) {
				performClickAction();
			}
			isMove = false;
			// The pending long press is removed so it cannot fire after the finger lifts.
			removeCallbacks(mLongPressRunnable);
			dragDirection = NO_TOUCH;
			break;

		case MotionEvent.ACTION_MOVE:
			// The delta from the previous event, not from the down, so a CENTER drag follows the
			// finger without drifting.
			int dx = (int) event.getX() - lastX;
			int dy = (int) event.getY() - lastY;

			lastY = (int) event.getY();
			lastX = (int) event.getX();

			// A change of more than 1 pixel from the down point cancels the long press and
			// suppresses the click on ACTION_UP.
			if (Math.abs(x - downX) > 1 || (Math.abs(y - downY) > 1 && dragDirection!=NO_TOUCH)) {
				isMove = true;
				removeCallbacks(mLongPressRunnable);
			}
			
			if (dragDirection == START_ENDPOINT) {
				// An endpoint drag snaps the endpoint to the touch position, then clamps it to
				// 0..screenWidth and 0..screenHeight.
				startX = x;
				startY = y;
				if (startX < 0)
					startX = 0;
				if (startX > screenWidth)
					startX = screenWidth;
				if (startY < 0)
					startY = 0;
				if (startY > screenHeight)
					startY = screenHeight;
			}
			if (dragDirection == STOP_ENDPOINT) {
				stopX = x;
				stopY = y;
				if (stopX < 0)
					stopX = 0;
				if (stopX > screenWidth)
					stopX = screenWidth;
				if (stopY < 0)
					stopY = 0;
				if (stopY > screenHeight)
					stopY = screenHeight;
			}
			if (dragDirection == CENTER) {
				// Each endpoint is clamped on its own, so pushing the line against an edge changes
				// its length and angle instead of stopping both ends.
				startX += dx;
				startY += dy;
				stopX += dx;
				stopY += dy;
				if (startX < 0)
					startX = 0;
				if (startX > screenWidth)
					startX = screenWidth;
				if (startY < 0)
					startY = 0;
				if (startY > screenHeight)
					startY = screenHeight;

				if (stopX < 0)
					stopX = 0;
				if (stopX > screenWidth)
					stopX = screenWidth;
				if (stopY < 0)
					stopY = 0;
				if (stopY > screenHeight)
					stopY = screenHeight;
			}

			this.invalidate();

			// Every move re-announces the selection, so listeners of the broadcast see the
			// changing endpoints while the drag goes on.
			PictureEditActivity.selectedView = this;
			Intent intent1 = new Intent("com.minerex.SelectedChange");
			context.sendBroadcast(intent1);
			break;

		default:
			break;
		}

		return true;
	}

	protected int getDirection(View v, int x, int y) {
		// Checks in order, so a touch within 30 pixels on both axes of both endpoints picks the
		// start; only after both endpoint boxes miss is the distance to the segment tested.
		if (Math.abs(x - startX) < 30 && Math.abs(y - startY) < 30) {
			return START_ENDPOINT;
		}
		if (Math.abs(x - stopX) < 30 && Math.abs(y - stopY) < 30) {
			return STOP_ENDPOINT;
		}
		// For a zero-length line getDis returns NaN, the comparison is false, and only the
		// endpoint boxes can hit.
		if (getDis(startX, startY, stopX, stopY, x, y) < 30) {
			return CENTER;
		}
		return NO_TOUCH;
	}

	// Distance from point (x0, y0) to the segment (x1, y1)-(x2, y2)
	private double getDis(double x1, double y1, double x2, double y2, double x0,
			double y0) {
		double xf;
		double yf;
		double x21 = x2 - x1;
		double y21 = y2 - y1;
		double xp = x0 - x1;
		double yp = y0 - y1;
		double square = x21 * x21 + y21 * y21;
		double coef = x21 * xp + y21 * yp;
		// k is the projection of the point onto the line as a fraction of the segment, clamped to
		// 0..1 so the nearest point stays on the segment. For (0,0)-(100,0) and point (50,20), k
		// is 0.5 and the distance is 20; for point (130,0), k is 1.3, clamped to 1, and the
		// distance is 30.
		double k = coef / square;

		if (k > 1)
			k = 1;
		if (k < 0)
			k = 0;

		xf = x1 + x21 * k;
		yf = y1 + y21 * k;
		double xd = xf - x0;
		double yd = yf - y0;
		return Math.sqrt(xd * xd + yd * yd);
	}

	// 单击
	public void setOnClickAction(Runnable action) {
		this.onClickAction = action;
	}

	public void performClickAction() {
		// The action runs later on the Handler's thread, not inside the touch callback; with no
		// action or no Handler nothing happens.
		if (this.onClickAction != null && this.handler != null)
			this.handler.post(this.onClickAction);
	}

	// 长按
	public void setOnLongClickAction(Runnable action) {
		this.onLongClickAction = action;
	}

	public void performLongClickAction() {
		if (this.onLongClickAction != null && this.handler != null)
			this.handler.post(this.onLongClickAction);
	}

	// 双击
	public void setOnDoubleClickAction(Runnable action) {
		this.onDoubleClickAction = action;
	}

	public void performDoubleClickAction() {
		if (this.onDoubleClickAction != null && this.handler != null)
			this.handler.post(this.onDoubleClickAction);
	}
	
	
	
	private Runnable mLongPressRunnable = new Runnable() {

		@Override
		public void run() {
			// Confirms the touch still holds the line and has not moved before reporting the long
			// press.
			if(dragDirection!=NO_TOUCH && !isMove){
				performLongClickAction();
			}
		}
	};

	@Override
	public int compareTo(Object dragLineView) {
		// Orders lines by lineIndex, lowest first; the argument must be a DragLineView or the cast
		// throws ClassCastException.
		if(lineIndex < ((DragLineView)dragLineView).getLineIndex()){
			return -1;
		}else if(lineIndex > ((DragLineView)dragLineView).getLineIndex()){
			return 1;
		}else{
			return 0;
		}
		
	}

}
