package com.syratec.cc.interfaces;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Base of the values kept as XML text: {@link #marshall()} writes this object with JAXB, and
 * {@link #unmarshall(String)} reads the text and loads the result into this object through
 * {@link #copy(XmlSerializable)}. Same behaviour as {@link XmlSerializableIface}, for classes that
 * keep copy and getClassList protected.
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
		return new Class<?>[]{getClass()};
	}

	public String marshall() throws JAXBException {
		JAXBContext jaxbc = JAXBContext.newInstance(getClassList());

		Marshaller marshaller = jaxbc.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// ASCII output makes the text independent of the platform charset.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "ASCII");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		marshaller.marshal(this, baos);

		return baos.toString();
	}

	/**
	 * A null text leaves this object unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void unmarshall(String xmlString) throws JAXBException {
		if (xmlString == null) {
			return;
		}
		JAXBContext jaxbc = JAXBContext.newInstance(getClassList());

		Unmarshaller unmarshaller = jaxbc.createUnmarshaller();
		// no DTDs and no external entities
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		Object obj;
		try {
			obj = unmarshaller.unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(xmlString.getBytes())));
		} catch (JAXBException | XMLStreamException e) {
			// retried as UTF-8 when the platform charset does not read it
			try {
				obj = unmarshaller.unmarshal(xif.createXMLStreamReader(
						new ByteArrayInputStream(xmlString.getBytes("UTF-8"))));
			} catch (UnsupportedEncodingException | XMLStreamException e2) {
				throw new JAXBException(e2);
			}
		}

		try {
			copy((T) obj);
		} catch (Exception e) {
			throw new JAXBException(e);
		}
	}
}
