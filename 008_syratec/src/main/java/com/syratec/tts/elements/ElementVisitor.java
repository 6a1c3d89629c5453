/*
 * Double dispatch over the TTS element kinds: each element's accept calls the one visit method for
 * its own class, so a visitor can handle a tree without instanceof checks.
 */
package com.syratec.tts.elements;

/**
 * Visits each kind of TTS element.
 */
public interface ElementVisitor {

    void visitSpeakElement(SpeakElement speakElement);

    void visitParagraphElement(ParagraphElement paragraphElement);

    void visitSentenceElement(SentenceElement sentenceElement);

    void visitSayAsElement(SayAsElement sayAsElement);

    void visitEmphasisElement(EmphasisElement emphasisElement);

    void visitProsodyElement(ProsodyElement prosodyElement);

    void visitVoiceElement(VoiceElement voiceElement);

    void visitBreakElement(BreakElement breakElement);

    void visitTextElement(TextElement textElement);

    void visitVariableElement(VariableElement variableElement);
}
