/*
 * Declares what an IVR session offers its callers: its id, its CDR session and participant, a CRM
 * lookup result, call info built from a number, transfer to an ACD task listener, and points where
 * module state is reported as current, final or error. Stopping and abnormal completion are
 * separate calls.
 */
package com.syratec.cc.interaction;

import com.syratec.cc.acd.AcdTaskDuplicateException;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CRMLookupResult;

public interface IvrSession {

  public String getId();

  public CDRSession getCdrSession();

  public CallInfo createCallInfo(String origTn);

  /**
   * This is the only method here that declares a checked exception, AcdTaskDuplicateException, so
   * each caller of transfer must catch or rethrow it.
   */
  public boolean transfer(AcdTaskListener aAndAtListener, TransferParams theParams) throws AcdTaskDuplicateException;

  public void stopSession();

  public void submitFinalState(VisualIvrModule data);

  public void abnormallyComplete();

  public void submitCurrentState(VisualIvrModule data);

  public void submitError(VisualIvrModule data);

  public void initCRMLookupResult(CRMLookupResult theResult);

  public CRMLookupResult getCRMLookupResult();

  public CDRParticipant getCdrParticipant();
  
  public void setInputListener(InteractionInputListener listener);
  public void setCrmId(Long theId);
  public Long getDispositionedCampaignId();
}
