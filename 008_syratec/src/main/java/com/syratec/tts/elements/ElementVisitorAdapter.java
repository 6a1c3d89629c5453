/*
 * No-op ElementVisitor: every visit method has an empty body, so a subclass overrides only the
 * element kinds it needs and the other kinds are passed over silently.
 */
package com.syratec.tts.elements;

/**
 * An ElementVisitor that does nothing; visitors override what they need.
 */
public class ElementVisitorAdapter implements ElementVisitor {

    public void visitSpeakElement(SpeakElement speakElement) {
    }

    public void visitParagraphElement(ParagraphElement paragraphElement) {
    }

    public void visitSentenceElement(SentenceElement sentenceElement) {
    }

    public void visitSayAsElement(SayAsElement sayAsElement) {
    }

    public void visitEmphasisElement(EmphasisElement emphasisElement) {
    }

    public void visitProsodyElement(ProsodyElement prosodyElement) {
    }

    public void visitVoiceElement(VoiceElement voiceElement) {
    }

    public void visitBreakElement(BreakElement breakElement) {
    }

    /**
     * Text leaves also do nothing here, so a subclass that gathers the spoken words must override
     * this method.
     */
    public void visitTextElement(TextElement textElement) {
    }

    public void visitVariableElement(VariableElement variableElement) {
    }
}
