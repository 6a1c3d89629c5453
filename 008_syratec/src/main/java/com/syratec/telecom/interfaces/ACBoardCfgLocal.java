/*
 * Local EJB view of one stored board configuration. It exposes a read-only id, a link to its
 * parent BoardCfgLocal, and two read-only file-name strings. It also has fifteen int settings,
 * each with a getter and a setter. getACBoardCfgValue returns an ACBoardCfgValue, the serializable
 * holder that carries these same values.
 */
package com.syratec.telecom.interfaces;

import javax.ejb.EJBLocalObject;

public interface ACBoardCfgLocal extends EJBLocalObject {

    /**
     * No setter is declared for the id, iniFile or callProgressSetupFile here, so callers of this
     * interface can only read them.
     */
    public Long getId();

    public abstract BoardCfgLocal getBoardCfg();

    public String getIniFile();

    public String getCallProgressSetupFile();

    public int getPCMLawSelect();

    public void setPCMLawSelect(int PCMLawSelect);

    public int getBusType();

    public void setBusType(int busType);

    public int getBusMasterSlaveSelection();

    public void setBusMasterSlaveSelection(int busMasterSlaveSelection);

    public int getBusSpeed();

    public void setBusSpeed(int busSpeed);

    public int getTDMBusOutputDisable();

    public void setTDMBusOutputDisable(int TDMBusOutputDisable);

    public int getTDMBusClockSource();

    public void setTDMBusClockSource(int TDMBusClockSource);

    public int getTDMBusLocalRef();

    public void setTDMBusLocalRef(int TDMBusLocalRef);

    public int getTDMBusNetrefOutputMode();

    public void setTDMBusNetrefOutputMode(int TDMBusNetrefOutputMode);

    public int getTDMBusH100Termination();

    public void setTDMBusH100Termination(int TDMBusH100Termination);

    public int getTDMBusEnableFallBack();

    public void setTDMBusEnableFallBack(int TDMBusEnableFallBack);

    public int getTDMBusFallbackClock();

    public void setTDMBusFallbackClock(int TDMBusFallbackClock);

    public int getTDMBusPSTNAutoClockEnable();

    public void setTDMBusPSTNAutoClockEnable(int TDMBusPSTNAutoClockEnable);

    public int getDS3FramingMethod();

    public void setDS3FramingMethod(int DS3FramingMethod);

    public int getDS3ClockSource();

    public void setDS3ClockSource(int DS3ClockSource);

    public int getDS3Lbo();

    public void setDS3Lbo(int DS3Lbo);

    public ACBoardCfgValue getACBoardCfgValue();
}
