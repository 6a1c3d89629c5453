/*
 * Saves a window's bounds, and any extra persistent items, to a user preferences node and restores
 * them from it. Every public constructor passes to the private one. That constructor picks the
 * node, adds close listeners that call save() and runs load() at once. Items added later through
 * addPersistentItems are therefore read only on the next explicit load(). Constructors that take a
 * string name put their node under WindowPersistence's own class node; the others use the window's
 * class or the given class.
 */
package com.syratec.cc.ui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * Keeps the bounds of a window, and the given persistent items, in the user preferences: they are
 * loaded when this is created (and by load()) and saved when the window is closed. The node is
 * named after the window's class, or the given class, id and name.
 */
public class WindowPersistence<W extends Window> {

    private static final String BOUNDS = "bounds";

    private final W window;
    private final Preferences prefs;
    private final Dimension defaultSize;
    private final List<IPersistentItem<?>> items = new ArrayList<IPersistentItem<?>>();

    public WindowPersistence(W window) {
        // Defaults to the window's own class, so windows of the same class built this way share
        // one node.
        this(window, window.getClass(), null, null, new IPersistentItem<?>[0]);
    }

    public WindowPersistence(W window, IPersistentItem<?>[] items) {
        this(window, window.getClass(), null, null, items);
    }

    public WindowPersistence(W window, Class<?> cls) {
        this(window, cls, null, null, new IPersistentItem<?>[0]);
    }

    public WindowPersistence(W window, Class<?> cls, IPersistentItem<?>[] items) {
        this(window, cls, null, null, items);
    }

    public WindowPersistence(W window, Class<?> cls, Object id) {
        this(window, cls, id, new IPersistentItem<?>[0]);
    }

    public WindowPersistence(W window, Class<?> cls, Object id, IPersistentItem<?>[] items) {
        // The id's string form becomes the sub-node name under the given class, so each id keeps
        // its own bounds and items.
        this(window, cls, id == null ? null : id.toString(), null, items);
    }

    public WindowPersistence(W window, String name) {
        this(window, WindowPersistence.class, name, null, new IPersistentItem<?>[0]);
    }

    public WindowPersistence(W window, String name, IPersistentItem<?>[] items) {
        this(window, WindowPersistence.class, name, null, items);
    }

    public WindowPersistence(W window, String name, Dimension defaultSize) {
        this(window, WindowPersistence.class, name, defaultSize, new IPersistentItem<?>[0]);
    }

    public WindowPersistence(W window, String name, Dimension defaultSize, IPersistentItem<?>[] items) {
        this(window, WindowPersistence.class, name, defaultSize, items);
    }

    private WindowPersistence(W window, Class<?> cls, String name, Dimension defaultSize, IPersistentItem<?>[] items) {
        this.window = window;
        this.defaultSize = defaultSize;
        // Without a name the class node itself holds the data; with one, a child node named after
        // it does.
        Preferences node = Persistency.userNodeForClass(cls);
        this.prefs = name == null ? node : node.node(nodeName(name));
        if (items != null) {
            this.items.addAll(Arrays.asList(items));
        }
        // Both events save, so the bounds are written whether the user closes the window or code
        // calls dispose().
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                save();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                save();
            }
        });
        load();
    }

    /** A preferences node name: at most 80 characters, no '/'. */
    private static String nodeName(String name) {
        // '/' separates path levels in Preferences names, so it is replaced: "a/b" becomes the
        // single node "a_b". Longer names are cut to MAX_NAME_LENGTH, so two names that agree up
        // to that length share a node.
        String n = name.replace('/', '_');
        return n.length() > Preferences.MAX_NAME_LENGTH ? n.substring(0, Preferences.MAX_NAME_LENGTH) : n;
    }

    public W getWindow() {
        return window;
    }

    public void addPersistentItems(IPersistentItem<?>... added) {
        items.addAll(Arrays.asList(added));
    }

    /** Restores the bounds (if they still fit a screen) and the items. */
    public void load() {
        Rectangle bounds = Persistency.getBounds(prefs, BOUNDS);
        // Saved bounds that no longer meet the screen area, such as bounds from a monitor that is
        // no longer attached, are ignored. The default size is used instead if one was given;
        // otherwise the window keeps its current size.
        if (bounds != null && isOnScreen(bounds)) {
            window.setBounds(bounds);
        } else if (defaultSize != null) {
            window.setSize(defaultSize);
        }
        for (IPersistentItem<?> item : items) {
            item.load(prefs);
        }
    }

    public void save() {
        Persistency.putBounds(prefs, BOUNDS, window.getBounds());
        for (IPersistentItem<?> item : items) {
            item.save(prefs);
        }
    }

    private static boolean isOnScreen(Rectangle bounds) {
        if (GraphicsEnvironment.isHeadless()) {
            // Without a display nothing counts as on screen, so stored bounds are never applied in
            // headless mode.
            return false;
        }
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        return screen.intersects(bounds) && bounds.width > 0 && bounds.height > 0;
    }
}
