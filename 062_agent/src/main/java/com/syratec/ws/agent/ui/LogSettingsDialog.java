/*
 * Lets the user choose the level of the root log4j logger in a small fixed-size window; the choice
 * takes effect only when OK is pressed, which also hides the window.
 */
package com.syratec.ws.agent.ui;

import com.syratec.integrations.client.bridge.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The bridge's logging settings: the level of its log, applied when the OK button is pressed.
 */
public class LogSettingsDialog extends JFrame {

	/**
	 * Only these five levels are offered, in order from most to least detailed.
	 */
	private static final Level[] LEVELS = {Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR};

	private final JComboBox<Level> levels = new JComboBox<>(LEVELS);

	public LogSettingsDialog() {
		super(Messages.LOGGING_DIALOG_TITLE);
		setResizable(false);
		Level current = Logger.getRootLogger().getLevel();
		// The root logger can have no level set, so INFO is then shown as the starting choice.
		levels.setSelectedItem(current == null ? Level.INFO : current);

		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(Messages.LOGGING_LEVEL_LABEL), BorderLayout.WEST);
		panel.add(levels, BorderLayout.CENTER);
		panel.add(new JButton(new AbstractAction(Messages.LOGGING_OK_BUTTON) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Sets the level on the root logger only; loggers with a level of their own keep
				// it.
				Logger.getRootLogger().setLevel((Level) levels.getSelectedItem());
				LogSettingsDialog.this.setVisible(false);
			}
		}), BorderLayout.SOUTH);
		add(panel);
		pack();
	}
}
