/*
 * Checks that an admin session login giving a domain id other than the fixture domain's id is
 * refused with InvalidAccountException.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.interfaces.InvalidAccountException;

import org.junit.jupiter.api.Test;

class DomainUserSessionImplTest {

	@Test
	void loginWithTheIdOfAnotherDomainIsRefused() throws Exception {
		// The fixture is closed by try-with-resources even when the assertion fails.
		try (SessionFixture f = new SessionFixture()) {
			// domain "acme" has id 3
			assertThrows(InvalidAccountException.class,
					() -> f.login(CCAdminSessionImpl::new, "AdminSession", "", "domainId", 4L));
		}
	}
}
