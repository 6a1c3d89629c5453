/*
 * Reads configuration properties whose names carry a root prefix, as in "root.property", through a
 * home interface. The home comes from a supplier that is invoked on every read, so nothing is
 * cached between calls. The typed getters pass the caller's default to the home and log the result
 * at debug level. The multi-valued getter instead swallows failures and returns an empty set.
 * Domain-specific instances append the domain id to the root.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.util.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import org.apache.commons.lang.Validate;

public class VccConfig {

    private static final Logger LOG = new Logger(VccConfig.class);

    private final String root;

    private final Supplier<VccConfigLocalHome> vccConfigHomeSupplier;

    /**
     * Uses the default supplier, which always asks for the home with true.
     */
    public VccConfig(String root) {
        this(root, createDefaultConfigHomeSupplier());
    }

    /**
     * The lambda captures the flag and passes it on each home lookup.
     */
    public VccConfig(boolean readFromMasterMainDB, String root) {
        this(root, () -> LocalHomes.<VccConfigLocalHome>getVccConfigHome(readFromMasterMainDB));
    }

    private static Supplier<VccConfigLocalHome> createDefaultConfigHomeSupplier() {
        return () -> LocalHomes.<VccConfigLocalHome>getVccConfigHome(true);
    }

    public static VccConfig createDomainSpecificConfig(String root, Long domainId) {
        return createDomainSpecificConfig(root, domainId, createDefaultConfigHomeSupplier());
    }

    /**
     * Rejects null arguments with IllegalArgumentException before building the root. Root "vcc"
     * with domainId 42 gives root "vcc.42", so property "p" is read as "vcc.42.p".
     */
    public static VccConfig createDomainSpecificConfig(String root, Long domainId
            , Supplier<VccConfigLocalHome> vccConfigHomeSupplier) {
        Validate.notNull(root, "root");
        Validate.notNull(domainId, "domainId");
        Validate.notNull(vccConfigHomeSupplier, "vccConfigHomeSupplier");
        return new VccConfig(root + '.' + domainId, vccConfigHomeSupplier);
    }

    /**
     * Unlike the factory method, this constructor does not check its arguments; a null supplier
     * fails only on the first read.
     */
    public VccConfig(String root, Supplier<VccConfigLocalHome> vccConfigHomeSupplier) {
        this.root = root;
        this.vccConfigHomeSupplier = vccConfigHomeSupplier;
    }

    /**
     * Root "vcc" with property "timeout" gives "vcc.timeout".
     */
    public String getFullName(String propertyName) {
        return root + '.' + propertyName;
    }

    public int getIntProperty(String propertyName, int defaultValue) {
        String property = getFullName(propertyName);
        int value = getHome().getIntValue(property, defaultValue);
        LOG.debug("getIntProperty(): value=" + value + "; defaultValue=" + defaultValue + "; property=" + property);
        return value;
    }

    public String getStringProperty(String propertyName, String defaultValue) {
        String property = getFullName(propertyName);
        String value = getHome().getStringValue(property, defaultValue);
        LOG.debug("getStringProperty(): value=" + value + "; defaultValue=" + defaultValue + "; property=" + property);
        return value;
    }

    public Set<String> getMultiStringProperty(String propertyName) {
        try {

            final String property = getFullName(propertyName);
            final Collection<VccConfigLocal> configs = getHome().findMultiByPropertyName(property);

            // Collecting into a set drops duplicate values and loses their order.
            final Set<String> value = configs.stream().map(v -> v.getPropertyValue()).collect(Collectors.toSet());

            LOG.debug("getMultiStringProperty(): value=" + value + "; property=" + property);
            return value;
        } catch (FinderException | RuntimeException e) {
            LOG.error(e);
            return Collections.emptySet();
        }
    }

    public boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        String property = getFullName(propertyName);
        boolean value = getHome().getBooleanValue(property, defaultValue);
        LOG.debug("getBooleanProperty(): value=" + value + "; defaultValue=" + defaultValue + "; property=" + property);
        return value;
    }

    /**
     * Called afresh for every property read.
     */
    private VccConfigLocalHome getHome() {
        return vccConfigHomeSupplier.get();
    }

    public String getRoot() {
        return root;
    }
}
