/*
 * Checks that creating a session producer refuses a domain user whose password has expired and
 * succeeds once the password is valid. The user home comes from a static lookup, mocked here,
 * which leads from the login's user id to the main user record, its domain and its user.
 */
package com.syratec.cc.users;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserMainLocalHome;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class UserSessionProducerTest {

    /** A domain user whose password has expired gets no session; with a valid password it does. */
    @Test
    void expiredPasswordIsRefusedAtLogin() throws Exception {
        // Try-with-resources closes the static mock so it does not leak into other tests.
        try (MockedStatic<LocalHomes> homes = mockStatic(LocalHomes.class)) {
            UserMainLocalHome home = mock(UserMainLocalHome.class);
            UserMainLocal userMain = mock(UserMainLocal.class);
            UserLocal user = mock(UserLocal.class);
            // The stub answers only getUserMainHome(false); a call with true would get null.
            homes.when(() -> LocalHomes.getUserMainHome(false)).thenReturn(home);
            when(home.findByPrimaryKey(101L)).thenReturn(userMain);
            when(userMain.getName()).thenReturn("jdoe@acme");
            when(userMain.getDomain()).thenReturn(mock(DomainLocal.class));
            when(userMain.getUser()).thenReturn(user);

            LoginProperties props = mock(LoginProperties.class);
            when(props.getUserId()).thenReturn(101L);
            when(props.hasPassword()).thenReturn(true);
            when(props.getUserSessionType()).thenReturn(UserSessionType.ADMIN_SESSION);
            CallCenterService ccs = mock(CallCenterService.class);

            // Only the expiry flag changes between the two attempts, so it alone decides the
            // refusal.
            when(user.isPasswordExpired()).thenReturn(true);
            assertThrows(PwdExpairedException.class, () -> new UserSessionProducer().createSessionProducer(ccs, props));

            when(user.isPasswordExpired()).thenReturn(false);
            // A fresh producer with the same stubs gets a session once the password is no longer
            // expired.
            assertNotNull(new UserSessionProducer().createSessionProducer(ccs, props));
        }
    }
}
