/*
 * Builds a single-date calendar dialog and reports the user's actions through a listener.
 * CalendarDialogBuilder.build() inflates the layout and opens the calendar on today's month. It
 * wires the previous and next buttons to move one month, relabel the header and call
 * onCalendarNavigated. Tapping a date calls onDateSelected when the calendar is in single-select
 * mode, and then dismisses the dialog. The listener may be null, and each callback checks for
 * that.
 */
package com.selvirel.tensems;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.byone.relief.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class CalendarDialog extends Dialog {

	public CalendarDialog(Context context, int theme) {
		super(context, theme);
	}
	
	// Keeps the context and listener passed to the constructor; build() sets the view fields, and
	// the click handlers read those fields.
	public static class CalendarDialogBuilder {
		/**
		 * 上下文对象
		 */
		private Context context;
		private SimpleDateFormat dateFormat;
		/**
		 * 日历显示
		 */
		private CalendarView calendarView;
		/**
		 * 显示当前年和月
		 */
		private TextView centerLabel;
		/**
		 * 上一月按钮
		 */
		private ImageButton prevButton;
		/**
		 * 下一月按钮
		 */
		private ImageButton nextButton;
		private DateSelectListener listener;

		public CalendarDialogBuilder(Context context, DateSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		/**
		 * Create the custom dialog
		 */
		public CalendarDialog build() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CalendarDialog dialog = new CalendarDialog(context,
					R.style.CalendarDialog);
			View layout = inflater.inflate(R.layout.calendar_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// Formatting today with this pattern and parsing it back drops the time of day, so now
			// is the start of the current date.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			calendarView = layout.findViewById(R.id.calendar);
			calendarView.setSelectMore(false); // 单选
			prevButton = layout.findViewById(R.id.calendarLeft);
			centerLabel = layout.findViewById(R.id.calendarCenter);
			nextButton = layout.findViewById(R.id.calendarRight);
			// 设置日历数据
			try {
				// The calendar opens on today's month. A parse failure is only logged, and the
				// calendar keeps whatever data it had.
				Date now = dateFormat.parse(dateFormat.format(new Date()));
				calendarView.setCalendarData(now);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The header shows the third and then the first dash-separated parts of the calendar's
			// year-and-month string; the same split runs again after each month change.
			String[] segments = calendarView.getYearAndMonth().split("-");
			centerLabel.setText(segments[2] + " " + segments[0]);
			
			prevButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] segments = calendarView.showPreviousMonth().split("-");
					centerLabel.setText(segments[2] + " " + segments[0]);
					
					if (listener != null) {
						listener.onCalendarNavigated();
					}
				}

			});

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] segments = calendarView.showNextMonth().split("-");
					centerLabel.setText(segments[2] + " " + segments[0]);
					
					if (listener != null) {
						listener.onCalendarNavigated();
					}
				}
			});

			calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

				@Override
				public void onItemClick(Date startDate, Date endDate, Date date) {
					// In range mode, only a toast with the start and end dates appears, and the
					// listener is told about single dates only.
					if (calendarView.isSelectMore()) {// 范围选择
						Toast.makeText(
								context,
								dateFormat.format(startDate) + "到"
										+ dateFormat.format(endDate),
								Toast.LENGTH_SHORT).show();
					} else {// 单选
						if (listener != null) {
							listener.onDateSelected(date);
						}
					}
					
					// Runs in both modes, so any date tap closes the dialog.
					dialog.dismiss();
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Lets the owner hear about moves to another month and about the single date that was
		 * tapped.
		 */
		public interface DateSelectListener {
			void onCalendarNavigated();
			
			void onDateSelected(Date date);
		}
	}

}
