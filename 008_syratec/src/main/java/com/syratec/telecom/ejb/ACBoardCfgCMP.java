/*
 * Completes the board configuration bean with empty lifecycle callbacks and with conversion
 * between the entity and its ACBoardCfgValue data object. getACBoardCfgValue reads every
 * persistent field into a fresh value object, and setACBoardCfgValue writes the integer settings
 * back from one. Both methods wrap any exception raised while copying in an EJBException. The only
 * state the class keeps itself is the last value object it built, which ejbPassivate discards.
 */
package com.syratec.telecom.ejb;

import com.syratec.telecom.interfaces.ACBoardCfgValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ACBoardCfgCMP extends ACBoardCfgBean implements EntityBean {
  public void ejbPostCreate() {
  }

  public void ejbLoad() {
  }

  public void ejbStore() {
  }

  public void ejbActivate() {
  }

  /**
   * Dropping the cached value object leaves a passivated instance holding no snapshot; the next
   * getACBoardCfgValue call rebuilds one from the persistent fields anyway.
   */
  public void ejbPassivate() {
    ACBoardCfgValue = null;
  }

  public void setEntityContext(EntityContext ctx) {
  }

  public void unsetEntityContext() {
  }

  public void ejbRemove() throws RemoveException {
  }

  /**
   * Holds the snapshot from the most recent getACBoardCfgValue call. The field shares its name
   * with its type, so inside this class the bare name in an expression refers to the field, while
   * after new it still names the class.
   */
  private ACBoardCfgValue ACBoardCfgValue = null;

  public ACBoardCfgValue getACBoardCfgValue() {
    // A new object is built on every call, so callers never share one snapshot, and later changes
    // to the entity do not alter a snapshot already returned.
    ACBoardCfgValue = new ACBoardCfgValue();
    try {
      ACBoardCfgValue.setId(getId());
      ACBoardCfgValue.setIniFile(getIniFile());
      ACBoardCfgValue.setCallProgressSetupFile(getCallProgressSetupFile());
      ACBoardCfgValue.setPCMLawSelect(getPCMLawSelect());
      ACBoardCfgValue.setBusType(getBusType());
      ACBoardCfgValue.setBusMasterSlaveSelection(getBusMasterSlaveSelection());
      ACBoardCfgValue.setBusSpeed(getBusSpeed());
      ACBoardCfgValue.setTDMBusOutputDisable(getTDMBusOutputDisable());
      ACBoardCfgValue.setTDMBusClockSource(getTDMBusClockSource());
      ACBoardCfgValue.setTDMBusLocalRef(getTDMBusLocalRef());
      ACBoardCfgValue.setTDMBusNetrefOutputMode(getTDMBusNetrefOutputMode());
      ACBoardCfgValue.setTDMBusH100Termination(getTDMBusH100Termination());
      ACBoardCfgValue.setTDMBusEnableFallBack(getTDMBusEnableFallBack());
      ACBoardCfgValue.setTDMBusFallbackClock(getTDMBusFallbackClock());
      ACBoardCfgValue.setTDMBusPSTNAutoClockEnable(getTDMBusPSTNAutoClockEnable());
      ACBoardCfgValue.setDS3FramingMethod(getDS3FramingMethod());
      ACBoardCfgValue.setDS3ClockSource(getDS3ClockSource());
      ACBoardCfgValue.setDS3Lbo(getDS3Lbo());
    } catch (Exception e) {
      throw new EJBException(e);
    }
    return ACBoardCfgValue;
  }

  /**
   * A null valueHolder throws NullPointerException at the first getter inside the try, so it
   * reaches the caller as an EJBException. If a later getter fails, the settings copied before it
   * have already been written.
   */
  public void setACBoardCfgValue(ACBoardCfgValue valueHolder) {
    try {
      // Id, IniFile and CallProgressSetupFile are not copied from the value holder
      setPCMLawSelect(valueHolder.getPCMLawSelect());
      setBusType(valueHolder.getBusType());
      setBusMasterSlaveSelection(valueHolder.getBusMasterSlaveSelection());
      setBusSpeed(valueHolder.getBusSpeed());
      setTDMBusOutputDisable(valueHolder.getTDMBusOutputDisable());
      setTDMBusClockSource(valueHolder.getTDMBusClockSource());
      setTDMBusLocalRef(valueHolder.getTDMBusLocalRef());
      setTDMBusNetrefOutputMode(valueHolder.getTDMBusNetrefOutputMode());
      setTDMBusH100Termination(valueHolder.getTDMBusH100Termination());
      setTDMBusEnableFallBack(valueHolder.getTDMBusEnableFallBack());
      setTDMBusFallbackClock(valueHolder.getTDMBusFallbackClock());
      setTDMBusPSTNAutoClockEnable(valueHolder.getTDMBusPSTNAutoClockEnable());
      setDS3FramingMethod(valueHolder.getDS3FramingMethod());
      setDS3ClockSource(valueHolder.getDS3ClockSource());
      setDS3Lbo(valueHolder.getDS3Lbo());
    } catch (Exception e) {
      throw new EJBException(e);
    }
  }

  /**
   * These stay abstract, so a concrete subclass must supply the persistent field accessors, as an
   * EJB 2 CMP container does; the copy methods above depend only on them.
   */
  public abstract Long getId();
  public abstract void setId(Long id);
  public abstract String getIniFile();
  public abstract void setIniFile(String iniFile);
  public abstract String getCallProgressSetupFile();
  public abstract void setCallProgressSetupFile(String callProgressSetupFile);
  public abstract int getPCMLawSelect();
  public abstract void setPCMLawSelect(int pcmLawSelect);
  public abstract int getBusType();
  public abstract void setBusType(int busType);
  public abstract int getBusMasterSlaveSelection();
  public abstract void setBusMasterSlaveSelection(int busMasterSlaveSelection);
  public abstract int getBusSpeed();
  public abstract void setBusSpeed(int busSpeed);
  public abstract int getTDMBusOutputDisable();
  public abstract void setTDMBusOutputDisable(int tdmBusOutputDisable);
  public abstract int getTDMBusClockSource();
  public abstract void setTDMBusClockSource(int tdmBusClockSource);
  public abstract int getTDMBusLocalRef();
  public abstract void setTDMBusLocalRef(int tdmBusLocalRef);
  public abstract int getTDMBusNetrefOutputMode();
  public abstract void setTDMBusNetrefOutputMode(int tdmBusNetrefOutputMode);
  public abstract int getTDMBusH100Termination();
  public abstract void setTDMBusH100Termination(int tdmBusH100Termination);
  public abstract int getTDMBusEnableFallBack();
  public abstract void setTDMBusEnableFallBack(int tdmBusEnableFallBack);
  public abstract int getTDMBusFallbackClock();
  public abstract void setTDMBusFallbackClock(int tdmBusFallbackClock);
  public abstract int getTDMBusPSTNAutoClockEnable();
  public abstract void setTDMBusPSTNAutoClockEnable(int tdmBusPSTNAutoClockEnable);
  public abstract int getDS3FramingMethod();
  public abstract void setDS3FramingMethod(int ds3FramingMethod);
  public abstract int getDS3ClockSource();
  public abstract void setDS3ClockSource(int ds3ClockSource);
  public abstract int getDS3Lbo();
  public abstract void setDS3Lbo(int ds3Lbo);

}
