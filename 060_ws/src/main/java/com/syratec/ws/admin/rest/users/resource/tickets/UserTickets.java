/*
 * Exposes a POST endpoint that creates a session ticket for one user, limited to the listed
 * administrator and support roles. The path's userId and the JSON body go unchanged to
 * UserTicketsRestService, which builds the whole Response.
 */
package com.syratec.ws.admin.rest.users.resource.tickets;

import com.syratec.ws.admin.rest.users.model.RUserTicket;
import com.syratec.ws.admin.rest.users.services.UserTicketsRestService;

import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@Path(UserTickets.SERVICE_PATH)
@RolesAllowed({
        "SystemAdmin",
        "RootSystemAdmin",
        "Support",
        "ProviderAdmin",
        "RootProviderAdmin"
})
public class UserTickets {

    // The {userId} template is bound to the method's id parameter through @PathParam.
    public static final String SERVICE_PATH = "/users/{userId}/tickets";

    private final UserTicketsRestService service;

    @Inject
    public UserTickets(UserTicketsRestService service) {
        this.service = service;
    }

    @POST
    @Path("/")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            summary = "Creates new ticket for the specified user",
            description = "Creates new ticket for the specified user."
    )
    @GZIP
    public Response setUserTicket(@PathParam("userId") String id, RUserTicket ticket) {
        // The id stays a raw string here; validation and conversion to a numeric key happen in the
        // service.
        return service.createTicket(id, ticket);
    }
}
