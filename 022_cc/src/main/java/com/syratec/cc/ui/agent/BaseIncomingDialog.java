/*
 * Non-modal incoming-call dialog template. Subclasses supply the party name, the button label and
 * the body fields, and must call init themselves, because the constructor only sets the title,
 * modality and close behaviour. init builds a header with a phone icon and the cropped party name,
 * then the subclass body, then a single trailing button that disposes the dialog.
 * GeneralTabBuilder stacks rows in call order on a two-column grid: header, label-field rows and
 * full-width components.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class BaseIncomingDialog extends JDialog{

    private static final Logger LOG = new Logger(BaseIncomingDialog.class);

    /**
     * The party name in the header is cropped to 80 characters by Translator.crop.
     */
    private static final int MAX_HEADER_LENGTH = 80;

    private JButton defaultButton;

    public BaseIncomingDialog(Frame frame) {
        super(frame);
        LOG.entering("<init>");

        setTitle(UIConstants.TITLE_INCOMING_CALL);

        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);


    }

    /**
     * defaultButton stays null until init has run. Setting it as the default button is queued so
     * that it happens after the dialog is shown.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    getRootPane().setDefaultButton(defaultButton);
                }
            });
        }
        super.setVisible(visible);
    }

    /**
     * The minimum size is taken from the first pack. The second pack runs after WindowPersistence
     * has been attached to this window with no persistent items.
     */
    protected void init(){
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        panel.add(createGeneralPanel());
        panel.add(createButtonPanel(), BorderLayout.SOUTH);

        add(panel);
        pack();
        setLocationRelativeTo(getParent());
        setMinimumSize(getPreferredSize());

        new WindowPersistence(this, new IPersistentItem[0]);
        pack();
    }

    protected JPanel createGeneralPanel(){
        LOG.entering("createGeneralPane");

        GeneralTabBuilder builder = new GeneralTabBuilder();

        builder.addHeader(CCImageCache.getSingleton().getIcon("resources/images/phone-big.png"), getPartyName());

        fillGeneralPanel(builder);

        return builder.getPanel();
    }

    protected abstract String getPartyName();
    protected abstract String getDefaultButtonName();
    protected abstract void fillGeneralPanel(GeneralTabBuilder builder);

    /**
     * The label comes from getDefaultButtonName. Pressing the button only disposes the dialog.
     */
    private JPanel createButtonPanel(){
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        defaultButton = new JButton(getDefaultButtonName());
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                dispose();
            }
        });
        panel.add(defaultButton);

        return panel;
    }

    /**
     * The shared constraints carry the current row between calls. Each add method advances gridy
     * by one, so rows appear in call order. addHeader is meant to come first, since it starts at
     * row 0.
     */
    protected static class GeneralTabBuilder {
        private final GridBagLayout gridBag;
        private final GridBagConstraints c;
        private final JPanel panel;

        public GeneralTabBuilder(){
            gridBag = new GridBagLayout();
            c = new GridBagConstraints();
            panel = new JPanel(gridBag);

            c.gridx = 0;
            c.gridy = 0;
        }

        public JPanel getPanel(){
            return panel;
        }

        public void addHeader(ImageIcon icon, String text) {
            UIUtils.createDialogHeader(gridBag, c, panel, icon, Translator.crop(text, MAX_HEADER_LENGTH));

            // After the header, the following rows start one row lower with single-column cells,
            // horizontal fill and small insets.
            c.gridy++;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
        }

        /**
         * Places the component across both columns with vertical weight so it absorbs extra
         * height. It then restores the single-column, horizontal, zero-weight defaults for the
         * next row.
         */
        public void add(Component component){
            c.gridx = 0;
            c.gridwidth = 2;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            panel.add(component, c);

            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0;
            c.gridwidth = 1;
            c.gridy++;
        }

        /**
         * Uses the normal insets for this row only and goes back to the small insets afterwards.
         */
        public void addComponent(String title, Component component){
            c.insets = com.syratec.ui.UIConstants.INSETS;
            c.gridx = 0;
            UIUtils.addLabelToDialog(gridBag, c, panel, new JLabel(title));
            c.gridx++;
            panel.add(component, c);
            c.gridy++;
            c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
        }

        /**
         * Adds an empty text field.
         */
        public JTextField addField(String title){
            return addField(title, null);
        }

        public JTextField addField(String title, String value){
            c.gridx = 0;
            UIUtils.addLabelToDialog(gridBag, c, panel, new JLabel(title));
            c.gridx++;
            JTextField field = new JTextField(value);
            UIUtils.addTextFieldToDialog(gridBag, c, panel, field);
            c.gridy++;
            return field;

        }
    }

}
