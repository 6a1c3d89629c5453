/*
 * Writes a voicemail's new flag. The given value is read as text and parsed as a number, and false
 * (for zero) or true (for any positive result) is passed to the voicemail manager for the cursor's
 * current id.
 */
package com.syratec.ivr.common;

import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.variables.Value;

public class VmSetNewActor implements SystemUpdateActor {

    private static final String RCSID = "$Id$";

    /**
     * Set New value of the given Voicemail. If value can not be cast to long
     * or value is negative -- throws exception. 
     */
    @Override
    public void update(final IvrFSM context, final Cursor cursor, final Value valueToSet)
        throws Exception {
        if (valueToSet == null) {
            throw new Exception("Value is incorrect. Must be 0 or 1");
        }
        final String v = valueToSet.convertToString();
        context.getLogger().debug("Attempting to set New VM flag: " + v + ", VM id: " + cursor.getId());
        try {
            // Parsing through Double accepts both "1" and "1.0". longValue then truncates, so
            // "0.7" clears the flag and "2" sets it, and "-0.5" truncates to 0 and passes the
            // negative check.
            final long l = Double.valueOf(v).longValue();
            if (l < 0) {
                throw new Exception("Value " + l + " is incorrect. Must be 0 or 1");
            }
            context.getIvrExecutor().getVoicemailManager().updatePersonalVoicemailNewFlag(cursor.getId(), l != 0);
        } catch (final NumberFormatException e) {
            // Text that is not numeric is reported with the same message as other invalid values.
            // The negative-value exception above is not caught here and propagates unchanged.
            throw new Exception("Value " + v + " is incorrect. Must be 0 or 1");
        }

    }
}
