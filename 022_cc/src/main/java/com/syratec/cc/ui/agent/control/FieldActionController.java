/*
 * Creates, refreshes and clears the action components for data fields.
 */
package com.syratec.cc.ui.agent.control;

import javax.swing.JComponent;

interface FieldActionController {
	JComponent add(FieldActionCallback callback);

	void update(FieldActionCallback callback);
	
	void update();
	
	void clear();
}
