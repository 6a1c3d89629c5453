package com.syratec.cc.prefs;

import com.syratec.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.InvalidPreferencesFormatException;

/**
 * Provides possibility to manage the preferences tree
 * and its synchronization with an outer store through
 * <code>PrefsSynchronizer</code>.
 */
public class PreferencesManager {
    /**
     * Logger to log messages.
     */
    private static final Logger LOG = new Logger(PreferencesManager.class);
    
    /**
     * The unique instance of this class.
     */
    private volatile static PreferencesManager instance = null;
    
    /**
     * Synchronizer of preferences storage and an outer store.
     */
    private PrefsSynchronizer synchronizer = null;
    
    /**
     * Timer to make periodic synchronization between local preferences store and a permanent outer store.
     */
    private Timer syncTimer = null;
    
    /**
     * This guards instance, and init, dispose, isInitialized and getInstance all take it.
     */
    private static Object lock = new Object();
    
    private PreferencesManager() {
    }
    
    /**
     * Initializes internal structures. Should be called once.
     */
    public static void init() {
        LOG.entering("init", new Object[0]);
        
        synchronized (lock) {
            // A second init fails until dispose has cleared the instance.
            if (instance != null) {
                throw new IllegalStateException("PreferencesManager has been initialized already");
            }
            
            instance = new PreferencesManager();
            LOG.debug("Preferences manager has been initialized");
        }
    }
    
    public static boolean isInitialized() {
        synchronized (lock) {
            return instance != null;
        }
    }
    
    /**
     * Dispose preferences manager.
     */
    static void dispose() {
        LOG.entering("dispose", new Object[0]);
        
        synchronized (lock) {
            if (instance != null) {
                // The timer is cancelled first so its thread stops calling sync on the discarded
                // manager.
                instance.stopSync();
            }
            
            instance = null;
        }
    }
    
    /**
     * Returns the single instance of the preferences manager.
     * @return the instance of the preferences manager.
     * @throws IllegalStateException if <code>init()</code> hasn't been called yet.
     */
    public static PreferencesManager getInstance() throws IllegalStateException {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("PreferencesManager hasn't been initialized yet");
            }
            
            return instance;
        }
    }
    
    /**
     * Sets synchronizer to preferences manager.
     * @param synchronizer   synchronizer to set to the preferences manager
     */
    public void setSynchronizer(PrefsSynchronizer synchronizer) {
        LOG.entering("setSynchronizer", new Object[0]);
        this.synchronizer = synchronizer;
    }
    
    /**
     * starts synchronizing of preferences.
     * @param syncInterval    interval between sinchronizations (in seconds)
     * @throws IllegalArgumentException if syncInterval is not positive.
     */
    public void startSync(int syncInterval) 
            throws IllegalArgumentException {
        LOG.entering("startSync", new Object[]{syncInterval});

        // Zero or a negative value would give Timer a non-positive period, which it rejects.
        if (syncInterval <= 0) {
            throw new IllegalArgumentException("Synchronization interval should be positive.");
        }
        
        // The timer runs on a daemon thread, so a running sync does not keep the JVM alive.
        syncTimer = new Timer(true);
        syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sync();
            }
        }, syncInterval * 1000L, syncInterval * 1000L);
        
        LOG.debug("Preferences synchronizing is started");
    }
    
    /**
     * stops synchronizing of preferences.
     */
    public void stopSync() {
        LOG.entering("stopSync", new Object[0]);
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
            LOG.info("Preferences synchronizing is stopped");
        }
    }
    
    /**
     * Loads preferences from the specified reader.
     * @param reader stream
     * @throws IOException if an I/O error occurs while reading.
     * @throws InvalidPreferencesFormatException if not valid preferences file.
     */
    public void load(Reader reader) 
            throws IOException, InvalidPreferencesFormatException {
        LOG.entering("load", new Object[]{reader});
        Preferences.loadPreferences(reader);
    }
    
    /**
     * Saves preferences to the specified writer.
     * @param writer stream
     */
    public void save(Writer writer) {
        LOG.entering("save", new Object[]{writer});
        Preferences.savePreferences(writer);
    }

    /**
     * Passes the serialized preferences tree to the synchronizer
     * if the tree has been changed since the last save.
     */
    public void sync() {    
        LOG.entering("sync", new Object[0]);
        // The export is skipped when nothing changed or no synchronizer is set. savePreferences
        // clears the changed flag.
        if (Preferences.isChanged() && synchronizer != null) {
            StringWriter sw = new StringWriter();
            Preferences.savePreferences(sw);
            synchronizer.sync(sw.toString());
            LOG.info("Preferences have been flushed to the outer storage");
        }
    }

    /**
     * Returns root node of preferences.
     * @return root node of preferences
     */
    public java.util.prefs.Preferences getRootNode() {
        // This throws IllegalStateException until load or createBlankPreferences has run.
        return Preferences.root();
    }
    
    /**
     * Creates blank preferences and loads into primary storage.
     */
    public void createBlankPreferences() {
        try {
            LOG.info("Going to load blank preferences");
            Reader reader = new StringReader(getBlankPrefsStr());
            // This replaces any tree loaded before and discards its nodes.
            Preferences.loadPreferences(reader);
        } catch (IOException e) {
            LOG.error("IOException occured while loading blank preferences", e);
            // The blank text is a constant, so failing to parse it is raised as an Error rather
            // than a checked exception.
            throw new Error("Malformed blank preferences\n" + getBlankPrefsStr(), e);
        } catch (InvalidPreferencesFormatException e) {
            LOG.error("InvalidPreferencesFormatException occured while loading blank preferences", e);
            throw new Error("Malformed blank preferences\n" + getBlankPrefsStr(), e);
        }
    }
    
    /**
     * Returns string representation of blank preferences.
     * @return string representation of blank preferences.
     */
    private String getBlankPrefsStr() {
        return PreferencesStorage.getBlankPrefsStr();
    }
    
    /**
     * Reads object from preferences
     * @param key   the name of the preference to reading
     * @param node node containing preferences
     * @return the object read from preferences
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T readObject(String key, java.util.prefs.Preferences node) {
        LOG.entering("readObject", new Object[] { key, node });
        T result = null;
        // A missing key, or a value that is not valid Base64, yields this empty default, and then
        // null is returned.
        byte[] byteArray = node.getByteArray(key, new byte[] {}); 
        if (byteArray.length != 0) {
            ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
            try {
                ObjectInputStream ois = new ObjectInputStream(bis);
                // T erases to Serializable, so an object of another stored type passes here and
                // fails only at the caller's assignment.
                result = (T) ois.readObject();
            } catch (IOException e) {
                // Read failures are logged and give null, the same result as a missing key.
                LOG.error("Error during deserialization an object", e);
            } catch (ClassNotFoundException e) {
                LOG.error("Error during deserialization an object", e);
            }
        }
        LOG.exiting("readObject", result);
        return result;
    }
    
    /**
     * Writes object in preferences
     * @param o the object to writing
     * @param key   the name of the preference to store to
     * @param node node containing preferences
     * @throws PreferencesStoreException
     *              if the serialization error occurs
     */
    public static <T extends Serializable> void writeObject(T o, String key, java.util.prefs.Preferences node) throws PreferencesStoreException {
        LOG.entering("writeObject", new Object[] { o, key, node });
        
        // This returns without writing or throwing, so the caller cannot tell it from success.
        if (key.length() > java.util.prefs.Preferences.MAX_KEY_LENGTH) {
            LOG.error("Length of preferences key exceeds Preferences.MAX_KEY_LENGTH.");
            return;
        }
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;   
        ObjectOutputStream oos;
        
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            LOG.error("Error in savePreferences occurs.", e);
            throw new PreferencesStoreException(e);
        }
        
        byte[] value = bos.toByteArray();
        // This compares the raw byte count, while putByteArray stores Base64 text of 4 characters
        // per 3 bytes; for example, 6144 bytes become 8192 characters. A value over the limit is
        // logged and skipped without an exception.
        if (value.length > java.util.prefs.Preferences.MAX_VALUE_LENGTH) {
            LOG.error("Length of preferences value exceeds Preferences.MAX_VALUE_LENGTH.");
            return;
        }
        node.putByteArray(key, value);
        LOG.exiting("writeObject");
    }
}
