/*
 * Sets or clears numbered user flag bits for one domain, and can also update the domain's default
 * flags. run first changes the numeric flag columns, in user_cust when the database is user-split
 * and in user otherwise. It then rewrites the character-string flags of user_profile once per bit,
 * and optionally ORs or ANDs masks into extents. The optional condition bits and required role
 * narrow which rows change, and they are set with chained setters before run. FlagsUtil turns the
 * bit numbers into one mask per column, flags through flags4.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.util.FlagsUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserFlagsUpdater extends LocalDomainUpdater {

    private final boolean turnOn;
    /**
     * Bit numbers are given as one flat list, and FlagsUtil decides which column each bit falls
     * into.
     */
    final int[] bitsToChange;
    int[] conditionBitsOn;
    int[] conditionBitsOff;
    String conditionRolePresent;
    /**
     * True by default, which sends run to user_cust on the customer statement instead of user on
     * the main statement.
     */
    private boolean userSplittedDb = true;
    final boolean updateDefaults;
    /**
     * When false, the flags4 and user_def_flags4 columns are left out of every generated
     * statement.
     */
    private boolean haveFlags4 = false;
    
    /**
     * With only bits given, the bits are turned on and the defaults are left alone.
     */
    public UserFlagsUpdater (int...bitsToChange) {
        this(true,bitsToChange);
    }
    public UserFlagsUpdater (boolean turnOn,int...bitsToChange) {
        this(turnOn,false,bitsToChange);
    }

    public UserFlagsUpdater (boolean turnOn,boolean updateDefaults,int...bitsToChange) {
        super(true,true);
        this.turnOn=turnOn;
        this.bitsToChange=bitsToChange;
        this.updateDefaults = updateDefaults;
    }

    public UserFlagsUpdater setConditionBitsOn(int ... flagsShouldBeOn) {
        this.conditionBitsOn = flagsShouldBeOn;
        return this;
    }
    public UserFlagsUpdater setConditionBitsOff(int ... flagsShouldBeOff ) {
        this.conditionBitsOff = flagsShouldBeOff;
        return this;
    }

    public UserFlagsUpdater setUserSplittedDBversion(boolean userSplittedDb) {
        this.userSplittedDb=userSplittedDb;
        return this;
    }

    public UserFlagsUpdater setConditionRolesPresent(String roleToHave) {
        this.conditionRolePresent = roleToHave;
        return this;
    }

    /**
     * Builds extra AND clauses for the numeric flag columns. Each mask is made by setting the
     * listed bits in 0. (col & m)=m requires all of those bits to be set, and (col & m)=0 requires
     * all of them to be clear. A column with no listed bits gets mask 0, and both tests pass for
     * it, so it adds no restriction.
     */
    private String getConditionSQL(String conditionRolePresent) {
        StringBuilder condition = new StringBuilder();
        if (conditionBitsOn != null) {
            condition.append(" AND ");
            condition.append(
                String.format(
                    "(flags & %1$d)=%1$d AND (flags2 & %2$d)=%2$d AND (flags3 & %3$d)=%3$d",
                    FlagsUtil.setFlags(0, true, conditionBitsOn),
                    FlagsUtil.setFlags2(0,true,conditionBitsOn),
                    FlagsUtil.setFlags3(0,true,conditionBitsOn)
                )
            );
            if (haveFlags4) {
                condition.append(
                    String.format(
                        " AND (flags4 & %1$d)=%1$d",
                        FlagsUtil.setFlags4(0,true,conditionBitsOn)
                    )
                );
            }
        }
        if (conditionBitsOff != null) {
            condition.append(" AND ");
            condition.append(
                String.format(
                    "(flags & %1$d)=0 AND (flags2 & %2$d)=0 AND (flags3 & %3$d)=0 ",
                    FlagsUtil.setFlags(0, true, conditionBitsOff),
                    FlagsUtil.setFlags2(0,true,conditionBitsOff),
                    FlagsUtil.setFlags3(0,true,conditionBitsOff)
                )
            );
            if (haveFlags4) {
                condition.append(
                    String.format(
                        " AND (flags4 & %1$d)=0",
                        FlagsUtil.setFlags4(0,true,conditionBitsOff)
                    )
                );
            }
        }        
        // This correlated subquery refers to user.id, so it only works in the UPDATE user
        // statement. updateUserCustTable passes null and filters by role itself.
        if (conditionRolePresent != null) {
            condition.append(" AND EXISTS (")
                .append("select 1 ")
                .append(" from user_roles ur join role r on r.id=ur.role_fk ")
                .append(" where ur.user_fk=user.id and r.name='").append(conditionRolePresent).append("' )");
        }

        return condition.toString();
    }

    /**
     * Tests a single character of a '0'/'1' flag string, where SQL positions are 1-based. For
     * example, bit 3 on gives SUBSTRING(flags,4,1)='1'. The off test is !='1', so it also matches
     * when the string is too short to contain that bit.
     */
    static String getStringBitConditionSQL(String fieldName,int bit,boolean value) {
        return "SUBSTRING("+fieldName+","+(bit+1)+",1)"+(value?"='1'":"!='1'");
    }

    /**
     * Builds the same kind of conditions for the string flags of user_profile, one clause per bit.
     */
    String getStringBitConditionSQL() throws SQLException {
        StringBuilder condition = new StringBuilder();
        if (conditionBitsOn != null) {
            for (int bit : conditionBitsOn) {
                condition.append(" AND ");
                condition.append(getStringBitConditionSQL("flags",bit,true));
            }
        }
        if (conditionBitsOff != null) {
            for (int bit : conditionBitsOff) {
                condition.append(" AND ");
                condition.append(getStringBitConditionSQL("flags",bit,false));
            }
        }
        if (conditionRolePresent != null) {
            // The role id comes from the main connection and is used as a literal in the
            // customer-side subquery. A missing role throws, which stops run before any profile is
            // updated.
            Long roleId = SqlUtil.executeQueryReturningSingleLong(
                mainStmt.getConnection(),
                "select id from role where name=?",
                new Object[] { conditionRolePresent }
            );
            if (roleId == null) {
                log.error("Role "+conditionRolePresent+" not found in database");
                throw new SQLException("Role "+conditionRolePresent+" not found in database");
            }
            condition.append(" AND EXISTS (")
                .append("select 1 ")
                .append(" from user_profile_roles upr")
                .append(" where upr.user_profile_fk=user_profile.id and upr.role_fk="+roleId+")");
        }
        return condition.toString();
    }

    /**
     * Replaces the character at 0-based index bitNumber. RPAD pads or cuts the string to bitNumber
     * characters, the new digit is appended, and the rest from position bitNumber+2 follows. For
     * example, '0000' with bit 2 set gives '00' + '1' + '0' = '0010', and '0' with bit 2 set gives
     * '00' + '1' + '' = '001'.
     */
    static String setStringBitSQL(String fieldName,int bitNumber,boolean isSet) {
        return "CONCAT(RPAD("+fieldName+","+bitNumber+",'0'),'"+(isSet?"1":"0")+"',SUBSTRING("+fieldName+","+bitNumber+"+2,char_length("+fieldName+")-"+bitNumber+"-1))";
    }

    public UserFlagsUpdater setHaveFlags4(boolean haveFlags4) {
        this.haveFlags4 = haveFlags4;
        return this;
    }
    
    /**
     * The order is user rows first, then user profiles, then the extents defaults on the main
     * statement.
     */
    public void run() throws SQLException {    
        if (userSplittedDb) {
            updateUserCustTable();
        }
        else {
            updateUserTable();
        }   
        
        // Each bit gets its own UPDATE, and each one applies the full profile condition again.
        for (final int bit :bitsToChange) {
            final String sql = "UPDATE user_profile SET flags = "+setStringBitSQL("flags", bit, turnOn) + " WHERE domain_fk="+domain.domainId+getStringBitConditionSQL();
            log.trace("going to execute sql: " + sql);
            customerStmt.executeUpdate(sql);
        }

        if (updateDefaults) {
            // To turn bits on, OR in a mask built by setting the bits in 0. To turn them off, AND
            // with all ones except the listed bits, so the listed bits are cleared and all others
            // are kept.
            long flag = turnOn ? 0 : 0xFFFFFFFFFFFFFFFFL;
            String logicalOp = turnOn ? "|" : "&";
            StringBuilder sql = new StringBuilder();
            sql.append(
                String.format(
                    "UPDATE extents SET user_def_flags  = user_def_flags %1$s %2$d, user_def_flags2 = user_def_flags2 %1$s %3$d, user_def_flags3 = user_def_flags3 %1$s %4$d", 
                    logicalOp, 
                    FlagsUtil.setFlags(flag,turnOn,bitsToChange),
                    FlagsUtil.setFlags2(flag,turnOn,bitsToChange),
                    FlagsUtil.setFlags3(flag,turnOn,bitsToChange)
                )
            );
            if (haveFlags4) {
                sql.append(
                    String.format(
                        ", user_def_flags4 = user_def_flags4 %1$s %2$d ",                     
                        logicalOp, 
                        FlagsUtil.setFlags4(flag,turnOn,bitsToChange)
                    )
                );
            }
            // The defaults are scoped to the domain's account rather than the domain itself, and
            // no condition bits or role apply here.
            sql.append(" WHERE account_fk="+domain.accountId);
            if (log.isTraceEnabled()) {
                log.trace("going to execute sql: " + sql);
            }
            mainStmt.executeUpdate(sql.toString());          
        }
    }


    /**
     * ORs the bit masks into the user rows of the domain's partition. getConditionSQL adds the bit
     * and role conditions.
     */
    protected void updateUserTable() throws SQLException {
        log.debug("updateUserTable ...");

        StringBuilder sql = new StringBuilder();
        sql.append(
            String.format(
                "UPDATE user SET flags = cast((flags | %1$d) as signed), flags2 = cast((flags2 | %2$d) as signed), flags3 = cast((flags3 | %3$d) as signed) ", 
                FlagsUtil.setFlags(0,true,bitsToChange),
                FlagsUtil.setFlags2(0,true,bitsToChange),
                FlagsUtil.setFlags3(0,true,bitsToChange)
            )
        );
        if (haveFlags4) {
            sql.append(
                String.format(
                    ", flags4 = cast((flags4 | %1$d) as signed) ",                    
                    FlagsUtil.setFlags4(0,true,bitsToChange)
                )
            );
        }           
        // The cast as signed keeps the result of MySQL bitwise operators, which is unsigned
        // 64-bit, within the signed column range.
        sql.append(" WHERE partition_fk="+domain.partitionId+getConditionSQL(conditionRolePresent));
        if (log.isTraceEnabled()) {
            log.trace("going to execute sql: " + sql);
        }
        mainStmt.executeUpdate(sql.toString());
    }

    /**
     * When a role is required, the ids of partition users holding it are first collected from the
     * main database as a comma-separated list. If no user has the role, nothing is updated.
     */
    protected void updateUserCustTable() throws SQLException {
        StringBuilder userIds = null;
        if (conditionRolePresent != null) {
            ResultSet rs = null;
            try {
                rs = mainStmt.executeQuery("SELECT u.id FROM user_main u JOIN user_roles ur ON u.id=ur.user_fk JOIN role r on ur.role_fk=r.id WHERE u.partition_fk="+domain.partitionId+" AND r.name='"+conditionRolePresent+"'");
                while (rs.next()) {
                    if (userIds == null) {
                        userIds = new StringBuilder(512);
                    }
                    else {
                        userIds.append(',');
                    }
                    userIds.append(rs.getLong(1));
                }
            }
            finally {
                SqlUtil.close(rs);
            }
            // A null list means no matching user, and the method returns before building any
            // UPDATE.
            if (userIds == null) {
                return;
            }
        }

        log.debug("updateUserCustTable ...");
        
        // Uses the same on/off mask scheme as the extents defaults in run.
        long  flags = turnOn ? 0 : 0xFFFFFFFFFFFFFFFFL;
        String logicalOp = turnOn ? "|" : "&";
        
        StringBuilder sql = new StringBuilder();
        sql.append(
            String.format(
                "UPDATE user_cust SET flags = cast((flags %1$s %2$d) as signed), flags2 = cast((flags2 %1$s %3$d) as signed), flags3 = cast((flags3 %1$s %4$d) as signed) ", 
                logicalOp, 
                FlagsUtil.setFlags(flags,turnOn,bitsToChange),
                FlagsUtil.setFlags2(flags,turnOn,bitsToChange),
                FlagsUtil.setFlags3(flags,turnOn,bitsToChange)
            )
        );
        if (haveFlags4) {
            sql.append(
                String.format(
                    ", flags4 = cast((flags4 %1$s %2$d) as signed) ", 
                    logicalOp, 
                    FlagsUtil.setFlags4(flags,turnOn,bitsToChange)
                )
            );
        }            
        // Passing null skips the role subquery because the id list already applies the role
        // filter, while the condition bits still apply.
        sql.append(" WHERE domain_fk="+domain.domainId+(userIds != null ? " AND id IN ("+userIds+")" : "")+getConditionSQL(null));
        if (log.isTraceEnabled()) {
            log.trace("going to execute sql: " + sql);
        }
        customerStmt.executeUpdate(sql.toString());
    }
}
