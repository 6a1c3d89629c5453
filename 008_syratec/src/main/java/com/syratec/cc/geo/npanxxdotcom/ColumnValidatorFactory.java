package com.syratec.cc.geo.npanxxdotcom;

import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.CauseInterner;
import com.syratec.cc.geo.validation.DefaultColumnValidator;
import com.syratec.cc.geo.validation.RowValidator;
import com.syratec.cc.geo.validation.RowValidatorTemplate;
import com.syratec.cc.geo.validation.TimeZoneMissingCause;
import com.syratec.cc.geo.validation.ValidationResult;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Row validators of the columns of the vendor files. A missing column rejects the row with a major
 * warning and an empty one with a minor warning (see {@link DefaultColumnValidator}); a value of a
 * wrong form rejects it with a major warning, and so does a time zone that Java or the main
 * database does not know (reported as {@link TimeZoneMissingCause}, which the import lists).
 */
public class ColumnValidatorFactory {

    /**
     * Every pattern is used with matches(), so it must cover the whole value; \d takes only ASCII
     * digits.
     */
    private static final Pattern THREE_DIGITS = Pattern.compile("\\d{3}");
    /**
     * One digit for a thousands block, or A in either case for the whole exchange.
     */
    private static final Pattern BLOCK_ID = Pattern.compile("[0-9Aa]");
    private static final Pattern TBP_IND = Pattern.compile("[YNyn]");
    /**
     * Letters and digits with at most one inner space, e.g. 10001 or K1A 0B6.
     */
    private static final Pattern POSTAL_CODE = Pattern.compile("[A-Za-z0-9]+( ?[A-Za-z0-9]+)?");
    /**
     * A letter of any script first, then letters, blanks, dots, apostrophes or hyphens, e.g. St.
     * John's.
     */
    private static final Pattern STATE = Pattern.compile("\\p{L}[\\p{L} .'-]*");

    private final Set<String> vccTimeZoneNames;
    private final CauseInterner causeInterner;

    /**
     * @param vccTimeZoneNames names of the time zones the main database knows
     * @param causeInterner    shares equal causes between the rows
     */
    public ColumnValidatorFactory(Set<String> vccTimeZoneNames, CauseInterner causeInterner) {
        // Copied, so later changes to the caller's set do not change the check. Names must match
        // exactly, case included.
        this.vccTimeZoneNames = ImmutableSet.copyOf(vccTimeZoneNames);
        // Must not be null; every validator built here interns its causes through it.
        this.causeInterner = Preconditions.checkNotNull(causeInterner);
    }

    public RowValidator getNpaValidator(Column column) {
        return patternValidator(column, THREE_DIGITS, "not 3 digits");
    }

    public RowValidator getNxxValidator(Column column) {
        return patternValidator(column, THREE_DIGITS, "not 3 digits");
    }

    public RowValidator getBlockIdValidator(Column column) {
        return patternValidator(column, BLOCK_ID, "not a digit or A");
    }

    public RowValidator getTbpIndValidator(Column column) {
        return patternValidator(column, TBP_IND, "not Y or N");
    }

    public RowValidator getStateValidator(Column column) {
        return patternValidator(column, STATE, "not a region name");
    }

    public RowValidator getPostalCodeValidator(Column column) {
        return patternValidator(column, POSTAL_CODE, "not a postal code");
    }

    /** Rejects time zones unknown to Java. */
    public RowValidator getJavaOlsonValidator(Column column) {
        return RowValidatorTemplate.create(new DefaultColumnValidator(causeInterner) {
            @Override
            public void validateNonEmpty(String columnName, String value, Row row, ValidationResult result) {
                if (JavaTimeZoneValidator.isValidTimeZone(value)) {
                    reportValid(row, result);
                } else {
                    // Interned, so the many rows with the same unknown zone share one cause.
                    result.onBad(row, getCauseInterner().intern(TimeZoneMissingCause.notInJava(Category.MAJOR_WARNING, value)));
                }
            }
        }, column.column());
    }

    /** Rejects time zones unknown to the main database. */
    public RowValidator getVccOlsonValidator(Column column) {
        return RowValidatorTemplate.create(new DefaultColumnValidator(causeInterner) {
            @Override
            public void validateNonEmpty(String columnName, String value, Row row, ValidationResult result) {
                if (vccTimeZoneNames.contains(value)) {
                    reportValid(row, result);
                } else {
                    // Interned, so the many rows with the same unknown zone share one cause.
                    result.onBad(row, getCauseInterner().intern(TimeZoneMissingCause.notInDb(Category.MAJOR_WARNING, value)));
                }
            }
        }, column.column());
    }

    private RowValidator patternValidator(Column column, final Pattern pattern, final String causedBy) {
        return RowValidatorTemplate.create(new DefaultColumnValidator(causeInterner) {
            @Override
            public void validateNonEmpty(String columnName, String value, Row row, ValidationResult result) {
                // A new Matcher for each value, since a Pattern may be shared between threads but
                // a Matcher may not.
                if (pattern.matcher(value).matches()) {
                    reportValid(row, result);
                } else {
                    reportFailedNonEmpty(Category.MAJOR_WARNING, columnName, row, causedBy, result);
                }
            }
        }, column.column());
    }
}
