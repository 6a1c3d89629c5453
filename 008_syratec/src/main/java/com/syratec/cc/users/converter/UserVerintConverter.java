/*
 * Converts a user's Verint package settings into the Avro UserVerintPackages message, pairing a
 * reference to the user with one VerintPackage entry for each map entry. The value object is also
 * the source of the user reference.
 */
package com.syratec.cc.users.converter;

import com.syratec.avro.config.verint.UserVerintPackages;
import com.syratec.avro.config.verint.VerintPackage;
import com.syratec.cc.users.event.UserVerintPackagesValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UserVerintConverter extends ConfigChangeConverter<UserVerintPackagesValue, UserVerintPackages> {
    @Override
    public UserVerintPackages convert(UserVerintPackagesValue verintPackages) {
        return UserVerintPackages.newBuilder()
                                 .setUser(toNamedReference(verintPackages))
                                 .setVerintPacages(toVerintPackages(verintPackages.getVerintPackages()))
                                 .build();
    }

    /**
     * Each map key becomes a string package id and its Boolean becomes the enabled flag, so
     * {3=true} yields one package with id "3" that is enabled. A null map is passed to onNotNull
     * with an empty list as the fallback. The list follows the map's own entry order.
     */
    public List<VerintPackage> toVerintPackages(Map<Integer, Boolean> verintPackages) {
        return onNotNull(verintPackages, verint -> verint.entrySet()
                                                         .stream()
                                                         .map(verintPackage -> VerintPackage.newBuilder()
                                                                                            .setPackageId(String.valueOf(verintPackage.getKey()))
                                                                                            .setEnabled(verintPackage.getValue())
                                                                                            .build())
                                                         .collect(Collectors.toList()), Collections.emptyList());
    }
}
