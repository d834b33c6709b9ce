/*
 * Shows a SeekBar upright. Drawing is rotated a quarter turn, measurement and size reach the
 * superclass with width and height swapped, and touches set progress from the vertical position, 0
 * at the bottom and max at the top. Changes go to a single ProgressListener instead of SeekBar's
 * own listener. Once a thumb has been set through setThumb, refreshProgress lays it out along the
 * view's height after every change.
 */
package com.selvirel.tensems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	/**
	 * Registered through the setOnSeekBarChangeListener overload below, which takes this type
	 * rather than SeekBar's listener.
	 */
	public interface ProgressListener {

		/*该方法将其称为用户触摸了SeekBar*/
		void onStartTracking(VerticalSeekBar seekBar);

		/*该方法将其称为用户正在释放 SeekBar*/
		void onStopTracking(VerticalSeekBar seekBar);

		/*Notification that the user has moved the slider to a certain position.*/
		void onProgressChanged(VerticalSeekBar seekBar,
				int progress, boolean fromUser);
	};

	private Drawable thumbDrawable;
	private Context context;
	private ProgressListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
		this.context = context;
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VerticalSeekBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Thumb offset in the unrotated frame. For length 300, padding 10+10, thumb width 40 and
	 * offset 0, travel is 240, and progress 50 of 100 gives left = 120. A top of Integer.MIN_VALUE
	 * keeps the current top and bottom.
	 */
	private void layoutThumb(int length, Drawable thumb, int top){
		int thumbWidth = thumb.getIntrinsicWidth();
		int thumbHeight = thumb.getIntrinsicHeight();
		int travel = length - getPaddingLeft() - getPaddingRight() - thumbWidth + getThumbOffset() * 2;
		int left = travel * getProgress() / getMax();
		int thumbTop;
		int thumbBottom;
		if (top == Integer.MIN_VALUE){
			Rect bounds = thumb.getBounds();
			thumbTop = bounds.top;
			thumbBottom = bounds.bottom;
		}else{
			thumbTop = top;
			thumbBottom = top + thumbHeight;
		}
		thumb.setBounds(left, thumbTop, left + thumbWidth, thumbBottom);
	}

	private void setProgressFromTouch(MotionEvent event){
		// Top maps to max and bottom to 0: max 100, height 400 and y 100 give fromTop = 25 and
		// progress 75. setProgress clamps touches outside the view to 0..max.
		float fromTop = getMax() * event.getY() / getHeight();
		setProgress(getMax() - (int) fromTop);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	public void setOnSeekBarChangeListener(ProgressListener listener){
		this.listener = listener;
	}

	protected void onDraw(Canvas canvas){
		// Rotating by -90 and then shifting by the height puts the bar's left end, progress 0, at
		// the bottom. With height 400, drawing x 0 lands at screen y 400 and x 400 at y 0.
		canvas.rotate(-90.0F);
		canvas.translate(-getHeight(), 0.0F);
		super.onDraw(canvas);
	}

	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The height spec is passed as the width so the superclass sizes a horizontal bar along
		// the view's height, and the swapped result becomes the real size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// setProgressFromTouch calls this with zero old sizes after each touch update, so the
		// superclass recomputes its geometry in the rotated frame.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false and does not take the touch; an enabled one returns true
		// for every event, keeping the whole gesture.
		if (!isEnabled()){
			return false;
		}else{
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				onStartTrackingTouch();
				setProgressFromTouch(event);
				refreshProgress(false);
				break;
			case MotionEvent.ACTION_UP:
				setProgressFromTouch(event);
				onStopTrackingTouch();
				refreshProgress(false);
				setPressed(false);
				break;
			// Cancel ends tracking without reading a position, so progress stays where the last
			// move left it.
			case MotionEvent.ACTION_CANCEL:
				onStopTrackingTouch();
				setPressed(false);
				break;

			case MotionEvent.ACTION_MOVE:
				setProgressFromTouch(event);
				refreshProgress(false);
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Every change, whether from code or from a touch, also goes through refreshProgress to the
	 * thumb and the listener.
	 */
	public synchronized void setProgress(int progress){
		super.setProgress(progress);
		refreshProgress(false);
	}

	public void setThumb(Drawable thumb){
		thumbDrawable = thumb;
		super.setThumb(thumb);
	}

	/*该方法将其称为初始化触摸*/
	void onStartTrackingTouch(){
		if (this.listener != null){
			this.listener.onStartTracking(this);
		}
	}

	/*该方法将其称为SeekBar的进度已经改变*/
	void refreshProgress(boolean fromUser){
		// Passing Integer.MIN_VALUE keeps the thumb's current top and bottom and moves it only
		// along the height. Every caller passes fromUser false, so the listener sees false even
		// for touches.
		if (this.thumbDrawable != null){
			layoutThumb(getHeight(), this.thumbDrawable, Integer.MIN_VALUE);
			invalidate();
		}
		if (this.listener != null){
			this.listener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	/*该方法将其称为用户已经停止滑动 SeekBar*/
	void onStopTrackingTouch(){
		if (this.listener != null){
			this.listener.onStopTracking(this);
		}
	}

	public void refresh(){
		refreshProgress(false);
	}

}
