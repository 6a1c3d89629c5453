/*
 * Builds and backs a preferences tab for statistics settings (shift start hour, time zone, time
 * range, time format, sleeping-campaign visibility), the UI locale, and live controls for the
 * integrated softphone's mute, speaker and microphone levels and microphone gain and echo
 * processing. The constructor reads the domain locales and softphone flags, builds the Swing
 * panel, registers a softphone listener, and then fills the controls from SettingsManager, the
 * softphone and the stored locale. Softphone controls act on the softphone at once. apply() pushes
 * the statistics settings to SettingsManager, stores the locale and records the current softphone
 * values. closed() unregisters both listeners and writes the recorded softphone values back, so
 * softphone changes made after the last apply are undone. SettingsManager notifications reload the
 * statistics controls while the tab is open.
 */
package com.syratec.cc.ui.supervisor.settings.dialogs;

import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.Time;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.spi.CCSupervisorSPIImpl;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.UILocalizationHelper;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.SoftphoneListenerAdapter;
import com.syratec.cc.ui.supervisor.dialogs.PreferencesTab;
import com.syratec.cc.ui.supervisor.settings.SettingsListener;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.cc.ui.supervisor.settings.TimeFormat;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.LocaleUtils;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Getter;
import com.syratec.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.log4j.Logger;

/**
 * Implements PreferencesTab so the dialog can call getContent, getTitle, apply and closed, and
 * SettingsListener so SettingsManager can call settingsChanged while the tab is registered.
 */
public class SettingsTab implements PreferencesTab, SettingsListener {
	
	/**
	 *                  CONSTANTS
	 */

	private static final String HOUR_ONLY_FORMAT_12 = "hh a";
	/**
	 * The hours word is quoted so SimpleDateFormat prints it literally after the two-digit hour.
	 * In an English locale the 12-hour pattern shows hour 14 as "02 PM".
	 */
	private static final String HOUR_ONLY_FORMAT_24 = "HH '" + Strings.TEXT_HOURS + "'";

	/**
	 * Root panel returned by getContent. It also serves as the parent for the locale-change
	 * message and is revalidated after the spinner format changes.
	 */
	private JPanel content;

	/**
	 * Locale ids the tab may offer; loadLocales drops any domain locale whose id is not in this
	 * set.
	 */
	private static final Set<String> ALLOWED_LOCALES = new HashSet<String>();

	static {
		ALLOWED_LOCALES.add("en");
		ALLOWED_LOCALES.add("en-US");
		ALLOWED_LOCALES.add("de");
		ALLOWED_LOCALES.add("es");
		ALLOWED_LOCALES.add("fr");
		ALLOWED_LOCALES.add("fr-CA");
		ALLOWED_LOCALES.add("pl");
		ALLOWED_LOCALES.add("pt-BR");
	}

	/**
	 * Holds a Date, of which only the hour of day is read back in apply.
	 */
	private JSpinner shiftStartEdit;
	/**
	 * Items are time zone id strings, so selecting and applying work on plain ids.
	 */
	private JComboBox timeZoneEdit;
	private JComboBox timeRangeEdit;
	private JComboBox timeFormatEdit;
	private JCheckBox showSleepingCampaignsInOutboundCampaignMgrCheckbox;

	// softphone related
	private JCheckBox cbMute;
	/**
	 * Both sliders span 0 to 100 and send their value to the softphone only once the user releases
	 * the knob.
	 */
	private JSlider speakersVolumeSlider;
	private JSlider microphoneLevelSlider;
	private JCheckBox cbMicrophoneAgc;
	private JCheckBox cbMicrophoneAec;
	
	// initial values for rollback
	private boolean muteInitialValue;
	private int speakersInitialValue;
	private int microphoneInitialValue;
	private boolean micAgcInitialValue;
	private boolean micAecInitialValue;

	/**
	 * Kept in a field so closed() can unregister the same instance.
	 */
	private final SoftphoneListenerImpl softphoneListener;

	/**
	 * Domain locales whose ids pass ALLOWED_LOCALES. loadLocales fills it before createUI so
	 * createLocalesCombo and the stored-locale lookups can read it.
	 */
	Set<LocaleValue> domainLocales;

	private JComboBox<String> cbLocale;
	/**
	 * Domain softphone flags read by the isMic helpers. Flag 0 marks microphone processing as
	 * domain-controlled, and flags 1 and 2 hold the AGC and AEC values.
	 */
	private final long softphoneDefaultFlags;

	/**
	 * Order matters here. domainLocales and softphoneDefaultFlags must be set before createUI,
	 * which builds the locale combo and enables the AGC/AEC boxes from them. The controls must
	 * exist before the listener is registered and before the load methods fill them.
	 */
	public SettingsTab(CCSupervisor supervisor) {
		Log.entering(LOG, SettingsTab.class, "<init>");

		loadLocales(supervisor.getDomainLocales());
		softphoneDefaultFlags = supervisor.getSoftphoneDefaultFlags();

		createUI();
		StatisticsSettings statisticSettings = SettingsManager.getInstance().getSettings();

		softphoneListener = new SoftphoneListenerImpl();
		supervisor.addSoftphoneListener(softphoneListener);

		// Selecting the stored time format also fires the format combo's item listener, which sets
		// the spinner format; loadSettings sets it directly as well.
		loadSettings(statisticSettings);
		loadSoftphoneSettings();
		loadLocalizationSettings();

		// Registered last; closed() removes it, so notifications stop only once the tab is closed.
		SettingsManager.getInstance().addListener(this);
	}

	private static final Logger LOG = Logger.getLogger(SettingsTab.class);

	/**
	 * Places a header (icon above a 2-pixel etched line) at the top of content and the edit grid
	 * in the centre.
	 */
	private void createUI() {
		content = new JPanel();
		content.setLayout(new BorderLayout());
		content.setBorder(new EmptyBorder(UIConstants.INSETS));
		
		JPanel title = new JPanel();
		SpringLayout layout = new SpringLayout();
		title.setLayout(layout);
		
		JLabel icon = new JLabel(
			CCImageCache.getSingleton().getIcon(
				"resources/images/user_big.png"
			)
		);
		
		title.add(icon);
		JPanel line = new JPanel();
		line.setBorder(BorderFactory.createEtchedBorder());
		line.setMinimumSize(new Dimension(100, 2));
		line.setPreferredSize(new Dimension(100, 2));
		
		title.add(line);
		content.add(BorderLayout.NORTH, title);
		Component edit = createEditPanel();
		content.add(BorderLayout.CENTER, edit);        
		
	    layout.putConstraint("North", line, 7, "South", icon);
	    layout.putConstraint("East", line, 0, "East", title);
	    layout.putConstraint("West", line, 0, "West", title);
	    layout.putConstraint("South", title, 7, "South", line);
	}

	/**
	 * Lays out a two-column GridBagLayout with one setting per row. Labels get weight 10 against 1
	 * for the editors. The single GridBagConstraints is reused, so each row changes only what
	 * differs from the row before and inherits everything else.
	 */
	private Component createEditPanel() {
		JPanel edit = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// shift start

		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 7;
		c.weightx = 10;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = UIConstants.FIRST_INSETS;
		JLabel shiftStartLabel = new JLabel(com.syratec.constants.client.supervisor.UIConstants.LABEL_SHIFT_START);
		edit.add(shiftStartLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		shiftStartEdit = createTimeEdit();
		edit.add(shiftStartEdit, c);
		shiftStartLabel.setLabelFor(shiftStartEdit);

		// time zone

		c.gridx = 0;
		c.gridy++;
		c.weightx = 10;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UIConstants.SMALL_INSETS;
		JLabel timeZoneLabel = new JLabel(com.syratec.constants.client.supervisor.UIConstants.LABEL_TIME_ZONE);
		edit.add(timeZoneLabel, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		timeZoneEdit = createTimeZoneCombo();
		edit.add(timeZoneEdit, c);
		timeZoneLabel.setLabelFor(timeZoneEdit);

		// time range

		c.gridx = 0;
		c.gridy++;
		c.weightx = 10;
		JLabel timeRangeLabel = new JLabel(com.syratec.constants.client.supervisor.UIConstants.LABEL_TIME_RANGE);
		edit.add(timeRangeLabel, c);

		c.gridx++;
		c.weightx = 1;
		timeRangeEdit = createTimeRangeCombo();
		edit.add(timeRangeEdit, c);
		timeRangeLabel.setLabelFor(timeRangeEdit);

		// time format

		c.gridx = 0;
		c.gridy++;
		c.weightx = 10;
		JLabel timeFormatLabel = new JLabel(Translator.label(com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_TIME_FORMAT));
		edit.add(timeFormatLabel, c);

		c.gridx++;
		c.weightx = 1;
		timeFormatEdit = createTimeFormatCombo();
		edit.add(timeFormatEdit, c);
		timeFormatLabel.setLabelFor(timeFormatEdit);

		// This checkbox spans both columns. gridwidth stays 2 for the following rows until the
		// speakers row sets it back to 1.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 2;
		c.insets = new Insets(14, 7, 7, 7);
		edit.add(
			showSleepingCampaignsInOutboundCampaignMgrCheckbox = UIUtils
				.createCheckBoxWithoutBorder(com.syratec.cc.ui.i18n.supervisor.Strings.CHECK_SHOW_SLEEPING_CAMPAIGNS_IN_OUTBOUND_CAMPAIGN_MGR),
			c
		);

        // locale
		
        c.gridx = 0;
        c.gridy++;
        c.weightx = 10;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = UIConstants.SMALL_INSETS;
        JLabel localeLabel = new JLabel(Translator.label(Strings.TEXT_LOCALE));
        edit.add(localeLabel, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cbLocale = createLocalesCombo();
        edit.add(cbLocale, c);
        localeLabel.setLabelFor(cbLocale);
		
	// softphone specific stuff

		c.gridx = 0;
		c.gridy++;
		c.weightx = 10;
		c.insets = new Insets(14, 7, 7, 7);
		c.ipady = 4;
		edit.add(new JSeparator(), c);

		c.gridx = 0;
		c.gridy++;
		c.ipady = 0;
		cbMute = UIUtils.createCheckBoxWithoutBorder(com.syratec.cc.ui.i18n.supervisor.Strings.LABEL_MUTE);
		edit.add(cbMute, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 10;
		c.gridwidth = 1;
		c.insets = new Insets(7, 7 ,7, 7);
		JLabel speakersLabel = new JLabel(Translator.label(com.syratec.cc.ui.i18n.supervisor.Strings.LABEL_SPEAKERS));
		edit.add(speakersLabel, c);

		c.gridx++;
		c.weightx = 1;
		speakersVolumeSlider = createSlider();
		edit.add(speakersVolumeSlider, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 10;
		JLabel microphoneLabel = new JLabel(Translator.label(com.syratec.cc.ui.i18n.supervisor.Strings.LABEL_MICROPHONE));
		edit.add(microphoneLabel, c);

		c.gridx++;
		c.weightx = 1;
		microphoneLevelSlider = createSlider();
		edit.add(microphoneLevelSlider, c);

		// microphone digital signal processing
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 2;
		cbMicrophoneAgc = UIUtils.createCheckBoxWithoutBorder(Strings.CHECK_ENABLE_AUTOMATIC_GAIN_CONTROL);
		edit.add(cbMicrophoneAgc, c);
		c.gridy++;
		cbMicrophoneAec = UIUtils.createCheckBoxWithoutBorder(Strings.CHECK_ENABLE_ACOUSTIC_ECHO_CANCELLATION);
		edit.add(cbMicrophoneAec, c);
		//mic AGC and AEC checkboxes set invisible if not supported even for integrated phone
		// disable microphone gain control and echo cancelling for external phones
		if (!SoftphoneHolder.getInstance().isIntegratedPhone()) {
			// disable volume controls for non-integrated phones
			cbMute.setEnabled(false);
			// For a non-integrated phone, the volume and mute controls stay visible but disabled,
			// and the AGC/AEC boxes are hidden. loadSoftphoneSettings also skips filling them, so
			// they keep their initial values.
			speakersLabel.setEnabled(false);
			speakersVolumeSlider.setEnabled(false);
			microphoneLabel.setEnabled(false);
			microphoneLevelSlider.setEnabled(false);
			cbMicrophoneAgc.setVisible(false);
			cbMicrophoneAec.setVisible(false);
		}
		//disable checkboxes if overriden by domain value
		else {
			// For the integrated phone, each box is disabled when the domain flags control it and
			// is shown only if the softphone reports support for it.
			cbMicrophoneAgc.setEnabled(!isMicAgcDomainOverriden());
			cbMicrophoneAgc.setVisible(SoftphoneHolder.getInstance().isMicAgcSupported());
			cbMicrophoneAec.setEnabled(!isMicAecDomainOverriden());
			cbMicrophoneAec.setVisible(SoftphoneHolder.getInstance().isMicAecSupported());
		}

		// listeners
		
		speakersVolumeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Ignores intermediate drag events, so the softphone receives one value per
				// release rather than every step.
				if (!source.getValueIsAdjusting()) {
					Softphone softphone = SoftphoneHolder.getInstance();
					// Skipping the call when the softphone already has this value breaks the echo.
					// When SoftphoneListenerImpl sets the slider from a notification, this
					// listener fires again but finds nothing to send. Nothing is sent while the
					// phone is unregistered.
					if (softphone.isRegistered() && softphone.getSpeakersVolume() != speakersVolumeSlider.getValue()) {
						softphone.setSpeakersVolume(speakersVolumeSlider.getValue());
					}
				}
			}
		});

		microphoneLevelSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				if (!source.getValueIsAdjusting()) {
					Softphone softphone = SoftphoneHolder.getInstance();
					if (softphone.isRegistered() && softphone.getMicrophoneVolume() != microphoneLevelSlider.getValue()) {
						softphone.setMicrophoneVolume(microphoneLevelSlider.getValue());
					}
				}
			}
		});

		cbMute.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Guards against the field being unset when the event arrives; the change is
				// applied to the softphone at once rather than on apply.
				if (cbMute == null) {
					return;
				}
				SoftphoneHolder.getInstance().setMute(cbMute.isSelected());
			}
		});
		
		cbMicrophoneAgc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbMicrophoneAgc == null) {
					return;
				}
				SoftphoneHolder.getInstance().setMicAgc(cbMicrophoneAgc.isSelected());
			}
		});

		cbMicrophoneAec.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbMicrophoneAec == null) {
					return;
				}
				SoftphoneHolder.getInstance().setMicAec(cbMicrophoneAec.isSelected());
			}
		});

		// The empty filler panel gets weighty 1 and absorbs the spare vertical space, which keeps
		// the rows packed at the top.
		c.gridy++;
		c.weighty = 1;
		c.gridwidth = 1;
		edit.add(new JPanel(), c);

		return edit;
	}

	/**
	 * Scale of 0 to 100, with major ticks every 10 and minor ticks every 5. Initial value 0 until
	 * loadSoftphoneSettings fills it.
	 */
	private static JSlider createSlider() {
		JSlider slider = new JSlider(0, 100, 0);
		slider.setMajorTickSpacing(10);
		slider.setMinorTickSpacing(5);
		slider.setPaintTicks(true);
		return slider;
	}

	/**
	 * Lists every id from TimeZone.getAvailableIDs, sorted by its offset at the moment of
	 * creation. Collections.sort is stable, so zones with equal offsets keep the getAvailableIDs
	 * order. The offset difference fits in an int because each offset lies within one day of
	 * milliseconds.
	 */
	private static JComboBox createTimeZoneCombo() {
		// One instant is captured so the sort and every rendered label use the same offsets and
		// daylight-time state.
		final long now = System.currentTimeMillis();
		final Date nowDate = new Date(now);

		List<String> ids = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
		Collections.sort(ids, new Comparator<String>() {
			@Override
			public int compare(String id1, String id2) {
				return TimeZone.getTimeZone(id1).getOffset(now) - TimeZone.getTimeZone(id2).getOffset(now);
			}
		});

		JComboBox result = new JComboBox(ids.toArray());

		result.setRenderer(new BasicComboBoxRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				TimeZone tz = TimeZone.getTimeZone(value.toString());
				boolean dst = tz.inDaylightTime(nowDate);
				int offset = tz.getOffset(now);
				// Hours truncate toward zero and minutes use the absolute remainder. An offset of
				// -12,600,000 ms gives h = -3 and m = abs(-210 % 60) = 30, rendered as
				// "(GMT-03:30)". An offset of 20,700,000 ms gives "(GMT+05:45)".
				int h = offset / (60 * 60 * 1000);
				int m = Math.abs((offset / (60 * 1000)) % 60);
				String tzStr = String.format("(GMT%+03d:%02d) %s, %s", h, m, value.toString(), tz.getDisplayName(dst, TimeZone.SHORT));
				return super.getListCellRendererComponent(list, tzStr, index, isSelected, cellHasFocus);
			}
		});
		return result;
	}

	/**
	 * Spinner of Dates stepping by hour of day with no lower or upper bound, starting at the
	 * current time until loadSettings replaces it.
	 */
	private static JSpinner createTimeEdit() {
		JSpinner result = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.HOUR_OF_DAY));
		UIUtils.setSpinnerEditable(result, false);
		return result;
	}

	private static String getRangeDisplayName(TimeRange range) {
		return com.syratec.cc.ui.supervisor.Translator.getInstance().translateTimeRange(range);
	}

	/**
	 * Items are the TimeRange values themselves, shown through the translator's display names, so
	 * apply can cast the selection straight back to TimeRange.
	 */
	private static JComboBox createTimeRangeCombo() {
		JComboBox result = new JComboBox(TimeRange.VALUES.toArray());
		UIUtils.setComboBoxDisplayStringGetter(result, new Getter<TimeRange, String>() {
			@Override
			public String get(TimeRange range) {
				return getRangeDisplayName(range);
			}
		});
		return result;
	}

	/**
	 * Offers the two shared NamedTimeFormat items. Changing the selection immediately reformats
	 * the shift start spinner.
	 */
	private JComboBox createTimeFormatCombo() {
		DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
		cbModel.addElement(NamedTimeFormat.TF_12_HOUR_BASED);
		cbModel.addElement(NamedTimeFormat.TF_24_HOUR_BASED);
		JComboBox cb = new JComboBox(cbModel);

		cb.addItemListener(new ItemListener() {
			// Reads the combo's current selection rather than the event item, so the deselect and
			// select events of one change both apply the newly chosen format.
			public void itemStateChanged(ItemEvent e) {
				TimeFormat tf = ((NamedTimeFormat)timeFormatEdit.getSelectedItem()).getTimeFormat();
				setShiftStartEditFormat(tf);
			}
		});

		return cb;
	}

	/**
	 * Returns the shared combo items for the two known formats so setSelectedItem matches them.
	 * Any other value gets a new item with a null display name.
	 */
	private NamedTimeFormat getNamedTimeFormat(TimeFormat timeFormat) {
		switch (timeFormat) {
			case TF_12_HOUR_BASED:
				return NamedTimeFormat.TF_12_HOUR_BASED;
			case TF_24_HOUR_BASED:
				return NamedTimeFormat.TF_24_HOUR_BASED;
		}
		return new NamedTimeFormat(timeFormat);
	}
	
	@Override
	public boolean apply() {
		Log.entering(LOG, SettingsTab.class, "apply");

		// Only the hour survives. getHours reads it in the JVM default time zone, the same zone as
		// the Calendar used by loadSettings, so the hour round-trips.
		Time timeShift = new Time(((Date) shiftStartEdit.getValue()).getHours(), 0, 0);
		TimeZone timeZone = TimeZone.getTimeZone((String) timeZoneEdit.getSelectedItem());
		TimeRange timeRange = (TimeRange) timeRangeEdit.getSelectedItem();
		TimeFormat timeFormat = ((NamedTimeFormat)timeFormatEdit.getSelectedItem()).getTimeFormat();
		boolean showSleepingCampaignsInOutboundCampaignMgr = showSleepingCampaignsInOutboundCampaignMgrCheckbox.isSelected();

		// save settings
		StatisticsSettings newSettings = new StatisticsSettings(timeShift, timeZone, timeRange, timeFormat, showSleepingCampaignsInOutboundCampaignMgr, SettingsManager
				.getInstance().getSettings().getRollingTimePeriod());
		// The rolling time period has no editor in this tab, so it is copied from the current
		// settings unchanged.
		SettingsManager.getInstance().apply(newSettings);
		
		// Recording the current softphone values makes them the new rollback target, so closing
		// after apply keeps them. For domain-controlled AGC or AEC, the domain value is recorded
		// instead of the softphone state.
		if (SoftphoneHolder.getInstance().isIntegratedPhone()) {
			
			// save slider values as initial ones for next possible rollbacks
			muteInitialValue = SoftphoneHolder.getInstance().isMute();
			speakersInitialValue = SoftphoneHolder.getInstance().getSpeakersVolume();
			microphoneInitialValue = SoftphoneHolder.getInstance().getMicrophoneVolume();
			micAgcInitialValue = isMicAgcDomainOverriden() ? isMicAgcDomainValue() : SoftphoneHolder.getInstance().isMicAgcOn();
			micAecInitialValue = isMicAecDomainOverriden() ? isMicAecDomainValue() : SoftphoneHolder.getInstance().isMicAecOn();
		}

		saveLocalizationSettings();

		// Returns true even when storing the locale fails, because that failure is only logged.
		return true;
	}

	@Override
	public void closed() {
		Log.entering(LOG, SettingsTab.class, "closed");
		SettingsManager.getInstance().removeListener(this);
		CCSupervisorSPIImpl.getInstance().removeSoftphoneListener(softphoneListener);

		// restore initial softphone values
		SoftphoneHolder.getInstance().setMute(muteInitialValue);
		// All recorded values are written back, even unchanged ones. AGC and AEC are skipped when
		// flag 0 marks them as domain-controlled.
		if (!isMicAgcDomainOverriden()) {
			SoftphoneHolder.getInstance().setMicAgc(micAgcInitialValue);
		}
		if (!isMicAecDomainOverriden()) {
			SoftphoneHolder.getInstance().setMicAec(micAecInitialValue);
		}
		SoftphoneHolder.getInstance().setSpeakersVolume(speakersInitialValue);
		SoftphoneHolder.getInstance().setMicrophoneVolume(microphoneInitialValue);
	}

	@Override
	public Component getContent() {
		return content;
	}

	@Override
	public String getTitle() {
		return com.syratec.constants.client.supervisor.UIConstants.TAB_GENERAL;
	}
	
	/**
	 * cal.clear() resets every field to the epoch, so the spinner holds the stored hour with
	 * minutes and seconds at 0. For example, hour 7 gives 07:00 local time. Used both at
	 * construction and on every settingsChanged.
	 */
	private void loadSettings(StatisticsSettings settings) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, settings.getTimeShift().getHour());
		shiftStartEdit.setValue(cal.getTime());
		// Selects by id string to match the combo items.
		timeZoneEdit.setSelectedItem(settings.getTimeZone().getID());
		timeRangeEdit.setSelectedItem(settings.getTimeRange());
		timeFormatEdit.setSelectedItem(getNamedTimeFormat(settings.getTimeFormat()));
		showSleepingCampaignsInOutboundCampaignMgrCheckbox.setSelected(settings.getShowSleepingCampaignsInOutboundCampaignMgr());
		setShiftStartEditFormat(settings.getTimeFormat());
	}
	
	/**
	 * Only an integrated phone is read. The same value feeds both the rollback field and its
	 * control, so an untouched tab restores exactly what it found.
	 */
	private void loadSoftphoneSettings() {
		if (SoftphoneHolder.getInstance().isIntegratedPhone()) {
			muteInitialValue = SoftphoneHolder.getInstance().isMute();
			speakersInitialValue = SoftphoneHolder.getInstance().getSpeakersVolume();
			microphoneInitialValue = SoftphoneHolder.getInstance().getMicrophoneVolume();
			micAgcInitialValue = isMicAgcDomainOverriden() ? isMicAgcDomainValue() : SoftphoneHolder.getInstance().isMicAgcOn();
			micAecInitialValue = isMicAecDomainOverriden() ? isMicAecDomainValue() : SoftphoneHolder.getInstance().isMicAecOn();

			cbMute.setSelected(muteInitialValue);
			speakersVolumeSlider.setValue(speakersInitialValue);
			microphoneLevelSlider.setValue(microphoneInitialValue);
			cbMicrophoneAgc.setSelected(micAgcInitialValue);
			cbMicrophoneAec.setSelected(micAecInitialValue);
		}
	}

	/**
	 * loads allowed list of locales from configured domain list
	 * 
	 * @param locales full list of locales defined for default domain
	 */
	void loadLocales(Set<LocaleValue> locales) {
		// Builds a new set each call. The locale combo is built from it only once, in createUI.
		domainLocales = new HashSet<LocaleValue>();
		for (LocaleValue locale : locales) {
			if (ALLOWED_LOCALES.contains(locale.getLocaleId())) {
				domainLocales.add(locale);
			}
		}
	}

	private void loadLocalizationSettings() {
		// With no stored locale, index -1 clears the selection, and saveLocalizationSettings then
		// stores nothing.
		String storedLocale = UILocalizationHelper.getStoredLocale(domainLocales);
		if (storedLocale != null) {
			cbLocale.setSelectedItem(storedLocale);
		}
		else {
			cbLocale.setSelectedIndex(-1);
		}
	}

	private void saveLocalizationSettings() {
		String selectedLocale = (String) cbLocale.getSelectedItem();
		if (selectedLocale != null) {
			// The locale is stored with content as the parent component. An
			// IllegalArgumentException is caught and logged so apply still completes.
			Locale locale = LocaleUtils.getLocaleByLocaleId(selectedLocale);
			try {
				UILocalizationHelper.storeLocale(content, locale, domainLocales, Messages.MSG_DEFAULT_LOCALE_CHANGED);
			}
			catch (IllegalArgumentException e) {
				LOG.warn("Error saving localization settings: " + e.getMessage());
			}
		}
	}

	/**
	 * Any TimeFormat other than the two handled cases leaves the spinner format unchanged.
	 * validate() re-lays out the panel because the spinner text width can change.
	 */
	private void setShiftStartEditFormat(TimeFormat tf) {
		switch (tf) {
			case TF_12_HOUR_BASED:
				UIUtils.setSpinnerFormat(shiftStartEdit, new SimpleDateFormat(HOUR_ONLY_FORMAT_12));
				break;
			case TF_24_HOUR_BASED:
				UIUtils.setSpinnerFormat(shiftStartEdit, new SimpleDateFormat(HOUR_ONLY_FORMAT_24));
				break;
		}
		content.validate();
	}

	/**
	 * Reloads only the statistics controls from SettingsManager, which replaces any unsaved edits
	 * in them; locale and softphone controls are left untouched.
	 */
	@Override
	public void settingsChanged() {
		Log.entering(LOG, SettingsTab.class, "settingsChanged");
		loadSettings(SettingsManager.getInstance().getSettings());
	}

	/**
	 * Combo item that pairs a TimeFormat with its display text, which toString supplies to the
	 * default renderer. equals and hashCode use only timeFormat, so items with the same format are
	 * equal whatever their name.
	 */
	private static class NamedTimeFormat {
		private static NamedTimeFormat TF_12_HOUR_BASED = new NamedTimeFormat(TimeFormat.TF_12_HOUR_BASED, com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_TIME_FORMAT_12_HOUR);
		private static NamedTimeFormat TF_24_HOUR_BASED = new NamedTimeFormat(TimeFormat.TF_24_HOUR_BASED, com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_TIME_FORMAT_24_HOUR);

		private final TimeFormat timeFormat;
		private String displayName;
		
		public NamedTimeFormat(TimeFormat timeFormat) {
			this.timeFormat = timeFormat;
		}
		
		public NamedTimeFormat(TimeFormat timeFormat, String displayName) {
			this.timeFormat = timeFormat;
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		public TimeFormat getTimeFormat() {
			return timeFormat;
		}

		@Override
		public int hashCode() {
			// Hashes timeFormat alone, consistent with equals.
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + ((timeFormat == null) ? 0 : timeFormat.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final NamedTimeFormat other = (NamedTimeFormat) obj;
			if (timeFormat == null) {
				if (other.timeFormat != null)
					return false;
			}
			else if (!timeFormat.equals(other.timeFormat))
				return false;
			return true;
		}
	}

	/**
	 * Keeps the controls in step with softphone changes made elsewhere. It also updates the
	 * rollback values, so closed() does not revert those outside changes.
	 */
	private class SoftphoneListenerImpl extends SoftphoneListenerAdapter {

		@Override
		public void speakerVolumeChanged(int volume) {
			// The value check keeps a notification that repeats the slider's value from rewriting
			// speakersInitialValue.
			if (speakersVolumeSlider != null && speakersVolumeSlider.getValue() != volume) {
				speakersVolumeSlider.setValue(volume);
				speakersInitialValue = volume;
			}
		}

		@Override
		public void microphoneVolumeChanged(int volume, boolean muted) {
			if (microphoneLevelSlider != null) {
				if (microphoneLevelSlider.getValue() != volume) {
					microphoneLevelSlider.setValue(volume);
					microphoneInitialValue = volume;
				}
			}
			// The mute box follows the muted flag on every microphone notification, whether or not
			// the volume changed; muteInitialValue is not updated here.
			if (cbMute != null) {
				cbMute.setSelected(muted);
			}
		}
	}

	/**
	 * Flag 0 marks AGC as set by the domain; isMicAgcDomainValue then supplies the value.
	 */
	private boolean isMicAgcDomainOverriden() {
		return FlagsUtil.isSet(softphoneDefaultFlags, 0);
	}

	/**
	 * Flag 1 holds the domain's AGC on/off value.
	 */
	private boolean isMicAgcDomainValue() {
		return FlagsUtil.isSet(softphoneDefaultFlags, 1);
	}

	private boolean isMicAecDomainOverriden() {
		return FlagsUtil.isSet(softphoneDefaultFlags, 0);
	}

	/**
	 * Flag 2 holds the domain's AEC on/off value.
	 */
	private boolean isMicAecDomainValue() {
		return FlagsUtil.isSet(softphoneDefaultFlags, 2);
	}

	/**
	 * Creates  combo box with list of locale IDs. If list of locales is empty combo box is also empty.
	 *
	 * @return combo box with all availabe locales
	 */
	public JComboBox<String> createLocalesCombo() {
		JComboBox<String> result = new JComboBox<>();

		// Items come from domainLocales, so this must run after loadLocales. HashSet iteration
		// decides the item order.
		Collection<String> locales = new ArrayList<>();
		for (LocaleValue locale : domainLocales) {
			locales.add(locale.getLocaleId());
		}

		Getter<String, String> localeFullNameGetter = new Getter<String, String>() {
			@Override
			public String get(String shortName) {
				return getLocaleCaptionByShortName(shortName);
			}
		};

		ComboBoxModel<String> model = new DefaultComboBoxModel<String>(locales.toArray(new String[locales.size()]));
		result.setModel(model);

		// The renderer shows a friendly caption while the model keeps the raw id, which
		// setSelectedItem and saveLocalizationSettings work with.
		result.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {

				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setText(localeFullNameGetter.get((String)value));
				return this;
			}
		});

		return result;
	}

	/**
	 * Falls back to the id itself when no Locale is found for it or the lookup throws, so the
	 * combo never shows an empty entry for a known id; a null id stays null.
	 */
	private static String getLocaleCaptionByShortName(String shortName) {
		if(shortName == null) {
			return null;
		}
		try {
			Locale locale = LocaleUtils.getLocaleByLocaleId(shortName);
			if(locale == null) {
				return shortName; 
			}
			return UILocalizationHelper.getFriendlyLocaleName(locale);

		} catch (Exception e) {
			return shortName;
		}
	}
}
