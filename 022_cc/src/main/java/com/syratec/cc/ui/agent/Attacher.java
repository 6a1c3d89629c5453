package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.border.BevelBorder;

/**
 * Shows a component either in a popup opened from a button or docked in an attachment panel. The
 * chosen mode is persisted in the given preferences.
 */
class Attacher {
    private static final Logger LOG = new Logger(Attacher.class);

    public enum Mode {
        POPUP, ATTACHED
    }

    /**
     * Intercepts attachment events.
     */
    public interface Listener {
        /**
         * Called before the popup is shown.
         */
        void onBeforeShowPopup(Attacher attacher);

        /**
         * Called after the popup is shown.
         */
        void onAfterShowPopup(Attacher attacher);

        /**
         * Called before the component is attached.
         */
        void onBeforeAttachComponent(Attacher attacher);

        /**
         * Called after the component is attached.
         */
        void onAfterAttachComponent(Attacher attacher);
    }

    /**
     * Adapter to {@link Attacher.Listener}.
     */
    public static class Adapter implements Listener {
        @Override
        public void onBeforeShowPopup(Attacher attacher) {
        }

        @Override
        public void onAfterShowPopup(Attacher attacher) {
        }

        @Override
        public void onBeforeAttachComponent(Attacher attacher) {
        }

        @Override
        public void onAfterAttachComponent(Attacher attacher) {
        }
    }

    private final Preferences prefs;
    private final IPersistentItem<Mode> mode;
    private final JButton button;
    private final JPanel attachmentPanel;
    private final Container attachmentContainer;
    private final Component attachableComponent;
    private final Listener listener;

    /**
     * Hiding hides both the button and the attachment panel, but the stored mode is left as it is.
     */
    private boolean visible = true;

    /**
     * Constructs an attacher.
     *
     * @param attachableComponent a component that may be attached
     * @param actionTitle an action title
     * @param persistencyKey a key to save result in the <code>prefs</code>
     * @param prefs a preferences
     * @param defaultMode a default mode
     * @param listener a listener of attachment events
     */
    public Attacher(Component attachableComponent, String actionTitle, String persistencyKey, Preferences prefs,
            Mode defaultMode, Listener listener) {

        LOG.entering("<init>",
                new Object[] {attachableComponent, actionTitle, persistencyKey, prefs, defaultMode, listener});

        this.attachableComponent = attachableComponent;
        this.prefs = prefs;
        this.listener = listener;
        // The mode is loaded from prefs under persistencyKey, falling back to defaultMode.
        mode = Persistency.createPersistentItem(defaultMode, persistencyKey);
        mode.load(prefs);
        button = new JButton();
        button.setIconTextGap(8);
        button.setBackground(null);
        Translator.applyActionEx(button,
                new AbstractAction(actionTitle,
                        CCImageCache.getSingleton().getIcon("resources/images/downarrow-black.png")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Compute popup coordinates.
                        // Popup appears with its right side to the left side of the button
                        // towards the center of attached panel.
                        int menuOffset = 3; // In pixels
                        JPopupMenu menu = new JPopupMenu();
                        JPanel panel = createPopupPanel();
                        menu.add(panel);

                        listener.onBeforeShowPopup(Attacher.this);
                        // The first show sizes the menu from the panel's preferred width. The
                        // second show repositions it using the real width after layout, so its
                        // right edge sits menuOffset pixels left of the button.
                        menu.show(button, (int) -panel.getPreferredSize().getWidth() - menuOffset, 0);
                        menu.show(button, -menu.getWidth() - menuOffset, 0);
                        listener.onAfterShowPopup(Attacher.this);
                    }
                });

        // Create attachment panel
        attachmentPanel = new JPanel();
        attachmentPanel.setLayout(new BoxLayout(attachmentPanel, BoxLayout.Y_AXIS));
        // Its close button only switches back to POPUP mode; the component is not removed from the
        // container here.
        attachmentPanel.add(
                createActionsLine(new AbstractAction(null,
                        CCImageCache.getSingleton().getIcon("resources/images/close_9x8.png")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setMode(Mode.POPUP);
                    }
                }));
        attachmentPanel.add(attachmentContainer = new JPanel(new GridBagLayout()));

        // Sets the initial visibility of the button and panel from the loaded mode.
        update();
    }

    /**
     * Gets shown button
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Gets attachment panel.
     */
    public JComponent getAttachmentPanel() {
        return attachmentPanel;
    }

    /**
     * Gets current mode.
     */
    public Attacher.Mode getMode() {
        return mode.getValue();
    }

    /**
     * Returns whether the attacher in active state.
     *
     * @return {@code true} if attacher is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Shows/hides this attacher.
     *
     * @param visible {@code true} to show this attacher, hide otherwise
     */
    public void setVisible(boolean visible) {
        LOG.entering("setVisible", new Object[] {visible});

        // Skips the update when nothing changed, because update in ATTACHED mode re-adds the
        // component and fires the attach callbacks again.
        if (this.visible != visible) {
            this.visible = visible;
            update();
        }
    }

    /**
     * Sets mode.
     */
    private void setMode(Mode mode) {
        LOG.entering("setMode", new Object[] {mode});

        // The mode is saved immediately, so the choice survives a restart.
        this.mode.setValue(mode);
        this.mode.save(prefs);
        update();
    }

    /**
     * Updates attacher.
     */
    private void update() {
        // The button is shown only in POPUP mode; in ATTACHED mode the docked panel replaces it.
        button.setVisible(visible && getMode() == Mode.POPUP);

        if (getMode() == Mode.POPUP) {
            attachmentPanel.setVisible(false);
        } else {
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.weighty = 1.0;

            listener.onBeforeAttachComponent(this);
            // Adding the component here takes it out of any popup panel it was in, since a Swing
            // component has only one parent. createPopupPanel moves it back the same way.
            attachmentContainer.add(attachableComponent, c);
            attachmentPanel.setVisible(visible);
            listener.onAfterAttachComponent(this);
        }
    }

    /**
     * Creates an Eclipse-like line.
     *
     * @param actions a list of actions
     * @return a line
     */
    private static Component createActionsLine(Action... actions) {
        JPanel line = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        // The line pane takes all spare width, which pushes the buttons to the right.
        line.add(UIUtils.createLinePane(), c);
        c.weightx = 0;

        for (Action action : actions) {
            JButton button = new JButton(action);
            button.setMargin(new Insets(2, 2, 2, 2));
            button.setFocusPainted(false);
            line.add(button, c);
        }

        return line;
    }

    /**
     * Creates a popup panel.
     *
     * @return a popup panel
     */
    private JPanel createPopupPanel() {
        // The panel is rebuilt on each button press, and each time the attachable component moves
        // into it.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;

        Action pinAction = new AbstractAction(null,
                CCImageCache.getSingleton().getIcon("resources/images/pin_14x14.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This code closes current popup
                MenuSelectionManager.defaultManager().clearSelectedPath();

                setMode(Mode.ATTACHED);
            }
        };
        Action closeAction = new AbstractAction(null,
                CCImageCache.getSingleton().getIcon("resources/images/close_14x14.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This code closes current popup
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        };

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 0, 2);
        panel.add(createActionsLine(pinAction, closeAction), c);

        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(7, 7, 7, 7);
        // Filling both directions with 7-pixel insets lets the component take the popup's full
        // size.
        panel.add(attachableComponent, c);

        return panel;
    }
}
