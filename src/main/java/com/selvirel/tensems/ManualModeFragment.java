/*
 * Shows four vertical sliders for pulse width, frequency, continuous time and interval, each with
 * a text label that follows the thumb. At status 1 the sliders are enabled with values from
 * MassagerProtocol, and releasing one broadcasts a package-scoped DO_ command with its raw
 * progress. At any other status they are disabled and reset to MassagerProtocol's defaults.
 * Between onStart and onStop, ManualModeReceiver stores confirmed values in MassagerProtocol and
 * the static fields, moves the matching label, and posts to the handler so that updateSeekBars
 * redraws. Label positions come from scales and baseY measured in a one-time layout listener;
 * until that runs, both are 0 and labels land at y 0.
 */
package com.selvirel.tensems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import com.byone.relief.R;

public class ManualModeFragment extends Fragment {

    /**
     * Static, so the values outlive any single fragment instance. Each starts at the protocol
     * default and is refreshed from MassagerProtocol in onResume or from a broadcast in the
     * receiver.
     */
    private static int currentPulseWidth = MassagerProtocol.defaultPulseWidth;
    private static int currentFrequency = MassagerProtocol.defaultFrequency;
    private static int currentContinuous = MassagerProtocol.defaultContinuous;
    private static int currentInterval = MassagerProtocol.defaultInterval;

    private ManualModeReceiver receiver;
    private VerticalSeekBar pulseWidthSeekBar;
    private TextView pulseWidthText;
    private VerticalSeekBar frequencySeekBar;
    private TextView frequencyText;
    private VerticalSeekBar continuousSeekBar;
    private TextView continuousText;
    private VerticalSeekBar intervalSeekBar;
    private TextView intervalText;
    /**
     * Pixels of label travel per progress step, i.e. travelRange divided by that bar's max; 0
     * until the layout listener has run.
     */
    private double pulseWidthScale;
    private double frequencyScale;
    private double continuousScale;
    private double intervalScale;

    private int barWidth;
    private int barHeight;
    /**
     * Frequency bar height minus its width, e.g. 600 − 60 = 540 px. All four scales use this one
     * measurement, so the labels line up only while the four bars share the frequency bar's size.
     */
    private int travelRange;
    private  int centerX;
    /**
     * Applied to the frequency bar once layout is measured; nothing in this class changes it from
     * 0.
     */
    private int savedProgress = 0;
    /**
     * Label y at progress 0: barHeight − barWidth / 2 − bottomMargin, e.g. 600 − 30 − 24 = 546.
     */
    private  int baseY;

    /**
     * Raw pixels, not dp, so the gap looks smaller on denser screens.
     */
    private int bottomMargin = 24;

    /**
     * The receiver is created once per instance, so the same object is registered in onStart and
     * unregistered in onStop; the public no-argument constructor also lets the system recreate the
     * fragment.
     */
    public ManualModeFragment(){
        receiver = new ManualModeReceiver();
    }
    /**
     * Looks views up through the activity, so this must run after the fragment's view is attached.
     * One shared progressListener serves all four bars and tells them apart by view ID.
     */
    private void initViews() {
        frequencyText = getActivity().findViewById(R.id.tvFrequencyIndicated);
        pulseWidthText = getActivity().findViewById(R.id.tvPluseWidthIndicated);
        continuousText = getActivity().findViewById(R.id.tvContinuousIndicated);
        intervalText = getActivity().findViewById(R.id.tvIntervalIndicated);

        frequencySeekBar = getActivity().findViewById(R.id.vsbFrequency);
        frequencySeekBar.setOnSeekBarChangeListener(progressListener);
        pulseWidthSeekBar = getActivity().findViewById(R.id.vsbPluseWidth);
        pulseWidthSeekBar.setOnSeekBarChangeListener(progressListener);
        continuousSeekBar = getActivity().findViewById(R.id.vsbContinuous);
        continuousSeekBar.setOnSeekBarChangeListener(progressListener);
        intervalSeekBar = getActivity().findViewById(R.id.vsbInterval);
        intervalSeekBar.setOnSeekBarChangeListener(progressListener);

    }

    private void updateSeekBars(){
        // Any status other than 1 disables every bar and shows MassagerProtocol's default
        // progress; status 1 enables them at the stored values.
        if (MassagerProtocol.getStatus() != 1) {
                pulseWidthSeekBar.setEnabled(false);
                pulseWidthSeekBar.setProgress(MassagerProtocol.defaultPulseWidth);
                pulseWidthSeekBar.refresh();
                frequencySeekBar.setEnabled(false);
                frequencySeekBar.setProgress(MassagerProtocol.defaultFrequency);
                frequencySeekBar.refresh();
                continuousSeekBar.setEnabled(false);
                continuousSeekBar.setProgress(MassagerProtocol.defaultContinuous);
                continuousSeekBar.refresh();
                intervalSeekBar.setEnabled(false);
                intervalSeekBar.setProgress(MassagerProtocol.defaultInterval);
                intervalSeekBar.refresh();
        }
        else {

                pulseWidthSeekBar.setEnabled(true);
                pulseWidthSeekBar.setProgress(MassagerProtocol.getPulseWidth());
                pulseWidthSeekBar.refresh();
                frequencySeekBar.setEnabled(true);
                frequencySeekBar.setProgress(MassagerProtocol.getFrequency());
                frequencySeekBar.refresh();
                continuousSeekBar.setEnabled(true);
                continuousSeekBar.setProgress(MassagerProtocol.getContinuous());
                continuousSeekBar.refresh();
                intervalSeekBar.setEnabled(true);
                intervalSeekBar.setProgress(MassagerProtocol.getInterval());
                intervalSeekBar.refresh();
            }
    }

    /*Listeners*/
    /* 滑动条监听 */
    VerticalSeekBar.ProgressListener progressListener = new VerticalSeekBar.ProgressListener() {
        @Override
        public void onStartTracking(VerticalSeekBar verticalSeekBar) {
        }

        @Override
        public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
            // The label moves on every progress change, but a command goes out only when tracking
            // stops, so one drag sends one broadcast.
            updateIndicator(verticalSeekBar, progress);
        }

        @Override
        public void onStopTracking(VerticalSeekBar verticalSeekBar) {
            sendSeekBarCommand(verticalSeekBar);
        }
    };
    private void sendSeekBarCommand(VerticalSeekBar seekBar){
        // Sends nothing unless status is 1. The bar's view ID picks the action and extra key, and
        // the extra carries the raw progress, not the unit value on the label: frequency progress
        // 3 sends 3 while the label reads 20 Hz.
        if (MassagerProtocol.getStatus() == 1){
            Intent intent = null;
            int id = seekBar.getId();
            Log.e("ManualModeFragment", "SeekBar Progress: " + String.format("%d", seekBar.getProgress()));
            switch (id) {
                case R.id.vsbFrequency:
                    intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_FREQUENCY");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("KEY_FREQUENCY", seekBar.getProgress());
                    break;
                case R.id.vsbPluseWidth:
                    intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_PLUSR_WIDTH");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("KEY_PLUSR_WIDTH", seekBar.getProgress());
                    break;
                case R.id.vsbContinuous:
                    intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_CONTINUOUS");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("KEY_CONTINUOUS", seekBar.getProgress());
                    break;
                case R.id.vsbInterval:
                    intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_INTERVAL");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("KEY_INTERVAL", seekBar.getProgress());
                    break;
            }
            getActivity().sendBroadcast(intent);
        }
    }

    /* Shows the value label next to the seek bar and moves it to the thumb position */
    private void updateIndicator(VerticalSeekBar seekBar,int progress) {

        // Starts with the frequency label and scale, which stay in use if the ID matches none of
        // the four bars.
        TextView indicator = frequencyText;
        String indicatorText = "";
        double scale = frequencyScale;
        int id = seekBar.getId();
        switch (id) {
            case R.id.vsbFrequency:
                indicator = frequencyText;
                // Labels convert progress p to units: frequency (p+1)·5 Hz, pulse width (p+1)·50
                // μs, continuous p+1 s, interval p/2 s with one decimal. For p = 3 these give 20
                // Hz, 200 μs, 4 s and 1.5 s.
                indicatorText = String.format("%d Hz", (progress + 1) * 5);
                scale = frequencyScale;
                break;
            case R.id.vsbPluseWidth:
                indicator = pulseWidthText;
                indicatorText = String.format("%d μs", (progress + 1) * 50);
                scale = pulseWidthScale;
                break;
            case R.id.vsbContinuous:
                indicator = continuousText;
                indicatorText = String.format("%d s", progress + 1);
                scale = continuousScale;
                break;
            case R.id.vsbInterval:
                indicator = intervalText;
                indicatorText = String.format("%.1f s", progress / 2.0f);
                scale = intervalScale;

                break;
        }
        // Raises the label above baseY by scale · progress pixels, truncated to an int. With scale
        // 5.4 and progress 10 that is 54, so y = 546 − 54 = 492.
        int range = (int)(scale * progress);
        int newY = baseY - range;
        // At either end of the bar the label text is cleared, but the label is still moved to that
        // end's position.
        if(progress == 0 || progress == seekBar.getMax()) {
            indicator.setText("");
        }
        else{
            indicator.setText(indicatorText);

        }
        indicator.setY(newY);

    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_manual_mode, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        ViewTreeObserver vto = frequencySeekBar.getViewTreeObserver();
        // Width and height are 0 until layout, so measuring waits for the first global layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                barWidth = frequencySeekBar.getWidth();
                barHeight = frequencySeekBar.getHeight();
                travelRange = barHeight - barWidth;

                // Dividing as double keeps fractional pixels per step, e.g. 540 / 20 = 27.0 px. A
                // bar max of 0 would give Infinity.
                frequencyScale = (double)travelRange / frequencySeekBar.getMax();
                pulseWidthScale = (double)travelRange / pulseWidthSeekBar.getMax();
                continuousScale = (double)travelRange / continuousSeekBar.getMax();
                intervalScale = (double)travelRange / intervalSeekBar.getMax();

                centerX = barWidth / 2;
                baseY = barHeight - centerX - bottomMargin;
                frequencySeekBar.setProgress(savedProgress);
                // The listener removes itself after the first pass, so later size changes do not
                // update the scales or baseY.
                frequencySeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_PLUSR_WIDTH");
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_FREQUENCY");
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_CONTINUOUS");
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_INTERVAL");

        // Only senders holding MainActivity.BROADCAST_PERMISSION are delivered, on the main thread
        // because the scheduler is null. Updates sent while stopped are missed until onResume
        // redraws from MassagerProtocol.
        getActivity().registerReceiver(receiver, filter, MainActivity.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onResume() {
        // Copies the stored values into the static fields before the delayed redraw below.
        currentPulseWidth = MassagerProtocol.getPulseWidth();
        currentFrequency = MassagerProtocol.getFrequency();
        currentContinuous = MassagerProtocol.getContinuous();
        currentInterval = MassagerProtocol.getInterval();

        // A new Handler built here uses the main looper, and the 100 ms delay makes updateSeekBars
        // run after onResume has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 100);

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror onStart; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    public class ManualModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Each branch reads the value, with the protocol default when the extra is missing,
            // stores it in MassagerProtocol and moves that bar's label at once; the message below
            // then redraws all four bars.
            String action = intent.getAction();
            if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_PLUSR_WIDTH"))
            {
                currentPulseWidth = intent.getIntExtra("KEY_PLUSR_WIDTH", MassagerProtocol.defaultPulseWidth);
                MassagerProtocol.setPulseWidth(currentPulseWidth);
                Log.e("ManualModeFragment", "Received Command: mCurrentPluseWidth " + String.format("%d", currentPulseWidth));
                updateIndicator(pulseWidthSeekBar,currentPulseWidth);
            }
            else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_FREQUENCY"))
            {
                currentFrequency = intent.getIntExtra("KEY_FREQUENCY", MassagerProtocol.defaultFrequency);
                MassagerProtocol.setFrequency(currentFrequency);
                Log.e("ManualModeFragment", "Received Command: mCurrentFrequency " + String.format("%d", currentFrequency));
                updateIndicator(frequencySeekBar, currentFrequency);
            }
            else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_CONTINUOUS"))
            {
                currentContinuous = intent.getIntExtra("KEY_CONTINUOUS", MassagerProtocol.defaultContinuous);
                MassagerProtocol.setContinuous(currentContinuous);
                Log.e("ManualModeFragment", "Received Command: mCurrentContinuous " + String.format("%d", currentContinuous));
                updateIndicator(continuousSeekBar,currentContinuous);
            }
            else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_INTERVAL"))
            {
                currentInterval = intent.getIntExtra("KEY_INTERVAL",MassagerProtocol.defaultInterval);
                MassagerProtocol.setInterval(currentInterval);
                Log.e("ManualModeFragment", "Received Command: mCurrentInterval " + String.format("%d", currentInterval));
                updateIndicator(intervalSeekBar,currentInterval);
            }
            // Posted for every action, matched or not, so updateSeekBars runs on the handler's
            // looper after onReceive returns.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /*Handler*/
    private Handler handler = new Handler() {
        // Only what == 1 triggers updateSeekBars; the Handler uses the looper of the thread that
        // constructed the fragment.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateSeekBars();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
