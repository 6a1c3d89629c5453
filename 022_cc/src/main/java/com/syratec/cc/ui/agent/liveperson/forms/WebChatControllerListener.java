/*
 * Notifications the chat controller fires after logging in and out; the shown controller always
 * passes a null tag.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

public interface WebChatControllerListener {

	void onLogin(String tag);
	void onLogout(String tag);
	
}
