/*
 * Local EJB view of a pruner profile, with read-only access to its name, six integer intervals,
 * accounts and provider. It also supports bulk read and write of the scalar fields through a
 * PrunerProfileValue.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface PrunerProfileLocal extends EJBLocalObject {

  Long getId();

  String getName();
  int getCallLogInterval();
  int getAuditLogInterval();
  int getCampaignStateInterval();
  int getRecordingInterval();
  int getCRMSessionInterval();
  int getAccountStatementInterval();

  /**
   * Raw Collection; the element type is not declared here.
   */
  Collection getAccounts();
  ProviderLocal getProvider();

  PrunerProfileValue getPrunerProfileValue();

  void setPrunerProfileValue(PrunerProfileValue prunerProfileValue);


}
