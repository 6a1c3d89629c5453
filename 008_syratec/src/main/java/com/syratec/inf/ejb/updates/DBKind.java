/*
 * Picks which database an updater works on; CustomerDbConstraintsUpdater passes CUSTOMER to its
 * base constructor.
 */
package com.syratec.inf.ejb.updates;

public enum DBKind
{
	MAIN, CUSTOMER
}
