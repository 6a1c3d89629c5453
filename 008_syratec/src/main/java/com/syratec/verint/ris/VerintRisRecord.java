/*
 * Builds Verint-style OTG strings from four labels and a primary/backup flag. The short form joins
 * the Verint and RIS-pair labels with a P or B marker. The full form prefixes the short form, then
 * adds a voice-stream part and an optional third-party suffix.
 */
package com.syratec.verint.ris;

public class VerintRisRecord implements OTGRecord {

  private static final String BACKUP_RIS_PREFIX = "B";
  private static final String PRIMARY_RIS_PREFIX = "P";
  private static final String VERINT_PREFIX = "V";
  private static final String VOICESTREAM_PREFIX = "VS";
  private static final String OTG_PREFIX = "O";
  private static final String DELIMITER = "_";
  static final String EMPTY_VERINT_LABEL = "000000";
  static final String EMPTY_VOICE_STREAM_LABEL = "000000";

  private final String verintLabel;
  private final String risPairLabel;
  private final boolean primaryRis;
  private final String voiceStreamLabel;
  private final String thirdPartyLabel;

  public VerintRisRecord(String verintLabel, String risPairLabel, boolean primaryRis,
      String voiceStreamLabel, String thirdPartyLabel) {
    this.verintLabel = verintLabel;
    this.risPairLabel = risPairLabel;
    this.primaryRis = primaryRis;
    this.voiceStreamLabel = voiceStreamLabel;
    this.thirdPartyLabel = thirdPartyLabel;
  }

  @Override
  public String getShortOTG() {
    // If either label is null, the placeholder is returned and the RIS flag is ignored.
    if (verintLabel == null || risPairLabel == null) {
      return EMPTY_VERINT_LABEL;
    }
    // Example: labels 12 and 34 with primaryRis true give V12P34; with false, they give V12B34.
    return VERINT_PREFIX + verintLabel + (primaryRis ? PRIMARY_RIS_PREFIX : BACKUP_RIS_PREFIX)
        + risPairLabel;
  }

  @Override
  public String getFullOTG() {
    StringBuilder builder = new StringBuilder();
    builder.append(OTG_PREFIX).append(DELIMITER);
    builder.append(getShortOTG()).append(DELIMITER);
    // Example: voice stream 5 and third party X give O_V12P34_VS5_X. A null voice stream puts
    // EMPTY_VOICE_STREAM_LABEL there without the VS prefix, and a null third party adds no
    // trailing delimiter.
    if (voiceStreamLabel == null) {
      builder.append(EMPTY_VOICE_STREAM_LABEL);
    } else {
      builder.append(VOICESTREAM_PREFIX).append(voiceStreamLabel);
    }
    if (thirdPartyLabel != null) {
      builder.append(DELIMITER).append(thirdPartyLabel);
    }
    return builder.toString();
  }

  @Override
  public OTGRecordType getType() {
    return OTGRecordType.VERINT;
  }

  public String getVerintLabel() {
    return verintLabel;
  }

  public String getRisPairLabel() {
    return risPairLabel;
  }

  public boolean isPrimaryRis() {
    return primaryRis;
  }

  public String getVoiceStreamLabel() {
    return voiceStreamLabel;
  }

  public String getThirdPartyLabel() {
    return thirdPartyLabel;
  }

}
