/*
 * Lists a fixed set of applications. Each one wraps a MetaApp that uses the constant's name (for
 * example SAT_REST_API) as the meta name and the label ("SAT REST API") as the display name.
 * getEJBApp returns the matching LogAppLocal entity, which BaseMetaElement finds by meta name or
 * creates on first use.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.interfaces.LogAppLocal;
import com.syratec.logging.interfaces.LogAppLocalHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public enum Application implements MetaElement {
    SAT("SAT"),
    SAT_REST_API("SAT REST API"),
    HAMANAGER("HAManager"),
    VCC("VCC"),
    VCC_ADMIN("VCC Administrator");

    private final MetaApp metaApp;

    Application(String name) {
        metaApp = new MetaApp(toString(), name);
    }

    @Override
    public String getName() {
        return metaApp.getName();
    }

    @Override
    public String getMetaName() {
        return metaApp.getMetaName();
    }

    public LogAppLocal getEJBApp() {
        return metaApp.getEJBMetaElement();
    }

    private static class MetaApp extends BaseMetaElement<LogAppLocal> {
        public MetaApp(String metaName, String name) {
            // The lambda fetches the LogAppLocalHome again on each lookup instead of capturing one
            // home when the constant is built.
            super(metaName, name, mn -> getLocalHome().locateByMetaName(mn));
        }

        @Override
        protected LogAppLocal createEJBMetaElement() throws CreateException {
            return getLocalHome().create(getMetaName(), getName());
        }

        private static LogAppLocalHome getLocalHome() throws EJBException {
            return LocalHomes.getLogAppHome(true);
        }
    }
}
