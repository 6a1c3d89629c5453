/*
 * Reads domain and user state inside a joinable transaction to decide whether security answers are
 * still required and how many are stored. Both public methods share one gate: the domain's
 * password-reset setting plus canChangePassword. Each normal return commits the transaction first.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.util.FlagsUtil;

public class SecurityAnswersUtils
{
    private SecurityAnswersUtils() {}

    public static boolean isSecurityAnswersRequired(boolean isSupportLogin, DomainSettingsLocal domainSettingsLocal, UserLocal userLocal)
    {
        try(Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            // Short-circuits left to right, so a support login never reads the domain or user, and
            // domainSettingsLocal must be non-null otherwise. With reset allowed, flag 17 set and
            // 2 stored answers the result is true; with 3 it is false.
            boolean result = !isSupportLogin
                && domainSettingsLocal.getCanResetPassword()
                && canChangePassword(userLocal)
                && userLocal.getSecurityAnswersCount() < 3L;
            tx.commit();
            return result;
        }
    }

    public static Long getSecurityAnswersCount(DomainSettingsLocal domainSettingsLocal, UserLocal userLocal)
    {
        try(Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            // When the gate fails the method returns null, not zero.
            if (domainSettingsLocal.getCanResetPassword() && canChangePassword(userLocal)) {
                Long result = userLocal.getSecurityAnswersCount();
                tx.commit();
                return result;
            } else {
                tx.commit();
                return null;
            }
        }
    }

    private static boolean canChangePassword(UserLocal userLocal)
    {
        // A null user counts as unable to change the password, which also keeps later calls from
        // reaching the user's count.
        return userLocal != null && FlagsUtil.isSet(userLocal.getFlags(), 17);
    }
}
