/*
 * Singleton MetaObject describing a geo dataset: its meta name and display label, plus one
 * MetaField per logged field. The private constructor builds each field from the meta name, a
 * camel-case identifier matching a GeoDatasetLocal accessor, and a label passed through
 * generateFieldName. GeoDatasetBeanLoggerFactory reads these fields when it pairs them with value
 * getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Represents name & fields of a GeoDatasetBean as a class instance.
 */
@SuppressWarnings( {"UnusedDeclaration"} )
public class GeoDatasetBeanMetaObject extends MetaObject<GeoDatasetLocal>
{
    // The only instance, since the constructor is private; it is created when this class is
    // initialized.
    public static final GeoDatasetBeanMetaObject META_OBJECT = new GeoDatasetBeanMetaObject();

    public final MetaField<GeoDatasetLocal> ISDEFAULT_META_FIELD;
    public final MetaField<GeoDatasetLocal> NAME_META_FIELD;
    public final MetaField<GeoDatasetLocal> DESCRIPTION_META_FIELD;
    public final MetaField<GeoDatasetLocal> CREATEDAT_META_FIELD;
    public final MetaField<GeoDatasetLocal> STATUS_META_FIELD;
    public final MetaField<GeoDatasetLocal> PROGRESS_META_FIELD;


    // Assigned as an instance initializer, after super(...) returns and before the field creation
    // below reads it; every generateFieldName call here receives null.
    final String fieldNamePrefix = null;

    private GeoDatasetBeanMetaObject()
    {
        super( "GeoDataset",
               "GEO Dataset" );

        // Read once and shared by all six createMetaField calls.
        final String fullMetaName = getMetaName();
        
        
        ISDEFAULT_META_FIELD = createMetaField (
                fullMetaName,
                "isDefault",
                generateFieldName( fieldNamePrefix, "Is Default" )
        );

        NAME_META_FIELD = createMetaField (
                fullMetaName,
                "name",
                generateFieldName( fieldNamePrefix, "Name" )
        );

        DESCRIPTION_META_FIELD = createMetaField (
                fullMetaName,
                "description",
                generateFieldName( fieldNamePrefix, "Description" )
        );

        CREATEDAT_META_FIELD = createMetaField (
                fullMetaName,
                "createdAt",
                generateFieldName( fieldNamePrefix, "Created At" )
        );

        STATUS_META_FIELD = createMetaField (
                fullMetaName,
                "status",
                generateFieldName( fieldNamePrefix, "Status" )
        );

        PROGRESS_META_FIELD = createMetaField (
                fullMetaName,
                "progress",
                generateFieldName( fieldNamePrefix, "Progress" )
        );

    }
}
