/*
 * Maps a trunk configuration entity onto container-managed persistence. The container supplies the
 * abstract accessor pair for each persistent field. The two value-object methods copy every field
 * out to, or in from, a TrunkCfgValue in one call. getTrunkCfgValue builds a fresh holder on each
 * call and keeps it in a private field until passivation clears it, while setTrunkCfgValue leaves
 * the id untouched. The lifecycle callbacks are empty, so all loading and storing of field state
 * is left to the container.
 */
package com.syratec.telecom.ejb;

import com.syratec.telecom.interfaces.TrunkCfgValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class TrunkCfgCMP extends TrunkCfgBean implements EntityBean {
	public TrunkCfgCMP() {
	}

	/**
	 * Empty because the container itself reads the abstract fields from the store, and this hook
	 * has no derived state to rebuild.
	 */
	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	/**
	 * Drops the cached value holder so a passivated instance does not keep a snapshot of the
	 * fields it last exposed.
	 */
	public void ejbPassivate() {
		TrunkCfgValue = null;
	}	
	
	public void setEntityContext(EntityContext ctx) {}

	public void unsetEntityContext() {}

	public void ejbRemove() throws RemoveException {}

	/**
	 * These abstract accessors are implemented by the container, and both value-object methods
	 * below depend on every one of them.
	 */
	@Override
	public abstract Long getId();

	@Override
	public abstract void setId(Long id);
	
	@Override
	public abstract int getTrunkId();

	@Override
	public abstract void setTrunkId(int trunkId);

	@Override
	public abstract long getFlags();

	@Override
	public abstract void setFlags(long flags);

	@Override
	public abstract int getProtocol();

	@Override
	public abstract void setProtocol(int protocol);

	@Override
	public abstract int getTraceLevel();

	@Override
	public abstract void setTraceLevel(int traceLevel);

	@Override
	public abstract int getClockMaster();

	@Override
	public abstract void setClockMaster(int clockMaster);

	@Override
	public abstract int getTerminationSide();

	@Override
	public abstract void setTerminationSide(int terminationSide);

	@Override
	public abstract int getFramingMethod();

	@Override
	public abstract void setFramingMethod(int framingMethod);

	@Override
	public abstract int getLineCode();

	@Override
	public abstract void setLineCode(int lineCode);

	@Override
	public abstract int getLboLoss();

	@Override
	public abstract void setLboLoss(int lboLoss);

	@Override
	public abstract int getLboOverwrite();

	@Override
	public abstract void setLboOverwrite(int lboOverwrite);

	@Override
	public abstract int getLboXPM0();

	@Override
	public abstract void setLboXPM0(int lboXPM0);

	@Override
	public abstract int getLboXPM1();

	@Override
	public abstract void setLboXPM1(int lboXPM1);

	@Override
	public abstract int getLboXPM2();

	@Override
	public abstract void setLboXPM2(int lboXPM2);

	@Override
	public abstract int getDCh();

	@Override
	public abstract void setDCh(int dCh);

	@Override
	public abstract int getIsdnNfasGroup();

	@Override
	public abstract void setIsdnNfasGroup(int isdnNfasGroup);

	@Override
	public abstract int getIsdnNfasId();

	@Override
	public abstract void setIsdnNfasId(int isdnNfasId);

	@Override
	public abstract int getIsdnGeneralCCBehavior();

	@Override
	public abstract void setIsdnGeneralCCBehavior(int isdnGeneralCCBehavior);

	@Override
	public abstract int getBadCallsCount();

	@Override
	public abstract void setBadCallsCount(int badCallsCount);

	@Override
	public abstract int getRestartCount();

	@Override
	public abstract void setRestartCount(int restartCount);

	@Override
	public abstract String getRestartNetcauses();

	@Override
	public abstract void setRestartNetcauses(String restartNetcauses);
	
	/**
	 * Holds the last holder built by getTrunkCfgValue; each call replaces it, ejbPassivate sets it
	 * to null, and nothing else in this class reads it.
	 */
	private TrunkCfgValue TrunkCfgValue = null;
	
	@Override
	public TrunkCfgValue getTrunkCfgValue() {
		// A new holder is built on every call, so a caller that edits the returned object does not
		// change the one an earlier caller received.
		TrunkCfgValue = new TrunkCfgValue();
		try {
			TrunkCfgValue.setId(getId());
			TrunkCfgValue.setTrunkId(getTrunkId());
			TrunkCfgValue.setFlags(getFlags());
			TrunkCfgValue.setProtocol(getProtocol());
			TrunkCfgValue.setTraceLevel(getTraceLevel());
			TrunkCfgValue.setClockMaster(getClockMaster());
			TrunkCfgValue.setTerminationSide(getTerminationSide());
			TrunkCfgValue.setFramingMethod(getFramingMethod());
			TrunkCfgValue.setLineCode(getLineCode());
			TrunkCfgValue.setLboLoss(getLboLoss());
			TrunkCfgValue.setLboOverwrite(getLboOverwrite());
			TrunkCfgValue.setLboXPM0(getLboXPM0());
			TrunkCfgValue.setLboXPM1(getLboXPM1());
			TrunkCfgValue.setLboXPM2(getLboXPM2());
			TrunkCfgValue.setDCh(getDCh());
			TrunkCfgValue.setIsdnNfasGroup(getIsdnNfasGroup());
			TrunkCfgValue.setIsdnNfasId(getIsdnNfasId());
			TrunkCfgValue.setIsdnGeneralCCBehavior(getIsdnGeneralCCBehavior());
			TrunkCfgValue.setBadCallsCount(getBadCallsCount());
			TrunkCfgValue.setRestartCount(getRestartCount());
			TrunkCfgValue.setRestartNetcauses(getRestartNetcauses());
		}
		catch (Exception e){
			// Any failure while reading a field, checked or unchecked, leaves as an unchecked
			// EJBException that carries the original cause.
			throw new EJBException(e);
		}
		return TrunkCfgValue;
	}
	
	/**
	 * Copies every field except id from the holder, so the entity's primary key stays as it was.
	 */
	@Override
	public void setTrunkCfgValue(TrunkCfgValue valueHolder) {
		// Fields are written one at a time in this order, so if a call throws partway through, the
		// earlier fields already hold the new values. A null valueHolder fails on the first line
		// and is wrapped like any other error.
		try {
			setTrunkId(valueHolder.getTrunkId());
			setFlags(valueHolder.getFlags());
			setProtocol(valueHolder.getProtocol());
			setTraceLevel(valueHolder.getTraceLevel());
			setClockMaster(valueHolder.getClockMaster());
			setTerminationSide(valueHolder.getTerminationSide());
			setFramingMethod(valueHolder.getFramingMethod());
			setLineCode(valueHolder.getLineCode());
			setLboLoss(valueHolder.getLboLoss());
			setLboOverwrite(valueHolder.getLboOverwrite());
			setLboXPM0(valueHolder.getLboXPM0());
			setLboXPM1(valueHolder.getLboXPM1());
			setLboXPM2(valueHolder.getLboXPM2());
			setDCh(valueHolder.getDCh());
			setIsdnNfasGroup(valueHolder.getIsdnNfasGroup());
			setIsdnNfasId(valueHolder.getIsdnNfasId());
			setIsdnGeneralCCBehavior(valueHolder.getIsdnGeneralCCBehavior());
			setBadCallsCount(valueHolder.getBadCallsCount());
			setRestartCount(valueHolder.getRestartCount());
			setRestartNetcauses(valueHolder.getRestartNetcauses());
		}
		catch(Exception e){
			throw new EJBException(e);
		}
	}
}
