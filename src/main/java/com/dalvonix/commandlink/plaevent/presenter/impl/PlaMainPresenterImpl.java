/*
 * Backs the plan document list screen. It turns a tapped row into a document number for the view,
 * and it forwards sub event type requests to an event type picker it creates itself. lstData
 * starts empty.
 */
package com.dalvonix.commandlink.plaevent.presenter.impl;

import android.content.Context;

import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.plaevent.adapter.PlaDocumentAdapter;
import com.dalvonix.commandlink.plaevent.model.PlaDocument;
import com.dalvonix.commandlink.plaevent.presenter.PlaMainPresenter;
import com.dalvonix.commandlink.plaevent.view.PlaEventTypeView;
import com.dalvonix.commandlink.plaevent.view.PlaMainView;
import com.dalvonix.commandlink.plaevent.view.impl.PlaEventTypeViewImpl;

import java.util.ArrayList;
import java.util.List;

public class PlaMainPresenterImpl implements PlaMainPresenter {
	PlaEventService service;
	PlaMainView view;
	Context context;
	List<PlaDocument> lstData;

	PlaDocumentAdapter adapter;

	PlaEventTypeView eventTypeView;

	public PlaMainPresenterImpl(PlaMainView view, Context context) {
		service = (PlaEventService) NetUtils.getNetService("PlaEventService");
		this.view = view;
		this.context = context;
		// This picker inflates its own layout and builds its own PlaEventTypePresenterImpl,
		// separate from the picker that PlaMainActivity creates.
		eventTypeView = new PlaEventTypeViewImpl(this.context);
		lstData = new ArrayList<>();
		this.view.setAdapter(adapter);
	}

	@Override
	public void getPlaDocDetail(int position) {
		// Throws IndexOutOfBoundsException when position is not below lstData's size, which
		// includes every position while the list is empty.
		String documentno = lstData.get(position).getDOCUMENTNO();
		view.getPlaDoc(documentno);
	}

	@Override
	public void getPlaDocs(String centerid) {

	}

	@Override
	public void getSubEventType(String eventcode) {
		eventTypeView.getSubEvent(eventcode);

	}
}
