/*
 * Renders Long ids in a list as the names the storage gives for them and puts the one shared icon
 * on every non-null entry.
 */
package com.syratec.cc.ui;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/** Shows an id of a list by the name of its object, with the icon. */
public class Id2NameListCellRenderer extends DefaultListCellRenderer {

    private final ObjectStorage<? extends NamedIdObject<Long>> storage;
    private final ImageIcon icon;

    public Id2NameListCellRenderer(ObjectStorage<? extends NamedIdObject<Long>> storage, ImageIcon icon) {
        this.storage = storage;
        this.icon = icon;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        // Only Long values are looked up by name; any other value is shown by its own text.
        Object shown = value instanceof Long ? storage.getName((Long) value) : value;
        super.getListCellRendererComponent(list, shown, index, selected, focus);
        // The icon is set on every call because this single component is reused for all cells; a
        // null value clears it.
        setIcon(value == null ? null : icon);
        return this;
    }
}
