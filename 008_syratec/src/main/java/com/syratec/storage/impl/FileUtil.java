/*
 * Finds a free file name by inserting or replacing a bracketed counter before the extension until
 * an existence check fails, for plain strings or for File objects kept in their parent directory.
 */
package com.syratec.storage.impl;

import java.io.File;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class FileUtil {

    /**
     * Matches an optional "[n]" counter followed by an optional run of dot-separated extensions at
     * the end of the name.
     */
    private static final Pattern COUNTER_AND_EXTENSION = Pattern.compile("(\\[[0-9]+\\])?((?:\\.[^.]*)+)?$");

    private FileUtil() {
    }

    /**
     * Example: "report.tar.gz" becomes "report[1].tar.gz", then "report[2].tar.gz", and "notes"
     * becomes "notes[1]"; if candidate [500] also exists, an IllegalStateException is thrown.
     */
    private static <T> T generateFileWithUniqueName(T file, Function<String, T> toObject, Function<T, String> toString,
                                             Predicate<T> existenceCheck) {
        int counter = 0;
        while (existenceCheck.test(file)) {
            if (counter == 500) {
                throw new IllegalStateException("Cannot generate unique file name");
            }
            counter++;

            String replacementString = "[" + counter + "]$2";
            String fileName = COUNTER_AND_EXTENSION.matcher(toString.apply(file)).replaceFirst(replacementString);
            file = toObject.apply(fileName);
        }
        return file;
    }

    public static String generateFileWithUniqueName(String fileName, Predicate<String> existenceCheck) {
        return generateFileWithUniqueName(fileName, Function.identity(), Function.identity(), existenceCheck);

    }

    public static File generateFileWithUniqueName(File file) {
        // Only the name is rewritten; each candidate stays in the original parent directory.
        return generateFileWithUniqueName(file, name -> new File(file.getParentFile(), name), File::getName, File::exists);
    }
}
