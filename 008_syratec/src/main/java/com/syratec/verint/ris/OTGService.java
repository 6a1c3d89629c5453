/*
 * Resolves the OTG setting for a domain, either as a Verint composite record or as a plain string,
 * and exposes that lookup over JMX. init() must run first, because it caches this host's provider
 * and domain-host id and the record builders later read them. lookupOTG loads the domain inside a
 * joinable transaction, picks a builder by the domain's default-OTG flag, and turns a null result
 * into an empty Optional. The EJB and transaction lookups sit behind replaceable suppliers, so
 * package-level setters can swap them out.
 */
package com.syratec.verint.ris;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RisPairLocal;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.google.common.annotations.VisibleForTesting;

import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

@VccService(name = OTGService.SERVICE_NAME, roles = "core", dependsOn = {"EJB"})
@MBean(objectName = OTGService.OBJECT_NAME, description = "Lookups OTG parameters for domains")
public class OTGService {

  // Values of the domain's RIS choice byte; a null choice is treated as DYNAMIC_RIS_ALGORITHM.
  static final byte SECONDARY_RIS_ALGORITHM = 2;
  static final byte PRIMARY_RIS_ALGORITHM = 1;
  static final byte DYNAMIC_RIS_ALGORITHM = 0;
  public static final String SERVICE_NAME = "OTGService";
  public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

  @Inject
  @VisibleForTesting
  private Logger log;

  @VisibleForTesting
  private Supplier<Transaction> joinableTransactionFactory =
      TransactionUtils::beginJoinableTransaction;
  @VisibleForTesting
  private Supplier<DomainLocalHome> domainLocalHomeFactory =
      () -> LocalHomes.getDomainHome(false);
  @VisibleForTesting
  private EJBSupplier<Long> thisHostIdFactory =
      () -> EJBUtils.getThisDomainHost(false).getId();
  @VisibleForTesting
  private EJBSupplier<ProviderLocal> thisHostProviderFacotory =
      () -> EJBUtils.getThisHost(false).getProvider();

  // Both fields are cached in init() and stay null until it succeeds; the RIS-choice and
  // simple-OTG builders read them.
  @VisibleForTesting
  private Long domainHostId;
  @VisibleForTesting
  private ProviderLocal hostProvider;

  @PostConstruct
  public void init() {
    log.info("Initializing OTGService");
    // A lookup failure is rethrown unchecked, so init() ends with an exception instead of
    // returning with these fields unset.
    try {
      hostProvider = thisHostProviderFacotory.get();
      domainHostId = thisHostIdFactory.get();
    } catch (NamingException | FinderException e) {
      throw new RuntimeException("Can't lookup host provider/host of this instance", e);
    }
    log.info("OTGService initialized");
  }

  @MBeanOperation(name = "lookup", description = "Lookups OTG settings for domain")
  public String lookup(
      @MBeanParameter(description = "ID of domain to lookup OTG") Long domainId) {
    // A found record is rendered as three labelled lines (type, short form, full form); an empty
    // lookup yields the text NotFound.
    return lookupOTG(domainId)
        .map(record -> {
          StringBuilder builder = new StringBuilder();
          builder.append("type: ").append(record.getType());
          builder.append("\nshort form: ").append(record.getShortOTG());
          builder.append("\nfull form: ").append(record.getFullOTG());
          return builder.toString();
        }).orElse("NotFound");
  }

  public Optional<OTGRecord> lookupOTG(Long domainId) {
    Optional<OTGRecord> result = Optional.empty();

    // try-with-resources closes the transaction; commit runs only after the find and the builder
    // finish without a FinderException, and on that exception the result stays empty.
    try (Transaction tx = joinableTransactionFactory.get()) {
      DomainLocal domain = domainLocalHomeFactory.get().findById(domainId);
      boolean verintOTGEnabled = domain.getUseDefaultOtg();
      // A true default-OTG flag selects the Verint composite; otherwise the plain SIP-rec name is
      // used. Either builder may return null, which ofNullable turns into an empty Optional.
      if (verintOTGEnabled) {
        result = Optional.ofNullable(constructVerintOTG(domain));
      } else {
        result = Optional.ofNullable(constructSimpleOTG(domain));
      }
      tx.commit();
    } catch (FinderException e) {
      log.error("Exception occured on OTG parameter value detection. No value will be provided", e);
    }

    // Logs the full form, or null when nothing was built.
    log.debug("Constructed RIS for domain {}: "
        + "`{}`", domainId, result.map(OTGRecord::getFullOTG).orElse(null));

    return result;
  }

  // Each label is null when its related entity or that entity's OTG id is missing.
  private OTGRecord constructVerintOTG(DomainLocal domain) {

    String verintLabel = Optional.ofNullable(domain.getVerintEnv())
        .map(VerintEnvLocal::getOtgId).orElse(null);
    String risPairLabel = Optional.ofNullable(domain.getRisPair())
        .map(RisPairLocal::getOtgId).orElse(null);

    // Primary is the default; the RIS choice is consulted only when both labels are non-null and
    // non-empty.
    boolean primaryRis = true;
    if (!StringUtils.isEmpty(verintLabel) && !StringUtils.isEmpty(risPairLabel)) {
      Byte risChoise = Optional.ofNullable(domain.getRisChoice())
          .orElse(DYNAMIC_RIS_ALGORITHM);
      switch (risChoise) {
        // This host's cached id is compared with the domain's hosts. For example, with a cached id
        // of 7, a domain host id of 7 gives primary, and a backup DC host id of 7 gives backup.
        case DYNAMIC_RIS_ALGORITHM:
          if (domainHostId.equals(domain.getDomainHostId())) {
            primaryRis = true;
          } else if (domainHostId.equals(domain.getBackupDCDomainHostId())) {
            primaryRis = false;
          } else {
            // On neither host, null is returned, so lookupOTG reports no record at all.
            log.error("Domain host {} is running not on primary or backup host. "
                + "Fallback to primary RIS", domain.getId());
            return null;
          }
          break;
        case PRIMARY_RIS_ALGORITHM:
          primaryRis = true;
          break;
        case SECONDARY_RIS_ALGORITHM:
          primaryRis = false;
          break;
        // Unknown byte values keep primaryRis at true.
        default:
          log.warn("Unknown RIS choise parameter value {}. "
              + "Will use default value `{}`", risChoise, primaryRis);
      }
    }

    // Both may be null; VerintRisRecord substitutes or omits them in the full form.
    String voiceStream = domain.getVoiceStreamOtg();
    String thirdParty = domain.getThirdPartyOtg();
    
    return new VerintRisRecord(verintLabel, risPairLabel, primaryRis, voiceStream, thirdParty);
  }

  private OTGRecord constructSimpleOTG(DomainLocal domain) {
    SimpleOTGRecord result = null;
    // The domain's own name takes precedence and the host provider's name is the fallback; if both
    // are null, the method returns null.
    String simpleOtgParam = domain.getSipRecOtgName();
    if (simpleOtgParam == null) {
      simpleOtgParam = hostProvider.getSipRecOtgName();
    }
    if (simpleOtgParam != null) {
      result = new SimpleOTGRecord(simpleOtgParam);
    }
    return result;
  }

  // Package-private setters let tests replace collaborators; changing the host factories after
  // init() does not change the cached host id or provider.
  void setLog(Logger log) {
    this.log = log;
  }

  void setJoinableTransactionFactory(
      Supplier<Transaction> joinableTransactionFactory) {
    this.joinableTransactionFactory = joinableTransactionFactory;
  }

  void setDomainLocalHomeFactory(
      Supplier<DomainLocalHome> domainLocalHomeFactory) {
    this.domainLocalHomeFactory = domainLocalHomeFactory;
  }

  void setThisHostIdFactory(EJBSupplier<Long> thisHostIdFactory) {
    this.thisHostIdFactory = thisHostIdFactory;
  }

  void setThisHostProviderFacotory(
      EJBSupplier<ProviderLocal> thisHostProviderFacotory) {
    this.thisHostProviderFacotory = thisHostProviderFacotory;
  }

  Long getDomainHostId() {
    return domainHostId;
  }

  void setDomainHostId(Long domainHostId) {
    this.domainHostId = domainHostId;
  }

  ProviderLocal getHostProvider() {
    return hostProvider;
  }

  // Like Supplier, but allowed to throw the checked NamingException and FinderException that the
  // EJB host lookups declare.
  @FunctionalInterface
  @VisibleForTesting
  static interface EJBSupplier<T> {

    public T get() throws NamingException, FinderException;
  }

}
