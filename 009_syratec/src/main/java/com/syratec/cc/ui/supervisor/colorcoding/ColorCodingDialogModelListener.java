/*
 * Callbacks a dialog model fires on selection changes and rule creation.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

interface ColorCodingDialogModelListener {

    public void onSelectionChanged(int selected);

    public void onRuleCreated(int index);
}
