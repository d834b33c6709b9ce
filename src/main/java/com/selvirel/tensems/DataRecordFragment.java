/*
 * Shows the stored mode and intensity records for one day as two charts, starting with today. The
 * record button opens a calendar dialog that closes itself after ten seconds without activity, and
 * each month change restarts that countdown. Picking a date stops the countdown, stores the date
 * and writes it into the date label. It then reloads both charts from RecordDbHelper for that
 * date.
 */
package com.selvirel.tensems;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.byone.relief.R;
import com.selvirel.tensems.CalendarDialog.CalendarDialogBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DataRecordFragment extends Fragment {
	private TextView dateText;
    private Button recordButton;
    private ChartView modeChart;
    private ChartView intensityChart;
    
    private CalendarDialogBuilder dialogBuilder;
	private CalendarDialog dialog;
    private Timer dismissTimer;
    private TimerTask dismissTask;
    
    private Date selectedDate;

	// Closes the calendar dialog after ten seconds
	private void scheduleDialogDismiss() {
		// A Timer or TimerTask cannot be scheduled again after it is cancelled or used. So each
		// call cancels the old pair and creates a new one, which restarts the full ten-second
		// countdown.
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}
		if (dismissTimer == null) {
			dismissTimer = new Timer();
		}

		if (dismissTask != null) {
			dismissTask.cancel();
			dismissTask = null;
		}
		if (dismissTask == null) {
			dismissTask = new TimerTask() {

				@Override
				public void run() {
					// Does nothing if the dialog was never built or the user has already closed
					// it.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			};
		}

		dismissTimer.schedule(dismissTask, 10 * 1000);
	}
    
    private void bindViews() {
    	dateText = getActivity().findViewById(R.id.tvDate);
        
        recordButton = getActivity().findViewById(R.id.btnDataRecord);
        recordButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and then reused, so its calendar keeps the
                // month the user last viewed.
                if (dialog == null) {
                	dialogBuilder = new CalendarDialog.CalendarDialogBuilder(getActivity(), dateListener);
    				dialog = dialogBuilder.build();
                }
                
                // The countdown restarts before show(), so each opening gets the full ten seconds.
                scheduleDialogDismiss();

    			dialog.show();
            }
        });
        
        modeChart = getActivity().findViewById(R.id.cvMode);
        intensityChart = getActivity().findViewById(R.id.cvIntensity);
    }

    private CalendarDialogBuilder.DateSelectListener dateListener = new CalendarDialogBuilder.DateSelectListener() {
		
		@Override
		public void onCalendarNavigated() {
			scheduleDialogDismiss();
		}

		@Override
		public void onDateSelected(Date date) {
			// A null date is ignored and leaves the countdown running.
			if (date != null) {
				dismissTimer.cancel();
    			selectedDate = date;
    			showDate(selectedDate);
			}
		}
	};
    
    private void showDate(Date date) {
		// The same formatted string is shown in the label and used as the query key, so the label
		// and the charts always refer to the same date.
		String dateString = DateFormatter.format(date);
		dateText.setText(dateString);
		
		RecordDbHelper dbHelper = new RecordDbHelper(getContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Both charts use queryModes and differ only in the category name, "MODE" or "INTENSITY".
		HashMap<String, Point> modeData = dbHelper.queryModes(db, "MODE", dateString);
		HashMap<String, Point> intensityData = dbHelper.queryModes(db, "INTENSITY", dateString);
		
		dbHelper.close();
		db.close();
		
		modeChart.setMapData(modeData);
		modeChart.invalidate();
		intensityChart.setMapData(intensityData);
		intensityChart.invalidate();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_record, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        
        // Only set when no date has been chosen yet; a date picked earlier in the same fragment
        // instance is shown again.
        if (selectedDate == null) {
        	selectedDate = new Date(System.currentTimeMillis());
        }
        
    	bindViews();
    	showDate(selectedDate);
    }
}
