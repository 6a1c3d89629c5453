/*
 * Defines a fixed set of software types whose id and JNLP flags are loaded from database rows,
 * matched by name, when the enum class initializes. A missing row is created from the per-constant
 * defaults. The static finders search the loaded constants by name, id or entity. refresh and
 * refreshAll reread the rows, so the values can change after class load.
 */
package com.syratec.inf;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.SoftwareTypeLightValue;
import com.syratec.inf.interfaces.SoftwareTypeLocal;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public enum SoftwareType {

    /**
     * The two booleans are jnlpTimeFixed then jnlpCalcHash, used only when no row with that name
     * exists yet.
     */
    Application("Application", false, true), Extension("Extension", true, false), Applet("Applet", false, false);

    /**
     * An instance field rather than a static one, so it is already set when the constructor body
     * logs; an enum constructor may not read a non-constant static field.
     */
    private final Logger log = Logger.getLogger(SoftwareType.class);

    private Long id;
    private String name;
    private boolean jnlpTimeFixed;
    private boolean jnlpCalcHash;

    // loads the type from the DB, creating it with the given defaults if it is missing
    SoftwareType(String name, boolean defJnlpTimeFixed, boolean defJnlpCalcHash) {
        log.debug(String.format("Initializing SoftwareType \"%1$s\"", name));
        // Looks the name up through the home obtained with false, then retries through the one
        // obtained with true, and creates the row only if both lookups fail.
        try {
            try {
                updateFromLocal(LocalHomes.getSoftwareTypeHome(false).findByName(name));
                log.debug(String.format("SoftwareType \"%1$s\" (id: %2$s, jnlpTimeFixed: %3$s, jnlpCalcHash: %4$s) is present in the DB",
                        name, id, jnlpTimeFixed, jnlpCalcHash));
            } catch (FinderException e) {
                try {
                    updateFromLocal(LocalHomes.getSoftwareTypeHome(true).findByName(name));
                } catch (FinderException e1) {
                    try {
                        log.info(String.format("Creating new SoftwareType \"%1$s\" (timeFixed: %2$s, calcHash: %3$s)",
                                name, defJnlpTimeFixed, defJnlpCalcHash));
                        SoftwareTypeLightValue stValue = new SoftwareTypeLightValue(null, name, defJnlpTimeFixed, defJnlpCalcHash);
                        // The row is created with a null id, and the values are read back from the
                        // created entity, so id is whatever the database assigned.
                        updateFromLocal(LocalHomes.getSoftwareTypeHome(true).create(stValue));
                        log.debug(String.format("SoftwareType \"%1$s\" (id: %2$s, jnlpTimeFixed: %3$s, jnlpCalcHash: %4$s) has been created",
                                name, id, jnlpTimeFixed, jnlpCalcHash));
                    } catch (CreateException e2) {
                        log.error(String.format("Can't create SoftwareType \"%1$s\": [%2$s] %3$s", name, e2.getClass().getName(), e2.getMessage()));
                        throw new EJBException(e2);
                    }
                }
            }
        } catch (EJBException e) {
            log.fatal(String.format("Error initializing SoftwareType \"%1$s\"", name), e);
            throw e;
        } catch (Exception e) {
            log.fatal(String.format("Error initializing SoftwareType \"%1$s\"", name), e);
            throw new EJBException(e);
        }
    }

    /**
     * Copies all four values, including name, which findByName and getLocal match against.
     */
    private void updateFromLocal(SoftwareTypeLocal stLocal) {
        name = stLocal.getName();
        id = stLocal.getId();
        jnlpTimeFixed = stLocal.getJnlpTimeFixed();
        jnlpCalcHash = stLocal.getJnlpCalcHash();
    }

    public SoftwareTypeLocal getLocal() throws FinderException {
        return LocalHomes.getSoftwareTypeHome(false).findByName(name);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getJnlpTimeFixed() {
        return jnlpTimeFixed;
    }

    public boolean getJnlpCalcHash() {
        return jnlpCalcHash;
    }

    /**
     * Does a linear scan over the constants using the loaded names, and returns null for a null or
     * unknown name.
     */
    public static SoftwareType findByName(String name) {
        if (name == null) {
            return null;
        }
        for (SoftwareType st : values()) {
            if (name.equals(st.getName())) {
                return st;
            }
        }
        return null;
    }

    public static SoftwareType findById(Long id) {
        if (id == null) {
            return null;
        }
        for (SoftwareType st : values()) {
            if (id.equals(st.getId())) {
                return st;
            }
        }
        return null;
    }

    public static SoftwareType findByLocal(SoftwareTypeLocal local) {
        if (local == null) {
            return null;
        }
        return findByName(local.getName());
    }

    /**
     * Rereads this constant's row by its current name; a FinderException propagates if the row is
     * gone.
     */
    public void refresh() throws FinderException {
        updateFromLocal(getLocal());
    }

    public static void refreshAll() throws FinderException {
        // Stops at the first missing row, which leaves the remaining constants unrefreshed.
        for (SoftwareType value : values()) {
            value.updateFromLocal(value.getLocal());
        }
    }

    @Override
    public String toString() {
        return String.format("%1$s (%2$d)", getName(), getId());
    }
}
