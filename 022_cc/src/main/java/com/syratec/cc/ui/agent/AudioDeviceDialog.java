/*
 * Shows a non-modal dialog where the user picks ring, speaker and microphone devices by list
 * position and toggles microphone gain control and echo cancellation. Construction fills the combo
 * boxes from the callback's device lists and sets the checkboxes from its flags. It then registers
 * a devices handler that refills the lists on the Swing event thread whenever the callback reports
 * a change. OK reads the chosen indices and checkbox states, unregisters the handler, disposes the
 * dialog and only then hands the values to onSelected. Cancel unregisters and disposes without
 * reporting anything. When the callback is not a softphone, the speaker and microphone combos are
 * disabled and never filled, and both checkboxes are hidden.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.AudioDeviceSelector;
import com.syratec.cc.ui.agent.sp.AudioDeviceHandler;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class AudioDeviceDialog extends JDialog {

    /**
     * Source of the device lists, current selections and capability flags, and receiver of the
     * result. init, setUI, updateDevices and both button listeners all read it, so it is assigned
     * before any of them run.
     */
    private AudioDeviceSelector callback;

    /**
     * Item order matches the callback's device lists, because the selected index is returned as
     * the device ID.
     */
    private JComboBox cbRingDevice;
    private JComboBox cbMicrophoneDevice;
    private JComboBox cbSpeakerDevice;
    private JCheckBox chMicAgc;
    private JCheckBox chMicAec;

    /**
     * Kept in a field so setVisible can make it the root pane's default button, which lets Enter
     * trigger OK.
     */
    private JButton defaultButton;

    public AudioDeviceDialog(Frame parent, AudioDeviceSelector callback) {
        super(parent);
        init(callback);
    }

    public AudioDeviceDialog(Dialog parent, AudioDeviceSelector callback) {
        super(parent);
        init(callback);
    }

    /**
     * Making OK the default button is queued on the event thread and runs after the dialog is
     * shown. pack, minimum size and centring are recomputed on every call, hiding included, so the
     * dialog always fits its current content.
     */
    public void setVisible(boolean visible) {
        if (defaultButton != null && visible) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getRootPane().setDefaultButton(defaultButton);
                }
            });
        }
        pack();
        setMinimumSize(getPreferredSize());
        setLocationRelativeTo(getParent());
        super.setVisible(visible);
    }

    /**
     * Steps run in this order: the widgets are built before setUI fills them, and the devices
     * handler is registered last so no refresh can reach combos that do not exist yet.
     */
    private void init(AudioDeviceSelector callback) {
        this.callback = callback;

        setTitle(UIConstants.TITLE_SETUP_AUDIO_DEVICES);
        setModal(false);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        panel.add(createMainPanel());
        panel.add(createButtonPanel(), BorderLayout.SOUTH);

        getContentPane().add(panel);

        setResizable(false);

        setUI();

        // Whatever thread calls onDevicesChanged, the refill is queued onto the Swing event
        // thread, where the combo boxes may be touched.
        callback.setDevicesHandler(new AudioDeviceHandler() {
            public void onDevicesChanged() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateDevices();
                    }
                });
            }
        });
    }

    /**
     * Each label is placed with gridwidth RELATIVE and each combo with REMAINDER, which gives
     * two-column rows of label and list. The weightx of 1 with fill BOTH stretches both cells
     * across the width.
     */
    private JPanel createMainPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final GridBagLayout bag = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();

        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;

        final JPanel panel = new JPanel(bag);

        addLabel(panel, UIConstants.LABEL_RING_AUDIO_DEVICE, bag, c);
        cbRingDevice = addCombo(panel, bag, c);

        addLabel(panel, UIConstants.LABEL_SPEAKER_AUDIO_DEVICE, bag, c);
        cbSpeakerDevice = addCombo(panel, bag, c);

        addLabel(panel, UIConstants.LABEL_MICROPHONE_AUDIO_DEVICE, bag, c);
        cbMicrophoneDevice = addCombo(panel, bag, c);

        // With REMAINDER still set, each checkbox takes a whole row of its own below the three
        // device rows.
        c.gridwidth = GridBagConstraints.REMAINDER;
        chMicAgc = new JCheckBox(Strings.CHECK_ENABLE_AUTOMATIC_GAIN_CONTROL);
        panel.add(chMicAgc, c);

        chMicAec = new JCheckBox(Strings.CHECK_ENABLE_ACOUSTIC_ECHO_CANCELLATION);
        panel.add(chMicAec, c);

        mainPanel.add(panel);

        return mainPanel;
    }

    /**
     * The shared constraints object is changed and then stored through setConstraints, which keeps
     * a copy. Later changes to c for the next cell therefore do not move this label.
     */
    private static void addLabel(JPanel panel, String text, GridBagLayout bag, GridBagConstraints c) {
        c.gridwidth = GridBagConstraints.RELATIVE;
        JLabel label = new JLabel(text, SwingConstants.RIGHT);
        bag.setConstraints(label, c);
        panel.add(label);
    }

    private static JComboBox addCombo(JPanel panel, GridBagLayout bag, GridBagConstraints c) {
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        JComboBox combo = new JComboBox();
        bag.setConstraints(combo, c);
        panel.add(combo);
        return combo;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        defaultButton = new JButton(com.syratec.constants.client.UIConstants.BUTTON_OK);
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // These are positions in the combo lists, -1 when a list has no selection. They
                // are read before dispose, while the widgets are still intact.
                int selectedRingDeviceID = cbRingDevice.getSelectedIndex();
                int selectedSpeakerDeviceID = cbSpeakerDevice.getSelectedIndex();
                int selectedMicrophoneDeviceID = cbMicrophoneDevice.getSelectedIndex();
                boolean isMicAgcOn = chMicAgc.isSelected();
                boolean isMicAecOn = chMicAec.isSelected();
                // The handler is cleared first so that a later device change cannot queue a
                // refresh of a disposed dialog. onSelected is called only after the dialog is
                // gone.
                callback.setDevicesHandler(null);
                dispose();

                callback.onSelected(selectedRingDeviceID, selectedSpeakerDeviceID, selectedMicrophoneDeviceID, isMicAgcOn, isMicAecOn);
            }
        });
        panel.add(defaultButton);

        JButton button = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hiding goes through the overridden setVisible, which packs again. The handler is
                // then cleared and the dialog disposed, and onSelected is never called, so nothing
                // the user changed is reported.
                setVisible(false);

                callback.setDevicesHandler(null);
                dispose();
            }
        });
        panel.add(button);

        return panel;
    }

    /**
     * Fills the combos, then applies the softphone rules. Each checkbox shows the current state,
     * is greyed out when the callback reports that setting as domain overriden, and is visible
     * only if the callback reports it as supported.
     */
    private void setUI() {
        updateDevices();
        if (callback.isSoftphone()) {
            chMicAgc.setSelected(callback.isMicAgcOn());
            chMicAgc.setEnabled(!callback.isMicAgcDomainOverriden());
            chMicAgc.setVisible(callback.isMicAgcSupported());
            chMicAec.setSelected(callback.isMicAecOn());
            chMicAec.setEnabled(!callback.isMicAecDomainOverriden());
            chMicAec.setVisible(callback.isMicAecSupported());
        } else {
            cbSpeakerDevice.setEnabled(false);
            cbMicrophoneDevice.setEnabled(false);
            chMicAgc.setVisible(false);
            chMicAec.setVisible(false);
        }

    }

    /**
     * Rebuilds the lists from scratch and restores the callback's selections. The ring list is
     * always filled from the wave-out devices. The speaker list uses the same wave-out list and
     * the microphone list uses the wave-in list, but both are filled only for a softphone.
     * JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or at or
     * above the list size, so each selected ID must lie in that range.
     */
    void updateDevices() {
        cbRingDevice.removeAllItems();
        for (String device : callback.getWaveOutDevices()) {
            cbRingDevice.addItem(device);
        }
        cbRingDevice.setSelectedIndex(callback.getSelectedRingDeviceID());
        if (callback.isSoftphone()) {
            cbSpeakerDevice.removeAllItems();
            for (String device : callback.getWaveOutDevices()) {
                cbSpeakerDevice.addItem(device);
            }
            cbSpeakerDevice.setSelectedIndex(callback.getSelectedSpeakerDeviceID());

            cbMicrophoneDevice.removeAllItems();
            for (String device : callback.getWaveInDevices()) {
                cbMicrophoneDevice.addItem(device);
            }
            cbMicrophoneDevice.setSelectedIndex(callback.getSelectedMicrophoneDeviceID());
        }
    }

}
