/*
 * Shows a modal dialog with a date and time panel for a disposition. On save it turns the chosen
 * moment into a delay in milliseconds from now and passes it, with the disposition id, to the
 * handler. A chosen time that is not in the future shows a warning instead.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.ui.DateTimePanel;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIController;

import java.awt.Component;
import java.awt.Frame;

public class ScheduleDialog extends Five9Dialog2 {
////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Data.
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final long dispositionId;
    private final AgentDispositionUtils.DispositionHandler handler;
    private final DateTimePanel datePanel;

////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Constructor
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ScheduleDialog(Frame parent, String title,
                          long dispositionId, AgentDispositionUtils.DispositionHandler handler) {
        super(parent, title);

        this.dispositionId = dispositionId;
        this.handler = handler;

        // Must be assigned before init(), because createContentsComponent returns this panel.
        datePanel = new DateTimePanel();

        init();

        setModal(true);
        setLocationRelativeTo(parent);
        // The minimum size is the initial preferred size, so the window cannot shrink below its
        // contents.
        setMinimumSize(getPreferredSize());

        new WindowPersistence(this, ScheduleDialog.class);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Implementation.
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected Component createContentsComponent() {
        return datePanel;
    }

    protected UIController getButtonController() {
        return new ScheduleDlgUIController();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Types.
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Schedule Dialog UI controller class definition. */
    private class ScheduleDlgUIController extends Five9DlgUIController {

        private ScheduleDlgUIController() {
            super(ScheduleDialog.this);
        }

        /**
         * Computes the delay from the current clock. For example, 10:05:00 chosen at 10:00:00
         * gives 300000 ms and calls the handler. Zero or a negative value returns false without
         * calling it.
         */
        protected boolean save() {
            long timeout = datePanel.getDate().getTimeInMillis() - System.currentTimeMillis();
            if (timeout > 0) {
                handler.handle(dispositionId, timeout);
            } else {
                Five9OptionPane.showWarningDialog(ScheduleDialog.this, Messages.WARN_DATE_IN_PAST);
                return false;
            }
            return true;
        }
    }
}
