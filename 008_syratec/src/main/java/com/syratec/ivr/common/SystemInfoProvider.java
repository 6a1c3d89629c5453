/*
 * query chooses a branch by comparing the address with the four constants exactly. For users and
 * skills it loads every record from SystemObjectsProvider into an in-memory cursor. select then
 * returns the matching positions in sort order, and the records at those positions are copied into
 * a new cursor. Voicemail criteria go to VoicemailCursor, which reads pages of
 * VOICEMAIL_PAGE_SIZE, and recordings give an empty cursor. select moves the cursor it is given
 * and resets it before and after.
 */
package com.syratec.ivr.common;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.systeminfo.ArrayCursor;
import com.syratec.ivr.common.util.systeminfo.CriteriaCondition;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.common.util.systeminfo.DataTypes;
import com.syratec.ivr.common.util.systeminfo.FieldInfo;
import com.syratec.ivr.common.util.systeminfo.SearchCriteria;
import com.syratec.ivr.common.util.systeminfo.SortCondition;
import com.syratec.util.BooleanExpressionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Answers the system info lookups of a script: users, skills and voicemails of the domain, found by
 * an address of the form {@code data://systeminfo/<kind>} and a search criteria. Users and skills
 * are filtered and ordered here; voicemails are read page by page, for the user a criterion names.
 */
public class SystemInfoProvider {

    /**
     * Addresses are compared with equals, so a different case, a trailing slash or any suffix is
     * not recognised and makes query throw.
     */
    public static final String USERS_URI = "data://systeminfo/users";
    public static final String SKILLS_URI = "data://systeminfo/skills";
    public static final String VOICEMAILS_URI = "data://systeminfo/voicemails";
    /**
     * Recognised by query but answered with an info log and an empty cursor of skill fields, not
     * an exception.
     */
    public static final String RECORDINGS_URI = "data://systeminfo/recordings";

    /** Voicemails read from the database at a time. */
    static final int VOICEMAIL_PAGE_SIZE = 50;

    /**
     * The fields of a user record.
     */
    public static final class UserInfo {
        /**
         * getFields hands out a clone, so a caller changing its array cannot alter the field list
         * that every cursor built later receives.
         */
        private static final String[] FIELDS = {"fname", "lname", "ext", "skill", "role_id", "role_name",
                "permission_id", "PIN", "greeting", "saved_vm_num", "new_vm_num", "is_active"};

        private UserInfo() {
        }

        public static String[] getFields() {
            return FIELDS.clone();
        }
    }

    /**
     * The fields of a voicemail record.
     */
    public static final class VoicemailInfo {
        private static final String[] FIELDS = {"user_ext", "number", "is_new", "is_deleted", "campaign",
                "creation_date", "creation_time", "file"};

        private VoicemailInfo() {
        }

        public static String[] getFields() {
            return FIELDS.clone();
        }
    }

    /**
     * The fields of a skill record.
     */
    public static final class SkillInfo {
        /**
         * SkillCursor.fieldInfos reads this array directly to make one FieldInfo per field, and
         * getType and the getters accept exactly these three names.
         */
        private static final String[] FIELDS = {"skill_id", "skill_name", "skill_description"};

        private SkillInfo() {
        }

        public static String[] getFields() {
            return FIELDS.clone();
        }
    }

    /**
     * Used here to load users and skills, and passed on to UserCursor and VoicemailCursor, which
     * read further data through it.
     */
    private final SystemObjectsProvider provider;
    private final LogWrapper logger;

    public SystemInfoProvider(SystemObjectsProvider provider, LogWrapper logger) {
        this.provider = provider;
        this.logger = logger;
    }

    /**
     * The records of the kind the address names that meet the criteria, in the criteria's order.
     *
     * @throws IllegalArgumentException for an address of no known kind
     */
    public Cursor query(String uri, SearchCriteria criteria) {
        // The first cursor holds every user; the loop visits the positions select returned in
        // their sorted order and copies each current record, so if select gives [2, 0], found
        // holds the user at position 2 and then the one at position 0.
        if (USERS_URI.equals(uri)) {
            Collection<UserValue> users = provider.getUsers();
            UserCursor all = new UserCursor(UserInfo.getFields(), users.toArray(new UserValue[users.size()]), logger,
                    provider);
            List<Integer> rows = select(all, criteria);
            UserValue[] found = new UserValue[rows.size()];
            for (int i = 0; i < found.length; i++) {
                all.moveTo(rows.get(i));
                found[i] = all.getCurrent();
            }
            return new UserCursor(UserInfo.getFields(), found, logger, provider);
        }
        if (SKILLS_URI.equals(uri)) {
            Collection<UserGroupFullValue> skills = provider.getSkills();
            // Same filter, order and copy steps as for users, over all skills of the domain.
            SkillCursor all = new SkillCursor(skills.toArray(new UserGroupFullValue[skills.size()]));
            List<Integer> rows = select(all, criteria);
            UserGroupFullValue[] found = new UserGroupFullValue[rows.size()];
            for (int i = 0; i < found.length; i++) {
                all.moveTo(rows.get(i));
                found[i] = all.getCurrent();
            }
            return new SkillCursor(found);
        }
        if (VOICEMAILS_URI.equals(uri)) {
            // Only the conditions reach VoicemailCursor.createAddress; the filter expression and
            // the sort conditions are not used on this branch, and null criteria give an empty
            // condition list.
            List<CriteriaCondition> conditions = criteria == null
                    ? Collections.<CriteriaCondition>emptyList() : criteria.getConditions();
            return new VoicemailCursor(VoicemailCursor.createAddress(conditions), logger, provider, VOICEMAIL_PAGE_SIZE);
        }
        if (RECORDINGS_URI.equals(uri)) {
            logger.info("Recordings are not available to system info lookups");
            return new SkillCursor(new UserGroupFullValue[0]);
        }
        throw new IllegalArgumentException("Unknown system info address: " + uri);
    }

    /**
     * The positions of the records that meet the criteria, in the criteria's order. Criterion n of
     * the expression is the n-th condition.
     */
    static List<Integer> select(Cursor cursor, SearchCriteria criteria) {
        // Returns positions rather than records, so query can copy the matches into a new cursor
        // of its own type.
        List<Integer> rows = new ArrayList<Integer>();
        // With no criteria, no expression, ALL_EXPR or no conditions, every record is kept; with
        // empty conditions a non-empty expression is ignored.
        boolean all = criteria == null || criteria.getFilterExpression() == null
                || SearchCriteria.ALL_EXPR.equals(criteria.getFilterExpression())
                || criteria.getConditions().isEmpty();
        // The expression is parsed once, not once per record.
        BooleanExpressionParser expression = all ? null : new BooleanExpressionParser(criteria.getFilterExpression());
        List<CriteriaCondition> conditions = all ? Collections.<CriteriaCondition>emptyList() : criteria.getConditions();

        cursor.reset();
        while (cursor.next()) {
            if (!all) {
                // values[i] is the result of condition i. A field the cursor lacks counts as false
                // instead of throwing, so a record that meets the first condition but lacks the
                // second field gives {true, false}.
                boolean[] values = new boolean[conditions.size()];
                for (int i = 0; i < values.length; i++) {
                    CriteriaCondition condition = conditions.get(i);
                    values[i] = cursor.hasField(condition.getFieldName())
                            && condition.matches(cursor.getValue(condition.getFieldName()));
                }
                if (!expression.execute(values)) {
                    continue;
                }
            }
            // Kept positions are collected in cursor order, which stays the result when there are
            // no sort conditions.
            rows.add(cursor.getPosition());
        }

        List<SortCondition> sort = criteria == null ? Collections.<SortCondition>emptyList() : criteria.getSortConditions();
        if (sort != null && !sort.isEmpty()) {
            List<Object[]> keys = new ArrayList<Object[]>(rows.size());
            for (Integer row : rows) {
                cursor.moveTo(row);
                // The last slot holds the row number and is never compared; it lets the row be
                // read back after sorting.
                Object[] key = new Object[sort.size() + 1];
                for (int i = 0; i < sort.size(); i++) {
                    // getValue reads the current record, which is why moveTo runs first for each
                    // row.
                    key[i] = cursor.getValue(sort.get(i).getFieldName());
                }
                key[sort.size()] = row;
                keys.add(key);
            }
            // Conditions are compared in order and the first non-zero result decides;
            // Collections.sort is stable, so rows with equal keys keep their filter order. If the
            // first condition puts "a" before "b", rows 0, 1 and 2 with values b, a, b come out as
            // 1, 0, 2.
            Collections.sort(keys, (left, right) -> {
                for (int i = 0; i < sort.size(); i++) {
                    int result = sort.get(i).compare(left[i], right[i]);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            });
            rows.clear();
            for (Object[] key : keys) {
                rows.add((Integer) key[sort.size()]);
            }
        }
        // Leaves the cursor at its start for the caller; query then uses moveTo for each returned
        // row.
        cursor.reset();
        return rows;
    }

    /**
     * Skills held in memory.
     */
    private static final class SkillCursor extends ArrayCursor<UserGroupFullValue> {

        /**
         * The id array parallels the skills array index by index, and every field gets the same
         * simple FieldInfo.
         */
        SkillCursor(UserGroupFullValue[] skills) {
            super(SkillInfo.getFields(), skills, ids(skills), fieldInfos());
        }

        private static long[] ids(UserGroupFullValue[] skills) {
            long[] result = new long[skills.length];
            for (int i = 0; i < skills.length; i++) {
                // A null element in the skills array would throw NullPointerException here.
                result[i] = skills[i].getId();
            }
            return result;
        }

        private static FieldInfo[] fieldInfos() {
            FieldInfo[] result = new FieldInfo[SkillInfo.FIELDS.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = FieldInfo.simpleObject();
            }
            return result;
        }

        /**
         * Only the three skill fields have a type; any other name throws instead of returning a
         * default.
         */
        @Override
        public DataTypes getType(String field) {
            if ("skill_id".equals(field)) {
                return DataTypes.LONG;
            }
            if ("skill_name".equals(field) || "skill_description".equals(field)) {
                return DataTypes.STRING;
            }
            throw new IllegalArgumentException("Cannot find type of field " + field);
        }

        @Override
        public Long getAsLong(String field) {
            if ("skill_id".equals(field)) {
                // When no record is current, null is returned instead of throwing.
                return getCurrent() == null ? null : getCurrent().getId();
            }
            throw new IllegalArgumentException("Cannot get field " + field + " as long");
        }

        @Override
        public String getAsString(String field) {
            if ("skill_name".equals(field)) {
                return getCurrent() == null ? null : getCurrent().getName();
            }
            if ("skill_description".equals(field)) {
                return getCurrent() == null ? null : getCurrent().getDescription();
            }
            // skill_id is not readable as a string; it only goes through getAsLong.
            throw new IllegalArgumentException("Cannot get field " + field + " as string");
        }
    }
}
