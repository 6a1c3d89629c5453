/*
 * Turns roles, campaign state values, numeric states, current actions and mode codes into display
 * strings.
 */
package com.syratec.cc.stats;

import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CurrentAction;

public interface Translator {

	String translateRole(String role);

	String translateType(CampaignStateValue type);

	String translateState(int state);

	String translateCurrentAction(CurrentAction action);

	String translateMode(int mode, boolean autoconfirm);
}
