package com.syratec.telecom.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.ChannelCfgLightValue;
import com.syratec.telecom.interfaces.ChannelCfgValue;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * Abstract entity for one channel of a board. Its fields are container-managed, and the value
 * accessors are implemented in ChannelCfgCMP. It relates to a board and optionally to a register
 * group.
 */
public abstract class ChannelCfgBean implements EntityBean {
	private static final String RCSID = "$Id$";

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

	/**
	 * @ejb.interface-method ejb-name="BoardCfg" view-type="local"
	 * 
	 * @ejb.relation name="Board-to-ChannelCfg" role-name="Board-Channels"
	 * @ejb.transaction type="Required"
	 * @jboss.relation fk-column="fk_board" related-pk-field="id"
	 */
	public abstract BoardCfgLocal getBoard();

	/**
	 * @ejb.interface-method ejb-name="BoardCfg" view-type="local"
	 */
	public abstract void setBoard(BoardCfgLocal boardCfg);

	/**
	 * @ejb.interface-method ejb-name="RegisterGroup" view-type="local"
	 * 
	 * @ejb.relation name="RegisterGroup-to-BoardChannelCfgs"
	 *               role-name="RegisterGroup-to-BoardChannelCfgs"
	 *               cascade-delete="yes"
	 * 
	 * @weblogic.ejb.relation.uses-fk-constraint="false"
	 * 
	 * @jboss.relation fk-column="fk_reg_grp" related-pk-field="id"
	 */
	public abstract RegisterGroupLocal getRegisterGroup();

	/**
	 * @ejb.interface-method ejb-name="RegisterGroup" view-type="local"
	 */
	public abstract void setRegisterGroup(RegisterGroupLocal regGrp);

	/**
	 * @ejb.interface-method view-type="local"transaction-type="Bean"
	 */
	public abstract ChannelCfgValue getChannelCfgValue();

	/**
	 * @ejb.interface-method view-type="local"transaction-type="Bean"
	 */
	public abstract void setChannelCfgValue(ChannelCfgValue cv);

	/**
	 * @ejb.interface-method view-type="local"transaction-type="Bean"
	 */
	public abstract ChannelCfgLightValue getChannelCfgLightValue();

	/**
	 * @ejb.interface-method view-type="local"transaction-type="Bean"
	 */
	public abstract void setChannelCfgLightValue(ChannelCfgLightValue cv);

	/**
	 * @ejb.create-method view-type="local"transaction-type="Required"
	 * @weblogic.create-method
	 */
	public Long ejbCreate(ChannelCfgValue value) throws CreateException {
		// The key comes from IdFactory under the name "ChannelCfg", not from the value passed in,
		// whose own id is ignored.
		setId(IdFactory.getIdFor("ChannelCfg"));
		return getId();
	}

	/**
	 * Fields are copied only after creation, once the key is set and the entity exists.
	 * setChannelCfgValue never copies the id, so the key from ejbCreate stays.
	 */
	public void ejbPostCreate(ChannelCfgValue value) throws CreateException {
		setChannelCfgValue(value);
	}
}
