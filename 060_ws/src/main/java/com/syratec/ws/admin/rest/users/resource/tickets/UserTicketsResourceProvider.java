/*
 * Singleton that builds one UserTickets resource by hand from the injected ticket service and CRUD
 * dependencies, then hands out that same instance on every call.
 */
package com.syratec.ws.admin.rest.users.resource.tickets;

import com.syratec.ws.admin.rest.resources.crud.domain.RestToVccEntityCrud;
import com.syratec.ws.admin.rest.users.services.UserTicketsRestService;
import com.syratec.ws.admin.rest.users.services.UserTicketsService;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserTicketsResourceProvider {

    private final UserTickets resource;

    @Inject
    @VisibleForTesting
    UserTicketsResourceProvider(UserTicketsService service,
                                RestToVccEntityCrud.AutoWiredEntityCrudDeps autoWiredEntityCrudDeps) {
        // Wires the chain resource, then rest service, then backend service once, so all requests
        // share a single resource object.
        resource = new UserTickets(new UserTicketsRestService(service, autoWiredEntityCrudDeps));
    }

    public UserTickets getResource() {
        return resource;
    }
}
