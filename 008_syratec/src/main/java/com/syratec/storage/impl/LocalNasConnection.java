/*
 * Serves the NAS connection contract from a locally mounted directory. Every relative path is
 * resolved with java.io.File against the mount point fixed at construction, and most operations
 * map to one File call. The NASValue constructors take their mount point from it. An optional
 * marker file is checked once to warn when the mount looks absent. The mount point is the only
 * state the methods share, so calls need no set order.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jboss.logging.Logger;

public class LocalNasConnection implements NasConnection {
    private static final Logger log = Logger.getLogger(LocalNasConnection.class);

    private final String mount_point;

    public LocalNasConnection(String mount_point) {
        this(mount_point, null);
    }

    /**
     * A missing marker file only logs a warning, and construction still succeeds; a null or empty
     * name skips the check.
     */
    public LocalNasConnection(String mount_point, String fileToCheckOnNas) {

        this.mount_point = mount_point;

        if (fileToCheckOnNas != null && !"".equals(fileToCheckOnNas)) {
            File f = new File(mount_point, fileToCheckOnNas);
            if (!f.exists()) {
                log.warn("NAS may not be properly mounted or configured, " + mount_point + "/" + fileToCheckOnNas + " does not exist");
            }
        }
    }

    public LocalNasConnection(NASValue nasValue) {

        this(nasValue.getMountPoint(), null);
    }

    public LocalNasConnection(NASValue nasValue, String fileToCheckOnNas) {

        this(nasValue.getMountPoint(), fileToCheckOnNas);
    }

    /**
     * Only deleteEmptyFolders resolves its directory through this method, so a subclass can
     * override that lookup.
     */
    protected File getFile(String parent, String child) {
        return new File(parent, child);
    }

    @Override
    public void close() throws IOException {
        // no-op
    }

    @Override
    public boolean delete(String relativePath) throws IOException {
        File f = new File(mount_point, relativePath);

        return f.delete();
    }

    /**
     * Removes only direct child directories that are empty and were last modified before
     * threshold, in epoch milliseconds as File.lastModified returns. With threshold 1000, an empty
     * child modified at 999 is deleted, but one modified at 1000 or holding any entry is kept.
     * Deeper levels are not visited, and the count of deleted directories is returned.
     */
    @Override
    public int deleteEmptyFolders(String relativePath, long threshold) {
        File parentDir = getFile(mount_point, relativePath);
        if (!parentDir.isDirectory()) {
            return 0;
        }
        File[] dirs = parentDir.listFiles();
        if (dirs == null || dirs.length == 0) {
            return 0;
        }
        int i = 0;
        for (File dir: dirs) {
            if (!dir.isDirectory() || dir.lastModified() >= threshold) {
                continue;
            }
            // A null from list(), which signals an I/O error, is treated like an empty listing, so
            // deletion is still attempted.
            String[] list = dir.list();
            if (list != null && list.length != 0) {
                continue;
            }
            // dir is empty - let delete it
            if (dir.delete()) {
                ++i;
                log.debug("deleteEmptyFolders() " + dir);
            }
        }
        return i;
    }

    @Override
    public boolean exists(String relativePath) {
        File f = new File(mount_point, relativePath);

        return f.exists();
    }

    @Override
    public boolean mkdirs(String relativePath) throws IOException {
        File f = new File(mount_point, relativePath);

        return f.mkdirs();
    }

    @Override
    public boolean ping() {
        return new File(mount_point).isDirectory();
    }

    @Override
    public InputStream read(String relativePath) throws IOException, FileNotFoundException {
        File f = new File(mount_point, relativePath);
        return new FileInputStream(f);
    }

    /**
     * Unlike the interface methods, this returns File objects, and null when the path does not
     * exist or cannot be listed.
     */
    public File[] list(String relativePath) throws IOException, FileNotFoundException {
        File f = new File(mount_point, relativePath);
        File[] list = null;
        if (f.exists()){
        	list = f.listFiles();
        }
        return list;
    }

    @Override
    public InputStream read(String relativePath, long offset) throws IOException, FileNotFoundException {
        File f = new File(mount_point, relativePath);
        FileInputStream fis = new FileInputStream(f);
        fis.skip(offset);
        return fis;
    }

    @Override
    public boolean rename(String relativeFrom, String relativeTo) throws IOException {
        File from = new File(mount_point, relativeFrom);
        File to = new File(mount_point, relativeTo);
        return from.renameTo(to);
    }

    @Override
    public long size(String relativePath) throws IOException {
        File f = new File(mount_point, relativePath);

        // -1 marks a missing path, kept apart from the 0 of an existing empty file.
        if (!f.exists()) {
            return -1;
        }

        return f.length();
    }

    @Override
    public OutputStream write(String relativePath) throws IOException {
        File f = new File(mount_point, relativePath);

        // Opening fails with FileNotFoundException when the parent directory is absent, so the
        // parents are created and the open is retried once. If mkdirs returns false, for example
        // because the parents already existed, the first exception is rethrown.
        try {
            return new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            if (f.getParentFile().mkdirs()) {
                return new FileOutputStream(f);
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        return mount_point + "(" + LocalNasConnection.class.getSimpleName() + "=" + super.toString() + ")";
    }

    @Override
    public String toUrl() {
        return "file://" + mount_point;
    }

    @Override
    public String[] listDir(String relativePath) throws IOException {
        return new String[] {};
    }
}
