/*
 * Shows preset session lengths and the length now chosen. A click stores the choice and broadcasts
 * a request, but only while the protocol status is 1. A returning time broadcast updates
 * MassagerProtocol and posts a message, and the handler then redraws the buttons and text. The
 * marked button follows the protocol's pending time, while the text follows selectedMinutes. Views
 * are bound once the activity exists, the receiver is active from onStart to onStop, and onResume
 * resyncs from the current time.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Offers fixed session lengths as buttons. A click sends a request broadcast, and MassagerProtocol
 * changes only when the time broadcast comes back.
 */
public class TimerSettingFragment extends Fragment implements View.OnClickListener {
    private TextView timeText;
    private Button timer10Button;
    private Button timer20Button;
    private Button timer30Button;
    private Button timer40Button;
    private Button timer50Button;
    private Button timer60Button;
    private Button timer90Button;
    private Button timer120Button;
    private Button timer540Button;
    /**
     * Starts at 30 until onResume replaces it with MassagerProtocol's time.
     */
    private int selectedMinutes = 30;
    private TimeReceiver timeReceiver = new TimeReceiver();

    /**
     * Registered with BROADCAST_PERMISSION, so only senders that hold that permission reach it.
     */
    public class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sampledev.tensems.ACTION_MASSAGER_TIME")) {
                // If KEY_TIME is missing, MassagerProtocol.defaultTime is used.
                int minutes = intent.getIntExtra("KEY_TIME", MassagerProtocol.defaultTime);
                selectedMinutes = minutes;
                MassagerProtocol.setTime(selectedMinutes);
                // Queues the redraw on the handler instead of doing it inside onReceive.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Built without a looper argument, so it is tied to the thread that creates the fragment; what
     * 1 is the only message it acts on.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    refreshSelection();
            }
            super.handleMessage(msg);
        }
    };

    private void bindViews() {
        // Views are looked up in the activity's hierarchy, so this must run after the fragment's
        // layout is attached, which is why onActivityCreated calls it.
        timeText = getActivity().findViewById(com.byone.relief.R.id.tvTime);

        timer10Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer10);
        timer10Button.setOnClickListener(this);
        timer20Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer20);
        timer20Button.setOnClickListener(this);
        timer30Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer30);
        timer30Button.setOnClickListener(this);
        timer40Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer40);
        timer40Button.setOnClickListener(this);
        timer50Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer50);
        timer50Button.setOnClickListener(this);
        timer60Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer60);
        timer60Button.setOnClickListener(this);
        timer90Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer90);
        timer90Button.setOnClickListener(this);
        timer120Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer120);
        timer120Button.setOnClickListener(this);
        timer540Button = getActivity().findViewById(com.byone.relief.R.id.btnTimer540);
        timer540Button.setOnClickListener(this);
    }

    /**
     * Clears every button first, so at most one is selected. A pending time other than 10, 20,
     * 30, 40, 50, 60, 90, 120 or 540 leaves none selected. The text shows selectedMinutes, which
     * can differ from the pending time.
     */
    public void refreshSelection() {
        // Needs bindViews to have run first, since every view field is null before that.
        timer10Button.setSelected(false);
        timer20Button.setSelected(false);
        timer30Button.setSelected(false);
        timer40Button.setSelected(false);
        timer50Button.setSelected(false);
        timer60Button.setSelected(false);
        timer90Button.setSelected(false);
        timer120Button.setSelected(false);
        timer540Button.setSelected(false);
        int selectMinutes = MassagerProtocol.getPendingTime();
        if (selectMinutes == 10) {
            timer10Button.setSelected(true);
        } else if (selectMinutes == 20) {
            timer20Button.setSelected(true);
        } else if (selectMinutes == 30) {
            timer30Button.setSelected(true);
        } else if (selectMinutes == 40) {
            timer40Button.setSelected(true);
        } else if (selectMinutes == 50) {
            timer50Button.setSelected(true);
        } else if (selectMinutes == 60) {
            timer60Button.setSelected(true);
        } else if (selectMinutes == 90) {
            timer90Button.setSelected(true);
        } else if (selectMinutes == 120) {
            timer120Button.setSelected(true);
        } else if (selectMinutes == 540) {
            timer540Button.setSelected(true);
        }
        timeText.setText(selectedMinutes + " min");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.byone.relief.R.layout.fragment_timer_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        // First draw right after binding; onResume draws again later with resynced minutes.
        refreshSelection();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        // Only the time reply is listened for, not the request action that clicks send.
        intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_TIME");
        // This registration is removed in onStop(). The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(timeReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onResume() {
        // Resyncs from the current time before redrawing, which drops any choice not yet
        // confirmed by broadcast.
        selectedMinutes = MassagerProtocol.getTime();
        refreshSelection();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(timeReceiver);
    }

    @Override
    public void onClick(View v) {
        // Clicks only count while getStatus() returns 1. Otherwise the buttons do nothing.
        if(MassagerProtocol.getStatus() == 1) {
            // An id that matches no preset keeps the previous selectedMinutes but still sends it.
            int id = v.getId();
            if (id == com.byone.relief.R.id.btnTimer10) {
                selectedMinutes = 10;
            } else if (id == com.byone.relief.R.id.btnTimer20) {
                selectedMinutes = 20;
            } else if (id == com.byone.relief.R.id.btnTimer30) {
                selectedMinutes = 30;
            } else if (id == com.byone.relief.R.id.btnTimer40) {
                selectedMinutes = 40;
            } else if (id == com.byone.relief.R.id.btnTimer50) {
                selectedMinutes = 50;
            } else if (id == com.byone.relief.R.id.btnTimer60) {
                selectedMinutes = 60;
            } else if (id == com.byone.relief.R.id.btnTimer90) {
                selectedMinutes = 90;
            } else if (id == com.byone.relief.R.id.btnTimer120) {
                selectedMinutes = 120;
            } else if (id == com.byone.relief.R.id.btnTimer540) {
                selectedMinutes = 540;
            }

            // The request carries minutes under KEY_TIME, the same extra the reply is read from.
            Intent intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_TIME");
            intent.putExtra("KEY_TIME", selectedMinutes);
            getActivity().sendBroadcast(intent);
            // Redraws at once so the text shows the new minutes, while the marked button follows
            // getPendingTime, which this click does not set.
            refreshSelection();
        }
    }
}
