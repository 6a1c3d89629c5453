package com.syratec.cc.datatype.common.formatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One item of a SET or MULTISET restriction. Its database text is the item id, the order of the
 * item and the item value, separated by single backslashes: "7\2\Red". The older form "7\Red" has
 * no order part; its order is the id. A disabled item (kept so that stored answers still read, but
 * no longer offered) carries ",0" after the order: "7\2,0\Red". The value never holds a backslash.
 * The natural order of items is the order of their ids.
 */
public class SetItem implements Serializable, Comparable<SetItem> {

	private static final long serialVersionUID = 1L;

	/** Separator of the parts of an item, and of the item ids of a stored set value. */
	public static final String SEPARATOR = "\\";

	private static final String DISABLED_MARK = ",0";

	private long id;
	private long orderId;
	private boolean enabled = true;
	private String value;

	public SetItem() {
	}

	public SetItem(long id, long orderId, boolean enabled, String value) {
		this.id = id;
		this.orderId = orderId;
		this.enabled = enabled;
		this.value = value;
	}

	/**
	 * Reads an item from its database text.
	 *
	 * @throws IllegalArgumentException when the text is not an item
	 */
	public static SetItem createFromDB(String dbValue) {
		return createFromDB(dbValue, new SetItem());
	}

	/**
	 * Reads an item from its database text into the given item (a new one when null) and returns
	 * it.
	 *
	 * @throws IllegalArgumentException when the text is not an item
	 */
	public static SetItem createFromDB(String dbValue, SetItem item) {
		// If parsing fails, the fields already read stay set in the given item.
		if (item == null) {
			item = new SetItem();
		}
		if (dbValue == null) {
			throw new IllegalArgumentException("Set item is null");
		}
		// Limit -1 keeps trailing empty parts, so "7\2\" is an item with an empty value rather
		// than too few parts. The regex matches one backslash.
		String[] parts = dbValue.split("\\\\", -1);
		// Two parts is the older form without an order. A value holding a backslash gives more
		// parts and is rejected.
		if (parts.length != 2 && parts.length != 3) {
			throw new IllegalArgumentException("Not a set item: " + dbValue);
		}
		try {
			item.id = Long.parseLong(parts[0].trim());
			if (parts.length == 2) {
				// In the older form the id is also the order, e.g. "7\Red" has order 7.
				item.orderId = item.id;
				item.enabled = true;
			} else {
				String order = parts[1].trim();
				// E.g. "2,0" gives order 2, disabled. Any other suffix makes parseLong fail.
				item.enabled = !order.endsWith(DISABLED_MARK);
				if (!item.enabled) {
					order = order.substring(0, order.length() - DISABLED_MARK.length());
				}
				item.orderId = Long.parseLong(order);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a set item: " + dbValue, e);
		}
		// The value is kept untrimmed, unlike the id and the order.
		item.value = parts[parts.length - 1];
		return item;
	}

	/**
	 * Reads the items from their database texts, in the same order.
	 */
	public static List<SetItem> createFromDB(Collection<String> dbValues) {
		// Stops at the first bad text. A null collection throws NullPointerException.
		List<SetItem> items = new ArrayList<>(dbValues.size());
		for (String dbValue : dbValues) {
			items.add(createFromDB(dbValue));
		}
		return items;
	}

	/**
	 * Database text of the item, always with its order part.
	 */
	public String getDBValue() {
		// Always the three-part form, so an item read from "7\Red" is written back as "7\7\Red".
		return id + SEPARATOR + orderId + (enabled ? "" : DISABLED_MARK) + SEPARATOR + value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int compareTo(SetItem o) {
		// Compares ids only, so two items with the same id compare as equal even where equals is
		// false.
		return Long.compare(id, o.id);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SetItem)) {
			return false;
		}
		SetItem other = (SetItem) o;
		// All four fields count, so a disabled item never equals the same item enabled.
		return id == other.id && orderId == other.orderId && enabled == other.enabled
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		int h = Long.hashCode(id);
		h = 31 * h + Long.hashCode(orderId);
		h = 31 * h + (enabled ? 1 : 0);
		return 31 * h + (value != null ? value.hashCode() : 0);
	}

	@Override
	public String toString() {
		return getDBValue();
	}
}
