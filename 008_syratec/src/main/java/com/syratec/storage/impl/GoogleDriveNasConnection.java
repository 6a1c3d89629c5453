/*
 * Gives NAS file access on Google Drive by mapping slash-separated paths to folder titles under a
 * base folder. The base folder id is the last path segment of the NAS ftpDnsname URI. get resolves
 * a path by running one Drive query per segment. mkdir0 finds or creates one folder level, and
 * mkdirs, rename and write build on it. write returns a GoogleDriveOutputStream that collects data
 * in a local temp file and uploads it when closed.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.syratec.util.FileUtils;
import com.syratec.util.GoogleCredentialsUtil;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.jboss.logging.Logger;

public class GoogleDriveNasConnection implements NasConnection {
    private static final Logger LOG = org.jboss.logging.Logger.getLogger(GoogleDriveNasConnection.class);
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    protected static final String DRIVE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    protected static final String APPLICATION_NAME = "com.syratec.storage.impl.GoogleDriveNasConnection";
    public static final String SEPARATOR = "/";

    private final Drive drive;
    private final String baseFolderId;
    private String tempDir = null;

    public GoogleDriveNasConnection(NASValue nasValue) throws IOException {
        // Example: a URI with path "/folders/X" splits into ["", "folders", "X"], so the base
        // folder id is "X".
        String[] path = URI.create(nasValue.getFtpDnsname()).getPath().split(SEPARATOR);
        baseFolderId = path[path.length - 1];
        try {
            // The NAS password field is passed to GoogleCredentialsUtil with the DRIVE_FILE scope,
            // which lets the app reach only files it created or opened.
            GoogleCredentials googleCredentials = GoogleCredentialsUtil.getGoogleCredentials(nasValue.getFtpPassword(), DriveScopes.DRIVE_FILE);
            drive = new Drive.Builder(GoogleCredentialsUtil.getHttpTransportFactory().create(), JSON_FACTORY, new HttpCredentialsAdapter(googleCredentials))
                    .setApplicationName(APPLICATION_NAME).build();
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse.getMessage(), gse);
        }
    }

    /**
     * Lets tests supply a ready Drive client without loading credentials.
     */
    protected GoogleDriveNasConnection(Drive drive, String baseFolderId) throws IOException {
        this.drive = drive;
        this.baseFolderId = baseFolderId;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public boolean delete(String relativePath) throws IOException {
        File file = null;
        boolean ret = false;
        while ((file = get(relativePath)) != null) {
            drive.files().delete(file.getId()).execute();
            ret = true;
        }
        return ret;
    }

    @Override
    public int deleteEmptyFolders(String relativePath, long threshold) throws IOException {
        File dir = get(relativePath);
        if (dir == null || !DRIVE_FOLDER_MIME_TYPE.equals(dir.getMimeType())) {
            return 0;
        }
        List<File> subDirs = list("'" + dir.getId() + "' in parents and trashed=false");
        if (subDirs == null || subDirs.isEmpty()) {
            return 0;
        }
        int ret = 0;
        for (File subDir : subDirs) {
            if (DRIVE_FOLDER_MIME_TYPE.equals(subDir.getMimeType()) && subDir.getModifiedDate().getValue() < threshold) {
                List<File> lstChld = list("'" + subDir.getId() + "' in parents and trashed=false");
                if (lstChld == null || lstChld.isEmpty()) {
                    ret++;
                    LOG.debug("deleteEmptyFolders() dir " + subDir.getTitle()+ " mtime " + subDir.getModifiedDate().getValue() + " is empty");
                    drive.files().delete(subDir.getId()).execute();
                }
            }
        }
        return ret;
    }

    @Override
    public boolean exists(String relativePath) {
        try {
            // An IOException is logged and reported as absent.
            return this.get(relativePath) != null;
        } catch (IOException ioe) {
            LOG.error("IOException in exists(" + relativePath + ")", ioe);
            return false;
        }
    }

    @Override
    public boolean mkdirs(String relativePath) throws IOException {
        String parent = baseFolderId;
        for (String chld : relativePath.split(SEPARATOR)) {
            parent = mkdir0(parent, chld);
        }
        return true;
    }

    @Override
    public boolean ping() {
        try {
            // Any response to a children query on the base folder counts as reachable; trashed
            // items are not filtered out because only the reply matters.
            List<File> rootFolderFiles = list("'" + baseFolderId + "' in parents");
            if (rootFolderFiles == null) {
                return false;
            }
        } catch (IOException ioe) {
            LOG.error("IOException in ping() " + baseFolderId);
            return false;
        }
        return true;
    }

    @Override
    public InputStream read(String relativePath) throws IOException {
        File file = get(relativePath);
        if (file == null) {
            throw new IOException("Not found");
        }
        // The content is downloaded by file id after path resolution; a missing path throws
        // IOException, not FileNotFoundException.
        return drive.files().get(file.getId()).executeMediaAsInputStream();
    }

    @Override
    public InputStream read(String relativePath, long offset) throws IOException {
        throw new IOException("Not implemented");
    }

    @Override
    public boolean rename(String relativeFrom, String relativeTo) throws IOException {
        if (relativeFrom == null || relativeFrom.equals(relativeTo)) {
            return false;
        }

        // A missing source gives false rather than an exception.
        File file = get(relativeFrom);
        if (file == null) {
            return false;
        }

        String parent = baseFolderId;
        // The -1 limit keeps a trailing empty segment, so a target ending in "/" such as "x/y/"
        // creates x and y and keeps the file's current title.
        String[] path = relativeTo.split(SEPARATOR, -1);
        for (int i = 0; i < path.length - 1; i++) {
            parent = mkdir0(parent, path[i]);
        }

        String title = path[path.length - 1];
        if (title == null || title.isEmpty()) {
            title = file.getTitle();
        }
        File fileMetadata = new File();
        fileMetadata.setTitle(title);
        // The patch sets the target folder as the only parent, which moves the file and renames it
        // in one request.
        fileMetadata.setParents(Collections.singletonList(new ParentReference().setId(parent)));
        return drive.files().patch(file.getId(), fileMetadata).execute() != null;
    }

    @Override
    public long size(String relativePath) throws IOException {
        File f = get(relativePath);
        if (f == null) {
            throw new IOException("Not found");
        }
        return f.getFileSize();
    }

    @Override
    public OutputStream write(String relativePath) throws IOException {
        // A trailing separator would leave no title for the new file, so it is rejected together
        // with null and empty names.
        if (relativePath == null || relativePath.isEmpty() || relativePath.endsWith(SEPARATOR)) {
            throw new IOException("Incorrect filename");
        }

        String parent = baseFolderId;
        String[] path = relativePath.split(SEPARATOR);
        for (int i = 0; i < path.length - 1; i++) {
            parent = mkdir0(parent, path[i]);
        }

        String title = path[path.length - 1];

        // The temp name flattens the path, so "a/b.txt" becomes prefix "a-b.txt", and the suffix
        // is a zero-padded random number from 0000 to 9998; createTempFile also adds its own
        // random part, so names stay unique.
        java.io.File tmpFile = Files.createTempFile(Paths.get(getVccTempDir()),
            relativePath.replace(java.io.File.separatorChar, '-').replace('/', '-'), String.format("%04d", new Random().nextInt(9999))).toFile();
        LOG.debug("tmpFilename = " + tmpFile);

        return new GoogleDriveOutputStream(drive, parent, title, tmpFile);
    }

    @Override
    public String toUrl() {
        return "gDrive://" + baseFolderId;
    }

    @VisibleForTesting
    protected String getVccTempDir() {
        String ret = tempDir;
        if (ret == null) {
            ret = FileUtils.getVccTempDir().toString();
            tempDir = ret;
        }
        return ret;
    }

    @VisibleForTesting
    protected void setVccTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * Escapes text for a single-quoted Drive query literal. Backslashes are doubled first so that
     * the backslashes added before quotes are not doubled again; O'Neil becomes O\'Neil.
     */
    protected String quote(String text) {
        return text
                .replace("\\", "\\\\")
                .replace("'", "\\'");
    }

    protected File get(String relativePath) throws IOException {
        // Resolves a path to its Drive item, or null. Example: "a/b/c.txt" looks up folder a in
        // the base folder, then folder b in a, then any non-trashed item titled c.txt in b. Empty
        // segments from leading or doubled slashes are skipped, and on duplicate titles the first
        // result wins.
        if (relativePath == null || relativePath.isEmpty()) {
            return null;
        }
        String parent = baseFolderId;
        String[] titles = relativePath.split(SEPARATOR);
        if (titles.length == 0) {
            return null;
        }
        File current = null;
        for (int cnt = 0; cnt < titles.length - 1; cnt++) { // all directories
            String title = titles[cnt];
            if (title.isEmpty()) {
                continue;
            }
            List<File> files = list("'" + parent + "' in parents and trashed=false and mimeType = '" + DRIVE_FOLDER_MIME_TYPE + "' and title = '" + quote(title) + "'");
            if (files == null || files.isEmpty()) {
                return null;
            }
            current = files.get(0);
            parent = current.getId();
        }
        String title = titles[titles.length - 1];
        if (title.isEmpty()) { // means filename ends with SEPARATOR
            return current;
        }
        List<File> files = list("'" + parent + "' in parents and trashed=false and title = '" + quote(title) + "'");
        if (files == null || files.isEmpty()) { // file not found
            return null;
        }
        return files.get(0);
    }

    protected List<File> list(String query) throws IOException {
        // Returns the items from the response to one list request for the query.
        return drive.files().list().setQ(query).execute().getItems();
    }

    private String mkdir0(String parentId, String title) throws IOException {
        // Returns the id of the folder with this title under parentId, creating it when no
        // non-trashed one exists. An empty title returns parentId unchanged, which makes extra
        // separators harmless.
        if (title == null || title.isEmpty()) {
            return parentId;
        }
        List<File> files = list("'" + parentId + "' in parents and trashed=false and mimeType = '" + DRIVE_FOLDER_MIME_TYPE + "' and title = '" + quote(title) + "'");
        if (files != null && !files.isEmpty()) { // file exists
            return files.get(0).getId();
        } else {
            File fileMetadata = new File();
            fileMetadata.setTitle(title);
            fileMetadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
            fileMetadata.setMimeType(DRIVE_FOLDER_MIME_TYPE);

            File file = drive.files().insert(fileMetadata).execute();
            return file.getId();
        }
    }

    @Override
    public String[] listDir(final String relativePath) throws IOException {
        return new String[0];
    }
}
