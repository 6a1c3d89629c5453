/*
 * Represents failures to find unified-communication data as checked exceptions: one for a missing
 * record and one for a missing field. Each keeps the ids it was looked up by and includes them in
 * its message. Code that catches one branches on its kind through accept, which calls the matching
 * overload of UniComExceptionVisitor. That interface has no default methods, so every visitor must
 * handle both cases.
 */
package com.syratec.cc.interfaces;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * Unified Communications related exceptions.
 * Contains generic exception for accessing Unified Communication management data and
 * specific exceptions for different cases.
 */
public abstract class UniComException extends Exception {
	protected UniComException(String s) {
		super(s);
	}
	protected UniComException(String s, Throwable cause) {
		super(s, cause);
	}

	public abstract void accept(UniComExceptionVisitor visitor);

	/** UniCom not found exception */
	@Value
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static final class UniComNotFound extends UniComException {
		private static final long serialVersionUID = 2105199826387542807L;
		Long uniComId;

		public UniComNotFound(Long uniComId) {
			super("Unified Communication not found: uniComId=" + uniComId);
			this.uniComId = uniComId;
		}

		@Override
		public void accept(UniComExceptionVisitor visitor) {
			visitor.visit(this);
		}
	}

	/** UniCom field not found exception */
	@Value
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static final class UniComFieldNotFound extends UniComException {
		private static final long serialVersionUID = 2105199826387542807L;
		Long uniComId;
		Long fieldId;

		public UniComFieldNotFound(Long uniComId, Long fieldId) {
			super("Unified Communication field not found: uniComId=" + uniComId + "; fieldId=" + fieldId);
			this.uniComId = uniComId;
			this.fieldId = fieldId;
		}

		@Override
		public void accept(UniComExceptionVisitor visitor) {
			visitor.visit(this);
		}
	}

	/** UniComException visitor */
	@SuppressWarnings("unused")
	public interface UniComExceptionVisitor {
		/**
		 * Adding another exception kind means adding an overload here, which every implementing
		 * visitor must then provide.
		 */
		void visit(UniComNotFound e);
		void visit(UniComFieldNotFound e);
	}
}
