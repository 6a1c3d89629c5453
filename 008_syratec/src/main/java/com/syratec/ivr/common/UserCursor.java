/*
 * Presents an array of user records as a cursor whose fields are read by name. Some fields come
 * straight from the current record, and others are fetched per user through a provider. The
 * constructor builds an id array that parallels the records and one FieldInfo for each requested
 * field. PIN, greeting, saved_vm_num and new_vm_num all share one UserInfoObtainer, and every
 * other field is marked as a simple object. Each getAs accessor finds the field's index, sends
 * obtainer fields to the provider for the user at the inherited index, and otherwise reads the
 * current record. An accessor throws IllegalArgumentException when the field is not of its kind.
 */
package com.syratec.ivr.common;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.systeminfo.ArrayCursor;
import com.syratec.ivr.common.util.systeminfo.DataTypes;
import com.syratec.ivr.common.util.systeminfo.FieldInfo;
import com.syratec.ivr.common.util.systeminfo.FieldValueObtainer;
import com.syratec.ivr.common.util.systeminfo.SystemInfoDataAccessException;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.FinderException;

/**
 * The fields, fieldInfos, dataSource, ids and index used below are inherited from ArrayCursor, and
 * index selects the current record in both dataSource and ids.
 */
public class UserCursor extends ArrayCursor<UserValue> {

    private final LogWrapper logger;

    /**
     * Resolves the four provider-backed fields for a given user id. Each call stores its latest
     * result in the matching pin, greeting or vmCount field before returning it.
     */
    static class UserInfoObtainer implements FieldValueObtainer<Long, String, Object> {

        final SystemObjectsProvider provider;
        private String pin;
        private String greeting;
        private Pair<Long, Long> vmCount;

        UserInfoObtainer(final SystemObjectsProvider provider) {
            this.provider = provider;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.syratec.ivr.common.util.systeminfo.FieldValueObtainer#obtain(java.
         * lang.Object, java.lang.String)
         */
        @Override
        public Object obtain(final Long userId, final String field) throws Exception {
            // Names are matched exactly and case-sensitively, so a name such as "pin" falls
            // through to the exception below.
            if (field.equals("PIN")) {
                return getPin(userId);
            } else if (field.equals("greeting")) {
                return getGreeting(userId);
            } else if (field.equals("saved_vm_num")) {
                return getSavedVmNum(userId);
            } else if (field.equals("new_vm_num")) {
                return getNewVmNum(userId);
            }
            throw new IllegalArgumentException("Cannot obtain value for user's field " + field);
        }

        private String getPin(final long userId) throws FinderException {
            pin = provider.getUserPin(userId);
            return pin;
        }

        private String getGreeting(final long userId) {
            greeting = provider.getGreeting(userId);
            return greeting;
        }

        /**
         * The saved and new counts each call getVmCount, so reading both fields for one user makes
         * two provider calls.
         */
        private Long getSavedVmNum(final long userId) throws DatabaseException {
            return getVmCount(userId).first;

        }

        private Long getNewVmNum(final long userId) throws DatabaseException {
            return getVmCount(userId).second;
        }

        // first: saved (total minus new), second: new
        private Pair<Long, Long> getVmCount(final long userId) throws DatabaseException {
            final Pair<Integer, Integer> counts = provider.getVoicemailCount(userId);
            // Saved is the provider's first count minus its second. For example, counts (7, 3)
            // become the pair (4, 3): 4 saved and 3 new.
            vmCount = new Pair<Long, Long>(Long.valueOf(counts.first.longValue() - counts.second.longValue()),
                                           Long.valueOf(counts.second.longValue()));
            return vmCount;
        }

    }

    /**
     * The fields, data and derived ids arrays are kept index-aligned. The data array and its
     * elements must be non-null, because extractIds reads the length and calls getId on every
     * element.
     */
    public UserCursor(final String[] fields, final UserValue[] data, final LogWrapper logger, final SystemObjectsProvider provider) {
        super(fields, data, extractIds(data), createFieldInfos(fields, provider));
        this.logger = logger;
    }

    private static long[] extractIds(final UserValue[] recs) {
        final long[] result = new long[recs.length];
        for (int i = 0; i < recs.length; i++) {
            result[i] = recs[i].getId();
        }
        return result;
    }

    /**
     * Builds exactly one FieldInfo per field, in the same order, so fieldInfos[i] describes
     * fields[i]. A name that is not recognised becomes a simple object here and is rejected only
     * later, by an accessor or getType.
     */
    private static FieldInfo[] createFieldInfos(final String[] fields, final SystemObjectsProvider provider) {
        final List<FieldInfo> result = new ArrayList<FieldInfo>();
        final UserInfoObtainer obt = new UserInfoObtainer(provider);
        for (final String field : fields) {
            if (field.equals("PIN") || field.equals("greeting")
                || field.equals("saved_vm_num")
                || field.equals("new_vm_num")) {
                result.add(FieldInfo.obtainer(obt));
            } else {
                result.add(FieldInfo.simpleObject());
            }
        }
        return result.toArray(new FieldInfo[result.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syratec.ivr.common.util.systeminfo.Cursor#getAsString(java.lang.String)
     */
    @Override
    public String getAsString(final String field) {
        final int fieldIndex = getFieldIndex(field);
        if (fieldInfos[fieldIndex].getType() == FieldInfo.FieldType.OBTAIN_WITH_FUNC) {
            // Reads through obtain, which uses ids[index] and wraps any provider failure in a
            // SystemInfoDataAccessException.
            return (String)obtain(fieldIndex);
        } else {
            final UserValue currentUser = dataSource[index];
            String result = null;
            if ("fname".equals(field)) {
                result = currentUser.getFirstName();
            } else if ("lname".equals(field)) {
                result = currentUser.getLastName();
            } else if ("ext".equals(field)) {
                result = currentUser.getExtension();
            } else if ("is_active".equals(field)) {
                // The activity check is rendered as text through String.valueOf, which matches the
                // STRING type that getType reports for is_active.
                result = String.valueOf(CCUtilsLight.isUserActive(currentUser));
            } else {
                final String msg = "UserCursor. Required field '" + field + "' is not of String type";
                logger.error(msg);
                throw new IllegalArgumentException(msg);
            }
            return result;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syratec.ivr.common.util.systeminfo.Cursor#getAsLong(java.lang.String)
     */
    @Override
    public Long getAsLong(final String field) {
        final int fieldIndex = getFieldIndex(field);
        // Only obtainer fields are served here. Of those, getType marks saved_vm_num and
        // new_vm_num as LONG.
        if (fieldInfos[fieldIndex].getType() == FieldInfo.FieldType.OBTAIN_WITH_FUNC) {

            return (Long)obtain(fieldIndex);
        } else {
            final String msg = "UserCursor. Required field '" + field + "' is not of String type";
            logger.error(msg);
            throw new IllegalArgumentException(msg);

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syratec.ivr.common.util.systeminfo.ArrayCursor#getAsLongArray(java.
     * lang.String)
     */
    @Override
    public Long[] getAsLongArray(final String field) {
        final UserValue currentUser = dataSource[index];
        final int fieldIndex = getFieldIndex(field);

        if (fieldInfos[fieldIndex].getType() == FieldInfo.FieldType.OBTAIN_WITH_FUNC) {
            try {
                // Unlike getAsString and getAsLong, a failure here is logged and turned into an
                // empty array instead of being rethrown. currentUser.getId() equals ids[index] by
                // construction.
                return (Long[])fieldInfos[fieldIndex].getObtainer().obtain(currentUser.getId(), field);
            } catch (final Exception e) {
                // TODO Obtain exception from obtainers
                logger.error("Cannot obtain field " + field + " value, returning empty field", e);
                return new Long[] {};
            }
        } else {
            Long[] result = null;
            if ("skill".equals(field)) {
                final Collection<UserSkillLevelValue> skills = currentUser.getUserSkillLevels();
                // The collection is copied into a list to allow indexed access. The result holds
                // each skill level's user group id in the collection's iteration order.
                final List<UserSkillLevelValue> currentSkills = new ArrayList<UserSkillLevelValue>(skills.size());
                currentSkills.addAll(skills);
                final Long[] skillNameIds = new Long[skills.size()];
                for (int i = 0; i < currentSkills.size(); i++) {
                    skillNameIds[i] = currentSkills.get(i).getUserGroupId();
                }
                result = skillNameIds;
            } else if ("role_id".equals(field)) {
                final RoleValue[] roles = currentUser.getRoles();
                final Long[] roleIds = new Long[roles.length];
                for (int i = 0; i < roles.length; i++) {
                    roleIds[i] = roles[i].getId();
                }
                result = roleIds;
            } else if ("permission_id".equals(field)) {
                final boolean[] flags = currentUser.getFlags();
                final List<Long> permissions = new LinkedList<Long>();

                // a permission is granted when its flag is set, or cleared for negative flags
                for (int i = 0; i < flags.length; ++i) {
                    // An index is included when its flag is set and is not in the negative set, or
                    // when it is cleared and is in the negative set. For example, set index 2 (not
                    // negative) is included, cleared index 5 (negative) gives false == false and
                    // is included, and set index 5 is excluded.
                    if (flags[i] == !UserAttributes.USER_NEGATIVE_FLAGS.contains(i)) {
                        permissions.add((long)i);
                    }
                }

                // The ids come out in ascending flag-index order because the loop runs upward.
                result = permissions.toArray(new Long[permissions.size()]);
            } else {
                final String msg = "UserCursor. Required field '" + field + "' is not of LongArray type";
                logger.error(msg);
                throw new IllegalArgumentException(msg);
            }
            return result;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syratec.ivr.common.util.systeminfo.ArrayCursor#getAsStringArray(java
     * .lang.String)
     */
    @Override
    public String[] getAsStringArray(final String field) {
        final UserValue currentUser = dataSource[index];
        final int fieldIndex = getFieldIndex(field);

        if (fieldInfos[fieldIndex].getType() == FieldInfo.FieldType.OBTAIN_WITH_FUNC) {
            try {
                return (String[])fieldInfos[fieldIndex].getObtainer().obtain(currentUser.getId(), field);
            } catch (final Exception e) {
                // TODO Obtain exception from obtainers
                logger.error("Cannot obtain field " + field + " value, returning empty field", e);
                return new String[] {};
            }
        } else {
            String[] result = null;
            if ("role_name".equals(field)) {
                // Roles are read in the same order as for role_id, so role_name[i] and role_id[i]
                // describe the same RoleValue.
                final RoleValue[] roles = currentUser.getRoles();
                final String[] roleIds = new String[roles.length];
                for (int i = 0; i < roles.length; i++) {
                    roleIds[i] = roles[i].getName();
                }
                result = roleIds;
            } else {
                final String msg = "UserCursor. Required field '" + field + "' is not of StringArray type";
                logger.error(msg);
                throw new IllegalArgumentException(msg);
            }
            return result;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syratec.ivr.common.util.systeminfo.ArrayCursor#getType(java.lang.String
     * )
     */
    @Override
    public DataTypes getType(final String field) {
        // Types are decided by name alone, without consulting fieldInfos, so this works for fields
        // that the cursor was not built with.
        if ("fname".equals(field)) {
            return DataTypes.STRING;
        } else if ("lname".equals(field)) {
            return DataTypes.STRING;
        } else if ("ext".equals(field)) {
            return DataTypes.STRING;
        } else if ("skill".equals(field)) {
            // skill reports SKILLS, although its values are served by getAsLongArray as group ids.
            return DataTypes.SKILLS;
        } else if ("role_id".equals(field)) {
            return DataTypes.LONG_ARRAY;
        } else if ("role_name".equals(field)) {
            return DataTypes.STRING_ARRAY;
        } else if ("permission_id".equals(field)) {
            return DataTypes.LONG_ARRAY;
        } else if ("PIN".equals(field)) {
            return DataTypes.STRING;
        } else if ("greeting".equals(field)) {
            return DataTypes.STRING;
        } else if ("saved_vm_num".equals(field)) {
            return DataTypes.LONG;
        } else if ("new_vm_num".equals(field)) {
            return DataTypes.LONG;
        } else if ("is_active".equals(field)) {
            return DataTypes.STRING;
        }
        final String msg = "UserCursor.getType() Required field '" + field + "' is invalid";
        logger.error(msg);
        throw new IllegalArgumentException(msg);
    }

    private Object obtain(final int fieldIdx) {
        // Rejects simple-object fields, which have no obtainer to call.
        if (fieldInfos[fieldIdx].getType() == FieldInfo.FieldType.SIMPLE_OBJECT) {
            throw new IllegalArgumentException("Field " + fields[fieldIdx] + " is not obtainable");
        }
        try {
            return fieldInfos[fieldIdx].getObtainer().obtain(ids[index], fields[fieldIdx]);
        } catch (final Exception e) {
            // Checked exceptions from the provider are rethrown unchecked, and the original is
            // kept as the cause.
            throw new SystemInfoDataAccessException("Cannot read field " + fields[fieldIdx] + " due to error " + e.getMessage(), e);
        }

    }
}
