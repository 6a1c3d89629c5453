/*
 * Decides whether an address may reach admin access for one domain, and reads or replaces that
 * domain's trusted-IP settings. An instance binds to the domain's list, creating an empty one if
 * none exists. It checks the list's enabled flag, its entries and a system-wide set of address or
 * CIDR strings from the config store, each read through a CachedValue built from a supplier and
 * the given clock. The static checks read the list and config directly on every call. An address
 * passes when checking is disabled or when either the domain entries or the system strings match
 * it.
 */
package com.syratec.cc.users;

import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.interfaces.IPRange;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.TrustedIPListLocal;
import com.syratec.cc.interfaces.TrustedIPListLocalHome;
import com.syratec.cc.interfaces.TrustedIPListUtil;
import com.syratec.datamodel.entities.customer.TrustedIPListEntry;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.util.NetUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.net.util.SubnetUtils;
import org.jboss.logging.Logger;

public class TrustedIPManager {
    private static final Logger log = Logger.getLogger(TrustedIPManager.class);

    private final TrustedIPListLocal local;
    private static final String RANGES_DB_NAME = TrustedIPManager.class.getName() + ".allowedRanges";
    /**
     * Config key for the first CachedValue argument of the other three values, with a default of
     * 30000.
     */
    private static final String UPDATE_TIMEOUT_MS =TrustedIPManager.class.getName() + ".updateTimeoutMs";
    private final CachedValue<Long> updateTimeoutMs;
    private final CachedValue<Boolean> enabled;
    private final CachedValue<Set<TrustedIPListEntry>> entries;
    private final CachedValue<Set<String>> systemRanges;

    public TrustedIPManager(Long partitionId, Long domainId) {
        this(domainId, TrustedIPListUtil.getLocalHome(partitionId),
                LocalHomes.getVccConfigHome(false), System::currentTimeMillis);
    }

    /**
     * Takes the list home, the config home and the clock from the caller, so the public
     * constructor only picks the production ones. The list home's create is reached only when the
     * finder throws ObjectNotFoundException.
     */
    TrustedIPManager(Long domainId, TrustedIPListLocalHome home, VccConfigLocalHome vccConfigLocalHome, Supplier<Long> timeSupplier) {
        TrustedIPListLocal localList;
        try {
            localList = home.findByDomainId(domainId);
        } catch(ObjectNotFoundException e) {
            localList = home.create(domainId);
        }
        this.local = localList;
        this.updateTimeoutMs = new CachedValue<>(30_000L,
                () -> vccConfigLocalHome.getLongValue(UPDATE_TIMEOUT_MS, 30_000L),
                timeSupplier);
        // updateTimeoutMs.get() is read once per cached value here, so a later change to that
        // config value does not reach these three values in an existing instance.
        this.enabled = new CachedValue<>(updateTimeoutMs.get(), local::getEnabled, timeSupplier);
        this.entries = new CachedValue<>(updateTimeoutMs.get(), local::getEntries, timeSupplier);
        this.systemRanges = new CachedValue<>(updateTimeoutMs.get(), () ->
                vccConfigLocalHome.getPropertyValues(RANGES_DB_NAME), timeSupplier);
    }

    /**
     * Helper method for check if this IP address is accessible for admin access
     * @param address - ip address to check
     * @return - is address in trusted access
     */
    public boolean isAllowed(InetAddress address) {
        if (!enabled.get()) {
            return true;//checking by admin manager is disabled
        }

        // Domain entries are tried first; the system strings are consulted only when no entry
        // matches.
        return contains(address)
               || checkInSystemRanges(address, systemRanges.get());
    }

    private boolean contains(InetAddress address) {
        for (TrustedIPListEntry entry : entries.get()) {
            if (entry.contains(address)) {
                return true;
            }
        }
        return false;
    }

    public void setTrustedIPInfo(TrustedIPInfo info) {
        local.setTrustedIPInfo(info);
    }

    public TrustedIPInfo getTrustedIPInfo() {
        return local.getTrustedIPInfo();
    }

    /**
     * Same rule as the instance check, but it uses no cache: the list's flag and contains() are
     * called on each check, and the system strings are fetched from the config home each time.
     */
    private static boolean isAllowed(TrustedIPListLocal list, InetAddress address) {
        if (!list.getEnabled()) {
            return true;//checking by admin manager is disabled
        }

        return list.contains(address)
               || checkInSystemRanges(address,
                LocalHomes.getVccConfigHome(false).getPropertyValues(RANGES_DB_NAME));
    }

    /**
     * Helper method for check if this IP address is accessible for admin access
     * @param domain - domain with access list
     * @param address - ip address to check
     * @return - is address allowed
     */
    public static boolean isAllowed(DomainLocal domain, InetAddress address) {
        // A FinderException, which includes no list existing for the domain, is only logged and
        // the method ends with true, so the address is allowed. Any other exception returns false.
        try {
            PartitionLocal part = domain.getPartition();
            TrustedIPListLocal list = TrustedIPListUtil.getLocalHome((Long) part.getPrimaryKey()).findByDomainId((Long) domain.getPrimaryKey());
            return isAllowed(list, address);
        } catch(FinderException e) {
            log.info("No access list for IP:" + address.getHostAddress());
        } catch(Exception e) {
            log.error("Can't check address: ", e);
            return false;
        }

        return true;
    }

    private static long pack(InetAddress addr) {
        return NetUtils.toLong(addr);
    }

    /**
     * Search if the given IP address inside TrustedIPInfo
     */
    public static boolean includes(TrustedIPInfo info, InetAddress address) {
        final long packed = pack(address);
        for (IPRange ip : info.getItems()) {
            if (pack(ip.getFromAddress()) <= packed
                && packed <= pack(ip.getToAddress())) {
                log.debug("check passed on item " + ip);
                return true;
            }
        }
        return false;
    }

    private static boolean checkInSystemRanges(InetAddress address, Set<String> strings) {
        for (String ip : strings) {
            if (checkIPOrNet(ip, address)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkIPOrNet(String strAddr, InetAddress address) {
        try {
            // Without a slash, getAllByName resolves the string, which may need a name lookup for
            // a host name, and the address matches if it equals any result.
            if (strAddr.indexOf('/') == -1) {
                return Arrays.asList(InetAddress.getAllByName(strAddr)).contains(address);
            } else {
                SubnetUtils u = new SubnetUtils(strAddr);
                return u.getInfo().isInRange(address.getHostAddress());
            }
        } catch (Throwable t) {
            return false;
        }
    }
}
