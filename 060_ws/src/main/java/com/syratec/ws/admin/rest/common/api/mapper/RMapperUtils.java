package com.syratec.ws.admin.rest.common.api.mapper;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.util.FlagsUtil;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.api.model.UriReference;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;
import com.syratec.ws.admin.rest.resources.crud.domain.KeyMapper;
import com.syratec.ws.admin.service.UserRoleType;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Helpers of the mappers between REST models and server values.
 */
public final class RMapperUtils {

    private RMapperUtils() {
    }

    /**
     * The constant of the REST enum whose server value equals the given one, e.g. the campaign
     * mode 1 gives ADVANCED; a value no constant has is a server error.
     */
    public static <R extends Enum<R> & DomainConvertable<?>> R getFromDomainValue(Object domainValue, Class<R> restType) {
        for (R constant : restType.getEnumConstants()) {
            if (Objects.equals(constant.toDomain(), domainValue)) {
                return constant;
            }
        }
        throw RestAdminException.serverError("No %s for the server value [%s]", restType.getSimpleName(), domainValue);
    }

    /** The entries of the original whose keys the candidates do not have: to be removed. */
    public static <K, V> Map<K, V> getToRemoveMap(Map<K, V> original, Map<K, V> candidates) {
        // A LinkedHashMap keeps the iteration order of the original in the result.
        Map<K, V> result = new LinkedHashMap<>();
        original.forEach((key, value) -> {
            if (!candidates.containsKey(key)) {
                result.put(key, value);
            }
        });
        return result;
    }

    /** The candidates whose keys the original does not have: to be added. */
    public static <K, V> Map<K, V> getToAddMap(Map<K, V> original, Map<K, V> candidates) {
        // The same rule with the maps swapped: candidate entries whose keys the original lacks.
        return getToRemoveMap(candidates, original);
    }

    /** The candidates whose keys the original has too: to be updated with the candidate. */
    public static <K, V> Map<K, V> getToUpdateMap(Map<K, V> original, Map<K, V> candidates) {
        // Only keys are compared. The values come from the candidates, so the result holds the new
        // values.
        Map<K, V> result = new LinkedHashMap<>();
        candidates.forEach((key, value) -> {
            if (original.containsKey(key)) {
                result.put(key, value);
            }
        });
        return result;
    }

    /**
     * Passes the name and the server id of the referenced object to the consumer; nothing for a
     * null reference. An id that is not a key of the kind is an incorrect argument.
     */
    public static void mapNameAndIdIfNotNull(UriReference reference, RObjectKind kind, BiConsumer<String, Long> consumer) {
        if (reference != null) {
            // The id is converted before the consumer runs, so a bad id leaves the consumer
            // uncalled.
            Long id = KeyMapper.longKeyMapper().toVccKey(reference.getId(), kind);
            consumer.accept(reference.getName(), id);
        }
    }

    /** Passes the property of the source to the setter unless it is null. */
    public static <S, V> void mapPropertyIfNoNull(S source, Function<? super S, ? extends V> getter, Consumer<? super V> setter) {
        V value = getter.apply(source);
        if (value != null) {
            setter.accept(value);
        }
    }

    /** The flags with the bit set or cleared as the value says; unchanged for null. */
    public static long updateFlag(long flags, int bit, Boolean value) {
        // A setting the request leaves out keeps its stored bit.
        return value == null ? flags : FlagsUtil.set(flags, bit, value);
    }

    /** True when one of the roles is of one of the types. */
    public static boolean hasOneOfRoles(Collection<RoleValue> roles, UserRoleType... types) {
        // The role types are compared by their names.
        return CCUtilsLight.checkRoles(roles, Arrays.stream(types).map(UserRoleType::getName).toArray(String[]::new));
    }
}
