/*
 * Builds a new CtiNotifierWrapper for each CDR session. Every wrapper shares the same notifier,
 * permission checker and license manager given at construction, so the returned notifiers differ
 * only in their session.
 */
package com.syratec.nice.cti.impl;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiNotifierFactory;
import com.syratec.nice.cti.CtiPermissionChecker;

/**
 * Simple implementation of {@link CtiNotifierFactory} decorating passed
 * {@code CtiNotifier}.
 */
public final class CtiNotifierFactoryImpl implements CtiNotifierFactory {
  private final CtiNotifier ctiNotifier;

  private final CtiPermissionChecker ctiPermissionChecker;

  private NiceLicenseManager niceLicenseManager;

  public CtiNotifierFactoryImpl(CtiNotifier ctiNotifier,
      CtiPermissionChecker ctiPermissionChecker, NiceLicenseManager niceLicenseManager) {
    this.ctiNotifier = ctiNotifier;
    this.ctiPermissionChecker = ctiPermissionChecker;
    this.niceLicenseManager = niceLicenseManager;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.syratec.nice.cti.CtiNotifierFactory#createCtiNotifier(com.syratec.inf.cdr.interfaces.CDRSession)
   */
  @Override
  public CtiNotifier createCtiNotifier(CDRSession cdrSession) {
    // A new wrapper is made on each call rather than reused, since each one is bound to its own
    // session by the setter below.
    CtiNotifierWrapper notifier = new CtiNotifierWrapper(ctiNotifier,
        ctiPermissionChecker, niceLicenseManager);
    // The session is attached after construction; this method passes cdrSession through as given,
    // without checking it for null.
    notifier.setCDRSession(cdrSession);
    return notifier;
  }

}
