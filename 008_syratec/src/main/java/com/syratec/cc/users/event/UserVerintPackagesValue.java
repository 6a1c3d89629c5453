package com.syratec.cc.users.event;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedObject;

import java.util.Map;

import lombok.Data;

/**
 * The Verint packages of a user or a user profile: package id to whether it is enabled.
 */
@Data
public class UserVerintPackagesValue implements IdObject<Long>, NamedObject {

    private final Long id;
    private final String name;
    /**
     * Stored as given; equality compares the entries, so map order does not matter.
     */
    private final Map<Integer, Boolean> verintPackages;
}
