/*
 * Campaign event holding a list id and a percent, both changeable through setters; equals is
 * inherited, so events match on campaign id alone.
 */
package com.syratec.cc.workflow.events;

public class ListCompletionEvent extends CmpEvent {
	private long listId;
	private int percent;

	public ListCompletionEvent(long cmpId, long listId, int percent) {
		super(cmpId);
		this.listId = listId;
		this.percent = percent;
	}

	public long getListId() {
		return listId;
	}

	public void setListId(long listId) {
		this.listId = listId;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
