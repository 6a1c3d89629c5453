/*
 * Lists the five uses of a report field and four fixed sets of them, which field definitions pass
 * to setAllowedActions.
 */
package com.syratec.inf.report.interfaces;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a report field may be used for in a report definition.
 */
public enum FieldAction {
	SELECT,
	ORDER,
	GROUP,
	CONDITION,
	PIVOT;

	/**
	 * Unmodifiable views: adding to or removing from any of these sets throws
	 * UnsupportedOperationException.
	 */
	public static final Set<FieldAction> ALL = Collections.unmodifiableSet(EnumSet.allOf(FieldAction.class));
	public static final Set<FieldAction> SEL_ORDER_CONDITION = Collections.unmodifiableSet(EnumSet.of(SELECT, ORDER, CONDITION));
	public static final Set<FieldAction> SEL_CONDITION = Collections.unmodifiableSet(EnumSet.of(SELECT, CONDITION));
	public static final Set<FieldAction> SEL_GROUP_ORDER_PIVOT = Collections.unmodifiableSet(EnumSet.of(SELECT, GROUP, ORDER, PIVOT));
}
