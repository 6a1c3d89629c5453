/*
 * Asks the agent to retype a phone number before a call operation proceeds. The selected number is
 * shown read-only, and each edit of the retype field goes to RetypeNumberModel. update() enables
 * OK only on a full digit match and marks the field invalid once the typed digits stop matching
 * the start of the number. Without the cut-and-paste permission the field is masked, refuses
 * clipboard transfers and ignores Enter. With SHOW_TIMER and a timer state other than DISABLED, a
 * countdown sits beside the buttons.
 */
package com.syratec.cc.ui.agent.tcpa;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentInfo;
import com.syratec.cc.ui.agent.model.PreviewTimerState;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.SimpleDocumentAdapter;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.ui.mvc.AbstractDialog;
import com.syratec.ui.mvc.ModelException;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

class RetypeNumberDialog extends AbstractDialog<RetypeNumberModel> {

    private static final Logger LOG = new Logger(RetypeNumberDialog.class);

    private static final int FONT_INCREMENT_IN_POINTS = 2;

    // Fields

    private final ButtonController controller;
    private final AgentCallback callback;
    private final PreviewTimerOption option;

    private JTextField retypedNumberField;

    // Constructors

    public RetypeNumberDialog(Window parent, String operation, String number, AgentCallback callback, PreviewTimerOption option,
            Runnable listener) {
        // The model gets the callback's phone number format, used both for display and for the
        // input mask.
        super(parent, Strings.CAPTION_RETYPE_TO_DIAL,
                new RetypeNumberModel(number, callback.getPersonalInfo().getPhoneNumberFormat(), listener));
        this.controller = new ButtonController(operation);
        this.callback = callback;
        this.option = option;
        init();
        // Size is fixed at the packed preferred size: it becomes the minimum and resizing is
        // turned off.
        pack();
        setLocationRelativeTo(getParent());
        setMinimumSize(getPreferredSize());
        setResizable(false);
        setVisible(true);
    }

    // AbstractDialog

    @Override
    protected UIController getButtonController() {
        return controller;
    }

    /**
     * Model errors are ignored; the dialog shows no error state for them.
     */
    @Override
    protected void handle(ModelException e) {
        // Do nothing
    }

    @Override
    protected void update() {
        // OK needs an exact digit match, while the validity mark only needs the digits typed so
        // far to be a prefix.
        controller.getAction("CommandOK").setEnabled(getModel().isOperationEnabled());
        UIUtils.markTextFieldValidity(retypedNumberField, getModel().isRetypingCorrectly());
    }

    @Override
    protected Component createContentsComponent() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // REMAINDER width puts every component on its own full-width row.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;

        // Labels get a 7-pixel gap above them; fields sit right under their label.
        Insets labelInsets = new Insets(7, 0, 2, 0);
        Insets fieldInsets = new Insets(0, 0, 0, 0);

        c.insets = new Insets(2, 0, 2, 0);
        panel.add(new JLabel(Strings.TEXT_TCPA_ENABLED), c);
        // Label "Selected number"
        c.insets = labelInsets;
        panel.add(new JSeparator(), c);
        c.insets = labelInsets;
        panel.add(new JLabel(Strings.TEXT_SELECTED_NUMBER), c);
        // Text field with selected number
        c.insets = fieldInsets;
        JTextField numberField = new JTextField();
        increaseFont(numberField);
        numberField.setText(getModel().getNumberFormatted());
        numberField.setEditable(false);
        panel.add(numberField, c);
        // Label "Retype to continue"
        c.insets = labelInsets;
        panel.add(new JLabel(Strings.TEXT_RETYPE_NUMBER), c);
        // Text field with retyped number
        c.insets = fieldInsets;
        // With the cut-and-paste permission a plain field allows pasting; otherwise a masked field
        // built from the model's mask is used.
        retypedNumberField = callback.getPermissions().isTcpaCutAndPaste()
                ? new JTextField()
                : createRetypedNumberFormattedField(getModel().getMask());
        increaseFont(retypedNumberField);
        // Every document change pushes the whole field text to the model; for the masked field
        // that text includes literal characters, which the model strips to digits.
        retypedNumberField.getDocument().addDocumentListener(new SimpleDocumentAdapter() {
            @Override
            protected void update(DocumentEvent e) {
                getModel().setRetypedNumber(retypedNumberField.getText());
            }
        });
        // Move focus to a field with retyped number
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                retypedNumberField.requestFocusInWindow();
            }
        });
        panel.add(retypedNumberField, c);
        // Bottom separator
        c.insets = new Insets(14, 0, 0, 0);
        panel.add(new JSeparator(), c);

        return panel;
    }

    @Override
    protected JPanel createButtonPanel() {
        JPanel original = super.createButtonPanel();

        // The countdown is added only when requested and the manager's state isn't DISABLED;
        // otherwise the stock panel is returned unchanged.
        if (option == PreviewTimerOption.SHOW_TIMER && callback.getPreviewTimerManager().getState() != PreviewTimerState.DISABLED) {
            JPanel panel = new JPanel(new BorderLayout());
            // BEFORE_LINE_BEGINS places the timer at the leading edge, left of the buttons in a
            // left-to-right layout.
            panel.add(createPreviewTimerPanel(), BorderLayout.BEFORE_LINE_BEGINS);
            panel.add(original, BorderLayout.CENTER);
            return panel;
        }

        return original;
    }

    private JPanel createPreviewTimerPanel() {
        JPanel panel = new JPanel();
        panel.add(new JLabel(Strings.TEXT_TIME_REMAINING));
        // Bound to this dialog, so the controller stops its timer and drops its manager listener
        // when the dialog closes.
        PreviewTimerController timerController = new PreviewTimerController(this, callback.getPreviewTimerManager());
        panel.add(timerController.getTimerField());
        increaseFont(timerController.getTimerField());
        return panel;
    }

    private static JFormattedTextField createRetypedNumberFormattedField(String mask) {
        final JFormattedTextField field = new JFormattedTextField();

        // Disable Paste, Cut and Copy
        field.setTransferHandler(null);

        // A mask MaskFormatter can't parse is logged, and the field stays in use without that
        // formatter.
        try {
            MaskFormatter formatter = new MaskFormatter(mask);
            formatter.install(field);
        }
        catch (ParseException e) {
            LOG.error(e);
        }

        // Ensure that caret isn't after actual text
        field.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateTypedNumberCaretPosition(field);
            }
        });

        // Disable Enter key
        InputMap inputs = field.getInputMap(JComponent.WHEN_FOCUSED);
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");

        return field;
    }

    private static void updateTypedNumberCaretPosition(final JFormattedTextField field) {
        // Deferred so the caret is moved after the current caret event has been delivered rather
        // than during it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Trailing spaces, which the mask shows for unfilled positions, are trimmed, so
                // caret and selection end can't go past the last non-space character.
                int textLength = field.getText().trim().length();

                if (field.getCaretPosition() > textLength) {
                    field.setCaretPosition(textLength);
                }
                if (field.getSelectionEnd() > textLength) {
                    field.setSelectionEnd(textLength);
                }
            }
        });
    }

    private static void increaseFont(JTextField field) {
        UIUtils.increaseFont(field, FONT_INCREMENT_IN_POINTS);
    }

    // Inner Classes

    private class ButtonController extends Five9Dialog2.Five9DlgUIController {

        // Constructors

        public ButtonController(String operation) {
            super(RetypeNumberDialog.this);
            // The OK button's label becomes the operation text passed in.
            getAction("CommandOK").putValue(Action.NAME, operation);
        }

        // Five9DlgUIController

        @Override
        protected boolean save() {
            return saveDialog();
        }

    }

}
