/*
 * Actions the event type picker sends to its presenter: load and select sub event levels.
 */
package com.dalvonix.commandlink.plaevent.presenter;

public interface PlaEventTypePresenter {
	public void getSubEvent(String eventCode);
	
	public void getSubEvent2(int position);
	public void setSelected(int position);
}
