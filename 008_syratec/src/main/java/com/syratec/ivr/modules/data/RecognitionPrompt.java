/*
 * Pairs a compound prompt with the attempt number, counted from 1, from which the prompt is played
 * before the caller answers. The field initializer makes the count 1 after the no-argument
 * constructor, and the one-argument constructor passes 1 explicitly.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.media.CompoundPrompt;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A prompt played before the caller answers, from the given attempt on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RecognitionPrompt implements Serializable {

    private static final long serialVersionUID = 1L;

    private CompoundPrompt compoundPrompt;
    private int count = 1;

    public RecognitionPrompt() {
    }

    public RecognitionPrompt(CompoundPrompt compoundPrompt) {
        this(compoundPrompt, 1);
    }

    public RecognitionPrompt(CompoundPrompt compoundPrompt, int count) {
        this.compoundPrompt = compoundPrompt;
        this.count = count;
    }

    /**
     * The prompt is deep-copied, so edits to the copy do not reach the original; the count is a
     * plain int and is copied by value.
     */
    public RecognitionPrompt(RecognitionPrompt other) {
        this.compoundPrompt = other.compoundPrompt == null ? null : other.compoundPrompt.getDeepCopy();
        this.count = other.count;
    }

    public CompoundPrompt getCompoundPrompt() {
        return compoundPrompt;
    }

    /**
     * The attempt, counted from 1, the prompt is played from.
     */
    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "RecognitionPrompt{count=" + count + ", prompt=" + compoundPrompt + "}";
    }
}
