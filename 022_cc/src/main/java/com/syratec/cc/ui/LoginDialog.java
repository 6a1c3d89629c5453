/*
 * Builds a modal login window lazily on the event dispatch thread the first time it is shown or
 * used, then reads back the user name, password, station type and station. Public methods that
 * change or read the form call build() first, and runOnEdt waits for the event thread, so the form
 * is finished when they go on. setVisible(true) resets the cancelled flag and only the login
 * button clears it, so any other way of closing counts as a cancel. The selected station type
 * enables or disables the station field, and loadPrefs fills the form from the preferences that
 * storeLoginPrefs writes.
 */
package com.syratec.cc.ui;

import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.i18n.Translator;
import com.syratec.inf.SecureValue;
import com.syratec.inf.station.StationType;
import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The login window of a client application: user name, password, the kind of station (a phone
 * number, a VoIP station id, the softphone, or none) and the station. It is modal; once it closes
 * isCancelled() tells whether the user logged in or cancelled, and createLoginData() gives what
 * was entered. The user name and the station are kept in the preferences for the next login.
 */
public abstract class LoginDialog extends EscapeDialog {

    /**
     * Keys in this class's preferences node; PREF_STATION_TYPE holds a StationType name as written
     * by storeLoginPrefs.
     */
    private static final String PREF_USERNAME = "username";
    private static final String PREF_STATION_TYPE = "stationType";
    private static final String PREF_STATION = "station";

    protected final JTextField username = new JTextField(20);
    protected final JPasswordField password = new JPasswordField(20);
    protected final JTextField station = new JTextField(20);
    protected final ButtonGroup stationTypeGroup = new ButtonGroup();
    protected JRadioButton pstn;
    protected JRadioButton voip;
    protected JRadioButton softphone;
    protected JRadioButton none;

    private final JButton loginButton;
    /**
     * Starts true, so a dialog that was never shown, or was closed without the login button,
     * reports as cancelled.
     */
    private boolean cancelled = true;
    private boolean built;

    protected LoginDialog() {
        // No owner frame; with setModal, setVisible(true) blocks the caller until the dialog is
        // hidden.
        super((java.awt.Frame) null);
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        loginButton = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_LOGIN);
    }

    /** The title of the window. */
    public abstract String getLoginTitle();

    /** The title used where there is little room (as in "last try" titles). */
    public abstract String getShortLoginTitle();

    /** The icon of the window. */
    protected abstract Image getFrameImage();

    /** Builds the window the first time it is shown (subclasses set up their options then). */
    private void build() {
        // This check skips the hop to the event thread once built; doBuild checks again because
        // two threads can both pass this test before either builds.
        if (!built) {
            runOnEdt(new Runnable() {
                public void run() {
                    doBuild();
                }
            });
        }
    }

    private void doBuild() {
        if (built) {
            return;
        }
        built = true;
        // A title set before the first show is kept; only a null or empty one is replaced by
        // getLoginTitle().
        if (getTitle() == null || getTitle().isEmpty()) {
            setTitle(getLoginTitle());
        }
        Image image = getFrameImage();
        if (image != null) {
            setIconImage(image);
        }
        // addRow advances c.gridy, so each label and field pair gets its own row; the station type
        // panel spans both columns between the password and the station.
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        addRow(fields, c, XStrings.LABEL_USERNAME, username);
        addRow(fields, c, XStrings.LABEL_PASSWORD, password);
        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(createLoginOptions(), c);
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        addRow(fields, c, XStrings.LABEL_STATION, station);

        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This is the only place cancelled becomes false; setVisible(false) then releases
                // the caller blocked in the modal setVisible(true).
                cancelled = false;
                setVisible(false);
            }
        });
        JButton cancel = new JButton(XStrings.ACTION_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                setVisible(false);
            }
        });
        // Focus goes to the password when a user name is already filled in, for example from the
        // preferences, and otherwise to the user name.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                (username.getText().isEmpty() ? username : password).requestFocusInWindow();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(loginButton);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(loginButton);
        // Preferences are loaded only after all fields and radio buttons exist, and
        // updateStationField then matches the station field's enabled state to the selected type.
        loadPrefs();
        updateStationField();
        pack();
        setLocationRelativeTo(null);
    }

    private static void addRow(JPanel panel, GridBagConstraints c, String label, JTextField field) {
        c.gridx = 0;
        panel.add(new JLabel(Translator.label(label)), c);
        c.gridx = 1;
        panel.add(field, c);
        c.gridy++;
    }

    /** The choice of the kind of station. */
    protected JPanel createLoginOptions() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.setBorder(BorderFactory.createTitledBorder(XStrings.LABEL_STATION_TYPE));
        pstn = addStationType(panel, XStrings.OPTION_STATION_PSTN, StationType.PSTN);
        voip = addStationType(panel, XStrings.OPTION_STATION_VOIP, StationType.VOIP);
        softphone = addStationType(panel, XStrings.OPTION_STATION_SOFTPHONE, StationType.Softphone);
        none = addStationType(panel, XStrings.OPTION_STATION_NONE, StationType.EMPTY);
        // The softphone option is enabled only where the platform allows it; none is selected by
        // default until the preferences or loaded data choose another type.
        softphone.setEnabled(com.syratec.ui.Platform.isSoftphoneEnabled());
        none.setSelected(true);
        return panel;
    }

    private JRadioButton addStationType(JPanel panel, String text, StationType type) {
        JRadioButton button = Translator.applyLabelEx(new JRadioButton(), text);
        // The StationType is stored on the button itself; getSelectedStationType and
        // selectStationType read it back and compare it by identity.
        button.putClientProperty(StationType.class, type);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateStationField();
            }
        });
        stationTypeGroup.add(button);
        panel.add(button);
        return button;
    }

    /** Only a phone number (PSTN) or a VoIP station needs a station entered. */
    private void updateStationField() {
        StationType type = getSelectedStationType();
        // Example: choosing Softphone disables the field, and createLoginData then sends null for
        // the station instead of its text.
        station.setEnabled(type == StationType.PSTN || type == StationType.VOIP);
    }

    private StationType getSelectedStationType() {
        for (java.util.Enumeration<AbstractButton> e = stationTypeGroup.getElements(); e.hasMoreElements();) {
            AbstractButton button = e.nextElement();
            if (button.isSelected()) {
                return (StationType) button.getClientProperty(StationType.class);
            }
        }
        // Reached when no button is selected, which is treated like the none option.
        return StationType.EMPTY;
    }

    private void selectStationType(StationType type) {
        for (java.util.Enumeration<AbstractButton> e = stationTypeGroup.getElements(); e.hasMoreElements();) {
            AbstractButton button = e.nextElement();
            // A disabled button is skipped, so a stored Softphone choice is ignored while the
            // softphone is unavailable and the previous selection stays.
            if (button.getClientProperty(StationType.class) == type && button.isEnabled()) {
                button.setSelected(true);
            }
        }
        updateStationField();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Build before showing, and reset cancelled so a second showing does not keep the
            // login result of the first.
            build();
            cancelled = true;
        }
        super.setVisible(visible);
    }

    /** True unless the user closed the window with the login button. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** What the user entered. */
    public LoginData createLoginData() {
        build();
        StationType type = getSelectedStationType();
        // Text in a disabled station field is dropped, so stale text from the preferences is not
        // sent for a type that needs no station.
        String stationText = station.isEnabled() ? station.getText() : null;
        return LoginData.createManualLoginData(username.getText(), SecureValue.create(true, new String(password.getPassword())),
                type, stationText);
    }

    /** Shows the data in the form (the password only when it is given in the clear). */
    public void loadData(final LoginData data) {
        build();
        if (data == null) {
            return;
        }
        runOnEdt(new Runnable() {
            public void run() {
                username.setText(data.getUsername() == null ? "" : data.getUsername());
                // A missing password, or one whose value is null, leaves the password field as it
                // was.
                if (data.getPassword() != null && data.getPassword().getValue() != null) {
                    password.setText(data.getPassword().getValue());
                }
                if (data.getStationType() != null) {
                    // The station type is chosen before the station text is set; selectStationType
                    // enables or disables the field.
                    selectStationType(data.getStationType());
                }
                station.setText(data.getStation() == null ? "" : data.getStation());
            }
        });
    }

    /** Keeps the user name and the station of a successful login for the next one. */
    public void storeLoginPrefs(LoginData data) {
        if (data == null) {
            return;
        }
        Preferences prefs = getPrefs();
        prefs.put(PREF_USERNAME, data.getUsername() == null ? "" : data.getUsername());
        // A null type is stored as EMPTY, so the saved name parses back in loadPrefs.
        StationType type = data.getStationType() == null ? StationType.EMPTY : data.getStationType();
        prefs.put(PREF_STATION_TYPE, type.name());
        prefs.put(PREF_STATION, data.getStation() == null ? "" : data.getStation());
    }

    private void loadPrefs() {
        Preferences prefs = getPrefs();
        username.setText(prefs.get(PREF_USERNAME, ""));
        try {
            // With no stored type the default is the type already selected; an unknown stored name
            // makes valueOf throw, and the catch falls back to EMPTY.
            selectStationType(StationType.valueOf(prefs.get(PREF_STATION_TYPE, getSelectedStationType().name())));
        } catch (IllegalArgumentException e) {
            selectStationType(StationType.EMPTY);
        }
        station.setText(prefs.get(PREF_STATION, ""));
    }

    private Preferences getPrefs() {
        // The node is chosen by getClass(), so the node comes from the concrete subclass rather
        // than LoginDialog.
        return Persistency.userNodeForClass(getClass());
    }

    /** The softphone cannot be used: its choice is disabled (and left if it was chosen). */
    public void disableSoftphone() {
        build();
        runOnEdt(new Runnable() {
            public void run() {
                // Leaves the softphone choice before disabling it, switching to none and updating
                // the station field.
                if (softphone.isSelected()) {
                    none.setSelected(true);
                    updateStationField();
                }
                softphone.setEnabled(false);
            }
        });
    }

    /** The user name and the password cannot be changed (they come from the launch data). */
    public void disableCredentialsFields() {
        build();
        runOnEdt(new Runnable() {
            public void run() {
                username.setEnabled(false);
                password.setEnabled(false);
            }
        });
    }

    private static void runOnEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                // invokeAndWait makes the caller wait until the Swing work is done, so fields read
                // afterwards reflect it.
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the runnable may not have run by then.
                Thread.currentThread().interrupt();
            } catch (java.lang.reflect.InvocationTargetException e) {
                // An exception thrown inside the runnable is rethrown on the calling thread,
                // wrapped in IllegalStateException.
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
