/*
 * Holds an XML configuration as an in-memory DOM document whose root element is <config>, built
 * from a string and turned back into a string on demand. The constructor sets up a parser that
 * skips external entities and DTDs, keeps the string and calls reload, which parses it or, on null
 * or unparsable input, builds a blank document and lets the subclass fill in defaults through
 * initDefaultVals. Settings are addressed by slash-separated element names below the root: getters
 * read an attribute and never add elements, while setters create any missing element along the
 * path. getXML serializes the current document and stores that text, so a later reload returns to
 * the last serialized state.
 */
package com.syratec.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class for work with XML configuration.
 */
public abstract class XMLConfig {
    private static final String RCSID              = "$Id$";
    private static final Logger log = Logger.getLogger(XMLConfig.class);

    private DocumentBuilderFactory builderFactory;
    private DocumentBuilder docBuilder;
    private Document document;
    /**
     * Latest XML text: the constructor argument at first, then replaced by each successful getXML;
     * null makes reload build a blank configuration.
     */
    private String stream;

    private static final String PATH_SEPARATOR = "/";
    private static final String CONFIG_TAG = "config";
    private static final String VALUE_ATTR = "value";

    public static class XMLConfigException extends Exception {
        public XMLConfigException (Exception ex) {
            super (ex);
        }

        public XMLConfigException (String message) {
            super (message);
        }
    }

    /**
     * Inner (non-static) class, so each instance is tied to an enclosing XMLConfig; getElemByPath
     * creates them from instance context.
     */
    public class DuplicatePathException extends XMLConfigException {
        public DuplicatePathException (String path) {
            super ("Duplicated xml element \"" + path + "\"");
        }
    }
    
    public class ElementNotExistException extends XMLConfigException {
        public ElementNotExistException (String path) {
            super ("There is no xml element \"" + path + "\"");
        }
    }
    
    /**
     * Parse errors in the given text do not escape from here; reload logs them and falls back to a
     * blank configuration, so only a parser setup failure is thrown.
     */
    public XMLConfig (String stream) throws XMLConfigException {
        try {
            builderFactory = DocumentBuilderFactory.newInstance();
            // Never resolve external entities or DTDs from the parsed configuration
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilder = builderFactory.newDocumentBuilder();
            
            this.stream = stream;
            reload();
        } catch (ParserConfigurationException ex) {
            log.error("ParserConfigurationException occured.", ex);
            throw new XMLConfigException(ex);
        }
    }
    
    public String getXML() throws XMLConfigException {

        try {
            // A transformer with no stylesheet copies the DOM as-is to text.
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(document);
            try {
                tr.transform(source, result);
                stream = result.getWriter().toString();
            } catch (TransformerException ex) {
                log.error("TransformerException occured while saving XML configuration.", ex);
                throw new XMLConfigException(ex);
            }
        } catch (TransformerConfigurationException ex) {
            // On a transformer setup failure nothing is thrown and the previously stored text is
            // returned, which is null if the configuration was built from null and never
            // serialized.
            ex.printStackTrace();
            log.error("TransformerConfigurationException occured while saving configuration", ex);
        }
        return stream;
    }

    /**
     * Replaces the whole document, so changes made since the last getXML are dropped, and elements
     * obtained earlier belong to the old document.
     */
    public void reload() {
        if (stream == null) {
            createBlankXML();
        } else {
            try {
                document = docBuilder.parse(new InputSource(new StringReader(this.stream)));
            } catch (SAXException ex) {
                log.error("SAXException occured while parsing an XML config. Create blank configuration.", ex);
                createBlankXML();
            } catch (IOException ex) {
                log.error("IOException occured while parsing an XML config. Create blank configuration.", ex);
                createBlankXML();
            }
        }
    }

    /**
     * Runs every time a blank document is built, including from inside the XMLConfig constructor,
     * where subclass field initializers have not run yet.
     */
    protected abstract void initDefaultVals();
    
    protected void createBlankXML() {
        log.info("Create blank config.");

        DOMImplementation domImpl = docBuilder.getDOMImplementation();
        this.document = domImpl.createDocument(null, CONFIG_TAG, null);
        initDefaultVals();
    }

    /**
     * Walks one level per path part from the root. Example: "db/host" with <config><db/></config>
     * finds the single <db>, then finds no <host>; with allowToCreate it appends <host> and
     * returns it, otherwise it throws ElementNotExistException naming only "host". StringTokenizer
     * skips empty parts, so "/db//host/" means the same, and an empty path returns the root.
     */
    protected Element getElemByPath(String path, boolean allowToCreate) throws DuplicatePathException, ElementNotExistException {
        StringTokenizer token = new StringTokenizer (path, PATH_SEPARATOR);
        Element node = document.getDocumentElement();
        
        while (token.hasMoreTokens()) {
            String tagName = token.nextToken();
            // Only direct children are matched, so a same-named element deeper down is ignored.
            NodeList childs = node.getChildNodes();
            Element found = null;
            int count = 0;
            for (int i = 0; i < childs.getLength(); i++) {
                if (childs.item(i) instanceof Element && tagName.equals(((Element)childs.item(i)).getTagName())) {
                    // Counts every match but keeps the first, so the switch below can tell none,
                    // one and several apart.
                    if (count++ == 0) found = (Element)childs.item(i);
                }
            }
            switch (count) {
            case 0:
                if (allowToCreate) {
                    Element child = document.createElement(tagName);
                    node.appendChild(child);
                    node = child;
                } else {
                    throw new ElementNotExistException(tagName); 
                }
                break;
            case 1:
                node = found;
                break;
            // More than one same-named child is an error even when creating is allowed, and the
            // message carries the full path.
            default: throw new DuplicatePathException(path);
            }
        }
        return node;
    }
    
    /**
     * Returns "" for a missing element, and DOM getAttribute also gives "" for a missing
     * attribute, so the two cases look alike.
     */
    public String getElemAttribute(String path, String attrName) throws DuplicatePathException {
        try {
            return getElemByPath(path, false).getAttribute(attrName);
        } catch (ElementNotExistException e) {
            return "";
        }
    }
    
    /**
     * Missing elements are created along the way; the change lives only in memory until getXML is
     * called.
     */
    public void setElemAttribute(String path, String attrName, String value) throws XMLConfigException {
        getElemByPath(path, true).setAttribute(attrName, value);

    }
    
    public String getElemValue(String path) throws DuplicatePathException {
        return getElemAttribute(path, VALUE_ATTR);
    }
    
    /**
     * Example: setElemValue("db/host", "x") on a blank configuration yields <config><db><host
     * value="x"/></db></config>.
     */
    public void setElemValue(String path, String value) throws XMLConfigException {
        setElemAttribute(path, VALUE_ATTR, value);
    }
    
    /**
     * The element belongs to the current document but is not attached anywhere; the caller must
     * append it.
     */
    public Element createElement(String name) {
        return document.createElement(name);
    }
    
    /**
     * Example: makePath("db", "host") gives "db/host"; no arguments give "", which getElemByPath
     * resolves to the root.
     */
    protected static String makePath(String... list) {
        StringBuilder path = new StringBuilder();
        for(int i = 0; i < list.length; i++)
            path.append((i == 0 ? "" : PATH_SEPARATOR) + list[i]);
        
        return path.toString();
    }
}
