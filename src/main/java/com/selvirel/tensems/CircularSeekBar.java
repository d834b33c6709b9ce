/*
 * Draws a dial whose arc, pointer and centred number follow an integer progress from 0 to max, and
 * turns touches into progress. onTouchEvent passes each down, move and up point to moveTo, which
 * maps the touch angle onto the arc, holds the value at ALERT_INTENSITY while MassagerProtocol
 * disallows high intensity, tells the alert listener, and hands the value to setProgress.
 * setProgress clamps, redraws and reports to the change listener. Angles are degrees in the canvas
 * convention: 0 points right and angles grow clockwise because y grows downward.
 */
package com.selvirel.tensems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Intensity dial: a track arc from the start angle clockwise to the end angle, the part up to the
 * progress in the progress colour, a pointer at the progress and the progress number in the middle.
 * While enabled, a touch moves the progress to the touched angle.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * moveTo calls these on every touch point, so one drag can call onShowAlert or onHideAlert
     * many times in a row. A value of exactly ALERT_INTENSITY calls neither.
     */
    public interface IncreaseIntensityAlertListener {
        void onShowAlert();

        void onHideAlert();
    }

    /**
     * Until the intensity alert is confirmed (MassagerProtocol.isHighIntensityAllowed()), a drag
     * stops here, as MainActivity caps the reported intensity.
     */
    private static final int ALERT_INTENSITY = 50;

    private int progress;
    private final int max;
    /**
     * With the defaults 135 and 45, the track runs 270 degrees clockwise from lower left, over the
     * top, to lower right, which leaves a 90 degree gap at the bottom.
     */
    private final float startAngle;
    private final float endAngle;
    private final float pointerRadius;
    private final Drawable enabledBackground;
    private final Drawable disabledBackground;
    private final Paint trackPaint;
    private final Paint progressPaint;
    private final Paint pointerPaint;
    private final Paint textPaint;
    private final RectF arcRect = new RectF();

    private OnCircularSeekBarChangeListener changeListener;
    private IncreaseIntensityAlertListener alertListener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircularSeekBar);
        max = a.getInt(ResourceIds.Styleable.CircularSeekBar_max, 100);
        progress = a.getInt(ResourceIds.Styleable.CircularSeekBar_progress, 0);
        startAngle = a.getFloat(ResourceIds.Styleable.CircularSeekBar_start_angle, 135f);
        endAngle = a.getFloat(ResourceIds.Styleable.CircularSeekBar_end_angle, 45f);
        pointerRadius = a.getDimension(ResourceIds.Styleable.CircularSeekBar_pointer_radius, 10 * density);
        float strokeWidth = a.getDimension(ResourceIds.Styleable.CircularSeekBar_circle_stroke_width, 8 * density);
        trackPaint = arcPaint(a.getColor(ResourceIds.Styleable.CircularSeekBar_circle_color, Color.LTGRAY), strokeWidth);
        progressPaint = arcPaint(a.getColor(ResourceIds.Styleable.CircularSeekBar_circle_progress_color, Color.BLUE), strokeWidth);
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(a.getColor(ResourceIds.Styleable.CircularSeekBar_pointer_color, Color.DKGRAY));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(a.getDimension(ResourceIds.Styleable.CircularSeekBar_text_size, 32 * density));
        enabledBackground = a.getDrawable(ResourceIds.Styleable.CircularSeekBar_background_drawable);
        disabledBackground = a.getDrawable(ResourceIds.Styleable.CircularSeekBar_background_drawable_disable);
        a.recycle();
    }

    private static Paint arcPaint(int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setIncreaseIntensityAlertListener(IncreaseIntensityAlertListener listener) {
        alertListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Values outside the range are clamped: with max 100, 130 becomes 100 and -5 becomes 0. The
     * listener gets the clamped value, even when it is unchanged.
     */
    private void setProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (changeListener != null) {
            changeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    /** Clockwise span of the track, 360 when start and end meet. */
    private float sweepAngle() {
        // Java's % keeps the sign of the left operand, so adding 360 and taking % again gives a
        // value from 0 up to under 360. With the defaults, 45 - 135 = -90 gives 270. Equal angles
        // give 0, which is read as a full circle.
        float sweep = ((endAngle - startAngle) % 360 + 360) % 360;
        return sweep == 0 ? 360 : sweep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable background = isEnabled() ? enabledBackground : disabledBackground;
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        // Half the stroke keeps the arc's stroke inside the view. The pointer radius wins when it
        // is larger, as with the defaults (4 dp against 10 dp), so the pointer drawn on the arc
        // line fits too.
        float inset = Math.max(trackPaint.getStrokeWidth() / 2, pointerRadius);
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // With the defaults, progress 30 of 100 sweeps 270 * 30 / 100 = 81 degrees, which puts the
        // pointer at 135 + 81 = 216 degrees.
        float progressSweep = sweepAngle() * progress / max;
        canvas.drawArc(arcRect, startAngle, sweepAngle(), false, trackPaint);
        canvas.drawArc(arcRect, startAngle, progressSweep, false, progressPaint);
        double pointerAngle = Math.toRadians(startAngle + progressSweep);
        canvas.drawCircle(arcRect.centerX() + arcRect.width() / 2 * (float) Math.cos(pointerAngle),
                arcRect.centerY() + arcRect.height() / 2 * (float) Math.sin(pointerAngle), pointerRadius, pointerPaint);
        // Ascent is negative and descent positive, so subtracting half their sum from the centre
        // places the baseline where the digits look vertically centred.
        canvas.drawText(String.valueOf(progress), arcRect.centerX(),
                arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The up point is applied before onStopTrackingTouch, so the listener sees the
                // final value first.
                moveTo(event.getX(), event.getY());
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true claims the gesture. Without it the view would not get the move and up
        // events that follow the down.
        return true;
    }

    /**
     * The touched angle, measured clockwise from the start angle, gives the progress; a touch in
     * the gap between end and start takes the nearer end.
     */
    private void moveTo(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 works on the offset from the view's centre, which is also arcRect's centre because
        // the inset is equal on every side. Example with the defaults: a touch straight left of
        // centre gives 180, so 180 - 135 = 45, and the rounding below gives round(100 * 45 / 270)
        // = 17.
        float fromStart = ((angle - startAngle) % 360 + 360) % 360;
        float sweep = sweepAngle();
        // In the gap the nearer end wins, and a tie goes to the start. With the defaults, a touch
        // at 60 degrees is 285 from the start: 15 past the end against 75 before the start, so it
        // takes the full sweep. Straight down at 90 is 315, which is 45 each way, so it takes 0.
        if (fromStart > sweep) {
            fromStart = (fromStart - sweep < 360 - fromStart) ? sweep : 0;
        }
        int value = Math.round(max * fromStart / sweep);
        // A drag to 70 reports 50 and shows the alert. Once high intensity is allowed, larger
        // values pass, and only values under 50 hide the alert.
        if (!MassagerProtocol.isHighIntensityAllowed() && value > ALERT_INTENSITY) {
            value = ALERT_INTENSITY;
            if (alertListener != null) {
                alertListener.onShowAlert();
            }
        } else if (value < ALERT_INTENSITY && alertListener != null) {
            alertListener.onHideAlert();
        }
        setProgress(value, true);
    }
}
