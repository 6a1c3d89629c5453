/*
 * Callbacks a dialog model sends when its selection changes or an alert is created.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

interface AlertDialogModelListener {

  void onSelectionChanged(int selected);

  void onAlertCreated(int index);

}
