/*
 * Lets the user pick a date and time with five number pickers and hands the result back to the
 * caller. onCreate reads year, month, day, hour and minute from the launching intent, shows them
 * in a header label, then initView sets each picker's range and seeds it with those values. Every
 * picker change rewrites the label, and year or month changes also reset the day picker's maximum.
 * OK returns the five picker values with RESULT_OK; Back finishes without setting a result.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.util.Util;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class ActivityTimeSelect extends MyBaseActivity implements View.OnClickListener {

	TextView tvCrntTime;
	/**
	 * Initial values from the launching intent; an absent extra becomes 0.
	 */
	int curValue1,curValue2,curValue3,curValue4,curValue5;
	
	public NumberPicker np1,np2,np3,np4,np5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_select);
		
		// The extras must be read before initHeader, which formats them into the label.
		curValue1 = getIntent().getIntExtra("year", 0);
		curValue2 = getIntent().getIntExtra("month", 0);
		curValue3 = getIntent().getIntExtra("day", 0);
		curValue4 = getIntent().getIntExtra("hour", 0);
		curValue5 = getIntent().getIntExtra("minute", 0);
		
		initHeader();
		initEventHandler();
		
		initView();
	}

	private void initHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("时间选择");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		
		tvCrntTime = (TextView)findViewById(R.id.tvCrntTime);
		// Month, day, hour and minute are zero-padded to two digits, so a month of 3 and a minute
		// of 7 appear as "03" and "07".
		tvCrntTime.setText(curValue1+"年"+String.format("%02d",curValue2)+"月"+String.format("%02d",curValue3)+"日 "+ String.format("%02d",curValue4)+"："+String.format("%02d",curValue5));
		
	}

	private void initEventHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvOK).setOnClickListener(this);
	}

	public void initView(){
		
		np1 = (NumberPicker)findViewById(R.id.yearPicker1);
		np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Asks Util for the month length using the new year and the current month, then
				// moves the day picker's upper bound to match.
				int maxDay = Util.getMaxDayInMonth(newVal, np2.getValue());
				np3.setMaxValue(maxDay);
				updateCrntDateTime();
			}
		});
		np2 = (NumberPicker)findViewById(R.id.monthPicker1);
		np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Same recalculation as the year picker, with the year held and the new month
				// applied.
				int maxDay = Util.getMaxDayInMonth(np1.getValue(), newVal);
				np3.setMaxValue(maxDay);
				updateCrntDateTime();
			}
		});
		np3 = (NumberPicker)findViewById(R.id.dayPicker1);
		np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				updateCrntDateTime();
			}
		});
		np4 = (NumberPicker)findViewById(R.id.hourPicker1);
		np4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				updateCrntDateTime();
			}
		});
		// Shows hours with two digits, so 7 is displayed as "07"; the minute picker below does the
		// same.
		np4.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		np5 = (NumberPicker)findViewById(R.id.minutePicker1);
		np5.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				updateCrntDateTime();
			}
		});
		np5.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		
		// The year range is built around the device's current year: 50 years back to 100 years
		// ahead, 151 values in all.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		np1.setMinValue(year-50);
		np1.setMaxValue(year+100);
		// Ranges are set before values, and the day maximum comes from the initial year and month,
		// so the seeded day is checked against the right month length.
		np1.setValue(curValue1);
		
		np2.setMinValue(1);
		np2.setMaxValue(12);
		np2.setValue(curValue2);
		
		np3.setMinValue(1);
		np3.setMaxValue(Util.getMaxDayInMonth(curValue1, curValue2));
		np3.setValue(curValue3);
		
		np4.setMinValue(0);
		np4.setMaxValue(23);
		np4.setValue(curValue4);
		
		np5.setMinValue(0);
		np5.setMaxValue(59);
		np5.setValue(curValue5);
		
	}
	
	/**
	 * Rebuilt from the live picker values in the same format as initHeader.
	 */
	private void updateCrntDateTime(){
		tvCrntTime.setText(np1.getValue()+"年"+String.format("%02d",np2.getValue())+"月"+String.format("%02d",np3.getValue())+"日 "+ String.format("%02d",np4.getValue())+"："+String.format("%02d",np5.getValue()));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvOK:
			// The extras use the same keys the activity reads in onCreate, so a caller can pass
			// the result straight back in next time.
			Intent intent = new Intent();	
	    	intent.putExtra("year", np1.getValue());
	  	  	intent.putExtra("month", np2.getValue());
	  	  	intent.putExtra("day", np3.getValue());
	  	  	intent.putExtra("hour", np4.getValue());
	  	  	intent.putExtra("minute", np5.getValue());
	  	  	setResult(RESULT_OK, intent);
	  	  	finish();
			break;
		}
	}
}
