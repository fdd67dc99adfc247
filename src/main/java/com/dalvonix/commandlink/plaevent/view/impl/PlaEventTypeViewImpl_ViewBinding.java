/*
 * Fills and clears the two ListView fields of a PlaEventTypeViewImpl for ButterKnife.
 */
package com.dalvonix.commandlink.plaevent.view.impl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class PlaEventTypeViewImpl_ViewBinding implements Unbinder {
	private PlaEventTypeViewImpl target;

	@UiThread
	public PlaEventTypeViewImpl_ViewBinding(PlaEventTypeViewImpl target,
			View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing from source or is not a ListView, so
		// a layout without both lists fails here.
		target.lvEventLevel2 = Utils.findRequiredViewAsType(source,
				R.id.lvEventLevel2, "field 'lvEventLevel2'", ListView.class);
		target.lvEventLevel3 = Utils.findRequiredViewAsType(source,
				R.id.lvEventLevel3, "field 'lvEventLevel3'", ListView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PlaEventTypeViewImpl target = this.target;
		// A second unbind call finds target already null and throws.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.lvEventLevel2 = null;
		target.lvEventLevel3 = null;
	}
}
