/*
 * Each constant both dispatches a visitor to its own visit method and decides how two of its
 * values compare. compare handles nulls first and then calls compareValues. By default
 * compareValues compares numbers by their double values, and the other types override it with
 * their own comparison.
 */
package com.syratec.cc.ui.common;

import com.syratec.util.Pair;

import java.util.Date;

/**
 * The types of the statistics values (gauges), with how two values of the type compare: as a
 * Comparator does; a text container (and a value of unknown type) gives zero when it holds the
 * other text, as the containment checks of alerts want.
 */
public enum ValueType {
    BOOL {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitBool();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return ((Boolean) lhs).compareTo((Boolean) rhs);
        }
    },
    DATE {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitDate();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return ((Date) lhs).compareTo((Date) rhs);
        }
    },
    DOUBLE {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitDouble();
        }
    },
    LONG {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitLong();
        }
    },
    MONEY {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitMoney();
        }
    },
    PERCENTAGE {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitPercentage();
        }
    },
    PERCENTAGE_PREC {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitPercentagePrec();
        }
    },
    TEXT {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitText();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return lhs.toString().compareTo(rhs.toString());
        }
    },
    TEXT_CONTAINER {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitTextContainer();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return containment(lhs, rhs);
        }
    },
    TIME {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitTime();
        }
    },
    UNKNOWN {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitUnknown();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return containment(lhs, rhs);
        }
    },
    PAIR_LONG_LONG {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitPairLongLong();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return comparePairs(lhs, rhs);
        }
    },
    PAIR_DOUBLE_DOUBLE {
        public void visit(ValueTypeVisitor visitor) {
            visitor.visitPairDoubleDouble();
        }

        @Override
        int compareValues(Object lhs, Object rhs) {
            return comparePairs(lhs, rhs);
        }
    };

    public abstract void visit(ValueTypeVisitor visitor);

    /**
     * Compares two values of the type (negative, zero or positive); a null value comes before any
     * other.
     */
    public int compare(Object lhs, Object rhs) {
        if (lhs == null || rhs == null) {
            // A null value sorts first: compare(null, 5) gives -1, compare(5, null) gives 1, and
            // two nulls give 0.
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        return compareValues(lhs, rhs);
    }

    /** Numbers (of any number type) by their values. */
    int compareValues(Object lhs, Object rhs) {
        // Used by DOUBLE, LONG, MONEY, PERCENTAGE, PERCENTAGE_PREC and TIME. Comparing as doubles
        // lets a Long and a Double compare, e.g. 3L against 2.5 is positive.
        return Double.compare(((Number) lhs).doubleValue(), ((Number) rhs).doubleValue());
    }

    private static int containment(Object lhs, Object rhs) {
        String value = lhs.toString();
        String text = rhs.toString();
        // Zero means "contains", not "equal": "abcdef" against "cd" gives 0.
        if (value.contains(text)) {
            return 0;
        }
        int result = value.compareTo(text);
        // Otherwise the two are ordered as text, e.g. "abc" against "abd" gives a negative result.
        // A zero result is turned into 1, so 0 keeps meaning "contained".
        return result != 0 ? result : 1;
    }

    private static int comparePairs(Object lhs, Object rhs) {
        Pair<?, ?> l = (Pair<?, ?>) lhs;
        Pair<?, ?> r = (Pair<?, ?>) rhs;
        // The first halves decide, and only a tie falls through to the second halves: (1, 5)
        // against (1, 3) is positive.
        int result = Double.compare(((Number) l.first).doubleValue(), ((Number) r.first).doubleValue());
        return result != 0 ? result : Double.compare(((Number) l.second).doubleValue(), ((Number) r.second).doubleValue());
    }
}
