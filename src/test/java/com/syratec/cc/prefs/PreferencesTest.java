/*
 * Loads preferences written by PreferencesStorage into the static Preferences tree. It then checks
 * which child nodes are listed before and after a node is removed.
 */
package com.syratec.cc.prefs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class PreferencesTest {

    @Test
    void storedTopLevelNodesAreListedAndRemovedNodesAreNot() throws Exception {
        PreferencesStorage storage = new PreferencesStorage(new StringReader(PreferencesStorage.getBlankPrefsStr()));
        storage.importMap("/ui/window", Collections.singletonMap("color", "red"));
        StringWriter out = new StringWriter();
        storage.exportPreferences(out);
        // Preferences is loaded and read statically, so this tree is shared by everything in the
        // JVM.
        Preferences.loadPreferences(new StringReader(out.toString()));

        // Only the top-level node "ui" is listed; "window" sits below it.
        assertArrayEquals(new String[] {"ui"}, Preferences.root().childrenNames());

        Preferences.root().node("ui/window").removeNode();
        // After the removal, "ui" lists no children.
        assertArrayEquals(new String[0], Preferences.root().node("ui").childrenNames());
    }
}
