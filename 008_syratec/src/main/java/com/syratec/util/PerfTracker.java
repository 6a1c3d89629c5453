package com.syratec.util;

import com.syratec.time.SystemTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Performance tracker.
 */
public class PerfTracker {

    private static final org.jboss.logging.Logger LOG = org.jboss.logging.Logger.getLogger(PerfTracker.class);
    private Node root;
    private Node currentNode;
    private String name = "";

    /**
     * The name of the first group started on this tracker, "" before any group.
     */
    public String getName() {
        return name;
    }

    /**
     * Call it to indicate that measurement of some group of lines started.
     */
    public Node startGroup(String name) {
        // The first group becomes the root; later groups nest under the current node.
        if (root == null) {
            LOG.debug("Autocreating performance tracker root node on startGroup(" + name + ")");
            root = new Node(name);
            currentNode = root;
            this.name = name;
            return root;
        } else {
            currentNode = currentNode.startGroup(name);
            return currentNode;
        }
    }

    /**
     * Call it to indicate measurement of a simple operation started.
     */
    public void startSimple(String name) {
        // Simple operations need an open group; without one the call is only logged.
        if (currentNode == null) {
            LOG.warn("Current node is empty while calling startSimple(" + name + ")");
        } else {
            currentNode.startSimple(name);
        }
    }

    /**
     * Call it to indicate that the last started measurement of node ended.
     *
     * @return true if tracker still active, false else.
     */
    public boolean endGroup() {
        if (currentNode == null) {
            LOG.warn("Current node is empty while calling endGroup(");
        } else {
            // close returns the parent; null means the root has just closed and the tracker is
            // done.
            currentNode = currentNode.close();
            if (currentNode == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Call it to indicate that the top measurement of node ended. Equivalent to
     * calling endGroup until root is closed.
     *
     * @return true if there was no current node, false after the root has been closed.
     */
    public boolean endTop() {
        if (currentNode == null) {
            LOG.warn("Current node is empty while calling endGroup(");
            return true;
        } else {
            // Closes open nodes upward until the root; each close also closes its last open child.
            while (currentNode != null) {
                currentNode = currentNode.close();
            }
        }
        return false;
    }

    /**
     * Dump the results to text lines.
     */
    void dumpResult(List<String> lines, String levelIndent, String nameDelimiter, String valueDelimiter) {
        if (root == null) {
            LOG.error("dumpResult() called w/o active object");
        } else {
            root.dump(lines, 0, null, levelIndent, nameDelimiter, valueDelimiter);
        }
    }

    /**
     * Dump the results to logger as info lines. For debugging
     */
    void dumpResult() {
        if (root == null) {
            LOG.error("dumpResult() called w/o active object");
        } else {
            List<String> lines = new ArrayList<String>();
            dumpResult(lines, PerfUtils.DEFAULT_LEVEL_INDENT, PerfUtils.DEFAULT_NAME_DELIMITER, PerfUtils.DEFAULT_VALUE_DELIMITER);
            LOG.info("Performance statistics for " + name);
            for (String s : lines) {
                LOG.info(s);
            }
        }
    }

    /**
     * The tree element we record values.
     */
    static class Node {

        String name;
        long startTime;
        long endTime; // 0 if unfinished
        Node parent;
        List<Node> children;
        boolean isSimple;

        Node(String name) {
            // Used for the root; a root has no parent, so close on it returns null.
            this(name, null, /* is group */false);
        }

        Node(String name, Node parent, boolean isSimple) {
            // общий конструктор для начальной процедуры, процедуры-группы, простой процедуры
            this.parent = parent;
            this.name = name;
            startTime = SystemTime.asMillis();
            this.isSimple = isSimple;
            // Only group nodes own a children list; simple nodes keep it null.
            if (!isSimple) {
                children = new ArrayList<>();
            }
        }

        Node startGroup(String name) {
            // Starting a sibling ends the previous one, so at most the last child of a node is
            // open.
            closeLastChild();
            Node newNode = new Node(name, this, /* is group */false);
            children.add(newNode);
            return newNode;
        }

        // не возвращает созданную, поэтому возвращает parent
        Node startSimple(String name) {
            closeLastChild();
            Node newNode = new Node(name, this, /* is simple */true);
            children.add(newNode);
            // Returns the parent, not the new node, so simple operations are never made current.
            return this.parent; // NULL in case of root tracker (no stack)
        }

        /**
         * Перед тем, как добавлять нового ребенка, надо закрыть текущего.
         */
        void closeLastChild() {
            if (!isSimple) {
                if (!children.isEmpty()) {
                    // Closing is recursive: a closed group closes its own last child first.
                    children.get(children.size() - 1).close();
                }
            }
        }

        Node close() {
            // An endTime of 0 marks an open node, so a second close keeps the first end time.
            if (endTime == 0) {
                closeLastChild();
                endTime = SystemTime.asMillis();
            } // in other case was closed already
            return this.parent; // NULL in case of root tracker (no stack)
        }

        long duration() {
            // Open nodes report the time elapsed up to now.
            long end = (endTime != 0) ? endTime : SystemTime.asMillis();
            return end - startTime;
        }

        /**
         * Dump this node to lines.
         */
        void dump(List<String> lines, int level, String namePrefix, String levelIndent, String nameDelimiter, String valueDelimiter) {
            // Names are full paths, e.g. root "req" with child "db" and "." as delimiter gives
            // "req.db".
            String thisName = (namePrefix != null ? namePrefix + nameDelimiter : "") + name;
            String line = makeLevelIndent(level, levelIndent) + thisName + valueDelimiter + duration();
            if (endTime == 0) {
                line += "\tUNFINISHED";
            }
            lines.add(line);
            if (!isSimple) { // simple nodes have no children list
                for (Node item : children) {
                    item.dump(lines, level + 1, thisName, levelIndent, nameDelimiter, valueDelimiter);
                }
            }
        }

        private static String makeLevelIndent(int level, String levelIndent) {
            if (levelIndent == null || levelIndent.isEmpty()) {
                return "";
            } else {
                // For level 2 and a four-space indent, this gives eight spaces.
                StringBuilder buf = new StringBuilder(levelIndent.length() * level);
                for (int i = 0; i < level; ++i) {
                    buf.append(levelIndent);
                }
                return buf.toString();
            }
        }
    }
}
