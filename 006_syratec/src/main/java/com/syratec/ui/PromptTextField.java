/*
 * Puts a borderless text field and a trailing clear-icon label in one panel, which carries the
 * etched border and the field's colours so the pair looks like a single input. The icon is visible
 * only while the field holds text, and this is rechecked on each document change. Hovering the
 * icon swaps the gray image for the full one, and clicking it empties the field, which in turn
 * hides the icon. While empty, the inner field paints its prompt in a colour halfway between its
 * background and foreground.
 */
package com.syratec.ui;

import com.syratec.cc.ui.CCImageCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;

/** A text field with a clear icon. */
public class PromptTextField extends JPanel {

    private static final long serialVersionUID = 201812201427L;

    public PromptTextField(String prompt) {
        textField = new TextField(prompt);

        setLayout(new BorderLayout());
        add(textField);
        add(iconLabel, BorderLayout.LINE_END);

        Insets margin = new Insets(2, 2, 2, 2);
        setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(margin)));
        setBackground(textField.getBackground());
        setForeground(textField.getForeground());

        // The field's own border is removed so only the panel's compound border surrounds both the
        // field and the icon.
        textField.setBorder(null);

        iconLabel.addMouseListener(new IconLabelMouseListener(textField, iconLabel, icon, grayIcon));

        // This initial sync is needed because the document listener reacts only to later edits;
        // the new field starts empty, so the icon starts hidden.
        updateIconVisibility();

        textField.getDocument().addDocumentListener(new SimpleDocumentAdapter() {
            @Override
            protected void update(DocumentEvent e) {
                updateIconVisibility();
            }
        });

        // Reserves room for the icon plus the left and right margins; for example, a 16-pixel icon
        // gives 16 + 2 + 2 = 20.
        UIUtils.makePreferredWidthAtLeast(iconLabel,
                icon.getIconWidth() + margin.left + margin.right);
    }

    private void updateIconVisibility() {
        iconLabel.setVisible(!textField.getText().isEmpty());
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException(getClass().getName());
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getGrayIcon() {
        return grayIcon;
    }

    public JLabel getIconLabel() {
        return iconLabel;
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * The gray variant is shown at rest and the full icon only while the mouse is over it.
     */
    private final Icon icon = CCImageCache.getSingleton().getIcon("resources/images/remove_small.png");
    private final Icon grayIcon = CCImageCache.getGrayIcon(icon);
    private final JLabel iconLabel = new JLabel(grayIcon);
    private final JTextField textField;

    private static class TextField extends JTextField {
        @Override
        public void paint(Graphics g) {
            super.paint(g);

            // The prompt is drawn over the normal paint only while the text is empty, and it is
            // skipped entirely when it would not fit between the insets.
            if (getText().length() == 0 && prompt != null) {
                FontMetrics fm = g.getFontMetrics();
                Insets insets = getInsets();
                g.setColor(getHintColor());
                if (insets.left + fm.stringWidth(prompt) + insets.right < getWidth()) {
                    // The baseline roughly centres the text vertically: a height of 20 and an
                    // ascent of 12 give y = 10 + 6 - 1 = 15.
                    g.drawString(
                            prompt,
                            insets.left,
                            getHeight() / 2 + fm.getAscent() / 2 - 1);
                }
            }
        }

        private Color getHintColor() {
            int c0 = getBackground().getRGB();
            int c1 = getForeground().getRGB();
            // Averages the two ARGB colours channel by channel, alpha included. The mask drops
            // each byte's low bit so the halved values cannot carry into the next channel. White
            // 0xFFFFFFFF with black 0xFF000000 gives 0x7F7F7F7F + 0x7F000000 = 0xFE7F7F7F, a mid
            // gray with alpha 0xFE.
            final int m = 0xFEFEFEFE;
            return new Color(((c0 & m) >>> 1) + ((c1 & m) >>> 1), true);
        }

        public TextField(String prompt) {
            this.prompt = prompt;
        }

        private static final long serialVersionUID = 201812201427L;

        private final String prompt;
    }

    private static class IconLabelMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Clearing the text fires the panel's document listener, which then hides this icon.
            textField.setText("");
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            iconLabel.setIcon(icon);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            iconLabel.setIcon(grayIcon);
        }

        public IconLabelMouseListener(JTextField textField, JLabel iconLabel, Icon icon, Icon grayIcon) {
            this.textField = textField;
            this.iconLabel = iconLabel;
            this.icon = icon;
            this.grayIcon = grayIcon;
        }

        private final JTextField textField;
        private final JLabel iconLabel;
        private final Icon icon;
        private final Icon grayIcon;
    }
}
