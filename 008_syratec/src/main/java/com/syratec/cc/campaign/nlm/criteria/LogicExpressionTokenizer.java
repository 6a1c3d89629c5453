/*
 * Splits a formula string into tokens. parse drives a Parser cursor that skips whitespace, returns
 * the shared bracket tokens for parentheses, reads words of letters and digits, and maps the
 * keywords and, or, xor and not, in any letter case, to the shared operator tokens. Digit runs
 * become numeric OPERAND tokens, and any other character throws. LogicExpressionNormalizer puts
 * these same static operator instances into its token children and compares their values by
 * identity.
 */
package com.syratec.cc.campaign.nlm.criteria;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;

import lombok.RequiredArgsConstructor;

public class LogicExpressionTokenizer {
    /**
     * Operator tokens are singletons; every parse returns these same instances rather than new
     * ones.
     */
    static final LogicExpressionToken OPEN_BRACKET_TKN  = new LogicExpressionToken(LogicExpressionToken.Type.OPERATOR,
            "(",
            LogicExpressionToken.OperatorType.OPEN_BRACKET);

    static final LogicExpressionToken CLOSE_BRACKET_TKN = new LogicExpressionToken(LogicExpressionToken.Type.OPERATOR,
            ")",
            LogicExpressionToken.OperatorType.CLOSE_BRACKET);

    static final LogicExpressionToken AND_TKN = new LogicExpressionToken(LogicExpressionToken.Type.OPERATOR,
            LogicExpressionToken.OperatorType.AND.toString(),
            LogicExpressionToken.OperatorType.AND); // логическое "И"
    static final LogicExpressionToken OR_TKN = new LogicExpressionToken(LogicExpressionToken.Type.OPERATOR,
            LogicExpressionToken.OperatorType.OR.toString(),
            LogicExpressionToken.OperatorType.OR); // логическое "ИЛИ"
    static final LogicExpressionToken XOR_TKN = new LogicExpressionToken(LogicExpressionToken.Type.OPERATOR,
            LogicExpressionToken.OperatorType.XOR.toString(),
            LogicExpressionToken.OperatorType.XOR); // исключающее "ИЛИ"
    static final LogicExpressionToken NOT_TKN = new LogicExpressionToken(LogicExpressionToken.Type.OPERATOR,
            LogicExpressionToken.OperatorType.NOT.toString(),
            LogicExpressionToken.OperatorType.NOT); // логическое "НЕ"

    private static final boolean IS_CASE_SENSITIVE = false;

    /**
     * registerToken stores keys in lower case and findRegisteredToken lowercases its input, so
     * "AND", "And" and "and" all match.
     */
    private final HashMap<String, LogicExpressionToken> knownOperators = new HashMap<>(); // имя -> токен

    public LogicExpressionTokenizer() throws Exception {
        // английские
        registerToken("and", AND_TKN);
        registerToken("or",  OR_TKN);
        registerToken("xor", XOR_TKN);
        registerToken("not", NOT_TKN);
    }

    private void registerToken(String identifier, LogicExpressionToken operator) {
        identifier = identifier.toLowerCase();
        knownOperators.put(identifier, operator);
    }

    private LogicExpressionToken findRegisteredToken(String identifier) {
        identifier = identifier.toLowerCase();
        return knownOperators.get(identifier); // или null
    }

    /**
     * Collects tokens until parseNext returns null at the end of input; an empty or all-blank
     * string gives an empty list, and a bad character aborts with the exception.
     */
    public ImmutableList<LogicExpressionToken> parse(String expr) throws Exception {
        ImmutableList.Builder<LogicExpressionToken> tokens = ImmutableList.builder();
        Parser parser = new Parser(expr);
        while (true) {
            LogicExpressionToken token = parser.parseNext();
            if (token == null) {
                break;
            }
            tokens.add(token);
        }
        return tokens.build();
    }

    @RequiredArgsConstructor
    private final class Parser {
        private final String expr;
        private int pos = 0;

        private void skipSpaces() {
            // Only space, tab, CR and LF count as whitespace; any other blank character reaches
            // the error branch of parseNext.
            while (pos < expr.length() &&
                    (expr.charAt(pos) == ' ' ||
                            expr.charAt(pos) == '\t' ||
                            expr.charAt(pos) == '\r' ||
                            expr.charAt(pos) == '\n')
                    ) {
                pos++;
            }
        }

        private LogicExpressionToken parseNext() throws Exception {
            this.skipSpaces();
            if (pos >= expr.length()) {
                return null;
            }
            char ch = expr.charAt(pos);

            if (ch == '(') {
                pos++;
                return OPEN_BRACKET_TKN;
            } else if (ch == ')') {
                pos++;
                return CLOSE_BRACKET_TKN;
            } else if ((ch >= 'a' && ch <= 'z')||(ch >= 'A' && ch <= 'Z')) {
                StringBuilder buf = new StringBuilder(10);
                buf.append(ch);
                pos++;
                while (pos < expr.length()) {
                    ch = expr.charAt(pos);
                    // The nested checks stop the word at the first character that is not a
                    // lower-case letter, an upper-case letter or a digit.
                    if (ch < 'a' || ch > 'z') {
                        if (ch < 'A' || ch > 'Z') {
                            if (ch < '0' || ch > '9') {
                                break;
                            }
                        }
                    }
                    buf.append(ch);
                    pos++;
                }
                String s = buf.toString();
                LogicExpressionToken regToken = findRegisteredToken(s);
                if (regToken!= null) {
                    return regToken;
                }
                // Unknown words become IDENTIFIER tokens; the constructor keeps their null value,
                // unlike for OPERAND tokens.
                return new LogicExpressionToken(LogicExpressionToken.Type.IDENTIFIER, s, null);
            } else if (ch >= '0' && ch <= '9') {
                // Digits are read as a decimal int and printed back, so "007" yields an OPERAND
                // with text "7" and no children.
                int n = ch - '0';
                pos++;
                while (pos < expr.length()) {
                    ch = expr.charAt(pos);
                    if (ch < '0' || ch > '9') {
                        break;
                    }
                    n = n * 10 + (ch - '0');
                    pos++;
                }
                return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND, String.valueOf(n), null);
            } else {
                // Any other character, such as '_' or '-', stops the whole parse.
                throw new Exception("unexpected character " + ch);
            }
        }
    }
}
