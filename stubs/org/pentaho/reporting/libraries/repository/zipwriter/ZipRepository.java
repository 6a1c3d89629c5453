/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.repository.zipwriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.pentaho.reporting.libraries.repository.ContentLocation;

/**
 * A repository written as a zip archive to the given stream when it is closed; the stream itself
 * stays open.
 */
public class ZipRepository {

    private final OutputStream out;
    private final LinkedHashMap<String, byte[]> items = new LinkedHashMap<>();
    private final ContentLocation root = new ContentLocation("", items);

    public ZipRepository(OutputStream out) {
        this.out = out;
    }

    public ContentLocation getRoot() {
        return root;
    }

    public void close() throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        synchronized (items) {
            for (Map.Entry<String, byte[]> e : items.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        zip.finish();
        zip.flush();
    }
}
