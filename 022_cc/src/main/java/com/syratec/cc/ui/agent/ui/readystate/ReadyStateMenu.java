/*
 * Builds the radio menu items an agent uses to switch between ready and not-ready states, and sets
 * the task manager's ready state when one is chosen. Not-ready items come from the not-ready
 * reason codes, sorted by name. Ready items are either one fixed item per ready state or, when
 * text is enabled and the number of media categories is not one, a default ready item plus an item
 * that opens the media selection dialog. All radio items share one button group, and
 * selectReadyState syncs their selection with the current state.
 */
package com.syratec.cc.ui.agent.ui.readystate;

import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.MediaCategory;
import com.syratec.cc.ui.agent.model.ReadyState;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.NamedObjectComparator;
import com.syratec.ui.AdvancedMenu;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ToolTipManager;

/**
 * Ready state menu items.
 */
public class ReadyStateMenu {
	// enums ==========================================================================================================

	public enum Readiness {
		READY, NOT_READY
	}

	public enum IconMode {
		/**
		 * Decides whether the state items and the default and selection items get icons.
		 */
		SET, DO_NOT_SET
	}

	// constants ======================================================================================================

	private static final Logger LOG = new Logger(ReadyStateMenu.class);

	private static final int VISIBLE_READY_STATES_AT_ONCE = 30;

	// data members ===================================================================================================

	private final AgentCallback callback;
	private final IconMode iconMode;
	/**
	 * NOT_READY is always filled by the constructor; READY is absent when the default and
	 * selection items are used instead.
	 */
	private final Map<Readiness, Collection<ReadyStateItem>> readyStateItems = new EnumMap<Readiness, Collection<ReadyStateItem>>(Readiness.class);
	private JMenuItem readyDefaultMenuItem;
	/**
	 * Both stay null unless createSelectiveReadyItems ran; a non-null selection item is what
	 * isReadyDefaultItem tests.
	 */
	private JMenuItem readySelectionMenuItem;

	// constructors ===================================================================================================

	public ReadyStateMenu(AgentCallback callback, IconMode iconMode) {
		LOG.entering("<init>", iconMode);

		this.callback = callback;
		this.iconMode = iconMode;

		createReadyItems();
		createNotReadyItems();

		// One group spanning both readiness groups makes the radio items mutually exclusive; the
		// selection item is a plain JMenuItem and is not added.
		ButtonGroup group = new ButtonGroup();
		for (Collection<ReadyStateItem> collection : readyStateItems.values())
			for (ReadyStateItem readyStateItem : collection)
				group.add(readyStateItem.item);
		if (readyDefaultMenuItem != null)
			group.add(readyDefaultMenuItem);
	}

	// public =========================================================================================================

	public Collection<JMenuItem> getReadyStateItems(Readiness readiness) {
		// In selective mode the READY side is the default item followed by the selection item, in
		// a new list; otherwise the stored items are exposed as their JMenuItems through a
		// read-only view.
		if (isReadyDefaultItem() && readiness == Readiness.READY) {
			Collection<JMenuItem> result = new ArrayList<JMenuItem>(2);
			result.add(readyDefaultMenuItem);
			result.add(readySelectionMenuItem);
			return result;
		} else
			return Collections.unmodifiableCollection(CollectionDecorator.create(readyStateItems.get(readiness), new MenuItemGetter()));
	}

	public void selectReadyState() {
		ReadyState readyState = getReadyState();

		// In selective mode any ready state selects the default item, since no per-state ready
		// items exist; the loop then selects the item whose state equals the current one.
		if (isReadyDefaultItem() && readyState.isReady())
			readyDefaultMenuItem.setSelected(true);

		for (Collection<ReadyStateItem> collection : readyStateItems.values())
			for (ReadyStateItem readyStateItem : collection)
				readyStateItem.item.setSelected(readyState.equals(readyStateItem.readyState));
	}

	public boolean isReadyDefaultItem() {
		return readySelectionMenuItem != null;
	}

	public void applyLabelEx(AbstractButton item, ReadyState readyState) {
		// The label depends on the state, the agent's permissions and the cached reason codes.
		Translator.applyLabelEx(item, AgentTranslator.readyStateLabelEx(readyState, callback.getPermissions(), callback.getObjectsCache().getReasonCodes()));
	}

	public Icon getIcon(ReadyState readyState) {
		// In selective mode every ready state shares the default icon; otherwise the icon follows
		// the state.
		return isReadyDefaultItem() && readyState.isReady() ? getReadyDefaultIcon() : AgentTranslator.readyStateIcon(readyState);
	}

	// static public ==================================================================================================

	public static AdvancedMenu createAdvancedMenu(AgentCallback callback) {
		// Ready items, a separator and then not-ready items, with selection synced only after all
		// items exist.
		Collection<Component> menuItems = new ArrayList<Component>();
		ReadyStateMenu readyStateMenu = new ReadyStateMenu(callback, IconMode.SET);
		menuItems.addAll(readyStateMenu.getReadyStateItems(Readiness.READY));
		menuItems.add(new JPopupMenu.Separator());
		menuItems.addAll(readyStateMenu.getReadyStateItems(Readiness.NOT_READY));
		readyStateMenu.selectReadyState();
		return new AdvancedMenu(menuItems, VISIBLE_READY_STATES_AT_ONCE);
	}

	// private ========================================================================================================

	private void createReadyItems() {
		// For example, text enabled with a single category gives one fixed item for that category;
		// two or more categories, or none, give the default and selection items; text disabled
		// gives one item per voice ready state.
		if (callback.getPermissions().isTextEnabled()) {
			Set<MediaCategory> categories = callback.getTaskManager().getMediaCategories();
			if (categories.size() == 1) {
				ReadyState readyState = new ReadyState(categories.iterator().next());
				createFixedReadyItems(Collections.singleton(createReadyStateItem(readyState)));
			} else
				createSelectiveReadyItems();
		} else
			createFixedReadyItems(createReadyItems(callback.getTaskManager().getVoiceReadyStates())); 
	}

	private Collection<ReadyStateItem> createReadyItems(Collection<ReadyState> readyStates) {
		Collection<ReadyStateItem> result = new ArrayList<ReadyStateItem>(readyStates.size());
		for (ReadyState readyState : readyStates)
			result.add(createReadyStateItem(readyState));
		return result;
	}

	private void createFixedReadyItems(Collection<ReadyStateItem> readyStateItems) {
		this.readyStateItems.put(Readiness.READY, readyStateItems);
	}

	private void createSelectiveReadyItems() {
		readyDefaultMenuItem = createReadyDefaultItem();
		readySelectionMenuItem = createReadySelectionItem();
	}

	private void createNotReadyItems() {
		Collection<ReadyStateItem> readyStateItems = new ArrayList<ReadyStateItem>();
		// Copied into a list so sorting leaves the task manager's collection untouched.
		List<AgentReasonCodeValue> notReadyReasonCodes = new ArrayList<AgentReasonCodeValue>(callback.getTaskManager().getNotReadyReasonCodes());
		Collections.sort(notReadyReasonCodes, NamedObjectComparator.getInstance());
		for (AgentReasonCodeValue reasonCode : notReadyReasonCodes) {
			// Each not-ready state is identified by its reason code id.
			ReadyState readyState = new ReadyState(reasonCode.getId().longValue());
			readyStateItems.add(createReadyStateItem(readyState));
		}
		this.readyStateItems.put(Readiness.NOT_READY, readyStateItems);
	}

	private ReadyStateItem createReadyStateItem(final ReadyState readyState) {
		JMenuItem item = createItem(readyState);
		return new ReadyStateItem(readyState, item);
	}

	/**
	 * The listener captures this item's own state, so a click sets exactly that state.
	 */
	private JMenuItem createItem(final ReadyState readyState) {
		JMenuItem item = new JRadioButtonMenuItem();
		applyLabelEx(item, readyState);
		if (iconMode == IconMode.SET)
			item.setIcon(AgentTranslator.readyStateIcon(readyState));
		item.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				setReadyState(readyState);
			}
		});
		return item;
	}

	private JMenuItem createReadyDefaultItem() {
		// The tooltip is computed each time it is shown, so it follows later changes to the
		// default categories.
		JMenuItem item = new JRadioButtonMenuItem() {
			@Override
            public String getToolTipText() {
				Set<MediaCategory> categories = callback.getTaskManager().getReadyDefaultCategories();
				if (categories.isEmpty())
					return Translator.getPureLabel(Strings.ACTION_READY_DOTS);
				else
					return AgentTranslator.readyStateLong(new ReadyState(categories), callback.getPermissions(), callback.getObjectsCache().getReasonCodes());
			}
		};
		// Needed because no tooltip text is ever set on the item, and without registration Swing
		// would not ask it for one.
		ToolTipManager.sharedInstance().registerComponent(item);

		Translator.applyLabelEx(item, Strings.ACTION_READY);
		if (iconMode == IconMode.SET)
			item.setIcon(getReadyDefaultIcon());
		item.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				// With no default categories the click opens the dialog so the agent picks some;
				// otherwise the defaults are applied directly.
				Set<MediaCategory> categories = callback.getTaskManager().getReadyDefaultCategories();
				if (categories.isEmpty())
					invokeMediaSelectionDialog();
				else
					setReadyState(new ReadyState(categories));
			}
		});
		return item;
	}

	private JMenuItem createReadySelectionItem() {
		// Not a radio item and not in the button group, so clicking it changes no selection.
		JMenuItem item = new JMenuItem();
		Translator.applyLabelEx(item, Strings.ACTION_READY_DOTS);
		if (iconMode == IconMode.SET)
			item.setIcon(CCImageCache.getSingleton().getIcon("resources/images/green.png"));
		item.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				invokeMediaSelectionDialog();
			}
		});
		return item;
	}

	private void invokeMediaSelectionDialog() {
		// The handler class is the key passed to WindowSingletonManager; the handler builds a new
		// controller, model and dialog whenever it creates the window.
		WindowSingletonManager.getInstance().show(MediaSelectionHandler.class, new MediaSelectionHandler(new MediaSelectionCallbackImpl()));
	}

	private void setReadyState(ReadyState readyState) {
		// Every path that picks a state, whether a menu click or a dialog save, ends here.
		callback.getTaskManager().setReadyState(readyState);
	}

	private ReadyState getReadyState() {
		return callback.getTaskManager().getReadyState();
	}

	private static Icon getReadyDefaultIcon() {
		return CCImageCache.getSingleton().getIcon("resources/images/green.png");
	}

	// classes ========================================================================================================

	private static class ReadyStateItem {
		/**
		 * Pairs a state with its menu item so selectReadyState can match the current state to an
		 * item.
		 */
		public final ReadyState readyState;
		public final JMenuItem item;

		public ReadyStateItem(ReadyState readyState, JMenuItem item) {
			this.readyState = readyState;
			this.item = item;
		}
	}

	// Getter<ReadyStateMenu.ReadyStateItem, JMenuItem> ===============================================================

	private static class MenuItemGetter implements Getter<ReadyStateItem, JMenuItem> {
		/**
		 * Lets CollectionDecorator present ReadyStateItems as their JMenuItems.
		 */
		@Override
        public JMenuItem get(ReadyStateItem readyStateItem) {
			return readyStateItem.item;
		}
	}

	// MediaSelectionCallback =========================================================================================

	private class MediaSelectionCallbackImpl implements MediaSelectionCallback {
		/**
		 * Gives the media selection dialog the agent callback and routes its save into the same
		 * setReadyState used by menu clicks.
		 */
		@Override
        public AgentCallback getAgentCallback() {
			return callback;
		}

		@Override
        public void setReadyState(ReadyState readyState) {
			ReadyStateMenu.this.setReadyState(readyState);
		}
	}
}
