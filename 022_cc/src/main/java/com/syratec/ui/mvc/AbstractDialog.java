package com.syratec.ui.mvc;

import com.syratec.ui.Five9Dialog2;

import java.awt.Frame;
import java.awt.Window;

/**
 * A dialog over a model: it is updated whenever the model changes, and confirming it saves the
 * model (a failure to save is handled and keeps the dialog open).
 */
public abstract class AbstractDialog<M extends AbstractDialogModel> extends Five9Dialog2 {

    private final M model;

    protected AbstractDialog(Window parent, String title, M model) {
        super(parent, title);
        this.model = model;
        // update() runs on every change the model notifies, on the thread that notifies.
        model.addListener(new ModelListener() {
            public void changed() {
                update();
            }
        });
    }

    protected AbstractDialog(Frame parent, String title, M model) {
        this((Window) parent, title, model);
    }

    public M getModel() {
        return model;
    }

    @Override
    protected void init() {
        super.init();
        // Shows the model's state once the dialog is initialised, before any change has been
        // notified.
        update();
    }

    /** Shows the state of the model. */
    protected abstract void update();

    /** Handles a failure of the model to save. */
    protected abstract void handle(ModelException e);

    /** Saves the model; false (after handling the failure) when it could not be saved. */
    protected boolean saveDialog() {
        try {
            model.save();
            return true;
        } catch (ModelException e) {
            handle(e);
            return false;
        }
    }

    @Override
    protected boolean save() {
        // False keeps the dialog open after a failed save.
        return saveDialog();
    }
}
