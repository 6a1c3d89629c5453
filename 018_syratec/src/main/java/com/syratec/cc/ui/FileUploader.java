/*
 * Uploads one file in the background while a progress dialog is shown, then runs the follow-up
 * action on the UploadFile and reports the outcome. start shows the progress controller and
 * launches two threads. The worker thread runs run, which uploads through a MediaFileUI and then
 * calls execute. ProgressUpdater polls the uploader's progress and pushes it into the dialog until
 * the worker's finally block terminates it. The caller's Listener hears completed, cancelled (for
 * an interrupted upload) or failed. Both threads are created in the constructor, so an instance
 * can be started only once, since a Java Thread cannot be started twice.
 */
package com.syratec.cc.ui;

import com.syratec.cc.ui.common.mediaFile.MediaFileUI;
import com.syratec.cc.ui.common.mediaFile.MediaFileUIImpl;
import com.syratec.constants.client.MessageConstants;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.ProgressController;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

public class FileUploader implements ProgressController.Listener, Runnable {
	private final Logger LOG = new Logger(FileUploader.class);

	private final Component parent;
	private MediaFileUI uploader;
	private final ProgressController progress;
	private final ProgressUpdater updater;
	private final UploadFile uf;
	private final File file;
	private String fileName;
	private Thread thread = null;
	private final boolean showCompeteMsg;
	private final String completeMsg;

	Listener listener;

	public FileUploader(final Component parent, final File file, final UploadFile uf, final Listener listener,
	                    final boolean showCompeteMsg, final String completeMsg) {
		this.parent = parent;
		this.listener = listener;
		this.uf = uf;
		this.file = file;
		this.fileName = file.getName();
		this.showCompeteMsg = showCompeteMsg;
		// A null message falls back to the default upload-complete text, so the completion dialog
		// always has something to show.
		this.completeMsg = completeMsg == null ? MessageConstants.MSG_FILE_UPLOADED : completeMsg;
		uploader = new MediaFileUIImpl(uf);
		updater = new ProgressUpdater();
		// Passing this registers the uploader as the controller's listener, which is how cancelled
		// below gets invoked.
		progress = new ProgressController(parent, this);
		thread = new Thread(this);
	}

	public FileUploader(Window parent, File file, UploadFile uf, Listener listener, String completeMsg) {
		this(parent, file, uf, listener, true, completeMsg);
	}

	public FileUploader(Window parent, File file, UploadFile uf, Listener listener) {
		this(parent, file, uf, listener, true, MessageConstants.MSG_FILE_UPLOADED);
	}

	public void cancel() {
		LOG.entering("cancel");
		if (uploader != null) {
			uploader.cancel();
		}
	}

	/**
	 * Controller callback: stops the transfer through the media uploader and closes the dialog
	 * itself, because neither completed nor failed will close it on this path.
	 */
	public void cancelled(ProgressController controller) {
		uploader.cancel();
		controller.close();
	}

	/**
	 * Closes the dialog before showing the error, so the error is not left behind the progress
	 * window.
	 */
	private void failed(Exception e) {
		progress.close();
		UIUtils.showErrorMessage(parent, e);
	}

	/**
	 * The dialog work is queued with invokeLater so it runs on the Swing event thread rather than
	 * on the worker thread that calls this.
	 */
	private void completed() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (showCompeteMsg) {
					Five9OptionPane.showMessageDialog(parent, completeMsg);
				}
				progress.close();
			}
		});
	}

	private void updateProgress(double progressValue) {
		// Zero or negative progress switches the bar to indeterminate; otherwise the fraction is
		// scaled to 0..1000, e.g. 0.25 becomes 250.
		boolean indeterminate = progressValue <= 0;
		progress.setIndeterminate(indeterminate);
		if (!indeterminate) {
			progress.setMaximum(1000);
			progress.setValue((int) (progressValue * 1000));
		}
	}

	public void start() {
		start(false);
	}

	public void start(boolean modal) {
		LOG.entering("start");
		// The name is read here, so a setFileName call made before start changes the dialog text.
		progress.setProgressMessage(MessageConstants.MSG_UPLOADING, fileName);
		updateProgress(0);
		progress.show(modal);
		updater.start();
		thread.start();
	}

	public void run() {
		LOG.entering("run");
		if (uploader == null) {
			return;
		}

		try {
			// execute runs only after the upload returns without an exception, and the listener is
			// told of completion only after both steps succeed.
			uploader.upload(file);
			uf.execute();
			listener.completed();
			completed();

		} catch (InterruptedException ie) {
			LOG.debug("upload interrupted");
			try {
				// Errors from uploadFailed are swallowed so the listener is still told the upload
				// was cancelled.
				uf.uploadFailed();
			} catch (Exception e) {
				// Ignored
			}
			listener.cancelled();
		} catch (Exception e) {
			LOG.error("upload error", e);
			try {
				// Errors from uploadFailed are swallowed so the listener and the error dialog are
				// still reached.
				uf.uploadFailed();
			} catch (Exception exc) {
				// Ignored
			}
			listener.failed();
			failed(e);
		} finally {
			// Runs on every outcome, so the polling thread always stops once the worker ends.
			updater.terminate();
		}
	}

	/**
	 * No-op Listener, so callers can override only the callbacks they need.
	 */
	public static class ListenerAdapter implements Listener {
		public void cancelled() {
		}

		public void completed() {
		}

		public void failed() {
		}
	}

	private class ProgressUpdater implements Runnable {
		private final Logger LOG = new Logger(ProgressUpdater.class);
		private final Thread thread;
		private volatile boolean terminated = false;

		public ProgressUpdater() {
			thread = new Thread(this);
		}

		public void start() {
			LOG.entering("start");
			thread.start();
		}

		public void terminate() {
			LOG.entering("terminate");
			terminated = true;
		}

		public void run() {
			LOG.entering("run");
			while (!terminated) {
				if (uploader != null) {
					updateProgress(uploader.getProgress());
				}
				// Waits about 500 ms between polls in 10 ms slices, so terminate takes effect
				// within roughly 10 ms instead of a full interval.
				for (int i = 0; i < 50; i++) {
					if (terminated) {
						return;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public interface Listener {
		void completed();

		void cancelled();

		void failed();
	}
}
