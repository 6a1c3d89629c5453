/*
 * Polls the agent's callbacks once a second, after an initial delay, and opens an overdue-callback
 * dialog for each one that needs attention. A poll does nothing when voice is disabled, reminders
 * are off in user preferences, a voice task is active or activity is banned. Three in-memory
 * collections keyed by callback id track open dialogs, callbacks dismissed or already called, and
 * snooze end times; the dialog's callbacks and a window-close listener keep them current. A chime
 * loaded from the classpath plays at most once per poll.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.sound.SoundUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class CallbackReminder {
	
	private static final Logger LOG = Logger.getLogger(CallbackReminder.class);
	private static final String CLASSNAME = CallbackReminder.class.getSimpleName();
	
	private byte[] audioBytes;
	
	private final AgentCallback agentCallback;
	private final Collection<Long> visibleCallbacks = new HashSet<Long>();
	private final Collection<Long> dismissedCallbacks = new HashSet<Long>();
	private final Map<Long, Long> snoozedCallbacks = new HashMap<Long, Long>();

	/**
	 * Milliseconds before the first poll, with 3000 as the fallback value.
	 */
	private static final int initialDelay = CCUtilsLight.getIntPropertyValue("five9.agent.callback.initial_delay", 3000);
	
	public CallbackReminder(AgentCallback agentCallback) {
		Log.entering(LOG, CLASSNAME, "<init>", new Object[]{agentCallback});
		this.agentCallback = agentCallback;
		
		loadAudioFile();
		
		// A Swing Timer fires on the event dispatch thread, so check can create and show dialogs
		// directly.
		Timer timer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				check();
			}
		});
		timer.setInitialDelay(initialDelay);	
		timer.start();
	}
	
	private void loadAudioFile() {
		InputStream is = CCAgent.class.getClassLoader().getResourceAsStream("resources/audio/common/chimes.wav");
		// A missing resource leaves audioBytes null, which turns the chime off.
		if(is != null) {
			audioBytes = FileUtils.loadFile(is);
		}
	}
	
	private boolean needPlayAudio() {
		// The preference defaults to true when the user has not set it.
		return audioBytes != null 
				&& agentCallback.getUserPreferences().getBoolean("audio.overduecallback", true);
	}
	
	private void check() {
		if (!agentCallback.getPermissions().isVoiceEnabled())
			return;
		if (!agentCallback.getUserPreferences().getBoolean("callbacks.remind", true))
			return;
		if (agentCallback.getTaskManager().hasActiveVoiceTask() || agentCallback.isActivityBanned())
			return;

		boolean audioPlayed=false;
		for (final CallbackValue callback : agentCallback.getCallbackManager().getCallbacks()) {
			final Long id = callback.getId();
			
			if (!CCUtilsLight.isCallbackOverdue(callback))
				continue;
			
			// Once dismissed or called, a callback is not shown again for the lifetime of this
			// object.
			if (visibleCallbacks.contains(id)
					|| dismissedCallbacks.contains(id))
				continue;
			
			final Long snooze = snoozedCallbacks.get(id);
			// A 300000 ms snooze chosen at time T hides the callback until the clock passes T +
			// 300000.
			if (snooze != null && snooze > System.currentTimeMillis())
				continue;
				
			if (!OverdueCallbackDialog.isCallbackDataAvailable(callback, 
					agentCallback.getObjectsCache(), 
					agentCallback.getPersonalInfo().getPhoneNumberFormat())) {
				continue;
			}
				
			LOG.debug("Overdue callback found: " + callback);

			// The third argument compares whole minutes since epoch: due at 120000 and checked at
			// 150000 gives false (both minute 2), while checked at 200000 gives true.
			OverdueCallbackDialog ocd = new OverdueCallbackDialog(agentCallback, 
					callback, System.currentTimeMillis() / 60000 != callback.getDueDate() / 60000, 
					new OverdueCallbackDialog.Callback() {
				@Override
				public void makeCall(CallbackValue callback) {
					agentCallback.makeCallback(callback);
					dismissedCallbacks.add(callback.getId());
				}
				@Override
				public void snooze(CallbackValue callback, long snoozeInterval) {
					snoozedCallbacks.put(callback.getId(), System.currentTimeMillis() + snoozeInterval);
				}
				@Override
				public void dismiss(CallbackValue callback) {
					dismissedCallbacks.add(callback.getId());
				}
			});

			// Marked before showing so the next tick skips it; the mark is removed when the dialog
			// window closes.
			visibleCallbacks.add(id);
			ocd.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					visibleCallbacks.remove(id);
				}
			});
			ocd.setVisible(true);
			// Plays once per tick even when several dialogs open.
			if(!audioPlayed && needPlayAudio()){
				SoundUtils.playWav(audioBytes);
				audioPlayed =true;
			}
		}
	}

}
