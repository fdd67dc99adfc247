package com.dalvonix.commandlink.plaevent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonix.commandlink.base.adapter.EmpBaseAdapter;
import com.dalvonix.commandlink.plaevent.model.PlaEventType;

import java.util.List;

/**
 * The level-2 event types: one name per row, the selected row highlighted.
 */
public class EventTypeAdapter extends EmpBaseAdapter {
	int selected = -1;

	public EventTypeAdapter(List<PlaEventType> list, Context ctx) {
		super(list, ctx);
	}

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		PlaEventType item = (PlaEventType) listData.get(position);
		tv.setText(item.getName());
		convertView.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
