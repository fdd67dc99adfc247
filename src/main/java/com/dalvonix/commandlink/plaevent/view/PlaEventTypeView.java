/*
 * Contract for the event type picker: its root view, sub event loading, adapters for its two
 * lists, and the main presenter.
 */
package com.dalvonix.commandlink.plaevent.view;

import android.view.View;
import android.widget.BaseAdapter;

import com.dalvonix.commandlink.plaevent.presenter.PlaMainPresenter;

public interface PlaEventTypeView {

	public View getView();
	public void getSubEvent(String eventcode);

	public void setAdapter(BaseAdapter adapter);

	public void setAdapter2(BaseAdapter adapter);
	
	public void setMainPresenter(PlaMainPresenter presenter);
}
