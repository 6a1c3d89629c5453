/*
 * Unless dry-run is set, sets bit 22 in the flags of every dnis row of the partition; the bitwise
 * OR leaves the other bits unchanged, so running it again gives the same result.
 */
package com.syratec.rr.dataexport;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.rr.util.ExecutablePhase;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class DoNotDelDnisFromSBCPhase implements ExecutablePhase<Exception> {

    private final boolean dryRun;
    private final long partitionId;

    public DoNotDelDnisFromSBCPhase(boolean dryRun, long partitionId) {
        this.dryRun = dryRun;
        this.partitionId = partitionId;
    }

    @Override
    public void execute() throws Exception {
        // In dry-run mode nothing is opened or written.
        if (!dryRun) {
            try (
                    final Connection conn = DBCon.getAppConnection(true)
            ) {
                try (
                        final PreparedStatement st = conn.prepareStatement("UPDATE dnis SET flags = flags | ( 1 << ? )  WHERE partition_fk = ?")
                ) {
                    // bit index of the flag that keeps the DNIS from being deleted from the SBC
                    st.setInt(1, 22);
                    st.setLong(2, partitionId);
                    st.executeUpdate();
                }
            }
        }
    }
}
