/*
 * Adapter that turns each string in its list into a row showing the drawable resource with that
 * name. Rows are built from row_expression, and the image is looked up by name every time a row is
 * shown.
 */
package com.dalvonix.commandlink.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalvonix.commandlink.R;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {

	Context context;

	public ExpressionAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		// getView below inflates row_expression itself, so the layout id passed to the parent here
		// is not used for rows.
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new row is inflated only when none is offered.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression,
					null);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.iv_expression);
		String filename = getItem(position);

		// The string must match a drawable resource name in this package; getIdentifier returns 0
		// when none has that name.
		imageView.setImageResource(getContext()
				.getResources()
				.getIdentifier(filename, "drawable",
						getContext().getPackageName()));

		return convertView;
	}

}
