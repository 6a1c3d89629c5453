package com.syratec.inf.interfaces;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** Reading the agent statistics of a partition. */
class AgentStatsUtilTest {

    /** A database that cannot be reached fails the read rather than reading as no statistics. */
    @Test
    void unreachableDatabaseFailsTheRead() {
        assertThrows(IllegalStateException.class, () -> AgentStatsUtil.getByPartitionId(1L, () -> {
            throw new SQLException("Connection refused");
        }));
    }
}
