/*
 * A menu screen that starts LivePlayerActivity, VodPlayerActivity or FilePlayerActivity depending
 * on the id of the clicked view. Each launch uses an explicit intent with no extras and leaves
 * this activity on the back stack.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvonix.commandlink.R;

public class DemosActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.array.date);	
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids with no case fall through the switch, so any other view does nothing.
		switch (id) {
			case R.dimen.abc_dialog_padding_material:
				goToLive();
				break;
			case R.dimen.abc_dialog_padding_top_material:
				goToVodPlayer();
				break;
			case R.dimen.abc_dialog_title_divider_material:
				goToFilePlayer();
				break;
		}
	}
	private void goToLive() {
		Intent intent = new Intent(DemosActivity.this, LivePlayerActivity.class);
		startActivity(intent);
	}
	private void goToVodPlayer() {
		Intent intent = new Intent(DemosActivity.this, VodPlayerActivity.class);
		startActivity(intent);		
	}
	private void goToFilePlayer() {
		Intent intent = new Intent(DemosActivity.this, FilePlayerActivity.class);
		startActivity(intent);				
	}
}
