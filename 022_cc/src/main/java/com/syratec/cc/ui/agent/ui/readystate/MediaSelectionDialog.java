/*
 * Shows one check box per media category reported by the task manager, labelled through a visitor
 * and ticked from the model, and writes each toggle straight back to the model. Its buttons come
 * from the controller it was given, and its bounds are handled by WindowPersistence with no extra
 * persisted items.
 */
package com.syratec.cc.ui.agent.ui.readystate;

import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.agent.model.MediaCategory;
import com.syratec.cc.ui.agent.model.MediaCategoryVisitor;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.UIController;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;

class MediaSelectionDialog extends Five9Dialog2 {
	// data members ===================================================================================================

	private final UIController controller;
	private final MediaSelectionModel model;

	// constructors ===================================================================================================

	public MediaSelectionDialog(Frame parent, UIController controller, MediaSelectionModel model) {
		super(parent, Strings.CAPTION_MEDIA_SELECTION);

		this.controller = controller;
		this.model = model;

		// Content is built before sizing so the preferred size covers every check box; the minimum
		// size is then pinned to it so the window cannot shrink below them.
		init();
		setLocationRelativeTo(getParent());
		setMinimumSize(getPreferredSize());
		new WindowPersistence(this, MediaSelectionDialog.class, new IPersistentItem[0]);
	}

	// Dialog2 overrides ==============================================================================================

	@Override
    protected UIController getButtonController() {
		return controller;
	}

	@Override
    protected Component createContentsComponent() {
		Box panel = Box.createVerticalBox();

		TextMediaVisitor textVisitor = new TextMediaVisitor();

		// Categories are read once here, so the boxes reflect the task manager's list at the
		// moment the dialog is built.
		Set<MediaCategory> inQueueCategories = model.getCategories();
		for (final MediaCategory category : inQueueCategories) {
			final JCheckBox chCategory = new JCheckBox(category.accept(textVisitor));
			chCategory.setSelected(model.isCategoryReady(category));
			chCategory.addItemListener(new ItemListener() {
				@Override
                public void itemStateChanged(ItemEvent e) {
					// Fires on both ticking and unticking; isSelected gives the new state, and the
					// model then notifies its listeners.
					model.setCategoryReady(category, chCategory.isSelected());
				}
			});
			panel.add(chCategory);
		}
		
		return panel;
	}

	// vtor ===========================================================================================================

	private static class TextMediaVisitor implements MediaCategoryVisitor<String> {
		/**
		 * Maps each media category to the label for its check box.
		 */
		@Override
        public String visitCall() {
			return Strings.CHECK_READY_CALL;
		}

		@Override
        public String visitVoicemail() {
			return Strings.CHECK_READY_VM;
		}

		@Override
        public String visitText() {
			return Strings.CHECK_READY_TEXT;
		}
	}
}
