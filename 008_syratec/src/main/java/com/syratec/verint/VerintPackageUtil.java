/*
 * Static helpers: one maps a tenant's feature set to the ids of the package values whose feature
 * it holds, two read integer properties with a fallback default, and one fetches this host's name
 * with a fixed fallback.
 */
package com.syratec.verint;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.verint.nas.NasTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class VerintPackageUtil {
    private final static Logger LOG = Logger.getLogger(NasTracker.class);

    private VerintPackageUtil() {
    }

    /**
     * The result keeps the declaration order of VerintPackage values; an empty set gives an empty
     * list, and a null set throws NullPointerException.
     */
    public static List<Integer> getEnabled(Set<TenantFeature> tenantFeaturesSet) {
        List<Integer> result = new ArrayList<>();
        for (VerintPackage p : VerintPackage.values()) {
            if (tenantFeaturesSet.contains(p.getTenantFeature())) {
                result.add(p.getId());
            }
        }
        return result;
    }

    /**
     * A missing property keeps the default. A value that is not an integer, such as "12a" or "
     * 12", is logged as an error and also yields the default, as does a null prop.
     */
    public static int getIntProperty(Properties prop, String name, int defaultValue) {
        int result = defaultValue;
        try {
            String propStr = prop.getProperty(name);
            if (propStr != null) {
                result = Integer.valueOf(propStr);
            }
        } catch (Exception e) {
            LOG.error("Exception in getIntProperty() property name = " + name, e);
        }
        return result;
    }

    public static int getSystemIntProperty(String name, int defaultValue) {
        return getIntProperty(System.getProperties(), name, defaultValue);
    }

    public static String getHost() {
        try {
            return PropUtil.getThisHostName();
        } catch (Exception e) {
            LOG.warn("cannot get host name", e);
            return "unknownhost";
        }
    }
}
