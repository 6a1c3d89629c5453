/*
 * Supplies one shared getter object per property of a PrimaryDBServerLocal bean, so generic
 * logging code can read a field without knowing the bean type. Each getter only forwards to the
 * matching interface method. The id-and-name extractor reuses the id getter for both its id and
 * its display name. The logger factory in this package chains some of these getters behind an
 * owner getter to reach the bean from another object.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class PrimaryDBServerBeanFields {
  public static final FieldValueGetter<PrimaryDBServerLocal, Long> ID_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, Long>() {
        @Override
        public Long getValue(PrimaryDBServerLocal object) {
          return object.getId();
        }
      };

  public static final FieldValueGetter<PrimaryDBServerLocal, DBServerLocal> DBSERVER_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, DBServerLocal>() {
        @Override
        public DBServerLocal getValue(PrimaryDBServerLocal object) {
          return object.getDBServer();
        }
      };

  public static final FieldValueGetter<PrimaryDBServerLocal, Boolean> HIGHAVAILABILITY_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, Boolean>() {
        @Override
        public Boolean getValue(PrimaryDBServerLocal object) {
          // getHighAvailability returns a primitive boolean, so the value here is autoboxed and is
          // never null.
          return object.getHighAvailability();
        }
      };

  public static final FieldValueGetter<PrimaryDBServerLocal, DBServerRoleLocal> DBSERVERROLE_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, DBServerRoleLocal>() {
        @Override
        public DBServerRoleLocal getValue(PrimaryDBServerLocal object) {
          return object.getDBServerRole();
        }
      };

  public static final FieldValueGetter<PrimaryDBServerLocal, DBServerLocal> BACKUPDBSERVER_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, DBServerLocal>() {
        @Override
        public DBServerLocal getValue(PrimaryDBServerLocal object) {
          return object.getBackupDBServer();
        }
      };

  public static final FieldValueGetter<PrimaryDBServerLocal, Long> BACKUPDBSERVERID_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, Long>() {
        @Override
        public Long getValue(PrimaryDBServerLocal object) {
          return object.getBackupDBServerId();
        }
      };

  /**
   * The raw Collection type matches the raw return type of getDataSources, so element types are
   * not checked here.
   */
  public static final FieldValueGetter<PrimaryDBServerLocal, Collection> DATASOURCES_VALUE_GETTER =
      new FieldValueGetter<PrimaryDBServerLocal, Collection>() {
        @Override
        public Collection getValue(PrimaryDBServerLocal object) {
          return object.getDataSources();
        }
      };

  /**
   * Lookup loggers use this extractor to turn a referenced primary server into an id and a
   * readable name.
   */
  public static IdNameExtractor<PrimaryDBServerLocal, Long> ID_NAME_EXTRACTOR =
      new IdNameExtractor<PrimaryDBServerLocal, Long>() {
        @Override
        public Long getId(PrimaryDBServerLocal object) {
          return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(PrimaryDBServerLocal object) {
          // No separate label exists for this bean, so the name is the same id turned into text by
          // StrUtils.valueOf.
          return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
      };
}
