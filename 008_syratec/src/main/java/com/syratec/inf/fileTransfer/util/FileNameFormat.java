/*
 * Builds file names from a template whose %name% placeholders are filled from a map, then replaces
 * unwanted characters using a configurable from/to character mapping. The two default templates
 * and the mapping are read from system properties once, when the class loads, and createOldStyle
 * hands out the shared template instances. The static helpers apply the same character mapping to
 * any name, also remove '/' for base names, or test whether a name contains any mapped character.
 */
package com.syratec.inf.fileTransfer.util;

import java.util.Map;

public class FileNameFormat {
    private final String formatString;

    /**
     * Character i of this set is replaced by character i of the "to" set, or by its first
     * character when "to" is shorter, so the default "-" turns every listed symbol into '-'.
     */
    private static final String symbolsToReplaceFrom = System.getProperty("com.syratec.fileTransfer.transliterateFileNames.from", "\":$<>#&*?[]");
    private static final String symbolsToReplaceTo   = System.getProperty("com.syratec.fileTransfer.transliterateFileNames.to", "-");

    private static final String oldStyleHumanReadableFormat = System.getProperty("com.syratec.fileTransfer.filenameFormat.oldStyleHumanReadable", "%number% by %agent% @ %timeOfCreate%%IVRModuleName%.%ext%");
    private static final String oldStyleHumanNonReadableFormat = System.getProperty("com.syratec.fileTransfer.filenameFormat.oldStyleHumanNonReadable", "%callSessionId% @ %timeOfCreate%%IVRModuleName%.%ext%");

    private static final FileNameFormat oldStyleHumanReadable    = new FileNameFormat(oldStyleHumanReadableFormat);
    private static final FileNameFormat oldStyleHumanNonReadable = new FileNameFormat(oldStyleHumanNonReadableFormat);

    public static final String signatureHumanReadable = " by ";

    public static FileNameFormat createOldStyle(boolean humanReadableName) {
        return humanReadableName ? oldStyleHumanReadable : oldStyleHumanNonReadable;
    }

    public FileNameFormat(String fileNameFormat) {
        formatString = fileNameFormat;
    }

    public String getFormatString() {
        return formatString;
    }

    /**
     * A placeholder with no key in the map stays in the result as written, and a key mapped to
     * null deletes its placeholder. For example, with number=5, agent=null and ext=wav, "%number%
     * by %agent%.%ext%" becomes "5 by .wav". The character mapping runs after substitution, so
     * substituted values are translated too.
     */
    public String getFileName(Map<String, String> variables) {
        String value = getFormatString();
        for (String key : variables.keySet()) {
            String varName = '%' + key + '%';
            String varValue = variables.get(key);
            if (varValue == null) {
                varValue = "";
            }
            value = value.replace(varName, varValue);
        }

        return translateRemoteFilename(value);
    }

    public static String translateRemoteFilename(String filename) {
        // An empty "to" property falls back to '-'.
        char defaultTo = symbolsToReplaceTo.length() > 0 ? symbolsToReplaceTo.charAt(0) : '-';

        for (int i=0; i<symbolsToReplaceFrom.length(); i++) {
            char from = symbolsToReplaceFrom.charAt(i);
            char to   = symbolsToReplaceTo.length() > i ? symbolsToReplaceTo.charAt(i) : defaultTo;

            // Replacements run one after another, so a replacement character that also appears
            // later in the "from" set is replaced again.
            filename = filename.replace(from, to);
        }

        return filename;
    }

    public static String translateRemoteBasename(String filename) {
        // The extra '/' replacement means the result holds no directory separator.
        return translateRemoteFilename(filename).replace('/', '-');
    }

    /**
     * Returns false for an empty name or an empty "from" set.
     */
    public static boolean hasFilenameDeprecatedSymbols(String filename) {
        for (int i=0; i<symbolsToReplaceFrom.length(); i++) {
            if (filename.indexOf(symbolsToReplaceFrom.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
