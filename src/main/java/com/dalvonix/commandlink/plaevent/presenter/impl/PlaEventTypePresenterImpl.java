/*
 * Loads event types through PlaEventService into two lists that back the picker's second-level and
 * third-level adapters. An event code loads the second level and empties the third. A second-level
 * row position loads the third level from that row's code. Responses replace list contents in
 * place and then notify the adapters.
 */
package com.dalvonix.commandlink.plaevent.presenter.impl;

import android.content.Context;

import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.plaevent.adapter.EventTypeAdapter;
import com.dalvonix.commandlink.plaevent.adapter.EventTypeAdapter2;
import com.dalvonix.commandlink.plaevent.model.PlaEventType;
import com.dalvonix.commandlink.plaevent.presenter.PlaEventTypePresenter;
import com.dalvonix.commandlink.plaevent.view.PlaEventTypeView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaEventTypePresenterImpl implements PlaEventTypePresenter {
	private PlaEventTypeView view;
	private Context context;
	private PlaEventService service;
	EventTypeAdapter aptEventLevel2;
	EventTypeAdapter2 aptEventLevel3;

	public List<PlaEventType> lstEvent2;
	public List<PlaEventType> lstEvent3;

	/**
	 * The lists are created once and handed to the adapters, then only cleared and refilled, never
	 * reassigned. Both adapters reach the view before any request runs.
	 */
	public PlaEventTypePresenterImpl(PlaEventTypeView view, Context context) {
		this.context = context;
		this.view = view;
		lstEvent2 = new ArrayList<>();
		lstEvent3 = new ArrayList<>();
		aptEventLevel2 = new EventTypeAdapter(lstEvent2, this.context);
		aptEventLevel3 = new EventTypeAdapter2(lstEvent3, this.context);
		this.view.setAdapter(aptEventLevel2);
		this.view.setAdapter2(aptEventLevel3);
		service = (PlaEventService) NetUtils
				.getNetService("PlaEventService");
	}
	
	public void addList(){
	}
	
	@Override
	public void setSelected(int position) {
		// Only the second-level adapter tracks selection; the position is passed on unchanged.
		aptEventLevel2.setSelected(position);
	}

	@Override
	public void getSubEvent(String eventCode) {
		Call<List<PlaEventType>> call = service.getPlaEvent(eventCode);
		call.enqueue(new Callback<List<PlaEventType>>() {
			@Override
			public void onResponse(Call<List<PlaEventType>> call,
					Response<List<PlaEventType>> response) {
				// A response without a body (an error status) changes nothing, as a failure.
				if (response.body() == null) {
					return;
				}
				lstEvent2.clear();
				lstEvent2.addAll(response.body());
				// The third level is emptied because its entries belonged to the previous
				// second-level parent.
				lstEvent3.clear();
				aptEventLevel2.notifyDataSetChanged();
				aptEventLevel3.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Call<List<PlaEventType>> call, Throwable t) {

			}
		});
	}

	@Override
	public void getSubEvent2(int position) {
		// An out-of-range position makes lstEvent2.get throw IndexOutOfBoundsException. The catch
		// prints it and reports it to Bugly instead of crashing, and no request is sent.
		try{
			PlaEventType type = lstEvent2.get(position);
			final String eventcode = lstEvent2.get(position).getCode();
			Call<List<PlaEventType>> call = service.getPlaEvent(eventcode);
			call.enqueue(new Callback<List<PlaEventType>>() {
				@Override
				public void onResponse(Call<List<PlaEventType>> call,
						Response<List<PlaEventType>> response) {
					// Without a body the third level keeps its current entries.
					if (response.body() == null) {
						return;
					}
					lstEvent3.clear();
					lstEvent3.addAll(response.body());
					aptEventLevel3.notifyDataSetChanged();
				}
	
				@Override
				public void onFailure(Call<List<PlaEventType>> call, Throwable t) {
	
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			CrashReport.postCatchedException(e);
		}
		
	}
}
