/*
 * Persists color coding rules as objects written through PreferencesManager into the node
 * rules/rules_list under the preferences root, one key per rule. saveRules replaces the node's
 * whole contents and flushes it, and loadRules reads back every key and sorts the rules by their
 * natural ordering. Both methods lock this singleton, so a load through this class does not
 * interleave with a save.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.prefs.PreferencesManager;
import com.syratec.cc.prefs.PreferencesStoreException;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ColorCodingPreferences {

    private static final Logger LOG = new Logger(ColorCodingPreferences.class);
    private static final ColorCodingPreferences INSTANCE = new ColorCodingPreferences();
    private static final String RULES_NODE = "rules";
    private static final String RULES_LIST_NODE = "rules_list";

    private ColorCodingPreferences() {
        LOG.entering("Constructor");
    }

    public static ColorCodingPreferences getInstance() {
        return INSTANCE;
    }

    public Collection<ColorCodingRule> loadRules() throws IllegalStateException {
        LOG.entering("loadRules");

        List<ColorCodingRule> result = new ArrayList<ColorCodingRule>();

        synchronized (this) {
            Preferences listNode = getRulesListNode();

            try {
                // Load whole list of saved preferences
                String[] keys = listNode.keys();

                for (String key : keys) {
                    // Read next color coding rule
                    ColorCodingRule rule = (ColorCodingRule) PreferencesManager.readObject(key, listNode);

                    // Keys for which readObject returns null are skipped rather than failing the
                    // load.
                    if (rule != null) {
                        result.add(rule);
                    }
                }

                // Sort rules by it's priorities
                Collections.sort(result);
            } catch (BackingStoreException e) {
                // On a backing store failure the rules read so far are returned, unsorted if the
                // failure came before the sort.
                LOG.error("Error during preferences loading... Not whole AlertClass list is loaded.", e);
            }
        }

        LOG.exiting("loadPreferences", result.size() + " records");

        return result;
    }

    public void saveRules(Collection<ColorCodingRule> rules) throws NullPointerException, IllegalStateException, PreferencesStoreException {
        LOG.entering("saveRules");

        // Rejects null before taking the lock, leaving the stored rules untouched.
        if (rules == null) {
            throw new NullPointerException();
        }

        synchronized (this) {
            Preferences listNode = getRulesListNode();

            // Empty existing preferences node
            emptyNode(listNode);

            // Counts only the rules actually written, so null entries leave no gap: three rules
            // with the middle one null are stored as colorCodingRule0 and colorCodingRule1.
            int i = 0;

            // Write into preferences
            for (ColorCodingRule rule : rules) {
                if (rule != null) {
                    PreferencesManager.writeObject(rule, "colorCodingRule" + i++, listNode);
                }
            }

            // A flush failure is only logged; saveRules still returns normally, and the written
            // values may not have reached the backing store.
            try {
                listNode.flush();
            } catch (BackingStoreException e) {
                LOG.error("Error during of writing color coding rules preferenes.", e);
            }
        }

        LOG.exiting("saveRules");
    }

    /**
     * Removes every key of the node; a backing store failure is logged and rethrown as
     * PreferencesStoreException, so saveRules stops before writing anything.
     */
    private static void emptyNode(Preferences node) throws PreferencesStoreException {

        LOG.entering("emptyNode");

        // Remove all keys of the node
        try {
            node.clear();
        } catch (BackingStoreException e) {
            LOG.error("Error during node clearing.", e);
            throw new PreferencesStoreException(e);
        }

        LOG.exiting("emptyNode");
    }

    /**
     * Preferences.node creates missing nodes, so the first load finds an empty node and returns no
     * rules.
     */
    private static Preferences getRulesListNode() {
        LOG.entering("getRulesListNode");

        Preferences root = PreferencesManager.getInstance().getRootNode();
        Preferences rulesNode = root.node(RULES_NODE);

        return rulesNode.node(RULES_LIST_NODE);
    }
}
