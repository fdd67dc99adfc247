/*
 * Inflates the two-list event type picker, binds its ListViews with ButterKnife, and wires row
 * taps to its own presenter and to the main presenter. A tap on a second-level row other than the
 * first loads and highlights that row's sub events. A tap on a third-level row calls the main
 * presenter.
 */
package com.dalvonix.commandlink.plaevent.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.plaevent.presenter.PlaEventTypePresenter;
import com.dalvonix.commandlink.plaevent.presenter.PlaMainPresenter;
import com.dalvonix.commandlink.plaevent.presenter.impl.PlaEventTypePresenterImpl;
import com.dalvonix.commandlink.plaevent.view.PlaEventTypeView;

public class PlaEventTypeViewImpl implements PlaEventTypeView {

	public View view;

	PlaEventTypePresenter presenter;

	PlaMainPresenter mainPresenter;

	public Unbinder unbinder;

	@BindView(R.id.lvEventLevel2)
	ListView lvEventLevel2;

	@BindView(R.id.lvEventLevel3)
	ListView lvEventLevel3;

	LayoutInflater inflater;

	@Override
	public View getView() {
		return view;
	}

	public PlaEventTypeViewImpl(Context context) {
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.list_pla_event_type, null);
		// Binding must come before the presenter is built, because the presenter's constructor
		// calls setAdapter and setAdapter2, which use these list fields.
		unbinder = ButterKnife.bind(this, view);
		presenter = new PlaEventTypePresenterImpl(this, context);

		lvEventLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first row is not expanded into sub events
				if (position != 0) {
					presenter.getSubEvent2(position);
					presenter.setSelected(position);
					// Here view is the tapped row passed to the listener, not the inflated root
					// field of the same name.
					view.setSelected(true);
				}
			}
		});

		lvEventLevel3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mainPresenter is null until setMainPresenter is called, so this listener needs
				// that call to have been made first. The code sent is fixed and does not depend on
				// the tapped row.
				mainPresenter.getPlaDocs("12000");
			}
		});
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		lvEventLevel2.setAdapter(adapter);
	}

	@Override
	public void setAdapter2(BaseAdapter adapter) {
		lvEventLevel3.setAdapter(adapter);
	}

	@Override
	public void setMainPresenter(PlaMainPresenter presenter) {
		this.mainPresenter = presenter;
	}

	@Override
	public void getSubEvent(String eventcode) {
		presenter.getSubEvent(eventcode);

	}

}
