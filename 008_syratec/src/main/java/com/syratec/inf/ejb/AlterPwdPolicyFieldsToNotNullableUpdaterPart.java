/*
 * Per-domain update step that brings the password policy columns of the current domain's
 * domain_settings row up to PwdPolicyEntry defaults and minimums. It uses the statement, domain
 * and log inherited from LocalDomainUpdater. Most statements touch a column only when it is NULL,
 * below a floor or zero, so values already above the floor survive and running the step again
 * changes nothing further.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.interfaces.PwdPolicyEntry;

import java.util.HashMap;
import java.util.Map;

public class AlterPwdPolicyFieldsToNotNullableUpdaterPart extends LocalDomainUpdater {
  public AlterPwdPolicyFieldsToNotNullableUpdaterPart() {
    super(false, true);
  }

  @Override
  public void run() throws Throwable {
    log.info("updating default values for password policy fields - domain " + domain.domainId);
    Map<String, Integer> map = new HashMap<>();
    map.put("min_special_chars_cnt", PwdPolicyEntry.SPECIAL_SMBL.getDefValue());
    map.put("min_capital_chars_cnt", PwdPolicyEntry.CAPITAL_SMBL.getDefValue());
    map.put("min_digital_chars_cnt", PwdPolicyEntry.DIGIT.getDefValue());
    map.put("pwd_history_size", PwdPolicyEntry.REUSELIFE.getDefValue());
    String updatePattern1 = "UPDATE domain_settings SET %1$s = %2$d WHERE id = %3$d AND %1$s IS NULL";
    // Sets each of the four columns to its default only where it is NULL; the HashMap's iteration
    // order doesn't matter because each update touches a different column.
    for (Map.Entry<String, Integer> entry: map.entrySet()) {
      customerStmt.execute(String.format(updatePattern1, entry.getKey(), entry.getValue(), domain.domainId));
    }
    // Raises min_pwd_len to the default when it is NULL or smaller; a larger stored length is
    // kept.
    customerStmt.execute(
        String.format("UPDATE domain_settings SET %1$s = %2$d WHERE id = %3$d AND (%1$s IS NULL OR %1$s < %4$d)",
            "min_pwd_len",
            PwdPolicyEntry.MIN_LENGTH.getDefValue(),
            domain.domainId,
            PwdPolicyEntry.MIN_LENGTH.getDefValue()
        )
    );
    // Unlike the other statements this one has no condition, so any stored value is overwritten.
    customerStmt.execute(
        String.format("UPDATE domain_settings SET allowed_special_chars_type = 32 WHERE id = %1$d", domain.domainId));
    
    // Replaces only a stored 0 with the default; NULL does not equal 0 in SQL, so NULL and other
    // values are left as they are.
    customerStmt.execute(String.format("UPDATE domain_settings SET quest_cant_contain_pwd = %2$d WHERE id = %1$d AND quest_cant_contain_pwd = 0",
        domain.domainId, PwdPolicyEntry.QUESTCANTCONTAINPWD.getDefValue()
    ));
    
    String updatePattern2 = "UPDATE domain_settings SET %1$s = IF(%1$s IS NULL, %2$d, IF(%1$s < %3$d, %3$d, %1$s)) WHERE id = %4$d";
    // The IF expression turns NULL into the default, raises a value below the minimum to the
    // minimum, and keeps anything else. For example, with a minimum of 3 a stored 1 becomes 3 and
    // a stored 5 stays 5.
    customerStmt.execute(
        String.format("UPDATE domain_settings SET %1$s = IF(%1$s IS NULL, %2$d, IF(%1$s < %3$d, %3$d, %1$s)) WHERE id = %4$d",
            "admin_lockout_limit",
            PwdPolicyEntry.ADMINLOCKOUT.getDefValue(),
            PwdPolicyEntry.ADMINLOCKOUT.getMinValue(),
            domain.domainId
        )
    );
    // Applies the same rule to the user lockout limit, using the LOCKOUT default and minimum.
    customerStmt.execute(
        String.format("UPDATE domain_settings SET %1$s = IF(%1$s IS NULL, %2$d, IF(%1$s < %3$d, %3$d, %1$s)) WHERE id = %4$d",
            "user_lockout_limit",
            PwdPolicyEntry.LOCKOUT.getDefValue(),
            PwdPolicyEntry.LOCKOUT.getMinValue(),
            domain.domainId
        )
    );
  }
}
