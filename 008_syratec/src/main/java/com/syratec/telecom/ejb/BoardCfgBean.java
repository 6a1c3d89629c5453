/*
 * Models one board's configuration as a persistent entity: scalar settings, a link to its host and
 * to that host's domain host, trunk and channel collections, and an optional record of type
 * ACBoardCfgLocal. Creation runs in two steps. ejbCreate assigns an id and scalar defaults, then
 * ejbPostCreate sets the host links through setHostRelation and, for manufacturer code 2, creates
 * and attaches a new ACBoardCfg record. findTrunks and findChannels turn the related entities into
 * value objects. ejbHomeExecuteQL passes any query and its arguments to the generic select.
 */
package com.syratec.telecom.ejb;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.telecom.interfaces.ACBoardCfgLocal;
import com.syratec.telecom.interfaces.BoardCfgValue;
import com.syratec.telecom.interfaces.ChannelCfgLocal;
import com.syratec.telecom.interfaces.ChannelCfgValue;
import com.syratec.telecom.interfaces.TrunkCfgLocal;
import com.syratec.telecom.interfaces.TrunkCfgValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

@AdvancedSearch.Name( "Board" )
public abstract class BoardCfgBean implements EntityBean {
  
  private static final String RCSID = "$Id$";
  
  // CMP fields...
  public abstract Long getId();
  public abstract void setId( Long id );
  
  @AdvancedSearch.Ignore
  public abstract HostLocal getHost();
  public abstract void setHost( HostLocal host );
  /**
   * Validates before writing anything, so a host without a domain host throws EJBException and
   * leaves both links unchanged, while a null host clears both. For a board named b1 with id 7 and
   * a host h1 with id 3, the message reads: Can't assign board [name = b1, id = 7] to host [name =
   * h1, id = 3]. Host has no related DomainHost record.
   */
  public void setHostRelation( HostLocal host ) {
    if ( host != null ) {
      if ( host.getDomainHost() == null ) {
        throw new EJBException(
            String.format(
                ERR_NO_RELATED_DOMAIN_HOST, 
                getName(), 
                getId(), 
                host.getName(), 
                host.getId()
            )
        );
      }
    }
    setHost( host );
    setDomainHost( host == null ? null : host.getDomainHost() );
  }
  
  /**
   * setHostRelation keeps this in step with the host by copying host.getDomainHost() here whenever
   * the host is changed through it.
   */
  @Deprecated
  @AdvancedSearch.Name( "Telephony Host" )
  public abstract DomainHostLocal getDomainHost();
  @Deprecated
  public abstract void setDomainHost( DomainHostLocal domainHost );
  
  public abstract String getName();
  public abstract void setName( String name );
  
  public abstract long getFlags();
  public abstract void setFlags( long flags );
  
  public abstract int getInitOrder();
  public abstract void setInitOrder( int order );
  
  @AdvancedSearch.Name( "Manufacture" )
  public abstract int getManuf();
  public abstract void setManuf( int manuf );
  
  public abstract int getType();
  public abstract void setType( int type );
  
  public abstract int getMode();
  public abstract void setMode( int mode );
  
  public abstract int getModuleId();
  public abstract void setModuleId( int moduleId );
  
  public abstract String getComments();
  public abstract void setComments( String comments );
  
  public abstract int getInitTimeout();
  public abstract void setInitTimeout( int timeout );
  
  public abstract String getBootFile();
  public abstract void setBootFile( String file );
  
  @AdvancedSearch.Name( "IP" )
  public abstract String getIPAddr();
  public abstract void setIPAddr( String addr );
  
  @AdvancedSearch.Name( "Subnet Address" )
  public abstract String getSubnetAddr();
  public abstract void setSubnetAddr( String addr );
  
  @AdvancedSearch.Name( "Gateway" )
  public abstract String getGatewayAddr();
  public abstract void setGatewayAddr( String addr );
  
  public abstract int getBaseUDP();
  public abstract void setBaseUDP( int base );
  
  @AdvancedSearch.Name( "Syslog IP" )
  public abstract String getSysLogIP();
  public abstract void setSysLogIP( String ip );
  
  // CMR fields...
  // Trunks...
  public abstract Collection getTrunks();
  public abstract void setTrunks( Collection trunks );
  public abstract void addTrunkCfg( TrunkCfgValue trunkCfg )
      throws CreateException;
  public abstract void updateTrunkCfg( TrunkCfgValue trunkCfg )
      throws FinderException;
  public abstract void removeTrunkCfg( TrunkCfgValue trunkCfg )
      throws RemoveException;
  /**
   * Selects this board's trunks by its id and converts each TrunkCfgLocal to its value object. The
   * list is sized to the result count up front, and an empty selection yields an empty list.
   */
  public java.util.Collection findTrunks() throws FinderException {
    ArrayList vals = null;
    Collection entries = null;
    entries = ejbSelectTrunks( getId() );
    vals = new ArrayList(entries.size());
    for(Iterator i = entries.iterator(); i.hasNext(); ) {
      TrunkCfgLocal entry = (TrunkCfgLocal)i.next();
      vals.add( entry.getTrunkCfgValue() );
    }
    return vals;
  }
  
  public abstract Collection ejbSelectTrunks( Long boardId )
      throws FinderException;
  
  // Channels...
  public abstract Collection getChannels();
  public abstract void setChannels( Collection channels );
  public abstract void addChannelCfg( ChannelCfgValue channelCfg )
      throws CreateException;
  public abstract void updateChannelCfg( ChannelCfgValue channelCfg )
      throws FinderException;
  public abstract void removeChannelCfg( ChannelCfgValue channelCfg )
      throws RemoveException;
  /**
   * Same pattern as findTrunks, applied to ChannelCfgLocal entries.
   */
  public java.util.Collection findChannels() throws FinderException {
    ArrayList vals = null;
    Collection entries = null;
    entries = ejbSelectChannels( getId() );
    vals = new ArrayList(entries.size());
    for(Iterator i = entries.iterator(); i.hasNext(); ) {
      ChannelCfgLocal entry = (ChannelCfgLocal)i.next();
      vals.add( entry.getChannelCfgValue() );
    }
    return vals;
  }
  public abstract Collection ejbSelectChannels( Long boardId )
      throws FinderException;
  
  // AudioCodes specific fields...
  @AdvancedSearch.Name( "AudioCode Config" )
  public abstract ACBoardCfgLocal getACBoardCfg();
  public abstract void setACBoardCfg( ACBoardCfgLocal boardCfg );
  
    
  //interfaces generics
  public abstract BoardCfgValue getBoardCfgValue();
  public abstract void setBoardCfgValue(BoardCfgValue value);
  
  public abstract Collection ejbSelectGeneric( String query, Object[] args )
    throws FinderException;
  
  /**
   * Home method: the query string and args go unchanged to ejbSelectGeneric, so the result type
   * and any FinderException come from that select.
   */
  public Collection ejbHomeExecuteQL( String query, Object[] args )
    throws FinderException  {
      return ejbSelectGeneric( query, args );
  }
  
  //ejbs
  public Long ejbCreate( HostLocal host, int manuf, int type, String name )
      throws CreateException {
    setId( IdFactory.getIdFor( "BoardCfg" ) );
    
    setManuf(manuf);
    setType(type);
    setName(name);
    setMode( 0 );
    setModuleId( -1 );
    
    return getId();
  }
  
  public void ejbPostCreate( HostLocal host, int manuf, int type, String name )
      throws CreateException {
    
    setHostRelation( host );
    // Manufacturer codes other than 2 create no extra record, so getACBoardCfg stays null for
    // those boards.
    switch( manuf ) {
    // AudioCodes boards get their specific configuration record
    case 2:
    	setACBoardCfg( 
    			LocalHomes.getACBoardCfgHome( true ).create()
    		);
    	break;          	
    }
  }
  
  /**
   * Positional arguments 1 to 4 are the board name, the board id, the host name and the host id,
   * in that order.
   */
  private static final String ERR_NO_RELATED_DOMAIN_HOST =
    "Can't assign board [name = %1$s, id = %2$s] to host " +
    "[name = %3$s, id = %4$s]. Host has no related DomainHost record.";
  
}
