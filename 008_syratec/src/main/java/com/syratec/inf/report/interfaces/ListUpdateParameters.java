package com.syratec.inf.report.interfaces;

import java.io.Serializable;

/**
 * What a report run does to a list with the contacts it finds: create a list of the given name,
 * add the contacts to a list (optionally after removing all its contacts) or remove them from it.
 * The text form (toString, read back by getListUpdateParameters) is stored with schedules.
 */
public class ListUpdateParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ListUpdateAction {
		CREATE,
		ADD_CRM,
		DELETE_CRM
	}

	private static final String SEPARATOR = ";";

	private final ListUpdateAction action;
	private final Long listId;
	private final String listName;
	private final boolean deleteAllCrmBeforeUpdate;
	/**
	 * Not final and not part of the text form, so it is lost when parameters are stored and read
	 * back.
	 */
	private String listUpdateResultDescription;

	public ListUpdateParameters(ListUpdateAction action, Long listId, String listName,
			boolean deleteAllCrmBeforeUpdate) {
		this.action = action;
		this.listId = listId;
		this.listName = listName;
		this.deleteAllCrmBeforeUpdate = deleteAllCrmBeforeUpdate;
	}

	public ListUpdateAction getAction() {
		return action;
	}

	public Long getListId() {
		return listId;
	}

	public String getListName() {
		return listName;
	}

	public boolean getDeleteAllCrmBeforeUpdate() {
		return deleteAllCrmBeforeUpdate;
	}

	public String getListUpdateResultDescription() {
		return listUpdateResultDescription;
	}

	public void setListUpdateResultDescription(String listUpdateResultDescription) {
		this.listUpdateResultDescription = listUpdateResultDescription;
	}

	/**
	 * Reads the text form "action;listId;deleteAll;listName" (the list name last, so it may hold
	 * the separator); null or empty text gives null.
	 */
	public static ListUpdateParameters getListUpdateParameters(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		// The limit of 4 keeps later separators in the name: "ADD_CRM;12;true;a;b" gives the name
		// "a;b".
		String[] parts = text.split(SEPARATOR, 4);
		if (parts.length < 4) {
			throw new IllegalArgumentException("Invalid list update parameters: " + text);
		}
		// An unknown action name throws IllegalArgumentException and a non-numeric id throws
		// NumberFormatException.
		ListUpdateAction action = ListUpdateAction.valueOf(parts[0]);
		Long listId = parts[1].isEmpty() ? null : Long.valueOf(parts[1]);
		// parseBoolean gives false for anything but "true" in any case; the name is parts[3] and
		// the flag parts[2].
		return new ListUpdateParameters(action, listId, parts[3], Boolean.parseBoolean(parts[2]));
	}

	@Override
	public String toString() {
		// A null id or name is written as empty; reading back gives a null id but an empty name,
		// not null.
		return action + SEPARATOR + (listId == null ? "" : listId.toString()) + SEPARATOR
				+ deleteAllCrmBeforeUpdate + SEPARATOR + (listName == null ? "" : listName);
	}
}
