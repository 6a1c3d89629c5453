/*
 * Renders chat user list entries: a RoledId value is replaced by the display name from a
 * RoledUserNameGetter built over the given user storage, and the result goes to the default
 * renderer.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows a chat user by the name (and role) the user is shown with. */
public class ChatUserListRenderer extends DefaultListCellRenderer {

    private final RoledUserNameGetter names;

    public ChatUserListRenderer(ObjectStorage<? extends NamedIdObject<Long>> users) {
        names = new RoledUserNameGetter(users);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        // Any value that is not a RoledId, including null, is drawn as it is.
        Object shown = value instanceof RoledId ? names.get((RoledId) value) : value;
        return super.getListCellRendererComponent(list, shown, index, selected, focus);
    }
}
