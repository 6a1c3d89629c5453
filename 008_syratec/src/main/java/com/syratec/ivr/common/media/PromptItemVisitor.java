package com.syratec.ivr.common.media;

/**
 * One method per kind of prompt item; {@link PromptItem#accept(PromptItemVisitor)} calls the one
 * for its own class.
 */
public interface PromptItemVisitor {

    /**
     * Adding a method here forces every visitor to handle it; each PromptItem subclass calls
     * exactly its own method.
     */
    void visitFilePrompt(FilePrompt filePrompt);

    void visitImagePrompt(ImagePrompt imagePrompt);

    void visitMultiLanguagePrompt(MultiLanguagesPromptItem mlPrompt);

    void visitMultiLanguageMenuItem(MultiLanguagesMenuChoiceItem menuItem);

    void visitPausePrompt(PausePrompt pausePrompt);

    void visitSimpleTextPromptItem(SimpleTextPromptItem simpleTextPromptItem);

    void visitTTSPrompt(TTSPrompt ttsPrompt);

    void visitVivrPrompt(VivrPrompt vivrPrompt);
}
