/*
 * Lays out the CRM sessions view. A top bar holds the new and save session buttons and the
 * dial-attempts checkbox. Below it a vertical split puts the sessions table, with browse buttons,
 * above a notes panel showing a session's comments. Every button and the checkbox get their
 * behaviour from the CRMSessionsCallback. The table is created without a model and exposed through
 * getTable, so a model can be attached to it.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.ui.TableDetailsPanel;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;
import com.syratec.util.ValueTranslator;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class CRMSessionsPanel extends JPanel {
    private static final Logger LOG = new Logger(CRMSessionsPanel.class);
	
	private final CRMSessionsCallback callback;
	private JPanel tablePanel;
	private JTable table;
	private TableDetailsPanel<CRMSessionValue> detailsPanel;
    
	/**
	 * createContentsPanel runs during construction because setTableTitle, getTable and
	 * getDetailsTextComponent use the fields it assigns.
	 */
	public CRMSessionsPanel(CRMSessionsCallback callback) {
		super(new BorderLayout());
        LOG.entering("<init>", new Object[]{});
		
		this.callback = callback;
		
		add(createActionsPanel(), BorderLayout.NORTH);
		add(createContentsPanel());
	}

	public void setTableTitle( String title ) {
		tablePanel.setBorder( UIUtils.createTitle( title ) );
	}

	public JTable getTable() {
		return table;
	}

	public JTextComponent getDetailsTextComponent() {
		return detailsPanel.getTextComponent();
	}

	private JPanel createActionsPanel() {
        LOG.entering("createActionsPanel", new Object[]{});
        
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));
		Border panelBorder = UIUtils.createPanelBorder();
		Border padBorder = BorderFactory.createEmptyBorder( 0, 3, 0, 3 );
		Border compoundBorder = BorderFactory.createCompoundBorder( panelBorder, padBorder );
		panel.setBorder( compoundBorder );
		
		JButton button;
		
		button = new JButton( callback.getNewSessionAction() );
		panel.add( button );
		panel.add( Box.createHorizontalStrut( 7 ));

		button = new JButton( callback.getSaveSessionAction() );
		panel.add( button );
		panel.add( Box.createHorizontalStrut( 7 ) );
		
		JCheckBox checkbox = new JCheckBox();
		// The checkbox is registered with the dial-attempts toggle controller, and whatever its
		// add call returns is what is placed in the bar.
		panel.add( callback.getShowDialAttemptsController().add( checkbox ) );

		// Horizontal glue takes up the spare width, so the controls stay packed at the left edge.
		panel.add( Box.createHorizontalGlue() );
		return panel;
	}

	private JPanel createBrowsePanel() {
        LOG.entering("createBrowsePanel", new Object[]{});
        
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));
		
		JButton button;
		
		button = new JButton( callback.getShowSessionsAction() );
		panel.add( button );
		panel.add( Box.createHorizontalStrut( 7 ) );
		
		button = new JButton( callback.getMoreSessionsAction() );
		panel.add( button );
		
		panel.add( Box.createHorizontalGlue() );
		return panel;
	}
	
	private JSplitPane createContentsPanel() {
        LOG.entering("createContentsPanel", new Object[]{});
        
		// The vertical gap of 7 separates the scroll pane from the browse buttons placed south of
		// it.
		tablePanel = new JPanel( new BorderLayout( 0, 7 ) );
		
		table = new Five9Table();
		// Only one session can be selected at a time, which is the single row the model's
		// keep-selection logic restores after a reload.
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		JScrollPane scroll = UIUtils.createScrollPane( table );
		tablePanel.add( scroll );
		
		tablePanel.add( createBrowsePanel(), BorderLayout.SOUTH );
		
		// The details panel is given the table and turns a session into text with this translator.
		// It reads the same comments field as the table's comments column.
		detailsPanel = new TableDetailsPanel<>( table, new ValueTranslator<CRMSessionValue,String>() {
			@Override
			public String translate(CRMSessionValue source) {
				return source.getField("comments");
			}
		});
		detailsPanel.setBorder( UIUtils.createTitle( UIConstants.TITLE_SESSION_NOTES ) );
		
		JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
		// A resize weight of 0.7 gives the table 70% of any extra height when the split is resized
		// and the notes panel the other 30%.
		split.setResizeWeight( 0.7 );
		split.setTopComponent( tablePanel );
		split.setBottomComponent( detailsPanel );
		return split;
	}
}
