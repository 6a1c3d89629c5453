package com.syratec.jnlpinstaller.genericagent;

/**
 * Texts of the installers. Each text is read once, when the class is first used, from the message
 * bundle named after this class; the bundle key is the field name.
 */
public class Messages
{
    private static final com.syratec.i18n.Messages MESSAGES =
            com.syratec.i18n.Messages.getMessages(Messages.class.getName());

    public static final String FATAL_ERROR = MESSAGES.getString("FATAL_ERROR");
    public static final String INSTALLER_DIALOG_TITLE = MESSAGES.getString("INSTALLER_DIALOG_TITLE");
}
