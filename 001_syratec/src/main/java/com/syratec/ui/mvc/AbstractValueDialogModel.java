package com.syratec.ui.mvc;

/** The model of a dialog that makes a new value from an initial one. */
public abstract class AbstractValueDialogModel<V> extends AbstractDialogModel {

    private final V initialValue;
    private V newValue;
    private boolean saved;

    protected AbstractValueDialogModel(V initialValue) {
        this.initialValue = initialValue;
    }

    public V getInitialValue() {
        return initialValue;
    }

    /** Makes the value the dialog stands for now; throws when the entered data is not valid. */
    protected abstract V createNewValue() throws ModelException;

    @Override
    public void save() throws ModelException {
        // saved is set only after createNewValue returns. A thrown ModelException leaves saved
        // false and the earlier newValue in place.
        newValue = createNewValue();
        saved = true;
    }

    public boolean isSaved() {
        return saved;
    }

    /** The saved value; null until the dialog was saved. */
    public V getNewValue() {
        return newValue;
    }
}
