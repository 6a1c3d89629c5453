/*
 * Swing component wrapper that edits a typed value as text; getText and setText can throw
 * TypeException, and value-change listeners can be registered.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.util.Listenable;

import javax.swing.JComponent;

public interface TypedComponent
		extends Listenable<ValueChangeListener> {
	String getText()
			throws TypeException;

	void setText(final String value)
			throws TypeException;

	void setToolTipText(final String toolTip);

	JComponent getComponent();

	void setEditable(boolean editable);

	void setDisplayFormat(final DisplayFormatGetter displayFormat);

	void clear();
}
