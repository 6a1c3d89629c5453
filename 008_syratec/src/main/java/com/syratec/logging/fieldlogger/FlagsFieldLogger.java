/*
 * Logs a set of on/off flags by comparing flag-id lists taken before and after a change.
 * Subclasses supply getFlags, and this class does the rest. Ids that disappear are reported as
 * YES→NO, and ids that appear are reported as NO→YES. Each reported id must have a registered
 * FlagMetaField. Ids without one are logged as warnings and skipped.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class FlagsFieldLogger<TLoggedObject, TFlagId extends Comparable<? super TFlagId>> extends FieldBaseLogger<TLoggedObject> {
    private static final Logger LOG = new Logger(FlagsFieldLogger.class);

    /**
     * Two-state value used as the logged text of a flag, and by SimpleFieldLogger for Boolean
     * fields.
     */
    public enum Flag {
        ENABLED("YES"),
        DISABLED("NO");

        private final String name;

        private Flag(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Flag getOpposite() {
            switch (this) {
            case ENABLED:
                return DISABLED;

            case DISABLED:
                return ENABLED;

            default:
                throw new RuntimeException("Unexpected enum: " + this);
            }
        }
    }

    /**
     * Maps each flag id to its meta field. The map is read-only after construction and is ordered
     * by id because it is built as a TreeMap.
     */
    protected final Map<TFlagId, FlagMetaField<TLoggedObject, TFlagId>> metaFields;

    protected abstract List<TFlagId> getFlags(TLoggedObject object);

    protected FlagsFieldLogger(final Collection<FlagMetaField<TLoggedObject, TFlagId>> metaFields) {
        if (metaFields == null)
            throw new NullArgumentException("metaFields");

        Map<TFlagId, FlagMetaField<TLoggedObject, TFlagId>> fieldsMap = new TreeMap<>();
        // Null entries are skipped. If two meta fields share an id, the later one replaces the
        // earlier one.
        for (FlagMetaField<TLoggedObject, TFlagId> metaField : metaFields) {
            if (metaField != null)
                fieldsMap.put(metaField.getFlagId(), metaField);
        }
        this.metaFields = Collections.unmodifiableMap(fieldsMap);
    }

    @Override
    protected void doFieldValueSnapshot(final TLoggedObject objBeforeChange) {
        // A null object before the change records null, which counts as "no flags". Every flag
        // present afterwards is then reported as enabled.
        flagsBeforeChange = objBeforeChange == null ? null : getFlags(objBeforeChange);
    }

    @Override
    protected void fixFieldValueChange(final TLoggedObject objAfterChange, final ObjectChangesCollector objectChangesCollector) {
        final List<TFlagId> flagsAfterChange = getFlags(objAfterChange);
        // First pass: ids present before but missing after are reported as DISABLED. Second pass:
        // ids present after but missing before are reported as ENABLED.
        fixChangedFlags(flagsBeforeChange, flagsAfterChange, Flag.DISABLED, objectChangesCollector);
        fixChangedFlags(flagsAfterChange, flagsBeforeChange, Flag.ENABLED, objectChangesCollector);
    }

    private void fixChangedFlags(final List<TFlagId> lookingFor, final List<TFlagId> lookingIn, final Flag newValue, final ObjectChangesCollector objectChangesCollector) {
        final String MSG_NO_METAFIELD_FOR_FLAG = "Unregistered flag with id [%1$s] has been changed. Registered flags' ids: %2$s";

        final List<TFlagId> modifiedFlags = getAbsenceItems(lookingFor, lookingIn);
        // The "before" text is the opposite of newValue. For DISABLED this gives before "YES" and
        // after "NO".
        final String valueBeforeUpdate = newValue.getOpposite().getName();
        final String valueAfterUpdate = newValue.getName();
        for (TFlagId flagId : modifiedFlags) {
            final MetaField<?> metaField = metaFields.get(flagId);
            // An unregistered id is only warned about, so one unknown flag does not block the
            // other updates.
            if (metaField == null) {
                LOG.warn(String.format(MSG_NO_METAFIELD_FOR_FLAG, flagId, metaFields.keySet()));
                continue;
            }
            objectChangesCollector.addSimpleFieldUpdate(metaField, valueBeforeUpdate, valueAfterUpdate);
        }
    }

    /**
     * Returns the items of lookingFor that have no compareTo-equal item in lookingIn, keeping
     * their order and any duplicates. A null lookingFor gives an empty list. A null lookingIn
     * returns a copy of all of lookingFor. Example: [1, 3, 5] against [3] gives [1, 5]. The nested
     * scan costs length × length comparisons.
     */
    private static <T extends Comparable<? super T>> List<T> getAbsenceItems(final List<T> lookingFor, final List<T> lookingIn) {
        if (lookingFor == null)
            return new ArrayList<>();

        if (lookingIn == null)
            return new ArrayList<>(lookingFor);

        List<T> result = new ArrayList<>();
        for (T itemToLocate : lookingFor) {
            boolean found = false;
            for (T itemToCompareWith : lookingIn) {
                // Equality is decided by compareTo returning zero, not by equals.
                if (itemToLocate.compareTo(itemToCompareWith) == 0) {
                    found = true;
                    break;
                }
            }
            if (!found)
                result.add(itemToLocate);
        }

        return result;
    }

    /**
     * The ids captured by the last snapshot; it stays null when the object or the getter's value
     * was null.
     */
    private List<TFlagId> flagsBeforeChange;
}
