/*
 * Turns a REST ticket request into a backend call. It validates the body, converts the path's user
 * id to a numeric key, calls UserTicketsService with the admin session and an error context, and
 * returns the request object with its ticket filled in.
 */
package com.syratec.ws.admin.rest.users.services;

import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.resources.crud.domain.KeyMapper;
import com.syratec.ws.admin.rest.resources.crud.domain.RestToVccEntityCrud;
import com.syratec.ws.admin.rest.users.model.RUserTicket;

import javax.ws.rs.core.Response;

public class UserTicketsRestService {

    private static final RObjectKind objectType = RObjectKind.USER_TICKET;

    private final UserTicketsService service;
    private final RestToVccEntityCrud.AutoWiredEntityCrudDeps autoWiredEntityCrudDeps;

    public UserTicketsRestService(UserTicketsService service,
                                  RestToVccEntityCrud.AutoWiredEntityCrudDeps autoWiredEntityCrudDeps) {
        this.service = service;
        this.autoWiredEntityCrudDeps = autoWiredEntityCrudDeps;
    }

    public Response createTicket(String userId, RUserTicket ticket) {
        // Runs first, with create-group rules such as the NotNull on softwareName, before any key
        // conversion or backend call.
        autoWiredEntityCrudDeps.getValidationService().validateForCreate(ticket);
        // Converts the string user id from the path into the Long key the backend expects, using
        // USER_TICKET as the object kind.
        final Long id = KeyMapper.longKeyMapper().toVccKey(userId, objectType);
        String createdTicket = service.createTicket(
                id,
                ticket.getSoftwareName(),
                autoWiredEntityCrudDeps.getAdminSession(),
                autoWiredEntityCrudDeps.getVccContextFactory().createForId(objectType.toString(), userId)
        );
        ticket.setTicket(createdTicket);
        // Returns the same object the client sent, now with its ticket set, as a 200 OK response.
        return Response.ok(ticket).build();
    }
}
