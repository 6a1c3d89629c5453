/*
 * Shows worksheet items in a ViewerDialog table with three columns: question name, question text
 * and answer. The column descriptions and widths are built once in a static block and shared by
 * every dialog. Each column gets its cell value from the item through a ValueTranslator. The
 * constructor hands the items and columns to the base dialog, then calls init() before sizing and
 * placing the window.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.ViewerDialog;
import com.syratec.cc.ui.agent.CRMUtils.WorksheetItem;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.ToolTipColumnDescription;
import com.syratec.util.ValueTranslator;

import java.awt.Frame;
import java.util.Collection;

public class ViewWorksheetDialog extends ViewerDialog<WorksheetItem> {
	private final static ColumnDescription<WorksheetItem>[] COLUMNS;
	private final static int[] COL_WIDTH;
	
	static {
		COLUMNS = new ColumnDescription[] { new QuestionNameColumn(), new QuestionTextColumn(), new AnswerColumn() };
		// Widths pair with COLUMNS by index: name 100, question text 500, answer 250.
		COL_WIDTH = new int[] { 100, 500, 250 };
	}

	public ViewWorksheetDialog(Frame parent, Collection<WorksheetItem> items) {
		super(items, COLUMNS, COL_WIDTH, parent, Strings.TITLE_WORKSHEET);
		
		init();
		// The minimum size is taken from the preferred size after init(). The width is then raised
		// to at least 600, and the dialog is centred on the parent.
		setMinimumSize(getPreferredSize());
		UIUtils.makePreferredWidthAtLeast(this, 600);
		setLocationRelativeTo(parent);
	}
	
	public static class QuestionNameColumn extends ToolTipColumnDescription<WorksheetItem, String> {
		public QuestionNameColumn() {
			super(Strings.COLUMN_QUESTION_NAME, new ValueTranslator<WorksheetItem, String>() {
				public String translate(WorksheetItem value) {
					return value.getName();
				}
			});
		}
	}

	public static class QuestionTextColumn extends ToolTipColumnDescription<WorksheetItem, String> {
		public QuestionTextColumn() {
			super(Strings.COLUMN_QUESTION_TEXT, new ValueTranslator<WorksheetItem, String>() {
				public String translate(WorksheetItem value) {
					return value.getQuestion();
				}
			});
		}
	}

	public static class AnswerColumn extends ToolTipColumnDescription<WorksheetItem, String> {
		public AnswerColumn() {
			super(Strings.COLUMN_ANSWER, new ValueTranslator<WorksheetItem, String>() {
				public String translate(WorksheetItem value) {
					return value.getAnswer();
				}
			});
		}
	}
}
