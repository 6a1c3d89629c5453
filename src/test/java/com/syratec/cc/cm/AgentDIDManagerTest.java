/*
 * Drives AgentDIDManager through its user storage change listener, then checks which users get a
 * DID and a DNIS listener on the channel service. The DID is the name of the DNIS found by the
 * user's DNIS id. Each test installs the DNIS home in the LocalHomes cache overlay, and the
 * overlay is cleared afterwards so one test's stubs don't leak into another. One test covers a
 * user who loses the agent role in the same update as a new agent; the other covers a user who
 * never had that role.
 */
package com.syratec.cc.cm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyCollection;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISLocalHome;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.interfaces.DNISListener;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AgentDIDManagerTest {

    @AfterEach
    void tearDown() {
        // The overlay is static state in LocalHomes, so it has to be cleared after every test.
        LocalHomes.clearCacheOverlay();
    }

    /**
     * Role ids run 1, 2, ... in the order the names are given; for example, roles ("Agent") gives
     * a single RoleValue(1, "Agent").
     */
    private static UserValue user(long id, String name, Long dnisId, String... roles) {
        UserValue user = new UserValue();
        user.setId(id);
        user.setName(name);
        user.setDnisId(dnisId);
        RoleValue[] roleValues = new RoleValue[roles.length];
        for (int i = 0; i < roles.length; i++) {
            roleValues[i] = new RoleValue((long) i + 1, roles[i]);
        }
        user.setRoles(roleValues);
        return user;
    }

    @Test
    void usersAfterOneWhoLostTheAgentRoleAreStillHandled() {
        DNISLocalHome dnisHome = mock(DNISLocalHome.class);
        DNISValue first = new DNISValue();
        first.setId(10L);
        first.setName("5550010");
        DNISValue second = new DNISValue();
        second.setId(20L);
        second.setName("5550020");
        // This is consecutive stubbing: the first DNIS lookup returns DNIS 10, and every later one
        // returns DNIS 20.
        when(dnisHome.getDNISValuesByIDs(anyCollection())).thenReturn(List.of(first), List.of(second));
        LocalHomes.addToCacheOverlay(dnisHome, false, DNISLocalHome.class);

        @SuppressWarnings("unchecked")
        ObjectStorage<UserValue> users = mock(ObjectStorage.class);
        ChannelService cs = mock(ChannelService.class);
        AgentDIDManager manager = new AgentDIDManager(users, cs, 7L, mock(CallManagerImpl.class));

        manager.changeListener.onObjectStorageChanged(new ObjectStorageChangeEvent<>(users,
                ObjectStorageChangeEvent.Action.UPDATE, List.of(user(1L, "anna", 10L, "Agent"))));
        // After the first update anna is an agent, and her DID is the name of DNIS 10.
        assertEquals("5550010", manager.getAgentDID(1L));

        // anna is no longer an agent; bob, later in the same event, is a new agent with a DID
        manager.changeListener.onObjectStorageChanged(new ObjectStorageChangeEvent<>(users,
                ObjectStorageChangeEvent.Action.UPDATE,
                Arrays.asList(user(1L, "anna", 10L, "Supervisor"), user(2L, "bob", 20L, "Agent"))));

        // Both users in the second event are handled: anna's DID and its listener are removed, and
        // bob, listed after her, still gets his listener and his DID.
        assertNull(manager.getAgentDID(1L));
        verify(cs).removeListenersForDNIS("5550010");
        verify(cs).addDNISListener(eq("5550020"), any(DNISListener.class), anyLong(), anyBoolean());
        assertEquals("5550020", manager.getAgentDID(2L));
    }

    @Test
    void userWithoutTheAgentRoleGetsNoDidListener() {
        DNISLocalHome dnisHome = mock(DNISLocalHome.class);
        DNISValue dnis = new DNISValue();
        dnis.setId(30L);
        dnis.setName("5550030");
        when(dnisHome.getDNISValuesByIDs(anyCollection())).thenReturn(List.of(dnis));
        LocalHomes.addToCacheOverlay(dnisHome, false, DNISLocalHome.class);

        @SuppressWarnings("unchecked")
        ObjectStorage<UserValue> users = mock(ObjectStorage.class);
        ChannelService cs = mock(ChannelService.class);
        AgentDIDManager manager = new AgentDIDManager(users, cs, 7L, mock(CallManagerImpl.class));

        manager.changeListener.onObjectStorageChanged(new ObjectStorageChangeEvent<>(users,
                ObjectStorageChangeEvent.Action.UPDATE, List.of(user(3L, "carl", 30L, "Supervisor"))));

        assertNull(manager.getAgentDID(3L));
        // never() with matchers for every argument means that no listener was added for any DNIS.
        verify(cs, never()).addDNISListener(any(), any(DNISListener.class), anyLong(), anyBoolean());
    }
}
