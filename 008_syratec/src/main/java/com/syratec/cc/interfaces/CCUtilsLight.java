package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers shared by the server and the desktop clients: user roles and state, callback state,
 * field layouts, properties and URLs.
 */
public abstract class CCUtilsLight {

    /** User flag: the user is active. */
    private static final int USER_ACTIVE_FLAG = 15;
    /** Callback flag: the callback has been done. */
    private static final int CALLBACK_DONE_FLAG = 16;

    /**
     * {@link #checkRoles(RoleValue[], String...)} for a collection of roles; false for null.
     */
    public static boolean checkRoles(Collection<RoleValue> roles, String... roleNames) {
        // A null collection has no roles, so no name matches.
        return roles != null && checkRoles(roles.toArray(new RoleValue[0]), roleNames);
    }

    /**
     * True when any of the roles has one of the names.
     */
    public static boolean checkRoles(RoleValue[] roles, String... roleNames) {
        if (roles == null || roleNames == null) {
            return false;
        }
        for (RoleValue role : roles) {
            // Null entries in the array are skipped.
            if (role == null) {
                continue;
            }
            for (String name : roleNames) {
                // equals is called on the wanted name, so a role whose name is null matches
                // nothing.
                if (name.equals(role.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean userHasAnyRole(UserValue user, String... roleNames) {
        // user must not be null; a user whose roles are null has none of the names.
        return checkRoles(user.getRoles(), roleNames);
    }

    public static boolean userHasRole(UserValue user, String roleName) {
        return checkRoles(user.getRoles(), roleName);
    }

    public static boolean isUserActive(UserValue user) {
        // Flag 15 of the user's flags marks the user active.
        return FlagsUtil.isSet(user.getFlags(), USER_ACTIVE_FLAG);
    }

    /**
     * An active user with the Agent role.
     */
    public static boolean isActiveAgent(UserValue user) {
        return isUserActive(user) && userHasAnyRole(user, "Agent");
    }

    public static boolean isCallbackDone(CallbackValue callback) {
        // Flag 16 of the callback's flags marks it done.
        return FlagsUtil.isSet(callback.getFlags(), CALLBACK_DONE_FLAG);
    }

    /**
     * A callback not done whose due date has passed.
     */
    public static boolean isCallbackOverdue(CallbackValue callback) {
        // Compared with the current time in epoch milliseconds; a callback due at exactly this
        // moment is not yet overdue.
        return !isCallbackDone(callback) && callback.getDueDate() < System.currentTimeMillis();
    }

    /**
     * The field views sorted by their order; the given collection is left as it is.
     */
    public static List<FieldViewFullValue> getOrderedFieldViews(Collection<FieldViewFullValue> fieldViews) {
        List<FieldViewFullValue> ordered = new ArrayList<>(fieldViews);
        // List.sort is stable, so views of equal order keep the order in which the collection
        // yields them.
        ordered.sort(Comparator.comparingInt(FieldViewFullValue::getOrder));
        return ordered;
    }

    /**
     * The JVM property as an int; the default when it is missing or not a number.
     */
    public static int getIntPropertyValue(String propertyName, int defaultValue) {
        // A JVM system property (set with -D), not an environment variable.
        String prop = System.getProperty(propertyName);
        if (prop == null) {
            return defaultValue;
        }
        try {
            // parseInt rejects surrounding spaces and values beyond the int range; these also give
            // the default.
            return Integer.parseInt(prop);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * True when the text is a well-formed absolute URL.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            new URL(url).toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }
}
