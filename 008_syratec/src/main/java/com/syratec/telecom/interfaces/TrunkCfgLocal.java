/*
 * Declares the local component view of one stored trunk configuration: paired getters and setters
 * for each numeric setting, the restart counters and the restart causes text, the flags word, a
 * read-only id and a link to the owning board configuration. getTrunkCfgValue and setTrunkCfgValue
 * move all settings at once through a TrunkCfgValue, while the single-field methods read or write
 * one setting at a time.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.FlaggedObject;

import javax.ejb.EJBLocalObject;

public interface TrunkCfgLocal
    extends EJBLocalObject, FlaggedObject
{

  /**
   * No setter is declared, so callers cannot change the id through this interface.
   */
  public Long getId();
  
  public int getTrunkId();
  public void setTrunkId( int trunkId );

  /**
   * Returns the FlaggedObject flags.
   *
   * @return  long
   */
  public long getFlags();
  public void setFlags( long flags );

  public int getProtocol();
  public void setProtocol( int protocol );
  
  public int getTraceLevel();
  public void setTraceLevel( int traceLevel );
  
  public int getClockMaster();
  public void setClockMaster( int clockMaster );
  
  public int getTerminationSide();
  public void setTerminationSide( int terminationSide );
  
  public int getFramingMethod();
  public void setFramingMethod( int framingMethod );
  
  public int getLineCode();
  public void setLineCode( int lineCode );
  
  public int getLboLoss();
  public void setLboLoss( int lboLoss );
  
  public int getLboOverwrite();
  public void setLboOverwrite( int lboOverwrite );
  
  public int getLboXPM0();
  public void setLboXPM0( int lboXPM0 );
  
  public int getLboXPM1();
  public void setLboXPM1( int lboXPM1 );
  
  public int getLboXPM2();
  public void setLboXPM2( int lboXPM2 );
  
  public int getDCh();
  public void setDCh( int DCh );
  
  public int getIsdnNfasGroup();
  public void setIsdnNfasGroup( int isdnNfasGroup );
  
  public int getIsdnNfasId();
  public void setIsdnNfasId( int isdnNfasId );
  
  public int getIsdnGeneralCCBehavior();
  public void setIsdnGeneralCCBehavior( int isdnGeneralCCBehavior );
  
  /**
   * Only a getter is declared, so the board link cannot be reassigned through this view.
   */
  public BoardCfgLocal getBoard();
  
  public int getBadCallsCount();
  public void setBadCallsCount( int badCallsCount );
  
  public int getRestartCount();
  public void setRestartCount( int restartCount );
  
  public String getRestartNetcauses();
  public void setRestartNetcauses( String restartNetcauses );
  
  public TrunkCfgValue getTrunkCfgValue();
  public void setTrunkCfgValue( TrunkCfgValue value );
}
