/*
 * A checkbox labelled with a sheet's title that follows a CreateModel: on each change notification
 * it becomes selected exactly when the model's selected sheets contain its sheet.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.supervisor.dashboard.Sheet;

import javax.swing.JCheckBox;

/**
* Sheet check box
*/
class SheetCheckBox extends JCheckBox implements CreateModelChangeListener {
   private Sheet sheet = null;
   private CreateModel model = null;

   public SheetCheckBox(Sheet sheet, CreateModel model) {
       super(sheet.getTitle());
       this.sheet = sheet;
       this.model = model;
   }

   public Sheet getSheet() {
       return sheet;
   }

   @Override
   public void onCreateModelChanged() {
       setSelected(model.getSelectedSheets().contains(sheet));
   }
}
