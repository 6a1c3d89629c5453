/*
 * Turns a stored user record (UserValue) into the Avro User config message. convert copies the
 * identity and contact fields and reads password and active state from bits of the flags word. It
 * builds the profile, DNIS, timezone, role and media-type parts through helpers, most of them
 * inherited from ConfigChangeConverter. Locale ids go through the injected LocaleConverter, and
 * the DNIS record is fetched by id from the DNIS home during conversion.
 */
package com.syratec.cc.users.converter;

import com.syratec.avro.config.dnis.Dnis;
import com.syratec.avro.config.user.User;
import com.syratec.avro.config.user.UserTimezone;
import com.syratec.avro.config.user.UserTimezoneSource;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;
import com.syratec.cc.utils.converter.LocaleConverter;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;
import com.syratec.util.FlagsUtil;

import java.time.Instant;
import java.util.function.Function;

public class UserConfigConverter extends ConfigChangeConverter<UserValue, User> {
    private final LocaleConverter localeConverter;

    /**
     * Builds the whole message in one pass, and each role helper gets the roles list, flags and
     * feature set together. The IEX scheduling flag is true only when the feature set contains
     * NICE_AGENT_SCHEDULED_BY_IEX, with false passed as the fallback for a null set. The numeric
     * id becomes a string, so 42 becomes "42", and a null avatar id stays null instead of being
     * turned into text.
     */
    @Override
    public User convert(UserValue user) {
        // flag bits: 17 = can change password, 16 = must change password, 15 = active
        return User.newBuilder()
                   .setId(String.valueOf(user.getId()))
                   .setUserName(user.getName())
                   .setFirstName(user.getFirstName())
                   .setLastName(user.getLastName())
                   .setFullName(user.getFullName())
                   .setExtension(user.getExtension())
                   .setPhoneNumber(user.getPhoneNumber())
                   .setEmail(user.getEMail())
                   .setVmCcEmail(user.getVmCcEmail())
                   .setCanChangePassword(FlagsUtil.isSet(user.getFlags(), 17))
                   .setMustChangePassword(FlagsUtil.isSet(user.getFlags(), 16))
                   .setIsIEXScheduled(onNotNull(user.getNiceFeatures(), iex -> iex.contains(NiceFeature.NICE_AGENT_SCHEDULED_BY_IEX), false))
                   .setActive(FlagsUtil.isSet(user.getFlags(), 15))
                   .setUserProfileId(toUserProfile(user.getUserProfileKey()))
                   .setStartDate(Instant.ofEpochMilli(user.getStartDate()))
                   .setOsLogin(user.getOsLogin())
                   .setUnifiedCommunicationId(user.getUnifiedId())
                   .setLocaleId(localeConverter.convert(user.getLocaleId()))
                   .setAdminRole(toAdminRole(user.getRolesList(), user.getFlags(), user.getNiceFeatures()))
                   .setSupervisorRole(toSupervisorRole(user.getRolesList(), user.getFlags(), user.getNiceFeatures()))
                   .setAgentRole(toAgentRole(user.getRolesList(), user.getFlags(), user.getNiceFeatures()))
                   .setReportingRole(toReportingRole(user.getRolesList(), user.getFlags(), user.getNiceFeatures()))
                   .setAvatarId(user.getAvatarResourceId() == null ? null : user.getAvatarResourceId().toString())
                   .setDnisId(toDnis(user.getDnisId()))
                   .setUserTimezone(toUserTimezone(user.getUserTimeZone()))
                   .setMediaTypes(toMediaTypes(getSccConfig(user.getSccConfig()), user.getRolesList()))
                   .build();
    }

    /**
     * A null profile key is handed to onNotNull with null as the fallback, so the profile
     * reference can be null.
     */
    NamedReference toUserProfile(UserProfileKeyValue profile) {
        return onNotNull(profile, this::toNamedReference, null);
    }

    /**
     * userTimeZone must not be null, because its getters are called directly. A null zone id is
     * replaced by an empty string, and the source value is mapped onto UserTimezoneSource through
     * toEnum.
     */
    UserTimezone toUserTimezone(UserTimeZone userTimeZone) {
        String userTZID = userTimeZone.getUserTZID();
        return UserTimezone.newBuilder()
                           .setUserTimezoneId(onNotNull(userTZID, Function.identity(), ""))
                           .setUserTimezoneSource(toEnum(UserTimezoneSource.class, userTimeZone.getUserTZSource()))
                           .build();
    }

    /**
     * Looks the DNIS up by id through the DNIS home, wrapped in mute. The result, or null when no
     * id is set, goes to dnis to produce the Avro form.
     */
    Dnis toDnis(Long dnisId) {
        return dnis(onNotNull(dnisId, id -> mute(() -> LocalHomes.getDNISHome(false).findById(id)), null));
    }

    public UserConfigConverter(LocaleConverter localeConverter) {
        this.localeConverter = localeConverter;
    }
}
