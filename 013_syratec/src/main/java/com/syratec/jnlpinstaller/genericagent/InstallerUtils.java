package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.PathUtils;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * Helpers of the installers run from the web start descriptors: their log, their end, their error
 * message, the removal of old files and the start of the agent bridge.
 */
public final class InstallerUtils
{
    /** A log4j properties file for the installer's log; without it the log goes to {@link #getLogFile()}. */
    public static final String LOG4J_CONFIG_PROPERTY = "jnlpinstaller.log4j";

    /** Command line that starts the web-service agent bridge after a post-installation. */
    public static final String BRIDGE_COMMAND_PROPERTY = "jnlpinstaller.bridge.command";

    private static final String LOG_PATTERN = "%d{ISO8601} %-5p [%t] %c{1} - %m%n";

    private InstallerUtils()
    {
    }

    /** The installer's log file, in the logs folder of the user's integration folder. */
    public static File getLogFile()
    {
        return new File(PathUtils.FIVE9_BASE_DIR + File.separator + "logs" + File.separator + "jnlpinstaller.log");
    }

    /**
     * Sets up the installer's log: from the properties file named by {@value #LOG4J_CONFIG_PROPERTY},
     * else to the console and to {@link #getLogFile()} at debug level.
     */
    public static void configureLog4jLogger()
    {
        String config = System.getProperty(LOG4J_CONFIG_PROPERTY);
        // A named file that is missing falls back to the built-in setup instead of failing.
        if (config != null && new File(config).isFile())
        {
            // The properties file alone decides the logging; none of the settings below apply.
            PropertyConfigurator.configure(config);
            return;
        }
        Logger root = Logger.getRootLogger();
        // Earlier appenders are removed, so a repeated call does not log each line twice.
        root.removeAllAppenders();
        root.setLevel(Level.DEBUG);
        PatternLayout layout = new PatternLayout(LOG_PATTERN);
        root.addAppender(new ConsoleAppender(layout));
        File logFile = getLogFile();
        // Creates the logs folder first. If it still cannot be written, the IOException below
        // handles it.
        logFile.getParentFile().mkdirs();
        try
        {
            // Appends, so the log of earlier runs is kept.
            root.addAppender(new FileAppender(layout, logFile.getPath(), true));
        }
        catch (IOException e)
        {
            // A log file failure does not stop the installer. The console appender still gets this
            // warning.
            root.warn("Cannot write the installer log to " + logFile, e);
        }
    }

    /** Flushes and closes the log when the installer's JVM ends. */
    public static void setupShutdownHook()
    {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Logger.getLogger(InstallerUtils.class).info("Installer finished");
            // Flushes and closes all appenders. Other shutdown hooks run in no fixed order, so
            // their later log lines may be lost.
            LogManager.shutdown();
        }, "installer-shutdown"));
    }

    /** Deletes the directory with everything in it; returns whether it is gone. */
    public static boolean deleteDirectory(File directory)
    {
        File[] children = directory.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                if (child.isDirectory())
                {
                    // The result is ignored. A child that stays makes this directory's own delete
                    // fail.
                    deleteDirectory(child);
                }
                else if (!child.delete())
                {
                    Logger.getLogger(InstallerUtils.class).warn("Cannot delete " + child);
                }
            }
        }
        // Also true when the directory was already gone or never existed.
        return directory.delete() || !directory.exists();
    }

    /** Logs the error and, where there is a screen, shows it in a message box. */
    public static void showErrorMessageBox(String message, String title)
    {
        Logger.getLogger(InstallerUtils.class).error(title + ": " + message);
        // Without a screen the dialog would throw HeadlessException, so the log line is then the
        // only record.
        if (!GraphicsEnvironment.isHeadless())
        {
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Starts the web-service agent bridge with the command line of {@value #BRIDGE_COMMAND_PROPERTY};
     * returns whether it was started.
     */
    public static boolean startWebserviceAgentBridge()
    {
        Logger log = Logger.getLogger(InstallerUtils.class);
        String command = System.getProperty(BRIDGE_COMMAND_PROPERTY);
        if (command == null || command.trim().isEmpty())
        {
            log.info("No agent bridge command (" + BRIDGE_COMMAND_PROPERTY + "): the bridge is not started");
            return false;
        }
        try
        {
            // The command is split on whitespace with no shell, so quotes are not honoured: "a  b"
            // becomes the two arguments a and b. The installer does not wait for the process, and
            // the process writes to the installer's console.
            new ProcessBuilder(command.trim().split("\\s+")).inheritIO().start();
            log.info("Agent bridge started: " + command);
            return true;
        }
        catch (IOException e)
        {
            log.error("Cannot start the agent bridge: " + command, e);
            return false;
        }
    }
}
