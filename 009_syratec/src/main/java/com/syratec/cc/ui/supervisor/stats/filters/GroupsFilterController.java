/*
 * Base controller for a group filter menu with three choices, my groups, all groups and selected
 * groups, tied to a GroupsFilterModel and an object storage. getMenu builds the menu once; the
 * first two items set the mode directly, while the selected-groups item first opens a dialog and
 * sets the mode only on a confirmed, non-empty choice. The model listener added in the constructor
 * calls update, which checks only the item that matches the current mode. Subclasses supply the
 * titles and the icon, and can maintain items through getModel and storage.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.NamedIdObjectCellRenderer;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.mvc.ModelListener;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public abstract class GroupsFilterController<T extends NamedIdObject<Long>> {
    
    private static final Logger LOG = new Logger(GroupsFilterController.class);
    
    private final GroupsFilterModel model;
    private JMenu menu;
    private JMenuItem allGroupsMenuItem;
    private JMenuItem myGroupsMenuItem;
    private JMenuItem selectedGroupsMenuItem;
    /**
     * Protected so subclasses can scan group values; here it also supplies the sorted ids, names
     * and type name for the dialog and renderer.
     */
    protected final ObjectStorage<T> storage;
    
    public GroupsFilterController(GroupsFilterModel model, ObjectStorage<T> storage) {
        this.model = model;
        this.storage = storage;
        
        // Every model change re-syncs the check marks; update needs the items that getMenu
        // creates, so getMenu must run before the model changes.
        model.addListener(new ModelListener() {
            public void changed() {
                GroupsFilterController.this.update();
            }
        });
    }

    protected abstract String getMenuTitle();
    protected abstract String getAllGroupsMenuItemTitle();
    protected abstract String getMyGroupsMenuItemTitle();
    protected abstract String getSelectedGroupsMenuItemTitle();
    
    private void applyLabels(){
        Translator.applyLabelEx(menu, getMenuTitle());
        
        Translator.applyLabelEx(allGroupsMenuItem, 
                getAllGroupsMenuItemTitle());
        
        Translator.applyLabelEx(myGroupsMenuItem, 
                getMyGroupsMenuItemTitle());
        
        Translator.applyLabelEx(selectedGroupsMenuItem, 
                getSelectedGroupsMenuItemTitle());        
    }

    public JMenu getMenu(){
        
        // Built only once; later calls return the same menu, so listeners are never added twice.
        if (menu != null) return menu;
        
        menu = new JMenu();
        
        myGroupsMenuItem = new JCheckBoxMenuItem();
        myGroupsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setMode(GroupsFilterModel.Mode.MY_GROUPS);
            }
        });
        
        menu.add(myGroupsMenuItem);         
                
        allGroupsMenuItem = new JCheckBoxMenuItem();
        allGroupsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setMode(GroupsFilterModel.Mode.ALL_GROUPS);
            }
        });
                        
        menu.add(allGroupsMenuItem);

        selectedGroupsMenuItem = new JCheckBoxMenuItem();
        selectedGroupsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (doGroupsSelection()){
                  model.setMode(GroupsFilterModel.Mode.SELECTED_GROUPS);    
                }
                // A click toggles the check box by itself, so it is reset to match the model;
                // without this, a cancelled or empty dialog would leave it checked while the mode
                // stayed the same.
                selectedGroupsMenuItem.setSelected(model.getMode() == GroupsFilterModel.Mode.SELECTED_GROUPS);
            }
        });
                
        menu.add(selectedGroupsMenuItem);
        
        // Labels and the first check states are applied only after all four components exist.
        applyLabels();        
        update();
        return menu;
    }


    /**
     * Returns true only when OK is pressed with at least one row chosen; cancel and an empty
     * choice both return false and leave the model's selection untouched.
     */
    private boolean doGroupsSelection(){
        List<Long> dialogList = storage.getIDsSortedByName(model.getItems());
        
        DefaultListModel dialogModel = new DefaultListModel();
        for (Long item : dialogList) {
            dialogModel.addElement(item);
        }
        
        JList list = UIUtils.createList(dialogModel);
        list.setCellRenderer(new NodeCellRenderer());

        for (Long item : model.getSelectedItems()){
            // Preselects the rows of the ids that are already selected, one single-row interval
            // per id.
            list.addSelectionInterval(dialogList.indexOf(item), dialogList.indexOf(item));
        }
        
        String objTypeName = storage.getObjectType().getName();
        String dialogCaption = MessageFormat.format(Strings.CAPTION_SELECT_ITEM, objTypeName);
        String dialogMessage = MessageFormat.format(Strings.TEXT_SELECT_ITEM, objTypeName);
        
        Object[] msg = new Object[] { dialogMessage, UIUtils.createScrollPane(list) };
        if(JOptionPane.showConfirmDialog(selectedGroupsMenuItem, msg, dialogCaption, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){            
            if(list.getSelectedIndex() == -1) {
            	Five9OptionPane.showWarningDialog(selectedGroupsMenuItem,
            	        MessageFormat.format(Strings.TEXT_NO_ITEMS_SELECTED, objTypeName));            
            	return false;          
            }
            Object[] selectedSkills  = list.getSelectedValues();
            LOG.debug("Selected items: " + Arrays.toString(selectedSkills));
            // Every earlier selection is cleared before the chosen ids are marked, so rows the
            // user deselected end up unselected.
            for(Long id : model.getSelectedItems()) {
            	model.setItemSelected(id, false);
            }
            for(Object skill : selectedSkills) {
            	model.setItemSelected((Long)skill, true);
            }
            
            return true;
            
        }else{
        	return false;
        }        
    }
    
    
    public GroupsFilterModel getModel(){
        return model;
    }
    
    /**
     * Checks exactly one of the three items, the one that matches the current mode.
     */
    public void update(){
        LOG.entering("update", new Object[]{model});
        allGroupsMenuItem.setSelected(model.getMode().equals(GroupsFilterModel.Mode.ALL_GROUPS));
        myGroupsMenuItem.setSelected(model.getMode().equals(GroupsFilterModel.Mode.MY_GROUPS));
        selectedGroupsMenuItem.setSelected(model.getMode().equals(GroupsFilterModel.Mode.SELECTED_GROUPS));
    }
    
    /**
     * Включить или выключить возможность выбора "All Groups"
     */
    public void setAllGroupsEnabled(boolean enabled) {
    	allGroupsMenuItem.setEnabled(enabled);
    	allGroupsMenuItem.setVisible(enabled);
    	
    	// Falls back to MY_GROUPS so the model never stays in a mode whose item is hidden;
    	// changed() is then called on the model whether or not the mode was switched.
    	if(!enabled && model.getMode().equals(GroupsFilterModel.Mode.ALL_GROUPS)) {
    		model.setMode(GroupsFilterModel.Mode.MY_GROUPS);
    	}
    	model.changed();
    }
    
    
    /**
     * List rows hold Long ids; each id is resolved through storage, and the found object goes to
     * the base renderer together with the subclass icon.
     */
    private class NodeCellRenderer extends NamedIdObjectCellRenderer<NamedIdObject<Long>>{            
          @Override
          public Component getListCellRendererComponent(JList list,
                                                        Object value,
                                                        int index,
                                                        boolean isSelected,
                                                        boolean hasFocus)
          {  
              Long idObject = (Long)value;
              NamedIdObject<Long> object = storage.findById(idObject);
              
              setIcon(GroupsFilterController.this.getIcon());
              
              return super.getListCellRendererComponent(list,
                                                        object,
                                                        index,
                                                        isSelected,
                                                        hasFocus);                
          }                      
    }
    
    /**
     * A null id gives the common TEXT_NONE string; any other id is looked up by name in storage.
     */
    protected String getGroupName(Long id) {
        return id != null ? storage.getName(id) : com.syratec.cc.ui.i18n.common.Strings.TEXT_NONE;
    }
    
    protected abstract ImageIcon getIcon();    
}
