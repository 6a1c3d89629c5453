/*
 * Holds a static list of meta objects shared by all subclasses. registerMetaObject appends its
 * argument and returns it, so the call can sit in a field initializer. getAllMetaObjects returns a
 * read-only view of that list.
 */
package com.syratec.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class CustomMetaObjects {

    private static final List<MetaObject<?>> ALL_META_OBJECTS = new ArrayList<MetaObject<?>>();

    /**
     * Duplicates are not checked, so registering the same object twice lists it twice.
     */
    protected static <T> MetaObject<T> registerMetaObject(MetaObject<T> metaObject) {
        ALL_META_OBJECTS.add(metaObject);
        return metaObject;
    }

    protected static Collection<MetaObject<?>> getAllMetaObjects() {
        return Collections.unmodifiableCollection(ALL_META_OBJECTS);
    }

}
