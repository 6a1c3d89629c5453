/*
 * Connects the agent UI to the softphone manager through three parts. An action pops up a menu
 * with a hang-up item, and a dialpad callback sends DTMF digits through the manager. A connection
 * listener stops the softphone when the connection closes and restarts it when a later login
 * reconnects. The constructor hands the user preferences to the manager, and initialize is the
 * separate call that starts the manager's own initialization.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.SoftphoneManager;
import com.syratec.cc.ui.dialpad.DialpadCallback;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

public class SoftphoneController
{
	private static final Logger LOG = new Logger(SoftphoneController.class);

	private final SoftphoneManager softphoneManager;
	private final AgentCallback callback;
	private Action action;
	private JPopupMenu softphonePopupMenu;

	private final DialpadCallback dialpadCallback = new DialpadCallbackImpl();

	public SoftphoneManager getSoftphoneManager()
	{
		return softphoneManager;
	}

	public DialpadCallback getDialpadCallback()
	{
		return dialpadCallback;
	}

	public Action getAction()
	{
		return action;
	}

	SoftphoneController(SoftphoneManager softphoneManager, AgentCallback callback, Preferences userPrefs)
	{
		LOG.entering("<init>", new Object[]{softphoneManager, callback, userPrefs});

		this.softphoneManager = softphoneManager;
		this.callback = callback;

		this.softphoneManager.setUserPrefs(userPrefs);

		createActions();

		this.callback.addConnectionStateListener(new ConnectionStateListenerImpl());
	}

	void initialize()
	{
		softphoneManager.initialize();
	}

	private void createActions()
	{
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				getSoftphonePopupMenu().show((Component)e.getSource(), 0, -getSoftphonePopupMenu().getHeight());
			}
		};

		// The enabled state is set once here from usingSoftphone and is not updated by this class
		// afterwards.
		action.setEnabled(callback.usingSoftphone());
	}

	/**
	 * Built lazily on the first click and reused afterwards. The action shows it with a y offset
	 * of minus its height so that it opens above the clicked component.
	 */
	private JPopupMenu getSoftphonePopupMenu()
	{
		if (softphonePopupMenu == null) {
			softphonePopupMenu = new JPopupMenu();
			softphonePopupMenu.add(createHangupItem());
		}

		return softphonePopupMenu;
	}

	private JMenuItem createHangupItem()
	{
		JMenuItem hangupItem = new JMenuItem(UIConstants.TITLE_HUNG_UP);
		hangupItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.getTaskManager().hangupSoftphone();
			}
		});
		return hangupItem;
	}

	private class DialpadCallbackImpl implements DialpadCallback
	{
		public boolean usingSoftphone()
		{
			return callback.usingSoftphone();
		}

		public void sendDTMF(int digit)
		{
			softphoneManager.sendDTMF(digit);
		}
	}

	private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter
	{
		/**
		 * Whether the softphone was connected when the connection last closed; it is false until
		 * closed runs. The restart timer reads it to choose between hanging up and restarting the
		 * station.
		 */
		private boolean isSoftphoneConnected;

		public void onConnectionCreated(LoginType loginType)
		{
			LOG.entering("onConnectionCreated", new Object[]{loginType});

			// Only reconnections go on; the first login returns here without touching the
			// softphone.
			if (LoginType.isInitialLogin(loginType)) {
				return;
			}

			softphoneManager.notifyStatus();

			if (callback.usingSoftphone()) {
				softphoneManager.requestSIPProxies();

				if (softphoneManager.restartSoftphone()) {

					callback.setRestartingStation(true);

					// The Swing timer repeats every 10000 ms on the event thread until it sees the
					// softphone registered, then acts once and stops itself. For example, in
					// auto-hangup mode with no connection at close, it clears the restarting flag
					// and hangs up; otherwise it restarts the station.
					final Timer timer = new Timer(10000, null); // 10 seconds
					timer.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (softphoneManager.isRegistered()) {
								if (softphoneManager.isAutoHangupMode() && !isSoftphoneConnected) {
									callback.setRestartingStation(false);
									softphoneManager.hangupPhone();
								} else {
									callback.restartStation();
								}
								timer.stop();
							}
						}
					});
					timer.start();
				} else {
					// Shows the generic not-installed message when no start error is known, and
					// otherwise the variant formatted with that error.
					Five9OptionPane.showMessageDialog(
							callback.getMainFrame(),
							softphoneManager.getStartError() == null ? Messages.ERR_SOFTPHONE_NOT_INSTALLED :
							MessageFormat.format(Messages.ERR_SOFTPHONE_NOT_INSTALLED_WD, softphoneManager.getStartError()));
				}
			}
		}

		public void onConnectionClosed()
		{
			LOG.entering("onConnectionClosed");

			closed();
		}

		public void onForcedLogout()
		{
			LOG.entering("onForcedLogout");

			closed();
		}

		private void closed()
		{
			if (callback.usingSoftphone()) {
				// Recorded before stopSoftphone, so it reflects the state at the moment the
				// connection went away.
				isSoftphoneConnected = softphoneManager.isConnected();
				softphoneManager.stopSoftphone();
			}
			softphoneManager.notifyStatus();
		}
	}
}
