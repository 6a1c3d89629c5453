/*
 * No-op AlertDialogModelListener, so subclasses override just the callbacks they use.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

class AlertDialogModelAdapter implements AlertDialogModelListener {

  @Override
  public void onSelectionChanged(int selected) {
  }

  @Override
  public void onAlertCreated(int index) {
  }

}
