/*
 * Rewrites a logic formula into negation normal form and returns its text. normalize passes the
 * expression and the NNF-mode TokensOperator to LogicExpressionEvaluator and reads the text of the
 * root token it gets back. TokensOperator builds each combined token as an OPERAND holding both
 * its text, produced by StringOperator, and up to three child tokens. not and brackets inspect
 * those children to tell atoms, negations and bracketed groups apart, so NOT can be pushed inward
 * by De Morgan's laws, double NOT dropped and XOR expanded into AND, OR and NOT.
 */
package com.syratec.cc.campaign.nlm.criteria;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;

/**
 * приводит логическую формулу к негативной нормальной форме и возвращает её строковое представление
 */
public class LogicExpressionNormalizer {
    /**
     * Created with makeNnf set, so every combining step applies the NNF rewrites; it has only
     * final fields and is shared by all normalizers.
     */
    private final static TokensOperator NRMLZ_OPERATOR = new TokensOperator(true);
    private final String expr;
    private final Function<String, LogicExpressionToken> tokenOperandBuilder;

    /**
     * Only stores the text; nothing is parsed until normalize is called.
     */
    public LogicExpressionNormalizer(String expr) throws Exception {
        this.expr = expr;
        // Leaf operands get a null child list, which the token constructor turns into an empty
        // list, so isPoorOperand treats them as atoms.
        this.tokenOperandBuilder = (text) -> new LogicExpressionToken(LogicExpressionToken.Type.OPERAND, text, null);
    }

    public String normalize() throws Exception {
        // A new evaluator is built on every call; the root token's text is the whole normalized
        // formula.
        LogicExpressionToken rootToken = new LogicExpressionEvaluator<>(expr, NRMLZ_OPERATOR).eval(tokenOperandBuilder);
        return rootToken.getString().toString();
    }

    @AllArgsConstructor
    private static class StringOperator implements LogicOperator<StringBuilder> {
        private final boolean makeNnf;

        @Override
        public StringBuilder and(StringBuilder o1, StringBuilder o2) {
            return new StringBuilder(o1).append(" ").append(LogicExpressionToken.OperatorType.AND).append(" ").append(o2);
        }

        @Override
        public StringBuilder not(StringBuilder o1) {
            return new StringBuilder().append(LogicExpressionToken.OperatorType.NOT).append(brackets(o1));
        }

        @Override
        public StringBuilder or(StringBuilder o1, StringBuilder o2) {
            return new StringBuilder(o1).append(" ").append(LogicExpressionToken.OperatorType.OR).append(" ").append(o2);
        }

        @Override
        public StringBuilder xor(StringBuilder o1, StringBuilder o2) {
            // In NNF mode XOR is spelled out: a, b give "(a AND NOT(b)) OR (NOT(a) AND b)".
            if (makeNnf) {
                return or(brackets(and(o1, not(o2))), brackets(and(not(o1), o2)));
            }
            return new StringBuilder(o1).append(" ").append(LogicExpressionToken.OperatorType.XOR).append(" ").append(o2);
        }

        @Override
        public StringBuilder brackets(StringBuilder o1) {
            return new StringBuilder().append("(").append(o1).append(")");
        }
    }

    /**
     * Each result is an OPERAND whose children record how it was built; in NNF mode not and
     * brackets read that structure instead of the text.
     */
    private static class TokensOperator implements LogicOperator<LogicExpressionToken> {
        private final boolean makeNnf;
        private final LogicOperator<StringBuilder> strOperator;

        TokensOperator(boolean makeNnf) {
            this.makeNnf = makeNnf;
            this.strOperator = new StringOperator(makeNnf);
        }

        @Override
        public LogicExpressionToken and(LogicExpressionToken o1, LogicExpressionToken o2) {
            // Children [o1, AND_TKN, o2] give the three-child shape that doDeMorgan expects; no
            // brackets are added here.
            return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                    strOperator.and(o1.getString(), o2.getString()),
                    ImmutableList.of(o1, LogicExpressionTokenizer.AND_TKN, o2));
        }

        @Override
        public LogicExpressionToken not(LogicExpressionToken o1) {
            if (makeNnf) {
                // The cast holds because the token constructor makes every OPERAND value a child
                // list.
                List<LogicExpressionToken> children = (List<LogicExpressionToken>)o1.getValue();
                // In this class a single child comes only from the De Morgan wrapper built below,
                // so negating the wrapper negates the rewritten group inside it.
                if (children.size() == 1) {
                    return not(children.get(0));
                }
                // An atom gets a plain prefix: "a" becomes "NOT a" with children [NOT_TKN, a],
                // unlike the "NOT(a)" text StringOperator gives.
                if (isPoorOperand(o1)) {
                    return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND, LogicExpressionToken.OperatorType.NOT + " " + o1.getString(),
                            ImmutableList.of(LogicExpressionTokenizer.NOT_TKN, o1));
                }
                // Double negation: dropping the leading "NOT" text and the NOT_TKN child turns
                // "NOT a" back into "a", left as a one-child token.
                if (isNotOperand(o1)) {
                    List<LogicExpressionToken> tokens = (List<LogicExpressionToken>)o1.getValue();
                    return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                            o1.getString()
                                    .substring(LogicExpressionToken.OperatorType.NOT.toString().length())
                                    .trim(),
                            ImmutableList.copyOf(tokens.subList(1, tokens.size())));
                }
                // применить закон Де Моргана:
                LogicExpressionToken adjusted = doDeMorgan(brackets(o1));
                // Example: NOT over "(a OR b)" yields "(NOT a AND NOT b)"; wrapping it as a
                // one-child token makes isPoorOperand treat it as grouped and lets a later NOT
                // unwrap it.
                return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                        adjusted.getString(),
                        ImmutableList.of(adjusted));
            }
            // Without NNF the operand is always bracketed, giving text "NOT(x)" and children
            // [NOT_TKN, (x)].
            return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                    strOperator.not(o1.getString()),
                    ImmutableList.of(LogicExpressionTokenizer.NOT_TKN, brackets(o1)));
        }

        @Override
        public LogicExpressionToken or(LogicExpressionToken o1, LogicExpressionToken o2) {
            return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                    strOperator.or(o1.getString(), o2.getString()),
                    ImmutableList.of(o1, LogicExpressionTokenizer.OR_TKN, o2));
        }

        @Override
        public LogicExpressionToken xor(LogicExpressionToken o1, LogicExpressionToken o2) {
            // Operands are bracketed before AND so an OR inside them keeps its grouping; a, b give
            // "(a AND NOT b) OR (NOT a AND b)", with no XOR token left.
            if (makeNnf) {
                return or(brackets(and(brackets(o1), not(o2))), brackets(and(not(o1), brackets(o2))));
            }
            return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                    strOperator.xor(o1.getString(), o2.getString()),
                    ImmutableList.of(o1, LogicExpressionTokenizer.XOR_TKN, o2));
        }

        @Override
        public LogicExpressionToken brackets(LogicExpressionToken o1) {
            // Verify throws VerifyException for any token that is not an OPERAND.
            Verify.verify(o1.getType() == LogicExpressionToken.Type.OPERAND);
            // Atoms, groups already in brackets and NOT terms are returned unchanged instead of
            // getting a second pair of brackets.
            if (makeNnf) {
                if (isPoorOperand(o1))  {
                    return o1;
                }
                if (isBracketed(o1))  {
                    return o1;
                }
                if (isNotOperand(o1))  {
                    return o1;
                }
            }
            return new LogicExpressionToken(LogicExpressionToken.Type.OPERAND,
                    strOperator.brackets(o1.getString()),
                    ImmutableList.of(LogicExpressionTokenizer.OPEN_BRACKET_TKN, o1, LogicExpressionTokenizer.CLOSE_BRACKET_TKN));
        }

        private boolean isPoorOperand(LogicExpressionToken o1) {
            Verify.verify(o1.getType() == LogicExpressionToken.Type.OPERAND);
            // Zero children means a leaf; one child means the De Morgan wrapper, whose text
            // already carries its brackets.
            return ((List<LogicExpressionToken>)o1.getValue()).size() <= 1;
        }
        private boolean isNotOperand(LogicExpressionToken o1) {
            Verify.verify(o1.getType() == LogicExpressionToken.Type.OPERAND);
            List<LogicExpressionToken> tokens = (List<LogicExpressionToken>)o1.getValue();
            // Matches the [NOT_TKN, x] shape; enum values are compared by identity.
            return tokens.size() > 1 && tokens.get(0).getValue() == LogicExpressionToken.OperatorType.NOT;
        }
        private boolean isBracketed(LogicExpressionToken o1) {
            Verify.verify(o1.getType() == LogicExpressionToken.Type.OPERAND);
            List<LogicExpressionToken> tokens = (List<LogicExpressionToken>)o1.getValue();
            // Checks child structure, not text, so "(a) AND (b)", whose first child is a group
            // rather than OPEN_BRACKET_TKN, does not count as bracketed.
            return tokens.size() >= 2
                    && tokens.get(0).getValue() == LogicExpressionToken.OperatorType.OPEN_BRACKET
                    && tokens.get(tokens.size()-1).getValue() == LogicExpressionToken.OperatorType.CLOSE_BRACKET;
        }
        /**
         * Expects [(, inner, )] where inner has exactly three children with AND or OR in the
         * middle; any other shape fails a Verify check. OR turns into AND of the negated sides and
         * AND into OR, each side negated recursively through not.
         */
        private LogicExpressionToken doDeMorgan(LogicExpressionToken o1) {
            Verify.verify(o1.getType() == LogicExpressionToken.Type.OPERAND);
            List<LogicExpressionToken> tokens = (List<LogicExpressionToken>)o1.getValue();
            Verify.verify(tokens.get(0).getValue() == LogicExpressionToken.OperatorType.OPEN_BRACKET);
            LogicExpressionToken innerOperand = tokens.get(1);
            Verify.verify(innerOperand.getType() == LogicExpressionToken.Type.OPERAND);
            List<LogicExpressionToken> innerTokens = (List<LogicExpressionToken>)innerOperand.getValue();
            Verify.verify(innerTokens.size() == 3);
            if (innerTokens.get(1).getValue() == LogicExpressionToken.OperatorType.OR) {
                return brackets(and(not(innerTokens.get(0)), not(innerTokens.get(2))));
            } else {
                Verify.verify(innerTokens.get(1).getValue() == LogicExpressionToken.OperatorType.AND);
                return brackets(or(not(innerTokens.get(0)), not(innerTokens.get(2))));
            }
        }
    }
}
