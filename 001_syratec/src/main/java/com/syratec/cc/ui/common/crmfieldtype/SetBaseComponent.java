package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.SetFormatter;
import com.syratec.cc.datatype.common.formatter.SetItem;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The common part of the components of a SET or MULTISET field: the value is the collection of
 * the chosen items (their database texts). Disabled items are offered only while chosen.
 *
 * @param <T> type of the item values
 */
abstract class SetBaseComponent<T> extends BaseTypedComponent<Collection<String>> {

    private static final Logger LOG = new Logger(SetBaseComponent.class);

    private final List<String> items;
    private final Formatter<T> itemFormatter;

    protected SetBaseComponent(Collection<String> items, boolean isRequired, Formatter<T> itemFormatter, boolean multi) {
        super(new SetFormatter<T>(itemFormatter, items), multi
                ? ValidatorFactory.createMultiValidators(items, isRequired)
                : ValidatorFactory.createSetValidators(items, isRequired));
        // A copy, so later changes to the caller's collection do not change the offered items. The
        // formatter and validators were given the original collection.
        this.items = new ArrayList<String>(items);
        this.itemFormatter = itemFormatter;
    }

    protected List<String> getItems() {
        return items;
    }

    /** Whether the item is offered to choose. */
    protected static boolean isEnabled(String item) {
        // The enabled flag is read from the item's database text, parsed anew on each call.
        return SetItem.createFromDB(item).isEnabled();
    }

    /** The item as shown: its value in the format of the field's type. */
    protected String label(String item) {
        String value = SetItem.createFromDB(item).getValue();
        // If the value does not fit the field's type, the raw value is shown instead of failing
        // the whole list.
        try {
            return itemFormatter.formatToUI(itemFormatter.convertFromDB(value));
        } catch (Exception e) {
            LOG.debug("Set item shown raw: " + value);
            return value;
        }
    }

    /** Shows the default items (their database texts). */
    protected void setDefaultItems(Collection<String> defaultValues) {
        if (defaultValues != null && !defaultValues.isEmpty()) {
            // Null or no defaults leaves the field without a default. Otherwise the items are
            // joined into database text by the set formatter.
            setDefault(getFormatter().formatToDB(defaultValues));
        }
    }

    /** An item in a list or box, shown by its label. */
    protected final class Item {
        final String dbValue;

        Item(String dbValue) {
            this.dbValue = dbValue;
        }

        @Override
        public String toString() {
            // A null dbValue is the "none" entry. It is shown as a space rather than as empty
            // text.
            return dbValue == null ? " " : label(dbValue);
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash go by database text only, so a new Item finds the listed one in
            // indexOf or setSelectedItem.
            return o instanceof SetBaseComponent.Item && java.util.Objects.equals(((SetBaseComponent<?>.Item) o).dbValue, dbValue);
        }

        @Override
        public int hashCode() {
            return dbValue == null ? 0 : dbValue.hashCode();
        }
    }
}
