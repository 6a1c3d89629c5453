/*
 * Local entity view of one domain's customer settings: file-transfer credentials kept separately
 * for recordings, reports and transcripts, a whole-value accessor, ANI group settings, and a long
 * timestamp for when FTP upload was paused.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.fileTransfer.common.FTCredentials;

public interface CustomerSettingsLocal extends EntityLocal<Long> {

  Long getDomainId();

  void setDomainId(Long domainId);

  FTCredentials getRecordingsCredentials();

  void setRecordingsCredentials(FTCredentials value);

  FTCredentials getReportsCredentials();

  void setReportsCredentials(FTCredentials value);

  FTCredentials getTranscriptsCredentials();

  void setTranscriptsCredentials(FTCredentials value);

  CustomerSettingsValue getValue();

  void setValue(CustomerSettingsValue value);

  DomainAniGroupSettings getAniGroupSettings();

  void setAniGroupSettings(DomainAniGroupSettings value);
  
  long getFtpUploadPausedTs();
  
  void setFtpUploadPausedTs(long ftpUploadPausedTs);
}
