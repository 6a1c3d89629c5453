/*
 * Checks that an admin session forwards skill removal to the skill manager along with the admin's
 * identity. While the server reports migrating, the session refuses the change and never calls the
 * manager.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.VCCServerRuntimeException;

import org.junit.jupiter.api.Test;

class CCAdminSessionImplTest {

	@Test
	void removeSkillPassesThroughItsAdviceToTheSkillManagerAsTheAdmin() throws Exception {
		// try-with-resources closes the fixture after the test.
		try (SessionFixture f = new SessionFixture()) {
			CCAdminSessionImpl admin = f.login(CCAdminSessionImpl::new, "AdminSession", "");

			admin.removeSkill("Sales");

			// The identity the test expects for the logged-in admin is id 7 with role DomainAdmin.
			verify(f.ccs.getSkillManager()).removeSkill("Sales", new RoledId(7L, "DomainAdmin"));
		}
	}

	@Test
	void changesAreRefusedWhileTheManagerSwitchesOver() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCAdminSessionImpl admin = f.login(CCAdminSessionImpl::new, "AdminSession", "");
			// Migration is switched on after login, so only the removal meets it.
			when(f.ccs.isMigrating()).thenReturn(true);

			VCCServerRuntimeException e = assertThrows(VCCServerRuntimeException.class,
					() -> admin.removeSkill("Sales"));

			// The message must mention read-only mode, and it doubles as the failure text.
			assertTrue(e.getMessage().contains("read-only mode"), e.getMessage());
			// The refusal must come before any call to the skill manager.
			verify(f.ccs.getSkillManager(), never()).removeSkill(any(), any());
		}
	}
}
