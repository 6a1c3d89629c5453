package com.syratec.ual.launcher;

import com.syratec.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Starts the launcher of the application (the program that installs the version the server asks
 * for and starts it): its jar is named by the setting five9.launcher.jar, or is launcher.jar beside
 * the application's own jar. It runs in this process (so it reads the launch settings this
 * application left in the system properties); the application exits afterwards.
 */
public final class LaunchManager {

    private static final Logger LOG = new Logger(LaunchManager.class);
    static final String LAUNCHER_JAR_PROPERTY = "five9.launcher.jar";
    private static final String LAUNCHER_JAR = "launcher.jar";

    private LaunchManager() {
    }

    /** ", OS: name version (arch)" for the start line of the log. */
    public static String getOSinfo() {
        return ", OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                + System.getProperty("os.arch") + "), Java: " + System.getProperty("java.version");
    }

    /**
     * Reads the launcher's main class from the jar's manifest, loads it and calls its main with no
     * arguments on the calling thread, so this method returns only when that main returns.
     */
    public static void startInProcess() throws URISyntaxException, Exception {
        File jar = findLauncherJar();
        LOG.info("starting launcher " + jar);
        String mainClass;
        // The jar is closed before the class is loaded; the class loader opens the file again
        // through its URL.
        try (JarFile jarFile = new JarFile(jar)) {
            mainClass = jarFile.getManifest() == null ? null
                    : jarFile.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
        }
        if (mainClass == null) {
            throw new IllegalStateException("the launcher jar names no main class: " + jar);
        }
        // With the application's loader as parent, parent-first delegation resolves classes
        // present in both to the application's copies.
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, LaunchManager.class.getClassLoader());
        Method main = loader.loadClass(mainClass).getMethod("main", String[].class);
        // main is static, so the target is null. The cast passes the empty array as the one
        // argument rather than as the varargs list. Anything main throws arrives wrapped in an
        // InvocationTargetException.
        main.invoke(null, (Object) new String[0]);
    }

    /**
     * The setting wins when it is set and not empty. Otherwise launcher.jar is looked for in the
     * code-source directory itself (classes run from a directory) or else beside this class's jar.
     * No regular file at that path throws FileNotFoundException.
     */
    static File findLauncherJar() throws URISyntaxException, FileNotFoundException {
        String path = System.getProperty(LAUNCHER_JAR_PROPERTY);
        File jar;
        if (path != null && !path.isEmpty()) {
            jar = new File(path);
        } else {
            CodeSource source = LaunchManager.class.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null) {
                throw new FileNotFoundException(LAUNCHER_JAR);
            }
            // A code-source URL that is not a valid URI throws URISyntaxException.
            File own = new File(source.getLocation().toURI());
            jar = new File(own.isDirectory() ? own : own.getParentFile(), LAUNCHER_JAR);
        }
        if (!jar.isFile()) {
            throw new FileNotFoundException(jar.getPath());
        }
        return jar;
    }
}
