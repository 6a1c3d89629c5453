/*
 * Registers the three loggable fields of a primary DB server on the root owner's meta object,
 * under a path built from the direct owner's path. For example, an owner path "Account" gives
 * fields under "Account.PrimaryDBServer".
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class PrimaryDBServerBeanMetaObject<T> extends MetaObject<T> {
  public final MetaField<T> HIGHAVAILABILITY_META_FIELD;

  public final MetaField<T> DBSERVERROLE_META_FIELD;

  public final MetaField<T> BACKUPDBSERVER_META_FIELD;

  public PrimaryDBServerBeanMetaObject(MetaObject<T> rootOwner, String directOwnerFullMetaName) {
    // This object takes the root owner's meta name and name.
    super(rootOwner.getMetaName(), rootOwner.getName());

    // Fields are created on the root owner, not on this object.
    MetaObject<T> metaObject = rootOwner;

    String fullMetaName = directOwnerFullMetaName + ".PrimaryDBServer";
    // The prefix stays null, so each display label is passed to generateFieldName with no prefix.
    String fieldNamePrefix = null;

    HIGHAVAILABILITY_META_FIELD = metaObject.createMetaField(fullMetaName, "highAvailability",
        generateFieldName(fieldNamePrefix, "High Availability"));

    DBSERVERROLE_META_FIELD = metaObject.createMetaField(fullMetaName, "DBServerRole",
        generateFieldName(fieldNamePrefix, "DB Server Role"));

    BACKUPDBSERVER_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDBServer",
        generateFieldName(fieldNamePrefix, "Backup DB Server"));
  }
}
