package com.syratec.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML document manager.
 * Implements useful functions for manipulation by XML documents
 */
public class DocManager {
    
    //////////////////////////////////////////////////////////////////////////
    //                     Constants for internal usage
    //////////////////////////////////////////////////////////////////////////
    
    /** Path delimiter symbol */
    private static final String PATH_DELIMITER = "/";
    /** XPath postfix for all the children XPath */
    private static final String XPATH_ALLNODES_POSTFIX = PATH_DELIMITER + "*";
    
    /** Tag of list item */
    private static final String TAG_LIST_ITEM = "l";
    /** Argument name for value for list item */
    private static final String ARG_LIST_VALUE = "value";
    
    /** Tag of map item */
    private static final String TAG_MAP_ITEM = "m";
    /** Argument name for key for map item */
    private static final String ARG_MAP_KEY = "key";
    /** Argument name for value for map item */
    private static final String ARG_MAP_VALUE = "value";
    
    /** Tag of pair item */
    private static final String TAG_PAIR_ITEM = "p";
    /** Argument name for first value for pair item */
    private static final String ARG_PAIR_FIRST = "first";
    /** Argument name for second value for pair item */
    private static final String ARG_PAIR_SECOND = "second";
    
    
    
    //////////////////////////////////////////////////////////////////////////
    //                           Classes
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * This is what happens if I try to eval an invalid path or a wrong object type
     */
    public static class DocManInvalidPathException extends RuntimeException {
        /** Constructor */
        public DocManInvalidPathException() { super(); }
        /** Constructor */
        public DocManInvalidPathException(String message) { super(message); }
        /** Constructor */
        public DocManInvalidPathException(String message, Throwable cause) { super(message, cause); }
        /** Constructor */
        public DocManInvalidPathException(Throwable cause) { super(cause); }
    }
    
    
    /**
     * This is what happens if something serious happened
     */
    public static class DocManFatalError extends RuntimeException {
        /** Constructor */
        public DocManFatalError() { super(); }
        /** Constructor */
        public DocManFatalError(String message) { super(message); }
        /** Constructor */
        public DocManFatalError(String message, Throwable cause) { super(message, cause); }
        /** Constructor */
        public DocManFatalError(Throwable cause) { super(cause); }
    }
    
        
    //////////////////////////////////////////////////////////////////////////
    //                          Internal variables
    //////////////////////////////////////////////////////////////////////////
    
    /** Document builder */
    private final DocumentBuilder docBuilder;
    /** Document transformer */
    private final Transformer transformer;
    /** XPath */
    private final XPath xpath;
    /** First initialization flag */
    private static boolean firstInit = true;
    
    /** Document itself */
    private Document doc = null;
    /** Document root */
    private Element root = null;
    
    /** Sets output property for transformer */
    private void setTransformerOutputProperty(String name, String value) {
        try {
            transformer.setOutputProperty(name, value);
        } catch (Exception e) {
            System.err.println("DocManager init: can't set Transformer property '" + name + "' (to '" + value + "')");
        }
    }
    
    /** Sets parser feature, ignoring parsers which don't support it */
    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // feature is not supported by this parser
        }
    }
    
    /** Constructor */
    public DocManager() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Don't resolve external entities and DTDs
            trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new DocManFatalError("FATAL: Can't instantiate DocumentBuilder", e);
        }
        
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            // A property the transformer rejects is logged and skipped, so the output format can
            // differ from one transformer to another.
            setTransformerOutputProperty(OutputKeys.INDENT, "yes");
            setTransformerOutputProperty(OutputKeys.METHOD, "xml");
            // Output has no XML declaration, so saveDocument returns only the indented element
            // tree.
            setTransformerOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        } catch (TransformerConfigurationException e) {
            throw new DocManFatalError("FATAL: Can't instantiate Transformer", e);
        }
        
        XPathFactory xpf = XPathFactory.newInstance();
        xpath = xpf.newXPath();
        // The chosen XPath classes are logged only the first time an instance is built; the flag
        // is static and shared by all instances.
        if (firstInit) {
            System.out.println("DocManager initialized: XPathFactory class is " + xpf.getClass().getName()
                    + " and XPath class is " + xpath.getClass().getName());
        }
        firstInit = false;
    }
    
    /**
     * Creates empty document
     * @param rootName root name
     */
    public DocManager emptyDocument(String rootName) {
        if (rootName == null) {
            throw new IllegalArgumentException("rootName is null");
        }
        doc = docBuilder.newDocument();
        // Creating the element throws if rootName is not a valid XML name.
        doc.appendChild(doc.createElement(rootName));
        root = doc.getDocumentElement();
        if (root == null) {
            throw new DocManFatalError("FATAL: Just created document root is null");
        }
        return this;
    }
    
    /**
     * Parses XML string
     * @param text XML text to parse
     */
    public DocManager loadDocument(String text) throws SAXException {
        // Text that is empty or only whitespace is rejected before parsing, as an argument error
        // rather than a parse error.
        if (text == null || text.trim().equals("")) {
            throw new IllegalArgumentException("XML is empty");
        }
        
        try {
            // Parse failures come out as SAXException; an IOException is not expected when reading
            // from a string and is treated as fatal.
            doc = docBuilder.parse(new InputSource(new StringReader(text)));
        } catch (IOException e) {
            throw new DocManFatalError("FATAL: I/O exception while reading the string", e);
        }
        
        root = doc.getDocumentElement();
        if (root == null) {
            throw new SAXException("Document root is null");
        }
        return this;
    }
    
    /**
     * Parses XML string
     * @param text XML text to parse
     * @param requiredRootName required name of root tag
     */
    public DocManager loadDocument(String text, String requiredRootName) throws SAXException {
        if (requiredRootName == null) {
            throw new IllegalArgumentException("rootName is null");
        }
        
        // The root name is checked only after the text is parsed, so badly formed XML fails before
        // the name is compared.
        loadDocument(text);
        
        // The whole node name is compared, so a prefixed root such as 'x:doc' does not match
        // 'doc'.
        if (!requiredRootName.equals(root.getNodeName())) {
            throw new SAXException(String.format("Root name '%1$s' doesn't match to required '%2$s'",
                    root.getNodeName(), requiredRootName));
        }
        
        return this;
    }
    
    /**
     * Returns document in XML string format
     * @return XML string
     */
    public String saveDocument() {
        Writer writer = new StringWriter();
        Result result = new StreamResult(writer);
        Source source = new DOMSource(doc);
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            throw new DocManFatalError("FATAL: Can't transform document", e);
        }
        return writer.toString();
    }
    
    /** Checks that a document was created or loaded */
    private void checkState() {
        // All reads and writes call this first, so using the manager before emptyDocument or
        // loadDocument fails instead of hitting a null.
        if ((doc == null) || (root == null)) {
            throw new DocManFatalError("FATAL: document was not created or loaded");
        }
    }
    
    /**
     * Evaluate XPath to required return type. If any problem - throws exception.
     * @param xpathExpression xpath expression to evaluate
     * @param returnType return type
     * @throws DocManInvalidPathException if the xpath is invalid
     */
    private Object eval(String xpathExpression, QName returnType) throws DocManInvalidPathException {
        checkState();
        try {
            // Every expression is evaluated relative to the root element, not the document node.
            return xpath.evaluate(xpathExpression, root, returnType);
        } catch (XPathExpressionException e) {
            throw new DocManInvalidPathException(e);
        }
    }
    
    /**
     * Searches for node corresponding to XPath.
     * Returns null if no such node
     * @param xpath xpath to evaluate
     * @return node found
     * @throws DocManInvalidPathException if the xpath is invalid
     */
    private Node getNode(String xpath) throws DocManInvalidPathException {
        return (Node) eval(xpath, XPathConstants.NODE);
    }
    
    /**
     * Searches for node set corresponding to XPath.
     * @param xpath xpath to evaluate
     * @return node set found
     * @throws DocManInvalidPathException if the xpath is invalid
     */
    private NodeList getNodes(String xpath) throws DocManInvalidPathException {
        return (NodeList) eval(xpath, XPathConstants.NODESET);
    }
    
    /**
     * This function creates path to node. It will create all sub-nodes
     *
     * Creates node according to path.
     * If node already exists - just finds it.
     * Throws exception if any problem which doesn't allow to do it
     * @param path path of the node to create
     * @return created/existing node
     * @throws DOMException if not found or no possibility to create
     */
    private Node createNode(String path) throws DOMException {
        // Path steps are resolved from the root element, so a path does not repeat the root's own
        // name.
        Element node = root;
        // Empty steps are dropped by the tokenizer, so 'a//b' and '/a/b/' resolve like 'a/b'.
        StringTokenizer st = new StringTokenizer(path, PATH_DELIMITER);
        while (st.hasMoreTokens()) {
            String nodeName = st.nextToken();
            // Only the direct children of the current node with that tag name are looked at, and
            // the first one in document order is used.
            Element child = null;
            for (Node n = node.getFirstChild(); n != null && child == null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && nodeName.equals(n.getNodeName())) {
                    child = (Element) n;
                }
            }
            // A missing step gets a new element appended, so a path such as 'a/b/c' on an empty
            // root builds the whole chain.
            if (child == null) {
                node.appendChild(child = doc.createElement(nodeName));
            }
            node = child;
        }
        return node;
    }

    private class DeleteResult {
        public int deletedCount = 0;
        public Node keptNode = null;
    }
    /**
     * Deletes all XPath-selected nodes
     * Throws exception on any problem
     * @param xpath xpath to delete
     * @param keepFirst if true - the first selected node is kept
     * @return deleted nodes count and the kept node
     * @throws DocManInvalidPathException if any problem
     */
    private DeleteResult deleteNodes(String xpath, boolean keepFirst) throws DOMException {
        DeleteResult result = new DeleteResult();
        
        NodeList nodes =  getNodes(xpath);
        if (nodes == null) {
            return result;
        }
        
        try {
            // Lowest index the loop removes: 1 keeps the first selected node, 0 removes them all.
            int finalIndex = keepFirst ? 1 : 0;
            
            int count = nodes.getLength();
            // Nodes are removed from the last index down, so each removal leaves the earlier items
            // of the node set in place; with keepFirst the loop stops at index 1 and the first
            // match stays.
            for (int i = count - 1; i >= finalIndex; i--) {
                Node node = nodes.item(i);
                Node parent = node.getParentNode();
                // A node with no parent cannot be detached, so it is skipped, but it still counts
                // in the reported total.
                if (parent != null) {
                    parent.removeChild(node);
                }
            }
            // The count is the number of selected nodes, not the number removed, so with keepFirst
            // and three matches it reports 3 although only 2 were removed.
            result.deletedCount = count;
            
            // After the loop the node set still lists every node that was selected, removed or
            // not, so item 0 is the node that was kept.
            if (keepFirst && nodes.getLength() > 0) {
                result.keptNode = nodes.item(0);
            }
            return result;
        } catch (DOMException e) {
            throw new DocManInvalidPathException(e);
        }
    }
    
    /**
     * Deletes all XPath-selected nodes
     * Throws exception on any problem
     * @param xpath xpath to delete
     * @return deleted nodes count
     * @throws DocManInvalidPathException if any problem
     */
    private int deleteNodes(String xpath) throws DOMException {
        return deleteNodes(xpath, false).deletedCount;
    }
    
    /**
     * Try to get node according to path. If node can't be got - try to create it
     * @param path path of node to find
     * @return founded/created node
     * @throws DocManInvalidPathException If something goes wrong
     */
    private Node findOrCreateNode(String path) throws DocManInvalidPathException {
        // Lookup uses XPath first; creation is tried only when no node matches, so for an existing
        // path the first match from XPath is the one changed.
        Node result = getNode(path);
        if (result == null) {
            try {
                result = createNode(path);
            } catch (DOMException e) {
                throw new DocManInvalidPathException(e);
            }
        }
        return result;
    }
    
    /**
     * Returns value of node. Returns null if node is not found
     */
    private String getNodeText(String path) throws DocManInvalidPathException {
        Node node = getNode(path);
        if (node == null) {
            return null;
        }
        // Text content joins the text of all descendants, so a node with child elements yields
        // their text run together.
        return node.getTextContent();
    }
    
    /**
     * Sets value of node. Creates node If it is not found.
     */
    private void setNodeText(String path, String value) throws DocManInvalidPathException {
        Node node = findOrCreateNode(path);
        node.setTextContent(value);
    }
    
    /**
     * Returns node arg value. Returns null if arg not set or node is null
     */
    private static String getNodeArg(Node node, String paramName) throws DocManInvalidPathException {
        if (node == null) {
            return null;
        }
        
        NamedNodeMap attribs = node.getAttributes();
        if (attribs == null) {
            return null;
        }
        
        Node attrib = attribs.getNamedItem(paramName);
        if (attrib == null) {
            return null;
        }
        
        return attrib.getNodeValue();
    }
    
    /**
     * Sets arg for an existing node
     */
    private void setNodeArg(Node node, String paramName, String paramValue) throws DocManInvalidPathException {
        NamedNodeMap attribs = node.getAttributes();
        // Nodes other than elements have no attribute map, and attributes cannot be set on them.
        if (attribs == null) {
            throw new IllegalStateException("Unable to obtain node attributes");
        }
        
        // Setting a named attribute replaces any existing attribute with the same name.
        Attr attrib = doc.createAttribute(paramName);
        attrib.setNodeValue(paramValue);
        attribs.setNamedItem(attrib);
    }
    
    /**
     * Returns true if value exists.
     * If value is null, empty or "null" string - then there is no value
     */
    private static boolean hasValue(String str) {
        // The literal text "null" counts as no value, so a typed getter reads it as absent rather
        // than failing to parse it.
        return ((str != null) && !str.equals("") && !str.equals("null"));
    }
    
    /**
     * Returns string representation of data
     */
    private static String toStr(Object obj) {
        // Null stays null instead of becoming the text "null", so a null value clears the element.
        return (obj == null) ? null : String.valueOf(obj);
    }
    
    /**
     * Returns string representation of enum
     */
    private static String toStr(Enum<?> en) {
        // An enum is written by its declared name, which getEnum and getEnumSet match exactly.
        return (en == null) ? null : en.name();
    }
    
    
    /**
     * Returns string from element.
     * Returns null if element does not exists
     * @param path Element path
     * @return String element value
     */
    public String getString(String path) throws DocManInvalidPathException {
        return getNodeText(path);
    }

    /**
     * Returns string from element. 
     * If element does not exists then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return String element value
     */
    public String getString(String path, String defaultValue) throws DocManInvalidPathException {
        String result = getString(path);
        return (result != null) ? (result) : (defaultValue);
    }
    

    /**
     * Returns Double object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Double object element value
     */
    public Double getDouble(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                return Double.valueOf(valueAsString);
            } catch (NumberFormatException e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Double.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Double object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Double object element value
     */
    public Double getDouble(String path, Double defaultValue) throws DocManInvalidPathException {
        Double result = getDouble(path);
        return (result != null) ? (result) : (defaultValue);
    }


    /**
      * Returns Float object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Float object element value
     */
    public Float getFloat(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                return Float.valueOf(valueAsString);
            } catch (NumberFormatException e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Float.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Float object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Float object element value
     */
    public Float getFloat(String path, Float defaultValue) throws DocManInvalidPathException {
        Float result = getFloat(path);
        return (result != null) ? (result) : (defaultValue);
    }


    /**
      * Returns Long object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Long object element value
     */
    public Long getLong(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                return Long.valueOf(valueAsString);
            } catch (NumberFormatException e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Long.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Long object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Long object element value
     */
    public Long getLong(String path, Long defaultValue) throws DocManInvalidPathException {
        Long result = getLong(path);
        return (result != null) ? (result) : (defaultValue);
    }

    /**
      * Returns Integer object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Integer object element value
     */
    public Integer getInteger(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                return Integer.valueOf(valueAsString);
            } catch (NumberFormatException e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Integer.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Integer object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Integer object element value
     */
    public Integer getInteger(String path, Integer defaultValue) throws DocManInvalidPathException {
        Integer result = getInteger(path);
        return (result != null) ? (result) : (defaultValue);
    }

    /**
      * Returns Short object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Short object element value
     */
    public Short getShort(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                return Short.valueOf(valueAsString);
            } catch (NumberFormatException e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Short.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Short object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Short object element value
     */
    public Short getShort(String path, Short defaultValue) throws DocManInvalidPathException {
        Short result = getShort(path);
        return (result != null) ? (result) : (defaultValue);
    }

    /**
      * Returns Byte object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Byte object element value
     */
    public Byte getByte(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                return Byte.valueOf(valueAsString);
            } catch (NumberFormatException e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Byte.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Byte object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Byte object element value
     */
    public Byte getByte(String path, Byte defaultValue) throws DocManInvalidPathException {
        Byte result = getByte(path);
        return (result != null) ? (result) : (defaultValue);
    }
    
    
     /**
      * Returns Boolean object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Boolean object element value
     */
    public Boolean getBoolean(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            // Matching ignores case because the text is upper-cased before it is looked up in both
            // sets.
            String valueAsStringUpperCase = valueAsString.toUpperCase();
            if (TypeConvertors.BOOL_TRUE_STRINGS.contains(valueAsStringUpperCase)) {
                return true;
            } else if (TypeConvertors.BOOL_FALSE_STRINGS.contains(valueAsStringUpperCase)) {
                return false;
            } else {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Boolean.", valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Boolean object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Boolean object element value
     */
    public Boolean getBoolean(String path, Boolean defaultValue) throws DocManInvalidPathException {
        Boolean result = getBoolean(path);
        return (result != null) ? (result) : (defaultValue);
    }

    
     /**
      * Returns Date object from element.
     * Returns null if element does not exists or if its value is empty
     * @param path Element path
     * @return Date object element value
     */
    public Date getDate(String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                // Any parse failure is logged and gives null, so the default-value overloads
                // cannot tell bad text from a missing element.
                return TypeConvertors.DATE_FORMATTER.parse(valueAsString);
            } catch (Exception e) {
                System.err.println(String.format("DocManager: Can't convert '%1$s' to Date: %2$s",
                        valueAsString, e.toString()));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns Date object from element. 
     * If element does not exists or if its value is empty then return default value
     * @param path Element path
     * @param defaultValue Default value
     * @return Date object element value
     */
    public Date getDate(String path, Date defaultValue) throws DocManInvalidPathException {
        Date result = getDate(path);
        return (result != null) ? (result) : (defaultValue);
    }
    
    
    /**
      * Returns enum object from element.
     * Returns null if element does not exists or if its value is empty
     * @param enumClass Enum class
     * @param path Element path
     * @return Enum object element value
     */
    public <En extends Enum<En>> En getEnum(Class<En> enumClass, String path) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        if (hasValue(valueAsString)) {
            try {
                // Enum names are matched exactly and are case-sensitive; a wrong name is logged
                // and gives null.
                return Enum.valueOf(enumClass, valueAsString);
            } catch (Exception e) {
                System.err.println(String.format("DocManager: Illegal %1$s enum value '%2$s'",
                        enumClass.getName(), valueAsString));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns enum object from element.
     * If element does not exists or if its value is empty then return default value
     * @param enumClass Enum class
     * @param path Element path
     * @param defaultValue Default value
     * @return Enum object element value
     */
    public <En extends Enum<En>> En getEnum(Class<En> enumClass, String path, En defaultValue)
            throws DocManInvalidPathException {
        En result = getEnum(enumClass, path);
        return (result != null) ? (result) : (defaultValue);
    }


     /**
     * Returns enum set object from element.
     * Returns empty set if element does not exists or if its value is empty.
     * Returns null if string contains invalid value and ignoreInvalids==false
     * @param enumClass Enum class
     * @param path Element path
     * @param ignoreInvalids Id true - ignores any invalid values.
     * Otherwide returns null if an invalid value is found
     * @return Enum object element value
     */
    public <En extends Enum<En>> EnumSet<En> getEnumSet(Class<En> enumClass, String path,
            boolean ignoreInvalids) throws DocManInvalidPathException {
        String valueAsString = getNodeText(path);
        EnumSet<En> eset = EnumSet.noneOf(enumClass);
        if (hasValue(valueAsString)) {
            // Commas, semicolons and spaces all separate values, so "A,B; C" yields A, B and C,
            // and runs of separators give no empty tokens.
            StringTokenizer st = new StringTokenizer(valueAsString, ",; ");
            // The token is kept outside the try block so the error message can name the value that
            // failed.
            String enumValue = ""; 
            while (st.hasMoreTokens()) {
                try {
                    enumValue = st.nextToken();
                    if (!enumValue.equals("")) {
                        eset.add(Enum.valueOf(enumClass, enumValue));
                    }
                } catch (IllegalArgumentException e) {
                    System.err.println(String.format("DocManager: Illegal %1$s enum value '%2$s'",
                            enumClass.getName(), enumValue));
                    if (!ignoreInvalids) {
                        // One bad name makes the whole result null unless invalid names are
                        // ignored; when ignored, only the valid names are returned.
                        return null;
                    }
                }
            }
        }
        return eset;
    }
    
    
    /**
     * Returns string list from elements.
     * Returns empty list if element does not exists or if it has no items
     * @param listPath Element path
     * @return list of values. Contains null objects if some list objects are empty.
     */
    public ArrayList<String> getList(String listPath) throws DocManInvalidPathException {
        // Reads every child element of the list node whatever its tag, not only 'l' elements.
        NodeList nodes = getNodes(listPath + XPATH_ALLNODES_POSTFIX);
        ArrayList<String> result = new ArrayList<String>(nodes == null ? 0 : nodes.getLength());
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                // A child with no 'value' attribute adds null, so the list keeps one entry per
                // child element.
                String value = getNodeArg(nodes.item(i), ARG_LIST_VALUE);
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Returns string map from elements.
     * Returns empty map if element does not exists or if it has no items
     * @param mapPath Element path
     * @return HashMap element value. Contains null objects if some map objects are empty.
     */
    public HashMap<String, String> getMap(String mapPath) throws DocManInvalidPathException {
        NodeList nodes = getNodes(mapPath + XPATH_ALLNODES_POSTFIX);
        HashMap<String, String> result = new HashMap<String, String>(nodes == null ? 0 : nodes.getLength());
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String key = getNodeArg(node, ARG_MAP_KEY);
                String value = getNodeArg(node, ARG_MAP_VALUE);
                // When two items share a key, the later one in document order wins; a missing key
                // attribute is stored under the null key.
                result.put(key, value);
            }
        }
        return result;
    }
    
    /**
     * Returns string pair list from elements.
     * Returns empty list if element does not exists or if it has no items
     * @param listPath Element path
     * @return ArrayList<Pair> element value. Contains null objects if some list objects are empty.
     */
    public ArrayList<Pair<String, String>> getPairs(String listPath) throws DocManInvalidPathException {
        NodeList nodes = getNodes(listPath + XPATH_ALLNODES_POSTFIX);
        ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>(nodes == null ? 0 : nodes.getLength());
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String first = getNodeArg(node, ARG_PAIR_FIRST);
                String second = getNodeArg(node, ARG_PAIR_SECOND);
                result.add(new Pair<String, String>(first, second));
            }
        }
        return result;
    }
    
    
    /**
     * Sets string in document.
     * If element does not exists - it will be created
     * @param path Element path - for example, 'first/second/third'
     * @param value Value to set. If null - element text is cleared
     */
    public void setString(String path, String value) throws DocManInvalidPathException {
        setNodeText(path, value);
    }

    /**
     * Sets Double in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setDouble(String path, Double value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Float in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setFloat(String path, Float value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Long in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setLong(String path, Long value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Integer in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setInteger(String path, Integer value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Short in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setShort(String path, Short value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Byte in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setByte(String path, Byte value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Boolean in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setBoolean(String path, Boolean value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Date in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public void setDate(String path, Date value) throws DocManInvalidPathException {
        // Dates are written with the same formatter getDate parses with, so a value read back
        // keeps only the precision that formatter writes.
        setNodeText(path, (value == null) ? null : TypeConvertors.DATE_FORMATTER.format(value));
    }
    
    /**
     * Sets Enum in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param value Value to set. If null - element text is cleared
     */
    public <En extends Enum<En>> void setEnum(String path, En value) throws DocManInvalidPathException {
        setNodeText(path, toStr(value));
    }

    /**
     * Sets Enum set in document.
     * If element does not exists - it will be created
     * @param path Element path
     * @param values Value to set. If null - element text is cleared
     */
    public <En extends Enum<En>> void setEnumSet(String path, Set<En> values) throws DocManInvalidPathException {
        if (values == null) {
            // A null set clears the element's text; an empty set also writes empty text, and both
            // read back as an empty set.
            setNodeText(path, null);
            return;
        }
        
        // Values are joined with commas only, which getEnumSet splits again on reading.
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (En value : values) {
            if (! isFirst) {
                sb.append(',');
            }
            sb.append(toStr(value));
            isFirst = false;
        }
        
        setNodeText(path, sb.toString());
    }
    
    /**
     * Sets list in document.
     * Current array will be fully replaced by new array contents.
     * @param listPath Elements path
     * @param values Values to set
     */
    public void setList(String listPath, Collection<? extends Object> values)
            throws DocManInvalidPathException {
        final Node parent = findOrCreateNode(listPath);
        // The old items are removed only after the parent is found or created, and the parent
        // itself stays in place even when values is null.
        deleteNodes(listPath + XPATH_ALLNODES_POSTFIX); // Remove all subitems
        
        if (values == null) {
            return;
        }
        
        for (Object value : values) {
            // Each item is stored as an 'l' element holding its value in the 'value' attribute; a
            // null value gives an element with no attribute, which getList reads back as null.
            Node node = doc.createElement(TAG_LIST_ITEM);
            if (value != null) {
                setNodeArg(node, ARG_LIST_VALUE, value.toString());
            }
            parent.appendChild(node);
        }
    }
    
    /**
     * Sets pairs list in document.
     * Current array will be fully replaced by new array contents.
     * @param listPath Elements path
     * @param values Pairs to store. If null - the list will be empty
     */
    public void setPairs(String listPath,
            Collection<? extends Pair<? extends Object, ? extends Object>> values)
            throws DocManInvalidPathException {
        final Node parent = findOrCreateNode(listPath);
        deleteNodes(listPath + XPATH_ALLNODES_POSTFIX); // Remove all subitems
        
        if (values == null) {
            return;
        }

        for (Pair<? extends Object, ? extends Object> value : values) {
            // Each pair is stored as a 'p' element with 'first' and 'second' attributes; a null
            // part leaves its attribute out.
            Node node = doc.createElement(TAG_PAIR_ITEM);
            if (value.first != null) {
                setNodeArg(node, ARG_PAIR_FIRST, value.first.toString());
            }
            if (value.second != null) {
                setNodeArg(node, ARG_PAIR_SECOND, value.second.toString());
            }
            parent.appendChild(node);
        }
    }

    /**
     * Sets map in document.
     * Current array will be fully replaced by new array contents.
     * @param mapPath Elements path
     * @param values MapEntries to store. If null - the list will be empty
     */
    public void setMap(String mapPath, Map<? extends Object, ? extends Object> values)
            throws DocManInvalidPathException {
        final Node parent = findOrCreateNode(mapPath);
        deleteNodes(mapPath + XPATH_ALLNODES_POSTFIX); // Remove all subitems
        
        if (values == null) {
            return;
        }

        // Items are written in the map's own iteration order, so the XML order follows the type of
        // map passed in.
        for (Map.Entry<? extends Object, ? extends Object> value : values.entrySet()) {
            // Each entry is stored as an 'm' element with 'key' and 'value' attributes; a null key
            // or value leaves its attribute out.
            Node node = doc.createElement(TAG_MAP_ITEM);
            if (value.getKey() != null) {
                setNodeArg(node, ARG_MAP_KEY, value.getKey().toString());
            }
            if (value.getValue() != null) {
                setNodeArg(node, ARG_MAP_VALUE, value.getValue().toString());
            }
            parent.appendChild(node);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //                       Utility functions
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * Creates DocManager and parses XML document
     * @param xml raw XML document
     * @return created DocManager
     * @throws ParseDataException if XML is not valid
     */
    public static DocManager parseXML(String xml) throws ParseDataException {
        DocManager dm = null;
        try {
            // Only SAXException is converted here; an empty or null string still comes out as
            // IllegalArgumentException.
            dm = new DocManager().loadDocument(xml);
            return dm;
        } catch (SAXException e) {
            throw new ParseDataException("Error parsing XML", e);
        }
    }
    
    /**
     * Creates DocManager and parses XML document
     * @param xml raw XML document
     * @param requiredRootName required name of XML root tag
     * @return created DocManager
     * @throws ParseDataException if XML is not valid
     */
    public static DocManager parseXML(String xml, String requiredRootName) throws ParseDataException {
        try {
            return new DocManager().loadDocument(xml, requiredRootName);
        } catch (SAXException e) {
            throw new ParseDataException("Error parsing XML", e);
        } catch (IllegalArgumentException e) {
            throw new ParseDataException(e);
        }
    }

    /**
     * Creates DocManager with empty document
     * @param rootName root name
     * @return created DocManager
     * @throws ParseDataException if rootName is null
     */
    public static DocManager createXML(String rootName) throws ParseDataException {
        try {
            return new DocManager().emptyDocument(rootName);
        } catch (IllegalArgumentException e) {
            throw new ParseDataException(e);
        }
    }

    /**
    * Creates DocManager and parses data or create empty if wrong data
    * @param xml raw XML document
    * @param rootName required name of XML root tag
    * @return created DocManager
    * @throws ParseDataException if rootName is null
    */
    public static DocManager parseOrCreateXML(String xml, String rootName) throws ParseDataException {
        try {
            return parseXML(xml, rootName);
        } catch (ParseDataException e) {
            return DocManager.createXML(rootName);
        }
    }

    /**
     * Creates DocManager and parses data or create empty if xml is null or empty
     * @param xml raw XML document
     * @param rootName required name of XML root tag
     * @return created DocManager
     * @throws ParseDataException if XML is not valid
     */
    public static DocManager parseXMLOrCreateIfEmpty(String xml, String rootName) throws ParseDataException {
        // Only null or blank text creates an empty document; text that is present but invalid
        // still throws.
        if (xml == null || xml.trim().equals("")) {
            return createXML(rootName);
        }
        return parseXML(xml, rootName);
    }
    
}
