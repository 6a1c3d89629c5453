/*
 * Checks that DomainPasswordBlacklist for domain 1 refuses to update or remove an entry whose id
 * belongs to another domain. The domain home can still find entry 99 by key, but the domain's own
 * list holds only id 5, so both calls must throw PasswordBlacklistException and the foreign entry
 * must stay untouched.
 */
package com.syratec.inf;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocal;
import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocalHome;
import com.syratec.inf.interfaces.BlacklistedPasswordLocalHome;
import com.syratec.inf.interfaces.BlacklistedPasswordMatchType;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.inf.interfaces.VccConfig;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class DomainPasswordBlacklistTest {

	@Test
	void entryOfAnotherDomainIsNeitherUpdatedNorRemoved() throws Exception {
		DomainBlacklistedPasswordLocalHome domainLH = mock(DomainBlacklistedPasswordLocalHome.class);
		DomainBlacklistedPasswordLocal otherDomainsEntry = mock(DomainBlacklistedPasswordLocal.class);
		// Entry 99 is still found by primary key, so a failed lookup cannot explain the rejection;
		// only id 5 is listed for domain 1.
		when(domainLH.findByPrimaryKey(99L)).thenReturn(otherDomainsEntry);
		when(domainLH.findByDomainId(1L)).thenReturn(Collections.singletonList(
				new BlacklistedPasswordValue(5L, "secret", BlacklistedPasswordMatchType.EXACT)));
		// Besides domain id 1 and the domain home, the arguments are unstubbed mocks and a
		// supplier returning null.
		DomainPasswordBlacklist blacklist = new DomainPasswordBlacklist(mock(BlacklistedPasswordLocalHome.class), 1L,
				domainLH, () -> null, mock(VccConfig.class), mock(VccConfig.class));
		BlacklistedPasswordValue value = new BlacklistedPasswordValue(99L, "password1", BlacklistedPasswordMatchType.EXACT);

		assertThrows(PasswordBlacklistException.class, () -> blacklist.update(value));
		assertThrows(PasswordBlacklistException.class, () -> blacklist.remove(value));

		// The exceptions alone would not prove the entry was untouched; these checks show neither
		// change reached it before the throw.
		verify(otherDomainsEntry, never()).setValue(any());
		verify(otherDomainsEntry, never()).remove();
	}
}
