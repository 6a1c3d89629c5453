/*
 * Test panel that parses the configuration typed in its text field over the week starting now. It
 * shows each resulting period, or the parse error, in a scrolling text area, and the button
 * reparses on demand.
 */
package com.syratec.inf.media.shaperConf;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class SCPTGPanel extends JPanel {
  private static final long serialVersionUID = 1268858741087410632L;

  private String debugParsedConf(String conf) {
	Set<LineConfPeriod> set;
	// The window runs from now to 604,800,000 ms (7 days) later. Only ParseConfigException is
	// turned into text; other exceptions from the parser pass through.
	try {
	  // parse for one week ahead
	  set = ShaperConfParser.getParsedConfig(conf, System.currentTimeMillis(),
		  System.currentTimeMillis() + 604800000L);
	}
	catch (ParseConfigException e) {
	  return "Exception occurs:\n " + e.getMessage();
	}
	return ShaperConfParser.tostring(set);
  }

  public SCPTGPanel() {
	this.setLayout(new BorderLayout());
	// Sample configuration shown at start, with a default speed and two weekday rules.
	input = new JTextField(
		"default=200000; Monday, Tuesday*9-9:30,9:40PM-10PM=10000; FRiday* 7PM-08PM,8:1PM-08:2PM,8:03PM-08:04PM,9PM-16AM=100.1"
		, 70);
	output = new JTextArea(15, 10);
	output.setAutoscrolls(true);
	output.setLineWrap(true);
	output.setText(debugParsedConf(input.getText()));
	this.add(input, BorderLayout.NORTH);
	this.add(new JScrollPane(output), BorderLayout.CENTER);
	JButton update = new JButton(" Parse configuration ");
	update.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent event) {
		output.setText(debugParsedConf(input.getText()));
	  }
	});
	this.add(update, BorderLayout.SOUTH);
  }

  private JTextField input = null;
  private JTextArea output = null;
}
