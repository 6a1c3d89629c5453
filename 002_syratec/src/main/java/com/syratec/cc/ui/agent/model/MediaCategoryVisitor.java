package com.syratec.cc.ui.agent.model;

/** Does something for each media category. */
public interface MediaCategoryVisitor<R> {

    /**
     * Each category has one method, and every visitor must implement all of them.
     */
    R visitCall();

    R visitVoicemail();

    R visitText();
}
