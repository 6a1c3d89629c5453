/*
 * Builds a scrollable form of typed input components, one per Field, and keeps them in step with
 * their Fields. createFields replaces every component and lays them out through Layouter but loads
 * no values; load then pulls each Field's text in, and user edits flow back through Field.save.
 * Editability and bold number preference are refreshed on demand through updateEditability and
 * updateNumberPreference, each delegating to every FieldComponent. All these passes share the
 * fieldComponents list, so they act on whatever the last createFields call produced.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.ui.common.Layouter;
import com.syratec.cc.ui.common.crmfieldtype.TypeException;
import com.syratec.cc.ui.common.crmfieldtype.TypeSettings;
import com.syratec.cc.ui.common.crmfieldtype.TypedComponent;
import com.syratec.cc.ui.common.crmfieldtype.TypedComponentFactory;
import com.syratec.cc.ui.common.crmfieldtype.ValueChangeListener;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Level;

public class DataFieldsPanel {
    private static final Logger LOG = new Logger(DataFieldsPanel.class);

    private final Collection<FieldComponent> fieldComponents =
            new ArrayList<FieldComponent>();
    private final JScrollPane scroll = new JScrollPane();

    public DataFieldsPanel() {
        scroll.setBorder(null);
    }

    public JComponent getComponent() {
        return scroll;
    }

    /**
     * Needs at least one field from createFields; with an empty list, iterator().next() throws
     * NoSuchElementException.
     */
    public void activateFirstField() {
        LOG.entering(Level.TRACE, "activateFirstField");
        fieldComponents.iterator().next()
                .valueField.getComponent().requestFocusInWindow();
    }

    /**
     * Prepares fields, does not load them
     */
    public void createFields(Collection<? extends Field> fields, FocusListener focusListener,
                             TypeSettings typeSettings) {
        // Old components are dropped before new ones are built, so a null or empty collection
        // leaves an empty form.
        fieldComponents.clear();
        if (fields != null) {
            for (Field field : fields) {
                fieldComponents.add(new FieldComponent(field, focusListener, typeSettings));
            }
        }
        scroll.setViewportView(Layouter.createPanel(createComponentDescriptors()));
    }

    public void updateEditability() {
        for (FieldComponent fieldComponent : fieldComponents) {
            fieldComponent.updateEditability();
        }
    }

    public void updateNumberPreference() {
        for (FieldComponent fieldComponent : fieldComponents) {
            fieldComponent.updateNumberPreference();
        }
    }

    public void load() {
        for (FieldComponent fieldComponent : fieldComponents) {
            fieldComponent.load();
        }
    }

    /**
     * Maps each FieldComponent to a layout descriptor of its body, label and width, keeping list
     * order.
     */
    private Collection<Layouter.ComponentDescriptor> createComponentDescriptors() {
        return CollectionDecorator.create(fieldComponents,
                new Getter<FieldComponent, Layouter.ComponentDescriptor>() {
                    public Layouter.ComponentDescriptor get(FieldComponent fc) {
                        return new Layouter.ComponentDescriptor(fc.createFieldBody(),
                                fc.getFriendlyName(), fc.getWidth());
                    }
                });
    }

    /**
     * Pairs one Field with its typed input component and an optional action component shown to its
     * right.
     */
    private static class FieldComponent {
        private final Field field;
        private final TypedComponent valueField;
        private final JComponent actionComponent;
        /**
         * True only while load writes a value, so the change listener does not save the loaded
         * text back into the Field.
         */
        private boolean isLoading;

        public FieldComponent(Field field, FocusListener focusListener, TypeSettings typeSettings) {
            this.field = field;
            valueField = TypedComponentFactory.create(field.getDataType(), field.getRestrictions(),
                    TypedComponentFactory.ComponentMode.NONE, typeSettings);
            if (focusListener != null) {
                valueField.getComponent().addFocusListener(focusListener);
            }
            valueField.addListener(
                    new ValueChangeListener() {
                        public void valueChanged(String newValue) {
                            if (!isLoading) {
                                FieldComponent.this.field.save(newValue);
                            }
                        }
                    });

            actionComponent = field.createActionComponent();
        }

        public Component createFieldBody() {
            if (actionComponent != null) {
                // Horizontal gap of 5 between the value field and the action component, no
                // vertical gap.
                JPanel panel = new JPanel(new BorderLayout(5, 0));
                panel.add(valueField.getComponent(), BorderLayout.CENTER);
                panel.add(actionComponent, BorderLayout.EAST);
                return panel;
            } else {
                return valueField.getComponent();
            }
        }

        public String getFriendlyName() {
            return field.getFriendlyName();
        }

        public int getWidth() {
            return field.getWidth();
        }

        public void updateEditability() {
            valueField.setEditable(field.isEditable());
        }

        public void updateNumberPreference() {
            JComponent component = valueField.getComponent();
            Font font = component.getFont();
            int style = font.getStyle();
            // Sets or clears only the BOLD bit and keeps other style bits; e.g. BOLD|ITALIC (3)
            // for a non-preferred field becomes ITALIC (2), while PLAIN (0) for a preferred one
            // becomes BOLD (1).
            if (field.isPreferredNumber()) {
                style = style | Font.BOLD;
            } else {
                style = style & ~Font.BOLD;
            }
            // The font is replaced only when the style actually changed.
            if (style != font.getStyle()) {
                Font newFont = font.deriveFont(style);
                component.setFont(newFont);
            }
        }

        public void load() {
            isLoading = true;
            try {
                String text = field.load();
                // A null value clears the component; text the component rejects is logged and
                // leaves its previous content.
                if (text == null) {
                    valueField.clear();
                } else {
                    try {
                        valueField.setText(text);
                    } catch (TypeException e) {
                        LOG.error(
                                "FieldComponent.load: tried to write invalid text \"" + text
                                        + "\" into field " + getFriendlyName(), e);
                    }
                }
            } finally {
                // Reset in finally so an exception during load cannot leave saving switched off.
                isLoading = false;
            }
        }
    }

    /**
     * Supplies the description, current text and persistence of one form entry; load and save
     * carry values as text.
     */
    public interface Field {
        String getFriendlyName();

        CRMFieldDataType getDataType();

        Collection<CRMFieldRestrictionValue> getRestrictions();

        int getWidth();

        JComponent createActionComponent();

        boolean isEditable();

        boolean isPreferredNumber();

        String load();

        void save(String text);
    }
}
