/*
 * Shows a centered login box with username and password fields and a login button, and passes the
 * entered credentials to SFEmailController.login. The button is enabled only while both fields are
 * non-empty, and this is rechecked on every edit of either field. The username is prefilled from
 * an environment variable or system property, falling back to the persisted username. The password
 * comes only from those two sources. A successful login persists the username, and after the model
 * reports a logout, focus returns to the username field.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.i18n.Translator;
import com.syratec.ui.SimpleDocumentAdapter;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

class SFEmailLoginForm extends JPanel {

    /**
     * Each key is looked up first as an environment variable, then as a system property (see
     * getPropertyValue).
     */
    private static final String PROP_USERNAME = "five9.sfemail.username";
    private static final String PROP_PASSWORD = "five9.sfemail.password";

    private final SFEmailController controller;

    private JTextField tfUsername;
    private JTextField tfPassword;

    private Action loginAction;

    public SFEmailLoginForm(SFEmailController controller, SFEmailModel model) {
        super(new GridBagLayout());
        this.controller = controller;
        // init must run first, because it creates loginAction and the text fields that activate
        // and updateActions use.
        init();
        activate();
        // The fields were filled before their document listeners were attached, so this call sets
        // the button's first enabled state for any prefilled values.
        updateActions();

        model.addListener(new SFEmailModelListenerImpl());
    }

    private void init() {
        loginAction = new UIAction("SFEmail Login", Strings.ACTION_LOGIN) {
            public void actionPerformed(ActionEvent e) {
                // The username is captured when the button is pressed, so the value saved on
                // success is the one that was submitted, even if the field is edited in the
                // meantime.
                final String username = tfUsername.getText();
                String password = tfPassword.getText();
                controller.login(username, password,
                        new ActionFinishListener(loginAction) {
                            @Override
                            public void onSuccess() {
                                // The base handling runs before the username is saved, and only a
                                // successful login persists it.
                                super.onSuccess();
                                saveUsername(username);
                            }
                        });
            }
        };

        createForm();
    }

    private Component createLoginPanel() {
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
        Color darker = panel.getBackground().darker();
        panel.setBackground(darker);
        panel.setBorder(BorderFactory.createTitledBorder(
                Translator.spaceWrapped(
                        com.syratec.cc.ui.i18n.agent.Strings.CAPTION_SF_EMAIL_LOGIN)));

        // REMAINDER puts each component of this panel on its own row; labels get FIRST_INSETS and
        // fields get LAST_INSETS.
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = UIConstants.FIRST_INSETS;
        panel.add(new JLabel(Translator.label(Strings.TEXT_USERNAME)), constraints);

        DocumentListener documentListener = new SimpleDocumentAdapter() {
            @Override
            protected void update(DocumentEvent e) {
                updateActions();
            }
        };
        constraints.insets = UIConstants.LAST_INSETS;
        tfUsername = new JTextField(25);
        // Filled before the document listener is added, so this setText does not trigger
        // updateActions.
        tfUsername.setText(loadUsername());
        UIUtils.makePreferredWidthAtLeast(tfUsername, 200);
        panel.add(tfUsername, constraints);
        tfUsername.getDocument().addDocumentListener(documentListener);

        constraints.insets = UIConstants.FIRST_INSETS;
        panel.add(new JLabel(Translator.label(com.syratec.cc.ui.i18n.agent.Strings.TEXT_PASSWORD)), constraints);
        constraints.insets = UIConstants.LAST_INSETS;
        tfPassword = new JPasswordField(25);
        tfPassword.setText(loadPassword());
        UIUtils.makePreferredWidthAtLeast(tfPassword, 200);
        tfPassword.getDocument().addDocumentListener(documentListener);
        panel.add(tfPassword, constraints);

        // The button keeps its own size and sits at the trailing edge, unlike the stretched fields
        // above it.
        constraints.insets = UIConstants.INSETS;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;
        JButton loginButton = new JButton(loginAction);
        panel.add(loginButton, constraints);
        // Binds the Enter key to the login button.
        UIUtils.addAcceleratorForButton(loginButton, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

        return panel;
    }

    private void createForm() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = UIConstants.INSETS;

        // Empty filler panels with weight 1 surround the login box, which has weight 0, so the box
        // stays at its preferred size in the middle: one full-width filler row above, one filler
        // on each side in the middle row, and one full-width filler row below.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 1;
        add(new JPanel(), constraints);

        constraints.gridwidth = 1;
        add(new JPanel(), constraints);
        constraints.weightx = 0;
        constraints.weighty = 0;
        JPanel panel = new JPanel(new BorderLayout(7, 7));
        panel.add(createLoginPanel(), BorderLayout.CENTER);
        panel.add(new JLabel(com.syratec.cc.ui.i18n.agent.Strings.TEXT_FORGOT_LOGIN), BorderLayout.PAGE_END);
        add(panel, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 1;
        add(new JPanel(), constraints);
        add(new JPanel(), constraints);
    }

    private void activate() {
        // Deferred with invokeLater, so the focus request runs after the current event has been
        // handled rather than during construction or the logout callback.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tfUsername.requestFocus();
            }
        });
    }

    private void updateActions() {
        final String username = tfUsername.getText();
        final String password = tfPassword.getText();
        // Both must be non-empty, and null counts as empty; text made only of spaces counts as
        // filled.
        loginAction.setEnabled(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password));
    }

    private String loadUsername() {
        String username = getPropertyValue(PROP_USERNAME, null);
        // An empty value from the environment or the system properties also falls back to the
        // persisted username.
        if (StringUtils.isEmpty(username)) username = SFEmailPersistency.getUsername();
        return username;
    }

    private String loadPassword() {
        // There is no persisted fallback for the password; when neither source is set this returns
        // null.
        return getPropertyValue(PROP_PASSWORD, null);
    }

    private void saveUsername(String username) {
        SFEmailPersistency.putUsername(username);
    }

    private static String getPropertyValue(String property, String defaultValue) {
        // The environment variable wins whenever it is set, even to an empty string; otherwise the
        // system property is used, and failing that, defaultValue.
        String value = System.getenv(property);
        return value == null ? System.getProperty(property, defaultValue) : value;
    }

    private final class SFEmailModelListenerImpl extends SFEmailModelAdapter {
        @Override
        public void onLogout() {
            // Refocuses the username field so the next login can be typed at once.
            activate();
        }
    }
}
