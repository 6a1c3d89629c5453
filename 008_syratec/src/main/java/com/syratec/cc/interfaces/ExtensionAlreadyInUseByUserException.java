/*
 * Like the campaign variant, but for a user: name, id and extension go only into the message.
 */
package com.syratec.cc.interfaces;

public class ExtensionAlreadyInUseByUserException extends ExtensionAlreadyInUseException {

    public ExtensionAlreadyInUseByUserException(Long userId, String userName, String extension) {
        super("Extension " + extension + " is already used by user " + userName + " (id=" + userId + ")");
    }
}
