/*
 * Immutable record tying a text key id to one field of one configuration object; Lombok @Data adds
 * getters, equals, hashCode and toString over all four final fields.
 */
package com.syratec.cc.interfaces;

import lombok.Data;

@Data
public class TextKeyConfigValue {

    private final long id;
    private final I18nObjectType objectType;
    private final I18nObjectField objectField;
    private final long objectId;

    public TextKeyConfigValue(long id, I18nObjectType objectType, I18nObjectField objectField, long objectId) {
        this.id = id;
        this.objectType = objectType;
        this.objectField = objectField;
        this.objectId = objectId;
    }
}
