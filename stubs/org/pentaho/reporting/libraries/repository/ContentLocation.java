/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.repository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A directory of a repository: items are written under its path ("" for the root).
 */
public class ContentLocation {

    private final String path;
    private final Map<String, ContentLocation> locations = new HashMap<>();
    private final LinkedHashMap<String, byte[]> items;

    /** items is shared by all the locations of one repository, keyed by full path. */
    public ContentLocation(String path, LinkedHashMap<String, byte[]> items) {
        this.path = path;
        this.items = items;
    }

    public String getPath() {
        return path;
    }

    public boolean exists(String name) {
        synchronized (items) {
            return locations.containsKey(name) || items.containsKey(path + name);
        }
    }

    public ContentLocation createLocation(String name) {
        synchronized (items) {
            ContentLocation l = locations.get(name);
            if (l == null) {
                l = new ContentLocation(path + name + "/", items);
                locations.put(name, l);
            }
            return l;
        }
    }

    /** The item is stored when its stream is closed. */
    public OutputStream createItem(final String name) {
        final String fullName = path + name;
        synchronized (items) {
            items.put(fullName, new byte[0]);
        }
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                synchronized (items) {
                    items.put(fullName, toByteArray());
                }
            }
        };
    }
}
