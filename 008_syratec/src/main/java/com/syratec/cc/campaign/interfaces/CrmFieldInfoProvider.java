/*
 * Looks up CRM field metadata by name or by id, and lists the number fields.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.inf.interfaces.CRMFieldInfo;

import java.util.List;

public interface CrmFieldInfoProvider {

   CRMFieldInfo getCRMFieldInfo(String name);

   CRMFieldInfo getCRMFieldInfoById(long id);

   List<CRMFieldInfo> getNumberCRMFieldInfos();

}
