/*
 * Actions the plan list screen sends: open a document, load documents, load sub event types.
 */
package com.dalvonix.commandlink.plaevent.presenter;

public interface PlaMainPresenter {
	
	public void getPlaDocDetail(int position);
	
	public void getPlaDocs(String centerid);
	/**
	 * 获取子级事件类型
	 * @param eventcode
	 */
	public void getSubEventType(String eventcode);
}
