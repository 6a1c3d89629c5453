/*
 * Defines the fixed set of commands for the color coding rule table (add, remove, move up and move
 * down), each carrying a command key, a display name and a tooltip.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.AbstractDialogCommand;

import java.text.MessageFormat;

public class ColorCodingDialogCommand extends AbstractDialogCommand {

    /**
     * Initializes an Action
     *
     * @param command String
     * @param name String
     * @param tooltip String
     */
    private ColorCodingDialogCommand(String command, String name, String tooltip) {
        super(command, name, tooltip);
    }

    /**
     * The constructor is private, so these four constants are the only instances; each tooltip is
     * built by MessageFormat from its action's pattern with Strings.TEXT_RULE as the single
     * argument.
     */
    public static final ColorCodingDialogCommand ADD = new ColorCodingDialogCommand("add", Strings.ACTION_ADD, MessageFormat.format(Strings.TOOLTIP_ACTION_ADD, Strings.TEXT_RULE));
    public static final ColorCodingDialogCommand REMOVE = new ColorCodingDialogCommand("remove", Strings.ACTION_REMOVE, MessageFormat.format(Strings.TOOLTIP_ACTION_REMOVE, Strings.TEXT_RULE));
    public static final ColorCodingDialogCommand UP = new ColorCodingDialogCommand("up", Strings.ACTION_UP, MessageFormat.format(Strings.TOOLTIP_ACTION_UP, Strings.TEXT_RULE));
    public static final ColorCodingDialogCommand DOWN = new ColorCodingDialogCommand("down", Strings.ACTION_DOWN, MessageFormat.format(Strings.TOOLTIP_ACTION_DOWN, Strings.TEXT_RULE));
}
