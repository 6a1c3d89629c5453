/*
 * Sends POST /users/15/tickets through an in-memory RESTEasy dispatcher and checks status and body
 * per role and input. post builds a new dispatcher for each call, with role checks, Jackson JSON
 * and the exception mapper registered, wires the resource to the mocked admin session and sets a
 * SecurityContext holding one role. The tests stub createUserSessionTicket on that mock: an
 * allowed role gets a ticket, DomainAdmin gets 403, a missing softwareName gets 400 and an unknown
 * user gets 404.
 */
package com.syratec.ws.admin.rest.users.resource.tickets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.ws.admin.rest.common.exception.RestAdminExceptionMapper;
import com.syratec.ws.admin.rest.common.services.ValidationService;
import com.syratec.ws.admin.rest.resources.crud.domain.RestToVccEntityCrud;
import com.syratec.ws.admin.rest.resources.crud.domain.VccContextFactory;
import com.syratec.ws.admin.rest.users.services.UserTicketsService;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Set;

import javax.ejb.ObjectNotFoundException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.core.SynchronousDispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.interceptors.RoleBasedSecurityFeature;
import org.junit.jupiter.api.Test;

/** POST users/{userId}/tickets, dispatched by RESTEasy with the roles check on, as the web services run. */
class UserTicketsTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets a fresh mock and its
	 * stubs stay in that test.
	 */
	private final CCExtendedAdminSession adminSession = mock(CCExtendedAdminSession.class);

	private MockHttpResponse post(String role, String body) throws Exception {
		Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
		// RoleBasedSecurityFeature checks the resource's role annotations against the
		// SecurityContext set below.
		dispatcher.getProviderFactory().register(RoleBasedSecurityFeature.class);
		dispatcher.getProviderFactory().register(JacksonJsonProvider.class);
		dispatcher.getProviderFactory().register(RestAdminExceptionMapper.class);
		// The admin session supplier returns the test's mock, so every ticket call lands on it.
		RestToVccEntityCrud.AutoWiredEntityCrudDeps deps = new RestToVccEntityCrud.AutoWiredEntityCrudDeps(
				new ValidationService(), () -> adminSession, new VccContextFactory());
		dispatcher.getRegistry().addSingletonResource(
				new UserTicketsResourceProvider(new UserTicketsService(), deps).getResource());
		((SynchronousDispatcher) dispatcher).getDefaultContextObjects().put(SecurityContext.class, as(role));

		MockHttpRequest request = MockHttpRequest.post("/users/15/tickets")
				.contentType(MediaType.APPLICATION_JSON_TYPE).accept(MediaType.APPLICATION_JSON_TYPE)
				.content(body.getBytes(StandardCharsets.UTF_8));
		MockHttpResponse response = new MockHttpResponse();
		dispatcher.invoke(request, response);
		return response;
	}

	@Test
	void aProviderAdminGetsATicketForTheUserOfThePath() throws Exception {
		// The stub matches only user 15, from the path, and "WebAgent", from the body.
		when(adminSession.createUserSessionTicket(15L, "WebAgent")).thenReturn("t-123");

		MockHttpResponse response = post("ProviderAdmin", "{\"softwareName\":\"WebAgent\"}");

		// The body is passed as the failure message, so a wrong status shows the server's answer.
		assertEquals(200, response.getStatus(), response.getContentAsString());
		assertTrue(response.getContentAsString().contains("\"ticket\":\"t-123\""), response.getContentAsString());
	}

	@Test
	void otherRolesAndIncompleteRequestsGetNoTicket() throws Exception {
		// DomainAdmin is refused by the role check; RootProviderAdmin passes it, but the empty
		// body lacks softwareName and the 400 body names the field.
		assertEquals(403, post("DomainAdmin", "{\"softwareName\":\"WebAgent\"}").getStatus());
		MockHttpResponse noSoftware = post("RootProviderAdmin", "{}");
		assertEquals(400, noSoftware.getStatus());
		assertTrue(noSoftware.getContentAsString().contains("softwareName"), noSoftware.getContentAsString());

		// Neither refused request may reach the admin session.
		verify(adminSession, never()).createUserSessionTicket(anyLong(), any());
	}

	@Test
	void anUnknownUserIsNotFound() throws Exception {
		// The session's ObjectNotFoundException must come back to the client as 404.
		when(adminSession.createUserSessionTicket(15L, "WebAgent")).thenThrow(new ObjectNotFoundException("15"));

		assertEquals(404, post("RootProviderAdmin", "{\"softwareName\":\"WebAgent\"}").getStatus());
	}

	private static SecurityContext as(String role) {
		return new SecurityContext() {
			public Principal getUserPrincipal() {
				return () -> "admin";
			}

			public boolean isUserInRole(String r) {
				// Only the single given role answers true; the name "admin", the secure flag and
				// the basic scheme are fixed.
				return Set.of(role).contains(r);
			}

			public boolean isSecure() {
				return true;
			}

			public String getAuthenticationScheme() {
				return BASIC_AUTH;
			}
		};
	}
}
