/*
 * Defines a persistent per-board configuration record as abstract accessors: an id, a link back to
 * its board, two file names, and integer settings for the bus, the TDM bus and DS3. ejbCreate
 * gives each new record an id from IdFactory under the key "ACBoardCfg". It also starts every bus,
 * TDM bus and DS3 setting at -1, and leaves the PCM law setting and both file names for later
 * setters. The value-object accessors at the end are implemented by ACBoardCfgCMP, which extends
 * this class.
 */
package com.syratec.telecom.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.telecom.interfaces.ACBoardCfgValue;
import com.syratec.telecom.interfaces.BoardCfgLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class ACBoardCfgBean implements EntityBean {
  public abstract Long getId();
  public abstract void setId(Long id);
  
  @AdvancedSearch.Ignore
  public abstract BoardCfgLocal getBoardCfg();
  public abstract void setBoardCfg(BoardCfgLocal boardCfg);
  
  public abstract String getIniFile();
  public abstract void setIniFile(String iniFile);
  
  public abstract String getCallProgressSetupFile();
  public abstract void setCallProgressSetupFile(String callProgressSetupFile);
  
  /**
   * Unlike the bus, TDM bus and DS3 settings, this one is not set to -1 in ejbCreate, so it cannot
   * be read as undefined in the same way.
   */
  @AdvancedSearch.Name("PCM Law Select")
  public abstract int getPCMLawSelect();
  public abstract void setPCMLawSelect(int pcmLawSelect);
  
  public abstract int getBusType();
  public abstract void setBusType(int busType);
  
  public abstract int getBusMasterSlaveSelection();
  public abstract void setBusMasterSlaveSelection(int busMasterSlaveSelection);
  
  public abstract int getBusSpeed();
  public abstract void setBusSpeed(int busSpeed);
  
  @AdvancedSearch.Name("TDM Bus Output Disable")
  public abstract int getTDMBusOutputDisable();
  public abstract void setTDMBusOutputDisable(int tdmBusOutputDisable);
  
  @AdvancedSearch.Name("TDM Bus Clock Source")
  public abstract int getTDMBusClockSource();
  public abstract void setTDMBusClockSource(int tdmBusClockSource);
  
  @AdvancedSearch.Name("TDM Bus Local Ref")
  public abstract int getTDMBusLocalRef();
  public abstract void setTDMBusLocalRef(int tdmBusLocalRef);
  
  @AdvancedSearch.Name("TDM Bus Netref Output Mode")
  public abstract int getTDMBusNetrefOutputMode();
  public abstract void setTDMBusNetrefOutputMode(int tdmBusNetrefOutputMode);
  
  @AdvancedSearch.Name("TDM Bus H100 Termination")
  public abstract int getTDMBusH100Termination();
  public abstract void setTDMBusH100Termination(int tdmBusH100Termination);
  
  @AdvancedSearch.Name("TDM Bus Enable Fallback")
  public abstract int getTDMBusEnableFallBack();
  public abstract void setTDMBusEnableFallBack(int tdmBusEnableFallBack);
  
  @AdvancedSearch.Name("TDM Bus Fallback Clock")
  public abstract int getTDMBusFallbackClock();
  public abstract void setTDMBusFallbackClock(int tdmBusFallbackClock);
  
  @AdvancedSearch.Name("TDM Bus PSTN Auto Clock Enable")
  public abstract int getTDMBusPSTNAutoClockEnable();
  public abstract void setTDMBusPSTNAutoClockEnable(int tdmBusPSTNAutoClockEnable);
  
  public abstract int getDS3FramingMethod();
  public abstract void setDS3FramingMethod(int ds3FramingMethod);
  
  public abstract int getDS3ClockSource();
  public abstract void setDS3ClockSource(int ds3ClockSource);
  
  public abstract int getDS3Lbo();
  public abstract void setDS3Lbo(int ds3Lbo);
  
  /**
   * Abstract here. ACBoardCfgCMP builds the snapshot by copying each persistent field into a fresh
   * ACBoardCfgValue, and its setter copies back only the integer settings.
   */
  public abstract ACBoardCfgValue getACBoardCfgValue();
  public abstract void setACBoardCfgValue(ACBoardCfgValue o);
  
  /**
   * Runs when the home's create() is called, as BoardCfgBean.ejbPostCreate does for boards with
   * manufacturer code 2. The id is set first so that getId() can be returned at the end. A new
   * bus, TDM or DS3 setting should also start at -1 here, or it will not carry the undefined
   * marker the others share.
   */
  public Long ejbCreate() throws CreateException {
    setId(IdFactory.getIdFor("ACBoardCfg"));
    
    // -1 marks the setting as undefined
    setBusType(-1);
    setBusMasterSlaveSelection(-1);
    setBusSpeed(-1);
    
    setTDMBusOutputDisable(-1);
    setTDMBusClockSource(-1);
    setTDMBusLocalRef(-1);
    setTDMBusNetrefOutputMode(-1);
    setTDMBusH100Termination(-1);
    setTDMBusEnableFallBack(-1);
    setTDMBusFallbackClock(-1);
    setTDMBusPSTNAutoClockEnable(-1);
    
    setDS3FramingMethod(-1);
    setDS3ClockSource(-1);
    setDS3Lbo(-1);
    
    return getId();
  }
}
