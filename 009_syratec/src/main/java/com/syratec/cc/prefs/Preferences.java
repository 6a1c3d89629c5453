package com.syratec.cc.prefs;

import com.syratec.util.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;

import org.apache.log4j.Level;

/**
 * This class implements core functionality for setting and getting preferences.
 * It extends <code>java.util.prefs.AbstractPreferences</code> class and
 * delegates all work with persistent storage to <code>PreferencesStorage</code>
 * class. The preferences tree is initialized by <code>loadPreferences</code>
 * method from <code>java.io.Reader</code>. The tree root is available through
 * <code>root()</code>.
 * 
 * @see PreferencesStorage
 * @see PreferencesManager
 * @see java.util.prefs.Preferences
 */
class Preferences extends AbstractPreferences {

    /**
     * Implementation of a persistant storage for preferences nodes.
     */
    private static PreferencesStorage prefsStorage;

    /**
     * The root node of the preferences tree.
     */
    private static Preferences rootPrefs = null;

    /**
     * Whether the preference tree has been changed after last save.
     */
    private static boolean changed;

    /**
     * The cache of key-value pairs contained in this instance of preference
     * node.
     */
    private final Map<String, String> prefsCache = new TreeMap<String, String>();

    /**
     * Names of children of this instance of preference node.
     */
    private final List<String> childrenNames = new ArrayList<String>();

    /**
     * Logger to log messages.
     */
    private static final Logger LOG = new Logger(Preferences.class);

    /**
     * Name of this class.
     */
    private static final String className = Preferences.class.getSimpleName();
    
    /**
     * Loads the whole preferences tree from the <code>reader</code>. It should be called
     * once at the initialization of the class.
     * 
     * @param reader source where to load tree from.
     * @exception IOException if an I/O error occurs.
     * @see java.util.prefs.Preferences#importPreferences(InputStream)
     */
    static synchronized void loadPreferences(Reader reader)
            throws IOException, InvalidPreferencesFormatException {
        LOG.entering(Level.TRACE, "loadPreferences", new Object[]{reader});
        // The storage must be assigned before the root is built, because the constructor reads
        // from it. A second call replaces the whole tree and discards the previous root.
        prefsStorage = new PreferencesStorage(reader);
        rootPrefs = new Preferences();
        // A freshly loaded tree counts as saved, so sync does nothing until something changes.
        changed = false;
        LOG.exiting(Level.TRACE, "loadPreferences");
    }
    
    /**
     * Saves the whole preferences tree to the <code>writer</code>.
     * 
     * @param writer destination where to save tree.
     * @see java.util.prefs.Preferences#exportPreferences(OutputStream)
     */
    static synchronized void savePreferences(Writer writer) {
        LOG.entering(Level.TRACE, "savePreferences", new Object[]{writer});
        // This locks the same monitor as the child constructor and flushSpi, so nodes are not
        // created or flushed partway through an export.
        synchronized (prefsStorage) {
            prefsStorage.exportPreferences(writer);
            changed = false;
        }
        LOG.exiting(Level.TRACE, "savePreferences");
    }

    /**
     * Unique instance of a root node building a preference tree.
     * 
     * @return prefs preferences tree root
     */
    static synchronized Preferences root() throws IllegalStateException {
        // If prefsStorage or rootPrefs doesn't present at the moment
        // it means that preferencess are not initialized yet.
        if ((prefsStorage == null) || (rootPrefs == null)) {
            // Every node operation needs a loaded storage, so loadPreferences must run first.
            throw new IllegalStateException("Preferences haven't been initialized yet");
        }

        // Tree root should be created only once at the initialization step.
        return rootPrefs;
    }
    
    /**
     * AbstractPreferences requires the root to have a null parent and an empty name. That gives
     * the path "/", which the storage resolves to the document element.
     */
    Preferences() {
        // Create root node
        super(/* parent= */null, /* name= */"");
        LOG.entering(Level.TRACE, "Preferences", new Object[0]);
        prefsStorage.exportMap(absolutePath(), prefsCache);
        prefsStorage.exportChildrenNames(absolutePath(), childrenNames);
        LOG.exiting(Level.TRACE, "Preferences");
    }

    /**
     * A path missing from storage is marked as new and is listed in the parent's names in memory
     * only. Its element reaches the document on the first flush.
     */
    protected Preferences(Preferences parent, String name) {
        super(parent, name);
        LOG.entering(Level.TRACE, "Preferences", new Object[]{parent, name});
        // Initialize map and arrays of childs.
        synchronized (prefsStorage) {
            newNode = !prefsStorage.nodeExists(absolutePath());
            if (newNode) {
                if(parent != null) {
                    parent.childrenNames.add(name);
                }
                setChanged(true);
                LOG.trace("A new preferences node is created: " + absolutePath());
            }
            prefsStorage.exportMap(absolutePath(), prefsCache);
            prefsStorage.exportChildrenNames(absolutePath(), childrenNames);
        }
        LOG.exiting(Level.TRACE, "Preferences", this);
    }

    /**
     * Returns the named child if it exists, or creates it otherwise.
     * 
     * @param name name of the new child or existing one
     */
    @Override
    protected AbstractPreferences childSpi(String name) {
        // This is called only for a name not already cached as a child. The constructor decides
        // whether the child exists in storage.
        return new Preferences(this, name);
    }

    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException {
        return childrenNames.toArray(new String[childrenNames.size()]);
    }

    @Override
    protected void flushSpi() throws BackingStoreException {
        // importMap creates missing path elements, so without this check, flushing a removed node
        // would write it back into the document.
        if (isRemoved()) {
            throw new IllegalStateException("Preferences node \"" + absolutePath() +
                    "\" has been removed");
        }

        synchronized (prefsStorage) {
            prefsStorage.importMap(absolutePath(), prefsCache);
        }
    }

    @Override
    protected String getSpi(String key) {
        return prefsCache.get(key);
    }

    @Override
    protected String[] keysSpi() throws BackingStoreException {
        return prefsCache.keySet().toArray(new String[prefsCache.size()]);
    }

    @Override
    protected void putSpi(String key, String value) {
        // The value stays in the cache until flushSpi copies it to storage. The changed flag is
        // raised at once.
        setChanged(true);
        prefsCache.put(key, value);
    }

    @Override
    protected void removeNodeSpi() throws BackingStoreException {
        // Unlike puts, removal reaches the document immediately. The parent's names are updated so
        // childrenNamesSpi no longer lists this node.
        setChanged(true);
        prefsStorage.removeNode(absolutePath());
        ((Preferences) parent()).childrenNames.remove(name());
    }

    @Override
    protected void removeSpi(String key) {
        setChanged(true);
        prefsCache.remove(key);
    }

    @Override
    protected void syncSpi() throws BackingStoreException, IllegalStateException {
        // This only writes the cache out; nothing is reread from storage.
        flushSpi();
    }

    static void setChanged(boolean changed) {
        Preferences.changed = changed;
    }

    static boolean isChanged() {
        return changed;
    }
    
    @Override
    public void flush() throws BackingStoreException {
        LOG.entering(Level.TRACE, "flush", new Object[0]);
        super.flush();
        LOG.exiting(Level.TRACE, "flush");
    }

    
    @Override
    public void sync() throws BackingStoreException {
        LOG.entering(Level.TRACE, "sync", new Object[0]);
        super.sync();
        LOG.exiting(Level.TRACE, "sync");
    }
}
