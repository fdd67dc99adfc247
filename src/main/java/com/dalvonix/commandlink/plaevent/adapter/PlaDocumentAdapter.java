/*
 * Lists plan documents as rows showing the date, the title and a category label. Rows reuse
 * inflated views through a ViewHolder kept in the view's tag. The title text picks the label and
 * the title colour.
 */
package com.dalvonix.commandlink.plaevent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.adapter.EmpBaseAdapter;
import com.dalvonix.commandlink.pladocument.model.EmpDocument;

import java.util.List;

public class PlaDocumentAdapter extends EmpBaseAdapter {

	public PlaDocumentAdapter(List<EmpDocument> list, Context ctx) {
		super(list, ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and binds only for a new row; recycled views already carry their holder in the
		// tag.
		if (convertView == null) {
			// With a null parent, the root view's layout_* attributes in the XML are not applied.
			convertView = inflater.inflate(R.layout.item_list_pla_document,
					null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Assumes every element passed to the constructor is an EmpDocument.
		EmpDocument item = (EmpDocument) listData.get(position);

		holder.tvDate.setText(item.getMakedate());
		holder.tvName.setText(item.getTitle());

		// 根据文件类型，渲染不用的文字颜色
		if (item.getTitle().contains("总体应急预案")) {
			holder.tvLabel.setText("总体预案");
			holder.tvName.setTextColor(convertView.getResources().getColor(
					R.color.blue_france));

		} else if (item.getTitle().contains("分级标准")) {
			holder.tvLabel.setText("总体预案");
			holder.tvName.setTextColor(convertView.getResources().getColor(
					R.color.colorOrange));
		} else {
			// Any other title gets the other label and black text.
			holder.tvLabel.setText("专项预案");
			holder.tvName.setTextColor(convertView.getResources().getColor(
					android.R.color.black));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView avoids repeated lookups.
	 */
	static class ViewHolder {
		@BindView(R.id.imageLevel)
		ImageView imageLevel;
		@BindView(R.id.tvLabel)
		TextView tvLabel;
		@BindView(R.id.tvDate)
		TextView tvDate;
		@BindView(R.id.tvName)
		TextView tvName;
		@BindView(R.id.imageView2)
		ImageView imageView2;
		public Unbinder unbinder;

		ViewHolder(View view) {
			// Binds the annotated fields from the row view when the holder is created.
			unbinder = ButterKnife.bind(this, view);
		}
	}
}
