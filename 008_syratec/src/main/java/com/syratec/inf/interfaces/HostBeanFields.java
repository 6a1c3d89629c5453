/*
 * Exposes HostLocal accessors as shared FieldValueGetter constants, letting logging code read a
 * host's scalar values, related beans and collections through one object per field.
 * ID_NAME_EXTRACTOR combines the id and name getters to identify a host. Related beans and
 * collections are returned as the bean gives them, with no copying in this class.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Represents name & fields of a HostBean as a class.
 */
public abstract class HostBeanFields
{

    public static final FieldValueGetter<HostLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<HostLocal, Long>()
    {
        @Override
        public Long getValue( HostLocal object )
        {
            return object.getId();
        }
    };

    /**
     * The entity version is read as a plain String, independent of the VCC version string read
     * further down.
     */
    public static final FieldValueGetter<HostLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<HostLocal, String>()
    {
        @Override
        public String getValue( HostLocal object )
        {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<HostLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<HostLocal, String>()
    {
        @Override
        public String getValue( HostLocal object )
        {
            return object.getName();
        }
    };

    public static final FieldValueGetter<HostLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<HostLocal, Long>()
    {
        @Override
        public Long getValue( HostLocal object )
        {
            return object.getFlags();
        }
    };

    public static final FieldValueGetter<HostLocal, String> COMMENTS_VALUE_GETTER = new FieldValueGetter<HostLocal, String>()
    {
        @Override
        public String getValue( HostLocal object )
        {
            return object.getComments();
        }
    };

    /**
     * Returns the related DomainHostLocal bean itself, not its id; the FTP host and provider
     * getters below do the same.
     */
    public static final FieldValueGetter<HostLocal, DomainHostLocal> DOMAINHOST_VALUE_GETTER = new FieldValueGetter<HostLocal, DomainHostLocal>()
    {
        @Override
        public DomainHostLocal getValue( HostLocal object )
        {
            return object.getDomainHost();
        }
    };

    public static final FieldValueGetter<HostLocal, FtpLocal> FTPHOST_VALUE_GETTER = new FieldValueGetter<HostLocal, FtpLocal>()
    {
        @Override
        public FtpLocal getValue( HostLocal object )
        {
            return object.getFtpHost();
        }
    };

    /**
     * Roles, NASes and board configurations come back as raw Collections, so their element types
     * are not fixed here and callers cast as needed.
     */
    public static final FieldValueGetter<HostLocal, Collection> ROLES_VALUE_GETTER = new FieldValueGetter<HostLocal, Collection>()
    {
        @Override
        public Collection getValue( HostLocal object )
        {
            return object.getRoles();
        }
    };

    public static final FieldValueGetter<HostLocal, ProviderLocal> PROVIDER_VALUE_GETTER = new FieldValueGetter<HostLocal, ProviderLocal>()
    {
        @Override
        public ProviderLocal getValue( HostLocal object )
        {
            return object.getProvider();
        }
    };

    public static final FieldValueGetter<HostLocal, Collection> NASES_VALUE_GETTER = new FieldValueGetter<HostLocal, Collection>()
    {
        @Override
        public Collection getValue( HostLocal object )
        {
            return object.getNases();
        }
    };

    public static final FieldValueGetter<HostLocal, Collection> BOARDSCFGS_VALUE_GETTER = new FieldValueGetter<HostLocal, Collection>()
    {
        @Override
        public Collection getValue( HostLocal object )
        {
            return object.getBoardsCfgs();
        }
    };

    public static final FieldValueGetter<HostLocal, String> VCCVERSION_VALUE_GETTER = new FieldValueGetter<HostLocal, String>()
    {
        @Override
        public String getValue( HostLocal object )
        {
            return object.getVccVersion();
        }
    };

    /**
     * Deployment time is read as a Long like flags and id; the getter only forwards the bean's
     * value.
     */
    public static final FieldValueGetter<HostLocal, Long> DEPLOYMENTTIME_VALUE_GETTER = new FieldValueGetter<HostLocal, Long>()
    {
        @Override
        public Long getValue( HostLocal object )
        {
            return object.getDeploymentTime();
        }
    };

    /**
     * Reads through ID_VALUE_GETTER and NAME_VALUE_GETTER when called, so it always matches what
     * those two getters return; a host's logged name is its getName value.
     */
    public static IdNameExtractor<HostLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<HostLocal, Long>()
    {
        @Override
        public Long getId( HostLocal object )
        {
            return ID_VALUE_GETTER.getValue( object );
        }

        @Override
        public String getName( HostLocal object )
        {
            return NAME_VALUE_GETTER.getValue( object );
        }
    };


}
