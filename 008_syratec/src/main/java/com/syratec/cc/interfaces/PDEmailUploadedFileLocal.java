/*
 * Declares the local entity view of an uploaded email file keyed by a Long id: read access to its
 * columns and partition, a setter for the filename only, whole-record transfer through the full
 * value, and two finders returning Long ids.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Collection;

import javax.ejb.FinderException;

public interface PDEmailUploadedFileLocal
	extends EntityLocal<Long> {

	Long getId();

	Long getPartitionId();

	String getName();

	int getSize();

	long getFlags();

	String getFilename();

	void setFilename(String filename);

	PDEmailUploadedFileFullValue getPDEmailUploadedFileFullValue();

	void setPDEmailUploadedFileFullValue(PDEmailUploadedFileFullValue value);

	PDEmailUploadedFileValue getPDEmailUploadedFileValue();

	Collection<Long> findPDDispositionsWithAttachment() throws FinderException;

	Collection<Long> findPDDispositionsWithTemplate() throws FinderException;

}
