/*
 * Metadata for logging notices. A single instance, built at class load, creates four MetaFields,
 * each pairing a notice property name with its display label under the meta name "Notice".
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Describes the logged notice fields: the internal property name plus the display label. There
 * is a single instance, META_OBJECT.
 */
public class NoticeBeanMetaObject extends MetaObject<NoticeLocal> {
    /**
     * Created once when the class loads; the private constructor prevents any other instance.
     */
    public static final NoticeBeanMetaObject META_OBJECT = new NoticeBeanMetaObject();

    // fields
    public final MetaField<NoticeLocal> NAME_META_FIELD;
    public final MetaField<NoticeLocal> TEXT_META_FIELD;
    public final MetaField<NoticeLocal> PUBLISHTIME_META_FIELD;
    public final MetaField<NoticeLocal> UNPUBLISHTIME_META_FIELD;

    /**
     * Passed as the prefix to every generateFieldName call below, so all four labels are built
     * with the same prefix.
     */
    final String fieldNamePrefix = null;

    private NoticeBeanMetaObject() {
        super("Notice", "Notice");

        // Read after super so the name given to super is in place before it is passed to each
        // field.
        String fullMetaName = getMetaName();
        // Arguments: the meta name, the notice property name, and the generated display label.
        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        TEXT_META_FIELD = createMetaField(fullMetaName, "text", generateFieldName(fieldNamePrefix, "Text"));
        PUBLISHTIME_META_FIELD = createMetaField(fullMetaName, "publishTime", generateFieldName(fieldNamePrefix, "Publish Time"));
        UNPUBLISHTIME_META_FIELD = createMetaField(fullMetaName, "unpublishTime", generateFieldName(fieldNamePrefix, "Unpublish Time"));
    }
}
