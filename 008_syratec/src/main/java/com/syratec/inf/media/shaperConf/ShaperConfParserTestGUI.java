/*
 * Starts the parser test window; closing it exits the JVM.
 */
package com.syratec.inf.media.shaperConf;

import javax.swing.JFrame;

public class ShaperConfParserTestGUI {
  public static void main(String[] args) {
	SCPTGFrame frame = new SCPTGFrame();
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.setVisible(true);
  }
}
