/*
 * Empty implementation of both callbacks, so subclasses override only the ones they need.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

class ColorCodingDialogModelAdapter implements ColorCodingDialogModelListener {

    @Override
    public void onSelectionChanged(int selected) {
    }

    @Override
    public void onRuleCreated(int index) {
    }
}
