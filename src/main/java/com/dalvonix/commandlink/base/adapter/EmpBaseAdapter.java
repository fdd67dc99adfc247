package com.dalvonix.commandlink.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items; subclasses write getView with the inflater.
 */
public abstract class EmpBaseAdapter extends BaseAdapter {
    public List listData;
    public Context ctx;
    public LayoutInflater inflater;

    public EmpBaseAdapter(List list, Context ctx) {
        this.listData = list;
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
