package com.syratec.cc.prefs;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads and writes the XML form of the preferences tree kept by {@link PreferencesStorage}.
 * <p>
 * The document is the one of {@link PreferencesStorage#getBlankPrefsStr()}: a
 * <code>preferences</code> root whose first child is a <code>map</code> of
 * <code>entry key= value=</code> elements, followed by <code>node name=</code> children
 * built the same way. {@link PreferencesStorage} walks the tree with
 * <code>getFirstChild()</code>/<code>getNextSibling()</code> and casts every child to
 * {@link Element}, so whitespace and comments are dropped when loading.
 */
final class XmlSupport {

    /** System id of the preferences DTD named in the document type. */
    static final String PREFS_DTD_URI = "http://www.syratec.com/dtd/prefs.dtd";

    /** Version of the external XML format this class writes and understands. */
    static final String EXTERNAL_XML_VERSION = "0.0";

    /**
     * load refuses a document whose root element has any other name.
     */
    private static final String ROOT = "preferences";

    private XmlSupport() {
    }

    /**
     * Parses the preferences document read from <code>reader</code>.
     *
     * @throws IOException if reading fails
     * @throws InvalidPreferencesFormatException if the content is not a preferences document
     */
    static Document load(Reader reader) throws IOException, InvalidPreferencesFormatException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            // Comments are dropped here already; removeNonElements drops whatever else is not an
            // element.
            factory.setIgnoringComments(true);
            // Coalescing joins CDATA sections into the text around them, so each text run is one
            // node.
            factory.setCoalescing(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // the DTD is never fetched: the structure is checked here
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            builder.setErrorHandler(null);
            doc = builder.parse(new InputSource(reader));
        } catch (SAXException e) {
            // Malformed content is reported as a format error. An IOException from the reader
            // passes through unchanged.
            throw new InvalidPreferencesFormatException(e);
        } catch (ParserConfigurationException e) {
            // A parser that cannot be built is a setup problem, not bad input.
            throw new IllegalStateException(e);
        }

        Element root = doc.getDocumentElement();
        if (root == null || !ROOT.equals(root.getNodeName())) {
            throw new InvalidPreferencesFormatException("Root element is not <" + ROOT + ">");
        }
        // getAttribute gives an empty string when the attribute is absent, and that is accepted.
        // Versions are compared as strings: "0.0" passes, while "0.1" or "1.0" is refused.
        String version = root.getAttribute("EXTERNAL_XML_VERSION");
        if (version.length() > 0 && version.compareTo(EXTERNAL_XML_VERSION) > 0) {
            throw new InvalidPreferencesFormatException(
                    "Preferences file format version " + version + " is not supported");
        }
        // This must run before checkNode. Whitespace text between tags would otherwise be the
        // first child and fail the map check, and checkNode casts every child to Element.
        removeNonElements(root);
        checkNode(root);
        return doc;
    }

    /**
     * Writes <code>doc</code> to <code>writer</code> with the preferences document type.
     */
    static void save(Document doc, Writer writer) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // With a Writer the characters go out as they are. This only names the encoding in the
            // XML declaration, so the writer must encode the same way.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // The written file names the DTD, which load never fetches.
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, PREFS_DTD_URI);
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(writer));
            // The writer is flushed but not closed; the caller owns it.
            writer.flush();
        } catch (TransformerException e) {
            throw new IllegalStateException("Cannot write preferences", e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write preferences", e);
        }
    }

    /** Drops whitespace text, comments and processing instructions below <code>node</code>. */
    private static void removeNonElements(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            // The next sibling is taken first because removeChild detaches the child from its
            // siblings.
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeNonElements(child);
            } else {
                node.removeChild(child);
            }
            child = next;
        }
    }

    /** A node (or the root) must start with a map; the rest are named nodes; a map holds entries. */
    private static void checkNode(Element node) throws InvalidPreferencesFormatException {
        // This applies to the root and, recursively, to every node. An element with no children
        // fails here.
        Node first = node.getFirstChild();
        if (first == null || !"map".equals(first.getNodeName())) {
            throw new InvalidPreferencesFormatException(
                    "<" + node.getNodeName() + " " + node.getAttribute("name") + "> has no <map> first");
        }
        // Only element names are checked, not the key and value attributes. An empty map passes.
        for (Node e = first.getFirstChild(); e != null; e = e.getNextSibling()) {
            if (!"entry".equals(e.getNodeName())) {
                throw new InvalidPreferencesFormatException("Unexpected <" + e.getNodeName() + "> in <map>");
            }
        }
        for (Node n = first.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (!"node".equals(n.getNodeName())) {
                throw new InvalidPreferencesFormatException("Unexpected <" + n.getNodeName() + ">");
            }
            // The cast holds because removeNonElements left only elements.
            checkNode((Element) n);
        }
    }
}
