package com.syratec.cti.calabrio;

/**
 * Holds the core name and a per-domain boolean status.
 */
interface VccCoreInfo {

  /**
   * Sets VCC core name
   * @param coreName
   */
  void setCoreName(String coreName);

  /**
   * Gets VCC core name
   * @return
   */
  String getCoreName();

  /**
   * Sets domain status
   * @param domainId
   * @param status
   */
  void setDomainStatus(long domainId, boolean status);

  /**
   * Gets domain status
   * @param domainId
   * @return
   */
  boolean getDomainStatus(long domainId);
}
