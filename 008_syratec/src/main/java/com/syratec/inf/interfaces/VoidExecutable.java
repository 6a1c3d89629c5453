/*
 * Adapts Executable to actions that produce no result: subclasses implement doExecute, and the
 * final execute runs it and then returns null.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.Executable;

public abstract class VoidExecutable<TArgument, E extends Exception>
		implements Executable<Void, TArgument, E>
{
	@Override
	public final Void execute(TArgument arg) throws E {
		// Because execute is final, every call goes through doExecute, and any exception of type E
		// it throws passes straight to the caller.
		doExecute(arg);
		return null;
	}
	
	protected abstract void doExecute(TArgument arg) throws E;
}
