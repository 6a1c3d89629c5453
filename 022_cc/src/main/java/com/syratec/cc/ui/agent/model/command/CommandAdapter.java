package com.syratec.cc.ui.agent.model.command;

/** A command listener that does nothing; subclasses handle what they need. */
public class CommandAdapter implements CommandListener {

    /**
     * Both outcomes are ignored; a subclass overrides the one it needs.
     */
    public void done() {
    }

    public void failed(ErrorCause error, Throwable details) {
    }
}
