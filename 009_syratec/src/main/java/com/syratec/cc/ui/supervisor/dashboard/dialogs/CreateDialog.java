/*
 * Shows a non-modal dialog where the user enters a file name and ticks dashboard sheets, keeping
 * one shared instance through create, getInstance and release. The combo box and sheet check boxes
 * pass the user's edits to the controller, and each model change event pushes the model's file
 * name back into the combo. The expanded flag, the combo's browse history and the check-box states
 * are persisted. Check boxes are loaded in the constructor once the preferences node exists, and
 * saved when OK is pressed. Closing the window disposes it and clears the shared instance, so the
 * next create builds a fresh dialog.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.cc.ui.supervisor.dashboard.Sheet;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.EditableComboBox;
import com.syratec.ui.FilterableComboBoxModel;
import com.syratec.ui.SpringUtilities;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class CreateDialog extends JDialog {

	private static final String KEY_EXPANDED = "key_expanded";
	private static final String KEY_BROWSE_HISTORY = "key_browse_history";

	private final static int MIN_WIDTH = 500;

	/**
	 * The single shared dialog; release clears it when the window closes, so create builds a new
	 * one after that.
	 */
	private static CreateDialog instance = null;

	private final CreateController controller;
	private final CreateModel model;
	private final WindowPersistence<CreateDialog> windowPersistence;

	private EditableComboBox combo;
	private JButton buttonOk;
	private JButton buttonCancel;
	private JButton buttonBrowse;
	private JButton buttonOptions;
	private JPanel optPane;

	/**
	 * Whether the options pane is shown; defaults to true and is registered with the window
	 * persistence in the constructor.
	 */
	private final IPersistentItem<Boolean> expanded = Persistency.createPersistentItem(true, KEY_EXPANDED);
	/**
	 * One persistent item per sheet check box, filled by createWorksheetPane during construction;
	 * loaded in the constructor and saved on OK.
	 */
	private final Collection<IPersistentItem<JCheckBox>> sheetCheckBoxesPI = new ArrayList<IPersistentItem<JCheckBox>>();
	private Preferences prefs = null;

	/**
	 * When a dialog already exists it is returned as is, and the given controller, model and owner
	 * are ignored.
	 */
	public static CreateDialog create(CreateController controller, CreateModel model, JFrame owner) {
		if (instance == null) {
			instance = new CreateDialog(controller, model, owner);
		}

		return instance;
	}

	public static void release() {
		instance = null;
	}

	public static CreateDialog getInstance() {
		return instance;
	}

	public Preferences getPreferences() {
		return prefs;
	}

	private CreateDialog(CreateController controller, CreateModel model, JFrame owner) {
		super(owner);

		this.controller = controller;
		this.model = model;

		// Closing is handled by the listener below: dispose leads to windowClosed, which calls
		// release, so closing the window resets the shared instance.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}

			public void windowClosed(WindowEvent e) {
				release();
			}
		});

		setTitle(UIConstants.TITLE_DASHBOARD_TEMPLATE);
		setModal(false);
		setResizable(false);

		JPanel panel = new JPanel(new BorderLayout());
		setContentPane(panel);

		add(createMainPane(), BorderLayout.NORTH);
		// createButtonPane, called inside createMainPane, runs before optPane is assigned; its
		// options listener reads optPane only when clicked, so this order works.
		add(optPane = createOptionsPane(), BorderLayout.CENTER);

		// Only the width is constrained to 500; the small height leaves pack to choose the real
		// height.
		setMinimumSize(new Dimension(MIN_WIDTH, 16));

		pack();

		// The persisted expanded flag and then the combo's browse history are registered under the
		// dialog title.
		windowPersistence = new WindowPersistence<CreateDialog>(this, getTitle(), new Dimension(500, 400), new IPersistentItem[] { expanded });
		windowPersistence.addPersistentItems(new IPersistentItem[] {
		        Persistency.createPersistentItem(combo, KEY_BROWSE_HISTORY) });

		// Check-box states live in a node per class and title, separate from the window
		// persistence, and are loaded here because the items were created while building the
		// options pane.
		prefs = Preferences.userNodeForPackage(CreateDialog.class).node(CreateDialog.class.getSimpleName())
		        .node(getTitle());
		for (IPersistentItem<JCheckBox> persistentItem : sheetCheckBoxesPI) {
			persistentItem.load(persistentItem.getPreferences(prefs));
		}

		// Must run after both panes exist, since it touches optPane and buttonOptions; a stored
		// false hides the options pane.
		updateButtonOptionText(expanded.getValue());

		// Keeps the combo in step with the model after every model change.
		model.addChangeListener(new CreateModelChangeListener() {

			@Override
			public void onCreateModelChanged() {
				updateDialog();
			}
		});

		// Shown from inside the constructor, so create returns a dialog that is already visible.
		setVisible(true);
	}

	private JPanel createMainPane() {
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		pane.setBorder(new EmptyBorder(0, 7, 7, 7));

		pane.add(createQuestPane());
		pane.add(createButtonPane());
		pane.add(Box.createVerticalGlue());

		return pane;
	}

	private JPanel createQuestPane() {
		JPanel pane = new JPanel(new SpringLayout());
		pane.setOpaque(true);

		pane.add(new JLabel(CCImageCache.getSingleton().getIcon("resources/images/question-big.png"))); //$NON-NLS-1$
		pane.add(new JLabel("<html>" + UIConstants.LABEL_DASHBOARD_STATEMENT + "</html>")); //$NON-NLS-1$ //$NON-NLS-2$

		JLabel lblCreate = new JLabel(UIConstants.LABEL_DASHBOARD_TEMP_CREATE, SwingConstants.TRAILING);
		lblCreate.setPreferredSize(new Dimension(lblCreate.getPreferredSize().width, 20));
		pane.add(lblCreate);

		pane.add(createURLEditor());

		// Lays the four components out as two rows of two: the icon beside the statement, then the
		// label beside the file editor, with 7-pixel margins and gaps.
		SpringUtilities.makeCompactGrid(pane, 2, 2, 7, 7, 7, 7);

		return pane;
	}

	private EditableComboBox createURLEditor() {

		combo = new EditableComboBox();
		// Text typed into the editor reaches the controller only when the editor loses focus, as
		// the selected item cast to String.
		combo.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				controller.setFileName((String) combo.getSelectedItem());
			}
		});

		return combo;
	}

	private JPanel createButtonPane() {
		JPanel pane = new JPanel();
		pane.setOpaque(true);
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
		pane.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));

		buttonOk = new JButton(controller.getAction("create")); //$NON-NLS-1$
		buttonCancel = new JButton(controller.getAction("cancel")); //$NON-NLS-1$
		buttonBrowse = new JButton(controller.getAction("browse")); //$NON-NLS-1$
		buttonOptions = new JButton(expanded.getValue() ? UIConstants.LABEL_DASHBOARD_LESSOPT
		        : UIConstants.LABEL_DASHBOARD_MOREOPT);
		// mock carries the opposite label and is never added to the pane; it is only passed to the
		// size justification, so both label texts are measured.
		JButton mock = new JButton(!expanded.getValue() ? UIConstants.LABEL_DASHBOARD_LESSOPT
		        : UIConstants.LABEL_DASHBOARD_MOREOPT);

		UIUtils.justifyComponentsDimensions(new Component[] { buttonOk, buttonCancel, buttonBrowse, buttonOptions, mock });

		pane.add(Box.createHorizontalGlue());
		pane.add(buttonOk);
		pane.add(Box.createHorizontalStrut(7));
		pane.add(buttonCancel);
		pane.add(Box.createHorizontalStrut(7));
		pane.add(buttonBrowse);
		pane.add(Box.createHorizontalStrut(7));
		pane.add(buttonOptions);

		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Adds the chosen entry to the combo's list, which the browse-history item
				// persists, and then stores each sheet check-box state; the create work itself
				// comes from the controller's action on this button.
				Object item = combo.getSelectedItem();

				if(item != null) {
					FilterableComboBoxModel<Object> model = (FilterableComboBoxModel<Object>) combo.getModel();
					model.addElement(item);
				}
				
				for (IPersistentItem<JCheckBox> persistentItem : sheetCheckBoxesPI) {
					persistentItem.save(persistentItem.getPreferences(prefs));
				}
			}
		});

		buttonOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the flag, then re-adds optPane to the centre or removes it; pack then
				// resizes the dialog to fit, as it is not resizable by the user.
				expanded.setValue(!expanded.getValue());

				if (expanded.getValue()) {
					getContentPane().add(optPane, BorderLayout.CENTER);
				} else {
					getContentPane().remove(optPane);
				}

				updateButtonOptionText(expanded.getValue());

				pack();
			}
		});

		return pane;
	}

	/**
	 * Drives both the visibility of optPane and the options button label, so the two always match
	 * the given flag.
	 */
	private void updateButtonOptionText(boolean show) {
		optPane.setVisible(show);
		buttonOptions.setText(show ? UIConstants.LABEL_DASHBOARD_LESSOPT : UIConstants.LABEL_DASHBOARD_MOREOPT);
	}

	private JPanel createOptionsPane() {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(new EmptyBorder(0, 7, 0, 7));

		JPanel north = new JPanel();
		north.setLayout(new BoxLayout(north, BoxLayout.PAGE_AXIS));
		north.add(UIUtils.createLinePane());

		pane.add(north, BorderLayout.NORTH);
		pane.add(createWorksheetPane(), BorderLayout.CENTER);

		return pane;
	}

	private JPanel createWorksheetPane() {
		JPanel sheetpane = new JPanel();
		sheetpane.setLayout(new BoxLayout(sheetpane, BoxLayout.LINE_AXIS));

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new GridLayout(0, 2, 0, 0));

		// One check box per sheet from the dashboard manager, in a two-column grid; each is
		// persisted under its sheet's gauge group ID.
		for (final Sheet s : DashboardManager.getInstance().getSheets()) {
			SheetCheckBox scb = new SheetCheckBox(s, model);

			scb.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					final SheetCheckBox scb = (SheetCheckBox) e.getItemSelectable();
					// Selecting reports sheetSelected and deselecting reports sheetDeselected to
					// the controller, each with the box's own sheet.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						controller.sheetSelected(scb.getSheet());
					} else {
						controller.sheetDeselected(scb.getSheet());
					}
				}
			});

			checkPanel.add(scb);

			sheetCheckBoxesPI.add(Persistency.createPersistentItem(scb, s.getGaugeGroup().getID()));
		}

		JScrollPane scroll = new JScrollPane(checkPanel);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0),
		        BorderFactory.createTitledBorder(UIConstants.TITLE_DASHBOARD_WORKSHEETS)));

		sheetpane.add(scroll);

		return sheetpane;
	}

	private void updateDialog() {
		// Runs on every model change, including sheet selection changes, so the combo is reset to
		// the model's file name each time.
		combo.setSelectedItem(model.getFileName());
	}
}
