package com.syratec.inf.fileTransfer.database.requestQueue;

import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.discovery.MediaFileServiceResolver;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.fileTransfer.util.FTPRecordingFilename;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.FilenameConverter;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.jmx.MBeanUtils;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.util.Pair;

import java.io.File;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Builds rows in the file request queue and tells the domain's FilesExchange uploader about them.
 * It also resolves the domain host and its MediaFileService. All members are static and the class
 * keeps no per-call state.
 */
public class FileRequestUtil {
	private static final Logger log = Logger.getLogger(FileRequestUtil.class);
	
	/**
	 * This is cached across calls and reset to null when no domain host is found, so the next call
	 * creates it again. Access is not synchronized.
	 */
	static private HAStatusLocal haslh = null;
	
	// The timeout intervals during the retrieving of the data to create
	// the full name for the recording files

	// the timeout is after the very first check step
	final static long Timeout_FirstCheck = PropUtil.getSystemPropertyLong(
			"com.syratec.recording.undetermined_process.initial_poll", 400L);	// 400 ms

	// timeout interval before trying again
	final static long Timeout_StandardPeriod = PropUtil.getSystemPropertyLong(
			"com.syratec.recording.undetermined_process.standard_poll", 10*1000L); // 10 sec
	
	// max interval of retrying to get the path data
	final static long Max_queueTimeout = PropUtil.getSystemPropertyLong(
			"com.syratec.recording.undetermined_process.maximal_duration", CallManagerImpl.MAX_MINUTES_CALL_DURATION*60L*1000L);
	
	/**
	 * A system property - when is set to true, the file request notification - call of FilesExhange.onFileRequest - 
	 * will be disabled
	 */
	public final static String DE30126_DISABLED_PROPERTY = 	"com.syratec.inf.fileTransfer.database.requestQueue.FileRequestUtil";
	/**
	 * When the default is false, a callback passed to notifyUploader goes straight to
	 * FilesExchange.onFileRequest.
	 */
	public final static boolean DE30126_DISABLED_DEFAULT = 	false;
	// read once when the class is loaded
	private static boolean isDE30126disabled = PropUtil.getSystemPropertyBoolean(DE30126_DISABLED_PROPERTY,
			DE30126_DISABLED_DEFAULT);
	
	/**
	 * Add the recordings to the queue of upload;
	 * recordings should be sent to FileExchange engine (uploading via FTP)
	 * @param customerInfo STRONGLY recommended to have updated data (a task was submitted because the recording is
	 * 		done; and the task wasn't executed yet)
	 * @param credentials 
	 * @return true if no exception is caught
	 */
	static public boolean queueRecordingsForUpload(Collection<RecordingValue> recordings, FTCredentials credentials,
			CustomerInfo customerInfo)
	{
		// This line throws NullPointerException when recordings is null, before any path lookup
		// runs.
		log.debug("queueRecordingsForUpload(): " + recordings.size() + " files to credentials "+credentials );
		FileRequestValue reqVal = null;
		long StartMoment = System.currentTimeMillis();
		int nAttempt = 0;
		Collection<Pair<RecordingValue, FTRemoteFile>> rr = null;
		// the recordings may appear before the path becomes available
		// try to get the path to place them on the user's FTP server
		try {
			// The loop keeps polling until the full paths resolve or Max_queueTimeout elapses. The
			// first pause is Timeout_FirstCheck and every later pause is Timeout_StandardPeriod.
			// With the defaults, the pauses run 400 ms, then 10 s, 10 s and so on.
			do {
				try {
					rr = FTPRecordingFilename.getRecordingFiles(recordings, customerInfo, /* allowDefaultCampaignType */ false);
					if(rr != null) break;	// out of the 'do' block
				}
				catch(FTPRecordingFilename.MissingDataException x)
				{	// continue waiting for the data
				}
				catch(FTPRecordingFilename.WrongCampaignTypeException x)
				{	// stop waiting - go with the default paths
					// This rethrow leaves the loop and is caught by the outer catch below, which
					// falls through to the default-path lookup.
					throw x;
				}
				catch(Exception x)
				{
					/*
					 * Unexpected exception has been caught;
					 * looks like the recordings will be lost in this case...
					 * (though stay in the recording table)
					 */
					log.info("Unexpected exception", x);	// -- fall through to notify
					// This break leaves rr null, so an unexpected failure also ends up using the
					// default paths.
					break;
				}
				// The timeout is checked only after a failed attempt. The total time can therefore
				// exceed Max_queueTimeout by up to one lookup plus one pause.
				if((System.currentTimeMillis() - StartMoment) >= Max_queueTimeout )
				{	// no sense to continue retrying
					log.warn("max data waiting timeout exceeded; get default paths");
					break; // -> continue with getting default paths (after the 'do' block)
				}
				// a pause before one more trial to get the path data
				long waitPeriod = nAttempt == 0? Timeout_FirstCheck : Timeout_StandardPeriod;
				nAttempt++;
				FTUtil.sleepIgnoreExceptions(waitPeriod);
			} while(true);	// maybe exit by 'break'
		}
		catch(FTPRecordingFilename.WrongCampaignTypeException x)
		{	// continue with getting default paths
		}
		if(nAttempt > 0) log.debug("queueRecordingsForUpload(): "+ nAttempt + " attempts were made, spent "
				+(System.currentTimeMillis() - StartMoment) + " ms" );
		// rr is null here after a timeout, a wrong campaign type or an unexpected exception.
		if(rr == null)
		{	// fatal error OR don't have a data to generate the full path -> go with default
			try {
				// This second lookup allows the default campaign type. If it also fails, no request
				// is queued and false is returned.
				rr = FTPRecordingFilename.getRecordingFiles(recordings, customerInfo, /* allowDefaultCampaignType */ true);
			} catch(Exception x) {
				log.error("failed to get the paths", x);
				return false;
			}
		}
		
		// for each recording - create a record in the file request queue
		// then notify FilesUploader that the file request is available
		for(Pair<RecordingValue, FTRemoteFile> recAndPath : rr) {
			reqVal = new FileRequestValue();
			reqVal.setFlags(0);
			reqVal.setFileType(FileRequestValue.FileType.RECORDING);
			reqVal.setUpload(true);
			reqVal.setCreated(System.currentTimeMillis());
			reqVal.setDomainId(customerInfo.getDomainId());
			reqVal.setLocalFile(recAndPath.first.getNasFile().toString());
			reqVal.setRemoteDirectory(recAndPath.second.getDirectory().toString());
			reqVal.setRemoteFilename(recAndPath.second.getName());
			reqVal.setCredentials(credentials);
			
			if(FileRequestUtil.createRequest(reqVal, customerInfo)) {
				log.debug("queueRecordingsForUpload(): going to notify the uploader");
				FileRequestUtil.notifyUploader(reqVal, customerInfo);
			} else {
				log.debug("queueRecordingsForUpload(): needn't in the notification");
			}
		}
		// This returns true even when some rows or notifications failed, because only exceptions
		// that escape would change the result.
		return true;
	}
	
	/**
	 * creates a single file request 
	 * @param frv - file name to upload; remote ftp properties.
	 * @param customerInfo - 
	 * @return whether the file successfully added to the queue or not
	 */
	public static boolean createRequest(FileRequestValue frv,CustomerInfo customerInfo) {
		// empty credentials - nothing to upload with such request
		if(!FTUtil.isCredentialNonEmpty(frv.getCredentials())) {
			// Empty credentials mean there is nowhere to upload. The method reports success so
			// that callers skip nothing and do not retry.
			log.info("empty credentials - ignore the request "+frv);
			// claim it was okay ...
			return true;  
		}
		// The fields below that were never set get defaults, so table.create always receives a
		// complete row. The state is always forced to WAIT_FOR_TRANSFER.
		FileRequestTableImpl table = new FileRequestTableImpl(customerInfo);
		
		// set the default or notspecified parameters (to prevent bugs while creation)
		if(!frv.isRemoteDirectoryHasBeenSet()) {
			frv.setRemoteDirectory("");
		}
		if(!frv.isPriorityHasBeenSet()) {
			frv.setPriority(0);
		}
		if(!frv.isCreatedHasBeenSet()) {
			frv.setCreated(System.currentTimeMillis());
		}
		if(!frv.isDomainIdHasBeenSet()) {
			frv.setDomainId(customerInfo.getDomainId());
		}
		if(!frv.isFlagsHasBeenSet()) {
			frv.setFlags(0);
		}
		frv.setState(FileRequestValue.FileRequestState.WAIT_FOR_TRANSFER);
		if(!frv.isFileTypeHasBeenSet()) {
			frv.setFileType(FileRequestValue.FileType.NONE);
		}
		// The direction defaults to upload only when the caller gave none.
		if(!frv.isUploadHasBeenSet()) {
			frv.setUpload(true);
		}
		try{
			if(!frv.isFileLengthHasBeenSet()) {
				// The local path may not exist on this host. In that case the domain-aware
				// converter resolves it.
				File f = new File(frv.getLocalFile());
				
				if(!f.exists()){
					f = FilenameConverter.INSTANCE.getFile(frv.getDomainId(),frv.getLocalFile());
				}
				
				// Any failure in the lookup leaves the length unset at 0. notifyUploader later
				// refreshes zero lengths.
				frv.setFileLength(f.length());
			}
		} catch (Throwable e) {
		}

		// The id is expected to be assigned by table.create, because notifyUploader and callbacks
		// use frv.getId().
		try{
			table.create(frv);
			return true;
		} catch (DatabaseException e){
			log.error("failed to create a file request: " + frv.toString(),e);
			return false;
		}
	}
	
	/**
	 * Shall find the instance of FilesExchange bean running for the domain
	 * and notify it
	 */
	public static boolean notifyUploader(FileRequestValue frv,CustomerInfo customerInfo)
	{
		return notifyUploader(frv, customerInfo, null);
	}
	
	/**
	 * the '''callback''' parameter to define the call-back if the upload will fail
	 */
	public static boolean notifyUploader(final FileRequestValue frv,final CustomerInfo customerInfo, 
			TransferCallback callback)
	{
		// The empty-credentials case mirrors createRequest: nothing is uploaded and the method
		// reports success.
		if(!FTUtil.isCredentialNonEmpty(frv.getCredentials())) {
			log.info("empty credentials - ignore the request "+frv);
			// claim it was okay ...
			return true;  
		}
		try {
			FilesExchange uploader = FTNotification.getFilesExchange(customerInfo.getDomainId(),
					"FileRequestUtil.notifyUploader");
			// The buffer id is keyed by credentials and domain. It is built before the uploader
			// check and is used by both registerCallback and rereadBuffer.
			FTTaskBufferId bufferId = FTTaskBufferId.getDBFileRequest(frv.getCredentials(), customerInfo.getDomainId());

			if(uploader == null) {
				log.info("didn't find the uploader for domain "+customerInfo.getDomainName());
				if(callback != null)
				{	// there is nothing to upload -> report as fail to the recording code
					// The callback runs through FTNotification.execute with a null wait argument,
					// not inline in the caller's thread. Its exceptions are only logged.
					FTNotification.execute(new Runnable() {
						@Override
						public void run() {
							try {
								callback.onFinish(TransferStatus.FAIL, "the uploader for the domain isn't assigned or down");
							} catch(Exception x)
							{
								log.info("the exception caught during callback", x);
							}
						}}, /* wait */ null);
				}
				return false;
			}
			
			// the file request may be saved before the recording was transfered away;
			// so file length record is no quite right
			// thus - update the record before the transferring it
			if(frv.getFileLength() == 0)
				try {
					File localFile = new File(frv.getLocalFile());
					if(localFile.exists() && (localFile.length() > 0)) {
						frv.setFileLength(localFile.length());
						new FileRequestTableImpl(customerInfo).update(frv);
					}
					// This warning is logged whenever the length was 0, even if no update
					// happened.
					log.warn("updated the file length for " + frv);
				} catch(Throwable x) {
					log.warn("failed to update the file length for " + frv, x);
				}

			if(callback != null)
			{
				// unless disabled by the DE30126 property, hand the callback over together with the file request;
				// otherwise only register it for the task buffer
				if(!isDE30126disabled)
					return uploader.onFileRequest(customerInfo.getDomainId(), frv.getId(), callback);
				uploader.registerCallback(callback, /* TaskBufferId */ bufferId, frv.getId());
			}

			// ask the uploader to re-read the task buffer for the domain
			return uploader.rereadBuffer(bufferId, frv.getCredentials(), customerInfo);
		} catch(Throwable th) {
			log.warn("failed to notify uploader for "+customerInfo.getDomainName(), th);
			return false;
		}
	}
	
	/*
	 * A method to get host name
	 */
	public static String getDomainHostName(CustomerInfo cr) throws FinderException, CreateException, NamingException{
	
		if(haslh==null){
			// create() on the home is not expected to return null, but the check that follows
			// guards that case anyway.
			haslh = LocalHomes.getHAStatusHome().create();
		}
		 
		if(haslh==null){
			return null;
		}
		// The DomainHome lookup is passed false. Its meaning is defined by LocalHomes.
		DomainLocal dl = LocalHomes.getDomainHome(false).findById(cr.getDomainId());
			
		DomainHostLocal dhl = null;
		try{	
			dhl = haslh.getDomainHostForDomain(dl);
		} finally {
			// A null result or an exception drops the cached haslh, so the next call starts with a
			// fresh bean.
			if(dhl==null){
				haslh = null;
			}
		}
		// If the host lookup returned null, this line throws NullPointerException to the caller
		// after the cache has been reset.
		String domainHostName = dhl.getHost().getName();

		log.info("get domain host name =" + domainHostName + " for domainId#" + cr.getDomainId());

		return domainHostName;
	}
	
	/**
	 * Returns null on any failure: no host name, discovery failure, or a null service. The
	 * exception, if any, is logged. This method never throws.
	 */
	public static MediaFileServiceMBean getMFS(CustomerInfo cr){
		Throwable ex = null;
		MediaFileServiceMBean mfs = null;
		
		String domainHostName = null;
		
		if (log.isDebugEnabled()) {
			log.debug("getMFS(" + cr + ")");
		}
		try {
			domainHostName = getDomainHostName(cr);
			if (domainHostName == null) {
				String message = "failed to get domainHost name for domain(id=" + cr.getDomainId() +
					", name=" + cr.getDomainName() + ")";
				log.warn(message);
				return null;
			}

			// The MediaFileServiceResolver is looked up by JMX on the domain's host under the
			// Discovery service name.
			MediaFileServiceResolver msr = MBeanUtils.getInterface(
				domainHostName, "five9.discovery:service=Discovery", MediaFileServiceResolver.class);
			mfs = msr.getMediaFileService();
			if(mfs != null)
			{
				return mfs;
			}
		}
		catch(Throwable x) {
			ex = x;
		}
		
		String message = "failed to get MediaFileService from host "+domainHostName;
		if(ex != null)
			log.warn(message, ex);
		else
			log.warn(message);
		
		return null;
	}
}
