/*
 * Exposes one uploaded e-mail file entity through its local interface, passing property reads and
 * writes to the entity from getEntity(). The value-object setter also hands the current session to
 * the entity. Two finders run named queries keyed by this object's primary key and return Long
 * results.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDEmailUploadedFileFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.datamodel.entities.customer.PDEmailUploadedFile;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.Collection;

import javax.ejb.FinderException;

public class PDEmailUploadedFileLocalImpl extends EntityLocalObject<PDEmailUploadedFile, PDEmailUploadedFileLocal, Long> implements PDEmailUploadedFileLocal {

	@Override
	public Long getId() {
		return getEntity().getId();
	}
	
	@Override
	public String getName() {
		return getEntity().getName();
	}

	@Override
	public int getSize() {
		return getEntity().getSize();
	}

	@Override
	public long getFlags() {
		return getEntity().getFlags();
	}

	@Override
	public String getFilename() {
		return getEntity().getFilename();
	}

	@Override
	public void setFilename(String filename) {
		getEntity().setFilename(filename);
	}
	
	@Override
	public PDEmailUploadedFileFullValue getPDEmailUploadedFileFullValue() {
		return getEntity().getPDEmailUploadedFileFullValue();
	}

	/**
	 * Unlike setFilename, this passes the current session to the entity together with the value.
	 */
	@Override
	public void setPDEmailUploadedFileFullValue(PDEmailUploadedFileFullValue value) {
		getEntity().setPDEmailUploadedFileFullValue(getCurrentSession(), value);
	}
	
	@Override
	public PDEmailUploadedFileValue getPDEmailUploadedFileValue() {
		return getEntity().getPDEmailUploadedFileValue();
	}

	/**
	 * Binds the query parameter id to this object's primary key and returns the Long results as
	 * the query lists them. The cast to Collection<Long> is unchecked, hence the suppression, and
	 * no match gives an empty list.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> findPDDispositionsWithAttachment() throws FinderException {
		return getNamedQuery("PDEmailUploadedFile.findPDDispositionsWithAttachment")
					.setParameter("id", getPrimaryKey())
					.list();
	}

	/**
	 * Same pattern as the attachment finder, but it runs the template query.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> findPDDispositionsWithTemplate() throws FinderException {
		return getNamedQuery("PDEmailUploadedFile.findPDDispositionsWithTemplate")
					.setParameter("id", getPrimaryKey())
					.list();
	}
}
