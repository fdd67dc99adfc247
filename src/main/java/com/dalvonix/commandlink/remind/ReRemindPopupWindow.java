/*
 * Shows a fixed-size popup for scheduling a repeat reminder. From the popup the user picks which
 * group of recipients to remind, using a two-item spinner, and a time of day, using a
 * TimePickerDialog. Both choices are stored as strings in package-private fields. ButterKnife
 * binds the inflated layout into the annotated fields through ReRemindPopupWindow_ViewBinding,
 * which also routes clicks on ivClose and rlRemindTime to the methods below. The confirm button
 * does nothing here: its click goes to the listener the caller supplies.
 */
package com.dalvonix.commandlink.remind;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.utils.ScreenTools;

import java.util.Calendar;

public class ReRemindPopupWindow extends PopupWindow {
	@BindView(R.id.ivClose)
	ImageView ivClose;

	@BindView(R.id.rlTitle)
	RelativeLayout rlTitle;

	@BindView(R.id.rlRemindTime)
	RelativeLayout rlRemindTime;

	@BindView(R.id.rlRemindPeople)
	RelativeLayout rlRemindPeople;

	@BindView(R.id.rlRemindType)
	RelativeLayout rlRemindType;

	@BindView(R.id.spRemindPeople)
	Spinner spRemindPeople;

	@BindView(R.id.tvRemindTime)
	TextView tvRemindTime;

	@BindView(R.id.btnConfirm)
    Button btnConfirm;

	/**
	 * Returned by ButterKnife.bind; calling unbind() on it nulls the bound fields and detaches the
	 * two click handlers.
	 */
	public Unbinder unbinder;

	Context _context = null;

	/**
	 * "0" for the first spinner item, "1" for the second; the spinner's listener keeps it current.
	 */
	String _remindPeopleType="0";
	/**
	 * Stays empty until the user confirms a time in the picker.
	 */
	String _remindTime="";
	String _remindType="0";

	public ReRemindPopupWindow(final Activity _context,
						   View.OnClickListener listener) {
		super(_context);
		this._context = _context;
		View contentView = LayoutInflater.from(_context).inflate(
				R.layout.reminder_pop, null);
		setContentView(contentView);
		// Must run before btnConfirm and spRemindPeople are used below, because those fields are
		// null until binding fills them.
		unbinder= ButterKnife.bind(this,contentView);

        btnConfirm.setOnClickListener(listener);
		initComboxValue(_context);

        ScreenTools tp = ScreenTools.instance(_context);
		// 300 by 320 dp are converted to pixels for the current screen density.
		setWidth(tp.dip2px(300));
		setHeight(tp.dip2px(320));
		// Focusable so the popup takes input focus while shown.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		// Dismiss when the touch is released above the title bar
        contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                // Compares the release point's y with the top edge of rlTitle; only an ACTION_UP
                // strictly above that edge dismisses.
                int height = rlTitle.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including the ones that
				// do not dismiss.
				return true;
			}
		});
	}

	@OnClick(R.id.ivClose)
	protected void closeWindow(){
		dismiss();
	}

	/**
	 * Fills the spinner with two fixed labels and maps the chosen position to the
	 * _remindPeopleType code.
	 */
	private void initComboxValue(Context activity) {
		final String[] mItems = {"全部接收人", "未读接收人"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		adapter.addAll(mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRemindPeople.setAdapter(adapter);
		spRemindPeople
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Selecting position 1 matches the second label and sets "1"; position 0
						// falls to the else branch and sets "0".
						if(mItems[position].equals("未读接收人")){
							_remindPeopleType = "1";
						} else {
							_remindPeopleType = "0";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@OnClick(R.id.rlRemindTime)
	protected void setRemindTime(){
		// The picker opens at the current hour and minute, in 24-hour mode.
		final Calendar c = Calendar.getInstance();
		TimePickerDialog timePickerDialog = new TimePickerDialog(
				_context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // No zero padding: hour 9 and minute 5 produce "9:5", and that string is
                        // shown and stored.
                        String timeString = hourOfDay + ":" + minute;
						tvRemindTime.setText(timeString);
                        _remindTime = timeString;
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		timePickerDialog.show();
	}
}
