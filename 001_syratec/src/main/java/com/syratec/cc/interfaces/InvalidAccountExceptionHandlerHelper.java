package com.syratec.cc.interfaces;

/**
 * Handler of the kinds of {@link InvalidAccountException} the client treats on its own; see
 * {@link InvalidAccountException#handle}. Each method does nothing here: a handler overrides the
 * kinds it deals with.
 */
public class InvalidAccountExceptionHandlerHelper {

    /**
     * The user must give security answers or change the password on the login page first.
     */
    public void handleLackOfSecurityAttributes(InvalidAccountException e, boolean areSecurityAnswersRequired,
            boolean isPasswordChangeRequired, boolean canChangePassword, String loginPageUrl) {
    }
}
