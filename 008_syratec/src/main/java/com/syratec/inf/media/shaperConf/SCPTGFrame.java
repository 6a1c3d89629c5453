/*
 * Window holding a single SCPTGPanel, packed to its preferred size.
 */
package com.syratec.inf.media.shaperConf;

import javax.swing.JFrame;

class SCPTGFrame extends JFrame {
  private static final long serialVersionUID = 8991930090262618079L;

  public SCPTGFrame() {
	setTitle("test_SCPTG_View");
	SCPTGPanel panel = new SCPTGPanel();
	this.add(panel);
	this.pack();
  }


}
