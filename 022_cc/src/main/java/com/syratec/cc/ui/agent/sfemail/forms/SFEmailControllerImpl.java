/*
 * Carries out an agent's email-case actions (login, logout, taking, opening, completing and
 * replying to cases, and attachments) against a Salesforce email client, keeping the shared model
 * up to date. Each network call is wrapped in a task and run on a single-thread executor created
 * at login. The task's model update is then posted to the Swing event thread, and the caller's
 * listener is told the outcome. The client and the executor are shared state: both are set by
 * login and cleared by the logout task. Actions other than login do nothing until login has run.
 * Connection-close events and case-update events from the agent callback also drive logout and
 * model updates.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.interfaces.SalesforceCase;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFAttachmentDescription;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFCaseAlreadyAssignedException;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFConnectionException;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailClient;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.syratec.cc.ui.agent.sfemail.agentapi.impl.SFEmailClientImpl;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.cc.ui.model.SalesforceListener;
import com.syratec.i18n.Translator;
import com.syratec.ui.Five9FileChooser;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Five9OptionPane.Button;
import com.syratec.util.LoggedProxyFactory;
import com.syratec.util.Logger;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

public class SFEmailControllerImpl implements SFEmailController {
	private static final Logger LOG = new Logger(SFEmailControllerImpl.class);

	private final AgentCallback agentCallback;
	private final SFEmailModelImpl model;
	/**
	 * Created by each login and set to null when the logout task finishes; while it is null,
	 * execute() drops tasks without notifying the listener.
	 */
	private ExecutorService executor;
	/**
	 * Set at login and nulled by the logout task on the worker thread, so tasks still queued
	 * behind a logout find it null and fail with no error text.
	 */
	private SFEmailClient sfEmailClient;

	public SFEmailControllerImpl(AgentCallback callback, SFEmailModelImpl model) {
		this.agentCallback = callback;
		this.model = model;

		// Registered once for the controller's lifetime: a closed connection triggers a logout
		// with no listener, and case updates feed the model.
		agentCallback.addConnectionStateListener(new ConnectionStateListenerImpl());
		agentCallback.addSalesforceListener(new SalesforceListenerImpl());
	}

	@Override
	public AgentCallback getAgentCallback() {
		return agentCallback;
	}

	@Override
	public void login(String userName, String password, final ResponseListener listener) {
		LOG.entering("login", userName, "***");

		// A second login while logged in is dropped, and the listener is never called.
		if (model.isLoggedIn()) {
			LOG.error("Already logged in");
			return;
		}

		// Each login gets a fresh client, wrapped in a proxy that logs its calls at INFO level.
		SFEmailClient sfEmailClientPure = new SFEmailClientImpl();
		sfEmailClient = LoggedProxyFactory.createLoggedProxy(sfEmailClientPure, SFEmailClient.class, Level.INFO);

		// One worker thread runs tasks one at a time in submission order, so a logout queued after
		// a send runs only once the send finishes.
		executor = Executors.newSingleThreadExecutor();
		execute(createLoginTask(userName, password), listener);
	}

	@Override
	public void logout(ResponseListener listener) {
		LOG.entering("logout");

		// Non-null only when some of my cases hold unsent drafts; the dialog then shows it above
		// the confirmation question.
		String extraWarning = uncompletedEmailWarning();
		Object message = (extraWarning == null) ?
		                 Messages.QUEST_SF_CONFIRM_LOGOUT :
		                 new String[] {extraWarning, Messages.QUEST_SF_CONFIRM_LOGOUT};
		// Any answer other than YES, including dismissing the dialog, reports failure with no
		// error text.
		if (Five9OptionPane.showConfirmDialog(getMainFrame(), message, Button.NO, Five9OptionPane.YES_NO) != Button.YES) {
			respondFailure(listener);
			return;
		}

		doLogout(listener);
	}

	@Override
	public void takeNextCase(final ResponseListener listener) {
		LOG.entering("takeNextCase");

		execute(createTakeNextCaseTask(), listener);
	}

	@Override
	public void createNewCase() {
		model.createNewCase();
	}

	@Override
	public void openCase(String caseId, final ResponseListener listener) {
		LOG.entering("openCase", caseId);

		// A thread that already exists means the case's emails are loaded, so no network call is
		// made; success is reported at once.
		SFEmailThreadModel threadModel = model.getThread(caseId);
		if (threadModel == null) {
			execute(createOpenCaseTask(caseId), listener);
		} else {
			if (threadModel.isOpen()) {
				threadModel.selectCase();
			} else {
				model.reopenCase(threadModel);
			}

			respondSuccess(listener);
		}
	}

	@Override
	public void closeCase(String caseId) {
		LOG.entering("closeCase", caseId);

		SFEmailThreadModel threadModel = model.getThread(caseId);
		if (threadModel == null) {
			return;
		}

		// Declining the prompt leaves both the draft and the case open.
		if (threadModel.getDraftMessage() != null) {
			if (Five9OptionPane.showConfirmDialog(
					getMainFrame(), Messages.QUEST_SF_CANCEL_EMAIL_YOU_HAVE, Button.NO, Five9OptionPane.YES_NO) !=
			    Button.YES) {
				return;
			}
		}

		threadModel.removeDraftMessage();
		threadModel.closeCase();
	}

	@Override
	public void completeCase(final String caseId, final ResponseListener listener) {
		LOG.entering("completeCase", caseId);

		// An unknown case id is reported as failure before any dialog appears.
		SFEmailCase completedCase = model.getCase(caseId);
		if (completedCase == null) {
			respondFailure(listener);
			return;
		}

		// The case number fills the question, and the draft variant is chosen when the case's
		// thread holds a draft.
		String message = MessageFormat.format(
				hasDraft(completedCase) ?
				Messages.QUEST_SF_COMPLETE_CASE_WITH_DRAFT :
				Messages.QUEST_SF_COMPLETE_CASE, completedCase.getCaseNumber());
		if (Five9OptionPane.showConfirmDialog(getMainFrame(), message, Button.NO, Five9OptionPane.YES_NO) !=
		    Button.YES) {
			respondFailure(listener);
			return;
		}

		execute(createCompleteCaseTask(caseId), listener);
	}

	@Override
	public void createRepliedMessage(SFEmailThreadModel threadModel, String messageId) {
		LOG.entering("createRepliedMessage", threadModel.getCaseId(), messageId);

		SFEmailMessage draftMessage = threadModel.getDraftMessage();
		if (draftMessage != null) {
			// Replying again to the message the draft already answers just selects that draft;
			// replying to a different message replaces the draft only after the agent confirms.
			if (StringUtils.equals(messageId, draftMessage.getReplyToMessageId())) {
				threadModel.selectMessage(draftMessage.getId());
				return;
			} else {
				if (Five9OptionPane.showConfirmDialog(
						getMainFrame(), Messages.QUEST_SF_CREATE_EMAIL_INSTEAD_EXISTENT, Button.NO, Five9OptionPane.YES_NO) !=
				    Button.YES) {
					return;
				}
			}
		}

		// The agent's full name is passed to the thread model, while the assign and lookup calls
		// elsewhere use the user name.
		threadModel.createRepliedMessage(messageId, agentCallback.getPersonalInfo().getFullName());
	}

	@Override
	public void sendDraftMessage(final SFEmailThreadModel threadModel, final ResponseListener listener) {
		LOG.entering("sendDraftMessage", threadModel.getCaseId());

		SFEmailCase parentCase = model.getCase(threadModel.getCaseId());
		// Sending needs both a known case and an existing draft; otherwise failure is reported
		// with no task queued.
		if ((parentCase == null) || (threadModel.getDraftMessage() == null)) {
			respondFailure(listener);
			return;
		}

		// The draft is prepared on the calling thread with the case's thread id, before the send
		// task is queued.
		SFEmailMessage message = threadModel.prepareDraftMessageToSend(parentCase.getThreadId());

		execute(createSendMessageTask(threadModel, message), listener);
	}

	@Override
	public boolean cancelDraftEmail(SFEmailThreadModel threadModel) {
		LOG.entering("cancelDraftEmail", threadModel.getCaseId());

		if (Five9OptionPane.showConfirmDialog(
				getMainFrame(), Messages.QUEST_SF_CONFIRM_CANCEL_EMAIL, Button.NO, Five9OptionPane.YES_NO) !=
		    Button.YES) {
			return false;
		}

		return threadModel.removeDraftMessage();
	}

	@Override
	public void getAttachmentDescriptions(final SFEmailThreadModel threadModel, final String messageId, final ResponseListener listener) {
		LOG.entering("getAttachmentDescriptions", threadModel.getCaseId(), messageId);

		execute(createGetAttachmentDescriptionsTask(threadModel, messageId), listener);
	}

	@Override
	public void saveAttachment(final SFAttachmentDescription attachmentDescription, ResponseListener listener) {
		LOG.entering("saveAttachment", attachmentDescription);

		execute(createSaveAttachmentTask(attachmentDescription), listener);
	}

	public String uncompletedEmailWarning() {
		// Before login, or once the logout task has cleared the client, there is no warning.
		if (sfEmailClient == null) {
			return null;
		}

		Collection<String> caseNumbersWithDrafts = new ArrayList<String>();
		for (SFEmailCase myCase : model.getMyCases()) {
			if (hasDraft(myCase)) {
				caseNumbersWithDrafts.add(myCase.getCaseNumber());
			}
		}

		return caseNumbersWithDrafts.isEmpty() ?
		       null :
		       MessageFormat.format(Messages.QUEST_SF_DRAFTS_WILL_CANCEL, Translator.list(caseNumbersWithDrafts, 50));
	}

	private void doLogout(ResponseListener listener) {
		LOG.entering("doLogout");

		execute(createLogoutTask(), listener);
	}

	private Frame getMainFrame() {
		return agentCallback.getMainFrame();
	}

	private SFEmailTask createLoginTask(final String userName, final String password) {
		// Fetches unassigned and my assigned cases on the worker thread; the model is logged in on
		// the Swing thread only after every call succeeds.
		return new SFEmailSimpleTask() {
			private Collection<SFEmailCase> newCases;
			private Collection<SFEmailCase> myCases;

			public void execute() throws SFConnectionException {
				sfEmailClient.login(userName, password);
				newCases = sfEmailClient.getUnAssignedCases();

				// Assigned cases are looked up by the agent's user name.
				String agentName = agentCallback.getPersonalInfo().getUserName();
				myCases = sfEmailClient.getAssignedCases(agentName);
			}

			public void onSuccess() {
				model.login(newCases, myCases);
			}
		};
	}

	private SFEmailTask createLogoutTask() {
		return new SFEmailTask() {
			public void execute() throws SFConnectionException {
				// The finally block clears the client and shuts the executor down even if the
				// server logout throws; tasks already queued still run and then fail on the null
				// client.
				try {
					sfEmailClient.logout();
				} finally {
					sfEmailClient = null;
					executor.shutdown();
				}
			}

			// Both outcomes run the same cleanup, so the model is logged out whether or not the
			// server call worked.
			public void onSuccess() {
				finish();
			}

			public void onFailure() {
				finish();
			}

			private void finish() {
				// Cleared on the Swing thread, so actions made after this are dropped by
				// execute().
				executor = null;
				model.logout();
			}
		};
	}

	private SFEmailTask createTakeNextCaseTask() {
		return new SFEmailTask() {
			// The new-case ids are copied when the task is created, so the worker thread walks a
			// fixed queue rather than the live model.
			private final Queue<String> newCaseIds = new ArrayDeque<String>(model.getNewCaseIds());
			private final Collection<String> excludedNewCaseIds = new ArrayList<String>();
			private SFEmailCase newEmailCase;

			public void execute() throws SFEmailControllerException {
				// Example: queue [A, B] where A is already taken. A is excluded, the method
				// recurses, B is assigned and fetched, and the excluded list becomes [A, B]. An
				// empty queue fails with the no-new-cases message.
				String newCaseId = newCaseIds.poll();
				if (newCaseId == null) {
					throw new SFEmailControllerException(Messages.INFO_SF_NO_NEW_EMAIL_CASES);
				}

				try {
					sfEmailClient.assignCase(newCaseId, agentCallback.getPersonalInfo().getUserName());
					newEmailCase = sfEmailClient.getCase(newCaseId);
					// The taken case leaves the new-case list because it is now one of my cases.
					excludedNewCaseIds.add(newCaseId);
				} catch (SFCaseAlreadyAssignedException e) {
					newCaseIds.remove(newCaseId);
					excludedNewCaseIds.add(newCaseId);

					// Each already-assigned case adds one level of recursion until a case is
					// assigned, the queue empties, or a connection error occurs.
					execute();
				} catch (SFConnectionException e) {
					// Connection errors are rethrown with their message so the listener can show
					// it.
					throw new SFEmailControllerException(e.getMessage());
				}
			}

			public void onSuccess() {
				model.addMyCase(newEmailCase);
				finish();
			}

			public void onFailure() {
				finish();
			}

			// Runs on both outcomes, so cases found to be taken are dropped from the new list even
			// when the last attempt fails.
			private void finish() {
				model.excludeNewCases(excludedNewCaseIds);
			}
		};
	}

	private SFEmailTask createOpenCaseTask(final String caseId) {
		return new SFEmailSimpleTask() {
			private Collection<SFEmailMessage> messages;

			public void execute() throws SFConnectionException {
				messages = sfEmailClient.getEmails(caseId);
			}

			public void onSuccess() {
				model.openCase(caseId, messages);
			}
		};
	}

	private SFEmailTask createCompleteCaseTask(final String caseId) {
		return new SFEmailSimpleTask() {
			public void execute() throws SFConnectionException {
				sfEmailClient.closeCase(caseId);
			}

			public void onSuccess() {
				model.completeCase(caseId);
			}
		};
	}

	private SFEmailTask createSendMessageTask(final SFEmailThreadModel threadModel, final SFEmailMessage message) {
		return new SFEmailSimpleTask() {
			SFEmailMessage messageSent;

			public void execute() throws SFConnectionException {
				String emailId = sfEmailClient.sendEmail(message);
				// The sent email is read back by the returned id, so the thread holds the server's
				// copy rather than the local draft.
				messageSent = sfEmailClient.getEmail(emailId);
			}

			public void onSuccess() {
				threadModel.draftMessageSent(messageSent);
			}
		};
	}

	private SFEmailTask createGetAttachmentDescriptionsTask(final SFEmailThreadModel threadModel, final String messageId) {
		return new SFEmailSimpleTask() {
			private Collection<SFAttachmentDescription> attachments;

			public void execute() throws SFConnectionException {
				attachments = sfEmailClient.getAttachmentDescriptions(messageId);
			}

			public void onSuccess() {
				threadModel.setAttachmentDescriptions(messageId, attachments);
			}
		};
	}

	private SFEmailTask createSaveAttachmentTask(final SFAttachmentDescription attachmentDescription) {
		return new SFEmailSimpleTask() {
			private byte[] attachmentBody;

			public void execute() throws SFConnectionException {
				attachmentBody = sfEmailClient.getAttachmentBody(attachmentDescription.getId());
			}

			public void onSuccess() {
				doSaveAttachment(attachmentDescription, attachmentBody);
			}
		};
	}

	/**
	 * Used by the case-update listener to pull in one new message for a thread that is already
	 * loaded.
	 */
	private SFEmailTask addNewEmailTask(final String emailMessageId, final SFEmailThreadModel threadModel) {
		return new SFEmailSimpleTask() {
			private SFEmailMessage message;

			public void execute() throws SFConnectionException {
				message = sfEmailClient.getEmail(emailMessageId);
			}

			public void onSuccess() {
				threadModel.addMessage(message);
			}
		};
	}

	/**
	 * Runs on the Swing thread from onSuccess, after success has already been reported to the
	 * listener, so save errors are shown only as a warning dialog.
	 */
	private void doSaveAttachment(SFAttachmentDescription attachmentDescription, byte[] attachmentBody) {
		JFileChooser chooser = new Five9FileChooser();
		String savePath = SFEmailPersistency.getSavePath();
		if (savePath != null) {
			chooser.setCurrentDirectory(new File(savePath));
		}

		chooser.setSelectedFile(new File(attachmentDescription.getName()));
		int returnVal = chooser.showSaveDialog(getMainFrame());
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The chosen directory is remembered only when the agent approves the save, and it becomes
		// the start directory for the next save.
		SFEmailPersistency.putSavePath(chooser.getCurrentDirectory().getPath());

		File file = chooser.getSelectedFile();
		// Try-with-resources closes the stream on both success and failure; an IOException is
		// logged and its message shown to the agent.
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(attachmentBody);
		} catch (IOException e) {
			LOG.error(e);

			String message = MessageFormat.format(Messages.ERR_SAVING_FILE, e.getMessage());
			Five9OptionPane.showWarningDialog(getMainFrame(), message);
		}
	}

	/**
	 * A null listener is allowed; the outcome is then not reported.
	 */
	private static void respondSuccess(ResponseListener listener) {
		if (listener != null) {
			LaterResponder.success(listener);
		}
	}

	/**
	 * The error text may be null when there is no exception message to show.
	 */
	private void respondFailure(ResponseListener listener, String error) {
		if (listener != null) {
			LaterResponder.failure(listener, getMainFrame(), error);
		}
	}

	private void respondFailure(ResponseListener listener) {
		respondFailure(listener, null);
	}

	private boolean hasDraft(SFEmailCase myCase) {
		SFEmailThreadModel threadModel = model.getThread(myCase.getId());
		return (threadModel != null) && (threadModel.getDraftMessage() != null);
	}

	/**
	 * Base for tasks that need no cleanup when they fail.
	 */
	private abstract static class SFEmailSimpleTask implements SFEmailTask {
		public void onFailure() {
		}
	}

	/**
	 * execute() runs on the worker thread; onSuccess() and onFailure() are posted to the Swing
	 * event thread.
	 */
	private interface SFEmailTask {
		void execute() throws SFConnectionException, SFEmailControllerException;

		void onSuccess();

		void onFailure();
	}

	/**
	 * Carries message text meant for the agent, such as the no-new-cases notice.
	 */
	private static class SFEmailControllerException extends Exception {
		public SFEmailControllerException(String message) {
			super(message);
		}
	}

	/**
	 * A null executor means no login has happened, or the logout has finished, so the task is
	 * dropped.
	 */
	private void execute(final SFEmailTask task, final ResponseListener listener) {
		if (executor == null) {
			return;
		}

		executor.execute(new Runnable() {
			public void run() {
				try {
					// The logout task may have cleared the client while this task waited in the
					// queue.
					if (sfEmailClient == null) {
						failure(null);
						return;
					}

					task.execute();
					// The model update is posted to the Swing thread, and the listener is told of
					// success right after posting, without waiting for the update to run.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							task.onSuccess();
						}
					});

					respondSuccess(listener);
				} catch (SFConnectionException e) {
					failure(e);
				} catch (SFEmailControllerException e) {
					failure(e);
				}
			}

			private void failure(Throwable e) {
				LOG.error(e);

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						task.onFailure();
					}
				});

				// A missing exception, as in the cleared-client case, gives a null error text.
				String error = (e == null) ? null : e.getMessage();
				respondFailure(listener, error);
			}
		});
	}

	/**
	 * A closed connection logs out without a confirmation dialog and without a listener.
	 */
	private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter {
		@Override
		public void onConnectionClosed() {
			LOG.entering("onConnectionClosed");

			doLogout(null);
		}
	}

	private class SalesforceListenerImpl implements SalesforceListener {
		/**
		 * Example decisions: an unowned, unknown case is added as new; an unowned known case is
		 * ignored; a case owned by another agent is removed from the new list; otherwise a loaded
		 * thread fetches its latest email if it lacks it.
		 */
		public void onSalesforceCaseUpdated(SalesforceCase emailCase) {
			if (!model.isLoggedIn()) {
				return;
			}

			String caseId = emailCase.caseId;
			String lastEmailMessageId = emailCase.lastEmailMessageId;
			String ownerId = emailCase.agent;

			if (StringUtils.isEmpty(ownerId) && !model.getNewCaseIds().contains(caseId)
					&& model.getCase(caseId) == null) {
				model.addNewCase(caseId);
				return;
			}

			// Unassigned case that is already known
			if (StringUtils.isEmpty(ownerId)) {
				return;
			}

			String agentName = agentCallback.getPersonalInfo().getUserName();

			// The case is assigned to another agent
			if (!StringUtils.equals(ownerId, agentName) && model.getNewCaseIds().contains(caseId)) {
				model.excludeNewCases(Collections.singleton(caseId));
				return;
			}

			// Fetch the latest e-mail if the case thread doesn't have it yet
			SFEmailThreadModel threadModel = model.getThread(caseId);
			if (threadModel != null) {
				// Drafts do not count, so only a sent or received message with that id stops the
				// fetch.
				if (model.getThread(caseId).getNonDraftMessage(lastEmailMessageId) == null) {
					execute(addNewEmailTask(lastEmailMessageId, threadModel), null);
				}
			}
		}
	}
}
