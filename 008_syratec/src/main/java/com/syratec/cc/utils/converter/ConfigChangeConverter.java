/*
 * Shared helpers for converters that turn user configuration into builder-made event records: role
 * records with permission lists, DNIS records, named references and media-type settings. Each
 * toXxxRole method first uses noRoleIn to check by exact name whether the user holds that role. It
 * then filters the matching Permission stream against the flags array with permissions, and wraps
 * the result in that role's builder. Null handling goes through onNotNull, and lookups that throw
 * checked exceptions go through ignore, which swallows them, or mute, which rethrows them
 * unchecked. Subclasses supply convert from EventConverter.
 */
package com.syratec.cc.utils.converter;

import com.syratec.avro.config.dnis.Dnis;
import com.syratec.avro.config.dnis.SmsOptions;
import com.syratec.avro.config.media_type.MediaTypeSettings;
import com.syratec.avro.config.role.AdminRole;
import com.syratec.avro.config.role.AgentRole;
import com.syratec.avro.config.role.ReportingRole;
import com.syratec.avro.config.role.SupervisorRole;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.nice.NiceFeature;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import static com.syratec.nice.NiceFeature.ADMINISTRATOR;
import static com.syratec.nice.NiceFeature.NICE_AGENT;
import static com.syratec.nice.NiceFeature.REPORT_USER;
import static com.syratec.nice.NiceFeature.SCREEN_RECORDED_NICE_AGENT;
import static com.syratec.nice.NiceFeature.SUPERVISOR;
import static com.syratec.util.FlagsUtil.isSet;
import static java.util.Collections.emptyList;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;

/**
 * The class holds no fields; it leaves convert to subclasses, and every helper works only on its
 * arguments.
 */
public abstract class ConfigChangeConverter<F, T> implements EventConverter<F, T> {


    /**
     * True when no role in the collection has a name equal to role. The comparison is exact and
     * case-sensitive, an empty collection gives true, and a role with a null name never matches.
     */
    public boolean noRoleIn(Collection<RoleValue> rolesList, String role) {
        return rolesList.stream().noneMatch(r -> role.equals(r.getName()));
    }

    /**
     * Maps a constant of one enum onto the same-named constant of another, so a constant FOO in R
     * yields E.FOO; a name missing from E makes Enum.valueOf throw IllegalArgumentException.
     */
    public <E extends Enum<E>, R extends Enum<R>> E toEnum(Class<E> toEnum, R value) {
        return toEnum(toEnum, value.name());
    }

    public <E extends Enum<E>> E toEnum(Class<E> toEnum, String name) {
        return Enum.valueOf(toEnum, name);
    }

    /**
     * A null DNIS gives null; otherwise the record's number is taken from the DNIS name, and SMS
     * enabling comes from getSMSEnabled.
     */
    public Dnis dnis(DNISLocal dnis) {
        return onNotNull(dnis, local -> Dnis.newBuilder()
                .setId(dnis.getId())
                .setNumber(dnis.getName())
                .setSmsOptions(SmsOptions.newBuilder()
                        .setIsSmsEnabled(dnis.getSMSEnabled())
                        .build()).build(), null);
    }

    public ReportingRole reportingRole(List<String> permissions) {
        return ReportingRole.newBuilder().setPermissions(permissions).build();
    }

    /**
     * The three boolean fields read fixed positions 46, 35 and 34 of the same flags array that
     * permissions filters. They are filled even when the permission list passed in is empty.
     */
    public AgentRole agentRole(List<String> permissions, boolean[] flags) {
        return AgentRole.newBuilder()
                .setPermissions(permissions)
                .setAlwaysRecorded(isSet(flags, 46))
                .setAttachVmToEmail(isSet(flags, 35))
                .setSendEmailOnVm(isSet(flags, 34))
                .build();
    }

    public SupervisorRole supervisorRole(List<String> permissions) {
        return SupervisorRole.newBuilder().setPermissions(permissions).build();
    }

    public AdminRole adminRole(List<String> permissions) {
        return AdminRole.newBuilder().setPermissions(permissions).build();
    }

    /**
     * Same as the four-argument form with the screen-recorded marker left off.
     */
    public List<String> permissions(Stream<Permission> permissions, boolean[] flags, boolean niceEnabled) {
        return permissions(permissions, flags, niceEnabled, false);
    }

    /**
     * Keeps each permission whose flag state XOR its inverse marker is true, in the order the
     * stream yields them, then appends marker strings for enabled features. Worked: straight id 19
     * with its flag set gives true ^ false, so it is kept; inverse id 43 with its flag set gives
     * true ^ true, so it is dropped. The stream is consumed, so each call needs a fresh one from
     * Permission.
     */
    public List<String> permissions(Stream<Permission> permissions, boolean[] flags, boolean niceEnabled, boolean niceScreenRecorded) {
        // an inverse permission is granted when its flag is not set
        List<String> rolePermissions = permissions.filter(permission -> isSet(flags, permission.getId()) ^ permission.isInverse()).map(Permission::getName).collect(toList());
        // The feature markers are appended after the flag-derived names, so they always come last
        // in the list.
        if (niceEnabled) {
            rolePermissions.add("NICE_ENABLED");
        }
        if (niceScreenRecorded) {
            rolePermissions.add("SCREEN_RECORDED_NICE_AGENT");
        }
        return rolePermissions;
    }

    public <T extends NamedObject & IdObject<?>> NamedReference namedReference(T object) {
        return namedReference(object.getId(), object.getName());
    }


    /**
     * A null id gives null; otherwise the id is rendered with String.valueOf, so a Long 42 becomes
     * "42", and the name is passed through unchanged.
     */
    public <R> NamedReference namedReference(R id, String name) {
        return onNotNull(id, ignore -> NamedReference.newBuilder().setId(String.valueOf(id)).setName(name).build(), null);
    }

    /**
     * Returns def when arg is null and also when func returns null, because Optional.map turns a
     * null result into an empty Optional. The caller evaluates def in either case.
     */
    public <R, A> R onNotNull(A arg, Function<A, R> func, R def) {
        return ofNullable(arg).map(func).orElse(def);
    }


    /**
     * Like Supplier, but allowed to throw checked exceptions, so lookups that declare them can be
     * passed as lambdas to ignore and mute.
     */
    public static interface MuteSupplier<R> {

        R get() throws Exception;
    }

    /**
     * Any Exception, including unchecked ones, is swallowed and returned as null, so the caller
     * cannot tell a failure from a genuine null result.
     */
    public <R> R ignore(MuteSupplier<R> func) {
        try {
            return func.get();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Wraps any Exception in a RuntimeException, even one that is already unchecked, so the
     * original is reachable only through getCause.
     */
    public <R> R mute(MuteSupplier<R> func) {
        try {
            return func.get();
        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }

    /**
     * Null-safe form of namedReference: a null object gives null instead of failing on getId.
     */
    public <A extends NamedObject & IdObject<?>> NamedReference toNamedReference(A object) {
        return onNotNull(object, this::namedReference, null);
    }


    /**
     * A user without the Reporting role still gets a record, with an empty permission list, rather
     * than null. The other three role methods follow the same pattern with their own role name and
     * NiceFeature.
     */
    public ReportingRole toReportingRole(Collection<RoleValue> vccRoles, boolean[] flags, Set<NiceFeature> niceFeatures) {
        if (noRoleIn(vccRoles, "Reporting")) {
            return reportingRole(Collections.emptyList());
        }

        return reportingRole(permissions(Permission.report(), flags, niceFeatures.contains(REPORT_USER)));
    }


    /**
     * The empty-permission branch still passes flags, so the always-recorded and voicemail fields
     * follow the flags even for a user without the Agent role. Only this role passes the
     * screen-recorded feature.
     */
    public AgentRole toAgentRole(Collection<RoleValue> roles, boolean[] flags, Set<NiceFeature> niceFeatures) {
        if (noRoleIn(roles, "Agent")) {
            return agentRole(Collections.emptyList(), flags);
        }
        return agentRole(permissions(Permission.agent(), flags, niceFeatures.contains(NICE_AGENT), niceFeatures.contains(SCREEN_RECORDED_NICE_AGENT)), flags);
    }


    /**
     * The role name checked here is DomainSupervisor, not Supervisor.
     */
    public SupervisorRole toSupervisorRole(Collection<RoleValue> roles, boolean[] flags, Set<NiceFeature> niceFeatures) {
        if (noRoleIn(roles, "DomainSupervisor")) {
            return supervisorRole(Collections.emptyList());
        }
        return supervisorRole(permissions(Permission.supervisor(), flags, niceFeatures.contains(SUPERVISOR)));
    }

    /**
     * Checks for DomainAdmin; ADMINISTRATOR in the feature set adds the feature marker to the
     * list.
     */
    public AdminRole toAdminRole(Collection<RoleValue> roles, boolean[] flags, Set<NiceFeature> niceFeatures) {
        if (noRoleIn(roles, "DomainAdmin")) {
            return adminRole(Collections.emptyList());
        }
        return adminRole(permissions(Permission.admin(), flags, niceFeatures.contains(ADMINISTRATOR)));
    }

    /**
     * Substitutes a freshly built default SccUserConfigValue for null, so later readers such as
     * toMediaTypes need no null check.
     */
    public SccUserConfigValue getSccConfig(SccUserConfigValue sccConfig) {
        return onNotNull(sccConfig, Function.identity(), new SccUserConfigValue());
    }

    /**
     * Without the Agent role the result is empty. Otherwise there is one entry per MediaType
     * constant, in declaration order, each mapped to the GenericMediaType of the same name; that
     * constant must exist or toEnum throws.
     */
    public List<MediaTypeSettings> toMediaTypes(SccUserConfigValue sccConfig, Collection<RoleValue> rolesList) {
        if (noRoleIn(rolesList, "Agent")) {
            return emptyList();
        }
        // The per-media maximum is a byte read as unsigned, so a stored (byte) -56 becomes 200
        // rather than a negative count.
        return Arrays.stream(MediaType.values())
                .map(mediaType ->
                        MediaTypeSettings.newBuilder()
                                .setEnabled(sccConfig.isMediaEnabled(mediaType))
                                .setMaxAllowed(Byte.toUnsignedInt(sccConfig.getMaxAllowed(mediaType)))
                                .setIntelligentRouting(sccConfig.isMediaInAcdMode(mediaType))
                                .setMediaType(toEnum(GenericMediaType.class, mediaType.name()))
                                .build()
                ).collect(toList());
    }
}
