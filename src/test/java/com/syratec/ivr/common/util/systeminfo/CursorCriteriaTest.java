/*
 * Exercises cursor filtering, sorting and positioning over in-memory rows. It covers match
 * conditions on a text field and on a list-of-ids field, and sort comparisons in both directions.
 * It also checks that a bulk read of a column from an array-backed cursor leaves the current row
 * unchanged. The nested cursor keeps each row's name at index 0 and its id array at index 1.
 */
package com.syratec.ivr.common.util.systeminfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CursorCriteriaTest {

    /** Records of one text field and one list field. */
    private static final class TestCursor extends ArrayCursor<Object[]> {
        TestCursor(Object[]... rows) {
            // Each row gets a zero id and no field info, because only the field names and the rows
            // matter here.
            super(new String[] {"name", "skills"}, rows, new long[rows.length], new FieldInfo[2]);
        }

        @Override
        public DataTypes getType(String field) {
            return "name".equals(field) ? DataTypes.STRING : DataTypes.SKILLS;
        }

        @Override
        public Long getAsLong(String field) {
            // No field in these rows is numeric, so any long read is an error in the test itself.
            throw new IllegalArgumentException(field);
        }

        @Override
        public String getAsString(String field) {
            return (String) getCurrent()[0];
        }

        @Override
        public Long[] getAsLongArray(String field) {
            return (Long[]) getCurrent()[1];
        }
    }

    @Test
    void listFieldMatchesWhenItHoldsTheItem() {
        // The text " 7 " is parsed into the list value that rows are compared against, and the
        // surrounding spaces must not stop it from matching 7.
        CriteriaCondition bySkill = new CriteriaCondition("skills", ComparisonOperator.CONTAINS, DataTypes.SKILLS,
                DataTypes.SKILLS.getUtility().convertFromString(" 7 "));
        assertTrue(bySkill.matches(new Long[] {3L, 7L}));
        assertFalse(bySkill.matches(new Long[] {3L}));
        // A null list matches nothing instead of throwing.
        assertFalse(bySkill.matches(null));

        CriteriaCondition byName = new CriteriaCondition("name", ComparisonOperator.CONTAINS, DataTypes.STRING, "nn");
        assertTrue(byName.matches("Anna"));
        // On text, CONTAINS tests for a substring, while EQUALS needs the whole value.
        assertFalse(new CriteriaCondition("name", ComparisonOperator.EQUALS, DataTypes.STRING, "nn").matches("Anna"));
    }

    @Test
    void descendingSortAndShorterListFirst() {
        SortCondition byNameDesc = new SortCondition("name", false, DataTypes.STRING);
        // Passing false reverses the order, so "a" sorts after "b".
        assertTrue(byNameDesc.compare("a", "b") > 0);
        SortCondition bySkills = new SortCondition("skills", true, DataTypes.SKILLS);
        assertTrue(bySkills.compare(new Long[] {1L}, new Long[] {1L, 2L}) < 0);
        // Lists compare item by item before length. A prefix sorts before the longer list, but a
        // larger first item outranks length: {2} sorts after {1, 2}.
        assertTrue(bySkills.compare(new Long[] {2L}, new Long[] {1L, 2L}) > 0);
    }

    @Test
    void allValuesLeaveTheCursorWhereItWas() {
        TestCursor cursor = new TestCursor(new Object[] {"a", new Long[0]}, new Object[] {"b", new Long[0]});
        // The position starts at -1, before the first row.
        assertEquals(-1, cursor.getPosition());
        // Index 2 is past the last of two rows, so moveTo refuses it.
        assertFalse(cursor.moveTo(2));
        assertTrue(cursor.moveTo(1));
        assertEquals(Arrays.<Object>asList("a", "b"), cursor.getAllValues("name"));
        // Reading every name walks all the rows, yet the cursor must end back on row 1, so next()
        // then finds no further row.
        assertEquals(1, cursor.getPosition());
        assertFalse(cursor.next());
        assertEquals(1, cursor.getPosition());
    }
}
