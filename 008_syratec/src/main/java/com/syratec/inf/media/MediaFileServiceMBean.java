package com.syratec.inf.media;

import com.syratec.cc.interfaces.SafeUploadFile;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.upload.TransferCallback;
import com.syratec.util.NASFile;
import com.syratec.util.interfaces.NASAccessException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.ejb.FinderException;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface MediaFileServiceMBean 
{
    /**
     * Returns statistical info available from media service
     * 
     * @return string with statistics
     * 
     */
    public abstract String serviceStatistic();

    /**
     * Creates temporary file for echoing stream. The file name contains
     * customer and partition IDs.
     * 
     * @param customerId
     * @param partitionId
     * @return file
     * @throws NASAccessException
     */
    public abstract NASFile createEchoFile(Long customerId, Long partitionId) throws NASAccessException;

    /**
     * removes information about echo file from it reader and removes file from local space
     *
     * @param customerId
     * @param echoFile
     * @param fileReplicationService
     */
    public abstract void clearEchoFile(Long customerId, NASFile echoFile, FileReplicationService fileReplicationService);

    /**
     * Creates temporary file for recording given recId in given 
     * customer's partition. The file name contains customer and
     * partition IDs
     * 
     * @param recId
     * @param customerId
     * @param partitionId
     * @return file for recording
     * @throws NASAccessException in case mkdirs failed
     */
    public abstract NASFile createRecordingFile(Long customerId, Long partitionId,
        String recId) throws NASAccessException;

    /**
     * Creates temporary file for recording given recId in given 
     * customer's partition. The file name contains customer and
     * partition IDs
     * 
     * @param recId
     * @param customerId
     * @param partitionId
     * @param blueTimeid
     * @return file for recording
     * @throws NASAccessException in case mkdirs failed
     */
    public abstract NASFile createRecordingFile(Long customerId, Long partitionId,
        Long recId, String blueTimeid) throws NASAccessException;

    /**
     * Creates temporary file for recording given recId in given 
     * customer's partition. The file name contains customer and
     * partition IDs
     * 
     * @param recId
     * @param customerId
     * @param partitionId
     * @param blueTimeid
     * @param clusterId
     * @return file for recording
     * @throws NASAccessException in case mkdirs failed
     */
    public abstract NASFile createRecordingFile(Long customerId, Long partitionId,
        Long recId, String blueTimeid, Long clusterId)
        throws NASAccessException;

    /**
     * Return File interface for given file path in NAS. Method checks
     * file access and name format and throws RMI
     * exception in case of any access failure.
     * 
     * @param nasFile - remote proxy file object
     * @return remote interface to block file
     * @throws FileNotFoundException
     * @throws RemoteException
     */
    public RemoteBlockFile getFile(NASFile nasFile,
        byte readTarget, long partitionId, String socketType) throws
        FileNotFoundException, RemoteException;


    /**
     * Removes specified file from NAS if such exists
     *
     * @param targetLogin
     * @param promptName
     * @return false if specified file cannot be found
     * @throws FileNotFoundException
     * @throws RemoteException
     */
    public boolean removeFile(String targetLogin, String promptName)
        throws  FileNotFoundException, RemoteException;

    /**
     * Gets NAS file for customer greeting.
     * 
     * @param fParams properties of the greeting file
     * @param userId for updating Portal cache (if differ to 0L).
     * @return greeting file
     */
    public abstract NASFile getUserGreetingNASFile(UploadFileParams fParams,
                                    Long userId);


      /**
       * Gets uploading interface for customer greeting.
       * 
       * @param fParams properties to create uploading interface
       * @param userId for updating Portal cache (if differ to 0L).
       * @return upload interface 
       */
     public abstract SafeUploadFile getUserGreetingUploadInterface(
                UploadFileParams fParams, Long userId)
            throws RemoteException;

	 /**
	  * Returns a readable block file for the user's greeting.
	  */
	 public abstract RemoteBlockFile getUserGreetingFile(UploadFileParams uploadFParams,
		    Long userId) throws FileNotFoundException, RemoteException;

    /**
    * Resets user greeting by copying system default file.
    *
    * @param fParams target file parameters
    * @param userId for updating Portal cache (if differ to 0L).
    */
   public abstract void resetUserGreeting(UploadFileParams fParams, Long userId)
           throws IOException;

   /**
    * Gets uploading interface for copying in system greeting.
    * 
    * @param uploadParams where to copy
    * @param srcPath path to system greeting
    * @return upload interface 
    * 
    */
   public abstract SafeUploadFile getGreetingUploadInterface(
        UploadFileParams uploadParams, String srcPath)
        throws FinderException;
	    /**
	    * Copies file to media file area.
	    * @param srcPath source path
	    * @param uploadFParams file to upload or null
	    * @param targetFolder destination, automatically appends file name to the end
	    * @return mediafile path
	    * @throws IOException Exception during file transfer.
	    */
	   public abstract String copyGreeting(String srcPath, UploadFileParams uploadFParams, String targetFolder)
	           throws IOException;

   /**
    * The return value reports whether the file at the path was changed.
    */
   public abstract boolean fixIfNeed(String path) throws IOException, UnsupportedAudioFileException;

    public abstract long getFileSize(String mediaFilePath) throws FileNotFoundException;

   public abstract NASFile createPromptFile(UploadFileParams uploadFParams) throws RemoteException;

   /**
    * Opens a recording for reading. A null blueTime is accepted, as the parameter name says.
    */
   public abstract RemoteBlockFile getRecordingFile(Long customerId, long partitionId, String blueTimeOrNull) throws FileNotFoundException,
		        RemoteException, DatabaseException;

   /**
    * Returns an uploader for a queued report file, without progress notification.
    */
   public abstract UploadFile getReportUploader(CustomerInfo customerInfo, FileRequestValue file) throws IOException, DatabaseException;

   /**
    * Same as above, reporting transfer progress to the given listener.
    */
   public abstract UploadFile getReportUploader(CustomerInfo customerInfo, FileRequestValue file,
           TransferCallback listener) throws IOException, DatabaseException;
   
    /**
     * we calculate path for file with specified prompt name of one customer,
     * but in case with subscription there are several partitions where such prompt can be stored

     *
     * @param uploadFParams prompt name etc...
     * @return we always choose first non-deleted partition to upload this prompt
     * @throws RemoteException
     */
    abstract String createPromptPath(UploadFileParams uploadFParams) throws RemoteException;

}
