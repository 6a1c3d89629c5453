/*
 * Settings for the Aerospike license manager: a connection flag and active node list added to the
 * common license manager settings.
 */
package com.syratec.tts.aerospike;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syratec.tts.Host;
import com.syratec.tts.TtsDBConnectionProperties;
import com.syratec.tts.TtsLicenseManagerProperties;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class AerospikeTtsLicenseManagerProperties extends TtsLicenseManagerProperties {

  private boolean connected;
  private List<Host> activeNodes;
  /**
   * Its fields sit at the same JSON level as this object's own.
   */
  @JsonUnwrapped
  private TtsDBConnectionProperties connectionProperties;
}
