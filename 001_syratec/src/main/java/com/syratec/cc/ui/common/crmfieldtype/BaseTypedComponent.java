package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;
import com.syratec.util.Logger;
import com.syratec.util.SimpleListenable;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The common part of the typed components: the value is read from the screen, checked and
 * turned into database text by the field's formatter and validator. A value the user commits is
 * told to the listeners when it is valid and differs from the last value set or told; an invalid
 * one marks the component and shows the warning as its tool tip.
 *
 * @param <T> type of the values
 */
abstract class BaseTypedComponent<T> implements TypedComponent {

    private static final Logger LOG = new Logger(BaseTypedComponent.class);
    private static final Color INVALID_BACKGROUND = Color.PINK;

    private final SimpleListenable<ValueChangeListener> listeners = new SimpleListenable<ValueChangeListener>();
    private Formatter<T> formatter;
    private final Validator<T, ValidateException> validator;
    private String lastText;
    /**
     * True while code shows a value, so change events fired by the Swing component are not taken
     * as user edits.
     */
    private boolean updating;
    private String toolTip;
    /**
     * The background from before the invalid mark. It is non-null exactly while the component is
     * marked invalid.
     */
    private Color validBackground;

    protected BaseTypedComponent(Formatter<T> formatter, Validator<T, ValidateException> validator) {
        this.formatter = formatter;
        this.validator = validator;
    }

    protected Formatter<T> getFormatter() {
        return formatter;
    }

    protected void setFormatter(Formatter<T> formatter) {
        this.formatter = formatter;
    }

    /** The value on the screen; throws when the shown text is not a value. */
    protected abstract T readValue() throws ValidateException;

    /** Shows the value (null for none). */
    protected abstract void showValue(T value);

    /** The part that is marked when the value is invalid. */
    protected JComponent getEditor() {
        return getComponent();
    }

    public String getText() throws TypeException {
        try {
            T value = readValue();
            // Without a validator, only the conversion done by readValue is checked.
            if (validator != null) {
                validator.validate(value);
            }
            // This database text is what listeners receive and what lastText is compared with.
            return formatter.formatToDB(value);
        } catch (ValidateException e) {
            throw new TypeException(e);
        }
    }

    public void setText(String value) throws TypeException {
        T typed;
        try {
            // The text is converted before anything is shown, so invalid text leaves the screen
            // unchanged.
            typed = formatter.convertFromDB(value);
        } catch (ValidateException e) {
            throw new TypeException(e);
        }
        show(typed);
        // Kept in the formatter's form, so reading back the same value compares equal and no
        // change is told. For example, "5" set on a scale-2 number field is kept as "5.00".
        lastText = formatter.formatToDB(typed);
    }

    public void clear() {
        show(null);
        // Once cleared, any later value whose database text is not null is told as a change.
        lastText = null;
    }

    private void show(T value) {
        // The finally block clears the flag even when showValue throws, so later user edits are
        // still told.
        updating = true;
        try {
            showValue(value);
        } finally {
            updating = false;
        }
        // A value set by code clears any invalid mark.
        markValid();
    }

    /** Shows the default value (database text, null for none); an invalid one is logged. */
    protected void setDefault(String defaultValue) {
        // An empty default means none: the component stays as constructed.
        if (defaultValue == null || defaultValue.isEmpty()) {
            return;
        }
        try {
            setText(defaultValue);
        } catch (TypeException e) {
            // A bad default is logged and leaves the field as it was, rather than failing
            // construction.
            LOG.warn("Invalid default value: " + defaultValue, e);
        }
    }

    public void setToolTipText(String toolTip) {
        this.toolTip = toolTip;
        // Remembered so markValid can restore it after a warning has replaced it.
        getEditor().setToolTipText(toolTip);
    }

    /** By default a component keeps its own display format. */
    public void setDisplayFormat(DisplayFormatGetter displayFormat) {
    }

    public void addListener(ValueChangeListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(ValueChangeListener listener) {
        listeners.removeListener(listener);
    }

    /** Called when the user commits a change (leaves the field, presses Enter, picks an item). */
    protected void valueEdited() {
        if (updating) {
            return;
        }
        String text;
        try {
            text = getText();
        } catch (TypeException e) {
            // lastText keeps the last told value, so correcting back to it tells nothing.
            markInvalid(e.getMessage());
            return;
        }
        markValid();
        // Only real changes are told: committing the same value twice tells listeners once.
        if (!Objects.equals(text, lastText)) {
            lastText = text;
            for (ValueChangeListener listener : listeners.getListeners()) {
                listener.valueChanged(text);
            }
        }
    }

    private void markInvalid(String message) {
        JComponent editor = getEditor();
        // Only the first invalid mark saves the background; a second one would save the pink.
        if (validBackground == null) {
            validBackground = editor.getBackground();
        }
        editor.setBackground(INVALID_BACKGROUND);
        editor.setToolTipText(message);
    }

    private void markValid() {
        if (validBackground != null) {
            JComponent editor = getEditor();
            editor.setBackground(validBackground != null ? validBackground : UIManager.getColor("TextField.background"));
            editor.setToolTipText(toolTip);
            validBackground = null;
        }
    }
}
