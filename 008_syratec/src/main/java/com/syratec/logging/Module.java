/*
 * Enumerates the modules whose actions are logged. Each constant wraps a MetaModule: its meta name
 * is the constant's name and its display name is the string argument. For example, BOARDS has meta
 * name "BOARDS" and name "TSM". getEJBModule exposes the backing entity to ModuleAction within the
 * package.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.interfaces.ModuleLocal;
import com.syratec.logging.interfaces.ModuleLocalHome;

import javax.ejb.CreateException;

public enum Module implements MetaElement {
    DOMAINS("Domains"),
    BOARDS_MANAGEMENT("Boards"),
    SERVERS("Servers"),
    BOARDS("TSM"),
    HAMANAGER("HAManager"),
    USER_SESSION_MANAGER("User Session Manager");

    private final MetaModule metaModule;
    
    Module(String name) {
        this.metaModule = new MetaModule(this.name(), name);
    }

    @Override
    public String getMetaName() {
        return this.metaModule.getMetaName();
    }

    @Override
    public String getName() {
        return this.metaModule.getName();
    }

    ModuleLocal getEJBModule() {
        return this.metaModule.getEJBMetaElement();
    }
    
    private static class MetaModule extends BaseMetaElement<ModuleLocal> {
        
        protected MetaModule(String metaName, String name) {
            // getLocalHome() is evaluated here, so LocalHomes.getModuleHome(true) runs for each
            // constant as the enum initializes, unlike the deferred lambda in MetaObject.
            super(metaName, name, getLocalHome());
        }
        
        @Override
        protected ModuleLocal createEJBMetaElement() throws CreateException {
            return getLocalHome().create(getMetaName(), getName());
        }
        
        private static ModuleLocalHome getLocalHome() {
            return LocalHomes.getModuleHome(true);
        }
    }

}
