/*
 * Converts an Element tree to an XML string and back. marshall builds a DOM through the recursive
 * write, storing each attribute's stored text rather than its locale form, and prints it without
 * an XML declaration. unmarshall parses the string and rebuilds the tree through read, which picks
 * each Element class by tag in create and appends children through addItem, so each container's
 * canAppendItem rule is applied. Every failure surfaces as a JAXBException.
 */
package com.syratec.tts.elements;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stores TTS prompts as XML and reads them back: the SSML tags, with the variables as
 * &lt;variable name="..."/&gt; and attribute values as stored (say-as formats are not turned into
 * a locale's form).
 */
public final class TTSSerializer {

    private static final TTSSerializer INSTANCE = new TTSSerializer();

    private TTSSerializer() {
    }

    public static TTSSerializer getInstance() {
        return INSTANCE;
    }

    /**
     * Any failure, including DOM or transformer setup, is wrapped in a JAXBException naming the
     * element by its toString; for a text element that toString masks a secure body.
     */
    public String marshall(Element element) throws JAXBException {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.newDocument();
            document.appendChild(write(document, element));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration the string begins directly with the root tag, for example
            // <speak>...</speak>.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new JAXBException("Cannot write TTS prompt " + element, e);
        }
    }

    public Element unmarshall(String xml) throws JAXBException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded, and a document carrying a DOCTYPE declaration
            // is rejected by the parser.
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return read(document.getDocumentElement());
        } catch (JAXBException e) {
            throw e;
        } catch (Exception e) {
            throw new JAXBException("Cannot read TTS prompt: " + e.getMessage(), e);
        }
    }

    private static Node write(Document document, Element element) {
        if (element instanceof TextElement) {
            return document.createTextNode(((TextElement) element).getBody());
        }
        org.w3c.dom.Element node = document.createElement(element.getTagName());
        // The variable name becomes a name attribute; read later skips that attribute because
        // create has already passed it to the VariableElement constructor.
        if (element instanceof VariableElement) {
            node.setAttribute("name", ((VariableElement) element).getVariableName());
        }
        for (ElementAttribute a : element.getAttributes()) {
            writeStored(node, a);
        }
        for (Element child : element.getItems()) {
            node.appendChild(write(document, child));
        }
        return node;
    }

    private static void writeStored(org.w3c.dom.Element node, ElementAttribute a) {
        // The stored text is written, not getDOMValue, so DATE_DEFAULT stays date_default instead
        // of becoming mdy or dmy; a null or empty value, such as SayAsAttributeValue.DEFAULT,
        // writes no attribute.
        String value = a.getValue() == null ? null : a.getValue().getValue();
        if (value != null && !value.isEmpty()) {
            node.setAttribute(a.getName(), value);
        }
        // The linked format attribute is written next to interpret-as and goes through the same
        // empty check.
        if (a instanceof InterpretAsAttr) {
            writeStored(node, ((InterpretAsAttr) a).getLinkedAttribute());
        }
    }

    private static Element read(org.w3c.dom.Element node) throws JAXBException {
        Element element = create(node);
        NamedNodeMap attrs = node.getAttributes();
        // interpret-as and format are only collected inside the loop and combined after it,
        // because the order of attributes in the map is not fixed and reading format needs the
        // interpret-as value.
        String interpretAs = null;
        String format = null;
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String name = a.getNodeName();
            String value = a.getNodeValue();
            if (InterpretAsAttr.NAME.equals(name)) {
                interpretAs = value;
            } else if (InterpretAsAttr.FORMAT.equals(name)) {
                format = value;
            } else if (LangAttr.NAME.equals(name)) {
                // An unknown language code fails the whole read instead of being dropped.
                Locale locale = Utils.langCode2Locale(value);
                if (locale == null) {
                    throw new JAXBException("Wrong language " + value + " in TTS prompt");
                }
                element.addAttribute(new LangAttr(locale));
            } else if (element instanceof VoiceElement && VoiceNameAttr.NAME.equals(name)) {
                element.addAttribute(new VoiceNameAttr(value));
            } else if (!(element instanceof VariableElement && "name".equals(name))) {
                element.addAttribute(new ElementAttribute(name, new ElementAttribute.TextValue(value)));
            }
        }
        // Example: interpret-as="duration" format="hm" gives DURATION_HM. format="hm" alone makes
        // interpret-as DEFAULT, so the DATE_ prefix applies, and because no DATE_ value has the
        // text hm the format is DEFAULT.
        if (interpretAs != null || format != null) {
            SayAsAttributeValue ia = SayAsAttributeValue.interpretAs(interpretAs);
            element.addAttribute(new InterpretAsAttr(ia, SayAsAttributeValue.format(ia, format)));
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            Element item;
            // CDATA sections are read as text too; comments and processing instructions fall to
            // the last branch and are dropped.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Whitespace-only text directly under speak or p is skipped; under other elements
                // it is kept, so a space between inline items survives.
                if (child.getNodeValue().trim().isEmpty()
                        && (element instanceof SpeakElement || element instanceof ParagraphElement)) {
                    continue;
                }
                item = new TextElement(child.getNodeValue());
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                item = read((org.w3c.dom.Element) child);
            } else {
                continue;
            }
            try {
                element.addItem(item);
            } catch (IllegalArgumentException e) {
                // A whitespace-only text that addItem refuses is dropped; any other refused child
                // ends the read with the refusal's message.
                if (item instanceof TextElement && child.getNodeValue().trim().isEmpty()) {
                    continue;
                }
                throw new JAXBException(e.getMessage(), e);
            }
        }
        return element;
    }

    private static Element create(org.w3c.dom.Element node) throws JAXBException {
        // Tags are matched exactly; a tag outside these nine fails the read.
        switch (node.getTagName()) {
            case "speak":
                return new SpeakElement();
            case "p":
                return new ParagraphElement();
            case "s":
                return new SentenceElement();
            case "say-as":
                return new SayAsElement();
            case "emphasis":
                return new EmphasisElement();
            case "prosody":
                return new ProsodyElement();
            case "voice":
                return new VoiceElement();
            case "break":
                return new BreakElement();
            case "variable":
                return new VariableElement(node.getAttribute("name"));
            default:
                throw new JAXBException("Unknown TTS prompt element " + node.getTagName());
        }
    }
}
