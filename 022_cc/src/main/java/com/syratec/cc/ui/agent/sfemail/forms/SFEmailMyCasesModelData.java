/*
 * Loads the agent's own cases from the model into a four-column table (case number, customer,
 * created time, actions) and reloads them whenever the model reports that list changed. The
 * constructor registers the model listener and loads the rows. It then connects the table to a
 * sorter and installs a cell editor on the actions column, whose link-style buttons run the Open
 * and Complete callbacks through the controller. A double-click in the table also opens the
 * clicked case. Column positions are shared by index between createColumns and the constructor, so
 * their order matters.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.tables.BaseEasyTableModelData;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.ui.tables.TranslatedValueRenderer;
import com.syratec.ui.tables.UnsortedColumnDescription;
import com.syratec.util.ValueTranslator;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SFEmailMyCasesModelData extends BaseEasyTableModelData<SFEmailCase>
{
	private final SFEmailController controller;
	private final SFEmailModel model;

	public SFEmailMyCasesModelData(JTable table, SFEmailModel m, SFEmailController c)
	{
		super();
		
		controller = c;
		model = m;
		// Registered before the first load so that any later change to the my-cases list calls
		// updateValues on this instance.
		model.addListener(new SFEmailModelListenerImpl());
		updateValues();

		final ColumnedTableSorter<Object> sorter = ColumnedTableSorter.create();
		setup(table, sorter);
		// Index 3 is the fourth column added in createColumns, the actions column. This editor
		// gets its own fresh set of callbacks and buttons. Reordering createColumns means updating
		// this index and the sort index below, which points at the Created column added third.
		TableColumn actionsColumn = table.getColumnModel().getColumn(3);
		actionsColumn.setCellEditor(new ActionsColumn.JTableActionsEditor(createActions()));

		// sort by the created column, descending
		sorter.setSortingStatus(2, -1);

		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only double-clicks act. The case comes from the currently selected row and
				// column, which the first click of the pair has already selected, and the value
				// found there is cast to SFEmailCase.
				if (e.getClickCount() == 2)
				{
					JTable target = (JTable)e.getSource();
					int row = target.getSelectedRow();
					int column = target.getSelectedColumn();
					SFEmailCase msg = (SFEmailCase)target.getValueAt(row, column);
					// The finish listener does nothing, because nothing in this table needs
					// changing when the open completes.
					controller.openCase(msg.getId(), new FinishListener()
					{
						@Override
						public void run()
						{
							// nothing
						}
					});
				}
			}
		});
	}

	/**
	 * Reads the current list from the model on every call, so it serves both the first load and
	 * every onMyCasesChanged notification.
	 */
	void updateValues()
	{
		updateValues(model.getMyCases());
	}

	/**
	 * Each call builds new ActionCallback objects, so each call site gets its own set. The button
	 * order in a cell follows this list: Open, then Complete.
	 */
	ArrayList<ActionCallback> createActions()
	{
		ArrayList<ActionCallback> actions = new ArrayList<ActionCallback>();
		actions.add(new ActionCallback("Open")
		{
			@Override
			public void doAction(SFEmailCase c, ResponseListener listener)
			{
				controller.openCase(c.getId(), listener);
			}
		});
		actions.add(new ActionCallback("Complete")
		{
			@Override
			public void doAction(SFEmailCase c, ResponseListener listener)
			{
				controller.completeCase(c.getId(), listener);
			}
		});

		return actions;
	}

	/**
	 * Defines the columns in order, each given the same value 100 by addColumn. An entry's
	 * position is the index used elsewhere: 2 for sorting on Created and 3 for the actions editor.
	 */
	protected void createColumns()
	{
		addColumn(100, new CaseNumberColumn(Strings.CAPTION_SF_CASE_NUMBER));
		addColumn(100, new CustomerColumn(UIConstants.COLUMN_CUSTOMER));
		addColumn(100, new CreatedColumn(UIConstants.COLUMN_CREATED));
		addColumn(100, new ActionsColumn(com.syratec.cc.ui.i18n.common.Strings.TEXT_ACTIONS, createActions()));
	}

	private static class CaseNumberColumn extends DefaultColumnDescription<SFEmailCase, String>
	{
		public CaseNumberColumn(String title)
		{
			// The static translator supplies the text the renderer paints. The overridden
			// translate returns the value handed to the column description. Here both are the case
			// number.
			super(title, new TranslatedValueRenderer<SFEmailCase, String>(translator), (TableCellEditor)null);
		}

		static final ValueTranslator<SFEmailCase, String> translator = new ValueTranslator<SFEmailCase, String>()
		{
			@Override
			public String translate(SFEmailCase value)
			{
				return value.getCaseNumber();
			}
		};

		@Override
		public String translate(SFEmailCase value)
		{
			return value.getCaseNumber();
		}
	}

	private static class CustomerColumn extends DefaultColumnDescription<SFEmailCase, String>
	{
		public CustomerColumn(String title)
		{
			// As with the case number, both the painted text and the column value are the customer
			// name.
			super(title, new TranslatedValueRenderer<SFEmailCase, String>(translator), (TableCellEditor)null);
		}

		static final ValueTranslator<SFEmailCase, String> translator = new ValueTranslator<SFEmailCase, String>()
		{
			@Override
			public String translate(SFEmailCase value)
			{
				return value.getCustomerName();
			}
		};

		@Override
		public String translate(SFEmailCase value)
		{
			return value.getCustomerName();
		}
	}

	private static class CreatedColumn extends DefaultColumnDescription<SFEmailCase, Date>
	{
		public CreatedColumn(String title)
		{
			// Display and value differ here. The renderer shows the created date as a FULL
			// date-and-time string in the default locale, or an empty string when the case has no
			// date. translate hands back the Date itself.
			super(title, new TranslatedValueRenderer<SFEmailCase, String>(translator), (TableCellEditor)null);
		}

		static final ValueTranslator<SFEmailCase, String> translator = new ValueTranslator<SFEmailCase, String>()
		{
			@Override
			public String translate(SFEmailCase theCase)
			{
				Date caseDate = theCase.getCreatedDate();
				return caseDate != null ? DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(caseDate) : "";
			}
		};

		@Override
		public Date translate(SFEmailCase value)
		{
			return value.getCreatedDate();
		}
	}

	private static class ActionsColumn extends UnsortedColumnDescription<SFEmailCase>
	{
		public ActionsColumn(String title, ArrayList<ActionCallback> callbacks)
		{
			// The cell value is ignored when painting, so the same row of buttons is drawn for
			// every case. Only the editor makes them clickable, since a Swing renderer only
			// paints.
			super(title, new JTableActionsRenderer(callbacks), new JTableActionsEditor(callbacks));
		}

		public static class JTableActionsRenderer extends JPanel implements TableCellRenderer
		{
			JTableActionsRenderer(ArrayList<ActionCallback> callbacks)
			{
				// One panel instance paints every cell, with one button per callback.
				// GridLayout(1, 0) puts the buttons in a single row with equal widths.
				setLayout(new GridLayout(1, 0));
				for (ActionCallback ac : callbacks)
				{
					JButton button = createButton(ac.Name());
					add(button);
				}
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				setPanelColor(this, table, isSelected);
				return this;
			}
		}

		/**
		 * Selected cells use the table's selection colors throughout. Unselected cells use the
		 * table background but keep the buttons blue so they still look like links, matching
		 * createButton.
		 */
		public static void setPanelColor(JPanel panel, JTable table, boolean isSelected)
		{
			final Color fgColor = isSelected ? table.getSelectionForeground() : table.getForeground();
			final Color bgColor = isSelected ? table.getSelectionBackground() : table.getBackground();
			panel.setForeground(fgColor);
			panel.setBackground(bgColor);
			for (Component c : panel.getComponents())
			{
				if (isSelected)
				{
					c.setForeground(fgColor);
				}
				else{
					c.setForeground(Color.BLUE);
				}
				c.setBackground(bgColor);
			}
		}

		protected static final String EDIT = "edit";

		public static class JTableActionsEditor extends AbstractCellEditor implements TableCellEditor
		{
			/**
			 * One editor instance serves all rows. This field holds whichever case was last passed
			 * to getTableCellEditorComponent, and every button reads it when clicked.
			 */
			SFEmailCase sfecase;
			public final JPanel actionsPanel = new JPanel(new GridLayout(1, 0));

			public JTableActionsEditor(ArrayList<ActionCallback> callbacks)
			{
				for (final ActionCallback callback : callbacks)
				{
					final JButton button = createButton(callback.name);
					button.setActionCommand(EDIT);
					button.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{

							if (EDIT.equals(e.getActionCommand()))
							{
								// the button stays disabled until the action finishes
								callback.doAction(sfecase, new FinishListener()
								{
									{
										// This initializer runs when the listener is constructed,
										// which happens before doAction is called, so the button
										// is disabled before the action starts.
										button.setEnabled(false);
									}

									@Override
									public void run()
									{
										button.setEnabled(true);
									}
								});
							}

							// Editing stops as soon as the action has been started, without
							// waiting for the listener. The button's disabled state is what shows
							// that the action is still running.
							fireEditingStopped();
						}
					});
					actionsPanel.add(button);

				}
			}

			@Override
			public Object getCellEditorValue()
			{
				return sfecase;
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				// Remembers this row's case so the button listeners act on it. While editing, the
				// panel is always colored as selected.
				sfecase = (SFEmailCase)value;
				setPanelColor(actionsPanel, table, true);

				return actionsPanel;
			}
		}

		public static JButton createButton(String text)
		{
			// A plain button styled as an underlined blue hyperlink: HTML text gives the
			// underline, and the border, focus ring and fill are turned off.
			final JButton b = new JButton();
			b.setText("<html><u>" + text + "</u></html>");
			b.setBorderPainted(false);
			b.setFocusPainted(false);
			b.setContentAreaFilled(false);
			b.setForeground(Color.BLUE);

			return b;
		}
	}

	private class SFEmailModelListenerImpl extends SFEmailModelAdapter
	{
		@Override
		public void onMyCasesChanged()
		{
			// Reloads the rows whenever the model reports that the my-cases list changed.
			updateValues();
		}
	}

	/**
	 * A named action whose default doAction does nothing. The subclasses in createActions supply
	 * the behaviour, and the name becomes the button caption, read through Name() by the renderer
	 * and through the field by the editor.
	 */
	private class ActionCallback
	{

		final String name;

		public ActionCallback(String name)
		{
			this.name = name;
		}

		public String Name()
		{
			return name;
		}

		public void doAction(SFEmailCase sfcase, ResponseListener listener)
		{
		}
	}

}
