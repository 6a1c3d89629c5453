/*
 * Runs the call-transfer dialog for an agent, keeping one handler per parked-call session id, or
 * under the null key for a call that is not parked. The constructor loads the campaign disposition
 * holder asynchronously. When it arrives, start() builds a select-address dialog, and the
 * listener's getAdditionalPane() adds timeout, voicemail, warm and disposition controls to it. A
 * selected address starts either a one-phase transfer, which closes the dialog on success, or a
 * warm two-phase transfer that moves through TransferState and needs a second selection to
 * complete. The shared transferState decides which controls are enabled, the process button title,
 * and whether closing the dialog cancels a pending transfer. All request listeners share one
 * failure path that resets the state and turns each error cause into a warning.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.SelectAddressItems;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.CampaignDispositionHolder;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.common.DispositionUtils;
import com.syratec.cc.ui.common.selectaddress.AddressEx;
import com.syratec.cc.ui.common.selectaddress.AgentStatePoller;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SelectAddressController;
import com.syratec.cc.ui.common.selectaddress.SelectAddressListener;
import com.syratec.cc.ui.common.selectaddress.SelectAddressOption;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import com.syratec.inf.interfaces.NamedObjectUtils;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Five9ProgressMonitor;
import com.syratec.ui.UIUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

class TransferHandler {

	private static final Logger LOG = new Logger(TransferHandler.class);	

	/**
	 * Key handed to SelectAddressController; the three keys below name the persisted timeout,
	 * voicemail and warm settings in addPersistentItems.
	 */
	private static final String TRANSFER_KEY = "transfer";
	private static final String TIMEOUT_KEY = "timeout";
	private static final String RECORD_VOICEMAIL_KEY = "record_voicemail";
	private static final String WARM_KEY = "warm";

	/**
	 * In seconds, as it is set with setSecondsMS; doBeginTransfer multiplies the spinner's seconds
	 * by 1000, so this default is sent as 90000 ms.
	 */
	private static final int DEFAULT_TRANSFER_TIMEOUT = 90;
	
	/**
	 * Keyed by parked-call session id, with a null key for the current non-parked call. An entry
	 * is added in show() before the disposition holder has loaded, and it is dropped by remove()
	 * when the dialog closes or loading fails.
	 */
	private static final Map<String, TransferHandler> handlers = new HashMap<>();
	
	/**
	 * Opens a transfer dialog for the call, or brings the existing one forward. If the handler
	 * exists but its controller is still null because dispositions are loading, nothing happens,
	 * so repeated requests cannot create a second dialog.
	 */
	public static void show(final TransferCallback callback) {
		String parkedCallSessionId = callback.isParkedCall() ? callback.getParkedCallSessionId() : null;
		TransferHandler transferHandler = handlers.get(parkedCallSessionId);
		if (transferHandler == null) {
			handlers.put(parkedCallSessionId, new TransferHandler(callback));
		}
		else if (transferHandler.controller != null) {
			transferHandler.controller.getDialog().setVisible(true);
		}
	}	

	private final TransferCallback callback;

	private JCheckBox chWarm;
	private JLabel lblTimeout;
	private JSpinner spTimeout;
	private JFormattedTextField tfTimeout;
	private JCheckBox chRecordVoicemail;
	private JLabel lblCallDispositions;
	private JButton dialpadButton;
	private Five9ProgressMonitor progressMonitor;
	private SelectAddressController controller;
	private TransferState transferState = TransferState.NONE;
	private CampaignDispositionHolder dispositionHolder;
	private TransferDispositionController transferDispositionController;

	/**
	 * Only requests dispositions; the dialog is built in start() once the holder arrives, because
	 * the disposition controller and address lists depend on it.
	 */
	private TransferHandler(final TransferCallback callback) {
		LOG.entering("<init>");

		this.callback = callback;
		callback.getDispositionProvider().requestDispositionHolder(new RequestListener<CampaignDispositionHolder>() {

			@Override
			public void done(final CampaignDispositionHolder value) {
				dispositionHolder = value;
				start();
			}

			@Override
			public void failed(final ErrorCause error, final Throwable details) {
				// the select address dialog is not created yet, so the main frame is the parent
				Five9OptionPane.showWarningDialog(callback.getAgentCallback().getMainFrame(), Messages.WARN_CANT_LOAD_DISP_FOR_TRANSFER);
				// Dropping the entry lets a later show() for the same call try loading again.
				remove();
			}
		});
	}

	/**
	 * Builds the disposition controller and address options, then shows the dialog. The
	 * TransferListener is registered first so call events reach this handler while the dialog
	 * exists.
	 */
	private void start() {
		dialpadButton = callback.createDialpadButton();
		callback.setListener(new TransferListenerImpl());

		AgentCallback agentCallback = callback.getAgentCallback();
		Frame parent = agentCallback.getMainFrame();

		Getter<Long, AgentDispositionValue> dispositionGetter = dispositionHolder.getDispositionGetter();
		// Standard dispositions keep the provider's order, while the campaign's active
		// dispositions are sorted by name before both go to the disposition controller.
		Collection<AgentDispositionValue> standardDispositions = DispositionUtils.getDispositionsByIds(callback.getDispositionProvider().getStandardDispositionIds(), dispositionGetter);
		Collection<AgentDispositionValue> activeDispositionsSorted = NamedObjectUtils.getSorted(DispositionUtils.getDispositionsByIds(dispositionHolder.getActiveDispositionIds(), dispositionGetter));
		transferDispositionController = new TransferDispositionController(parent, standardDispositions, activeDispositionsSorted, agentCallback.getObjectsCache(), agentCallback.getPermissions());

		// These two options are present in every case; the rest depend on permissions.
		EnumSet<SelectAddressOption> options = EnumSet.of(SelectAddressOption.NO_CAMPAIGN_SELECTION, SelectAddressOption.CALL_TRANSFER);

		// External numbers, speed dials and campaigns also need the agent not to be
		// activity-banned, whereas agent and skill targets are gated only by permissions.
		if (!agentCallback.isActivityBanned()) {
			if (agentCallback.getPermissions().canTransferTo(AddressType.EXTERNAL))
				options.add(SelectAddressOption.EXTERNAL);
			if (agentCallback.getPermissions().canTransferTo(AddressType.SPEED_DIAL))
				options.add(SelectAddressOption.SPEED_DIAL);
			if (agentCallback.getPermissions().canTransferTo(AddressType.CAMPAIGN))
				options.add(SelectAddressOption.INBOUND_RUNNING_CAMPAIGNS);
		}
		if (agentCallback.getPermissions().canTransferTo(AddressType.AGENT))
			options.add(SelectAddressOption.AGENT);
		if (agentCallback.getPermissions().canTransferTo(AddressType.SKILL))
			options.add(SelectAddressOption.SKILLS);

		if (callback.isReadOnly()) {
			options.add(SelectAddressOption.READONLY_ADDRESS);
		}
		Items items = SelectAddressItems.create(agentCallback.getObjectsCache());
		SelectAddressListenerImpl listener = new SelectAddressListenerImpl();
		controller = new SelectAddressController(parent, TRANSFER_KEY, callback.getDefaultAddress(), agentCallback.getPersonalInfo().getUserId(), items, UIConstants.TITLE_TRANSFER_CALL_STRING,
				options, listener, agentCallback.getPersonalInfo().getPhoneNumberFormat());

		controller.show(false);
	}

	/**
	 * Removes by value, so this works for the null key of a non-parked call as well as for a
	 * session id.
	 */
	private void remove() {
		handlers.values().remove(this);
	}

	/**
	 * Builds a date-model spinner shown in the min:sec format. Non-lenient parsing makes an
	 * out-of-range entry throw ParseException from commitEdit, which doBeginTransfer reports, and
	 * COMMIT_OR_REVERT restores the last valid value when focus leaves a bad entry.
	 */
	private void createTimeoutSpinner() {
		LOG.entering("createTimeoutSpinner");

		spTimeout = new JSpinner(new SpinnerDateModel());
		SimpleDateFormat format = new SimpleDateFormat(UserFormatConstants.DEFAULT_MIN_SEC_FORMAT);
		format.setLenient(false);
		UIUtils.setSpinnerFormat(spTimeout, format);
		UIUtils.setSecondsMS(spTimeout, DEFAULT_TRANSFER_TIMEOUT);

		tfTimeout = ((JSpinner.DefaultEditor) spTimeout.getEditor()).getTextField();
		tfTimeout.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	/**
	 * The process button is disabled while a request is in flight or once the original call is
	 * gone. Cancel is disabled only while waiting. The dialpad is enabled only during a warm
	 * transfer that has reached READY_TO_COMPLETE, that is, while talking to the consultant.
	 */
	private void updateButtons() {
		controller.setProcessButtonTitle(getProcessButtonTitle());
		controller.disableProcessButton(transferState.isWaiting() || !callback.isOriginalCallConnected());
		controller.disableCancelButton(transferState.isWaiting());

		if (dialpadButton != null)
			dialpadButton.setEnabled(isWarm() && transferState == TransferState.READY_TO_COMPLETE);
	}

	/**
	 * The first three states label the button as starting a transfer and the later three as
	 * completing it; a state added to the enum without a case here throws.
	 */
	private String getProcessButtonTitle() {
		switch (transferState) {
			case NONE:
			case CHECKING_IF_CAN_BEGIN:
			case TRANSFERRING:
				return getTransferButtonTitle();
				
			case READY_TO_COMPLETE:
			case COMPLETING:
			case COMPLETED:
				return Strings.LABEL_COMPLETE_TRANSFER;

			default:
				throw new IllegalArgumentException(transferState.toString());
		}
	}

	private String getTransferButtonTitle() {
		return isWarm() ? Strings.LABEL_BEGIN_TRANSFER : UIConstants.TITLE_TRANSFER_CALL_STRING;
	}

	/**
	 * Both checks are needed: canWarm() gates the feature, and chWarm is created by
	 * getAdditionalPane even when it is never added to the panel, so it is not null once the pane
	 * exists.
	 */
	private boolean isWarm() {
		return callback.canWarm() && chWarm.isSelected();
	}

	/**
	 * A missing address counts as external, which is why updateControls can test address.getType()
	 * after !isExternal without a null check.
	 */
	private static boolean isExternal(Address address) {
		return address == null || address.getType() == Address.Type.EXTERNAL;
	}

	private static boolean isCampaign(Address address) {
		return address != null && address.getType() == Address.Type.CAMPAIGN;
	}

	/**
	 * Runs the disposition checks in order (fixed number, confirmation, worksheet) and stops at
	 * the first one that fails. Each early return leaves the state at NONE so the agent can pick
	 * again.
	 */
	private void beginTransfer(AddressEx addressEx, AgentDispositionValue disposition, long dispositionTimeout) {
		LOG.entering("beginTransfer", addressEx, disposition, dispositionTimeout);
		
		// A new transfer may start only from NONE; selections in other states are routed elsewhere
		// by addressSelected.
		if (transferState != TransferState.NONE) {
			throw new IllegalStateException(transferState.toString());
		}
		
		// disposition flag bits: 36 - fixed number for transfers, 18 - confirm disposition, 21 - worksheet must be finished
		if (FlagsUtil.isSet(disposition.getFlags(), 36) && addressEx.address.getType() == Address.Type.EXTERNAL) {
			// The transfer is blocked only when the disposition defines a number and the external
			// number differs from it; an empty disposition number lets any external number pass.
			String dispositionNumber = disposition.getNumberForTransfersAndConferences();
			if (StringUtils.isNotEmpty(dispositionNumber) && !StringUtils.equals(addressEx.address.getExternal().getNumber(), dispositionNumber)) {
				Five9OptionPane.showWarningDialogFmt(
						controller.getDialog(),
						Messages.WARN_DISP_AVAILABLE_FOR_TRANSFERS_WITH_NUMBER,
						dispositionNumber);
				return;
			}
		}
		if (FlagsUtil.isSet(disposition.getFlags(), 18)) {
			String msg = MessageFormat.format(MessageConstants.MSG_QUES_DISP_CALL_AS, disposition.getName());
			// NO is the default button, and anything other than an explicit YES, including closing
			// the prompt, cancels the transfer.
			if (Five9OptionPane.showConfirmDialog(controller.getDialog(), msg, Five9OptionPane.Button.NO, Five9OptionPane.YES_NO) != Five9OptionPane.Button.YES) {
				return;
			}
		}
		if (FlagsUtil.isSet(disposition.getFlags(), 21)) {
			// The CHECKING_IF_CAN_BEGIN state locks the input and the process and cancel buttons
			// while the worksheet check is pending.
			setTransferState(TransferState.CHECKING_IF_CAN_BEGIN);
			callback.requestIfWorksheetFinishedOrAbsent(new RequestListener<Boolean>() {

				@Override
				public void failed(ErrorCause error, Throwable details) {
					// if the check itself fails, the transfer still goes ahead
					transfer();
				}

				@Override
				public void done(Boolean value) {
					if (value) {
						transfer();
					}
					else {
						// The warning and the reset to NONE happen only while the original call is
						// still up; otherwise the disconnect handlers decide what happens to the
						// dialog.
						if (callback.isOriginalCallConnected()) {
							String msg = callback.isParkedCall() ? Messages.ERR_FINISH_WRKSHEET_B4_DISP_PARKED_CALL : Messages.ERR_FINISH_WRKSHEET_B4_DISP_CALL;
							Five9OptionPane.showWarningDialog(controller.getDialog(), msg);
							setTransferState(TransferState.NONE);
						}
					}
				}

				private void transfer() {
					// Resets to NONE before continuing, because doBeginTransfer may return early
					// (call dropped or bad timeout), and the agent must then be able to select
					// again.
					setTransferState(TransferState.NONE);
					doBeginTransfer(addressEx, disposition, dispositionTimeout);
				}
			});
		}
		else {
			doBeginTransfer(addressEx, disposition, dispositionTimeout);
		}
	}

	/**
	 * Rechecks the connection because this can run after the asynchronous worksheet check, by
	 * which time the caller may have hung up.
	 */
	private void doBeginTransfer(AddressEx addressEx, AgentDispositionValue disposition, long dispositionTimeout) {
		if (!callback.isOriginalCallConnected())
			return;

		int timeout;
		// updateControls disables the field for warm transfers and campaign targets, and in those
		// cases 0 is sent as the timeout.
		if (tfTimeout.isEnabled()) {
			try {
				tfTimeout.commitEdit();
				// Example: an entry of 01:30 gives 90 seconds, which is sent as 90000.
				timeout = UIUtils.getSecondsMS(spTimeout) * 1000;
			}
			catch (ParseException ex) {
				// Builds a one-minute value so the warning can show an example in the field's own
				// format; if formatting fails, the en-US literal below is used.
				Calendar date = UIUtils.createGmtCalendar();
				date.set(Calendar.MINUTE, 1);
				date.set(Calendar.SECOND, 0);

				String oneMinute = "01:00"; // use en-US format as default
				try {
					oneMinute = tfTimeout.getFormatter().valueToString(date.getTime());
				}
				catch (ParseException e) {
				}

				Five9OptionPane.showWarningDialogFmt(controller.getDialog(), MessageConstants.MSG_INVALID_TIME_ENTERED, oneMinute);

				tfTimeout.requestFocusInWindow();
				return;
			}
		}
		else {
			timeout = 0;
		}

		BeginTransferExecutor transferExecutor;

		// Only a warm transfer enters TRANSFERRING and shows progress here. A one-phase transfer
		// keeps state NONE and relies on the dialog closing when it succeeds.
		if (isWarm()) {
			setTransferState(TransferState.TRANSFERRING);
			showProgressMonitor(Strings.LABEL_BEGIN_TRANSFER);
			transferExecutor = new BeginTwoPhaseTransferExecutor();
		}
		else {
			transferExecutor = new BeginOnePhaseTransferExecutor();
		}

		transferExecutor.execute(addressEx.address, timeout, disposition.getId(), dispositionTimeout);
	}

	/**
	 * Second step of a warm transfer, reached by selecting again in READY_TO_COMPLETE. If
	 * callback.completeTwoPhaseTransfer returns false, the state stays READY_TO_COMPLETE and no
	 * progress is shown.
	 */
	private void completeTwoPhaseTransfer(long dispositionId, long dispositionTimeout) {
		LOG.entering("completeTwoPhaseTransfer", dispositionId, dispositionTimeout);
		
		if (transferState != TransferState.READY_TO_COMPLETE) {
			throw new IllegalStateException(transferState.toString());
		}

		if (!callback.isOriginalCallConnected()) {
			Five9OptionPane.showMessageDialog(controller.getDialog(), Messages.DISCONNECTED_CALLER_TRANSFER);
			return;
		}
		
		if (callback.completeTwoPhaseTransfer(dispositionId, dispositionTimeout, new CompleteTwoPhaseTransferRequestListener())) {
			setTransferState(TransferState.COMPLETING);
			showProgressMonitor(Strings.LABEL_COMPLETING_TRANSFER);
		}
	}

	private void hideProgressMonitor() {
		LOG.entering(Level.TRACE, "hideProgressMonitor");
		
		if (progressMonitor != null) {
			progressMonitor.close();
			progressMonitor = null;
		}
	}

	/**
	 * At most one monitor exists at a time; any previous monitor is closed before a new
	 * indeterminate one is opened over the dialog.
	 */
	private void showProgressMonitor(String message) {
		LOG.entering(Level.TRACE, "showProgressMonitor", message);
		
		hideProgressMonitor();
		progressMonitor = new Five9ProgressMonitor(controller.getDialog(), message, null, 0, 100, com.syratec.constants.client.UIConstants.BUTTON_HIDE, true);
		progressMonitor.setIndeterminate(true);
	}

	/**
	 * Every state change refreshes the controls; assigning transferState directly, as
	 * callDisconnected does, skips this refresh.
	 */
	private void setTransferState(TransferState transferState) {
		this.transferState = transferState;
		updateAll();
	}

	private void updateAll() {
		LOG.entering(Level.TRACE, "updateAll");
		
		// Address input is editable only in NONE, so the chosen target cannot change once a
		// transfer is under way.
		controller.disableInput(transferState != TransferState.NONE);
		updateButtons();
	}

	private void displayError(final String operation, final Throwable t) {
		LOG.entering("displayError", operation, t);
		
		// With no throwable an empty detail string is shown, so the error display still gets a
		// message.
		if (t == null)
			UIUtils.displayError(controller.getDialog(), operation, "", false);
		else
			UIUtils.displayError(controller.getDialog(), operation, t, false);
	}

	/**
	 * True while either leg remains: the consultant leg, as recorded by the state, or the original
	 * call.
	 */
	private boolean isOnCall() {
		return transferState.isConsultantOnCall() || callback.isOriginalCallConnected();
	}

	/**
	 * waiting marks states with a request in flight, which disables the buttons and blocks
	 * closing. consultantOnCall marks states in which a second party's leg exists, which isOnCall
	 * uses.
	 */
	private enum TransferState {
		// transferState do nothing
		NONE(false, false),

		// checking if agent can transfer call - waiting for worksheet checker to return result
		CHECKING_IF_CAN_BEGIN(true, false),

		// beginning transfer, waiting for server to establish connection with second agent
		TRANSFERRING(true, true),

		// connected with second agent
		READY_TO_COMPLETE(false, true),

		// completing transfer: waiting for server to complete and disconnect
		COMPLETING(true, true),

		// transfer completed, closing the window
		COMPLETED(false, false);

		private final boolean waiting;
		private final boolean consultantOnCall;

		private TransferState(final boolean waiting, final boolean consultantOnCall) {
			this.waiting = waiting;
			this.consultantOnCall = consultantOnCall;
		}

		public boolean isWaiting() {
			return waiting;
		}

		public boolean isConsultantOnCall() {
			return consultantOnCall;
		}

	}

	/**
	 * Receives call events for the transferred call and keeps the dialog consistent with them.
	 */
	private class TransferListenerImpl implements TransferListener {

		@Override
		public void callDisconnected(final TransferListener.TransferDisconnectReason disconnectReason) {
			if (disconnectReason == TransferListener.TransferDisconnectReason.AGENT) {
				// Setting NONE before closing makes dialogClosed skip cancelTwoPhaseTransfer,
				// since it cancels only in states other than NONE and COMPLETED.
				transferState = TransferState.NONE;
				controller.close();
			}
			else if (isOnCall()) {
				// still on a call: only refresh the controls
				updateAll();
			}
			else {
				// Neither leg remains, so the dialog closes; dialogClosed then cancels any
				// transfer still in progress.
				controller.close();
			}
		}

		@Override
		public void consultCallDisconnected() {

			// Only logged; the handler still resets and warns below.
			if (transferState != TransferState.READY_TO_COMPLETE) {
				LOG.error("illegal state: recieved consultCallDisconnected while transferState is " + transferState);
			}

			// Resetting first means a close triggered below will not try to cancel a consult leg
			// that is already gone.
			setTransferState(TransferState.NONE);
			Component parentComponent;
			// The warning is parented to the dialog if it stays open; otherwise it goes to the
			// main frame, because the dialog is being closed.
			if (isOnCall()) {
				parentComponent = controller.getDialog();
			}
			else {
				parentComponent = callback.getAgentCallback().getMainFrame();
				controller.close();
			}

			Five9OptionPane.showWarningDialog(parentComponent, Messages.CONSULT_DISCONNECTED);
		}

		@Override
		public void callEnded() {
			controller.close();
		}

	}

	private class SelectAddressListenerImpl implements SelectAddressListener {

		@Override
		public boolean addressSelected(final AddressEx addressEx) {

			LOG.entering("addressSelected", addressEx);
			
			// External targets use the disposition and timeout chosen in the disposition
			// controller, campaigns use id 0, and every other type uses id -23. The timeout stays
			// -1 unless the target is external.
			long dispositionId;
			long dispositionTimeout = -1;

			switch (addressEx.address.getType()) {
				case EXTERNAL:
					dispositionId = transferDispositionController.getDispositionId();
					dispositionTimeout = transferDispositionController.getDispositionTimeout();
					break;

				case CAMPAIGN:
					dispositionId = 0;
					break;

				default:
					dispositionId = -23;
			}

			switch (transferState) {
				case NONE:
					AgentDispositionValue disposition = dispositionHolder.getDispositionGetter().get(dispositionId);
					// If the id is not in the holder, the selection is silently ignored.
					if (disposition != null) {
						beginTransfer(addressEx, disposition, dispositionTimeout);
					}
					break;

				case READY_TO_COMPLETE:
					completeTwoPhaseTransfer(dispositionId, dispositionTimeout);
					break;

				case CHECKING_IF_CAN_BEGIN:
				case TRANSFERRING:
				case COMPLETING:
				case COMPLETED:
					// Every path that does not throw returns false; the dialog is closed by the
					// request listeners through controller.close().
					return false;

				default:
					throw new IllegalArgumentException("unexpected TransferState value: " + transferState);
			}

			return false;
		}

		@Override
		public void dialogClosed() {
			LOG.entering("dialogClosed");
			
			// The callback is told first. A transfer still in progress is then cancelled, and the
			// handler leaves the registry so the next show() builds a new one.
			callback.closed();

			if (transferState != TransferState.NONE && transferState != TransferState.COMPLETED) {
				LOG.debug("going to cancel transfer, transferState is " + transferState);
				callback.cancelTwoPhaseTransfer();
			}
			remove();
		}

		@Override
		public boolean canClose() {
			LOG.entering("canClose");
			
			// Closing is refused while a request is pending and a party is still connected; if
			// everyone has hung up, closing is allowed even mid-request.
			if (transferState.isWaiting() && isOnCall()) {
				Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.MSG_WAIT_UNTIL_OPERATION_COMPLETE);
				return false;
			}
			return true;
		}

		@Override
		public boolean recordVoicemail() {
			LOG.entering("recordVoicemail");
			
			return chRecordVoicemail.isEnabled() && chRecordVoicemail.isSelected();
		}

		@Override
		public Component getAdditionalPane() {
			LOG.entering("getAdditionalPane");
			
			JPanel result = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets.top = 4;

			lblTimeout = new JLabel(Strings.LABEL_TIMEOUT);
			result.add(lblTimeout, c);
			c.anchor = GridBagConstraints.EAST;
			c.gridx = 1;
			createTimeoutSpinner();
			result.add(spTimeout, c);

			c.gridx = 0;
			c.gridwidth = 2;
			c.insets.top = 0;
			c.anchor = GridBagConstraints.WEST;

			c.gridy++;
			chRecordVoicemail = new JCheckBox(Strings.LABEL_RECORD_VOICEMAIL);
			chRecordVoicemail.setToolTipText(UIConstants.CHECKBOX_VM_ON_NO_AGENT);
			result.add(chRecordVoicemail, c);

			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridwidth = 2;

			c.gridy++;
			// chWarm is created even when warm transfer is not allowed, so that persistence and
			// isWarm get a non-null box. The grid row advances only when the box is added.
			chWarm = new JCheckBox(Strings.LABEL_WARM);
			if (callback.canWarm()) {
				result.add(chWarm, c);
				c.gridy++;
			}

			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridwidth = 2;
			c.insets.bottom = 4;
			result.add(new JSeparator(), c);

			c.insets.bottom = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridwidth = 2;
			c.gridy++;
			lblCallDispositions = new JLabel(Translator.label(Translator.getPureLabel(Strings.ACTION_SET_DISPOSITION)));
			result.add(lblCallDispositions, c);

			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridwidth = 2;
			c.gridy++;
			result.add(transferDispositionController.getSetDispositionButton(), c);

			return result;
		}

		@Override
		public JButton getAdditionalButton() {
			return dialpadButton;
		}

		@Override
		public void updateControls() {
			Address address = controller.getAddress();
			boolean isExternal = isExternal(address);
			boolean warm = isWarm();

			boolean isTimeoutEnabled = !warm && !isCampaign(address);
			lblTimeout.setEnabled(isTimeoutEnabled);
			spTimeout.setEnabled(isTimeoutEnabled);

			// External targets (or no target) get the dialing-timeout tooltip; all others get the
			// maximum queue time tooltip.
			String timeoutToolTip = isExternal ? Strings.TEXT_DIALING_TIMEOUT : UIConstants.LABEL_MAXIMUM_QUEUE_TIME_FOR_TRANSFER;
			lblTimeout.setToolTipText(timeoutToolTip);
			tfTimeout.setToolTipText(timeoutToolTip);			
			
			// Voicemail recording is allowed only for non-warm transfers to an agent or to exactly
			// one skill. For example, a skills address with two skills disables it.
			boolean canRecordVM = !isExternal && !warm &&
					(address.getType() == Address.Type.SKILLS && address.getSkills().getSkills().size() == 1 ||
					address.getType() == Address.Type.AGENT);
			chRecordVoicemail.setEnabled(canRecordVM);

			// Dispositions apply only to external targets on calls that are not internal, matching
			// addressSelected, which reads the disposition controller only for EXTERNAL.
			boolean dispositionsEnabled = isExternal && !callback.isInternalCall();
			lblCallDispositions.setEnabled(dispositionsEnabled);
			transferDispositionController.getSetDispositionButton().setEnabled(dispositionsEnabled);

			updateButtons();
		}

		@Override
		public void addPersistentItems(final IPersistentItem<?> persistentItem) {
			persistentItem.add(Persistency.createTimeSpinnerPersistentItem(spTimeout, TIMEOUT_KEY));
			persistentItem.add(Persistency.createPersistentItem(chRecordVoicemail, RECORD_VOICEMAIL_KEY));
			persistentItem.add(Persistency.createPersistentItem(chWarm, WARM_KEY));
		}

		@Override
		public AgentStatePoller getAgentStatePoller() {
			return AgentStatePollerImpl.getInstance(callback.getAgentCallback().getTaskManager());
		}
	}

	/**
	 * Shared failure path: hide progress, restore stateOnFailure, then show a cause-specific
	 * message. Subclasses extend doFailed for their own causes and supply done.
	 */
	private abstract class BaseTransferRequestListener implements RequestListener<Object> {
		private final String operation;
		private final TransferState stateOnFailure;

		protected BaseTransferRequestListener(final String operation, final TransferState stateOnFailure) {
			this.operation = operation;
			this.stateOnFailure = stateOnFailure;
		}

		@Override
		public void failed(final ErrorCause error, final Throwable details) {
			LOG.entering("failed", error, details);
			
			hideProgressMonitor();

			// The state is restored before any warning, so the controls are usable again when the
			// modal dialog returns.
			setTransferState(stateOnFailure);

			doFailed(error, details);
		}

		protected void doFailed(final ErrorCause error, final Throwable details) {
			switch (error) {
				case OBSOLETE:
					callback.obsoleteRecord(controller.getDialog());
					break;

				case INVALID_ARGUMENT:
					Five9OptionPane.showWarningDialog(controller.getDialog(), MessageConstants.MSG_CANT_TRANSFER_TEST_CALL);
					break;

				case INVALID_CRM_NUMBER:
					Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_FIX_INVALID_NUMBER_IN_CRM_RECORD);
					break;

				case INVALID_DATA_FIELD:
					Five9OptionPane.showWarningDialog(controller.getDialog(), details.getMessage());
					break;

				case DUPLICATE:
					// The DUPLICATE and SIMILAR_CRM_RECORD cases assume details is of the matching
					// exception type; the casts throw otherwise.
					duplicateCrmRecord(((CRMRecordDuplicateException)details).getCrmRecord());
					break;

				case SIMILAR_CRM_RECORD:
					similarCrmRecord(((SimilarCRMRecordException)details).getRecords());
					break;

				case PERMISSIONS:
					Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.MSG_HAS_NO_TRANSFER_PERMISSION);
					break;

				// These causes show no dialog here.
				case CALLER_DISCONNECTED:
				case CONSULTANT_DISCONNECTED:
					break;

				case INCOMPLETE_TRANSFER:
					Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_INCOMPLETE_TRANSFER);
					break;

				case INCOMPLETE_CONFERENCE:
					Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_INCOMPLETE_CONFERENCE);
					break;

				case CONFERENCE:
					Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_CANNOT_TRANSFER_CONFERENCE);
					break;

				default:
					displayError(operation, details);
					break;
			}
		}
		
		private void duplicateCrmRecord(CRMRecordValue record) {
			if (Five9OptionPane.showConfirmDialog(controller.getDialog(), Messages.MSG_ATTACH_DUP_CRM_TO_CALL, Five9OptionPane.Button.NO, Five9OptionPane.YES_NO) == Five9OptionPane.Button.YES) {
				callback.setCRMRecord(record);
			}
		}

		private void similarCrmRecord(Collection<CRMRecordValue> records) {
			// Only the first similar record is offered for attachment; an empty collection throws
			// NoSuchElementException from next().
			duplicateCrmRecord(records.iterator().next());
		}
		
	}

	/**
	 * Begins a one- or two-phase transfer; failure returns the state to NONE. The request
	 * arguments are kept in fields so a DNC override or a CRM record choice can re-run the same
	 * request through addressExecutor.
	 */
	private abstract class BeginTransferExecutor extends BaseTransferRequestListener {
		private final AddressExecutor addressExecutor = new AddressExecutorImpl();

		private Address address;

		private int timeout;
		private long dispositionId;
		private long dispositionTimeout;

		protected BeginTransferExecutor(String operation) {
			super(operation, TransferState.NONE);
		}

		/**
		 * The arguments are stored before executing because AddressExecutorImpl reads them from
		 * these fields, including on later retries.
		 */
		public void execute(Address address, final int timeout, final long dispositionId, final long dispositionTimeout) {
			this.timeout = timeout;
			this.dispositionId = dispositionId;
			this.dispositionTimeout = dispositionTimeout;
			addressExecutor.execute(address);
		}

		@Override
		public void done(Object value) {
			LOG.entering("done", value);
			
			controller.close();
		}

		@Override
		protected void doFailed(final ErrorCause error, final Throwable details) {
			switch (error) {
				case DNC_NUMBER:
					// An agent allowed to dial DNC numbers is asked to confirm and the request is
					// re-sent; otherwise a warning is shown and the state stays NONE from
					// failed().
					if (callback.getAgentCallback().getPermissions().canDialDNC()) {
						restartTransfer();
					}
					else {
						Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.ERR_DNC_NUMBER);
					}
					break;

				case SEE_EXCEPTION:
					handleTransferException(details);
					break;

				default:
					super.doFailed(error, details);
					break;
			}
		}

		protected abstract void doExecute(final Address address, final int timeout, final long dispositionId, final long dispositionTimeout, RequestListener<Object> listener);

		private void restartTransfer() {
			if (JOptionPane.showConfirmDialog(
					controller.getDialog(),
					Messages.WARN_DNC_NUMBER,
					UIManager.getString("OptionPane.titleText"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Turns off the DNC check on the address last executed, then re-sends the request
				// with the same timeout and disposition.
				address.getExternal().setCheckDNC(false);
				addressExecutor.execute(address);
			}
			else {
				setTransferState(TransferState.NONE);
			}
		}

		/**
		 * SEE_EXCEPTION is handled only for multiple CRM matches; any other details type throws
		 * IllegalArgumentException.
		 */
		private void handleTransferException(final Throwable details) {
			if (details instanceof MultipleCRMLookupException)
				selectCrmAndTransfer(((MultipleCRMLookupException) details).getCRMLookupResult());
			else
				throw new IllegalArgumentException();
		}

		private void selectCrmAndTransfer(CRMLookupResult crmLookupResult) {
			// Passes addressExecutor along so the transfer can be re-run with the address produced
			// by the record selection.
			SelectCRMRecordControllerImpl.selectCrmAndExecute(callback.getAgentCallback(), address, crmLookupResult, getProcessButtonTitle(), controller.getDialog(), addressExecutor);
		}

		private class AddressExecutorImpl implements AddressExecutor {
			@Override
			public void execute(Address address) {
				// Records each executed address so that a DNC restart or a CRM selection acts on
				// the latest one.
				BeginTransferExecutor.this.address = address;
				doExecute(address, timeout, dispositionId, dispositionTimeout, BeginTransferExecutor.this);
			}
		}
	}

	private class BeginOnePhaseTransferExecutor extends BeginTransferExecutor {

		public BeginOnePhaseTransferExecutor() {
			super(Strings.TXT_TRANSFER_CALL);
		}

		@Override
		public void done(Object value) {
			LOG.entering("done", value);
			
			controller.close();
		}

		@Override
		protected void doExecute(final Address address, final int timeout, final long dispositionId, final long dispositionTimeout, RequestListener<Object> listener) {
			callback.beginOnePhaseTransfer(address, timeout, dispositionId, dispositionTimeout, listener);
		}
	}

	/**
	 * On success it does not close: it moves to READY_TO_COMPLETE, which relabels the process
	 * button as completing the transfer and enables the dialpad.
	 */
	private class BeginTwoPhaseTransferExecutor extends BeginTransferExecutor {

		public BeginTwoPhaseTransferExecutor() {
			super(Strings.LABEL_BEGIN_TRANSFER);
		}

		@Override
		public void done(Object value) {
			LOG.entering("done", value);
			
			hideProgressMonitor();
			setTransferState(TransferState.READY_TO_COMPLETE);
		}

		@Override
		protected void doExecute(final Address address, final int timeout, final long dispositionId, final long dispositionTimeout, RequestListener<Object> listener) {
			callback.beginTwoPhaseTransfer(address, timeout, dispositionId, dispositionTimeout, listener);
		}
	}

	/**
	 * A failed completion goes back to READY_TO_COMPLETE so the agent can retry. Success sets
	 * COMPLETED before closing, so dialogClosed does not cancel the finished transfer.
	 */
	private class CompleteTwoPhaseTransferRequestListener extends BaseTransferRequestListener {

		public CompleteTwoPhaseTransferRequestListener() {
			super(Strings.LABEL_COMPLETE_TRANSFER, TransferState.READY_TO_COMPLETE);
		}

		@Override
		public void done(Object value) {
			LOG.entering("done", value);
			
			hideProgressMonitor();
			setTransferState(TransferState.COMPLETED);
			controller.close();
		}
	}

}
