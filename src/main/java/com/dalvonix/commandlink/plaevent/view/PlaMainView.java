/*
 * Screen callbacks for the plan list: open a document, hide the picker, load documents, set the
 * adapter.
 */
package com.dalvonix.commandlink.plaevent.view;

import android.widget.BaseAdapter;

public interface PlaMainView {
	public void getPlaDoc(String documentno);
	
	public void hideEventTypeWindow();
	
	public void getPlaDocs(String centerid);

	public void setAdapter(BaseAdapter adapter);
}
