package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.NotFromSetException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Fields with a SET or MULTISET restriction. The value of such a field is the collection of the
 * chosen items, each as the database text of its restriction ({@link SetItem}). The database holds
 * the ids of the chosen items, in ascending order, separated by backslashes ("3\5"). The display
 * shows the values of the items, formatted by the formatter of the field's data type, in the order
 * of the items and separated by {@link FormatterFactory#TEXT_SEMICOLON}; typed text is read the
 * same way. The "pure" values are the item values as values of the data type (e.g. Double for a
 * number field).
 *
 * @param <T> type of the item values
 */
public final class SetFormatter<T> implements Formatter<Collection<String>> {

	private final Formatter<T> itemFormatter;
	private final List<String> items;

	/**
	 * @param itemFormatter formatter of the data type of the item values
	 * @param items         database texts of the items of the restriction
	 */
	public SetFormatter(Formatter<T> itemFormatter, Collection<String> items) {
		this.itemFormatter = itemFormatter;
		// The items are copied, so later changes to the caller's collection do not reach this
		// formatter. Typed text is matched in this list's order.
		this.items = new ArrayList<>(items);
	}

	public Formatter<T> getItemFormatter() {
		return itemFormatter;
	}

	/**
	 * The items chosen by the stored ids.
	 *
	 * @throws NotFromSetException when an id is not an item of the field
	 */
	@Override
	public Collection<String> convertFromDB(String s) throws ValidateException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		List<String> chosen = new ArrayList<>();
		// The regex "\\\\" matches one backslash, the separator of stored ids: "3\5" gives "3" and
		// "5".
		for (String id : s.split("\\\\")) {
			String item = findById(id.trim());
			if (item == null) {
				// One unknown id fails the whole value; it is not simply dropped.
				throw new NotFromSetException(items);
			}
			// A repeated id keeps only its first place.
			if (!chosen.contains(item)) {
				chosen.add(item);
			}
		}
		return chosen;
	}

	/**
	 * The items whose displayed values are typed.
	 *
	 * @throws NotFromSetException when a value is not the value of an item
	 */
	@Override
	public Collection<String> convertFromUI(String s) throws ValidateException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		List<String> chosen = new ArrayList<>();
		// split treats TEXT_SEMICOLON as a regular expression. Blank parts, such as those left by
		// a doubled separator, are skipped.
		for (String text : s.split(FormatterFactory.TEXT_SEMICOLON)) {
			if (text.trim().isEmpty()) {
				continue;
			}
			String found = null;
			for (String item : items) {
				// Items are matched by their displayed text, so typed values must look the way
				// formatToUI shows them. When two items display alike, the first one wins.
				if (toUI(item).trim().equals(text.trim())) {
					found = item;
					break;
				}
			}
			if (found == null) {
				throw new NotFromSetException(items);
			}
			if (!chosen.contains(found)) {
				chosen.add(found);
			}
		}
		// Text made only of separators and blanks gives null, meaning no value, never an empty
		// collection.
		return chosen.isEmpty() ? null : chosen;
	}

	@Override
	public String formatToDB(Collection<String> value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		List<Long> ids = new ArrayList<>();
		for (String item : value) {
			// Ids are deduplicated and sorted, so the same choice always stores the same text.
			long id = SetItem.createFromDB(item).getId();
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		// Long's natural order is numeric, not textual: ids 10 and 9 store as "9\10".
		ids.sort(null);
		StringBuilder sb = new StringBuilder();
		for (Long id : ids) {
			if (sb.length() > 0) {
				sb.append(SetItem.SEPARATOR);
			}
			sb.append(id);
		}
		return sb.toString();
	}

	@Override
	public String formatToUI(Collection<String> value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		List<SetItem> chosen = SetItem.createFromDB(value);
		// The display follows each item's order id, not the stored id order.
		chosen.sort(Comparator.comparingLong(SetItem::getOrderId));
		StringBuilder sb = new StringBuilder();
		for (SetItem item : chosen) {
			if (sb.length() > 0) {
				sb.append(FormatterFactory.TEXT_SEMICOLON);
			}
			sb.append(toUI(item.getDBValue()));
		}
		return sb.toString();
	}

	/**
	 * Values of the items chosen by the stored ids, as values of the data type.
	 */
	public Collection<T> getPureValuesFromDB(String s) throws ValidateException {
		Collection<String> chosen = convertFromDB(s);
		if (chosen == null) {
			return null;
		}
		List<T> values = new ArrayList<>(chosen.size());
		for (String item : chosen) {
			// Each item value goes through the data-type formatter, so a number field gives
			// Doubles. convertFromDB has already removed duplicates.
			values.add(itemFormatter.convertFromDB(SetItem.createFromDB(item).getValue()));
		}
		return values;
	}

	/**
	 * Stored ids of the items that have the given values of the data type; null for no value.
	 *
	 * @throws NotFromSetException when a value is not the value of an item
	 */
	public String formatToDBfromPureValues(Collection<?> values) throws ValidateException {
		// Null means no value. An empty collection goes on to formatToDB, which also returns null.
		if (values == null) {
			return null;
		}
		List<String> chosen = new ArrayList<>();
		for (Object value : values) {
			String found = null;
			for (String item : items) {
				// Values are compared with equals against the parsed item values, so they must be
				// of the item formatter's type: a Double 5.0 can match, an Integer 5 cannot.
				Object itemValue = itemFormatter.convertFromDB(SetItem.createFromDB(item).getValue());
				if (itemValue != null && itemValue.equals(value)) {
					found = item;
					break;
				}
			}
			if (found == null) {
				throw new NotFromSetException(items);
			}
			chosen.add(found);
		}
		return formatToDB(chosen);
	}

	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}

	private String findById(String id) {
		for (String item : items) {
			// The comparison is on the text of the parsed id, so a stored "03" does not match id
			// 3.
			if (String.valueOf(SetItem.createFromDB(item).getId()).equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Displayed value of an item; a value that the data type does not read is shown as it is.
	 */
	private String toUI(String item) {
		String value = SetItem.createFromDB(item).getValue();
		try {
			// Reading and reformatting normalizes the display: with a NumberFormatter of scale 2,
			// a stored "5" shows as "5.00".
			return itemFormatter.formatToUI(itemFormatter.convertFromDB(value));
		} catch (ValidateException e) {
			return value;
		}
	}
}
