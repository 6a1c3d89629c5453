/*
 * Represents a failed task assignment and carries a set of AcdTaskType values as its availability.
 * Its factories build it from a copied set, from every type or from none, and isSuccess is always
 * false.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AssignTaskFailure implements AssignTaskResult {

	private final Set<AcdTaskType> availability;

	private AssignTaskFailure(@NotNull final Set<AcdTaskType> availability) {
		this.availability = availability;
	}

	/**
	 * EnumSet.copyOf throws IllegalArgumentException for an empty set that is not an EnumSet, so
	 * callers with no types should use none().
	 */
	public static AssignTaskFailure of(@NotNull final Set<AcdTaskType> availability) {
		return new AssignTaskFailure(EnumSet.copyOf(availability));
	}

	public static AssignTaskFailure all() {
		return new AssignTaskFailure(EnumSet.allOf(AcdTaskType.class));
	}

	public static AssignTaskFailure none() {
		return new AssignTaskFailure(EnumSet.noneOf(AcdTaskType.class));
	}

	@Override
	public boolean isSuccess() {
		return false;
	}

	@NotNull
	public Set<AcdTaskType> getAvailability() {
		return availability;
	}

	@Override
	public String toString() {
		return "AssignTaskFailure(" + availability.toString() + ")";
	}
}
