/*
 * Checked exception carrying a ModuleId, an int bookmark and an arbitrary data object, all fixed
 * at construction; it sets no message or cause.
 */
package com.syratec.ivr.engine;

import com.syratec.cc.interaction.ModuleId;

public class AnotherScriptJumpException extends Exception {
    private final ModuleId module;
    private final int bookmark;
    private final Object exceptionData;

    public AnotherScriptJumpException(ModuleId module, int bookmark, Object exceptionData) {
        this.module = module;
        this.bookmark = bookmark;
        this.exceptionData = exceptionData;
    }

    public ModuleId getModule() {
        return module;
    }

    public int getBookmark() {
        return bookmark;
    }

    public Object getExceptionData() {
        return exceptionData;
    }
}
