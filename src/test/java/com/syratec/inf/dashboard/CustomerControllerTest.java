/*
 * Checks that reloading a user through the controller's user cache both returns the reloaded
 * entity and stores it in the cache map. A mocked connection answers the query selecting
 * u.full_name with one user row, id 9 named bob, and every other query with an empty result.
 */
package com.syratec.inf.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.dashboard.data.AgentEntityValue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class CustomerControllerTest {

    @Test
    void reloadEntityStoresAndReturnsTheReloadedUser() throws Exception {
        ResultSet users = mock(ResultSet.class);
        // The first next() finds the row and the second ends the result set.
        when(users.next()).thenReturn(true, false);
        when(users.getLong(1)).thenReturn(9L);
        when(users.getString(2)).thenReturn("bob");
        ResultSet empty = mock(ResultSet.class);
        Statement stmt = mock(Statement.class);
        // Queries are told apart by their text. Any other query the reload runs gets a mocked
        // result set whose next() is false by default, so it sees no rows.
        when(stmt.executeQuery(anyString())).thenAnswer(inv ->
                ((String) inv.getArgument(0)).contains("u.full_name") ? users : empty);
        Connection conn = mock(Connection.class);
        when(conn.createStatement()).thenReturn(stmt);

        // getCustomerDBConnection is overridden so the controller reads through the mocked
        // connection.
        CustomerController controller = new CustomerController(null, 3L) {
            @Override
            public Connection getCustomerDBConnection() {
                return conn;
            }
        };

        AgentEntityValue reloaded = controller.userCache.reloadEntity(9L);

        assertNotNull(reloaded);
        // The stored entry under key 9 must carry the name read from column 2.
        assertEquals("bob", controller.userCache.getMap().get(9L).getName());
    }
}
