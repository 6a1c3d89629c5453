/*
 * Campaign configuration exception that carries a script name and a disposition name beside its
 * message. Both stay settable after construction, so a handler can fill them in or correct them.
 */
package com.syratec.cc.interfaces;

public class InvalidIVRScriptInCampaignDisposition extends CampaignConfigurationException {

  private String scriptName;
  private String dispositionName;

  public InvalidIVRScriptInCampaignDisposition(String msg, String scriptName, String dispositionName) {
    super(msg);
    this.scriptName = scriptName;
    this.dispositionName = dispositionName;
  }

  public String getScriptName() {
    return scriptName;
  }

  public void setScriptName(String scriptName) {
    this.scriptName = scriptName;
  }

  public String getDispositionName() {
    return dispositionName;
  }

  public void setDispositionName(String dispositionName) {
    this.dispositionName = dispositionName;
  }

}
