/*
 * Describes who caused a configuration change by reading the current user session: user id and
 * name, application type and client address. Without a session the shared unknown source is
 * returned. Without login properties, each part falls back to its own unknown value, so every
 * returned EventSource has user, application type and address set.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.event.common.EventSource;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.inf.UserSessionContext;

import java.net.InetAddress;
import java.util.Objects;

class ConfigEventSourceSupplier {

    private static final String UNKNOWN_ADDRESS = "0.0.0.0";
    /**
     * Placeholder user with id 0, used when no login properties are available.
     */
    private static final NamedReference UNKNOWN_USER = NamedReference.newBuilder()
                                                                     .setId("0")
                                                                     .setName("[None]")
                                                                     .build();
    private static final EventSource UNKNOWN_SOURCE = EventSource.newBuilder()
                                                                 .setUser(UNKNOWN_USER)
                                                                 .setAddress(UNKNOWN_ADDRESS)
                                                                 .setApplicationType(DataservicesUtils.UNKNOWN)
                                                                 .build();

    private static final UserSessionTypeToDSApplicationTypeConverter TO_APPLICATION_TYPE =
            new UserSessionTypeToDSApplicationTypeConverter();

    public EventSource newEventSource() {
        // A missing session context becomes null, so a single ternary can pick the shared unknown
        // source.
        final UserSessionContext context = UserSessionContext.getCurrent().orElse(null);

        return context == null ? UNKNOWN_SOURCE : EventSource.newBuilder()
                                                             .setUser(userRecordFrom(context))
                                                             .setApplicationType(applicationTypeFrom(context, TO_APPLICATION_TYPE))
                                                             .setAddress(remoteAddressFrom(context))
                                                             .build();
    }

    private static NamedReference userRecordFrom(UserSessionContext context) {
        // The numeric user id is turned into a string for the reference.
        return context.getLoginProperties() == null
                ? UNKNOWN_USER
                : NamedReference.newBuilder()
                                .setId(String.valueOf(context.getLoginProperties().getUserId()))
                                .setName(context.getLoginProperties().getUserName())
                                .build();
    }

    private static Object applicationTypeFrom(UserSessionContext context,
                                              UserSessionTypeToDSApplicationTypeConverter toApplicationType) {
        // The session type does the mapping itself when it is handed the shared converter.
        return context.getLoginProperties() == null
                ? DataservicesUtils.UNKNOWN
                : context.getLoginProperties().getUserSessionType().convert(toApplicationType);
    }

    private static String remoteAddressFrom(UserSessionContext context) {
        if (context.getLoginProperties() == null || context.getLoginProperties().getClientAddress() == null) {
            return UNKNOWN_ADDRESS;
        }

        final InetAddress clientAddress = context.getLoginProperties().getClientAddress();
        final String hostAddress = clientAddress.getHostAddress();
        // getHostName may do a reverse lookup, and when none resolves it returns the literal
        // address, which the equality check below catches.
        final String hostName = clientAddress.getHostName();

        // Yields just the address when there is no distinct name; otherwise it gives name and
        // address joined by a slash, the same shape InetAddress.toString produces.
        if (hostName == null) {
            return hostAddress;
        } else if (Objects.equals(hostName, hostAddress)) {
            return hostAddress;
        } else {
            return hostName + '/' + hostAddress;
        }
    }
}
