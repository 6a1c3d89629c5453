/*
 * Builds a non-modal reminder window for one callback. It always shows the target name and the due
 * time, marked when overdue, and adds the campaign name and comments only when they exist. Each
 * button passes the agent's choice to the Callback listener and then disposes the window. The
 * choices are: call now, snooze for an interval picked from a fixed list, or dismiss. The static
 * check lets callers skip the reminder when the target cannot be named from the cached users and
 * skills.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** Reminds the agent of a callback that is due: call now, remind later, or dismiss. */
public class OverdueCallbackDialog extends EscapeDialog {

    /** What the agent chose. */
    public interface Callback {

        void makeCall(CallbackValue callback);

        /**
         * The interval is in milliseconds; the dialog converts the chosen minutes before calling.
         */
        void snooze(CallbackValue callback, long snoozeInterval);

        void dismiss(CallbackValue callback);
    }

    /**
     * The snooze choices in minutes. Items are added to the combo box in this order, so the
     * selected index maps straight back into this array.
     */
    private static final long[] SNOOZE_MINUTES = {5, 10, 15, 30, 60};

    /** Whether the callback's target is known (so the reminder can say where to call). */
    public static boolean isCallbackDataAvailable(CallbackValue callback, AgentObjectsCache cache, PhoneUtils.NumberFormat nf) {
        // Same lookup the constructor uses for its first label. Given the same number format, true
        // means that label will not be blank.
        String name = CallbackUtils.getAddressName(callback, cache.getUsers(), cache.getSkills(), nf);
        return name != null && !name.isEmpty();
    }

    public OverdueCallbackDialog(AgentCallback agentCallback, final CallbackValue callback, boolean overdue,
                                 final Callback listener) {
        super(agentCallback.getMainFrame(), Strings.TITLE_CALLBACK_REMINDER);
        // Non-modal, so the agent can keep working while it is open. A window closed without
        // pressing a button is disposed, and the listener hears nothing.
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        AgentObjectsCache cache = agentCallback.getObjectsCache();
        // One column with any number of rows, so the optional lines added below stack without
        // gaps.
        JPanel info = new JPanel(new GridLayout(0, 1, 3, 3));
        info.add(new JLabel(CallbackUtils.getAddressName(callback, cache.getUsers(), cache.getSkills(),
                agentCallback.getPersonalInfo().getPhoneNumberFormat())));
        // The due date is treated as epoch milliseconds and formatted in the default locale's
        // date-time style.
        info.add(new JLabel(DateFormat.getDateTimeInstance().format(new Date(callback.getDueDate()))
                + (overdue ? " (" + Strings.TEXT_CALLBACK_OVERDUE + ")" : "")));
        if (callback.getCampaignId() != null) {
            info.add(new JLabel(cache.getCampaigns().getName(callback.getCampaignId())));
        }
        if (callback.getComments() != null && !callback.getComments().isEmpty()) {
            info.add(new JLabel(callback.getComments()));
        }
        final JComboBox<String> snooze = new JComboBox<String>();
        for (long minutes : SNOOZE_MINUTES) {
            snooze.addItem(minutes + " min");
        }
        JButton call = new JButton(Strings.ACTION_CALL_NOW);
        call.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.makeCall(callback);
                dispose();
            }
        });
        JButton later = new JButton(Strings.ACTION_REMIND_LATER);
        later.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Minutes become milliseconds. For example, index 3 picks 30, giving 30 * 60 *
                // 1000 = 1,800,000 ms. The long array element keeps the product in long
                // arithmetic.
                listener.snooze(callback, SNOOZE_MINUTES[snooze.getSelectedIndex()] * 60 * 1000L);
                dispose();
            }
        });
        JButton dismiss = new JButton(Strings.ACTION_DISMISS);
        dismiss.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.dismiss(callback);
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(call);
        buttons.add(snooze);
        buttons.add(later);
        buttons.add(dismiss);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(info, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(getParent());
    }
}
