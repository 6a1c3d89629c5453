package com.syratec.cc.ui;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.Getter;

/** The name a user is shown with in chats: the user's name and, for a role other than agent, the role. */
public class RoledUserNameGetter implements Getter<RoledId, String> {

    private final ObjectStorage<? extends NamedIdObject<Long>> users;

    public RoledUserNameGetter(ObjectStorage<? extends NamedIdObject<Long>> users) {
        this.users = users;
    }

    public String get(RoledId id) {
        return get(id, users);
    }

    public static String get(RoledId id, ObjectStorage<? extends NamedIdObject<Long>> users) {
        if (id == null) {
            return "";
        }
        String name = users.getName(id.getUserId());
        // A user the storage does not know is shown by id, e.g. "42 (Supervisor)".
        if (name == null) {
            name = String.valueOf(id.getUserId());
        }
        String role = translateRole(id.getRole());
        return role.isEmpty() ? name : name + " (" + role + ")";
    }

    /** The role as it is shown (nothing for an agent, the role's own name otherwise). */
    public static String translateRole(String role) {
        // "Agent" matches in any case; the two domain roles match only with this exact case, so
        // "domainadmin" is shown as it is.
        if (role == null || role.isEmpty() || "Agent".equalsIgnoreCase(role)) {
            return "";
        }
        if ("DomainSupervisor".equals(role)) {
            return "Supervisor";
        }
        if ("DomainAdmin".equals(role)) {
            return "Administrator";
        }
        return role;
    }
}
