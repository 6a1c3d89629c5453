/*
 * Checks that MigrationUtils.updateProviderForDomain reports an access-denied SQL error from
 * getConnection as a RuntimeException, with the transaction start replaced through a static mock.
 */
package com.syratec.inf;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class MigrationUtilsTest {

    @Test
    void updateProviderForDomainReportsAnSqlErrorThatIsNotRetried() throws Exception {
        DataSource dataSource = mock(DataSource.class);
        // An access-denied error, which the test expects to be reported to the caller instead of
        // being retried.
        when(dataSource.getConnection()).thenThrow(new SQLException("Access denied", "28000", 1045));
        try (MockedStatic<TransactionUtils> tx = mockStatic(TransactionUtils.class)) {
            // The static mock is active only inside this try block, and beginJoinableTransaction
            // returns a mocked transaction.
            tx.when(TransactionUtils::beginJoinableTransaction).thenReturn(mock(Transaction.class));
            assertThrows(RuntimeException.class, () -> MigrationUtils.updateProviderForDomain(dataSource, 3L, 7L));
        }
    }
}
