package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * A branching rule of a worksheet question: when the answer equals the value to check, the
 * worksheet goes on with the question at the given index. Stored serialized with the question.
 */
public class AnswerCriteriaValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type of the question the rule belongs to, see {@link PDQuestionValue#getType()}. */
    public final int questionType;

    /**
     * The answer that triggers the jump, in the form of the question's type (a string of a
     * combo box value or index, a formatted date...).
     */
    public Object valueToCheck;

    /** Index of the question to go on with. */
    public final int questionToJumpTo;

    public AnswerCriteriaValue(int questionType, Object valueToCheck, int questionToJumpTo) {
        this.questionType = questionType;
        this.valueToCheck = valueToCheck;
        this.questionToJumpTo = questionToJumpTo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AnswerCriteriaValue)) {
            return false;
        }
        AnswerCriteriaValue that = (AnswerCriteriaValue) o;
        // Equality covers all three fields; Objects.equals lets a null valueToCheck equal only
        // another null one.
        return questionType == that.questionType && questionToJumpTo == that.questionToJumpTo
                && Objects.equals(valueToCheck, that.valueToCheck);
    }

    @Override
    public int hashCode() {
        // valueToCheck is not final; changing it while the rule sits in a hash set or is a map key
        // changes its hash and loses it.
        return Objects.hash(questionType, valueToCheck, questionToJumpTo);
    }

    @Override
    public String toString() {
        return "{questionType=" + questionType + " valueToCheck=" + valueToCheck + " questionToJumpTo="
                + questionToJumpTo + '}';
    }
}
