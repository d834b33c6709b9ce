/*
 * Runs the main control screen for a device whose state is kept in MassagerProtocol: a circular
 * intensity dial, a timer, mode and play buttons, and an intensity warning panel. User actions go
 * out as package-scoped broadcasts, or they open SubSettingMainActivity at a sub-screen index;
 * settings and exit taps go to the host through OnMainActionListener. Between onStart and onStop,
 * StatusReceiver takes state broadcasts, stores a new status, toggles the warning panel and posts
 * a message. The handler turns that message into updateUI, which redraws every control from
 * MassagerProtocol on the main thread. initViews looks views up in the activity, so it can only
 * run once the fragment's layout is attached, as it is in onActivityCreated.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.byone.relief.R;

public class MainFragment extends Fragment {
    private OnMainActionListener actionListener;
    private StatusReceiver statusReceiver = new StatusReceiver();
    /**
     * Static, so one value is shared by every instance. It is read only in onActivityCreated to
     * pick the first mode icon, and nothing in this class assigns it.
     */
    public static int currentMode = 1;

    private CircularSeekBar intensitySeekBar;
    private LinearLayout exitLayout;
    private Button settingButton;
    private RelativeLayout timerLayout;
    private TextView timerText;
    private Button modeButton;
    private RelativeLayout modeLayout;
    private Button playButton;
    private RelativeLayout intensityAlertLayout;
    private RelativeLayout intensityAlertConfirmLayout;

    private void initViews() {
        // Views are found through the activity rather than this fragment's own view, so this needs
        // the inflated layout to be attached already; before that, findViewById returns null and
        // the listener calls below would throw.
        intensitySeekBar = getActivity().findViewById(R.id.csbIntensity);
        intensitySeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Intensity is sent only when the finger lifts, not on each progress change, so
                // one drag produces one broadcast carrying the final progress.
                int progress = seekBar.getProgress();
                Intent intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_INTENSITY");
                // setPackage limits delivery of the DO_INTENSITY broadcast to receivers inside
                // this app's package.
                intent.setPackage(getActivity().getPackageName());
                intent.putExtra("KEY_INTENSITY", progress);
                getActivity().sendBroadcast(intent);
            }
        });
        // The dial decides when to raise or drop the high-intensity warning; this listener only
        // toggles the panel's visibility.
        intensitySeekBar.setIncreaseIntensityAlertListener(new CircularSeekBar.IncreaseIntensityAlertListener() {
            @Override
            public void onShowAlert() {
                intensityAlertLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideAlert() {
                intensityAlertLayout.setVisibility(View.INVISIBLE);

            }
        });

        exitLayout = getActivity().findViewById(R.id.llExit);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit and settings taps are silently dropped if setOnMainActionListener has
                // not been called yet.
                if(actionListener != null) {
                    actionListener.onExitClick();
                }
            }
        });

        settingButton = getActivity().findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onSettingsClick();
                }
            }
        });

        timerText = getActivity().findViewById(R.id.tvTimer);
        timerLayout = getActivity().findViewById(R.id.rlTimer);
        timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SubSettingMainActivity at sub-screen index 3, with the new screen sliding
                // in from the right and this one out to the left.
                Intent intent = new Intent(getActivity(), SubSettingMainActivity.class);
                intent.putExtra("KEY_SUB_INDEX", 3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        modeButton = getActivity().findViewById(R.id.btnMode);
        modeButton.setSelected(true);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SubSettingMainActivity.class);
                // Mode 9 opens sub-screen 5; every other mode, including unknown ones, opens
                // sub-screen 4.
                if ((MassagerProtocol.getMode() == 9)) {
                    intent.putExtra("KEY_SUB_INDEX", 5);
                } else {
                    intent.putExtra("KEY_SUB_INDEX", 4);
                }
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        modeLayout = getActivity().findViewById(R.id.rlMode);
        ViewTreeObserver vto = modeButton.getViewTreeObserver();
        if(vto != null) {
            // Makes the mode button square by setting its width to its laid-out height, e.g. a
            // button 120 px tall becomes 120 × 120. The listener is kept, so this runs again on
            // every global layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                        ViewGroup.LayoutParams params = modeButton.getLayoutParams();
                        params.width = params.height = modeButton.getHeight();
                        modeButton.setLayoutParams(params);

                }
            });
        }

        playButton = getActivity().findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two checks toggle between status 1 and 2: status 1 asks for 2, status 2 asks
                // for 1, and status 0 sends nothing. The local status is not changed here; it
                // changes only when an ACTION_MASSAGER_STATUS_CHANGED broadcast reaches
                // StatusReceiver.
                if (MassagerProtocol.getStatus() == 1) {
                    Intent intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_STATUS_CHANGED");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("KEY_STATUS", 2);
                    getActivity().sendBroadcast(intent);
                }
                if (MassagerProtocol.getStatus() == 2) {
                    Intent intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_STATUS_CHANGED");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("KEY_STATUS", 1);
                    getActivity().sendBroadcast(intent);
                }
            }
        });

        intensityAlertLayout = getActivity().findViewById(R.id.rlIntensityAlert);
        // Tapping the warning panel itself only hides it; only the confirm area below also records
        // that high intensity is allowed.
        intensityAlertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intensityAlertLayout.setVisibility(View.INVISIBLE);
            }
        });
        intensityAlertConfirmLayout = getActivity().findViewById(R.id.rlIntensityAlertConfirm);
        intensityAlertConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intensityAlertLayout.setVisibility(View.INVISIBLE);
                MassagerProtocol.setHighIntensityAllowed(true);
            }
        });

        // Draws the initial state as soon as the views are bound; onResume calls updateUI again
        // afterwards.
        updateUI();
    }

    /**
     * Redraws the screen from MassagerProtocol. Timer text and mode icon are always set, e.g. time
     * 15 shows "15 min". Status 0 shows a disabled dial at 0 and a disabled play button. Status 1
     * enables the dial at the stored intensity with the pause image. Any other status shows the
     * stored intensity on a disabled dial with the play image and the play button enabled. It
     * touches views, so it must run on the main thread.
     */
    private void updateUI(){
        Log.e("MainFragment", "updateUI");
        int time = MassagerProtocol.getTime();
        timerText.setText(time + " min");
        int modeIcon = getModeIcon(MassagerProtocol.getMode());
        modeButton.setBackgroundResource(modeIcon);

            if(MassagerProtocol.getStatus() == 0) {
                intensitySeekBar.setEnabled(false);
                intensitySeekBar.setProgress(0);
                modeButton.setSelected(false);
                playButton.setBackgroundResource(R.drawable.main_button_pause);
                playButton.setEnabled(false);
            }
            else {
                if(MassagerProtocol.getStatus() == 1) {
                    intensitySeekBar.setEnabled(true);
                    Log.e("MainFragment", "Get Intensity:" + MassagerProtocol.getIntensity());
                    intensitySeekBar.setProgress(MassagerProtocol.getIntensity());
                    modeButton.setSelected(true);
                    modeIcon = getModeIcon(MassagerProtocol.getMode());
                    modeButton.setBackgroundResource(modeIcon);
                    playButton.setBackgroundResource(R.drawable.main_button_pause);
                }
                else {
                    intensitySeekBar.setEnabled(false);
                    intensitySeekBar.setProgress(MassagerProtocol.getIntensity());
                    modeButton.setSelected(false);
                    modeIcon = getModeIcon(MassagerProtocol.getMode());
                    modeButton.setBackgroundResource(modeIcon);
                    playButton.setBackgroundResource(R.drawable.main_button_play);
                }
                playButton.setEnabled(true);
            }
    }

    /**
     * Maps mode IDs 1 to 9 to their icons; any other ID, such as 0 or 10, falls back to icon 01.
     */
    private int getModeIcon(int modeID) {
        int modeIcon = R.drawable.main_mode_icon_01;
        switch (modeID) {
            case 1:
                modeIcon = R.drawable.main_mode_icon_01;
                break;
            case 2:
                modeIcon = R.drawable.main_mode_icon_02;
                break;
            case 3:
                modeIcon = R.drawable.main_mode_icon_03;
                break;
            case 4:
                modeIcon = R.drawable.main_mode_icon_04;
                break;
            case 5:
                modeIcon = R.drawable.main_mode_icon_05;
                break;
            case 6:
                modeIcon = R.drawable.main_mode_icon_06;
                break;
            case 7:
                modeIcon = R.drawable.main_mode_icon_07;
                break;
            case 8:
                modeIcon = R.drawable.main_mode_icon_08;
                break;
            case 9:
                modeIcon = R.drawable.main_mode_icon_09;
                break;
        }
        return modeIcon;

    }
    /**
     * Same mapping as getModeIcon, except that an unknown ID falls back to icon 04, e.g. mode 0
     * yields main_mode_icon_04.
     */
    private int getDefaultModeIcon(int modeID) {
        int modeIcon = R.drawable.main_mode_icon_04;
        switch (modeID) {
            case 1:
                modeIcon = R.drawable.main_mode_icon_01;
                break;
            case 2:
                modeIcon = R.drawable.main_mode_icon_02;
                break;
            case 3:
                modeIcon = R.drawable.main_mode_icon_03;
                break;
            case 4:
                modeIcon = R.drawable.main_mode_icon_04;
                break;
            case 5:
                modeIcon = R.drawable.main_mode_icon_05;
                break;
            case 6:
                modeIcon = R.drawable.main_mode_icon_06;
                break;
            case 7:
                modeIcon = R.drawable.main_mode_icon_07;
                break;
            case 8:
                modeIcon = R.drawable.main_mode_icon_08;
                break;
            case 9:
                modeIcon = R.drawable.main_mode_icon_09;
                break;
        }
        return modeIcon;

}

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    /**
     * Replaces any earlier listener; passing null turns the exit and settings taps into no-ops.
     */
    public void setOnMainActionListener( OnMainActionListener listener) {
        this.actionListener = listener;
    }

    /* 加载视图以及设置监听器 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(); //加载视图以及设置监听器
        // Runs after initViews, so the icon for the static currentMode overrides the one updateUI
        // just set from MassagerProtocol's mode, until the next updateUI.
        int modeIcon = getDefaultModeIcon(currentMode);
        modeButton.setBackgroundResource(modeIcon);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_STATUS_CHANGED");
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_INTENSITY");
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_TIME");
        filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_MODE");

        filter.addAction("com.sampledev.tensems.ACTION_SHOW_INTENSITY_ALERT");
        filter.addAction("com.sampledev.tensems.ACTION_HIDE_INTENSITY_ALERT");

        // Only senders holding MainActivity.BROADCAST_PERMISSION are delivered. A null scheduler
        // means onReceive runs on the main thread. This registration is paired with onStop, so
        // broadcasts sent while the fragment is stopped are missed, and onResume's updateUI
        // catches up.
        getActivity().registerReceiver(statusReceiver, filter, MainActivity.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onResume() {
        // Redraws before calling super, so the screen shows any state that changed while the
        // receiver was unregistered.
        updateUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(statusReceiver);
    }

    /**
     * Inner class, so it can reach the panel and handler of the fragment that created it.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_STATUS_CHANGED")) {
                // A broadcast without KEY_STATUS is stored as status 0, which updateUI draws as
                // the disabled state.
                int status = intent.getIntExtra("KEY_STATUS", 0);
                MassagerProtocol.setStatus(status);
            }
            else if(action.equals("com.sampledev.tensems.ACTION_HIDE_INTENSITY_ALERT")) {
                // Only status and the warning panel are handled directly; the intensity, time and
                // mode actions fall through to the redraw, which reads whatever MassagerProtocol
                // holds at that moment.
                intensityAlertLayout.setVisibility(View.INVISIBLE);
            }
            else if(action.equals("com.sampledev.tensems.ACTION_SHOW_INTENSITY_ALERT")){
                intensityAlertLayout.setVisibility(View.VISIBLE);
            }
            else if (action.equals("com.sampledev.tensems.ACTION_MASSAGER_INTENSITY")) {

            }
            else if (action.equals("com.sampledev.tensems.ACTION_MASSAGER_TIME")) {

            }
            else if (action.equals("com.sampledev.tensems.ACTION_MASSAGER_MODE")) {

            }
            // Every action, matched or not, ends with a redraw message; updateUI then runs on a
            // later turn of the handler's looper instead of inside onReceive.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /*Handler*/
    private Handler handler = new Handler() {
        // Created with no Looper, so it uses the looper of the thread that builds the fragment;
        // only what == 1 triggers a redraw, and other codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateUI();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Callbacks for the two actions the host handles itself: opening settings and exiting.
     */
    public interface OnMainActionListener {
        void onSettingsClick();
        void onExitClick();
    }
}
