package com.syratec.cc.interfaces;

/**
 * Each constant is a flag value, 18 to 28, that marks one recording property. The gaps in the
 * sequence are unused here.
 */
public interface RecordingAttributes {
  int NEW_FLAG                          = 18; // when set, the current recording belongs to
  // a new sip dialog
  
  int INTERNAL_CALL_FLAG                = 22; // when set, the current recording belongs
  // to internal call;
  
  int EXPERIMENTAL_FLAG                 = 23; // when set, the current recording belongs
  // to experimental call;
  
  int OUTBOUND_CALL_FLAG                = 24; // when set, the current recording belongs
  // to outbound call;
  
  int HANDLING_DURING_SWITCHOVER_FLAG   = 25; // when set, indicates that HA functionality is taking charge of the call at this very moment
  
  int FILE_POSTPROCESSING_REQUIRED      = 26; // when set, indicates that recording is in special format and still needs some post
  // processing before can be placed to storage
  
  int RECORDING_IS_IN_711               = 27; // when set, means ulaw encoding, _otherwise ms gsm_
  
  int WAIT_STOP_TIMEOUT                 = 28; // when set, means activity is initiated by
                                              // stop-wait_stop operation
}
