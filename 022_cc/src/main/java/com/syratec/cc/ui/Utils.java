package com.syratec.cc.ui;

import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Helpers shared by the client applications. */
public final class Utils {

    private static final Logger LOG = new Logger(Utils.class);

    private Utils() {
    }

    /** Uses the look and feel of the system, or the cross-platform one when that fails. */
    public static void setDefaultLookAndFeel() {
        try {
            // A failure here is logged only; the cross-platform look and feel is tried next.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            LOG.warn("system look and feel is not available", e);
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Exception e2) {
                LOG.error("no look and feel could be set", e2);
            }
        }
    }

    /** Makes the zone of the user's session the zone the application shows times in. */
    public static void initUITimeZone(TimeZone timeZone) {
        // This changes the zone for the whole JVM. Every formatter created afterwards without a
        // zone of its own shows times in it.
        TimeZone.setDefault(timeZone);
    }

    public static String getTimeZoneShortName() {
        TimeZone zone = TimeZone.getDefault();
        // The short name follows daylight saving at this moment, so the same zone can give a
        // different name in summer and in winter.
        return zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT);
    }

    /** The tool tip of a date or time field: the time zone its value is in. */
    public static String getTimeZoneToolTipText() {
        TimeZone zone = TimeZone.getDefault();
        return Translator.namedValue(XStrings.TEXT_TIME_ZONE, zone.getDisplayName() + " (" + getTimeZoneShortName() + ")");
    }

    /** The text an exception is shown with: translated where there is a translation, else its message. */
    public static String getExceptionDescription(Throwable e) {
        if (e == null) {
            return "";
        }
        // There are three fallbacks, the translated message, then the UI error string, then
        // toString, so a non-null exception never gives empty text.
        Exception translated = ExceptionsTranslator.translate(e);
        String message = translated != null ? translated.getMessage() : null;
        if (StrUtils.isEmpty(message)) {
            message = UIUtils.getErrorString(e);
        }
        return StrUtils.isEmpty(message) ? e.toString() : message;
    }

    public static void displayError(Component parent, String operation, Throwable e, boolean modal) {
        UIUtils.displayError(parent, operation, getExceptionDescription(e), modal);
    }

    public static void displayError(Component parent, String operation, String error, boolean modal) {
        UIUtils.displayError(parent, operation, error, modal);
    }

    /** "First Last" of a CRM record (only the parts it has). */
    public static String fullName(CRMRecordValue record) {
        if (record == null) {
            return "";
        }
        String first = StrUtils.nonNullStr(record.getField("first_name")).trim();
        String last = StrUtils.nonNullStr(record.getField("last_name")).trim();
        // The joined text is trimmed, so a missing part leaves no stray space: a record with only
        // the last name "Last" gives "Last".
        return (first + " " + last).trim();
    }

    /** Runs the task on the event thread later (at once when already there). */
    public static void swingInvokeLater(Runnable task) {
        // On the event thread the task runs before this returns, ahead of any events already
        // queued.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /** Runs the task on the event thread and waits for it (at once when already there). */
    public static void swingInvokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        // invokeAndWait may not be called from the event thread itself, so the task is run
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeAndWait(task);
        }
    }

    /** Sleeps; an interruption ends the sleep early and is kept for the caller to see. */
    public static void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so a caller's loop can see the interruption and
            // stop.
            Thread.currentThread().interrupt();
        }
    }

    public static void handleRestartStation(Component parent, Integer result, Runnable retry) {
        handleRestartStation(parent, result, retry, null);
    }

    /**
     * Tells the user how a station restart ended. A non-negative result is a connected station;
     * -10 means the station is restarting already; any other result is a failure, and the user may
     * try again (retry) or give up (onGiveUp, when given).
     */
    public static void handleRestartStation(Component parent, Integer result, Runnable retry, Runnable onGiveUp) {
        LOG.entering("handleRestartStation", result);
        // A null result shows nothing.
        if (result == null) {
            return;
        }
        if (result >= 0) {
            Five9OptionPane.showMessageDialog(parent, Messages.INFO_STATION_RESTART_SUCCESS_CHECK_TONES);
        } else if (result == -10) {
            Five9OptionPane.showWarningDialog(parent, Messages.ERR_STATION_IS_RESTARTING);
        } else {
            Object[] message = {Messages.ERR_COULD_NOT_RESTART, XStrings.QUEST_RETRY_RESTART_STATION};
            if (Five9OptionPane.showConfirmDialog(parent, message, com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // retry is run whenever the user answers yes, so it must be given for any result
                // that can fail. It runs on the calling thread, after the dialog has closed.
                retry.run();
            } else if (onGiveUp != null) {
                onGiveUp.run();
            }
        }
    }
}
