/*
 * Recreates the geo_dataset table and its geo_dataset_default companion in the main DB and seeds
 * them with one completed initial dataset marked as the default. The companion table holds the
 * default dataset's id and has a foreign key to geo_dataset, which fixes the order of the drops
 * and creates.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.geo.dataset.GsonDatasetType;
import com.syratec.cc.geo.dataset.Status;

public class GeoDatasetTableUpdater extends MainDBUpdater
{
  private final String geoDatasetTableName = "geo_dataset";
  private final String createGeoDatasetTable = "CREATE TABLE IF NOT EXISTS `geo_dataset` ("
    + "`id` BIGINT(20) NOT NULL,"
    + "`name` varchar(255) NOT NULL,"
    + "`description` varchar(255) NOT NULL,"
    + "`created` BIGINT(20) NOT NULL,"
    + "`status` tinyint(4) NOT NULL,"
    + "`progress` tinyint(4) NOT NULL default 0,"
    + "`status_details` varchar(2048) NOT NULL,"
    + "`is_default` tinyint(1) NOT NULL default 0,"
    + "PRIMARY KEY (`id`),"
    + "UNIQUE KEY `name_idx` (`name`)"
    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

  private final String geoDatasetDefaultTableName = "geo_dataset_default";

  private final String createGeoDatasetDefaultTable = "CREATE TABLE IF NOT EXISTS `geo_dataset_default` ("
    + "`geo_dataset_fk` BIGINT(20) NOT NULL,"
    + "PRIMARY KEY (`geo_dataset_fk`),"
    + "CONSTRAINT `fk_geo_dataset_default_geo_dataset` FOREIGN KEY (`geo_dataset_fk`) REFERENCES `geo_dataset` (`id`)"
    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci";

  private final String dropGeoDatasetDefaultTable = "DROP TABLE IF EXISTS `geo_dataset_default`";
  private final String dropGeoDatasetTable = "DROP TABLE IF EXISTS `geo_dataset`";

  @Override
  public void run() throws Exception 
  {
    // Tables are always recreated from scratch, then the initial default data set is inserted.
    mainStmt.executeUpdate(dropGeoDatasetDefaultTable);
    // geo_dataset_default is dropped first because its foreign key references geo_dataset; the
    // creates run in the reverse order for the same reason.
    mainStmt.executeUpdate(dropGeoDatasetTable);
    mainStmt.executeUpdate(createGeoDatasetTable);
    mainStmt.executeUpdate(createGeoDatasetDefaultTable);

    // The same new id goes into the dataset row and into the default table row.
    Long newDatasetId = idFactory.getIdFor("GeoDataset");

    StringBuilder insert = new StringBuilder();
    insert.append("INSERT INTO `").append(geoDatasetTableName).append("` SET ");
    insert.append("id=").append(newDatasetId).append(',');
    insert.append("name='Initial Default Data Set',");
    insert.append("description='',");
    // created is stored in whole seconds: for example, 1700000000123 ms becomes 1700000000.
    insert.append("created=").append(System.currentTimeMillis() / 1000L).append(",");
    insert.append("status=").append(Status.COMPLETED.getDbValue()).append(",");
    insert.append("progress=100,");
    // status_details holds a small JSON object whose type is the initial dataset type value.
    insert.append("status_details='{\"type\":\"" + GsonDatasetType.INITIAL.getValue() + "\"}'").append(",");
    insert.append("is_default=1");

    mainStmt.executeUpdate(insert.toString());

    // Storing the id here makes the initial dataset the default, matching is_default=1 on its
    // geo_dataset row.
    mainStmt.executeUpdate("INSERT INTO `" + geoDatasetDefaultTableName + "` VALUES (" + newDatasetId + ')');
  }
}
