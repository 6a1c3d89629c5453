package com.syratec.ivr.common.media;

/**
 * What a multi-language prompt of a script holds: audio to play, or the choice of a menu.
 */
public enum MultiLanguagesPromptType {
    /**
     * A mismatch between these two kinds is reported with UnexpectedMLPromptException.
     */
    AUDIO,
    MENU_ITEM,
}
