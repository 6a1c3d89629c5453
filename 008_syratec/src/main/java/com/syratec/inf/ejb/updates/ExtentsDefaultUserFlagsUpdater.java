package com.syratec.inf.ejb.updates;

import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.util.FlagsUtil;

import java.sql.SQLException;

/**
 * Domain updater that resets the default user flags stored in extents.
 * @see #run()
 */
public class ExtentsDefaultUserFlagsUpdater extends LocalDomainUpdater {

    public ExtentsDefaultUserFlagsUpdater() {
        // Constructor flags are passed to LocalDomainUpdater as given.
        super(true, false);
    }

    /**
     * <p>Update the extents rows of the domain's account, to set the flag value to the definition in {@link UserAttributes}.
     */
    @Override
    public void run() throws SQLException {

        // Only the first three flag words are written, one per extents column.
        long[] flags = FlagsUtil.castFlags(UserAttributes.getDefaultUserFlags());
        // Values are formatted straight into the SQL as numbers (%d), so no quoting applies.
        String sql = String.format("UPDATE extents " +
                "SET user_def_flags=%1$d, user_def_flags2=%2$d, user_def_flags3=%3$d " +
                "WHERE account_fk=%4$d", flags[0], flags[1], flags[2], domain.accountId);

        log.trace("going to execute sql: " + sql);

        mainStmt.executeUpdate(sql);
    }

}
