/*
 * Shows a settings screen with a back button and nine rows, and handles touches on it. Each row
 * opens SubSettingMainActivity with the row's position, 0 to 8, as the int extra KEY_SUB_INDEX,
 * while the back button calls a registered OnBackListener. initViews runs from onActivityCreated,
 * after onCreateView has inflated fragment_setting, and finds the views through the host activity.
 * Touches on llAll go through VelocityTouchListener, which passes every event to a
 * GestureDetector. Its GestureHandler turns flings and single taps into performClick calls, so the
 * gestures and direct clicks both end in onClick.
 */
package com.selvirel.tensems;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.byone.relief.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout titleBar;
    private LinearLayout leftButton;
    private LinearLayout warningsButton;
    private LinearLayout intendedUseButton;
    private LinearLayout bodyAreaButton;
    private LinearLayout timerButton;
    private LinearLayout autoModeButton;
    private LinearLayout manualModeButton;
    private LinearLayout dataRecordButton;
    private LinearLayout bluetoothButton;
    private LinearLayout customerServiceButton;

    /**
     * May stay null; onClick checks for that, so the back button does nothing until
     * setBackListener is called.
     */
    private OnBackListener backListener;
    private VelocityTouchListener touchListener;
    private GestureDetector gestureDetector;

    public interface OnBackListener {
        public abstract void onBack();
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        public GestureHandler() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only the horizontal distance between the first and last event counts, not the
            // velocities: more than 120 px to the right acts as the back button and more than 120
            // px to the left opens the first row, Warnings.
            float dx = e2.getX() - e1.getX();

            if (dx > 120)
                leftButton.performClick();
            if (dx < -120)
                warningsButton.performClick();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Within the title bar height, a tap counts only if it falls left of the back button's
            // width. Below that, the row is the distance under the title bar divided by the
            // Warnings row height, so the mapping holds only while all nine rows share that
            // height. Example: title bar 100 px, rows 150 px, tap at y = 420 gives dy = 320 and
            // index 2, the body area row; an index of 9 or more does nothing.
            float dy = event.getY() - titleBar.getHeight();
            if (dy<=0) {
                if (event.getX()<leftButton.getWidth())
                    leftButton.performClick();
            }
            else {
                int index = (int) (dy / warningsButton.getHeight());
                if(index>=0) {
                    switch (index) {
                        case 0:
                            warningsButton.performClick();
                            break;
                        case 1:
                            intendedUseButton.performClick();
                            break;
                        case 2:
                            bodyAreaButton.performClick();
                            break;
                        case 3:
                            timerButton.performClick();
                            break;
                        case 4:
                            autoModeButton.performClick();
                            break;
                        case 5:
                            manualModeButton.performClick();
                            break;
                        case 6:
                            dataRecordButton.performClick();
                            break;
                        case 7:
                            bluetoothButton.performClick();
                            break;
                        case 8:
                            customerServiceButton.performClick();
                            break;
                        default:
                            break;
                    }
                }
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    private void initViews() {
        titleBar = getActivity().findViewById(R.id.llTitleBar);
        leftButton = getActivity().findViewById(R.id.llLeftButton);
        // This fragment is the click listener of every row, so both real clicks and the
        // performClick calls from GestureHandler reach onClick.
        leftButton.setOnClickListener(this);
        warningsButton = getActivity().findViewById(R.id.llWarnings);
        warningsButton.setOnClickListener(this);
        intendedUseButton = getActivity().findViewById(R.id.llIntendedUse);
        intendedUseButton.setOnClickListener(this);
        bodyAreaButton = getActivity().findViewById(R.id.llBodyAreaApplied);
        bodyAreaButton.setOnClickListener(this);
        timerButton = getActivity().findViewById(R.id.llTimerSetting);
        timerButton.setOnClickListener(this);
        autoModeButton = getActivity().findViewById(R.id.llAutoMode);
        autoModeButton.setOnClickListener(this);
        manualModeButton = getActivity().findViewById(R.id.llManualMode);
        manualModeButton.setOnClickListener(this);
        dataRecordButton = getActivity().findViewById(R.id.llDataRecord);
        dataRecordButton.setOnClickListener(this);
        bluetoothButton = getActivity().findViewById(R.id.llBluetooth);
        bluetoothButton.setOnClickListener(this);
        customerServiceButton = getActivity().findViewById(R.id.llCustomerService);
        customerServiceButton.setOnClickListener(this);

        GestureHandler gestureHandler = new GestureHandler();
        // The detector is created before llAll gets its touch listener, because onTouch passes
        // each event to gestureDetector.
        gestureDetector = new GestureDetector(getContext(), gestureHandler);//通过GestureDetector类识别滑动与单击

        touchListener = new VelocityTouchListener();
        LinearLayout llAll = getActivity().findViewById(R.id.llAll);
        llAll.setOnTouchListener(touchListener);
    }

    private class VelocityTouchListener implements View.OnTouchListener {
        VelocityTracker mVelocityTracker = null;
        float velocityX;
        float velocityY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // For ACTION_MOVE the action index is 0, so pointerId is the first pointer's id and
            // the velocity below is read for that pointer.
            int index = event.getActionIndex();
            int action = event.getActionMasked();
            int pointerId = event.getPointerId(index);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The tracker is created on the first press and after a cancel, which recycles
                    // it, and reused on later presses after clear().
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }
                    mVelocityTracker.addMovement(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Relies on an earlier ACTION_DOWN having created the tracker;
                    // computeCurrentVelocity(1000) gives pixels per second.
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocityX = mVelocityTracker.getXVelocity(pointerId);
                    velocityY = mVelocityTracker.getYVelocity(pointerId);
                    break;
                // The tracker is kept after a release so the next ACTION_DOWN can clear and reuse
                // it.
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    break;
            }
            // Every action, including up and cancel, reaches the gesture detector, which needs the
            // full sequence to recognise flings and taps.
            gestureDetector.onTouchEvent(event);
            // Returning true consumes the touch so that later events of the same gesture keep
            // arriving here.
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The back button only notifies the listener. Every other row starts
        // SubSettingMainActivity with KEY_SUB_INDEX set to its position, which matches the tap
        // index computed in onSingleTapConfirmed.
        if (id == R.id.llLeftButton) {
            if (backListener != null)
                backListener.onBack();
        } else {
            // Any other clicked id that is missing from the switch still launches the activity,
            // only without the extra.
            Intent intent = new Intent(getActivity(), SubSettingMainActivity.class);
            switch (id) {
                case R.id.llWarnings:
                    intent.putExtra("KEY_SUB_INDEX", 0);
                    break;
                case R.id.llIntendedUse:
                    intent.putExtra("KEY_SUB_INDEX", 1);
                    break;
                case R.id.llBodyAreaApplied:
                    intent.putExtra("KEY_SUB_INDEX", 2);
                    break;
                case R.id.llTimerSetting:
                    intent.putExtra("KEY_SUB_INDEX", 3);
                    break;
                case R.id.llAutoMode:
                    intent.putExtra("KEY_SUB_INDEX", 4);
                    break;
                case R.id.llManualMode:
                    intent.putExtra("KEY_SUB_INDEX", 5);
                    break;
                case R.id.llDataRecord:
                    intent.putExtra("KEY_SUB_INDEX", 6);
                    break;
                case R.id.llBluetooth:
                    intent.putExtra("KEY_SUB_INDEX", 7);
                    break;
                case R.id.llCustomerService:
                    intent.putExtra("KEY_SUB_INDEX", 8);
                    break;
            }
            startActivity(intent);
            // Called right after startActivity so that the new screen slides in from the right and
            // this one slides out to the left.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
