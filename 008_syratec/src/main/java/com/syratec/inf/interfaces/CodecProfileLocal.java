/*
 * EJB local, read-only view of a codec profile's fields, plus a method that returns them all as
 * one CodecProfileValue.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface CodecProfileLocal extends EJBLocalObject, NamedObject {

	Long getId();

	String getName();

	long getFlags();

	String getCodecs();

	Integer getPTime();

	Integer getRfc2833PType();

    String getCryptoSuites();

	/**
	 * extracts all values into single struct value
	 */
	CodecProfileValue getCodecProfileValue();
}
