/*
 * Builds a non-modal dialog with one typed input per contact field from the callback, and turns
 * the filled inputs into lookup criteria. Pressing Lookup first builds the criteria only to check
 * them: it warns when nothing is filled, or warns and focuses the input whose text fails to read.
 * Only then is the dialog handed to callback.lookup, which reads the criteria back through
 * createCriteriaHash. The components map, filled once in the constructor, is the state both paths
 * read, and its order is the field order.
 */
package com.syratec.cc.ui;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.common.crmfieldtype.StringComponent;
import com.syratec.cc.ui.common.crmfieldtype.TypeException;
import com.syratec.cc.ui.common.crmfieldtype.TypeSettings;
import com.syratec.cc.ui.common.crmfieldtype.TypedComponent;
import com.syratec.cc.ui.common.crmfieldtype.TypedComponentFactory;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.EscapeDialog;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Lets the user look up contact records: a field for each contact field shown (wild characters
 * allowed); the lookup takes the filled ones. A number typed into a number field is looked for in
 * every number field.
 */
public class LookupCustomerDialog extends EscapeDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = new Logger(LookupCustomerDialog.class);

    /** What the dialog needs from its user. */
    public interface Callback {

        /** The contact fields offered, in order. */
        Collection<ViewedCRMField> getCRMFields();

        /** The storage of the contact fields (null when the caller has none). */
        ObjectStorage<CRMFieldInfoLight> getCRMFieldsStorage();

        /**
         * The frame that owns the dialog; the dialog is also centered on it.
         */
        Frame getParent();

        /** Runs the lookup of the criteria of the dialog ({@link #createCriteriaHash()}). */
        void lookup(LookupCustomerDialog dialog);

        /** Whether options about numbers on the DNC list are offered (this dialog offers none). */
        boolean shouldShowDncOptions();
    }

    private final Callback callback;
    /**
     * The linked map keeps the order of getCRMFields, so the criteria maps list fields in that
     * same order.
     */
    private final Map<ViewedCRMField, TypedComponent> components = new LinkedHashMap<ViewedCRMField, TypedComponent>();

    public LookupCustomerDialog(Callback callback, TypeSettings typeSettings) {
        super(callback.getParent(), Strings.CAPTION_CONTACT_RECORD_LOOKUP);
        this.callback = callback;
        // Non-modal, so the rest of the application stays usable while it is open; closing
        // disposes it.
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        // One grid row per field: the label in column 0 keeps its size, while the input in column
        // 1 takes all extra width (weightx 1) and stretches across it; gridy moves down one row
        // each pass.
        for (ViewedCRMField field : callback.getCRMFields()) {
            TypedComponent component = createComponent(field, typeSettings);
            components.put(field, component);
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(2, 0, 2, 5);
            fields.add(new JLabel(field.getViewedName()), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 0, 2, 0);
            fields.add(component.getComponent(), c);
            c.gridy++;
        }

        JButton lookup = new JButton(new AbstractAction(Translator.getPureLabel(Strings.ACTION_LOOKUP)) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                lookup();
            }
        });
        JButton cancel = new JButton(new AbstractAction(com.syratec.constants.client.UIConstants.UI_CANCEL) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttons.add(lookup);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(0, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(new JLabel(Strings.TEXT_SPECIFY_LOOKUP_CONDITIONS), BorderLayout.NORTH);
        content.add(new JScrollPane(fields), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(lookup);
        pack();
        // Width is at least 400 and height at most 600, so a long field list scrolls instead of
        // growing the dialog; a packed 350×900 becomes 400×600.
        setSize(Math.max(getWidth(), 400), Math.min(getHeight(), 600));
        setLocationRelativeTo(callback.getParent());
    }

    /**
     * Asks the factory for an input of the field's type that accepts wild characters; if the
     * factory throws a runtime exception, the field gets a plain text input that follows the
     * Unicode setting, and the lookup still works.
     */
    private static TypedComponent createComponent(ViewedCRMField field, TypeSettings typeSettings) {
        try {
            return TypedComponentFactory.create(field.getDataType(), field.getRestrictions(),
                    TypedComponentFactory.ComponentMode.COMPONENT_ALLOW_WILD_CHARACTER, typeSettings);
        } catch (RuntimeException e) {
            LOG.warn("Field " + field.getName() + " is looked up as text", e);
            return new StringComponent(typeSettings.isUnicodeAllowed());
        }
    }

    private void lookup() {
        try {
            // An empty result means no field holds non-blank text, so the user is warned and
            // nothing is looked up.
            if (createCriteria().isEmpty()) {
                Five9OptionPane.showWarningDialog(this, Strings.TEXT_SPECIFY_LOOKUP_CONDITIONS);
                return;
            }
        } catch (FieldException e) {
            Five9OptionPane.showWarningDialog(this, e.getMessage());
            // Moves focus to the input whose text failed to read, so the user can correct it.
            e.component.getComponent().requestFocusInWindow();
            return;
        }
        // The callback reads the criteria again through createCriteriaHash.
        callback.lookup(this);
    }

    /**
     * The criteria of the filled fields, as maps of field name to value; the server joins the
     * maps with OR. Typed numbers give a map for each number field; fields that do not read are
     * left out.
     */
    public Collection<Map<String, String>> createCriteriaHash() {
        try {
            return createCriteria();
        } catch (FieldException e) {
            LOG.warn("Invalid lookup criteria: " + e.getMessage());
            return new ArrayList<Map<String, String>>();
        }
    }

    /**
     * Blank fields are skipped. Fields named in NUMBER_FIELDS give numbers; all other fields go
     * into one common map. With no numbers, the result is that map alone, or nothing. With
     * numbers, it holds one map per number per number field, each a copy of the common map plus
     * that one number. For example, "Jo*" in a name field with numbers 555 and 777 and three
     * number fields gives six maps.
     */
    private Collection<Map<String, String>> createCriteria() throws FieldException {
        List<String> numberFields = Arrays.asList(CRMRecordValue.NUMBER_FIELDS);
        Map<String, String> common = new LinkedHashMap<String, String>();
        List<String> numbers = new ArrayList<String>();
        for (Map.Entry<ViewedCRMField, TypedComponent> entry : components.entrySet()) {
            String text;
            try {
                text = entry.getValue().getText();
            } catch (TypeException e) {
                // The message is prefixed with the field's shown name, and the input is carried
                // along so lookup() can focus it; the first field that fails stops the scan.
                throw new FieldException(entry.getKey().getViewedName() + ": " + e.getMessage(), entry.getValue());
            }
            if (text == null || text.trim().isEmpty()) {
                continue;
            }
            if (numberFields.contains(entry.getKey().getName())) {
                // Repeats are compared as typed, so the same number in two fields gives one set of
                // maps; the kept text is not trimmed.
                if (!numbers.contains(text)) {
                    numbers.add(text);
                }
            } else {
                common.put(entry.getKey().getName(), text);
            }
        }
        List<Map<String, String>> criteria = new ArrayList<Map<String, String>>();
        if (numbers.isEmpty()) {
            if (!common.isEmpty()) {
                criteria.add(common);
            }
            return criteria;
        }
        for (String number : numbers) {
            // Every listed number field gets each number, including fields not shown in the
            // dialog.
            for (String numberField : numberFields) {
                Map<String, String> map = new LinkedHashMap<String, String>(common);
                map.put(numberField, number);
                criteria.add(map);
            }
        }
        return criteria;
    }

    /** A field whose text is not a value of its type. */
    private static final class FieldException extends Exception {
        private static final long serialVersionUID = 1L;
        private final transient TypedComponent component;

        FieldException(String message, TypedComponent component) {
            super(message);
            this.component = component;
        }
    }
}
