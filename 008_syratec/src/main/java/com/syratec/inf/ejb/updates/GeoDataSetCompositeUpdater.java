/*
 * Chains the steps that rebuild the geo dataset schema. The domain and provider geo_dataset_fk
 * columns are removed first, then the geo dataset tables are recreated and filled. Finally the
 * columns, foreign keys and indexes are added back, pointing at the new table.
 */
package com.syratec.inf.ejb.updates;

public class GeoDataSetCompositeUpdater extends CompositeUpdater
{
  public GeoDataSetCompositeUpdater()
  {
    super();
    
    // This step is added before GeoDatasetTableUpdater, so no domain or provider column still
    // refers to geo_dataset when that table is dropped.
    add(
      new MainDBUpdater()
      {
        @Override
        public void run() throws Exception {
          removeColumn(mainStmt, "domain", "geo_dataset_fk");
          removeColumn(mainStmt, "provider", "geo_dataset_fk");
        }
      }
    );    

    // Each foreign key step follows its column step, and both follow the table steps they
    // reference.
    add(new GeoDatasetTableUpdater())
      .add(new CreateNpanxxDatasetTablesUpdater())
      .add(new OlsonTzDefUpdater())
      .add(new FillDefaultVersionOfNpanxxDatasetTablesUpdater())
      // base geo_dataset table is created, lets relate domains and providers to it
      .add(new ColumnUpdater("domain", "geo_dataset_fk", ColType.SHORT, Updater.NULL))
      .add(new FKColumnUpdater("domain", "geo_dataset_fk", "geo_dataset", "id"))
      .add(new ColumnUpdater("provider", "geo_dataset_fk", ColType.SHORT, Updater.NULL))
      .add(new FKColumnUpdater("provider", "geo_dataset_fk", "geo_dataset", "id"))
      .add(new IndexUpdater("domain", "geo_dataset_fk_index", "unique", "`id`, `geo_dataset_fk`"))
      .add(new IndexUpdater("provider", "geo_dataset_fk_index", "unique", "`id`, `geo_dataset_fk`"));

    
  }
}
