/*
 * Walks a collection one item at a time, asking the user to confirm each removal and passing
 * confirmed items to a Removable. doNext pulls the next item from a single-pass iterator into
 * currentItem and has the subclass redraw it, or disposes the dialog when none remain. Yes and No
 * both advance after acting, while Yes to All removes the current item and every remaining one
 * without showing them. The constructor does not call init, so subclasses call it at the end of
 * their own constructor, after their fields are set.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

public abstract class RemoveTableItemsDialog<T> extends Five9Dialog2
{
	private T			currentItem;
	private final Iterator<? extends T>	iterator;
	private final UIController	controller;
	private final Removable<T>	remove;

	public RemoveTableItemsDialog(Frame frame, Removable<T> remove, Collection<? extends T> items, String titleText)
	{
		super(frame, titleText);

		this.remove = remove;
		iterator = items.iterator();

		controller = new RemoveTableItemsUIController();

		setLocationRelativeTo(frame);
		setMinimumSize(getPreferredSize());
		new WindowPersistence(this, new IPersistentItem[] {});
	}

	/**
	 * Receives each item the user confirms, in iteration order.
	 */
	public static interface Removable<T> {
		void remove(T item);
	}

	protected T getCurrentItem()
	{
		return currentItem;
	}

	@Override
	protected UIController getButtonController()
	{
		return controller;
	}

	private class RemoveTableItemsUIController extends UIController
	{
		public RemoveTableItemsUIController()
		{
			createActions();
		}

		@Override
		protected void createActions()
		{
			addAction(new UIAction("cmdYes", UIConstants.BUTTON_YES, true)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					remove.remove(getCurrentItem());
					doNext();
				}
			});

			addAction(new UIAction("cmdYesToAll", UIConstants.BUTTON_YESTOALL_STRING)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					remove.remove(getCurrentItem());
					// Hides the dialog before the remaining removals run, and disposes it only
					// after the loop ends.
					setVisible(false);
					while (iterator.hasNext())
					{
						remove.remove(iterator.next());
					}
					dispose();
				}
			});

			addAction(new UIAction("cmdNo", UIConstants.BUTTON_NO)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doNext();
				}
			});
		}
	}

	protected abstract void displayCurrentItem();

	private boolean doNext()
	{
		if (iterator.hasNext())
		{
			currentItem = iterator.next();
			displayCurrentItem();
		}
		else
		{
			dispose();
			return false; // no next item - stop
		}
		return true;
	}

	@Override
	protected void init()
	{
		super.init();
		// Returns without showing the dialog when the collection is empty, because doNext has
		// already disposed it.
		if (!doNext())
			return;
		setVisible(true);
	}
}
