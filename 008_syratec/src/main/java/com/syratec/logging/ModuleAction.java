/*
 * Enumerates loggable actions, each tied to one Module. Each constant builds a MetaModuleAction
 * whose meta name is the constant's name and whose display name is the string argument. While
 * being constructed, each constant also files itself under its module in Holder's multimap, which
 * getModuleActions reads. Display names repeat across modules, as "Start" does, so only the meta
 * name tells those actions apart. Creating an action's entity first resolves its module's entity.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.interfaces.ModuleActionLocal;
import com.syratec.logging.interfaces.ModuleActionLocalHome;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;

import javax.ejb.CreateException;

public enum ModuleAction implements MetaElement {
    DOMAIN_REDEPLOY("Redeploy", Module.DOMAINS),
    BOARD_SHUTDOWN("Shutdown", Module.BOARDS_MANAGEMENT),
    BOARD_START("Start", Module.BOARDS_MANAGEMENT),
    BOARD_RESTART("Restart", Module.BOARDS_MANAGEMENT),

    BOARD_COMPONENT_REASSIGN_CHANNELS("Reassign Channels", Module.BOARDS),
    BOARD_COMPONENT_START("Start", Module.BOARDS),
    BOARD_COMPONENT_FORCED_SHUTDOWN("Forced Shutdown", Module.BOARDS),
    BOARD_COMPONENT_GRACEFUL_SHUTDOWN("Graceful Shutdown", Module.BOARDS),
    BOARD_COMPONENT_RESET("Reset", Module.BOARDS),

    SERVER_STOP("Stop Server", Module.SERVERS),
    SERVER_START("Start Server", Module.SERVERS),
    SERVER_SYNC("Sync Server", Module.SERVERS),
    SERVER_MESSAGE("Broadcast Message", Module.SERVERS),
    
     DOMAIN_SWITCHOVER("Start Switchover", Module.HAMANAGER),
    DOMAIN_IS_STARTED("Domain is Started", Module.HAMANAGER),
     UNKNOWN_HA_ACTION("Unknown HA Action", Module.HAMANAGER),
    
    
    LOGIN_TO_AGENT("Login to Agent", Module.USER_SESSION_MANAGER),
    LOGIN_TO_ADMIN("Login to Administrator", Module.USER_SESSION_MANAGER),
    LOGIN_TO_SUPERVISOR("Login to Supervisor", Module.USER_SESSION_MANAGER);

    private final MetaModuleAction metaModuleAction;

    /**
     * For example, BOARD_START gets meta name "BOARD_START" and name "Start", and is filed under
     * BOARDS_MANAGEMENT.
     */
    ModuleAction(String name, Module module) {
        this.metaModuleAction = new MetaModuleAction(this.name(), name, module);
        Holder.MODULE_ACTIONS.put(module, this);
    }

    @Override
    public String getMetaName() {
        return this.metaModuleAction.getMetaName();
    }

    @Override
    public String getName() {
        return this.metaModuleAction.getName();
    }

    ModuleActionLocal getEJBModuleAction() {
        return this.metaModuleAction.getEJBMetaElement();
    }

    /**
     * Returns a read-only view of the module's entry in the multimap. Guava gives an empty
     * collection rather than null for a module with no actions, and HashMultimap keeps no order.
     */
    public static Collection<ModuleAction> getModuleActions(Module module) {
        return Collections.unmodifiableCollection(Holder.MODULE_ACTIONS.get(module));
    }

    private static class MetaModuleAction extends BaseMetaElement<ModuleActionLocal> {

        private final Module module;

        protected MetaModuleAction(String metaName, String name, Module module) {
            // As in Module, the local home is looked up while the constant is being built.
            super(metaName, name, getLocalHome());
            this.module = module;
        }

        @Override
        protected ModuleActionLocal createEJBMetaElement() throws CreateException {
            // The module's entity is fetched first so the action entity is created linked to it.
            return getLocalHome().create(getMetaName(), getName(), this.module.getEJBModule());
        }

        private static ModuleActionLocalHome getLocalHome() {
            return LocalHomes.getModuleActionHome(true);
        }
    }

    // Kept in a nested class so the map exists when the enum constructors run.
    protected static final class Holder {
        /**
         * A set multimap, so each module holds a given action at most once.
         */
        protected static final Multimap<Module, ModuleAction> MODULE_ACTIONS = HashMultimap.create();

        private Holder() {
        }

    }

}
