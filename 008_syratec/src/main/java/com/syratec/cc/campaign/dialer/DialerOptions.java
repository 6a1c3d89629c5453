package com.syratec.cc.campaign.dialer;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Options of the dialer of an auto-dial campaign, stored with the campaign as XML. The kind of
 * options is told by the root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(DialerOptionsBasedOnAgentAvailability.class)
public abstract class DialerOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Built once on first use and then shared. The field is volatile so other threads see the
     * finished context. Two threads may each build one at first use; the last one stored is kept,
     * and either one serves.
     */
    private static volatile JAXBContext context;

    private static JAXBContext getContext() throws JAXBException {
        JAXBContext result = context;
        if (result == null) {
            // Both classes are listed so the unmarshaller knows the root element of each kind of
            // options.
            result = JAXBContext.newInstance(DialerOptions.class, DialerOptionsBasedOnAgentAvailability.class);
            context = result;
        }
        return result;
    }

    /**
     * The options of the XML; null for null or empty text.
     */
    public static DialerOptions unmarshall(String xml) throws JAXBException {
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        Object result = getContext().createUnmarshaller().unmarshal(new StringReader(xml));
        // Any other root is refused here as a JAXBException, rather than failing later with a
        // ClassCastException at the caller.
        if (!(result instanceof DialerOptions)) {
            throw new JAXBException("Not dialer options: " + (result == null ? null : result.getClass().getName()));
        }
        return (DialerOptions) result;
    }

    /**
     * The XML of the options; null for null.
     */
    public static String marshall(DialerOptions options) throws JAXBException {
        if (options == null) {
            return null;
        }
        Marshaller marshaller = getContext().createMarshaller();
        // A fragment has no XML declaration, so the stored text holds only the root element.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter writer = new StringWriter();
        marshaller.marshal(options, writer);
        return writer.toString();
    }
}
