/*
 * Supplies the callbacks view's make, remove, load-customer and select-CRM actions, and receives
 * selection-change notices.
 */
package com.syratec.cc.ui.agent;

import javax.swing.Action;

public interface CallbacksCallback {
	public Action getMakeCallbackAction();
	public Action getRemoveCallbackAction();
	public Action getLoadCustomerAction();
	public Action getSelectCRMAction();
	
	public void selectionChanged();
}
