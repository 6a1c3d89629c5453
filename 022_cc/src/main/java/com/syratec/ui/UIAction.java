package com.syratec.ui;

import com.syratec.i18n.Translator;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action with a command name and a label ex ('&' marks the mnemonic letter). A default action
 * is the one its dialog gives to the default button.
 */
public abstract class UIAction extends AbstractAction {

    /** Key under which the default flag is stored. */
    public static final String DEFAULT = "UIAction.default";

    public UIAction(String command, String labelEx) {
        this(command, labelEx, false);
    }

    public UIAction(String command, String labelEx, boolean isDefault) {
        // The action's name is the label without the '&' marker.
        super(Translator.getPureLabel(labelEx));
        putValue(Action.ACTION_COMMAND_KEY, command);
        int index = labelEx == null ? -1 : labelEx.indexOf('&');
        // Only the first '&' counts. "&&" and a trailing '&' give no mnemonic. For example,
        // "&Open" gives 'O' at index 0.
        if (index >= 0 && index + 1 < labelEx.length() && labelEx.charAt(index + 1) != '&') {
            putValue(Action.MNEMONIC_KEY, (int) Character.toUpperCase(labelEx.charAt(index + 1)));
            // No '&' comes before this one, so the index is also the letter's position in the
            // label shown.
            putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, index);
        }
        putValue(DEFAULT, isDefault);
    }

    public String getCommand() {
        return (String) getValue(Action.ACTION_COMMAND_KEY);
    }

    public boolean isDefault() {
        // A missing or non-Boolean value means not default.
        return Boolean.TRUE.equals(getValue(DEFAULT));
    }
}
