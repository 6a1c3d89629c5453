/*
 * Builds a fixed-size dialog showing an elapsed-time counter for an echo call, with a Cancel
 * button. The timer starts as the dialog is built. However the window closes, by Cancel or by the
 * title bar, the windowClosed handler asks the callback to cancel the echo call and stops the
 * timer. Components are placed with SpringLayout offsets from the content pane and from one
 * another.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.common.TimerLabel;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SpringLayout;

public class EchoCallInfoDialog extends JDialog {

	/**
	 * Implemented by the caller; cancelEchoCall is invoked from the windowClosed handler.
	 */
	public interface EchoCallInfoDialogCallback {
		void cancelEchoCall();
	}

	private final TimerLabel callTimerLabel = new TimerLabel();

	public EchoCallInfoDialog(final JFrame parent, final EchoCallInfoDialogCallback callback) {
		super(parent);
		setTitle(Strings.CAPTION_ECHO_CALL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		// Width grows by the look-and-feel gap on both sides; for example, a gap of 5 gives 200 by
		// 180.
		setSize(new Dimension(190 + 2 * UIUtils.LAF_DEPENDENT_WIDTH_GAP, 180));

		SpringLayout layout = new SpringLayout();

		Container contentPane = getContentPane();
		contentPane.setLayout(layout);

		JButton closeButton = new JButton(com.syratec.cc.ui.i18n.common.Strings.TEXT_CANCEL);
		closeButton.setPreferredSize(new Dimension(70, 24));
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// dispose() triggers windowClosed below, so Cancel and the window's close box end
				// in the same cleanup.
				dispose();
			}
		});

		// Started here, so timing counts from construction rather than from when the dialog
		// becomes visible.
		callTimerLabel.startTimer();

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent event) {
				callback.cancelEchoCall();
				callTimerLabel.stopTimer();
			}
		});

		ImageIcon headerIcon = CCImageCache.getSingleton().getIcon("resources/images/phone-big.png");
		JLabel descriptionLabel = new JLabel(Strings.CAPTION_ECHO_CALL);
		descriptionLabel.setIcon(headerIcon);
		descriptionLabel.setIconTextGap(10);

		JLabel elapsedTimeLabel = new JLabel(Translator.label(UIConstants.UI_ELAPSED_CALL_TIME));

		JSeparator sep = new JSeparator();

		contentPane.add(descriptionLabel);
		contentPane.add(sep);
		contentPane.add(elapsedTimeLabel);
		contentPane.add(callTimerLabel);
		contentPane.add(closeButton);

		layout.putConstraint(SpringLayout.NORTH, descriptionLabel, 15, SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.WEST, descriptionLabel, 10, SpringLayout.WEST, contentPane);

		// Each row sits 15 px below the previous one; the separator spans the width with 10 px
		// margins.
		layout.putConstraint(SpringLayout.NORTH, sep, 15, SpringLayout.SOUTH, descriptionLabel);
		layout.putConstraint(SpringLayout.EAST, sep, -10, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.WEST, sep, 10, SpringLayout.WEST, contentPane);

		layout.putConstraint(SpringLayout.NORTH, elapsedTimeLabel, 15, SpringLayout.SOUTH, sep);
		layout.putConstraint(SpringLayout.WEST, elapsedTimeLabel, 22, SpringLayout.WEST, contentPane);

		layout.putConstraint(SpringLayout.NORTH, callTimerLabel, 15, SpringLayout.SOUTH, sep);
		// The timer sits on the same row as its caption, 15 px to the right of it.
		layout.putConstraint(SpringLayout.WEST, callTimerLabel, 15, SpringLayout.EAST, elapsedTimeLabel);

		// Negative offsets pin the button 10 px in from the bottom and right edges.
		layout.putConstraint(SpringLayout.SOUTH, closeButton, -10, SpringLayout.SOUTH, contentPane);
		layout.putConstraint(SpringLayout.EAST, closeButton, -10, SpringLayout.EAST, contentPane);

		// Called after setSize, so centring over the parent uses the final dialog size.
		setLocationRelativeTo(getParent());
	}
}
