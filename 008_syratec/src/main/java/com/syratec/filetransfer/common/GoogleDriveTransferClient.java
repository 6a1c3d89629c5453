/*
 * Uploads, checks for and deletes files in a Google Drive folder using a service-account JSON
 * credential, as a file transfer client. The constructor derives the base folder id from the
 * destination host link and reads the credential from the first user key. It builds a preview URL
 * and a Drive service from them, and every later call shares that service and base folder. A
 * transfer prepends filenamesPrefix to the remote name and validates the base folder. It then
 * reuses or creates one folder per leading path element and either updates the first same-titled
 * file there or inserts a new one with a resumable upload. exists and remove walk the same folder
 * chain without creating anything, and rename is not supported.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.util.GoogleCredentialsUtil;
import com.syratec.util.Pair;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleDriveTransferClient extends BaseFileTransferClient implements FileTransferClient {
   private static final Logger log = LoggerFactory.getLogger(GoogleDriveTransferClient.class);

   public static final String DRIVE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
   private static final String DRIVE_ROOT_FOLDER_ID = "root";
   private static final String APPLICATION_NAME = "VCC";

   /**
    * Adapts the Drive uploader's progress callbacks to an optional ProgressListener; with a null
    * listener it only logs.
    */
   static class UploadProgressListener implements MediaHttpUploaderProgressListener {
      private final ProgressListener progressListener;

      public UploadProgressListener(ProgressListener progressListener) {
         this.progressListener = progressListener;
      }

      public UploadProgressListener() {
         this(null);
      }

      @Override
      public void progressChanged(MediaHttpUploader uploader) throws IOException {
         // Upload progress is read only while media is in progress and the content length is known;
         // otherwise 0.0 is reported.
         progressChanged1(uploader.getUploadState(), MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS.equals(uploader.getUploadState()) && uploader.getMediaContent().getLength() >= 0 ? uploader.getProgress() : 0.0);
      }

      /**
       * Logs each upload state. On MEDIA_IN_PROGRESS it passes the current wall-clock time in
       * milliseconds to onTransferUpdate, and on MEDIA_COMPLETE it calls onTransferComplete. Every
       * other state is ignored.
       */
      public void progressChanged1(MediaHttpUploader.UploadState uploadState, double progress) throws IOException {
         switch (uploadState) {
            case INITIATION_STARTED:
               log.trace("upload started");
               break;
            case INITIATION_COMPLETE:
               log.trace("upload initiated");
               break;
            case MEDIA_IN_PROGRESS:
               // The guard skips building the percent string when trace logging is off; a fraction
               // of 0.25 would log as 25%.
               if (log.isTraceEnabled()) {
                  log.trace("upload is in progress: {}", NumberFormat.getPercentInstance().format(progress));
               }
               if (progressListener != null) {
                  progressListener.onTransferUpdate(System.currentTimeMillis());
               }

               break;
            case MEDIA_COMPLETE:
               log.trace("upload is completed");
               if (progressListener != null) {
                  progressListener.onTransferComplete();
               }
               break;
            default:
               //do nothing
         }
      }
   }

   /**
    * Only the project id and client email are read from the credential JSON, for the preview URL;
    * ignoreUnknown lets all other service-account fields pass without errors.
    */
   @Data
   @JsonIgnoreProperties(ignoreUnknown = true)
   private static class ServiceAccountCredentials {
      @JsonProperty("project_id")
      private String projectId;
      @JsonProperty("client_email")
      private String clientEmail;
   }

   private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
   /**
    * Codehaus Jackson mapper, used only by buildUrlPreview; the Drive client parses its responses
    * through JSON_FACTORY instead.
    */
   private static final org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();

   private final String urlPreview;
   private final Drive driveService;
   private final FTPDestinationValue destination;
   /**
    * Either the last path segment of the destination link or the literal "root" alias.
    */
   private final String baseFolderId;

   GoogleDriveTransferClient(FTPDestinationValue destination) {
      this(null, destination);
   }

   /**
    * The order matters: destination must be set before getCredentialJson reads it, and
    * baseFolderId before buildUrlPreview appends it. A missing key throws before the Drive service
    * is built, and any failure while building is rethrown as FileTransferException.
    */
   GoogleDriveTransferClient(FileTransferManager fileTransferManager, FTPDestinationValue destination) {
      super(fileTransferManager, destination);
      this.destination = destination;
      this.baseFolderId = getFolderIdFromDriveLink(destination.getCredentials().getHost());
      String credentialJson = getCredentialJson();
      this.urlPreview = buildUrlPreview(credentialJson);
      try {
         this.driveService = buildDrive(credentialJson);
      } catch (Exception e) {
         throw new FileTransferException(e.getMessage(), e);
      }
   }

   protected Drive buildDrive(String credentialJson) throws GeneralSecurityException, IOException {
      // The credential is scoped to full Drive access.
      GoogleCredentials googleCredentials = GoogleCredentialsUtil.getGoogleCredentials(credentialJson, "https://www.googleapis.com/auth/drive");
      return new Drive.Builder(GoogleCredentialsUtil.getHttpTransportFactory().create(), JSON_FACTORY, new HttpCredentialsAdapter(googleCredentials)).setApplicationName(APPLICATION_NAME).build();
   }

   @Override
   public long transferFile(InputStream is, String remoteFilename, ProgressListener progressListener) throws IOException {
      // The prefix is joined before splitting, so prefix "rec/" with "day1/a.mp4" gives folders
      // rec and day1 and file a.mp4; separators follow the platform's Path rules.
      java.nio.file.Path remotePath = Paths.get(filenamesPrefix + remoteFilename);
      java.nio.file.Path remoteFilenamePart = remotePath.getFileName();
      // getFileName is null for a path with no name elements, such as "/".
      if (remoteFilenamePart == null) {
         throw new FileTransferException("Unable to get filename from '" + remoteFilename + "'");
      }
      String filename = remoteFilenamePart.toString();

      String driveFolderId = createSubFolders(remotePath, baseFolderId);

      log.info("Started to upload recording to Google Drive: '{}'", filename);
      final File uploadedFile = uploadFile(is, filename, driveFolderId, progressListener);
      log.info("Successfully uploaded recording to Google Drive: '{}'", uploadedFile.getTitle());
      return uploadedFile.getFileSize();
   }

   /**
    * Takes the text after the last slash of the link's path, so a path of /drive/folders/abc or
    * /drive/folders/abc/ yields abc; the query string is not part of getPath. A blank or null link
    * falls back to the Drive root.
    */
   private String getFolderIdFromDriveLink(String driveLink) {
      if (StringUtils.isNotBlank(driveLink)) {
         URI linkUri = URI.create(driveLink);
         String path = linkUri.getPath();
         String[] pathSegments = path.split("/");
         return pathSegments[pathSegments.length - 1];
      }
      return DRIVE_ROOT_FOLDER_ID;
   }

   private String buildUrlPreview(String credentialJson) {
      StringBuilder preview = new StringBuilder();
      preview.append("gDrive").append("://");
      try {
         GoogleDriveTransferClient.ServiceAccountCredentials saCredentials = mapper.readValue(credentialJson, GoogleDriveTransferClient.ServiceAccountCredentials.class);
         if (saCredentials.clientEmail != null) {
            preview.append(saCredentials.clientEmail).append("@");
         }
         if (saCredentials.projectId != null) {
            preview.append(saCredentials.projectId);
         }
      } catch (IOException e) {
         log.warn("Unable to parse Google API credentials!");
      }

      preview.append("/").append(baseFolderId).append("/").append(filenamesPrefix);
      return preview.toString();
   }

   private String getCredentialJson() {
      Collection<FTCredentials.Key> keys = destination.getCredentials().getUserKeys();
      if (keys.isEmpty()) {
         throw new FileTransferException("Google API credential json is not present in keys!");
      }
      // Only the first key from the collection's iterator is used; any further keys are ignored.
      return keys.iterator().next().getTextRepresentation();
   }

   private Optional<File> findFolderByName(String name, String parentId) throws IOException {
      // When several folders share a title, the first one in the list response wins.
      return findElementIdsByName(name, parentId, "mimeType = '" + DRIVE_FOLDER_MIME_TYPE + "'").stream().findFirst();
   }

   private Optional<File> findFileByName(String name, String parentId) throws IOException {
      return findElementIdsByName(name, parentId, "mimeType != '" + DRIVE_FOLDER_MIME_TYPE + "'").stream().findFirst();
   }

   /**
    * Backslashes are doubled first so the backslash added before a quote is not doubled again;
    * O'Brien becomes O\'Brien.
    */
   protected String escapeSpecial(String queryElement) {
      return queryElement.replace("\\", "\\\\").replace("'", "\\'");
   }

   protected List<File> findElementIdsByName(String name, String parentId, String additionalQuery) throws IOException {
      // Matches only direct, untrashed children of parentId by the title field, and appends
      // additionalQuery with "and" only when it is non-null.
      String query = "'" + escapeSpecial(parentId) + "' in parents and trashed=false " +
         "and title = '" + escapeSpecial(name) + "'"
         + (additionalQuery != null ? " and " + additionalQuery : "");
      return driveService.files().list().setQ(query).execute().getItems();
   }

   /**
    * A lookup followed by a create; an existing folder with the same title is reused rather than
    * duplicated.
    */
   private File createFolderIfNotExists(String name, String parentId) {
      try {
         Optional<File> folder = findFolderByName(name, parentId);
         if (folder.isPresent()) {
            return folder.get();
         }
         return createFolder(parentId, name);
      } catch (IOException e) {
         throw new FileTransferException("Unable to create folder '" + name + "'!", e);
      }
   }

   private File createFolder(String parentId, String name) throws IOException {
      File fileMetadata = new File();
      fileMetadata.setTitle(name);
      // Parents are set only when a parent id is given.
      if (parentId != null) {
         fileMetadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
      }

      fileMetadata.setMimeType(DRIVE_FOLDER_MIME_TYPE);
      return driveService.files().insert(fileMetadata).execute();
   }

   /**
    * Validates the base folder first, so a bad base id fails before any folder is created. Every
    * name element except the last becomes a folder: for a/b/c.mp4, a is made under parentId and b
    * under a, and b's id is returned. A single-element path returns parentId unchanged.
    */
   protected String createSubFolders(java.nio.file.Path remotePath, String parentId) {
      validateBaseFolder(parentId);
      if (remotePath.getNameCount() > 1) {
         String lastFolderId = parentId;
         for (int i = 0; i < remotePath.getNameCount() - 1; i++) {
            File folder = createFolderIfNotExists(remotePath.getName(i).toString(), lastFolderId);
            lastFolderId = folder.getId();
         }
         return lastFolderId;
      }
      return parentId;
   }

   private void validateBaseFolder(String parentId) {
      try {
         // supportsAllDrives lets the id refer to an item on a shared drive.
         File file = driveService.files().get(parentId).setSupportsAllDrives(true).execute();
         if (!DRIVE_FOLDER_MIME_TYPE.equals(file.getMimeType())) {
            throw new FileTransferException("Drive file id='" + parentId + "' is not a folder, but " + file.getMimeType());
         }
      } catch (IOException e) {
         // The IOException is replaced by this message and is not kept as the cause.
         throw new FileTransferException("Drive folder with id='" + parentId + "' cannot be accessed or doesn't exist!");
      }
   }

   /**
    * A file with the same title already in the folder gets its content and metadata replaced
    * through update, keeping its id; otherwise a new file is inserted. Any IOException is wrapped
    * in FileTransferException.
    */
   protected File uploadFile(InputStream is, String filename, String folderId, ProgressListener progressListener) {
      File fileMetadata = new File();
      fileMetadata.setTitle(filename);
      fileMetadata.setParents(Collections.singletonList(new ParentReference().setId(folderId)));

      InputStreamContent mediaContent = new InputStreamContent(null, is);

      try {
         final Optional<File> existingFile = findFileByName(filename, folderId);
         AbstractGoogleClientRequest<File> request;
         if (existingFile.isPresent()) {
            request = driveService.files().update(existingFile.get().getId(), fileMetadata, mediaContent);
         } else {
            request = driveService.files().insert(fileMetadata, mediaContent);
         }

         final MediaHttpUploader uploader = request.getMediaHttpUploader();
         // Disabling direct upload switches to the resumable protocol, which sends the media in
         // chunks and reports progress between them.
         uploader.setDirectUploadEnabled(false);

         if (progressListener != null) {
            uploader.setProgressListener(new UploadProgressListener(progressListener));
         }
         return request.execute();
      } catch (IOException e) {
         throw new FileTransferException("Error while uploading file '" + filename + "'!", e);
      }
   }

   @Override
   public boolean exists(String remote) throws IOException {
      Pair<String, String> fileNameAndParentId = getFileNameAndParentId(remote);
      return fileNameAndParentId.first != null && findFileByName(fileNameAndParentId.first, fileNameAndParentId.second).isPresent();
   }

   /**
    * A read-only counterpart of createSubFolders that skips base-folder validation. It returns the
    * null pair as soon as one intermediate folder is missing; otherwise it returns the last name
    * element and the id of the folder that holds it.
    */
   protected Pair<String, String> getFileNameAndParentId(String remote) throws IOException {
      java.nio.file.Path remotePath = Paths.get(filenamesPrefix + remote);
      String filename = null;
      String parentId = baseFolderId;
      if (remotePath.getNameCount() > 1) {
         //sub folders
         for (int i = 0; i < remotePath.getNameCount() - 1; i++) {
            Optional<File> folder = findFolderByName(remotePath.getName(i).toString(), parentId);
            if (!folder.isPresent()) {
               return Pair.nullPair();
            }
            parentId = folder.get().getId();
         }
      }
      if (remotePath.getNameCount() > 0) {
         filename = remotePath.getName(remotePath.getNameCount() - 1).toString();
      }
      return Pair.make(filename, parentId);
   }

   @Override
   public String getUrl() {
      return urlPreview;
   }

   @Override
   public boolean ping() {
      try {
         return driveService.files().get(baseFolderId).execute() != null;
      } catch (IOException e) {
         return false;
      }
   }

   @Override
   public void remove(String remote) throws IOException {
      Pair<String, String> fileNameAndParentId = getFileNameAndParentId(remote);
      if (fileNameAndParentId.first == null) {
         return;
      }
      Optional<File> file = findFileByName(fileNameAndParentId.first, fileNameAndParentId.second);
      if (file.isPresent()) {
         driveService.files().delete(file.get().getId()).execute();
      }
   }

   @Override
   public boolean hasRename() {
      return false;
   }

   @Override
   public boolean rename(String from, String to) throws IOException {
      throw new IOException("Not implemented");
   }
}
