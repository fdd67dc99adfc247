/*
 * A two-state button of the player demos (play and audio). The screens switch its look with
 * setButtonOn and setButtonOff after the player has answered; a click is handled by the screen's
 * onClick, as for any button. "On" is shown as the selected state of the view, so a state-list
 * background (selected / not selected) tells the two apart.
 */
package com.mobile.testDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SwitchButton extends Button {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 显示为“开”状态
	public void setButtonOn() {
		setSelected(true);
	}

	// 显示为“关”状态
	public void setButtonOff() {
		setSelected(false);
	}
}
