/*
 * Gathers the schema steps for password-policy support into one CompositeUpdater. Column updaters
 * add domain columns for minimum length, required capital, digit and special characters, lockout
 * limits, expiration and history size, each seeded with its PwdPolicyEntry default. A failed-login
 * counter on user starts at 0. An index on pwd_history over user and set time follows, then
 * FillPwdHistoryUpdater.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.PwdPolicyEntry;

public class PasswordComplexityUpdater extends CompositeUpdater {

	public PasswordComplexityUpdater() {
		add(new ColumnUpdater("domain", "min_pwd_len", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.MIN_LENGTH.getDefValue())));
		add(new ColumnUpdater("domain", "min_capital_chars_cnt", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.CAPITAL_SMBL.getDefValue())));
		add(new ColumnUpdater("domain", "min_digital_chars_cnt", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.DIGIT.getDefValue())));
		add(new ColumnUpdater("domain", "min_special_chars_cnt", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.SPECIAL_SMBL.getDefValue())));
		add(new ColumnUpdater("domain", "admin_lockout_limit", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.ADMINLOCKOUT.getDefValue())));
		add(new ColumnUpdater("domain", "user_lockout_limit", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.LOCKOUT.getDefValue())));
		add(new ColumnUpdater("domain", "pwd_expiration", ColType.SHORT, Integer.valueOf(PwdPolicyEntry.TIMELIFE.getDefValue())));
		add(new ColumnUpdater("domain", "pwd_history_size", ColType.BYTE, Integer.valueOf(PwdPolicyEntry.REUSELIFE.getDefValue())));
		add(new ColumnUpdater("user", "failed_login_cnt", ColType.BYTE, Integer.valueOf(0)));
		add(new IndexUpdater("pwd_history", "user_pwd_set_time_index", null, "`user_fk`, `pwd_set_time`"));
		add(new FillPwdHistoryUpdater());
	}
}
