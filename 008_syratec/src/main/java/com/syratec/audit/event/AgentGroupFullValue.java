/*
 * An immutable value for an agent group in audit events. The nested Builder gathers the id, the
 * name and an optional description, and build() checks that the id and name were set. Equality and
 * hash code cover all three fields, so two values with the same id but different descriptions are
 * not equal.
 */
package com.syratec.audit.event;

import java.util.Objects;

/** An agent group in an audit event. Made with {@link #newBuilder()}; id and name are required. */
public final class AgentGroupFullValue {

	private final long id;
	private final String name;
	private final String description;

	private AgentGroupFullValue(Builder b) {
		this.id = b.id;
		this.name = b.name;
		this.description = b.description;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Null when the group has none. */
	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		// Also false for null, because instanceof is false for null.
		if (!(o instanceof AgentGroupFullValue))
			return false;
		AgentGroupFullValue v = (AgentGroupFullValue) o;
		return id == v.id && Objects.equals(name, v.name) && Objects.equals(description, v.description);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, description);
	}

	@Override
	public String toString() {
		return "AgentGroupFullValue[id=" + id + ", name=" + name + ", description=" + description + "]";
	}

	public static final class Builder {
		/**
		 * Boxed so that null can mean the id was never set; a primitive would default to 0 and
		 * pass the check in build().
		 */
		private Long id;
		private String name;
		private String description;

		private Builder() {
		}

		public Builder setId(long id) {
			this.id = id;
			return this;
		}

		public Builder setName(String name) {
			// A null name fails here at once with NullPointerException, rather than later in
			// build().
			this.name = Objects.requireNonNull(name, "name");
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		/** @throws IllegalStateException when id or name is not set */
		public AgentGroupFullValue build() {
			// For example, newBuilder().setName("Sales").build() throws because no id was set,
			// while setId(0) counts as set.
			if (id == null || name == null)
				throw new IllegalStateException("AgentGroupFullValue needs id and name: id=" + id + ", name=" + name);
			return new AgentGroupFullValue(this);
		}
	}
}
