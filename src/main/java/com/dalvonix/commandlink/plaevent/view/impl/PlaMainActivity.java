/*
 * Shows the plan document list with a toolbar and four event buttons. Each button carries a parent
 * event code in its tag. Tapping one builds a shared event type picker in a PopupWindow on first
 * use, loads that code's sub events into it, and shows it under the button. List taps go through
 * the presenter, which calls back getPlaDoc to open the document screen.
 */
package com.dalvonix.commandlink.plaevent.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.pladocument.PlaDocumentActivity;
import com.dalvonix.commandlink.plaevent.presenter.PlaMainPresenter;
import com.dalvonix.commandlink.plaevent.presenter.impl.PlaMainPresenterImpl;
import com.dalvonix.commandlink.plaevent.view.PlaEventTypeView;
import com.dalvonix.commandlink.plaevent.view.PlaMainView;

public class PlaMainActivity extends BaseActivity implements PlaMainView {

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.appbar)
	AppBarLayout appbar;

	Context context;

	@BindView(R.id.lvPlaDocs)
	ListView lvPlaDocs;

	@BindView(R.id.main_content)
	LinearLayout mainContent;

	@BindView(R.id.btn_search_all)
	Button btnSearchAll;

	@BindView(R.id.btn_event_1)
	Button btnEvent1;

	@BindView(R.id.btn_event_2)
	Button btnEvent2;

	@BindView(R.id.btn_event_3)
	Button btnEvent3;

	@BindView(R.id.btn_event_4)
	Button btnEvent4;

	PlaEventService service = (PlaEventService) NetUtils
			.getNetService("PlaEventService");

	PlaMainPresenter presenter;

	PopupWindow popupWindow;

	PlaEventTypeView plaEventTypeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pla_main);
		context = getApplicationContext();
		// unbinder is inherited from BaseActivity. Binding must come before the presenter is
		// built, because its constructor calls setAdapter, which uses lvPlaDocs.
		unbinder = ButterKnife.bind(this);
		presenter = new PlaMainPresenterImpl(this, this);
		// 设置Toolbar
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		// This local variable shadows the toolbar field but finds the same view; the empty title
		// keeps any label text out of the bar.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
		toolbar.inflateMenu(R.menu.menu_pla_main);

		// Event type codes used to load the sub event list
		btnEvent1.setTag("12000");
		btnEvent2.setTag("11000");
		btnEvent3.setTag("14000");
		btnEvent4.setTag("13000");

		lvPlaDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				presenter.getPlaDocDetail(position);
			}
		});
	}

	@OnClick({ R.id.btn_event_1, R.id.btn_event_2, R.id.btn_event_3,
			R.id.btn_event_4 })
	public void showEventTypeWindow(Button button) {
		getEventTypeData(button);
	}

	@Override
	public void hideEventTypeWindow() {
		// popupWindow stays null until the first event button tap.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void getEventTypeData(Button button) {
		// The tag is the code set in onCreate; the cast relies on the tapped button being one of
		// the four event buttons.
		String event_parent = (String) button.getTag();
		if (popupWindow == null) {
			// The picker and popup are built on the first tap only and then reused, so later taps
			// reload the same lists.
			plaEventTypeView = new PlaEventTypeViewImpl(context);
			plaEventTypeView.setMainPresenter(presenter);
			plaEventTypeView.getSubEvent(event_parent);
			popupWindow = new PopupWindow(plaEventTypeView.getView(),
					screen_width, screen_height - toolbar.getHeight(), true);
			popupWindow.setTouchable(true);
			// Outside touches dismiss the popup. The background drawable is also set because
			// earlier Android versions need one for outside-touch dismissal.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_white));
		}
		// Runs on every tap, so switching buttons refreshes the second level with the new code and
		// empties the third before the popup shows.
		plaEventTypeView.getSubEvent(event_parent);
		popupWindow.showAsDropDown(button);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pla_main, menu);
		return true;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		lvPlaDocs.setAdapter(adapter);
	}

	@Override
	public void getPlaDoc(String documentno) {

		Intent intent = new Intent(this, PlaDocumentActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The search item is consumed with no further action; other items go to the superclass.
		if (id == R.id.action_search) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void getPlaDocs(String centerid) {

	}
}
