/*
 * Holds one queued file transfer request as a serializable value: credentials, local file, remote
 * directory and name, flags, priority, timestamps, domain, direction, state, type and file length.
 * Most fields are paired with a HasBeenSet flag that its setter raises, so callers can tell an
 * explicit value from a default; FileRequestUtil.createRequest reads these flags to decide which
 * fields to fill with defaults before storing the request. Two nested enums map integer codes to a
 * file type and a request state. equals and hashCode compare the data fields but not the flags,
 * and toString gives a short form for logs.
 */
package com.syratec.inf.fileTransfer.database.requestQueue;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.util.FTUtil;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FileRequestValue implements Serializable {
	/**
	 * Source of the file, each constant carrying an integer code and a readable message.
	 */
	public static enum FileType {
		NONE(0, "unknown source"),
		RECORDING(1, "recording"),
		REPORT(2, "report");
		
		final private int value;
		final private String message;
		
		private FileType(int value, String message){
			this.value = value;
			this.message = message;
		}
		public int getInteger(){
			return value;
		}
		public String getMessage(){
			return message;
		}
		
		/**
		 * Linear search over all constants; a code with no match, such as 7, yields NONE instead
		 * of throwing.
		 */
		public static FileType getStateByValue(int value){
			for(FileType state : FileType.values()) {
				if(state.value == value){
					return state;
				}
			}
			return FileType.NONE;
		}
		
		/**
		 * Prints the code and message, so RECORDING shows as "1: recording".
		 */
		@Override
		public String toString(){
			return Integer.toString(value)+": "+message;
		}
	}
	/**
	 * Lifecycle of a request, each constant carrying an integer code and a readable message.
	 */
	public static enum FileRequestState {
		NONE(0, "unknown state (state isn't applicable)"),
		WAIT_FOR_TRANSFER(1,"waiting for transfer (upload/download)"),
		ERROR(2,"error occurs while trying to transfer (retry)"),
		REPEATED_ERROR(3,"repeating error (most probably the transfer isn't possible)"),
		UPLOADED(4,"successfully uploaded"),
		EXPIRED(5,"task was expired")
		;
		final private int value;
		final private String message;
		
		private FileRequestState(int value, String message){
			this.value = value;
			this.message = message;
		}
		public int getInteger(){
			return value;
		}
		public String getMessage(){
			return message;
		}
		
		/**
		 * Same lookup as FileType: any unmatched code, such as 9, falls back to NONE.
		 */
		public static FileRequestState getStateByValue(int value){
			for(FileRequestState state : FileRequestState.values()) {
				if(state.value == value){
					return state;
				}
			}
			return FileRequestState.NONE;
		}
		
		@Override
		public String toString(){
			return Integer.toString(value)+": "+message;
		}
	}
	
	private long id;
	/**
	 * Each flag starts false and turns true only through its setter (or, for the id alone, a full
	 * constructor); it is never reset.
	 */
	private boolean idHasBeenSet = false;
	public long getId() {
		return id;
	}

	public boolean isIdHasBeenSet()  {
		return idHasBeenSet;
	}

	public void setId(long id) {
		this.id = id;
		this.idHasBeenSet=true;
	}

	/**
	 * May stay null on an object built with the no-argument constructor; FileRequestUtil skips
	 * requests whose credentials FTUtil reports as empty.
	 */
	private FTCredentials 		credentials;
	private boolean				credentialsHasBeenSet 	= false;
	private String localFile;
	private boolean localFileHasBeenSet = false;
	private String remoteDirectory;
	private boolean remoteDirectoryHasBeenSet = false;
	private String remoteFilename;
	private boolean remoteFilenameHasBeenSet = false;
	
	private long flags;
	private boolean flagsHasBeenSet = false;
	
	private int priority = 0; 
	private boolean priorityHasBeenSet = false;
	
	/**
	 * Defaults to the moment of construction, but createRequest still replaces it with the current
	 * time unless setCreated was called.
	 */
	private long created = System.currentTimeMillis();
	private boolean createdHasBeenSet = false;
	
	private long uploaded = 0;
	private boolean uploadedHasBeenSet = false;
	
	private long deadline = 0;
	private boolean deadlineHasBeenSet = false;
	
	/**
	 * Exposed as getDomainId/setDomainId/isDomainIdHasBeenSet despite the field name.
	 */
	private long domain_fk;
	private boolean domain_fkHasBeenSet = false;
	
	private boolean isUpload = true;
	private boolean isUploadHasBeenSet = false;

	/**
	 * Default state; createRequest sets WAIT_FOR_TRANSFER on every stored request whatever this
	 * holds.
	 */
	private FileRequestState state = FileRequestState.WAIT_FOR_TRANSFER;
	private boolean stateHasBeenSet = false;
	
	private FileType fileType = FileType.NONE;
	private boolean fileTypeHasBeenSet = false;
	
	/**
	 * A length of 0 is taken by FileRequestUtil.notifyUploader as unknown, and it then rereads the
	 * local file's size and updates the stored record.
	 */
	private long fileLength = 0; // the value is set before the file is really transferred; see FileRequestUtil
	private boolean fileLengthHasBeenSet = false;
	
	//constructors
	public FileRequestValue(long id, String ftp_server, String username, String password,
			String local_file, String remote_directory, String remote_filename, long flags, int priority,
			long created, long uploaded, long dead_line, long domain_fk, boolean upload, FileRequestState state, FileType fileType) {
		
		// Only the id flag is raised here; every other field is assigned directly, so its
		// HasBeenSet flag stays false and createRequest would replace, for example, priority with
		// 0 and created with the current time.
		this.id = id;
		this.idHasBeenSet=true;
		// Builds a fresh credentials object from the server, user name and password strings.
		this.credentials = new FTCredentials(ftp_server, username, password);
		this.localFile = local_file;
		this.remoteDirectory = remote_directory;
		this.remoteFilename = remote_filename;
		this.flags = flags;
		this.priority = priority;
		this.created = created;
		this.uploaded = uploaded;
		this.deadline = dead_line;
		this.domain_fk = domain_fk;
		this.isUpload = upload;
		this.state = state;
		this.fileType = fileType;
	}
	
	/**
	 * Same as the constructor above but takes a ready credentials object, stored as given; again
	 * only the id flag is raised.
	 */
	public FileRequestValue(long id, FTCredentials creds,
			String local_file, String remote_directory, String remote_filename, long flags, int priority,
			long created, long uploaded, long dead_line, long domain_fk, boolean upload, FileRequestState state, FileType fileType) {
		
		this.id = id;
		this.idHasBeenSet=true;
		this.credentials = creds;
		this.localFile = local_file;
		this.remoteDirectory = remote_directory;
		this.remoteFilename = remote_filename;
		this.flags = flags;
		this.priority = priority;
		this.created = created;
		this.uploaded = uploaded;
		this.deadline = dead_line;
		this.domain_fk = domain_fk;
		this.isUpload = upload;
		this.state = state;
		this.fileType = fileType;
	}
	
	/**
	 * Leaves every field at its declared default and every flag false; queueRecordingsForUpload
	 * starts from this and sets fields one by one.
	 */
	public FileRequestValue()
	{	//empty
	}
	
	
	public boolean isLocalFileHasBeenSet()  {
		return localFileHasBeenSet;
	}

	public FTCredentials getCredentials() {
		return credentials;
	}

	/**
	 * The flag is raised even when null is passed.
	 */
	public void setCredentials(FTCredentials newCredentials) {
		credentialsHasBeenSet = true;
		this.credentials = newCredentials;
	}

	public boolean isCredentialsHasBeenSet() {
		return credentialsHasBeenSet;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String newLocalFile) {
		this.localFile = newLocalFile;
		localFileHasBeenSet=true;
	}
	
	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRemoteDirectory(String newRemoteDirectory) {
		this.remoteDirectory = newRemoteDirectory;
		remoteDirectoryHasBeenSet=true;
	}

	public boolean isRemoteDirectoryHasBeenSet()  {
		return remoteDirectoryHasBeenSet;
	}

	public String getRemoteFilename() {
		return remoteFilename;
	}

	public void setRemoteFilename(String newRemoteFilename) {
		this.remoteFilename = newRemoteFilename;
		remoteFilenameHasBeenSet=true;
	}

	public boolean isRemoteFilenameHasBeenSet()  {
		return remoteFilenameHasBeenSet;
	}

	public long getFlags() {
		return flags;
	}

	public void setFlags(long newFlags) {
		this.flags = newFlags;
		flagsHasBeenSet=true;
	}

	public boolean isFlagsHasBeenSet()  {
		return flagsHasBeenSet;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int newPriority) {
		this.priority = newPriority;
		priorityHasBeenSet=true;
	}

	public boolean isPriorityHasBeenSet()  {
		return priorityHasBeenSet;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long newCreated) {
		this.created = newCreated;
		createdHasBeenSet=true;
	}

	public boolean isCreatedHasBeenSet()  {
		return createdHasBeenSet;
	}

	public long getUploaded() {
		return uploaded;
	}

	public void setUploaded(long newUploaded) {
		this.uploaded = newUploaded;
		uploadedHasBeenSet=true;
	}

	public boolean isUploadedHasBeenSet()  {
		return uploadedHasBeenSet;
	}

	public long getDeadline() {
		return deadline;
	}

	public void setDeadline(long newDeadline) {
		this.deadline = newDeadline;
		deadlineHasBeenSet=true;
	}

	public boolean isDeadlineHasBeenSet()  {
		return deadlineHasBeenSet;
	}

	public long getDomainId() {
		return domain_fk;
	}

	public void setDomainId(long newDomain_fk) {
		this.domain_fk = newDomain_fk;
		domain_fkHasBeenSet=true;
	}

	public boolean isDomainIdHasBeenSet (){
		return domain_fkHasBeenSet;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean upload) {
		this.isUpload = upload;
		isUploadHasBeenSet=true;
	}

	public boolean isUploadHasBeenSet() {
		return isUploadHasBeenSet;
	}
	
	public FileRequestState getState() {
		return state;
	}

	public void setState(FileRequestState state) {
		this.state = state;
		stateHasBeenSet=true;
	}

	public boolean isStateHasBeenSet() {
		return stateHasBeenSet;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
		fileTypeHasBeenSet = true;
	}

	public boolean isFileTypeHasBeenSet() {
		return fileTypeHasBeenSet;
	}

	/**
	 * Raising this flag stops createRequest from measuring the local file itself.
	 */
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
		this.fileLengthHasBeenSet = true;
	}

	public long getFileLength() {
		return fileLength;
	}

	public boolean isFileLengthHasBeenSet(){
		return fileLengthHasBeenSet;
	}

	/**
	 * Uses the usual 31 multiplier; each long is folded by XOR of its high and low 32 bits, so a
	 * value of 2^32 + 1 contributes 0. It covers the same fields as equals, and leaves out the
	 * HasBeenSet flags.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (created ^ (created >>> 32));
		result = prime * result + (int) (deadline ^ (deadline >>> 32));
		result = prime * result + (int) (domain_fk ^ (domain_fk >>> 32));
		result = prime * result + ((fileType == null) ? 0 : fileType.hashCode());
		result = prime * result + (int) (flags ^ (flags >>> 32));
		result = prime * result + ((credentials == null) ? 0 : credentials.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		// 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
		result = prime * result + (isUpload ? 1231 : 1237);
		result = prime * result + ((localFile == null) ? 0 : localFile.hashCode());
		result = prime * result + priority;
		result = prime * result + ((remoteDirectory == null) ? 0 : remoteDirectory.hashCode());
		result = prime * result + ((remoteFilename == null) ? 0 : remoteFilename.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + (int) (uploaded ^ (uploaded >>> 32));
		result = prime * result + (int) (fileLength ^ (fileLength >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance compare equal to a base instance with the same data.
		if (!(obj instanceof FileRequestValue))
			return false;
		// Two values with identical data but different HasBeenSet flags compare equal, since no
		// flag is checked below.
		FileRequestValue other = (FileRequestValue) obj;
		if (created != other.created)
			return false;
		if (deadline != other.deadline)
			return false;
		if (domain_fk != other.domain_fk)
			return false;
		if (fileType == null) {
			if (other.fileType != null)
				return false;
		} else if (!fileType.equals(other.fileType))
			return false;
		if (flags != other.flags)
			return false;
		if (credentials == null) {
			if (other.credentials != null)
				return false;
		} else if (!credentials.equals(other.credentials))
			return false;
		if (id != other.id)
			return false;
		if (isUpload != other.isUpload)
			return false;
		if (localFile == null) {
			if (other.localFile != null)
				return false;
		} else if (!localFile.equals(other.localFile))
			return false;
		if (priority != other.priority)
			return false;
		if (remoteDirectory == null) {
			if (other.remoteDirectory != null)
				return false;
		} else if (!remoteDirectory.equals(other.remoteDirectory))
			return false;
		if (remoteFilename == null) {
			if (other.remoteFilename != null)
				return false;
		} else if (!remoteFilename.equals(other.remoteFilename))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		if (uploaded != other.uploaded)
			return false;
		if (fileLength != other.fileLength)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The directory and filename are appended with no separator, so "/rec/" and "a.wav" print
		// as "/rec/a.wav". The length shows only when positive, and the domain and priority only
		// when their setters were called, so constructor-built values omit them.
		StringBuilder buf = new StringBuilder();
		buf.append("FileRequest{local=").append(localFile);
		buf.append(", remote=").append(remoteDirectory).append(remoteFilename);
		buf.append(", via ").append(credentials);
		buf.append(", created ").append(FTUtil.getDayTimeWithMS(created));
		if(fileLength > 0)
			buf.append(", fileLength=").append(fileLength);
		if(domain_fkHasBeenSet)
			buf.append(", domain_fk=").append(domain_fk);
		if(priorityHasBeenSet)
			buf.append(", priority=").append(priority);
		buf.append('}');
		return buf.toString();
	}
}
