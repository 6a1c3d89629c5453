/*
 * Shows a name in a table column for each row: the subclass supplies the row's id through getId,
 * and translate looks that id up in the storage given at construction, so the cell value is
 * whatever name the storage returns, null included.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.tables.DefaultColumnDescription;

/** A column showing the name of the object whose id the row has. */
public abstract class DefaultId2NameColumn<T> extends DefaultColumnDescription<T, String> {

    private final ObjectStorage<? extends NamedIdObject<Long>> storage;

    protected DefaultId2NameColumn(String title, ObjectStorage<? extends NamedIdObject<Long>> storage) {
        super(title);
        this.storage = storage;
    }

    protected abstract Long getId(T value);

    @Override
    public String translate(T value) {
        return storage.getName(getId(value));
    }
}
