/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.pentaho.reporting.libraries.repository.zipwriter.ZipRepository;

public final class RepositoryUtilities {

    private RepositoryUtilities() {
    }

    /** Splits a path at the separator, leaving out empty parts: "a//b/" gives [a, b]. */
    public static String[] split(String name, String separator) {
        List<String> parts = new ArrayList<>();
        StringTokenizer t = new StringTokenizer(name, separator);
        while (t.hasMoreTokens()) {
            parts.add(t.nextToken());
        }
        return parts.toArray(new String[0]);
    }

    /** The location of the path under the repository's root, made as needed. */
    public static ContentLocation createLocation(ZipRepository repository, String[] path) {
        ContentLocation l = repository.getRoot();
        for (String p : path) {
            l = l.createLocation(p);
        }
        return l;
    }
}
