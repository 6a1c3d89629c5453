package com.syratec.cc.conf;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.ReasonCodeCountLimitException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.cc.interfaces.ReasonCodeNameUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeUtil;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.agent.CampaignDispositionsInfo;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {
  private final CallCenterService ccs;
  private final Logger log;
  private PartitionLocal partLocal = null;
  private Long partitionId;

  private final Long domainId;

  public void saveReasonCode(ReasonCodeLightValue reasonCode) throws ObjectNotFoundException, ReasonCodeNameUniquenessException, ReasonCodeShortcutUniquenessException, ReasonCodeCountLimitException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to saveReasonCode: " + reasonCode);
    }
    // The lock covers the lookup, the uniqueness and count checks, and the write, so the checks
    // and the update see the same state; it is released in finally even when a check throws.
    Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 14);
    try {
      ReasonCodeLocal local = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(reasonCode.getId());
      // Reason codes are looked up by primary key only, so the domain match here is what keeps a
      // caller from editing another domain's code.
      if (!domainId.equals(local.getDomainId())) {
        throw new AccessControlException("Yop have no rights to edit reason code: name = \"" + reasonCode.getName() + "\"; id = " + reasonCode.getId());
      }
      // Name uniqueness is tested only when the name actually changes, so re-saving an unchanged
      // code never collides with itself.
      if (!StrUtils.equals(local.getName(), reasonCode.getName())) {
        testReasonCodeNameUniqueness(reasonCode);
      }
      // A null shortcut skips the uniqueness test entirely; only a new, non-null shortcut that
      // differs from the stored one is checked.
      if (reasonCode.getShortcut() != null && !reasonCode.getShortcut().equals(local.getShortcut())) {
        testReasonCodeShortcutUniqueness(reasonCode);
      }
      if (reasonCode.getType() != local.getType()) {
        testReasonCodeCountLimit(reasonCode); // check reason code count after type change
      }
      local.setReasonCodeLightValue(reasonCode);
      // The value is re-read from the entity after the write so the objects manager and the ACD
      // manager get the stored state, not the caller's copy.
      reasonCode = local.getReasonCodeLightValue();
      ccs.getObjectsManager().update(ObjectType.REASONCODE, reasonCode);
    } catch (ObjectNotFoundException e) {
      throw e;
    } catch (FinderException e) {
      throw new EJBException(e);
    } finally {
      lock.release();
    }
    // The ACD manager is told only after the lock is released and only when the save succeeded.
    ccs.getACDManager().onReasonCodeUpdated(reasonCode);
    if (log.isDebugEnabled()) {
      log.debug("Saved reason code " + reasonCode);
    }

  }

  public void removeReasonCode(Long reasonCodeId, RoledId roledId) throws ObjectNotFoundException, RemoveException, RemovingObjectIsInUseException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to removeReasonCode: " + reasonCodeId);
    }

    Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 8);
    try {
      try {
        // Lookup by domain and id, so a code from another domain is reported as not found rather
        // than removed.
        ReasonCodeLocal rcl = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, reasonCodeId);
        // The in-use check runs before remove(), so a referenced reason code is never deleted.
        checkIsObjectInUse(rcl.getReasonCodeLightValue());
        rcl.remove();
      } catch (ObjectNotFoundException e) {
        throw e;
      } catch (FinderException e) {
        throw new EJBException(e);
      } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
        log.error("Unexpected exception: " + e.getMessage(), e);
        throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
      }
      // The cached object is dropped only after the entity removal succeeded and while the lock is
      // still held.
      ccs.getObjectsManager().remove(ObjectType.REASONCODE, reasonCodeId, roledId);
    } finally {
      lock.release();
    }
    // Listeners hear about the removal after the lock is released.
    ccs.getACDManager().onReasonCodeRemoved(reasonCodeId);
  }

  public byte[] getScriptForCampaign(CCSessionId sessionID, Long campaignId) throws FinderException {
    PDCampaignLocal campaignLocal = null;
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getScriptForCampaign " + campaignId);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);
    byte[] data = null;
    // Held only while the campaign entity is read; the debug lookup of the name below runs outside
    // it.
    Releasable lock = ccs
        .getDependManager().lock(com.syratec.cc.di.ObjectType.CAMPAIGN, 1);
    try {
      try {
        campaignLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignId);
      } catch (FinderException fe) {
        log.error("Error while looking up campaign " + campaignId);
        throw fe;
      }
      data = campaignLocal.getScript();
    } finally {
      lock.release();
    }
    if (log.isDebugEnabled()) {
      log.debug("Got script for campaign " + campaignId + " [" + ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId) + "]");
    }
    return data;
  }

  public CampaignDispositionsInfo getDispositionsForCampaign(CCSessionId sessionID, Long campaignId, int campaignDispositionFlag) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getDispositionsForCampaign " + campaignId + " campaignDispositionFlag " + campaignDispositionFlag);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);
    // Dispositions come from the cached campaign, not the entity store, and a missing campaign is
    // reported as a FinderException rather than null.
    PDCampaignValue campaign = (PDCampaignValue) ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
    if (campaign == null) {
      String msg = "Can't find dispositions for campaign " + campaignId;
      if (log.isDebugEnabled()) {
        log.debug(msg);
      }
      throw new FinderException(msg);
    }

    CampaignDispositionsInfo dispositionsInfo = CampaignConfigUtils.getCampaignDispositionsInfo(campaign, campaignDispositionFlag);
    if (log.isDebugEnabled()) {
      log.debug("Got " + dispositionsInfo + " disposition(s) for campaign " + campaignId + " [" + campaign.getName() + "]");
    }
    return dispositionsInfo;
  }

  public List<PDQuestionValue> getWorksheetForCampaign(CCSessionId sessionID, Long campaignId) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getWorksheetForCampaign " + campaignId);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);
    // The session overload checks service state and session first; the plain overload below does
    // neither and is meant for callers that already did.
    return getWorksheetForCampaign(campaignId);
  }

  public List<PDQuestionValue> getWorksheetForCampaign(Long campaignId) throws FinderException {
    List<PDQuestionValue> questions = null;
    PDCampaignLocal campaignLocal = null;
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getWorksheetForCampaign " + campaignId);
    }

    try {
      // Lookup is scoped to this domain, so a campaign id from another domain fails as not found.
      campaignLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignId);
    } catch (FinderException fe) {
      log.error("Error while looking up campaign " + campaignId);
      throw fe;
    }
    questions = campaignLocal.findPDQuestions();

    if (log.isDebugEnabled()) {
      log.debug("Got " + questions.size() + " questions in worksheet for campaign " + campaignId + " [" + ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId) + "]");
    }
    return questions;
  }

  public Collection<Long> getClassicConnectorsForCampaign(CCSessionId sessionID, Long campaignId) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting getClassicConnectorsForCampaign - campaignId=" + campaignId);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    PDCampaignLocal campaignLocal = null;

    try {
      campaignLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignId);
    } catch (FinderException fe) {
      log.error("Error while looking up campaign " + campaignId);
      throw fe;
    }
    List<ConnectorLightValue> cmpConnectors = campaignLocal.findConnectors();
    Collection<Long> result = new ArrayList<Long>(cmpConnectors.size());
    for (ConnectorLightValue connector : cmpConnectors) {
      // Only connectors with flag bit 19 set and bit 47 clear are returned; the result may be
      // empty even when the campaign has connectors.
      if (FlagsUtil.isSet(connector.getFlags(), 19) &&
          FlagsUtil.isNotSet(connector.getFlags(), 47)) {
        result.add(connector.getId());
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("Got " + result.size() + " connector(s) out of " + cmpConnectors.size() + " for campaign " + campaignId + " [" + ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId) + "]");
    }
    return result;
  }

  /**
   * Null or empty added and removed lists are skipped; added DNISes are validated before removed
   * ones.
   */
  public void validateDnis(PDCampaignValue campaignValue) throws ObjectNotFoundException, CampaignException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to validate DNIS for campaign " + campaignValue);
    }
    if (campaignValue.getAddedDNISs() != null && !campaignValue.getAddedDNISs().isEmpty()) {
      validateAddedDNISs(campaignValue.getAddedDNISs());
    }
    if (campaignValue.getRemovedDNISs() != null && !campaignValue.getRemovedDNISs().isEmpty()) {
      validateRemovedDNISs(campaignValue.getRemovedDNISs());
    }
  }

  public DNISLocal findDNIS(DNISValue dnisValue) throws ObjectNotFoundException, AccessControlException {
    if (log.isTraceEnabled()) {
      log.trace("Attempting to find DNIS " + dnisValue);
    }
    DNISLocal dnisLocal;
    try {
      // DNISes are global, so after the id lookup the partition check below is what confines use
      // to this partition.
      dnisLocal = LocalHomes.getDNISHome(false).findById(dnisValue.getId());
    } catch (ObjectNotFoundException e) {
      // The message carries the DNIS name from the value, since the id alone is what failed to
      // resolve.
      throw new ObjectNotFoundException("There is no DNIS " + dnisValue.getName());
    } catch (FinderException e) {
      throw new EJBException(e);
    }

    // partLocal must be initialised before this is called, or this line throws
    // NullPointerException.
    if (!partLocal.isIdentical(dnisLocal.getPartition())) {
      final String ERR_ACCESS_DENIED = "ACCESS DENIED: user tries to use DNIS, but DNIS doesn't belong to user's Partition. User's Partition id={0}; DNIS={1};";
      log.warn(MessageFormat.format(ERR_ACCESS_DENIED, partitionId, dnisValue));
      throw new AccessControlException(MessageFormat.format("You have no rights to use DNIS {0}!", dnisValue.getName()));
    }

    return dnisLocal;
  }

  private void validateAddedDNISs(Collection<DNISValue> addedDNISs) throws ObjectNotFoundException, CampaignException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to validate added DNISs: " + addedDNISs);
    }
    // Ids of the whole batch are collected first so that each linked DNIS can be checked against
    // the full set, in any order within the list.
    Set<Long> ids = new HashSet<Long>();
    for (DNISValue dnis : addedDNISs) {
      ids.add(dnis.getId());
    }

    String ERR_DNIS_IS_USED_IN_CAMPAIGN = "DNIS \"{0}\" is already assigned to the campaign \"{1}\" on the domain \"{2}\"";
    for (DNISValue dnisValue : addedDNISs) {
      DNISLocal dnisLocal = findDNIS(dnisValue);
      // Any existing campaign holding the DNIS rejects the add, including one in another domain;
      // the domain name falls back to null if it cannot be found.
      PDCampaignLocal campaign = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).getByDNISID(dnisValue.getId());
      if (campaign != null) {
        DomainLocal domain;
        try {
          domain = LocalHomes.getDomainHome(false).findByPrimaryKey(campaign.getDomainId());
        } catch (FinderException e) {
          domain = null;
        }
        throw new CampaignException(MessageFormat.format(ERR_DNIS_IS_USED_IN_CAMPAIGN, dnisValue.getName(), campaign.getName(), domain != null ? domain.getName() : null));
      }

      // Doubled apostrophes are MessageFormat escapes for a single quote.
      String ERR_ONLY_MASTER_DNIS_ASSIGNMENT = "Can''t assign only primary DNIS to campaign. DNIS {0} is a primary DNIS for backup DNIS {1}. Primary and backup DNISes should be assigned to campaign together.";
      DNISLocal backupDNIS = dnisLocal.getBackupDNIS();
      // Linked DNISes must travel together: a primary needs its backup in the same batch, a backup
      // its primary, and likewise for the primary and backup data center links. For example,
      // adding id 5 whose backup is id 6 fails unless 6 is also in the list.
      if (backupDNIS != null && !ids.contains(backupDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_MASTER_DNIS_ASSIGNMENT, dnisValue.getName(), backupDNIS.getName()));
      }

      String ERR_ONLY_BACKUP_DNIS_ASSIGNMENT = "Can''t assign only backup DNIS to campaign. DNIS {0} is a backup DNIS for primary DNIS {1}. Primary and backup DNISes should be assigned to campaign together.";
      DNISLocal masterDNIS = dnisLocal.getMasterDNIS();
      if (masterDNIS != null && !ids.contains(masterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_BACKUP_DNIS_ASSIGNMENT, dnisValue.getName(), masterDNIS.getName()));
      }
      String ERR_BDC_MASTER_DNIS_IS_MISSED = "Can''t assign only Primary Data Center DNIS to campaign. Primary Data Center DNIS {0} is linked to Backup Data Center DNIS {1}, which is missed in assignment.";
      DNISLocal bdcMasterDNIS = dnisLocal.getBDCDNIS();
      if (bdcMasterDNIS != null && !ids.contains(bdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_BDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), bdcMasterDNIS.getName()));
      }
      String ERR_PDC_MASTER_DNIS_IS_MISSED = "Can''t assign only Backup Data Center DNIS {0} to campaign. Backup Data Center DNIS {0} is linked to Primary Data Center DNIS {1}, which is missed in assignment.";
      DNISLocal pdcMasterDNIS = dnisLocal.getPDCDNIS();
      if (pdcMasterDNIS != null && !ids.contains(pdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_PDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), pdcMasterDNIS.getName()));
      }
    }
  }

  private void validateRemovedDNISs(Collection<DNISValue> removedDNISs) throws ObjectNotFoundException, CampaignException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to validate removed DNISs: " + removedDNISs);
    }
    // Same pairing rule as for additions, applied to the removal batch; no campaign-ownership
    // check is made here.
    Set<Long> ids = new HashSet<Long>();
    for (DNISValue dnis : removedDNISs) {
      ids.add(dnis.getId());
    }

    for (DNISValue dnisValue : removedDNISs) {
      DNISLocal dnisLocal = findDNIS(dnisValue);

      String ERR_ONLY_MASTER_DNIS_REMOVE = "Can''t remove only primary DNIS from campaign. DNIS {0} is a primary DNIS for backup DNIS {1}. Primary and backup DNISes should be removed from campaign together.";
      DNISLocal backupDNIS = dnisLocal.getBackupDNIS();
      if (backupDNIS != null && !ids.contains(backupDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_MASTER_DNIS_REMOVE, dnisValue.getName(), backupDNIS.getName()));
      }

      String ERR_ONLY_BACKUP_DNIS_REMOVE = "Can''t remove only backup DNIS from campaign. DNIS {0} is a backup DNIS for primary DNIS {1}. Primary and backup DNISes should be removed from campaign together.";
      DNISLocal masterDNIS = dnisLocal.getMasterDNIS();
      if (masterDNIS != null && !ids.contains(masterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_BACKUP_DNIS_REMOVE, dnisValue.getName(), masterDNIS.getName()));
      }
      String ERR_BDC_MASTER_DNIS_IS_MISSED = "Can''t remove only Primary Data Center DNIS from campaign. Primary Data Center DNIS {0} is linked to Backup Data Center DNIS {1}, which should be removed as well.";
      DNISLocal bdcMasterDNIS = dnisLocal.getBDCDNIS();
      if (bdcMasterDNIS != null && !ids.contains(bdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_BDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), bdcMasterDNIS.getName()));
      }
      String ERR_PDC_MASTER_DNIS_IS_MISSED = "Can''t remove only Backup Data Center DNIS from campaign. Backup Data Center DNIS {0} is linked to Primary Data Center DNIS {1}, which should be removed as well.";
      DNISLocal pdcMasterDNIS = dnisLocal.getPDCDNIS();
      if (pdcMasterDNIS != null && !ids.contains(pdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_PDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), pdcMasterDNIS.getName()));
      }
    }

  }

  public Collection<MasterBackupDNISValue> getMasterDNISs(CCSessionId sessionID) {
    log.debug("getMasterDNISs(): " + sessionID);
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    // Scoped by the partitionId field, not ccs.getPartitionId().
    Collection<MasterBackupDNISValue> result = LocalHomes.getDNISHome(false).getMasterDNISsByPartitionId(partitionId);
    if (log.isDebugEnabled()) {
      log.debug("got " + result.size() + " dnises.");
    }
    if (log.isTraceEnabled()) {
      log.trace("dnises: " + result);
    }
    return result;
  }

  /**
   * Returns all campaigns in the domain.
   *
   * @return All found campaigns
   */
  public Collection<PDCampaignValue> getCampaigns(CCSessionId sessionID) {
    Collection<PDCampaignValue> campaigns = Collections.emptyList();
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getCampaigns");
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    // Returns only campaigns of this manager's domain; the initial empty list is always replaced.
    campaigns = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
    if (log.isDebugEnabled()) {
      log.debug("Got " + campaigns.size() + " campaign(s)");
    }
    return campaigns;
  }

  /**
   * Returns a campaign with specified name.
   */
  public PDCampaignValue getCampaign(CCSessionId sessionID, String campaignName) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getCampaign for name " + campaignName);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    PDCampaignValue campaign = null;
    try {
      // Lookup is by name within the partition only, with no domain filter.
      campaign = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findValueByName(campaignName);
    } catch (FinderException fe) {
      log.error("Error while retrieving campaign " + campaignName, fe);
      throw fe;
    }
    return campaign;
  }

}
