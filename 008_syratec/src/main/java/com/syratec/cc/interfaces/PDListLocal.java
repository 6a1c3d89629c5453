/*
 * Declares the local entity view of a list keyed by a Long id: domain, settable name and size, an
 * external flags byte, timestamps, and whole-record value access.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.sql.Timestamp;

public interface PDListLocal
	extends EntityLocal<Long> {

	Long getId();

	Long getDomainId();

	String getName();

	void setName(String name);

	int getSize();

	void setSize(int size);

	byte getExternalFlags();

	Timestamp getCreated();

	Timestamp getModified();

	PDListValue getPDListValue();

	void setPDListValue(PDListValue value);

}
