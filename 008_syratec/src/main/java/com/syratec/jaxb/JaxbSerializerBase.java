package com.syratec.jaxb;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Serializes values of type T to XML and back through a {@link JaxbMarshaller}.
 */
public abstract class JaxbSerializerBase<T> {

	private final JaxbMarshaller marshaller;

	protected JaxbSerializerBase(JaxbMarshaller marshaller) {
		this.marshaller = marshaller;
	}

	/**
	 * Called on every marshall and unmarshall call.
	 */
	public abstract JAXBContext getContext() throws JAXBException;

	/** The value of the object unmarshalled (e.g. checked for its type). */
	protected abstract T afterUnmarshalling(Object object) throws JAXBException;

	public String marshall(T value) throws JAXBException {
		return marshaller.marshall(getContext(), value);
	}

	public T unmarshall(String data) throws JAXBException {
		// afterUnmarshalling gets the raw unmarshalled object and decides whether it is a T.
		return afterUnmarshalling(marshaller.unmarshall(getContext(), data));
	}
}
