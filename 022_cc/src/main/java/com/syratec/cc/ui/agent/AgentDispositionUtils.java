/*
 * Builds disposition menu items and button actions for the agent UI. The list builder filters
 * dispositions by DNC permission and by conference participants, sorts them unless the caller says
 * they are already sorted, and wraps each one in an action that calls the DispositionHandler.
 * Dispositions whose redial or reactivate time can change get a submenu or popup instead. It
 * offers the default time, computed from the disposition timeout, and a schedule dialog, and both
 * routes end in DispositionHandler.handle.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.NamedObjectComparator;
import com.syratec.ui.MenuSelectionAdapter;
import com.syratec.util.FlagsUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;

import org.apache.commons.lang.StringUtils;

public class AgentDispositionUtils {

    /**
     * Private, so the class holds only static helpers.
     */
    private AgentDispositionUtils() {
    }
    
    /**
     * Interface describing callback which is called to handle disposition menu
     * item choice.
     */
    public interface DispositionHandler {
        /**
         * Every call made in this class passes -1L as the timeout, which picks the disposition's
         * default time.
         */
        void handle(final long dispositionId, final long timeout);
    }

    /**
     * Same as the full overload with null participant numbers, which turns off the conference
     * filter.
     */
    public static List<JMenuItem> createDispositionsMenuItems(final Frame parent, Collection<AgentDispositionValue> dispositionValues,
    		final AgentPermissions permissions, final DispositionHandler handler,
    		boolean isSorted) {
    	return createDispositionsMenuItems(parent, dispositionValues,
    			permissions, handler, isSorted, null);
    }

    public static List<JMenuItem> createDispositionsMenuItems(final Frame parent, Collection<AgentDispositionValue> dispositionValues,
    		final AgentPermissions permissions, final DispositionHandler handler,
    		boolean isSorted, Collection<String> conferenceParticipantsNumbers) {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        // A null collection gives an empty list.
        if (dispositionValues != null) {
        	List<AgentDispositionValue> dispositionList = new ArrayList<>(dispositionValues.size());
        	boolean cannotAddDNC = !permissions.canAddDNC();
        	for (AgentDispositionValue disposition : dispositionValues) {
        		// A disposition is dropped when it is of DNC type and the agent lacks DNC
        		// permission. It is also dropped when participant numbers were given, its flag 36
        		// is set, and either there are no participants or it has a transfer number that no
        		// participant matches. Example with participants {"100"}: a flag-36 disposition
        		// with number "200" is dropped, and one with number "100" or with no number is
        		// kept. With an empty participant set, it is dropped in every case.
        		if ((cannotAddDNC && DispositionAttributes.DispositionType.getDispositionType(disposition.getFlags()) == DispositionAttributes.DispositionType.DNC) ||
        	            		(conferenceParticipantsNumbers != null && FlagsUtil.isSet(disposition.getFlags(), 36) && 
        	            				(conferenceParticipantsNumbers.size() == 0 || (StringUtils.isNotEmpty(disposition.getNumberForTransfersAndConferences()) && 
        	            						!conferenceParticipantsNumbers.contains(disposition.getNumberForTransfersAndConferences()))))) {
        	            	//Don't add DNC to menu if not allowed, or transfer disposition if there not tranfer calls now, or
        	            	//if there no such participant in conference at the moment
        	            } else {
        	            	dispositionList.add(disposition);
        	            }
			}
        	// When isSorted is true the caller's order is kept; otherwise NamedObjectComparator
        	// orders the filtered copy, and the input collection is left as it was.
        	if (!isSorted) {
        		Collections.sort(dispositionList, NamedObjectComparator.getInstance());
        	}
            for (AgentDispositionValue disposition : dispositionList) {
            	String title = disposition.getName();
                final long dispositionId = disposition.getId();

                final Action action = new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A direct click means the default time, signalled by -1L.
                        handler.handle(dispositionId, -1L);
                    }
                };
                // May return a JMenu submenu for schedulable dispositions, and the action is then
                // set on the submenu itself.
                JMenuItem item = createDispositionMenuItem(parent, title, disposition, action, handler);
                menuItems.add(item);
            }
        }
        return menuItems;

    }

    /**
     * Creates and returns menu item for specified item with specified action. <br>
     * Disposition is checked if it is redial or reactivate and if extended time
     * are allowed in that case a item is replaced with menu which contains
     * an item for the default time and an item for scheduling.
     *
     * @param parent
     *            frame which is used as parent for modal dialog.
     * @param textEx
     *            menu item label
     * @param disposition
     *            disposition
     * @param action
     *            action
     *
     * @return menu item
     */
    public static JMenuItem createDispositionMenuItem(final Frame parent, String textEx,
            final AgentDispositionValue disposition, Action action, DispositionHandler handler) {

        // Picks the component type: a plain JMenuItem normally, or a schedule submenu when the
        // time can change.
        final ParametrizedDispositionHandler<JMenuItem> parametrizedHandler = new ParametrizedDispositionHandler<JMenuItem>() {

            @Override
            public JMenuItem handle() {
                return new JMenuItem();
            }

            @Override
            public JMenuItem handleSchedule(String afterTitleFmt, String scheduleTitle) {
                return createScheduleMenu(parent, disposition, action, handler, afterTitleFmt, scheduleTitle);
            }
        };

        JMenuItem item = handleDisposition(disposition, parametrizedHandler);
        item.setAction(action);
        // Applied after setAction, because setAction reconfigures the item's properties, text
        // included, from the action and would override an earlier label.
        Translator.applyLabelEx(item, textEx);

        return item;
    }

    /**
     * Handles a button click rather than a menu choice. A disposition without an adjustable time
     * goes straight to the handler with -1L. Otherwise a popup with the default-time and schedule
     * items opens just below the button.
     */
    public static void handleDisposition(final AbstractButton button, final Frame parent, Action action, final AgentDispositionValue disposition, final DispositionHandler handler) {

        final ParametrizedDispositionHandler<?> parametrizedHandler = new ParametrizedDispositionHandler<Void>() {

            @Override
            public Void handle() {
                handler.handle(disposition.getId(), -1L);
                return null;
            }

            @Override
            public Void handleSchedule(String afterTitleFmt, String scheduleTitle) {
                createScheduleMenu(parent, disposition, action, handler, afterTitleFmt, scheduleTitle);

                JPopupMenu popupMenu = new JPopupMenu();
                Collection<JMenuItem> items = createScheduleMenuItems(parent, action, handler, disposition, afterTitleFmt, scheduleTitle);
                for (JMenuItem item : items) {
                    popupMenu.add(item);
                }

                // An x of 0 and a y equal to the button height put the popup's top-left corner at
                // the button's bottom-left corner.
                popupMenu.show(button, 0, button.getHeight());
                return null;
            }
        };

        handleDisposition(disposition, parametrizedHandler);
    }

    /**
     * Redial is tested before reactivate. Each test needs a different disposition type, so at most
     * one matches, and any other disposition takes the plain path.
     */
    private static <T> T handleDisposition(AgentDispositionValue disposition, ParametrizedDispositionHandler<T> parametrizedHandler) {
        if (canChangeRedialTime(disposition)) {
            return parametrizedHandler.handleSchedule(Strings.ACTION_REDIAL_AFTER, Strings.TITLE_SCHEDULE_REDIAL);
        }
        if (canChangeReactivateTime(disposition)) {
            return parametrizedHandler.handleSchedule(Strings.ACTION_ACTIVATE_AFTER, Strings.TITLE_SCHEDULE_ACTIVATE);
        }
        return parametrizedHandler.handle();
    }

    private interface ParametrizedDispositionHandler<T> {

        T handle();

        T handleSchedule(String afterTitleFmt, String scheduleTitle);
    }

    private static boolean canChangeRedialTime(AgentDispositionValue disposition) {
        // Needs REDIAL type plus both flags 25 and 29; isSetAll fails if either is missing.
        return (DispositionAttributes.DispositionType.getDispositionType(disposition.getFlags()) == DispositionAttributes.DispositionType.REDIAL)
               && FlagsUtil.isSetAll(disposition.getFlags(), new int[]{25, 29});
    }

    private static boolean canChangeReactivateTime(AgentDispositionValue disposition) {
        // The same rule for DND type with flags 24 and 28.
        return (DispositionAttributes.DispositionType.getDispositionType(disposition.getFlags()) == DispositionAttributes.DispositionType.DND)
               && FlagsUtil.isSetAll(disposition.getFlags(), new int[]{24, 28});
    }

    private static JMenu createScheduleMenu(final Frame parent, final AgentDispositionValue disposition, final Action action, final DispositionHandler handler, final String afterTitleFmt, final String scheduleTitle) {
        final JMenu menu = new JMenu();
        // The items are rebuilt on every selection, so the default-time label shows the time when
        // the menu opens. removeAll stops repeated openings from stacking duplicate items.
        menu.addMenuListener(new MenuSelectionAdapter() {

            @Override
            public void menuSelected(MenuEvent e) {
                Collection<JMenuItem> items = createScheduleMenuItems(parent, action, handler, disposition, afterTitleFmt, scheduleTitle);
                menu.removeAll();
                for (JMenuItem item : items) {
                    menu.add(item);
                }
            }
        });
        return menu;
    }

    private static Collection<JMenuItem> createScheduleMenuItems(final Frame parent, Action action, DispositionHandler handler, AgentDispositionValue disposition, final String afterTitleFmt, String scheduleTitle) {
        Collection<JMenuItem> items = new ArrayList<JMenuItem>(2);
        // The default item reuses the caller's action, so choosing it calls the handler with -1L;
        // the schedule item opens the dialog instead.
        items.add(createDefaultMenuItem(afterTitleFmt, action, disposition.getTimeout()));
        items.add(createScheduleMenuItem(parent, scheduleTitle, disposition.getId(), handler));
        return items;
    }

    private static String getDateString(Date date) {
        // DateFormat.getInstance uses the default locale's SHORT date and time style, and the zone
        // short name is added after a space.
        return String.format("%1$s %2$s", DateFormat.getInstance().format(date), com.syratec.cc.ui.Utils.getTimeZoneShortName());
    }

    private static JMenuItem createDefaultMenuItem(final String titleFmt, final Action action, final long timeout) {
        JMenuItem item = new JMenuItem();
        item.setAction(action);
        // timeout is in milliseconds. With 3600000, the label shows the time one hour from now,
        // passed as the single MessageFormat argument of titleFmt.
        String title = MessageFormat.format(titleFmt, getDateString(new Date(System.currentTimeMillis() + timeout)));
        item.setText(title);
        return item;
    }

    private static JMenuItem createScheduleMenuItem(final Frame parent, final String title, final long dispositionId, final DispositionHandler handler) {
        JMenuItem item = new JMenuItem(title);
        // A new ScheduleDialog is built on each click and is given the disposition id and the same
        // handler.
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ScheduleDialog scheduleDialog = new ScheduleDialog(parent, title,
                   dispositionId, handler);
                scheduleDialog.setVisible(true);
            }
        });
        return item;
    }
}
