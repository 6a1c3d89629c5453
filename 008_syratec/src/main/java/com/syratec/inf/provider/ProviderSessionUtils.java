/*
 * Resolves a table of login properties to a domain and a domain host, then opens a user session on
 * that host over JMX. getCCUserSession drives the flow. routeLogin picks the user and the domain
 * from the form of the username, an explicit domainId property, or the user's single assigned
 * domain. It checks the user's role and whether the account is active, finds a host through the HA
 * status bean, and writes the routing keys into the same props table it was given.
 * createUserSession then connects to that host and asks its DomainHost MBean for a session,
 * following at most one maintenance redirect. Because the props table is mutated in place, later
 * steps and retries read what earlier steps wrote.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.MaintenanceReconnectException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.users.InvalidServerVersionException;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.helper.CheckedFunction;
import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.domain.DomainHostServiceMBean;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.DomainUserSession;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.ValueObjectExtractor;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.jmx.MBeanUtils;
import com.syratec.sat.SATSpecialPermission;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;
import java.util.function.Function;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.management.remote.JMXConnector;

import lombok.NonNull;

import org.jboss.logging.Logger;

public class ProviderSessionUtils {
  private static final String RCSID = "$Id$";

  private static final Logger log = Logger.getLogger(ProviderSessionUtils.class);

  private ProviderSessionUtils() {
  }

  /**
   * Chooses a routing branch from the username. "jdoe#Sales" splits on '#' into user "jdoe" and
   * domain name "Sales". "jdoe%42" splits on '%' into domain id 42. A plain name uses the domainId
   * property if present, and otherwise the user's single domain. '#' is tested before '%', so
   * "a%b#c" is split on '#'. A leading '#' or '%' would leave an empty user part, so it is
   * rejected up front with code 2.
   */
  private static Hashtable<String, Object> routeLogin(Hashtable<String, Object> props, String allowedRole) throws ServerLoginException {
    if (props == null) {
      throw new InvalidAccountException("No login properties given.", 1);
    }
    final String username = (String) props.get("username");
    if (username == null || username.isEmpty() || username.charAt(0) == '#' || username.charAt(0) == '%') {
      throw new InvalidAccountException("No username provided.", 2);
    }
    final CheckedFunction<String, UserMainLocal, InvalidAccountException> userFinder = ProviderSessionUtils::findActiveUser;

    // commit() is reached only when routing succeeds; any exception skips it and leaves the
    // transaction to be closed uncommitted by the try-with-resources.
    try (final Transaction transaction = TransactionUtils.beginJoinableTransaction()) {
      final Hashtable<String, Object> props_;
      if (username.indexOf('#') != -1) {
        final Pair<String, String> userDomainName = splitUserAndDomain(username, '#', String::toString);
        final UserMainLocal userMain = userFinder.apply(userDomainName.first);
        final DomainLocalHome domainHome = LocalHomes.getDomainHome(false);
        props_ = routeByDomain(userMain, userDomainName, props, allowedRole, domainHome::findByName);

      } else if (username.indexOf('%') != -1) {
        final Pair<String, Long> userDomainId = splitUserAndDomain(username, '%', Long::valueOf);
        final UserMainLocal userMain = userFinder.apply(userDomainId.first);
        final DomainLocalHome domainHome = LocalHomes.getDomainHome(false);
        props_ = routeByDomain(userMain, userDomainId, props, allowedRole, domainHome::findById);
      } else {
        if (props.containsKey("domainId")) {
          final Long domainId = parseVccDomainId(props.get("domainId"));
          final UserMainLocal userMain = userFinder.apply(username);
          props_ = routeByExplicitDomainId(userMain, username, domainId, props, allowedRole);
        } else {
          final UserMainLocal userMain = userFinder.apply(username);
          props_ = routeByUser(userMain, username, props, allowedRole);
        }
      }
      transaction.commit();
      return props_;
    }
  }


  /**
   * Users who may log in anywhere are routed straight to the requested domain id. Any other user
   * is routed to the one domain assigned to them, and the login fails with code 9 unless that
   * domain's id equals the requested one. For example, requested 5 with assigned 7 is rejected.
   * Both values are Long, so Objects.equals compares their values.
   */
  private static Hashtable<String, Object> routeByExplicitDomainId(final UserMainLocal userMain,
                                                                   final String username,
                                                                   final Long requestedDomainId,
                                                                   final Hashtable<String, Object> props,
                                                                   final String allowedRole) throws ServerLoginException {
    final boolean canLoginToAnyDomain = canLoginToAnyDomain(userMain);
    if (canLoginToAnyDomain) {
      final Pair pair = Pair.make(username, requestedDomainId);
      final DomainLocalHome domainHome = LocalHomes.getDomainHome(false);
      return routeByDomain(userMain, pair, props, allowedRole, domainHome::findById);
    } else {
      final Hashtable<String, Object> routedProps = routeByUser(userMain, username, props, allowedRole);
      final Object actualDomainId = routedProps.get("domainId");
      if (!Objects.equals(requestedDomainId, actualDomainId)) {
        throw new InvalidAccountException(String.format(
            "This user can only login to domain which he is assigned to. [userName=%s, requestedDomainId=%s, actualDomainId=%s]",
            username, requestedDomainId, actualDomainId), 9);
      } else {
        return routedProps;
      }
    }
  }

  /**
   * A UserMainLocal with no user record is treated as a system user. Such users, like holders of
   * the "Support" role, skip the assigned-domain check.
   */
  private static boolean canLoginToAnyDomain(final UserMainLocal userMain) {
    final boolean isSystemUser = userMain.getUser() == null;
    return isSystemUser || userMain.getUserRoles().contains("Support");
  }

  /**
   * String.valueOf accepts either a String or a Number, so "12" and 12L both yield 12. Non-numeric
   * input becomes code 9. The value cannot be null, because the caller checked containsKey and a
   * Hashtable stores no null values.
   */
  private static Long parseVccDomainId(@NonNull final Object domainId) throws InvalidAccountException {
    try {
      return Long.parseLong(String.valueOf(domainId));
    } catch (NumberFormatException e) {
      throw new InvalidAccountException(
          "The requested domain id is not valid. [domainId=" + domainId + "]", 9, e);
    }
  }

  /**
   * Only this path sets supportLogin to false. It requires allowedRole (when given) and exactly
   * one assigned domain.
   */
  private static Hashtable<String, Object> routeByUser(final UserMainLocal userMain,
                                                       final String username,
                                                       final Hashtable<String, Object> props,
                                                       final String allowedRole) throws ServerLoginException {
    log.debugf("Try to route by user name %s, allowedRole: %s", username, allowedRole);
    if (allowedRole != null && !userMain.getUserRoles().contains(allowedRole)) {
      throw InvalidAccountException.forBadRole(username, allowedRole);
    }
    final DomainInfo domain = findDomainForUser(userMain);
    final DomainHostLocal dh = findDomainHost(domain, props);
    props.put("supportLogin", false);
    return updatePropsWithDomainAndHostAndUser(props, domain, dh, userMain);
  }

  /**
   * Splits at the first separator, so "a#b#c" gives user "a" and domain "b#c". A RuntimeException
   * from the transform, such as Long.valueOf on "x", is reported as InvalidAccountException with
   * code 9.
   */
  private static <T> Pair<String, T> splitUserAndDomain(final String userdomain, final char separator, final Function<String, T> transformDomainIdentifier)
      throws InvalidAccountException {
    try {
      log.debugf("Domain is specified in login credentials. Try to split %s", userdomain);
      int i = userdomain.indexOf(separator);
      final String domainIdentifier = userdomain.substring(i + 1);
      final String username = userdomain.substring(0, i);
      return new Pair<>(username, transformDomainIdentifier.apply(domainIdentifier));
    } catch (RuntimeException e) {
      throw new InvalidAccountException(
          String.format("Internal error on find domain here \"%1$s\"", userdomain), 9);
    }

  }

  /**
   * Unlike routeByUser, this accepts either the allowed role or the admin REST permission together
   * with an admin session type. It marks the login as a support login, records the partition, and
   * overwrites "username" with the part before the separator, so the host sees the plain name.
   */
  private static <T> Hashtable<String, Object> routeByDomain(final UserMainLocal userMain,
                                                             final Pair<String, T> userDomainPair,
                                                             final Hashtable<String, Object> props,
                                                             final String allowedRole,
                                                             final CheckedFunction<T, DomainLocal, FinderException> findDomainLocal)
      throws ServerLoginException {
    log.debugf("Try to route %s, allowedRole: %s", userDomainPair, allowedRole);
    final String username = userDomainPair.first;

    final String sessionType = (String) props.get("sessionType");
    final UserSessionType userSessionType = sessionType != null ? UserSessionType.findByTitle(sessionType) : null;

    checkRoleAndPermissions(userMain, allowedRole, username, userSessionType);
    final DomainInfo domain = findDomainInfo(userDomainPair.second, findDomainLocal);
    final DomainHostLocal dh = findDomainHost(domain, props);
    updatePropsWithDomainAndHostAndUser(props, domain, dh, userMain);
    props.put("supportLogin", true);
    props.put("specifiedPartition", domain.getPartitionName());
    props.put("username", username);
    return props;
  }

  /**
   * Passes when the user has allowedRole (or allowedRole is null), or holds
   * CAN_USE_VCC_ADMIN_REST_API while opening an extended or overall admin session. On failure, a
   * system user asking for an admin session gets the permission-specific error; every other case
   * gets the bad-role error.
   */
  static void checkRoleAndPermissions(final UserMainLocal userMain,
                                      final String allowedRole,
                                      final String username,
                                      final UserSessionType userSessionType)
      throws InvalidAccountException {
    final boolean isSystemUser = userMain.getUser() == null;
    final boolean hasAllowedRole = hasAllowedRole(userMain, allowedRole);
    final boolean hasNecessaryPermission = userMain.getSatSpecialPermissionsSet()
        .contains(SATSpecialPermission.CAN_USE_VCC_ADMIN_REST_API) && isExtendedAdminSession(userSessionType);
    if (!hasAllowedRole && !hasNecessaryPermission) {
      if (isSystemUser && isExtendedAdminSession(userSessionType)) {
        throw InvalidAccountException.forSatPermission(username, SATSpecialPermission.CAN_USE_VCC_ADMIN_REST_API.name());
      } else {
        throw InvalidAccountException.forBadRole(username, allowedRole);
      }
    }

  }

  static boolean isExtendedAdminSession(final UserSessionType userSessionType) {
    return userSessionType != null && (userSessionType.equals(UserSessionType.EXTENDED_ADMIN_SESSION) || userSessionType
        .equals(UserSessionType.OVERALL_ADMIN_SESSION));
  }

  static boolean hasAllowedRole(final UserMainLocal userMain, final String allowedRole) {
    return allowedRole == null || userMain.getUserRoles().contains(allowedRole);
  }

  /**
   * Requires exactly one domain: zero gives code 7 and more than one gives code 8. Each domain is
   * converted to a DomainInfo by DOMAIN_INFO_EXTRACTOR.
   */
  private static DomainInfo findDomainForUser(final UserMainLocal userMain) throws InvalidAccountException {
    Collection<DomainInfo> domains =
        CollectionDecorator.genericsCast(userMain.getDomainValues(DOMAIN_INFO_EXTRACTOR));
    if (domains.size() == 0) {
      throw new InvalidAccountException("User is not assigned to any domain.", 7);
    }
    if (domains.size() > 1) {
      throw new InvalidAccountException("User is assigned to too many domains.", 8);
    }
    return domains.iterator().next();

  }

  @SuppressWarnings("UnnecessaryParentheses")
  private static UserMainLocal findActiveUser(final String username) throws InvalidAccountException {
    try {

      final UserMainLocal userMain = LocalHomes.getUserMainHome(false).findByName(username);

      if (JMSLoginParams.USER.equals(username)) {
        throw new InvalidAccountException("User account is not active.", 13);
      }

      final UserLocal user = userMain.getUser();
      // A UserMainLocal without a user record skips this flag check. Otherwise the account is
      // refused with code 13 when FlagsUtil reports flag 15 as not set.
      if ((user != null) && FlagsUtil.isNotSet(user.getFlags(), 15)) {
        throw new InvalidAccountException("User account is not active.", 13);

      }
      return userMain;
    } catch (ObjectNotFoundException e) {
      log.debug(InvalidAccountException.getIncorrectCredentialsMsg() + " User name: \"" + username + "\": " + e);
      throw InvalidAccountException.forIncorrectCredentials();
    } catch (FinderException e) {
      log.info("Couldn't uniquely identify user by username '" + username + "': " + e);
      throw new InvalidAccountException(
        "There are more than one user with the same username. Please contact technical support.", 27);
    }
  }

  /**
   * Writes the routing results into the caller's table and returns that same table. Here
   * domainHost is the host name and _userID is the primary key of the UserMainLocal.
   */
  private static Hashtable<String, Object> updatePropsWithDomainAndHostAndUser(Hashtable<String, Object> props,
                                                                               DomainInfo domain,
                                                                               DomainHostLocal dh, UserMainLocal user) {
    props.put("domainHost", dh.getHost().getName());
    props.put("domain", domain.getName());
    props.put("domainId", domain.getId());
    props.put("_userID", user.getPrimaryKey());
    return props;
  }

  /**
   * Agent and extended agent sessions never force the primary host. Other sessions follow
   * usePrimaryMSWHost, which defaults to false when absent. The host is returned only when its
   * provider's data center id equals this server's data center. A host in another data center
   * gives code 7, and any failure while looking it up gives code 4.
   */
  @SuppressWarnings({"UnnecessaryParentheses"})
  private static DomainHostLocal checkBDCConfig(final DomainInfo domain, final Hashtable<String, Object> props)
    throws ServerLoginException {

    final String userSessionType = (String) props.get("sessionType");
    final Boolean forcePrimaryProp = (Boolean) props.get("usePrimaryMSWHost");
    final boolean isAgentSession = UserSessionType.AGENT_SESSION.getTitle().equals(userSessionType)
        || UserSessionType.EXTENDED_AGENT_SESSION.getTitle().equals(userSessionType);
    final boolean forcePrimary = isAgentSession ? false : (forcePrimaryProp == null ? false : forcePrimaryProp);

    HAStatusLocal haStatusSession = null;
    try {
      haStatusSession = LocalHomes.getHAStatusHome().create();
      DomainHostLocal dh = haStatusSession.getDomainHostForDomain(domain.getDomainLocal(), forcePrimary);

      if (EJBUtils.getThisDataCenter(false).getId().equals(dh.getHost().getProvider().getDataCenter().getId())) {
        return dh;
      }
    } catch (Exception e) {
      log.warn("Can't find domain host", e);
      throw new ServerUnavailableException("This domain is not currently active.", 4);
    } finally {
      // The HA status bean is removed on every path, including the early return; errors during
      // removal are ignored.
      if (haStatusSession != null) {
        try {
          haStatusSession.remove();
        } catch (Exception e) {
          //ignore
        }
      }
    }
    throw new ServerUnavailableException("This domain is switched over to another datacenter.", 7);
  }

  private static DomainHostLocal findDomainHost(final DomainInfo domain, final Hashtable<String, Object> props)
    throws ServerLoginException {
    log.tracef("Routing to domain %s", domain.getName());
    DomainHostLocal dh = checkBDCConfig(domain, props);
    log.tracef("Primary host: %s", dh.getHostName());
    return dh;
  }

  /**
   * A FinderException means the identifier matched no domain, which is a login error (code 9). Any
   * other failure is treated as the domain being unavailable (code 4).
   */
  private static <T> DomainInfo findDomainInfo(final T domainIdentifier, final CheckedFunction<T, DomainLocal, FinderException> findDomainLocal)
    throws InvalidAccountException, ServerUnavailableException {
    try {
      return new DomainInfo(findDomainLocal.apply(domainIdentifier));
    } catch (FinderException e) {
      throw new InvalidAccountException(String.format("There is no domain \"%1$s\"", domainIdentifier), 9);
    } catch (Exception e) {
      log.warn("Can't find domain info", e);
      throw new ServerUnavailableException("This domain is not currently active.", 4);
    }
  }

  /**
   * The MBean proxy works through the connector, so createUserSession must run before the finally
   * block closes the connector. Connection or proxy failures become ServerUnavailableException
   * with code 2; failures from the call itself propagate unchanged.
   */
  private static DomainUserSession getCCSessionOnHost(final Hashtable<String, Object> props) throws ServerLoginException, UnexpectedCoreHostResponseException {
    final String domainHost = (String) props.get("domainHost");

    log.debug("trying to create a session on " + domainHost);

    JMXConnector connector = null;
    DomainHostServiceMBean mbean = null;
    try {
      try {
        connector = MBeanUtils.connectToJMXServer(domainHost);

        mbean = MBeanUtils.getInterface(connector, "five9.inf:service=DomainHost", DomainHostServiceMBean.class);
      } catch (Exception e) {
        throw new ServerUnavailableException(
          "Five9 Server temporarily unavailable. Please try again in 10 minutes. If the problem persists contact Customer Care at www.syratec.com/support",
          2, e);
      }

      return invokeCreateSession(mbean, props);
    } finally {
      if (connector != null) {
        try {
          connector.close();
        } catch (IOException e) {
          log.warn("Unable to close JMX connector", e);
        }
      }
    }
  }

  /**
   * Makes at most two passes. If session creation reports the server unavailable and
   * usePrimaryMSWHost was not already true, it sets that property and routes again. Since props
   * was updated in place, the second pass sees the stripped username and the stored domainId, so
   * it goes through routeByExplicitDomainId. Exceptions raised during routing are not retried.
   */
  public static DomainUserSession getCCUserSession(Hashtable<String, Object> props, String allowedRole)
      throws DuplicateLoginException, InvalidAccountException, ServerUnavailableException, PwdExpairedException,
      UserLockedOutException, InvalidVersionException {
    log.debugf("getCCUserSession(): %s, allowedRole: %s", UserLaunchUtils.escapeProps(props), allowedRole);

    try {
      for (int i = 0; i < 2; i++) {
        final Hashtable<String, Object> routed = routeLogin(props, allowedRole);
        final DomainUserSession resultSession;
        try {
          resultSession = createUserSession(routed);
        } catch (ServerUnavailableException e) {
          boolean forcePrimary = props.get("usePrimaryMSWHost") == null ? false
              : (Boolean) props.get("usePrimaryMSWHost");
          if (forcePrimary) {
            throw e;
          }
          // retry once, this time against the primary host
          props.put("usePrimaryMSWHost", true);
          continue;
        }
        log.debugf("resulting session: %s", resultSession);
        return resultSession;
      }
      throw ServerUnavailableException.newServUnavailable();
    } catch (final UnexpectedCoreHostResponseException e) {
      log.warn("", e);
      throw new ServerUnavailableException("You need to run application from website.", 7);
    } catch (final ServerLoginException e) {
      // processServerLoginException throws on every path, so the null return is never reached.
      processServerLoginException(e);
      return null;
    }
  }

  /**
   * Rethrows the exception as the narrowest type this class declares.
   * InvalidServerVersionException is converted into InvalidVersionException using its server and
   * client versions, and any other type is wrapped in ServerUnavailableException.
   */
  private static void processServerLoginException(final ServerLoginException e)
      throws DuplicateLoginException, InvalidAccountException, ServerUnavailableException,
      PwdExpairedException, UserLockedOutException, InvalidVersionException {
    log.info("Can't create user session: " + e.getMessage());
    if (log.isDebugEnabled()) {
      log.debug("Exception on server.", e);
    }
    if (e instanceof DuplicateLoginException) {
      throw (DuplicateLoginException) e;
    }
    if (e instanceof InvalidAccountException) {
      throw (InvalidAccountException) e;
    }
    if (e instanceof ServerUnavailableException) {
      throw (ServerUnavailableException) e;
    }
    if (e instanceof PwdExpairedException) {
      throw (PwdExpairedException) e;
    }
    if (e instanceof UserLockedOutException) {
      throw (UserLockedOutException) e;
    }
    if (e instanceof InvalidVersionException) {
      throw (InvalidVersionException)e;
    }
    if (e instanceof InvalidServerVersionException) {
      InvalidServerVersionException ee = (InvalidServerVersionException) e;
      throw new InvalidVersionException(ee.getServerVersion(), ee.getClientVersion());
    }
    throw new ServerUnavailableException(e.getMessage().codePointAt(1), e);
  }

  /**
   * A MaintenanceReconnectException names another host. domainHost is rewritten to that host and
   * the session is requested once more. A second redirect fails with code 1 instead of looping.
   */
  private static DomainUserSession createUserSession(final Hashtable<String, Object> props)
      throws ServerLoginException, UnexpectedCoreHostResponseException {
    try {
      return getCCSessionOnHost(props);
    } catch (final MaintenanceReconnectException e) {
      log.info("Redirected to maintenance pair host");
      props.put("domainHost", e.getDomainHost());
      try {
        return getCCSessionOnHost(props);
      } catch (final MaintenanceReconnectException ee) {
        log.error("Internal maintenance exception", ee);
        throw new ServerUnavailableException(1);
      }
    }
  }

  private static DomainUserSession invokeCreateSession(final DomainHostServiceMBean mbean, final Hashtable<String, Object> props)
      throws ServerLoginException, UnexpectedCoreHostResponseException {
    // Hashtable.replace returns the old password, or null when there is none. The real value is
    // put back after logging, so the table sent to the MBean still holds it.
    final Object pwd = props.replace("password", "****");
    log.debugf("Invoking createUserSession() with params %s", props);
    if (pwd != null) {
      props.put("password", pwd);
    }
    final DomainUserSession session;
    try {
      session = mbean.createUserSession(props);
    } catch (final UndeclaredThrowableException e) {
      log.warn("Mbean error while creating user session", e);
      throw new UnexpectedCoreHostResponseException();
    } catch (final ServerLoginException e) {
      log.warn("Mbean error while creating user session [" + e + "]");
      throw e;
    } catch (Exception e) {
      // The same masking is applied so the error log never contains the password. The table is
      // then restored in case the caller reuses it for a retry.
      final Object maskedPwd = props.replace("password", "****");
      log.error("Mbean error while creating user session, props=" + props, e);
      if (maskedPwd != null) {
        props.put("password", maskedPwd);
      }
      throw new ServerUnavailableException(e.toString(), 1);
    }

    return session;
  }

  /**
   * Keeps the id, name and partition name of a domain, plus the DomainLocal itself, which
   * checkBDCConfig passes to the HA status bean. partitionName is null when the domain has no
   * partition.
   */
  private static class DomainInfo {
    private final Long id;
    private final String name;
    private final String partitionName;
    private final DomainLocal domain;


    protected DomainInfo(final DomainLocal domain) {
      this.id = domain.getId();
      this.name = domain.getName();
      this.partitionName = getValueName(domain.getPartition());
      this.domain = domain;
    }

    private static String getValueName(final NamedObject value) {
      return value == null ? null : value.getName();
    }

    public Long getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getPartitionName() {
      return partitionName;
    }

    public DomainLocal getDomainLocal() {
      return domain;
    }


  }

  /**
   * Declared after DomainInfo but still initialized when the class loads, so it is ready before
   * findDomainForUser first runs.
   */
  private static final ValueObjectExtractor<DomainLocal, DomainInfo> DOMAIN_INFO_EXTRACTOR = DomainInfo::new;
}
