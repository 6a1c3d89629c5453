package com.syratec.cc.ui.supervisor.alert;

/**
 * How a watched value is compared with the threshold of an alert or a color coding rule. The
 * value type compares the value with the threshold (ValueType.compare: negative, zero or
 * positive, as a Comparator does; for text it is zero when the value holds the threshold text);
 * the comparison type says which results pass.
 */
public enum ComparisonType {
    /**
     * Only the sign of the compare result counts: -3 and -1 both pass LESS.
     */
    LESS {
        @Override
        public boolean checkComparisonResult(int result) {
            return result < 0;
        }
    },
    MORE {
        @Override
        public boolean checkComparisonResult(int result) {
            return result > 0;
        }
    },
    EQUAL {
        @Override
        public boolean checkComparisonResult(int result) {
            return result == 0;
        }
    },
    NOT_EQUAL {
        @Override
        public boolean checkComparisonResult(int result) {
            return result != 0;
        }
    },
    /**
     * The test is the same as EQUAL. For text, the value type returns zero when the value holds
     * the threshold, so zero here means "contains".
     */
    CONTAIN {
        @Override
        public boolean checkComparisonResult(int result) {
            return result == 0;
        }
    },
    NOT_CONTAIN {
        @Override
        public boolean checkComparisonResult(int result) {
            return result != 0;
        }
    };

    /**
     * Whether the result of comparing the value with the threshold satisfies this comparison.
     */
    public abstract boolean checkComparisonResult(int result);
}
