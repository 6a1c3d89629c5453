/*
 * Detects the operating system and opens lists of WAV files in an outside player. When isWebswing
 * holds, playWavFiles zips the files into a temp file and opens that through Desktop. Otherwise it
 * builds a command line and runs it with Runtime.exec after splitting it with execStrToCmdArray.
 * On Windows that command comes from the registry via getWinExecString and its fallback chain; on
 * Linux it is xdg-open and on macOS it is open. Failures are logged and shown to the user in a
 * warning dialog, not thrown.
 */
package com.syratec.ui;

import com.syratec.constants.client.MessageConstants;
import com.syratec.util.FileUtils;
import com.syratec.util.StrUtils;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public final class Platform {

    private static final Logger LOG = Logger.getLogger(Platform.class);

    /**
     * Codes accepted by is(); any other value makes is() return false.
     */
    public static final int LINUX = 1;
    public static final int WINDOWS = 2;
    public static final int MACOS = 7;
    
    private Platform() {
        
    }
    
    public static boolean is(int platform) {
        switch (platform) {
            case LINUX: 
                return SystemUtils.IS_OS_LINUX;
            case WINDOWS:
                return SystemUtils.IS_OS_WINDOWS;
            case MACOS:
                return SystemUtils.IS_OS_MAC;
            default:
                return false;            
        }
    }

    public static boolean isSoftphoneEnabled() {
        // True on every platform except Linux, including unrecognised ones.
        return !is(LINUX);
    }
    
    public static boolean isWebswing() {
        // A non-blank WEBSWING_CONFIG environment variable marks this mode; unset or blank means
        // false.
        return !StrUtils.isBlank(System.getenv("WEBSWING_CONFIG"));
    }
    
    public static void playWavFiles(List<String> filesList) {
        LOG.debug("playWavFiles: " + filesList);
        
        if (isWebswing()) {
            LOG.debug("Going to zip wav-files and trigger download in browser...");
            try {
                // The files are packed into one temp zip so a single open call hands them all over
                // at once.
                File zip = FileUtils.zip(filesList, FileUtils.createTempFile("recordings__", ".zip").getCanonicalPath());
                Desktop.getDesktop().open(zip);
                LOG.info("Download triggerred: " + zip);
            } catch (IOException e) {
                LOG.warn("Error while zipping " + filesList, e);
                Five9OptionPane.showWarningDialog(null, MessageFormat.format(MessageConstants.MSG_ERROR_WHILE_PLAYING, filesList, e.toString()));
            }
            // Returns here so the local-player route below never runs in this mode.
            return;
        }
        
        LOG.debug("Going to look for media player associated with wav-files...");
        String execString = null;
        // On Windows each name is wrapped in double quotes so execStrToCmdArray keeps names with
        // spaces as single arguments, e.g. [a b.wav, c.wav] becomes "a b.wav" "c.wav".
        String filenames = is(WINDOWS) ? filesList.stream().map(name -> '"'+name+'"').collect(Collectors.joining(" ")) : filesList.stream().collect(Collectors.joining(" "));
        if (is(WINDOWS)) {
            // The joined names replace the quoted %L or %1 placeholder in the registry command;
            // null means no lookup step produced a command.
            execString = getWinExecString(filenames, ".wav");
            if (execString == null) {
                Five9OptionPane.showWarningDialog(null, MessageConstants.MSG_CANNOT_FIND_MEDIA_PLAYER);
                LOG.warn("Unable to find path to the media player in Windows registry.");
                return;
            }
            
        } else if (is(LINUX)) {
            execString = "xdg-open " + filenames;
        } else if (is(MACOS)) {
            execString = "open " + filenames;
        } else {
            Five9OptionPane.showWarningDialog(null, MessageConstants.MSG_AUDIO_NOT_SUPPORTED);
            LOG.warn("Unable to find a media player - unknown platform: " + SystemUtils.OS_NAME);
            return;
        }
                      
        // exec gets an argument array rather than one string, so quoted names with spaces survive
        // as one argument each.
        String cmdArray[] = execStrToCmdArray(execString);
        LOG.info("execString: " + execString);
        try {
            // exec starts the player without waiting for it; only a failure to start is reported
            // here.
            Runtime.getRuntime().exec(cmdArray);
        } catch (IOException ioe) {
            LOG.warn("Error while playing " + filenames, ioe);
            Five9OptionPane.showWarningDialog(null, MessageFormat.format(MessageConstants.MSG_ERROR_WHILE_PLAYING, filenames,ioe.toString()));
        }     
    }
    
    /*
     * This method splits the {@code execString} into command and parameters  
     * and inserts them into an array for use in {@code Runtime.getRuntime().exec(cmdArray)}.
     * Text enclosed by double quotes is kept as one parameter; everything else is split
     * at whitespace. You cannot use quotes within the parameter value. For example,
     * 'parameter "my test.wav" xxx.wav' will be split into 'parameter' 'my test.wav' and 'xxx.wav'.
     */
    private static String [] execStrToCmdArray(String execString) {
        ArrayList <String> cmdArray = new ArrayList<>();
        // Returning the delimiters makes each quote its own token that toggles isQuoted; an empty
        // pair "" yields no argument, and an unmatched quote keeps the rest of the string as one
        // quoted part.
        StringTokenizer st = new StringTokenizer(execString, "\"", true);
        String param;
        boolean isQuoted = false;
        while (st.hasMoreTokens()) {
            param = st.nextToken();
            if (param.equals("\"")) {
                isQuoted = !isQuoted;
            } else {
                if (isQuoted) {
                    cmdArray.add(param);
                } else {
                    StringTokenizer st2 = new StringTokenizer(param);
                    while (st2.hasMoreTokens()) {
                        cmdArray.add(st2.nextToken());
                    }
                }
            }
        }
        LOG.info("cmdArray: " + cmdArray);
        return cmdArray.toArray(new String[cmdArray.size()]);
    }
    
    /*
     * This method gets the default value of the shell\open\command entry registered
     * for the filename extension in the Windows registry. It is executed only under Windows.
     */
    private static String getWinExecString(String filename, String ext) {

        if (!is(WINDOWS)) {
            LOG.error("Wrong platform. getWinExecString() is designated only for Win32 platform.");
            return null;
        }
        
        /*
         * We have to look up for the media player application in four different
         * places in the Windows registry. Here they are:
         * 1. HKEY_CLASSES_ROOT\ext\ -> HKEY_CLASSES_ROOT\(value indicated by link entry)\shell\open\command
         * 2. HKEY_CURRENT_USER\Software\Microsoft\Windows\CurrentVersion\Explorer\FileExts\ext\progid  ->  HKEY_CLASSES_ROOT\(value indicated by link entry)\shell\open\command
         * 3. HKEY_CURRENT_USER\Software\Microsoft\Windows\CurrentVersion\Explorer\FileExts\ext\UserChoice\progid -> HKEY_CLASSES_ROOT\(value indicated by link entry)\shell\open\command
         * 4. HKEY_CURRENT_USER\Software\Microsoft\Windows\CurrentVersion\Explorer\FileExts\ext\Application -> HKEY_CLASSES_ROOT\Applications\(value indicated by link entry)\shell\open\command
         */
        try {
            LOG.debug("going to look in \\\\HKEY_CLASSES_ROOT\\" + ext);
            // Step 1 uses the default value of HKEY_CLASSES_ROOT\ext. A missing key moves on to
            // the HKEY_CURRENT_USER chain; a missing value or any other registry error ends the
            // search with null.
            return getExecString(Registry.HKEY_CLASSES_ROOT, "", filename, ext);
        } catch (NoSuchKeyException e) {
            LOG.debug("", e);
            return getExecString1(filename, ext);
        } catch (NoSuchValueException e) {
            LOG.debug("", e);
        } catch (RegistryException e) {
            LOG.debug("", e);
        }
        
        return null;
    }
    
    /**
     * Reads the file type for ext under root, from the default value when name is empty or from
     * the named value otherwise, then takes the default value of that type's shell\open\command
     * key and fills in the file names. Registry errors are not caught here; each caller's catch
     * blocks decide which lookup comes next.
     */
    private static String getExecString(RegistryKey root, String name, String fileName, String ext) 
            throws NoSuchValueException, NoSuchKeyException, RegistryException {
        
        /* Backslashes in the file name are escaped because it is used as a regex replacement below */
        String escapedFileName = fileName.replaceAll("\\\\", "\\\\\\\\");
        LOG.debug("name: \"" + name + "\"; fileName: \"" + fileName + "\"; ext: \"" + ext + "\"");
        String type;
        RegistryKey rk = root.openSubKey(ext);
        /* Get the file type registered for the extension */
        if (name == null || name.length() == 0) {
            type = rk.getDefaultValue();
        } else {
            type = rk.getStringValue(name);
        }
        String command;
        /* Get the file application registered in the registry */
        if ("Application".equals(name)) {
            // For the Application step the value names an entry under
            // HKEY_CLASSES_ROOT\Applications instead of a type key.
            command = Registry.HKEY_CLASSES_ROOT.openSubKey("Applications").openSubKey(type)
                    .openSubKey("shell\\open\\command").getDefaultValue();
        } else {
            command = Registry.HKEY_CLASSES_ROOT.openSubKey(type)
                    .openSubKey("shell\\open\\command").getDefaultValue();
        }
        LOG.debug("command: \"" + command + "\"; escapedFileName: \"" + escapedFileName + "\"");
        
        /* The returned value is in a form: <application path> <parameters> "%L" or "%1".
         * We substitute the occurrence of "%L" or "%1" in the returned string with a filename */
        String execString = command.replaceAll("\"\\%L\"", escapedFileName).replaceAll("\"\\%1\"", escapedFileName);
        /* Remove the /Open switch from wmplayer commands */
        if (execString.contains("wmplayer")) {
            execString = execString.replaceAll("/Open", "");
        }
        /* The returned string can contain environment variable references. We have to substitute them 
         * before passing the command to Runtime.exec().
         */
        execString = substituteEnvVars(execString);
        LOG.debug("getExecString(): execString = " + execString);
        
        return execString;        
    }

    /**
     * Step 2 reads the progid value under the HKEY_CURRENT_USER FileExts\ext key. Only a missing
     * value falls through to step 3; a missing key or another error returns null.
     */
    private static String getExecString1(String filename, String ext) {
        try {
            String path = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts";
            LOG.debug("going to look in \\\\HKEY_CURRENT_USER\\" + path + "\\" + ext + "\\progid");
            return getExecString(Registry.HKEY_CURRENT_USER.openSubKey("Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts"), "progid", filename, ext);
        } catch (NoSuchKeyException e1) {
            LOG.debug("", e1);
        } catch (NoSuchValueException e1) {
            LOG.debug("", e1);
            return getExecString2(filename, ext);
        } catch (RegistryException e1) {
            LOG.debug("", e1);
        }
                
        return null;
    }
    
    /**
     * Step 3 reads the progid value under FileExts\ext\UserChoice, reached by appending the subkey
     * to ext. Only a missing key falls through to step 4.
     */
    private static String getExecString2(String filename, String ext) {
        try {
            String path = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts";
            LOG.debug("going to look in \\\\HKEY_CURRENT_USER\\" + path + "\\" + ext + "\\UserChoice\\progid");
            return getExecString(Registry.HKEY_CURRENT_USER.openSubKey("Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts"), "progid", filename, ext + "\\UserChoice");
        } catch (NoSuchKeyException e2) {
            LOG.debug("", e2);
            return getExecString3(filename, ext);
        } catch (NoSuchValueException e2) {
            LOG.debug("", e2);
        } catch (RegistryException e2) {
            LOG.debug("", e2);
        }
        
        return null;
    }

    /**
     * Step 4, the last, reads the Application value under FileExts\ext, which names an entry in
     * HKEY_CLASSES_ROOT\Applications; any failure returns null.
     */
    private static String getExecString3(String filename, String ext) {
        try {
            String path = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts";
            LOG.debug("going to look in \\\\HKEY_CURRENT_USER\\" + path + "\\" + ext + "\\Application");
            return getExecString(Registry.HKEY_CURRENT_USER.openSubKey("Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts"), "Application", filename, ext);
        } catch (NoSuchKeyException e3) {
            LOG.debug("", e3);
        } catch (NoSuchValueException e3) {
            LOG.debug("", e3);
        } catch (RegistryException e3) {
            LOG.debug("", e3);
        }
        
        return null;
    }
    
    /**
     * Expands %NAME% references against the environment of the running process.
     */
    static String substituteEnvVars(String str) {
        return substituteEnvVars(str, System.getenv());
    }
    
    /**
     * Each %NAME% with a value in env is replaced by that value, and unknown names keep their
     * original text; with ROOT mapped to C:\Apps, %ROOT%\p.exe %NOPE% becomes C:\Apps\p.exe
     * %NOPE%.
     */
    static String substituteEnvVars(String str, Map<String, String> env) {
        // A name is one or more non-percent characters between two percent signs, so %% matches
        // nothing.
        Pattern p = Pattern.compile("\\%([^\\%]+)\\%");
        Matcher m = p.matcher(str);
        String envVarName;
        String envVarValue;
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            envVarName = m.group(1);
            envVarValue = env.get(envVarName);
            if (envVarValue != null) {
                // to preserve backslashes
                envVarValue = envVarValue.replaceAll("\\\\", "\\\\\\\\");
            } else {
                envVarValue = m.group();
            }
            // appendReplacement treats backslashes as escapes, hence the doubling above; text
            // between matches is copied unchanged.
            m.appendReplacement(buf, envVarValue);
        }
        // Copies whatever follows the last match; with no match the input comes back unchanged.
        m.appendTail(buf);
        return buf.toString();
    }
    
}
