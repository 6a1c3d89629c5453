/*
 * Builds the warning shown when a password breaks the policy: a common heading, then one "- " line
 * per failed entry, with that entry's policy value filled into its text.
 */
package com.syratec.cc.ui.common.pwdpolicy;

import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

/** Tells which rules of the password policy a password breaks. */
public final class PwdTranslator {

    private PwdTranslator() {
    }

    public static String translate(Collection<PwdPolicyEntry> fails, PwdPolicy policy) {
        ResourceBundle texts = ResourceBundle.getBundle("com.syratec.cc.ui.i18n.common.Strings");
        StringBuilder text = new StringBuilder(com.syratec.cc.ui.i18n.common.Messages.WARN_PWD_DLG_CAUSE_PWD_NOT_COMPLY);
        for (PwdPolicyEntry entry : fails) {
            String key = "TEXT_PWDPOLICY_FULL_" + entry.name();
            // An entry without a bundle text falls back to its own name in lower case with spaces
            // for underscores, e.g. a name ONE_TWO gives "one two".
            String rule = texts.containsKey(key) ? texts.getString(key) : entry.name().toLowerCase().replace('_', ' ');
            Integer value = policy == null ? null : policy.getPolicyEntryValue(entry);
            text.append('\n').append("- ").append(MessageFormat.format(rule, value));
        }
        return text.toString();
    }
}
