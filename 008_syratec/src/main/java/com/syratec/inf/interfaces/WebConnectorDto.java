/*
 * Contract for a named web connector with a Long id, a set of long flag bits and a description,
 * plus a Visitor with one method for each connector kind.
 */
package com.syratec.inf.interfaces;

public interface WebConnectorDto extends NamedIdObject<Long> {

	long getFlags();
	void setFlags(long flags);

	String getDescription();
	void setDescription(String description);

	void setId(Long id);

	/**
	 * @param <T> return result type
	 */
	public interface Visitor<T> {
		/**
		 * The result type T of accept is the type parameter the caller chose for its Visitor.
		 */
		T visitClassic(ClassicWebConnectorDto entity);
		T visitAdvanced(AdvancedWebConnectorDto entity);
	}

	<T> T accept(Visitor<T> visitor);
}
