/*
 * Writes one resolved value to the record identified by the cursor, with one visit method for each
 * updatable field: user PIN, voicemail new flag and voicemail deleted flag. The cursor id serves
 * as a user id for the PIN and as a voicemail id for the flags. Each method checks the value
 * before changing anything and throws on invalid input. SystemUpdateExecutor turns that into
 * INCORRECT_DATA_TO_UPDATE.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.inf.interfaces.UserLocal;
import com.syratec.ivr.common.InvalidUserPinException;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.UserPinUtils;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.modules.data.SystemUpdateData;
import com.syratec.ivr.variables.Value;

import javax.ejb.FinderException;

public final class SystemUpdateFieldVisitorImpl implements SystemUpdateData.SystemUpdateFieldVisitor {

    private final IvrFSM context;
    private final Cursor cursor;
    private final Value valueToSet;

    public SystemUpdateFieldVisitorImpl(IvrFSM context, Cursor cursor, Value valueToSet) {
        this.context = context;
        this.cursor = cursor;
        this.valueToSet = valueToSet;
    }

    @Override
    public void visitUserPin() throws Exception {
        // A null value is handed to the validity check as a null PIN.
        String pin = valueToSet == null ? null : valueToSet.convertToString();
        if (!UserPinUtils.isPinValid(pin)) {
            throw new InvalidUserPinException();
        }
        try {
            // A FinderException is logged with the cursor id and rethrown unchanged, and no PIN is
            // set.
            UserLocal ul = context.getIvrExecutor().findUserById(cursor.getId());
            context.getLogger().info("Attempting to set PIN for user " + cursor.getId());
            ul.setPin(pin);
        } catch (FinderException f) {
            context.getLogger().error("User with id=" + cursor.getId() + " cannot be found. Possible software error or user is deleted");
            throw f;
        }
    }

    @Override
    public void visitVmIsNew() throws Exception {
        String v;
        if (valueToSet == null) {
            throw new Exception("Value is incorrect. Must be 0 or 1");
        }
        v = valueToSet.convertToString();
        context.getLogger().debug("Attempting to set New VM flag: " + v + ", VM id: " + cursor.getId());
        try {
            // The value is parsed as a double and truncated, so "1", "1.0" and "3.7" are all
            // accepted. For example, "0.7" becomes 0 and clears the flag, while "-0.5" also
            // truncates to 0 and passes the negative check. Text that is not numeric raises
            // NumberFormatException, which is reported as an incorrect value.
            long l = Double.valueOf(v).longValue();
            if (l < 0) {
                throw new Exception("Value " + l + " is incorrect. Must be 0 or 1");
            }
            // Any non-zero value sets the flag, so 2 behaves like 1.
            context.getIvrExecutor().getVoicemailManager().updatePersonalVoicemailNewFlag(cursor.getId(), l != 0);
        } catch (NumberFormatException e) {
            throw new Exception("Value " + v + " is incorrect. Must be 0 or 1");
        }
    }

    @Override
    public void visitVmIsDeleted() throws Exception {
        String v;
        if (valueToSet == null) {
            throw new Exception("Value is incorrect. Must be 1");
        }
        v = valueToSet.convertToString();
        context.getLogger().debug("Attempting to set Deleted VM flag: " + v + ", VM id: " + cursor.getId());
        try {
            // Only values of at least 1 after truncation pass. For example, "1.9" becomes 1 and is
            // accepted, while "0.9" becomes 0 and is rejected.
            long l = Double.valueOf(v).longValue();
            if (l <= 0) {
                throw new Exception("Value " + l + " is incorrect. Must be 1");
            }
        } catch (NumberFormatException e) {
            throw new Exception("Value " + v + " is incorrect. Must be 1");
        }
        // Reached only after the check above passes. The number itself is not passed on, so 1 and
        // 5 have the same effect.
        context.getIvrExecutor().getVoicemailManager().removePersonalVoicemail(cursor.getId(), false);
    }
}
