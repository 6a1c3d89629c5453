/*
 * Delivers a ResponseListener's success or failure callback later, on the Swing event thread, so
 * background work can report results where Swing components may safely be updated.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.ui.UIUtils;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class LaterResponder {

    private LaterResponder() {}

    public static void success(final ResponseListener listener) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static void failure(final ResponseListener listener, final Component parentComponent, final String error) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The listener is notified first, then the error is shown over the parent
                // component; a null or blank error shows nothing.
                listener.onFailure();
                if (!StringUtils.isBlank(error))
                    UIUtils.showErrorMessage(parentComponent, error);
            }
        });
    }
}
