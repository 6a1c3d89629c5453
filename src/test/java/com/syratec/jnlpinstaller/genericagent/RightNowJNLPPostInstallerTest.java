/*
 * Runs the post-installer's main with its base folder under a temporary home and checks three
 * effects. The installer file in the versioned folder is zipped beside it, and a finished marker
 * holding the version is written. The command from the bridge property is started with its
 * arguments, which a shell script records to a file.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RightNowJNLPPostInstallerTest {

    @Test
    void zipsTheInstallerInTheCtiFolderAndStartsTheBridgeCommand(@TempDir Path home) throws Exception {
        // user.home is swapped only while the base-folder constant is read, so the folder lands
        // under the temp home only if this read is the first to set it; the next check fails
        // otherwise.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        Path base = Path.of(PathUtils.FIVE9_BASE_DIR);
        System.setProperty("user.home", userHome);
        assertTrue(base.startsWith(home), "the integration folder was fixed before this test: " + base);
        Path cti = Files.createDirectories(base.resolve("UAL/Five9.RightNow.Cti-" + Version.RIGHTNOW_VERSION + ".jar"));
        Files.writeString(cti.resolve("Five9.RightNow.Installer.dll"), "installer");
        Path started = home.resolve("bridge-started");
        Path script = home.resolve("bridge.sh");
        // The script writes to a temporary file and renames it, so the test never reads a
        // half-written file.
        Files.writeString(script, "#!/bin/sh\necho \"$@\" > " + started + ".tmp && mv " + started + ".tmp " + started + "\n");
        assertTrue(script.toFile().setExecutable(true));

        // Text after the script path is passed to it as arguments, which the script writes out.
        System.setProperty(InstallerUtils.BRIDGE_COMMAND_PROPERTY, script + " --agent");
        try {
            RightNowJNLPPostInstaller.main(new String[0]);
        } finally {
            System.clearProperty(InstallerUtils.BRIDGE_COMMAND_PROPERTY);
        }

        try (ZipFile zip = new ZipFile(cti.resolve("Five9.RightNow.Installer.zip").toFile())) {
            assertEquals("installer", new String(zip.getInputStream(zip.getEntry("Five9.RightNow.Installer.dll")).readAllBytes()));
        }
        assertEquals(Version.RIGHTNOW_VERSION, Files.readString(base.resolve("UAL/ualFinished")));
        // The command may finish on its own thread, so the test polls up to 100 times at 50 ms,
        // about five seconds, for the marker file.
        for (int i = 0; i < 100 && !Files.exists(started); i++) {
            Thread.sleep(50);
        }
        assertEquals("--agent\n", Files.readString(started));
    }
}
