package com.syratec.ws.admin.rest.resources.crud.domain;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.ws.admin.rest.common.services.ValidationService;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The REST side of the create/read/update/delete operations on server objects.
 */
public final class RestToVccEntityCrud {

    /**
     * Never instantiated; the class only holds the nested types.
     */
    private RestToVccEntityCrud() {
    }

    /**
     * What every REST operation needs, injected once: the validation of the received models, the
     * admin session of the calling user on the server, and the request contexts.
     */
    public static class AutoWiredEntityCrudDeps {

        private final ValidationService validationService;
        /**
         * A provider, not a session: each request's user has its own session, while this holder is
         * injected once.
         */
        private final Provider<CCExtendedAdminSession> adminSessionProvider;
        private final VccContextFactory vccContextFactory;

        @Inject
        public AutoWiredEntityCrudDeps(ValidationService validationService,
                                       Provider<CCExtendedAdminSession> adminSessionProvider,
                                       VccContextFactory vccContextFactory) {
            this.validationService = validationService;
            this.adminSessionProvider = adminSessionProvider;
            this.vccContextFactory = vccContextFactory;
        }

        public ValidationService getValidationService() {
            return validationService;
        }

        /** The admin session of the user of the current request. */
        public CCExtendedAdminSession getAdminSession() {
            // Looked up on every call. Keep the result no longer than the current request.
            return adminSessionProvider.get();
        }

        public VccContextFactory getVccContextFactory() {
            return vccContextFactory;
        }
    }
}
