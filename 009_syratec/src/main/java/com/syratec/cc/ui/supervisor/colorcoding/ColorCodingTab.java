/*
 * A preferences dialog tab that shows the colour-coding rules table above a row of Up, Down,
 * Remove and Add buttons, all driven by one dialog model and its controller. Field initializers
 * create the model and controller before the constructor builds the UI, and the table is then
 * handed to the persistence layer under TABLE_ID. apply passes straight to the controller, and
 * closed does nothing. The tab's own persistent item ignores any restored value, so only the
 * table's state is saved and restored.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.dialogs.PreferencesTab;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ColorCodingTab extends JPanel implements PreferencesTab
{
	private static final long					serialVersionUID	= 2638560543411876662L;
	private static final String					TABLE_ID			= "colorCodingTable";
	
	/**
	 * Minimum button size, 25 pixels wide and 200 high.
	 */
	private static final Dimension				BUTTON_DIM			= new Dimension(25,200);
	private static final Dimension				RIGID_DIM			= new Dimension(6,6);
	
	/**
	 * Field initializers run before the constructor body, so the model and the controller built
	 * from it exist when createUI runs.
	 */
	private IColorCodingDialogModel				colorCodingDialogModel	= new ColorCodingDialogModel();
	private IColorCodingDialogController		colorCodingDialogController	= new ColorCodingDialogController(colorCodingDialogModel);
	private final IPersistentItem<ColorCodingTab> persistentItem;
	
	private JTable tableColorCoding;
	
	public ColorCodingTab() {
	    // createUI must run first, because createTable sets tableColorCoding, which the persistent
	    // item registration below needs.
	    createUI();
		persistentItem = new PersistentItemBase<ColorCodingTab>(this){
           /**
             * Do nothing in set method
             */
           @Override
           public void setValue(ColorCodingTab value) {
           }
    	};

        // Only the table's state is persisted, as a child item keyed by TABLE_ID.
        persistentItem.add(new IPersistentItem[] { Persistency.createPersistentItem(tableColorCoding, TABLE_ID)});
	}
	
	public IPersistentItem<ColorCodingTab> getPersistentItem()
	{
	    return persistentItem;
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.cc.ui.supervisor.dialogs.PreferencesTab#getContent()
	 */
	@Override
	public Component getContent(){
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.cc.ui.supervisor.dialogs.PreferencesTab#getTitle()
	 */
	@Override
	public String getTitle(){
		return Strings.CAPTION_PREFERENCES_COLOR_CODING;
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.cc.ui.supervisor.dialogs.PreferencesTab#apply()
	 */
	@Override
	public boolean apply(){
		return colorCodingDialogController.apply();
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.cc.ui.supervisor.dialogs.PreferencesTab#closed()
	 */
	@Override
	public void closed(){
		
	}
	
	private void createUI(){
		setLayout(new BorderLayout());
		add(createCenterPane(), BorderLayout.CENTER);
		add(createSouthPane(), BorderLayout.SOUTH);
	}
	
	private JPanel createCenterPane(){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(new EmptyBorder(UIConstants.INSETS));
		
		panel.add(createIconPanel());
		// Seven-pixel struts separate the icon row, the etched line and the table.
		panel.add(Box.createVerticalStrut(7));
		panel.add(createLine());
		panel.add(Box.createVerticalStrut(7));
		panel.add(createTablePanel());
		// Vertical glue takes up spare height so the parts above stay at the top.
		panel.add(Box.createVerticalGlue());
		
		return panel;
	}
	
	private JPanel createSouthPane(){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(new EmptyBorder(UIConstants.INSETS));
		
		panel.add(createButtonsPanel());	
		panel.add(Box.createVerticalStrut(7));
		return panel;
	}
	
	private JPanel createTablePanel(){
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setBorder(UIUtils.createBorder(Strings.CAPTION_COLOR_CODING_SETTINGS));
		JScrollPane scroll = UIUtils.createScrollPane(createTable());
		tablePanel.add(scroll);
		
		return tablePanel;
	}
	
	private JPanel createIconPanel(){
		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
		JLabel alertIcon =
			new JLabel(CCImageCache.getSingleton().getIcon("resources/images/rule.png"));
		iconPanel.add(alertIcon);
		iconPanel.add(Box.createHorizontalGlue());
		
		return iconPanel;
	}
	
	private JPanel createLine(){
		JPanel line = new JPanel();
		line.setBorder(BorderFactory.createEtchedBorder());
		line.setMinimumSize(new Dimension(100,2));
		line.setPreferredSize(new Dimension(100,2));
		return line;
	}
	
	private JPanel createButtonsPanel(){
		JPanel boxPanel = new JPanel();
		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
		boxPanel.setBorder(UIUtils.createPadBorder());
		// Leading glue pushes the buttons to the right edge, and each one is preceded by a 6 by 6
		// rigid gap.
		boxPanel.add(Box.createHorizontalGlue());
		createButton(ColorCodingDialogCommand.UP, boxPanel);
		createButton(ColorCodingDialogCommand.DOWN, boxPanel);
		createButton(ColorCodingDialogCommand.REMOVE, boxPanel);
		// add rule button
		createButton(ColorCodingDialogCommand.ADD, boxPanel);
		
		return boxPanel;
	}
	
	private JTable createTable(){
		tableColorCoding =
			new ColorCodingTable(colorCodingDialogModel);
		// The dummy transfer handler replaces the table's default transfer handling.
		tableColorCoding.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
		int h = tableColorCoding.getRowHeight();
		// Rows are made four pixels taller than the look-and-feel default.
		tableColorCoding.setRowHeight(h + 4);
		
		return tableColorCoding;
	}
	
	private AbstractButton createButton(ColorCodingDialogCommand colorCodingDialogCommand, 
										JPanel panel){
		Action action =
			colorCodingDialogController.getAction(colorCodingDialogCommand);
		// The button takes its text, icon and enabled state from the controller's action for the
		// command.
		AbstractButton button = new JButton(action);
		button.setMinimumSize(BUTTON_DIM);
		button.setHorizontalAlignment(SwingConstants.LEADING);
		panel.add(Box.createRigidArea(RIGID_DIM));
		panel.add(button);
		
		return button;
	}
}
