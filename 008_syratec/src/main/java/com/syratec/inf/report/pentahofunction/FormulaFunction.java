/*
 * Report engine function that evaluates one formula string against the current data row each time
 * getValue is called. A recursive-descent Parser works through the text. Comparison has the lowest
 * precedence, then + and -, then * and /, then unary minus, then brackets, references, IF, NA and
 * numbers. Error values are thrown as NotAvailable and turned into a null result. Syntax errors
 * are thrown as IllegalArgumentException and leave getValue uncaught.
 */
package com.syratec.inf.report.pentahofunction;

import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * Computes a formula over the data row, as the report templates write them: "=" followed by
 * numbers, field references "[name]", + - * /, parentheses, the comparisons = <> < > <= >=,
 * IF(condition;then;else) and NA(). An empty reference counts as 0; NA(), a division by zero or
 * a reference that is not a number make the value null.
 */
public class FormulaFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private String formula;

    public FormulaFunction() {
    }

    public FormulaFunction(String name) {
        this();
        setName(name);
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    @Override
    public Object getValue() {
        if (formula == null) {
            return null;
        }
        // Both "=1+2" and "1+2" are accepted.
        String text = formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        try {
            Parser p = new Parser(text);
            Object value = p.expression();
            p.skipBlanks();
            // The whole text must be consumed. "1+2 3" stops after 1+2 and fails here instead of
            // returning 3.
            if (p.pos != text.length()) {
                throw new IllegalArgumentException("Unexpected text at " + p.pos + " in " + formula);
            }
            return value;
        } catch (NotAvailable e) {
            return null;
        }
    }

    /** An error value (NA(), division by zero, a non-number): the formula has no value. */
    private static final class NotAvailable extends RuntimeException {
        private static final long serialVersionUID = 1L;

        NotAvailable() {
            // No suppression and no stack trace, which keeps it cheap as a signal that unwinds the
            // parse.
            super(null, null, false, false);
        }
    }

    /**
     * Inner class so it can read the data row and the formula for messages. pos is the shared
     * cursor that every method advances.
     */
    private final class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        void skipBlanks() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        /**
         * Skips blanks first, so spaces are allowed between any tokens.
         */
        boolean take(String token) {
            skipBlanks();
            if (s.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        void expect(String token) {
            if (!take(token)) {
                throw new IllegalArgumentException("'" + token + "' expected at " + pos + " in " + formula);
            }
        }

        Object expression() {
            Object left = additive();
            // Two-character operators come first. Otherwise "<>" would match "<" and then fail on
            // ">".
            String[] ops = {"<>", "<=", ">=", "=", "<", ">"};
            for (String op : ops) {
                if (take(op)) {
                    // Only one comparison per level: "1<2<3" leaves "<3" unread, and getValue
                    // rejects it. Booleans compare as 1 and 0.
                    int c = Double.compare(number(left), number(additive()));
                    switch (op) {
                        case "<>": return c != 0;
                        case "<=": return c <= 0;
                        case ">=": return c >= 0;
                        case "=": return c == 0;
                        case "<": return c < 0;
                        default: return c > 0;
                    }
                }
            }
            return left;
        }

        /**
         * Left-associative: "8-3-2" gives (8-3)-2 = 3.
         */
        Object additive() {
            Object value = term();
            while (true) {
                if (take("+")) {
                    value = number(value) + number(term());
                } else if (take("-")) {
                    value = number(value) - number(term());
                } else {
                    return value;
                }
            }
        }

        Object term() {
            Object value = unary();
            while (true) {
                if (take("*")) {
                    value = number(value) * number(unary());
                } else if (take("/")) {
                    // A zero divisor gives no value instead of an infinity. For example, "1/0"
                    // makes getValue return null.
                    double divisor = number(unary());
                    if (divisor == 0) {
                        throw new NotAvailable();
                    }
                    value = number(value) / divisor;
                } else {
                    return value;
                }
            }
        }

        Object unary() {
            // Minus binds tighter than * and /: "-2*3" is (-2)*3, and "--2" is 2.
            if (take("-")) {
                return -number(unary());
            }
            return primary();
        }

        Object primary() {
            skipBlanks();
            if (take("(")) {
                Object value = expression();
                expect(")");
                return value;
            }
            if (take("[")) {
                // The name is everything up to the next ']', spaces included.
                int end = s.indexOf(']', pos);
                if (end < 0) {
                    throw new IllegalArgumentException("']' expected in " + formula);
                }
                String name = s.substring(pos, end);
                pos = end + 1;
                Object value = getDataRow().get(name);
                // A missing value counts as 0.0. Any other value is returned as it is, so a lone
                // "[name]" can yield text, which fails only once arithmetic needs a number.
                return value == null ? 0.0 : value;
            }
            // Both arguments are always parsed so pos ends after the closing bracket. An error in
            // the branch not chosen is ignored.
            if (takeName("IF")) {
                expect("(");
                Object condition = expression();
                expect(";");
                // both branches are parsed; only the chosen one may fail
                int thenStart = pos;
                Object thenValue = null;
                boolean thenFailed = false;
                try {
                    thenValue = expression();
                } catch (NotAvailable e) {
                    thenFailed = true;
                    // The failed expression may have stopped midway, so parsing resumes at the end
                    // of the argument found from its start.
                    pos = skipArgument(thenStart);
                }
                expect(";");
                int elseStart = pos;
                Object elseValue = null;
                boolean elseFailed = false;
                try {
                    elseValue = expression();
                } catch (NotAvailable e) {
                    elseFailed = true;
                    pos = skipArgument(elseStart);
                }
                expect(")");
                // A number condition is true when it is non-zero, so "IF([n];1;2)" gives 1 for any
                // n other than 0.
                boolean yes = condition instanceof Boolean ? (Boolean) condition : number(condition) != 0;
                if (yes ? thenFailed : elseFailed) {
                    throw new NotAvailable();
                }
                return yes ? thenValue : elseValue;
            }
            if (takeName("NA")) {
                expect("(");
                expect(")");
                throw new NotAvailable();
            }
            // Digits, dots and an exponent with an optional sign after E, as in "1.5e-3". A
            // leading sign is left to unary.
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'
                    || ((s.charAt(pos) == 'E' || s.charAt(pos) == 'e') && pos > start)
                    || ((s.charAt(pos) == '-' || s.charAt(pos) == '+') && pos > start
                    && (s.charAt(pos - 1) == 'E' || s.charAt(pos - 1) == 'e')))) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("Value expected at " + pos + " in " + formula);
            }
            return Double.valueOf(s.substring(start, pos));
        }

        /**
         * Case-insensitive and matched only when a '(' follows, so "if(" is the function but "IFX"
         * and a bare "NA" are not.
         */
        boolean takeName(String name) {
            skipBlanks();
            if (s.regionMatches(true, pos, name, 0, name.length())) {
                int after = pos + name.length();
                int i = after;
                while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                if (i < s.length() && s.charAt(i) == '(') {
                    pos = after;
                    return true;
                }
            }
            return false;
        }

        /** The end of an IF argument that starts at start: the next ';' or ')' outside brackets. */
        int skipArgument(int start) {
            int depth = 0;
            boolean inRef = false;
            for (int i = start; i < s.length(); i++) {
                char c = s.charAt(i);
                if (inRef) {
                    // Brackets, semicolons and parentheses inside a reference name are ignored.
                    // For "[a;b]*2;0)" the argument ends at the ';' before 0.
                    inRef = c != ']';
                } else if (c == '[') {
                    inRef = true;
                } else if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    if (depth == 0) {
                        return i;
                    }
                    depth--;
                } else if (c == ';' && depth == 0) {
                    return i;
                }
            }
            return s.length();
        }

        /**
         * Booleans become 1 or 0, so "([a]>1)+([b]>1)" counts how many tests hold. Any other
         * non-number is an error value.
         */
        double number(Object value) {
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1 : 0;
            }
            throw new NotAvailable();
        }
    }
}
