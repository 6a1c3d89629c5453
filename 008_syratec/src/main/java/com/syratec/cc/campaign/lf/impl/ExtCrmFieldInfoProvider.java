/*
 * Adds to CrmFieldInfoProvider a getter for a list of data CRM field infos.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.inf.interfaces.CRMFieldInfo;

import java.util.List;

public interface ExtCrmFieldInfoProvider extends CrmFieldInfoProvider {
	List<CRMFieldInfo> getDataCrmFieldInfos();
}
