/*
 * Declares the container-managed fields and the board relation of a trunk configuration entity,
 * along with the create path that gives each new trunk an id and default counters. Creation runs
 * in two steps. First, ejbCreate takes a new key from IdFactory and returns it as the primary key.
 * Then ejbPostCreate fills zero or null settings in the passed value with defaults and hands the
 * value to setTrunkCfgValue. BoardCfgCMP.addTrunkCfg reaches this path through the local home's
 * create and then adds the trunk to the board's trunk collection.
 */
package com.syratec.telecom.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.TrunkCfgValue;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

/**
 * Abstract, because the container supplies the storage behind every abstract accessor declared
 * here.
 */
public abstract class TrunkCfgBean implements EntityBean {
	private static final Logger log = Logger.getLogger(TrunkCfgBean.class);

	/**
	 * These defaults are public instance fields rather than static ones, so each bean instance
	 * carries its own copy. This one replaces a bad calls count of zero at create time.
	 */
	public final int DEFAULT_BAD_CALLS_COUNT = 100;

	/**
	 * Replaces a restart count of zero when a trunk is created.
	 */
	public final int DEFAULT_RESTART_COUNT = 5;

	/**
	 * Replaces restart net causes only when the value is null. Any non-null string, including an
	 * empty one, is kept.
	 */
	public final String DEFAULT_RESTART_NETCAUSES = "44";

	/**
	 * @ejb.interface-method
	 * @ejb.pk-field
	 */
	public abstract Long getId();

	/**
	 * @ejb.pk-field
	 */
	public abstract void setId(Long newid);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="trunk_id"
	 */
	public abstract int getTrunkId();

	/**
	 * @ejb.persistence column-name="trunk_id"
	 */
	public abstract void setTrunkId(int trunkId);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="flags"
	 */
	public abstract long getFlags();

	/**
	 * @ejb.persistence column-name="flags"
	 */
	public abstract void setFlags(long flags);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="protocol"
	 */
	public abstract int getProtocol();

	/**
	 * @ejb.persistence column-name="protocol"
	 */
	public abstract void setProtocol(int protocol);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="trace_level"
	 */
	public abstract int getTraceLevel();

	/**
	 * @ejb.persistence column-name="trace_level"
	 */
	public abstract void setTraceLevel(int traceLevel);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="clock_master"
	 */
	public abstract int getClockMaster();

	/**
	 * @ejb.persistence column-name="clock_master"
	 */
	public abstract void setClockMaster(int clockMaster);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="term_side"
	 */
	public abstract int getTerminationSide();

	/**
	 * @ejb.persistence column-name="term_side"
	 */
	public abstract void setTerminationSide(int terminationSide);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="framing_method"
	 */
	public abstract int getFramingMethod();

	/**
	 * @ejb.persistence column-name="framing_method"
	 */
	public abstract void setFramingMethod(int framingMethod);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="line_code"
	 */
	public abstract int getLineCode();

	/**
	 * @ejb.persistence column-name="line_code"
	 */
	public abstract void setLineCode(int lineCode);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="lbo_loss"
	 */
	public abstract int getLboLoss();

	/**
	 * @ejb.persistence column-name="lbo_loss"
	 */
	public abstract void setLboLoss(int lboLoss);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="lbo_overwrite"
	 */
	public abstract int getLboOverwrite();

	/**
	 * @ejb.persistence column-name="lbo_overwrite"
	 */
	public abstract void setLboOverwrite(int lboOverwrite);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="lbo_xpm0"
	 */
	public abstract int getLboXPM0();

	/**
	 * @ejb.persistence column-name="lbo_xpm0"
	 */
	public abstract void setLboXPM0(int lboXPM0);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="lbo_xpm1"
	 */
	public abstract int getLboXPM1();

	/**
	 * @ejb.persistence column-name="lbo_xpm1"
	 */
	public abstract void setLboXPM1(int lboXPM1);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="lbo_xpm2"
	 */
	public abstract int getLboXPM2();

	/**
	 * @ejb.persistence column-name="lbo_xpm2"
	 */
	public abstract void setLboXPM2(int lboXPM2);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="d_ch"
	 */
	public abstract int getDCh();

	/**
	 * @ejb.persistence column-name="d_ch"
	 */
	public abstract void setDCh(int dCh);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="isdn_nfas_group_id"
	 */
	public abstract int getIsdnNfasGroup();

	/**
	 * @ejb.persistence column-name="isdn_nfas_group_id"
	 */
	public abstract void setIsdnNfasGroup(int isdnNfasGroup);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="isdn_nfas_id"
	 */
	public abstract int getIsdnNfasId();

	/**
	 * @ejb.persistence column-name="isdn_nfas_id"
	 */
	public abstract void setIsdnNfasId(int isdnNfasId);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="isdi_g_cc_b"
	 */
	public abstract int getIsdnGeneralCCBehavior();

	/**
	 * @ejb.persistence column-name="isdi_g_cc_b"
	 */
	public abstract void setIsdnGeneralCCBehavior(int isdnGeneralCCBehavior);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="bad_calls_count"
	 */
	public abstract int getBadCallsCount();

	/**
	 * @ejb.persistence column-name="bad_calls_count"
	 */
	public abstract void setBadCallsCount(int badCallsCount);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="restart_count"
	 */
	public abstract int getRestartCount();

	/**
	 * @ejb.persistence column-name="restart_count"
	 */
	public abstract void setRestartCount(int restartCount);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="restart_netcauses" sql-type="VARCHAR(255)"
	 */
	public abstract String getRestartNetcauses();

	/**
	 * @ejb.persistence column-name="restart_netcauses" sql-type="VARCHAR(255)"
	 */
	public abstract void setRestartNetcauses(String restartNetauses);

	/**
	 * @ejb.interface-method view-type="local"
	 */
	public abstract BoardCfgLocal getBoard();

	/**
	 * @ejb.interface-method transaction-type="Bean"
	 */
	public abstract void setBoard(BoardCfgLocal boardCfg);

	/**
	 * @ejb.interface-method view-type="local"
	 * @ejb.transaction type="Required"
	 */
	public abstract TrunkCfgValue getTrunkCfgValue();

	/**
	 * @ejb.interface-method
	 */
	public abstract void setTrunkCfgValue(TrunkCfgValue trunkValue);

	/**
	 * @ejb.create-method view-type="local"transaction-type="Required"
	 * @weblogic.create-method
	 */
	public Long ejbCreate(TrunkCfgValue value) throws CreateException {
		// The key comes from IdFactory under the name TrunkCfg. It is stored with setId and
		// returned, so the container uses it as the primary key.
		setId(IdFactory.getIdFor("TrunkCfg"));
		return getId();
	}

	/**
	 * Defaults are applied after the entity exists. They are written into the caller's value
	 * object itself, so a local caller's object shows them once create returns.
	 */
	public void ejbPostCreate(TrunkCfgValue value) throws CreateException {
		// A zero count is treated as unset. A trunk created with a bad calls count of 0 reaches
		// setTrunkCfgValue as 100, so 0 cannot be chosen at create time.
		if (value.getBadCallsCount() == 0) {
			value.setBadCallsCount(DEFAULT_BAD_CALLS_COUNT);
		}
		// Likewise, a restart count of 0 becomes 5.
		if (value.getRestartCount() == 0) {
			value.setRestartCount(DEFAULT_RESTART_COUNT);
		}
		if (value.getRestartNetcauses() == null) {
			value.setRestartNetcauses(DEFAULT_RESTART_NETCAUSES);
		}
		// The completed value, defaults included, is passed to setTrunkCfgValue in a single call.
		setTrunkCfgValue(value);
	}

}
