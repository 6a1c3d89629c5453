package com.syratec.cc.interfaces;

import java.io.Serializable;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the values kept as XML text: {@link #marshall()} writes this object with JAXB, and
 * {@link #unmarshall(String)} reads the text and loads the result into this object through
 * {@link #copy(XmlSerializable)}, as {@link XmlSerializableIface} does, for classes that keep copy
 * and getClassList protected.
 */
@XmlTransient
public abstract class XmlSerializable<T extends XmlSerializable<T>> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes over the state of the object read from XML.
	 */
	protected abstract void copy(T from) throws Exception;

	/**
	 * Classes the JAXB context must know; override to add subclasses or referenced types.
	 */
	protected Class<?>[] getClassList() {
		// By default this is only the runtime class, so the JAXB context is built for the concrete
		// subclass.
		return new Class<?>[]{getClass()};
	}

	public String marshall() throws JAXBException {
		return XmlSerializableIface.marshall(this, getClassList());
	}

	/**
	 * A null text leaves this object unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void unmarshall(String xmlString) throws JAXBException {
		if (xmlString == null) {
			return;
		}
		Object obj = XmlSerializableIface.read(xmlString, getClassList());
		try {
			// The cast is unchecked. A read object of the wrong type fails inside copy, and that
			// failure, like any other from copy, comes out as a JAXBException wrapping it.
			copy((T) obj);
		} catch (Exception e) {
			throw new JAXBException(e);
		}
	}
}
