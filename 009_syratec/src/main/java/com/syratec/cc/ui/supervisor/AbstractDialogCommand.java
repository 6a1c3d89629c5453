/*
 * Holds three immutable strings (a command, a display name and a tooltip) that subclasses fix at
 * construction and that are read through getters.
 */
package com.syratec.cc.ui.supervisor;

public abstract class AbstractDialogCommand
{
	private final String command;
	private final String name;
	private final String tooltip;

	protected AbstractDialogCommand(final String _command, final String _name, final String _tooltip)
	{
		command = _command;
		name = _name;
		tooltip = _tooltip;
	}

	public String getCommand()
	{
		return command;
	}

	public String getName()
	{
		return name;
	}

	public String getTooltip()
	{
		return tooltip;
	}
}
