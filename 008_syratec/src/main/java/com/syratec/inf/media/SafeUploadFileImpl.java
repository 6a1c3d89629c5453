/*
 * Replaces a stored file transactionally. An upload lands under a temporary name, commit moves it
 * into the existing file's place while keeping the old file under a second temporary name, and
 * rollback swaps them back. The flags isPrepared and finished gate the steps: commit acts once,
 * rollback acts only after a successful commit, and clean ends the sequence so neither acts again.
 * execute runs commit and then repairs WAV chunks in the final file, rolling back on any failure.
 */
package com.syratec.inf.media;

import com.syratec.cc.interfaces.SafeUploadFile;
import com.syratec.inf.interfaces.AbstractUploadFile;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import com.syratec.util.WavFileOps;
import com.syratec.util.interfaces.NASFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;

import javax.ejb.CreateException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.transaction.xa.XAException;

import org.jboss.logging.Logger;

public class SafeUploadFileImpl
	extends AbstractUploadFile
	implements SafeUploadFile {
  private static final long serialVersionUID = 1231245345L;
  private static final Logger log = Logger.getLogger(SafeUploadFile.class);
  private final NASFile fileUploadTo;
  private final NASFile fileRenameOldTo;
  private final NASFile file;
  private final Long partitionId;

  private boolean isPrepared = false;
  /**
   * Set when a rename and its reversal both failed. After that, file3Rename refuses all work and
   * unreferenced keeps the temporary files, which may hold the only copy of the old content.
   */
  private boolean unrecoverableError = false;
  private boolean finished = false;

  public SafeUploadFileImpl(UploadFileParams uploadParms, NASFile file) throws RemoteException {
	super(uploadParms.socketType);
	this.file = file;
	// obtain an unique temporary filenames for transactional processing
	long moment = System.currentTimeMillis();
	// For a file "a.wav" created at moment 1000, this gives "a.wav.temp_upload_1000" and
	// "a.wav.temp_old_1000" on the same NAS.
	fileUploadTo = new NASFile(file.nasId, file.relativePath + ".temp_upload_" + moment);
	fileRenameOldTo = new NASFile(file.nasId, file.relativePath + ".temp_old_" + moment);
	partitionId = uploadParms.partitionId;
  }

  /**
   * Answers with the temporary upload name rather than the final name that getFilename returns.
   */
  protected String generateFilename() throws CreateException {
	return fileUploadTo.toString();
  }

  @Override
  protected Logger getLogger() {
	return log;
  }

  protected Long getPartitionId() throws CreateException {
	return partitionId;
  }

  public String getFilename() throws RemoteException {
	return file.toString();
  }

  public Serializable execute() throws ParseException, RemoteException {
	try {
	  commit();
	  try {
		// Runs on the final name, so it works on the upload that commit has just moved into place.
		boolean result = WavFileOps.fixChunks(file.getFile());
		if (result) {
		  log.info("WAV: FIXed some chunks for the file " + file);
		}
		return "Ok";
	  }
	  catch (IOException e) {
		log.error("file " + file + " doesn't exist or some IO-error occurs", e);
		// An IO failure is reported as FileNotFoundException, with the original exception as its
		// cause.
		FileNotFoundException ex = new FileNotFoundException();
		ex.initCause(e);
		throw ex;
	  }
	  catch (UnsupportedAudioFileException e) {
		log.error("file " + file + " has wrong format", e);
		throw e;
	  }
	}
	catch (Exception ex) {
	  // Any failure, including the XAException from commit, becomes a ParseException. rollback
	  // changes files only if commit had already succeeded.
	  ParseException e = new ParseException("failed to rename the file", 0);
	  e.initCause(ex);
	  rollback();
	  throw e;
	}
  }

  @Override
  public void unreferenced() {
	if (!unrecoverableError) {
	  // we can delete our temp files safely
	  NASFileUtil nasFileUtil = FileUtils.getNasFileUtil();

	  if (nasFileUtil.getFullPath(fileUploadTo).exists()) {
		nasFileUtil.getFullPath(fileUploadTo).delete();
	  }
	  if (nasFileUtil.getFullPath(fileRenameOldTo).exists()) {
		nasFileUtil.getFullPath(fileRenameOldTo).delete();
	  }
	}
	super.unreferenced();
  }

  /**
   * Rename operation:
   * <ul>
   * <li>rename toFrom to to</li>
   * <li>rename from to toFrom</li>
   * </ul>
   * either both operaions must be successful either both must be failed!<br>
   * If one of operations is failed then rollback is made and method returns false;<br>
   * if irollback of that operation was failed then "unrecoverable error"
   * state of this bean is set to the <i>true</i> and no operation on that bean is possibe
   */
  private boolean file3Rename(File from, File toFrom, File to) {
	if (log.isTraceEnabled()) {
	  log.trace("going to rename " + toFrom + " to " + to + " and " + from + " to " + toFrom);
	}
	if (unrecoverableError) {
	  return false;
	}
	// Moves the current holder of the target name aside first, so the second rename finds the name
	// free. A missing file at either step is skipped.
	if (toFrom.exists()) {
	  if (!toFrom.renameTo(to)) {
		return false;
	  }
	}
	if (from.exists()) {
	  if (!from.renameTo(toFrom)) {
		// The second rename failed, so the first file is moved back to restore the starting state.
		if (!to.renameTo(toFrom)) {
		  unrecoverableError = true;
		  getLogger().error("failed to rollback file operations: renaming from " + toFrom + " to " + to
			  + " was successful, but reverse rename failed");
		}
		return false;
	  }
	}
	return true;
  }

  public void commit() throws XAException, RemoteException {
	if (!isPrepared && !finished) {
	  NASFileUtil nasFileUtil = FileUtils.getNasFileUtil();
	  if (!file3Rename(nasFileUtil.getFullPath(fileUploadTo), nasFileUtil.getFullPath(file),
		  nasFileUtil.getFullPath(fileRenameOldTo))) {
		throw new XAException(XAException.XAER_RMFAIL);
	  }
	  isPrepared = true;
	}
  }

  /**
   * After commit the spare copy is the old version, and before commit it is the unused upload.
   * Setting finished stops any later commit or rollback.
   */
  public void clean() throws RemoteException {
	// delete rollback file
	FileUtils.getNasFileUtil().getFullPath(isPrepared ? fileRenameOldTo : fileUploadTo).delete();
	finished = true;
  }

  public void rollback() throws RemoteException {
	if (isPrepared && !finished) {
	  NASFileUtil nasFileUtil = FileUtils.getNasFileUtil();
	  file3Rename(nasFileUtil.getFullPath(fileRenameOldTo), nasFileUtil.getFullPath(file),
		  nasFileUtil.getFullPath(fileUploadTo));
	  isPrepared = false;
	}
  }
  
  /**
   * Serialization sends the remote stub in place of this object.
   */
  private Object writeReplace() throws ObjectStreamException {
	return getRemoteStub();
  }

  
  
}
