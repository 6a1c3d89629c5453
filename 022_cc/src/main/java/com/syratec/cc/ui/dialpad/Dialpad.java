/*
 * Builds a twelve-key telephone keypad panel with a text field that shows the tones entered, and
 * reports each key press to a DialpadCallback as an integer tone code. The constructor creates one
 * Swing action per tone, then lays out buttons bound to those actions above the field; both start
 * disabled until enableDialing(true). Button clicks send the tone and append its character to the
 * field, while typing into the field sends the matching tone and leaves the display to the field
 * itself. createDialpadButton wraps one such keypad in a drop-down popup behind a button.
 */
package com.syratec.cc.ui.dialpad;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.ImageButton;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.i18n.Translator;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Level;

/**
 * A general purpose dialpad component.
 */
public class Dialpad {
    private static final Logger LOG = new Logger(Dialpad.class);
    
    private static final ImageIcon BLACK_DOWN_ARROW_ICON = CCImageCache
            .getSingleton().getIcon("resources/images/downarrow-black.png");
    
    /**
     * Tone codes ordered so that DTMFs[i] equals i (0-9, then star 10, hash 11), which lets a
     * typed digit or a button's digit index this array and dialActions directly.
     */
    private static final int[] DTMFs = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            ESIPDTMFTones.EDTMF_Star, ESIPDTMFTones.EDTMF_Hash };
    
    private final DialpadCallback callback;
    private final JComponent component;
    /**
     * One action per entry of DTMFs at the same index; each sends its tone and echoes it in
     * DTMFField.
     */
    private final Action[] dialActions;
    
    /**
     * Created in createComponent, so enableDialing and focus rely on the constructor having
     * finished.
     */
    private JTextField DTMFField;
    
    public Dialpad(DialpadCallback callback) {
        LOG.entering("Dialpad", new Object[]{callback});
        
        this.dialActions = new Action[DTMFs.length];
        this.callback = callback;
        
        // Actions must exist before createComponent, because each button is built from
        // dialActions[digit].
        createActions();
        component = createComponent();
    }
    
    public static <TPersonalInfo extends PersonalInfo> JButton createDialpadButton(DialpadCallback callback, String actionName) {
        LOG.entering("createDialpadButton", new Object[] { callback, actionName });
        
        // Without a softphone no button is made, so callers must handle a null return.
        if (!callback.usingSoftphone()) {
            return null;
        }
        
        // One dialpad serves every popup, so digits shown in its field persist between openings
        // until dialing is disabled.
        final Dialpad dialpad = new Dialpad(callback);
        dialpad.enableDialing(true);
        
        final JButton dialpadButton = new JButton();
        Translator.applyActionEx(dialpadButton, new AbstractAction(actionName, BLACK_DOWN_ARROW_ICON) {
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu = new JPopupMenu();
                // The same component is added to each new menu, which moves it out of the previous
                // one; a y of the button height places the menu directly under the button.
                menu.add((Component) dialpad.getComponent());
                menu.show(dialpadButton, 0, dialpadButton.getHeight());
            }
        });
        dialpadButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        dialpadButton.setIconTextGap(8);
        
        return dialpadButton;
    }
    
    public JComponent getComponent() {
        return component;
    }
    
    public void enableDialing(boolean enabled) {
        LOG.entering("enableDialing", new Object[]{Boolean.valueOf(enabled)});
        
        for (Action act : dialActions) {
            act.setEnabled(enabled);
        }
        
        DTMFField.setEnabled(enabled);
        // Enabling puts the caret in the field so typing sends tones at once; disabling clears the
        // entered digits.
        if (enabled) {
            DTMFField.requestFocusInWindow();
        } else {
            DTMFField.setText(null);
        }
    }
    
    public void focus() {
        LOG.entering("focus", new Object[0]);
        
        if (DTMFField.isEnabled()) {
            DTMFField.requestFocusInWindow();
        }
    }
    
    private void createActions() {
        for (int i = 0; i < DTMFs.length; ++i) {
            final int dtmf = DTMFs[i];
            dialActions[i] = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    callback.sendDTMF(dtmf);
                    displayDTMF(dtmf);
                }

            };
            // Keys start disabled; only enableDialing(true) turns them on.
            dialActions[i].setEnabled(false);
        }
    }

    private JComponent createComponent() {
        GridBagLayout gridBag = new GridBagLayout();
        JPanel panel = new JPanel(gridBag);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(3, 2, 1, 2);
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridwidth = 3;
        createDialButtons(panel, gridBag, c);

        // createDialButtons left c.gridy on the last button row (4), so the field goes to row 5
        // spanning all three columns; weighty 1 gives it the spare height so the keys stay packed
        // at the top.
        c.gridy++;
        c.weighty = 1;

        DTMFField = new JTextField(14);
        DTMFField.setEnabled(false);
        DTMFField.setFocusable(true);
        DTMFField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                int dtmf = -1;
                char ch = e.getKeyChar();
                if (ch >= '0' && ch <= '9') {
                    // Because DTMFs[i] equals i, typing '5' yields tone 5. displayDTMF is not
                    // called here because the field inserts the typed character itself.
                    dtmf = DTMFs[ch - '0'];
                } else {
                    switch (ch) {
                    case '*':
                        dtmf = ESIPDTMFTones.EDTMF_Star;
                        break;
                    case '#':
                        dtmf = ESIPDTMFTones.EDTMF_Hash;
                        break;
                    }
                }
                
                if (dtmf != -1) {
                    callback.sendDTMF(dtmf);
                }
            }
        });
        gridBag.setConstraints(DTMFField, c);
        panel.add(DTMFField);
        panel.setMinimumSize(panel.getPreferredSize());
        
        return panel;
    }

    private void createDialButtons(JPanel panel, GridBagLayout gridBag, GridBagConstraints c) {
        GridBagConstraints cdigit = (GridBagConstraints) (c.clone());
        cdigit.insets = new Insets(0, 2, 0, 2);
        cdigit.gridwidth = 1;

        // 4 rows of 3 buttons: 1-9, then *, 0, #
        int position = 1;
        for (int y = 0; y < 4; ++y) {
            // Incremented before use, so button rows occupy gridy 1 to 4.
            cdigit.gridy++;

            for (int x = 0; x < 3; ++x) {
                cdigit.gridx = x;

                final int digit;
                // Positions 1-9 are digits 1-9, position 10 is tone 10 (star), 11 is digit 0 and
                // 12 is tone 11 (hash), giving a bottom row of *, 0, #; digit doubles as the index
                // into dialActions.
                if (position <= 10) {
                    digit = position;
                } else if (position == 11) {
                    digit = 0;
                } else {
                    digit = 11;
                }

                // The outer columns take all extra width and hug the middle column, keeping the
                // keypad centred and compact.
                switch (x) {
                case 0:
                    cdigit.anchor = GridBagConstraints.FIRST_LINE_END;
                    cdigit.weightx = 1.0;
                    break;
                case 1:
                    cdigit.anchor = GridBagConstraints.PAGE_START;
                    cdigit.weightx = 0.0;
                    break;
                case 2:
                    cdigit.anchor = GridBagConstraints.FIRST_LINE_START;
                    cdigit.weightx = 1.0;
                    break;
                }

                ImageButton b = new ImageButton(dialActions[digit],
                        CCImageCache.getDialIcon(digit),
                        CCImageCache.getDisDialIcon(digit));
                gridBag.setConstraints(b, cdigit);
                panel.add(b);

                ++position;
            }
        }

        // Hands the last row back to the caller so the next component follows the buttons.
        c.gridy = cdigit.gridy;
    }

    private void displayDTMF(int dtmf) {
        LOG.entering(Level.TRACE, "displayDTMF", new Object[]{Integer.valueOf(dtmf)});
        
        String s = DTMFField.getText();
        
        char ch;
        if (dtmf == ESIPDTMFTones.EDTMF_Star) {
            ch = '*';
        } else if (dtmf == ESIPDTMFTones.EDTMF_Hash) {
            ch = '#';
        } else {
            // Tones 0-9 become their digit character, e.g. 7 gives '7'; 10 and 11 are caught above
            // as '*' and '#'.
            ch = (char) ('0' + dtmf);
        }
        
        DTMFField.setText(s + ch);
    }

}
