/*
 * Builds a composite from four updaters, added in this order. An anonymous main-database updater
 * named sip_providers drops five SIP tables whose names use the singular sip_provider form. Three
 * IndexUpdaters then add unique indexes to the plural-named sip_providers, sip_providers_aliases
 * and sip_providers_channels tables.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class SipProvidersUpdater extends CompositeUpdater
{
  public SipProvidersUpdater()
  {
    add( new MainDBUpdater( "sip_providers" )
    {
      @Override
      public void run() throws SQLException
      {
        dropTable( "sip_registrations" );
        dropTable( "sip_provider_patterns" );
        dropTable( "sip_provider_channels" );
        dropTable( "sip_provider_aliases" );
        dropTable( "sip_provider" );
      }

      private void dropTable( String tableName ) throws SQLException
      {
        // IF EXISTS lets the drop succeed where the table is already absent.
        mainStmt.execute( "DROP TABLE IF EXISTS `" + tableName + "`" );
      }
    } );

    add( new IndexUpdater( "sip_providers", "name_index", "unique", "`name`" ) );
    add( new IndexUpdater( "sip_providers_aliases", "host_index", "unique", "`host`" ) );
    add( new IndexUpdater( "sip_providers_channels", "sip_prov_ch_th_grp_index", "unique", "`sip_provider_fk`, `core_host_fk`, `telephony_host_fk`, `grp`" ) );
  }
}
