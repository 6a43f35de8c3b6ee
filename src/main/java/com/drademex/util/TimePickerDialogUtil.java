/*
 * Shows a 24-hour time picker in an AlertDialog and turns the picked hour and minute into an
 * absolute epoch time. dateTimePicKDialog builds the picker, registers this object as its listener
 * and shows the dialog. It then calls onDateChanged once, and each later time change calls it
 * again, to refresh the dialog title and dateTimeMillis. The positive button hands dateTimeMillis
 * to the listener, and the negative button calls setCancled. onDateChanged reads the timePicker
 * and alertDialog fields, so it only works after dateTimePicKDialog has assigned them.
 */
package com.drademex.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.drademex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class TimePickerDialogUtil implements TimePicker.OnTimeChangedListener{

	private AlertDialog alertDialog;
	private String initDateTime;
	private Context context;
	private OnSetFinishedListener onSetFinishedListener;
    /**
     * Static, so every instance shares it and getTime returns whatever the last constructor or
     * time change wrote.
     */
    private  static String dateTime;
	private  String dateTimeMillis;
	private TimePicker timePicker;

	@SuppressLint("SimpleDateFormat")
	public TimePickerDialogUtil(Context context,OnSetFinishedListener onSetFinishedListener){
		this.context = context;
		this.onSetFinishedListener = onSetFinishedListener;
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),calendar.get(Calendar.HOUR),calendar.get(Calendar.MINUTE));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		dateTime = sdf.format(calendar.getTime());
	}

	public void initPicker(TimePicker timePicker){
		Calendar calendar = Calendar.getInstance();
		initDateTime = calendar.get(Calendar.YEAR)+"年"+calendar.get(Calendar.MONTH)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日 "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(){
		return dateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_time_picker, null);
		timePicker =(TimePicker)dateTimeLayout.findViewById(R.id.timepicker);
		initPicker(timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		alertDialog = new AlertDialog.Builder(context)
		.setTitle(initDateTime)
		.setView(dateTimeLayout)
		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(dateTime!= null) {
					onSetFinishedListener.setFinished(dateTimeMillis);
				}
			} }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					onSetFinishedListener.setCancled();
				}

			}).show();
		// This has to run after alertDialog is assigned because onDateChanged sets its title. It
		// fills dateTimeMillis before the user touches the picker.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;

	}


	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);

	}

	/**
	 * The DatePicker arguments are ignored. Only the picker's hour and minute, combined with
	 * today's date, are used.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// The seconds and milliseconds stay at the moment getInstance was called.
		// currentTimeMillis is read afterwards, so picking the current minute makes millis not
		// greater than systemTime, and the result lands tomorrow.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		dateTime = sdf.format((calendar.getTime()));
		alertDialog.setTitle(dateTime);


		long millis = calendar.getTimeInMillis();
		long systemTime = System.currentTimeMillis();

		// a time already passed today is taken as the same time tomorrow
		if(systemTime < millis){
			dateTimeMillis = millis + "";
		}else{
			// Example: at 14:30, picking 09:00 gives today 09:00, which is not in the future, so
			// 86,400,000 ms are added, giving 09:00 the next day.
			dateTimeMillis = ( millis + (24 * 60 * 60 * 1000 )) + "";
		}
	}

	/**
	 * setFinished receives epoch milliseconds as a decimal string.
	 */
	public	interface OnSetFinishedListener	{
		void setFinished(String time);
		void setCancled();
	}
}
