/*
 * Runs the installer once in INSTALL mode and once in UNINSTALL mode, configured through system
 * properties. It checks that GenericAgentUrlRegistrar writes the toolbar URL and version under a
 * preferences node, then removes that node.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syratec.integrations.client.Version;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WebAgentJNLPInstallerTest {

    /**
     * The process id keeps this run's preferences node apart from other runs, since preferences
     * outlive the JVM.
     */
    private static final String SUBKEY = "junit-" + ProcessHandle.current().pid();

    @AfterEach
    void clearProperties() throws Exception {
        System.clearProperty("five9.jnlpinstaller.genericagent.registrar1");
        System.clearProperty("five9.toolbars.toolbar.url");
        System.clearProperty("five9.toolbars.toolbar.subkey");
        // Removes the node even when the test fails midway, so no entry stays behind in the
        // preferences store.
        if (GenericAgentUrlRegistrar.PREFS.nodeExists(SUBKEY)) {
            GenericAgentUrlRegistrar.PREFS.node(SUBKEY).removeNode();
        }
    }

    @Test
    void installRegistersTheAgentLinkAndUninstallRemovesIt() throws Exception {
        // These properties choose the registrar, the URL to store and the node name; they are set
        // before init is called.
        System.setProperty("five9.jnlpinstaller.genericagent.registrar1", "GenericAgentUrlRegistrar");
        System.setProperty("five9.toolbars.toolbar.url", "https://agent.example.test/?crm=ns&x=1");
        System.setProperty("five9.toolbars.toolbar.subkey", SUBKEY);

        WebAgentJNLPInstaller installer = new WebAgentJNLPInstaller(WebAgentJNLPInstaller.InstallType.INSTALL);
        installer.init();
        installer.doExtensionInstallation();
        Preferences node = GenericAgentUrlRegistrar.PREFS.node(SUBKEY);
        assertEquals("https://agent.example.test/?crm=ns&x=1", node.get(GenericAgentUrlRegistrar.URL_KEY, null));
        assertEquals(Version.VERSION_ID, node.get(GenericAgentUrlRegistrar.VERSION_KEY, null));

        WebAgentJNLPInstaller uninstaller = new WebAgentJNLPInstaller(WebAgentJNLPInstaller.InstallType.UNINSTALL);
        uninstaller.init();
        uninstaller.doExtensionInstallation();
        // Uninstall removes the whole node, not only its keys.
        assertFalse(GenericAgentUrlRegistrar.PREFS.nodeExists(SUBKEY));
    }
}
