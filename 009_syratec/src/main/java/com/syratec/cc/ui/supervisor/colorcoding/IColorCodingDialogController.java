/*
 * Controller for the color-coding dialog: it receives events from both the editor dialog and the
 * dialog model, and serves one Action for each dialog command.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.ui.EditorDialogListener;

import java.io.Serializable;

import javax.swing.Action;

interface IColorCodingDialogController extends EditorDialogListener,
    ColorCodingDialogModelListener, Serializable {

  Action getAction(ColorCodingDialogCommand command);

}
