package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;

/**
 * Interface to create {@code CtiLink} instance.
 */
public interface CtiLinkFactory {

  /**
   * Creates instance of {@link CtiLink}.
   */
  CtiLink create(EnumSet<ImmPackage> enabledPackages,
      CtiSessionFactory ctiSessionFactory,
      CtiConnectionStrategy reconnectionStrategy,
      String ctiServerAddress, String ctiClientId, boolean logScreenPops,
      ScheduledExecutorService executorService, Logger logger);
}
