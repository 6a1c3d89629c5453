/*
 * Converts a channel configuration entity to and from two transfer objects. ChannelCfgValue also
 * carries the related register group's value, while ChannelCfgLightValue holds only the channel's
 * own fields. Each getter builds a new object from the abstract container-managed accessors, and
 * each setter copies the fields back. setChannelCfgValue also fills a new channel during creation,
 * because ChannelCfgBean.ejbPostCreate passes its argument to it. BoardCfgCMP.updateChannelCfg
 * calls it too, to apply changes.
 */
package com.syratec.telecom.ejb;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.inf.interfaces.RegisterGroupLocalHome;
import com.syratec.telecom.interfaces.ChannelCfgLightValue;
import com.syratec.telecom.interfaces.ChannelCfgValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ChannelCfgCMP extends ChannelCfgBean implements
		EntityBean {
	public ChannelCfgCMP() {
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	/**
	 * Clears both cached objects when the instance is passivated. Each getter rebuilds its object
	 * on the next call anyway.
	 */
	public void ejbPassivate() {
		ChannelCfgValue = null;
		ChannelCfgLightValue = null;
	}

	public void setEntityContext(EntityContext ctx) {
	}

	public void unsetEntityContext() {
	}

	public void ejbRemove() throws RemoveException {
	}

	/**
	 * Holds the object built by the latest getChannelCfgValue call, and is replaced at the start
	 * of every call.
	 */
	private ChannelCfgValue ChannelCfgValue = null;

	/**
	 * @ejb.interface-method view-type="local"
	 */
	public ChannelCfgValue getChannelCfgValue() {
		ChannelCfgValue = new ChannelCfgValue();
		try {
			ChannelCfgValue.setId(getId());
			ChannelCfgValue.setChanId(getChanId());
			ChannelCfgValue.setManuf(getManuf());
			ChannelCfgValue.setFlags(getFlags());
			ChannelCfgValue.setGroup(getGroup());
			ChannelCfgValue.setCls(getCls());
			ChannelCfgValue.setType(getType());
			ChannelCfgValue.setTrunk(getTrunk());
			ChannelCfgValue.setBChannel(getBChannel());
			ChannelCfgValue.setVoiceVolume(getVoiceVolume());
			ChannelCfgValue.setInputGain(getInputGain());
			// The register group value is added only when the relation is set. For a channel
			// without a group, that part of the value stays as constructed.
			if (getRegisterGroup() != null)
				ChannelCfgValue.setRegisterGroupValue(getRegisterGroup()
						.getRegisterGroupValue());
		} catch (Exception e) {
			throw new EJBException(e);
		}
		return ChannelCfgValue;
	}

	/**
	 * Holds the object built by the latest getChannelCfgLightValue call.
	 */
	private ChannelCfgLightValue ChannelCfgLightValue = null;

	/**
	 * @ejb.interface-method view-type="local"
	 */
	public ChannelCfgLightValue getChannelCfgLightValue() {
		// Copies the same scalar fields as getChannelCfgValue but never reads the register group
		// relation.
		ChannelCfgLightValue = new ChannelCfgLightValue();
		try {
			ChannelCfgLightValue.setId(getId());
			ChannelCfgLightValue.setChanId(getChanId());
			ChannelCfgLightValue.setManuf(getManuf());
			ChannelCfgLightValue.setFlags(getFlags());
			ChannelCfgLightValue.setGroup(getGroup());
			ChannelCfgLightValue.setCls(getCls());
			ChannelCfgLightValue.setType(getType());
			ChannelCfgLightValue.setTrunk(getTrunk());
			ChannelCfgLightValue.setBChannel(getBChannel());
			ChannelCfgLightValue.setVoiceVolume(getVoiceVolume());
			ChannelCfgLightValue.setInputGain(getInputGain());
		} catch (Exception e) {
			throw new EJBException(e);
		}
		return ChannelCfgLightValue;
	}

	/**
	 * @ejb.interface-method view-type="local"
	 */
	public void setChannelCfgValue(ChannelCfgValue valueHolder) {
		try {
			// The id is not written, so the key chosen in ejbCreate stays fixed. Every other
			// scalar field is overwritten, even with zero or null from the value.
			setChanId(valueHolder.getChanId());
			setManuf(valueHolder.getManuf());
			setFlags(valueHolder.getFlags());
			setGroup(valueHolder.getGroup());
			setCls(valueHolder.getCls());
			setType(valueHolder.getType());
			setTrunk(valueHolder.getTrunk());
			setBChannel(valueHolder.getBChannel());
			setVoiceVolume(valueHolder.getVoiceVolume());
			setInputGain(valueHolder.getInputGain());
			// When a register group value is present, the group entity with that id is looked up
			// and given the value's contents. This method does not change the channel's own
			// getRegisterGroup relation. A null register group value leaves both the relation and
			// the group untouched.
			if (valueHolder.getRegisterGroupValue() != null) {
				Long pk1 = valueHolder.getRegisterGroupValue().getId();
				RegisterGroupLocalHome h1 = LocalHomes
						.getRegisterGroupHome(true);
				RegisterGroupLocal regGrp = h1.findByPrimaryKey(pk1);
				regGrp.setRegisterGroupValue(valueHolder
						.getRegisterGroupValue());
			}
		} catch (Exception e) {
			// An unknown group id raises a FinderException. It is wrapped here after the scalar
			// fields above have already been written.
			throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method view-type="local"
	 */
	public void setChannelCfgLightValue(ChannelCfgLightValue valueHolder) {
		try {
			// Writes the same scalar fields as setChannelCfgValue and never touches the register
			// group.
			setChanId(valueHolder.getChanId());
			setManuf(valueHolder.getManuf());
			setFlags(valueHolder.getFlags());
			setGroup(valueHolder.getGroup());
			setCls(valueHolder.getCls());
			setType(valueHolder.getType());
			setTrunk(valueHolder.getTrunk());
			setBChannel(valueHolder.getBChannel());
			setVoiceVolume(valueHolder.getVoiceVolume());
			setInputGain(valueHolder.getInputGain());
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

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
	 * @ejb.persistence column-name="chan_id"
	 */
	public abstract int getChanId();

	/**
	 * @ejb.persistence column-name="chan_id"
	 */
	public abstract void setChanId(int chanId);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="manuf"
	 */
	public abstract int getManuf();

	/**
	 * @ejb.persistence column-name="manuf"
	 */
	public abstract void setManuf(int manuf);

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
	 * @ejb.persistence column-name="grp" sql-type="VARCHAR(255)"
	 */
	public abstract String getGroup();

	/**
	 * @ejb.persistence column-name="grp" sql-type="VARCHAR(255)"
	 */
	public abstract void setGroup(String group);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="cls"
	 */
	public abstract int getCls();

	/**
	 * @ejb.persistence column-name="cls"
	 */
	public abstract void setCls(int cls);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="type"
	 */
	public abstract int getType();

	/**
	 * @ejb.persistence column-name="type"
	 */
	public abstract void setType(int type);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="trunk"
	 */
	public abstract int getTrunk();

	/**
	 * @ejb.persistence column-name="trunk"
	 */
	public abstract void setTrunk(int trunk);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="b_channel"
	 */
	public abstract int getBChannel();

	/**
	 * @ejb.persistence column-name="b_channel"
	 */
	public abstract void setBChannel(int bChannel);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="voice_volume"
	 */
	public abstract int getVoiceVolume();

	/**
	 * @ejb.persistence column-name="voice_volume"
	 */
	public abstract void setVoiceVolume(int voiceVolume);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="input_gain"
	 */
	public abstract int getInputGain();

	/**
	 * @ejb.persistence column-name="input_gain"
	 */
	public abstract void setInputGain(int inputGain);
}
