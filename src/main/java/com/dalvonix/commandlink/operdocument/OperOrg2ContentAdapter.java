/*
 * Adapts a list of Org2 records to a ListView with item_list_oper_document_org rows. Each new row
 * gets a ViewHolder bound by ButterKnife and stored as the view's tag, so recycled rows skip the
 * lookups. Records with orgclass "2" show headship, name and title. Others show department as the
 * title, a blank headship and the name.
 */
package com.dalvonix.commandlink.operdocument;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.operdocument.model.Org2;

import java.util.List;

public class OperOrg2ContentAdapter extends BaseAdapter {
    List<Org2> listData;
    LayoutInflater inflater;
    private int selected = -1;


    public OperOrg2ContentAdapter(List<Org2> listData, Context context) {
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    static class ViewHolder {
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvHeadship)
        TextView tvHeadship;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.btnCall)
        ImageView btnCall;
        public Unbinder unbinder;

        ViewHolder(View view) {
            unbinder = ButterKnife.bind(this, view);
        }
    }

    /**
     * A new row is inflated and tagged once; after that, both new and recycled rows read their
     * holder back from the tag.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (null == view) {
            view = inflater.inflate(R.layout.item_list_oper_document_org, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder = (ViewHolder) view.getTag();

        Org2 org2 = listData.get(i);
        // orgclass must be non-null. A "2" record shows its own title; any other record shows its
        // department there instead.
        if (org2.getOrgclass().equalsIgnoreCase("2")) {
            // A null headship shows as empty text.
            holder.tvHeadship.setText(org2.getHeadship() != null ? org2.getHeadship().toString() : "");
            holder.tvName.setText(org2.getName());
            holder.tvTitle.setText(org2.getTitle());
        } else {
            if (org2.getDepartment() != null)
                holder.tvTitle.setText(org2.getDepartment().toString());
            else
                holder.tvTitle.setText("");
            // The headship is cleared explicitly, because a recycled row may still show text from
            // an earlier orgclass "2" record.
            holder.tvHeadship.setText("");
            holder.tvName.setText(org2.getName());
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * 设置选中的position
     *
     * @param position
     */
    public void setSelected(int position) {
        selected = position;
    }
}
