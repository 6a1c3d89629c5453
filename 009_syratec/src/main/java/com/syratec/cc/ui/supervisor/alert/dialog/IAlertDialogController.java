/*
 * Controller contract for the alert dialog: it listens to editor dialog and model events and
 * supplies the Action for each command and periodicity.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.ui.EditorDialogListener;

import java.io.Serializable;

import javax.swing.Action;

interface IAlertDialogController extends EditorDialogListener, AlertDialogModelListener, Serializable {
	public Action getAction(AlertDialogCommand command);
	public Action getAction(AlarmPeriodicity pereodicity);
}
