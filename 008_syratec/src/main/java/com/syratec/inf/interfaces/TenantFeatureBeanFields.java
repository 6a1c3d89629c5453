/*
 * Stateless getters read a tenant feature's id, name and partitions, and an extractor pairs id
 * with name by calling the first two getters. Callers use these constants rather than touching the
 * bean directly.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Holds all fields of {@link TenantFeatureBean}. This can be used from wrapper classes in order to
 * allow access to the information selectively with better control of object coupling.
 */
public abstract class TenantFeatureBeanFields {
    public static final FieldValueGetter<TenantFeatureLocal, Long> ID_VALUE_GETTER =
            new FieldValueGetter<TenantFeatureLocal, Long>() {
                public Long getValue(TenantFeatureLocal object) {
                    return object.getId();
                }
            };
    public static final FieldValueGetter<TenantFeatureLocal, String> NAME_VALUE_GETTER =
            new FieldValueGetter<TenantFeatureLocal, String>() {
                public String getValue(TenantFeatureLocal object) {
                    return object.getName();
                }
            };
    /**
     * Uses the raw Collection type because getPartitions returns an untyped Collection.
     */
    public static final FieldValueGetter<TenantFeatureLocal, Collection> PARTITIONS_VALUE_GETTER =
            new FieldValueGetter<TenantFeatureLocal, Collection>() {
                public Collection getValue(TenantFeatureLocal object) {
                    return object.getPartitions();
                }
            };

    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER, so the name comes back exactly as
     * getName gives it, unlike the test ANI extractor, which passes it through StrUtils.valueOf.
     */
    public static IdNameExtractor<TenantFeatureLocal, Long> ID_NAME_EXTRACTOR =
            new IdNameExtractor<TenantFeatureLocal, Long>() {
                public Long getId(TenantFeatureLocal object) {
                    return ID_VALUE_GETTER.getValue(object);
                }

                public String getName(TenantFeatureLocal object) {
                    return NAME_VALUE_GETTER.getValue(object);
                }
            };
}
