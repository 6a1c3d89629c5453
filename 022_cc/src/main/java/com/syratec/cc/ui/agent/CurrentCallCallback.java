/*
 * Supplies the actions, controllers and components for handling a current call. Its Action getters
 * cover call control, conference, CRM lookup and record creation, dispositions, and answering or
 * rejecting. Two ToggleButtonsController getters serve recording and hold. The create methods
 * build the call-fields, preview-fields and preview-sessions components.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.control.AudioFileController;
import com.syratec.cc.ui.agent.script.ScriptAreaLocationListener;
import com.syratec.ui.ToggleButtonsController;

import javax.swing.Action;
import javax.swing.JComponent;

public interface CurrentCallCallback {

  public Action getDisconnectAction();

  public Action getParkAction();

  public Action getTransferAction();

  public Action getConferenceAction();

  public Action getLeaveConferenceAction();

  public Action getWorksheetAction();

  public Action getManualConnectorAction();

  public Action getSetDispositionAction();

  public Action getSelectCRMAction();

  public Action getLookupByANIAction();

  public Action getLookupCustomerAction();

  public Action getNewRecordBlankAction();

  public Action getNewRecordCurrentAction();
  
  public Action getAtEndOfCallSwitchToAction();
  
  public Action getCallCustomerAction();

  public Action getAnswerAction();

  public Action getRejectAction();

  public ToggleButtonsController getRecordController();

  public ToggleButtonsController getHoldController();

  public AudioFileController getAudioFileController();

  public ScriptAreaLocationListener getScriptAreaListener();

  public JComponent createCallFieldsComponent();
  
  public JComponent createPreviewFieldsComponent();
  
  public JComponent createPreviewSessionsComponent();
  
  public void activateFirstCallField();
  
}
