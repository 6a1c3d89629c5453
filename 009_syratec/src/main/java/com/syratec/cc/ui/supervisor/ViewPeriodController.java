/*
 * Base for a menu plus status-bar label that shows and selects the current viewing period of type
 * T. The constructor runs the subclass hooks initializeMenu and initializeStatusBarLabel, so these
 * execute before any subclass field initializers. When the settings report a new period, the
 * listener rebuilds a one-shot two-second timer, reselects the menu item and starts the timer,
 * whose firing writes a switching message into the label. update() later stops that timer and
 * writes the final label once it confirms the change.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.supervisor.settings.SettingsListener;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.ui.UIUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.Timer;

public abstract class ViewPeriodController<T> {

    /**
     * Order matters: the menu hook may create the timer and subscribe to settings before the label
     * exists. The label is built right after, and the timer only touches it when it fires.
     */
    protected ViewPeriodController() {
        initializeMenu();
        initializeStatusBarLabel();
    }

    public JMenu getMenu() {
        return menu;
    }

    public JLabel getStatusBarLabel() {
        return statusBarLabel;
    }

    /**
     * Does nothing until a timer exists. isPeriodChanged(true) both detects and records the new
     * period, so a second call straight after leaves the label alone.
     */
    public void update() {
        if (timer != null && isPeriodChanged(true)) {
            timer.stop();
            updateStatusBarLabel();
        }
    }

    protected abstract void initializeMenu();
    protected abstract void initializeStatusBarLabel();
    protected abstract void initializeTimer();
    protected abstract void updateMenu();
    protected abstract void updateStatusBarLabel();
    protected abstract boolean isPeriodChanged(boolean sync);

    protected void initializeMenu(String action) {
        menu = new JMenu();
        com.syratec.i18n.Translator.applyLabelEx(menu, action);
    }

    /**
     * Indexes items by period so updateMenu can select the item for the current value. A repeated
     * period replaces the earlier map entry, but both items stay in the menu.
     */
    protected void addAction(T period, Action action, ButtonGroup group) {
        JMenuItem menuItem = new JRadioButtonMenuItem(action);
        menuItems.put(period, menuItem);
        menu.add(menuItem);
        group.add(menuItem);
    }

    /**
     * Replaces the previous timer reference. The message is built from the period text passed in
     * now, not from the settings at firing time.
     */
    protected void initializeTimer(final String switching, final String period) {
        timer = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusBarLabel.setText(String.format(switching, period));
            }
        });
        // One-shot timer: it fires once, two seconds after start.
        timer.setRepeats(false);
    }

    protected void subscribeSettings() {
        // Checks without syncing the cached period, so update() still sees the change afterwards.
        SettingsManager.getInstance().addListener(new SettingsListener() {
            public void settingsChanged() {
                if (isPeriodChanged(false)) {
                    initializeTimer();
                    updateMenu();
                    timer.start();
                }
            }
        });
    }

    protected void initializeStatusBarLabel(String text, int width) {
        statusBarLabel = new JLabel();
        statusBarLabel.setFont(new Font(null, Font.PLAIN, 10));
        statusBarLabel.setToolTipText(text);
        statusBarLabel.setBorder(UIUtils.createBorder());
        statusBarLabel.setPreferredSize(new Dimension(width, 16));
        // Fills in the label text at once, through the subclass hook.
        updateStatusBarLabel();
    }

    /**
     * Selecting the item deselects the others in its ButtonGroup. A period with no item is
     * ignored.
     */
    protected void updateMenu(T current) {
        JMenuItem item = menuItems.get(current);
        if (item != null) {
            item.setSelected(true);
        }
    }

    protected void updateStatusBarLabel(String label, String value) {
        // label is a format pattern that takes value as its single argument.
        statusBarLabel.setText(String.format(label, value));
    }
    
    private JMenu menu;
    private JLabel statusBarLabel;
    private Timer timer;
    private final Map<T, JMenuItem> menuItems= new HashMap<T, JMenuItem>();

}
