package com.selvirel.tensems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A horizontal SeekBar drawn rotated by -90 degrees. Width and height are swapped when measuring
 * and sizing, and progress grows from bottom to top.
 */
public class VerticalSeekBar extends SeekBar {

	public interface ProgressListener {

		/*该方法将其称为用户触摸了SeekBar*/
		void onStartTracking(VerticalSeekBar VerticalSeekBar);

		/*该方法将其称为用户正在释放 SeekBar*/
		void onStopTracking(VerticalSeekBar VerticalSeekBar);

		/*Notification that the user has moved the slider to a certain position.*/
		void onProgressChanged(VerticalSeekBar VerticalSeekBar,
				int paramInt, boolean paramBoolean);
	};

	/**
	 * Has no initializer, so a thumb stored by setThumb while the superclass constructor runs is
	 * not reset afterwards.
	 */
	private Drawable thumbDrawable;
	private Context context;
	private ProgressListener listener;

	public VerticalSeekBar(Context paramContext) {
		super(paramContext);
		this.context = paramContext;
	}

	public VerticalSeekBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
	}

	public VerticalSeekBar(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.context = paramContext;
	}

	/**
	 * Thumb offset in the unrotated frame. For length 300, padding 10+10, thumb width 40 and
	 * offset 0, k is 240, and progress 50 of 100 gives l = 120. Integer.MIN_VALUE keeps the
	 * current top and bottom.
	 */
	private void layoutThumb(int paramInt1, Drawable paramDrawable, int paramInt2){
		int i = paramDrawable.getIntrinsicWidth();
		int j = paramDrawable.getIntrinsicHeight();
		int k = paramInt1 - getPaddingLeft() - getPaddingRight() - i + getThumbOffset() * 2;
		int l = k * getProgress() / getMax();
		int top;
		int m;
		if (paramInt2 == Integer.MIN_VALUE){
			Rect localRect = paramDrawable.getBounds();
			top = localRect.top;
			m = localRect.bottom;
		}else{
			top = paramInt2;
			m = paramInt2 + j;
		}
		paramDrawable.setBounds(l, top, l + i, m);
	}

	private void setProgressFromTouch(MotionEvent paramMotionEvent){
		// Top maps to max and bottom to 0: max 100, height 400 and y 100 give f = 25 and progress
		// 75. setProgress clamps touches outside the view to 0..max.
		float f = getMax() * paramMotionEvent.getY() / getHeight();
		setProgress(getMax() - (int) f);
		// Goes through the swapping override below, so the superclass sees the sizes in its own
		// frame.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * An overload, not an override: SeekBar's own listener is separate and receives nothing from
	 * the methods below.
	 */
	public void setOnSeekBarChangeListener(ProgressListener paramProgressListener){
		this.listener = paramProgressListener;
	}

	protected void onDraw(Canvas paramCanvas){
		// With the translate, a point x of the horizontal bar lands at height - x, so x = 0 draws
		// at the bottom.
		paramCanvas.rotate(-90.0F);
		paramCanvas.translate(-getHeight(), 0.0F);
		super.onDraw(paramCanvas);
	}

	protected synchronized void onMeasure(int paramInt1, int paramInt2){
		// Measures as a horizontal bar with the specs swapped, then swaps the result back.
		super.onMeasure(paramInt2, paramInt1);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4){
		super.onSizeChanged(paramInt2, paramInt1, paramInt4, paramInt3);
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// A disabled bar returns false and leaves events to other views. Otherwise the gesture is
		// consumed so MOVE and UP keep arriving. CANCEL keeps the last progress.
		if (!isEnabled()){
			return false;
		}else{
			switch (paramMotionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				onStartTrackingTouch();
				setProgressFromTouch(paramMotionEvent);
				refreshProgress(false);
				break;
			case MotionEvent.ACTION_UP:
				setProgressFromTouch(paramMotionEvent);
				onStopTrackingTouch();
				refreshProgress(false);
				setPressed(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				onStopTrackingTouch();
				setPressed(false);
				break;

			case MotionEvent.ACTION_MOVE:
				setProgressFromTouch(paramMotionEvent);
				refreshProgress(false);
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Every change reaches the listener with fromUser false, touches included. A touch event
	 * notifies twice: once here and once in onTouchEvent.
	 */
	public synchronized void setProgress(int paramInt){
		super.setProgress(paramInt);
		refreshProgress(false);
	}

	public void setThumb(Drawable paramDrawable){
		thumbDrawable = paramDrawable;
		super.setThumb(paramDrawable);
	}

	/*该方法将其称为初始化触摸*/
	void onStartTrackingTouch(){
		if (this.listener != null){
			this.listener.onStartTracking(this);
		}
	}

	/*该方法将其称为SeekBar的进度已经改变*/
	void refreshProgress(boolean paramBoolean){
		if (this.thumbDrawable != null){
			layoutThumb(getHeight(), this.thumbDrawable, Integer.MIN_VALUE);
			invalidate();
		}
		if (this.listener != null){
			this.listener.onProgressChanged(this, getProgress(), paramBoolean);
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
