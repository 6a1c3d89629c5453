package com.syratec.cc.prefs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.InvalidPreferencesFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class which is responsible for all with persistent preferences storing and
 * retrieving. This class initializes needed data structures building
 * <code>org.w3c.dom.Document</code> from which
 * <code>java.util.prefs.Preferences</code> may read and write to.
 * 
 * @see Preferences
 * @see PreferencesManager
 * @see org.w3c.dom.Document
 * @see java.util.prefs.Preferences
 */
class PreferencesStorage {

    /**
     * The delimiter in Preferences strings representation.
     */
    private static final char PATH_DELIMITER = '/';
    /**
     * The delimiter in Preferences strings representation.
     */
    private static final String PATH_DELIMITER_STR = new String(
            new char[] { PATH_DELIMITER });
    /**
     * XML document with all preferences.
     */
    private Document doc;

    /**
     * Loads whole preferences tree from Reader
     * 
     * @param reader where from to read XML data
     */
    public PreferencesStorage(Reader reader) 
            throws IOException, InvalidPreferencesFormatException {
        importPreferences(reader);
    }

    /**
     * Loads whole preferences tree from Reader.
     * 
     * @param reader where from to read XML data.
     * @throws IOException if an I/O error occurs.
     * @throws InvalidPreferencesFormatException if not valid preferences file.
     */
    public synchronized void importPreferences(Reader reader)
            throws IOException, InvalidPreferencesFormatException {
        doc = XmlSupport.load(reader);
    }

    /**
     * Saves whole preferences tree to Writer.
     * 
     * @param writer where to save XML data.
     */
    public synchronized void exportPreferences(Writer writer) {
        XmlSupport.save(doc, writer);
    }

    /**
     * Loads key-value pairs contained in node specified by absolute path.
     * 
     * @param path       absolute path of preferences node.
     * @param map        where to load data.
     */
    public synchronized void exportMap(String path, Map<String, String> map) {
        // The map is cleared first, so a path absent from the document yields an empty map.
        map.clear();

        Element prefsNode = getElementFor(path, /* createIfNotExists= */false);

        if (prefsNode != null) {
            // First child is map element.
            Element prefsMap = (Element) prefsNode.getFirstChild();

            // The casts assume only element children, so any text or comment node between entries
            // raises ClassCastException.
            for (Element entry = (Element) prefsMap.getFirstChild(); entry != null; entry = (Element) entry
                    .getNextSibling()) {
                map.put(entry.getAttribute("key"), entry.getAttribute("value"));
            }
        }
    }

    /**
     * Loads names of children of node specified by absolute path.
     * 
     * @param path       absolute path of preferences node.
     * @param names list where to save names of children.
     */
    public synchronized void exportChildrenNames(String path, List<String> names) {
        names.clear();
        Element prefsNode = getElementFor(path, /* createIfNotExists= */false);
        
        if (prefsNode != null) {
            // first child is map element.
            for (Element child = (Element) prefsNode.getFirstChild().getNextSibling(); child != null; child = (Element) child
                    .getNextSibling()) {
                // Every sibling after the map is taken as a child node, and no element name check
                // is made here.
                names.add(child.getAttribute("name"));
            }
        }
    }

    /**
     * Saves key-value pairs contained in the <code>map</code>.
     * 
     * @param path       absolute path of preferences node.
     * @param map        contains preferences to save.
     */
    public synchronized void importMap(String path, Map<String, String> map) {
        // This creates any missing elements along the path, so the first flush of a new node adds
        // it to the document.
        Element prefsNode = getElementFor(path);
        // First child is map element.
        Element prefsMap = (Element) prefsNode.getFirstChild();

        Set<Map.Entry<String, String>> set = map.entrySet();
        Element entry = (Element) prefsMap.getFirstChild();

        Iterator<Map.Entry<String, String>> i = set.iterator();
        // Existing entry elements are rewritten in place, in the map's iteration order. Then
        // either the remaining pairs are appended or the leftover elements are removed. For
        // example, 3 elements and 5 pairs rewrite 3 and append 2, while 5 elements and 2 pairs
        // rewrite 2 and remove 3. An empty map removes all entries.
        for (; i.hasNext() && (entry != null); entry = (Element) entry
                .getNextSibling()) {
            Map.Entry<String, String> e = i.next();
            // Replace old values in prefs set with new ones.
            entry.setAttribute("key", e.getKey());
            entry.setAttribute("value", e.getValue());
        }

        if (i.hasNext()) {
            while (i.hasNext()) {
                Map.Entry<String, String> e = i.next();
                // Create new preference node and added to the set.
                Element newEntry = doc.createElement("entry");
                newEntry.setAttribute("key", e.getKey());
                newEntry.setAttribute("value", e.getValue());

                prefsMap.appendChild(newEntry);
            }
        } else {
            while (entry != null) {
                Element next = ((Element) entry.getNextSibling());
                prefsMap.removeChild(entry);
                entry = next;
            }
        }
    }

    /**
     * Creates new node with specified absolute path,
     * if it doesn't exist yet.
     * 
     * @param path       absolute path of preferences node
     */
    public synchronized void createNode(String path) {
        getElementFor(path);
    }

    /**
     * Removes the specified node, and its subtree, if it exists in stores.
     * 
     * @param path       absolute path of preferences node
     */
    public synchronized void removeNode(String path) {
        // Existence is checked first because getElementFor(path) would otherwise create the path
        // only to remove it again.
        if (nodeExists(path)) {
            Element prefsNode = getElementFor(path);
            prefsNode.getParentNode().removeChild(prefsNode);
        }
    }

    /**
     * Tests whether the specified node exists in the storage.
     * 
     * @param path  absolute path of preferences node.
     * @return whether of the specified node exists in the storage.
     */
    public synchronized boolean nodeExists(String path) {
        return getElementFor(path , /* createIfNotExists= */false) != null;
    }

    private synchronized Element getElementFor(String path) {
        return getElementFor(path, /* createIfNotExists= */true);
    }

    /**
     * Each node element, like the document element, holds a map element as its first child,
     * followed by its node children. The tokenizer drops empty segments, so "/" resolves to the
     * document element and "/a//b" resolves the same as "/a/b".
     */
    private synchronized Element getElementFor(String path,
            boolean createIfNotExists) {
        // Split path to array of nodes names.
        StringTokenizer st = new StringTokenizer(path, PATH_DELIMITER_STR);

        Element element = doc.getDocumentElement();
        nextSegment: while (st.hasMoreTokens()) {
            // Find next segment of path
            Node node = element.getFirstChild().getNextSibling();
            String nodeName = st.nextToken();
            while (node != null) {
                // Siblings not named "node" are passed over.
                if (node.getNodeName().compareTo("node") != 0) {
                    node = node.getNextSibling();
                } else {
                    if (((Element) node).getAttribute("name").compareTo(
                            nodeName) == 0) {
                        element = (Element) node;
                        if (st.hasMoreTokens()) {
                            // A middle segment matched, so the search continues inside it.
                            continue nextSegment;
                        } else {
                            return element;
                        }
                    }
                    node = node.getNextSibling();
                }
            }

            // Item with corresponded name hasn't been found.
            if (!createIfNotExists) {
                // If nodes shouldn't be created.
                return null;
            } else {
                // Node with needed name hasn't been found.
                Element newChild = doc.createElement("node");
                // The new element gets its map first so the layout the other methods rely on
                // holds. Since it has no node children yet, every later segment is created beneath
                // it.
                newChild.setAttribute("name", nodeName);
                // Create map element to save user data.
                newChild.appendChild(doc.createElement("map"));

                element.appendChild(newChild);
                element = newChild;
            }
        }
        // This is reached for a path with no segments, or after creating the last one.
        return element;
    }

    synchronized Document getDocument() {
        // This returns the live document, not a copy.
        return doc;
    }

    /**
     * Returns string representation of blank preferences.
     * @return string representation of blank preferences.
     */
    static String getBlankPrefsStr() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
            "<!DOCTYPE preferences SYSTEM 'http://www.syratec.com/dtd/prefs.dtd'>" + 
            "<preferences EXTERNAL_XML_VERSION=\"0.0\">" +
            "    <map/>" + 
            "</preferences>";
    }
}
