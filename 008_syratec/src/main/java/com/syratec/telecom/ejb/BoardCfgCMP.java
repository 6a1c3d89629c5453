/*
 * Maps a board configuration entity to and from a BoardCfgValue transfer object, and keeps its
 * trunk and channel child entities in step with that value. getBoardCfgValue builds a new value
 * from the persistent fields, the optional AC board relation and one value for each related trunk
 * and channel entity. setBoardCfgValue goes the other way. It writes the scalar fields and rebinds
 * the AC board by primary key. It then replays the value's updated, added and removed trunk and
 * channel lists through the add, remove and update helpers, which reach the child entities through
 * the LocalHomes homes. The persistent fields are abstract accessors implemented by the container.
 */
package com.syratec.telecom.ejb;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.telecom.interfaces.ACBoardCfgLocal;
import com.syratec.telecom.interfaces.ACBoardCfgLocalHome;
import com.syratec.telecom.interfaces.BoardCfgValue;
import com.syratec.telecom.interfaces.ChannelCfgLocal;
import com.syratec.telecom.interfaces.ChannelCfgLocalHome;
import com.syratec.telecom.interfaces.ChannelCfgValue;
import com.syratec.telecom.interfaces.TrunkCfgLocal;
import com.syratec.telecom.interfaces.TrunkCfgLocalHome;
import com.syratec.telecom.interfaces.TrunkCfgValue;

import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Only ejbPassivate does any work among the lifecycle callbacks. Loading and storing the abstract
 * fields is left to container-managed persistence.
 */
public abstract class BoardCfgCMP extends BoardCfgBean implements EntityBean {

	public BoardCfgCMP() {
		super();
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	/**
	 * Drops the snapshot built by the last getBoardCfgValue call. That getter builds a new object
	 * on every call, so nothing is lost by clearing it.
	 */
	public void ejbPassivate() {
		BoardCfgValue = null;
	}

	public void setEntityContext(EntityContext ctx) {
	}

	public void unsetEntityContext() {
	}

	public void ejbRemove() throws RemoveException {
	}

	/**
	 * @ejb.interface-method
	 */
	public void addTrunkCfg(TrunkCfgValue added) throws CreateException {
		try {
			added.getId();
			TrunkCfgLocalHome home = LocalHomes.getTrunkCfgHome(true);
			// For trunks and for channels alike, create takes a fresh id from IdFactory in the
			// child's ejbCreate. The child's ejbPostCreate then copies the value in. For trunks,
			// that step also fills zero or null counters in the passed value with defaults.
			TrunkCfgLocal relation = home.create(added);
			// Copies the key generated by create back onto the caller's value object, so the
			// caller holds the new entity's key after this call.
			added.setPrimaryKey((Long) relation.getPrimaryKey());
			// The new trunk is linked to this board by adding it to the getTrunks relation
			// collection once the trunk exists.
			this.getTrunks().add(relation);
		} catch (Exception e) {
			// A CreateException from create passes through unchanged, as declared. Anything else,
			// such as a ClassCastException on the key cast, is wrapped in an unchecked
			// EJBException.
			if (e instanceof CreateException)
				throw (CreateException) e;
			else
				throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public void removeTrunkCfg(TrunkCfgValue removed) throws RemoveException {
		try {
			Long pk = removed.getId();
			TrunkCfgLocalHome home = LocalHomes.getTrunkCfgHome(true);
			// findByPrimaryKey throws a FinderException when no trunk has this id. That is not a
			// RemoveException, so it reaches the caller wrapped in an EJBException.
			TrunkCfgLocal relation = home.findByPrimaryKey(pk);
			// The trunk is taken out of this board's relation collection while the local reference
			// is still live. Only after that is the entity itself removed.
			this.getTrunks().remove(relation);
			relation.remove();
		} catch (Exception e) {
			if (e instanceof RemoveException)
				throw (RemoveException) e;
			else
				throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public void updateTrunkCfg(TrunkCfgValue updated) throws FinderException {
		try {
			Long pk = updated.getId();
			TrunkCfgLocalHome home = LocalHomes.getTrunkCfgHome(true);
			TrunkCfgLocal relation = home.findByPrimaryKey(pk);
			// Only the trunk's own fields change here. Its link to this board is left as it is.
			relation.setTrunkCfgValue(updated);
		} catch (Exception e) {
			// An unknown id reaches the caller as the declared FinderException, not as an
			// EJBException.
			if (e instanceof FinderException)
				throw (FinderException) e;
			else
				throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public void addChannelCfg(ChannelCfgValue added) throws CreateException {
		try {
			added.getId();
			ChannelCfgLocalHome home = LocalHomes.getChannelCfgHome(true);
			// The same create path as addTrunkCfg. ChannelCfgBean.ejbCreate takes an id from
			// IdFactory under "ChannelCfg", and ejbPostCreate passes the value to
			// setChannelCfgValue.
			ChannelCfgLocal relation = home.create(added);
			added.setPrimaryKey((Long) relation.getPrimaryKey());
			this.getChannels().add(relation);
		} catch (Exception e) {
			if (e instanceof CreateException)
				throw (CreateException) e;
			else
				throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public void removeChannelCfg(ChannelCfgValue removed)
			throws RemoveException {
		try {
			Long pk = removed.getId();
			ChannelCfgLocalHome home = LocalHomes.getChannelCfgHome(true);
			ChannelCfgLocal relation = home.findByPrimaryKey(pk);
			// As with trunks, the channel is unlinked from getChannels before the entity is
			// removed.
			this.getChannels().remove(relation);
			relation.remove();
		} catch (Exception e) {
			if (e instanceof RemoveException)
				throw (RemoveException) e;
			else
				throw new EJBException(e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public void updateChannelCfg(ChannelCfgValue updated)
			throws FinderException {
		try {
			Long pk = updated.getId();
			ChannelCfgLocalHome home = LocalHomes.getChannelCfgHome(true);
			ChannelCfgLocal relation = home.findByPrimaryKey(pk);
			relation.setChannelCfgValue(updated);
		} catch (Exception e) {
			if (e instanceof FinderException)
				throw (FinderException) e;
			else
				throw new EJBException(e);
		}
	}

	/**
	 * Holds the object built by the latest getBoardCfgValue call. Each call replaces it before
	 * filling it, and ejbPassivate clears it.
	 */
	private BoardCfgValue BoardCfgValue = null;

	/**
	 * @ejb.interface-method
	 */
	public BoardCfgValue getBoardCfgValue() {
		// Each call returns a new object that reflects the entity and its relations as they stand
		// at that moment.
		BoardCfgValue = new BoardCfgValue();
		try {
			BoardCfgValue.setId(getId());
			BoardCfgValue.setName(getName());
			BoardCfgValue.setFlags(getFlags());
			BoardCfgValue.setInitOrder(getInitOrder());
			BoardCfgValue.setManuf(getManuf());
			BoardCfgValue.setType(getType());
			BoardCfgValue.setMode(getMode());
			BoardCfgValue.setModuleId(getModuleId());
			BoardCfgValue.setComments(getComments());
			BoardCfgValue.setInitTimeout(getInitTimeout());
			BoardCfgValue.setBootFile(getBootFile());
			BoardCfgValue.setIPAddr(getIPAddr());
			BoardCfgValue.setSubnetAddr(getSubnetAddr());
			BoardCfgValue.setGatewayAddr(getGatewayAddr());
			BoardCfgValue.setBaseUDP(getBaseUDP());
			BoardCfgValue.setSysLogIP(getSysLogIP());
			// The AC board value is filled in only when the relation exists. Otherwise that part
			// of the value is left as constructed.
			if (getACBoardCfg() != null)
				BoardCfgValue.setACBoardCfg(getACBoardCfg()
						.getACBoardCfgValue());
			// The trunk list is cleared and then refilled with one getTrunkCfgValue result for
			// each related trunk entity. cleanTrunkCfg is called once all of them have been added.
			// Channels follow the same pattern below.
			BoardCfgValue.clearTrunkCfgs();
			for (Iterator iTrunkCfg = getTrunks().iterator(); iTrunkCfg
					.hasNext();) {
				TrunkCfgLocal cfg = (TrunkCfgLocal) iTrunkCfg.next();
				BoardCfgValue.addTrunkCfg(cfg.getTrunkCfgValue());
			}
			BoardCfgValue.cleanTrunkCfg();
			BoardCfgValue.clearChannelCfgs();
			for (Iterator iChannelCfg = getChannels().iterator(); iChannelCfg
					.hasNext();) {
				ChannelCfgLocal cfg = (ChannelCfgLocal) iChannelCfg.next();
				BoardCfgValue.addChannelCfg(cfg.getChannelCfgValue());
			}
			BoardCfgValue.cleanChannelCfg();
		} catch (Exception e) {
			// Any failure while reading fields or related entities is rethrown as EJBException, so
			// a partly filled value is never returned.
			throw new EJBException(e);
		}
		return BoardCfgValue;
	}

	/**
	 * @ejb.interface-method
	 */
	public void setBoardCfgValue(BoardCfgValue valueHolder) {
		try {
			// The id is not copied, so the entity keeps its primary key whatever getId the value
			// carries. Scalar fields are written first, then the relations.
			setName(valueHolder.getName());
			setFlags(valueHolder.getFlags());
			setInitOrder(valueHolder.getInitOrder());
			setManuf(valueHolder.getManuf());
			setType(valueHolder.getType());
			setMode(valueHolder.getMode());
			setModuleId(valueHolder.getModuleId());
			setComments(valueHolder.getComments());
			setInitTimeout(valueHolder.getInitTimeout());
			setBootFile(valueHolder.getBootFile());
			setIPAddr(valueHolder.getIPAddr());
			setSubnetAddr(valueHolder.getSubnetAddr());
			setGatewayAddr(valueHolder.getGatewayAddr());
			setBaseUDP(valueHolder.getBaseUDP());
			setSysLogIP(valueHolder.getSysLogIP());
			// A non-null AC board value must name an existing ACBoardCfg by id. An unknown id
			// raises a FinderException, which ends up wrapped in EJBException after the scalar
			// fields have already been set.
			if (valueHolder.getACBoardCfg() != null) {
				Long pk = valueHolder.getACBoardCfg().getId();
				ACBoardCfgLocalHome home = LocalHomes.getACBoardCfgHome(true);
				ACBoardCfgLocal relation = home.findByPrimaryKey(pk);
				setACBoardCfg(relation);
			} else
				setACBoardCfg(null);
			// Updates run before adds, and adds before removes, first for trunks and then for
			// channels. A failure in any helper stops the remaining loops, and the steps already
			// executed in this call stay executed.
			for (Iterator iTrunkCfg = valueHolder.getUpdatedTrunkCfgs()
					.iterator(); iTrunkCfg.hasNext();) {
				TrunkCfgValue o = (TrunkCfgValue) iTrunkCfg.next();
				updateTrunkCfg(o);
			}
			for (Iterator iTrunkCfg = valueHolder.getAddedTrunkCfgs()
					.iterator(); iTrunkCfg.hasNext();) {
				TrunkCfgValue o = (TrunkCfgValue) iTrunkCfg.next();
				addTrunkCfg(o);
			}
			for (Iterator iTrunkCfg = valueHolder.getRemovedTrunkCfgs()
					.iterator(); iTrunkCfg.hasNext();) {
				TrunkCfgValue o = (TrunkCfgValue) iTrunkCfg.next();
				removeTrunkCfg(o);
			}
			for (Iterator iChannelCfg = valueHolder.getUpdatedChannelCfgs()
					.iterator(); iChannelCfg.hasNext();) {
				ChannelCfgValue o = (ChannelCfgValue) iChannelCfg.next();
				updateChannelCfg(o);
			}
			for (Iterator iChannelCfg = valueHolder.getAddedChannelCfgs()
					.iterator(); iChannelCfg.hasNext();) {
				ChannelCfgValue o = (ChannelCfgValue) iChannelCfg.next();
				addChannelCfg(o);
			}
			for (Iterator iChannelCfg = valueHolder.getRemovedChannelCfgs()
					.iterator(); iChannelCfg.hasNext();) {
				ChannelCfgValue o = (ChannelCfgValue) iChannelCfg.next();
				removeChannelCfg(o);
			}
		}

		catch (Exception e) {
			// The checked CreateException, RemoveException and FinderException from the helpers
			// are wrapped here, so callers of setBoardCfgValue only ever see EJBException.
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
	public abstract void setId(Long id);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="name"
	 */
	public abstract String getName();

	/**
	 * @ejb.persistence column-name="name"
	 */
	public abstract void setName(String name);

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
	 * @ejb.persistence column-name="init_order"
	 */
	public abstract int getInitOrder();

	/**
	 * @ejb.persistence column-name="init_order"
	 */
	public abstract void setInitOrder(int initOrder);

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
	 * @ejb.persistence column-name="mode"
	 */
	public abstract int getMode();

	/**
	 * @ejb.persistence column-name="mode"
	 */
	public abstract void setMode(int mode);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="module_id"
	 */
	public abstract int getModuleId();

	/**
	 * @ejb.persistence column-name="module_id"
	 */
	public abstract void setModuleId(int moduleId);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="comments"
	 */
	public abstract String getComments();

	/**
	 * @ejb.persistence column-name="comments"
	 */
	public abstract void setComments(String comments);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="init_timeout"
	 */
	public abstract int getInitTimeout();

	/**
	 * @ejb.persistence column-name="init_timeout"
	 */
	public abstract void setInitTimeout(int initTimeout);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="boot_file"
	 */
	public abstract String getBootFile();

	/**
	 * @ejb.persistence column-name="boot_file"
	 */
	public abstract void setBootFile(String bootFile);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="ip_addr"
	 */
	public abstract String getIPAddr();

	/**
	 * @ejb.persistence column-name="ip_addr"
	 */
	public abstract void setIPAddr(String ipAddr);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="subnet_addr"
	 */
	public abstract String getSubnetAddr();

	/**
	 * @ejb.persistence column-name="subnet_addr"
	 */
	public abstract void setSubnetAddr(String subnetAddr);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="gw_addr"
	 */
	public abstract String getGatewayAddr();

	/**
	 * @ejb.persistence column-name="gw_addr"
	 */
	public abstract void setGatewayAddr(String gatewayAddr);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="base_udp"
	 */
	public abstract int getBaseUDP();

	/**
	 * @ejb.persistence column-name="base_udp"
	 */
	public abstract void setBaseUDP(int baseUDP);

	/**
	 * @ejb.interface-method
	 * 
	 * @ejb.persistence column-name="syslog_ip"
	 */
	public abstract String getSysLogIP();

	/**
	 * @ejb.persistence column-name="syslog_ip"
	 */
	public abstract void setSysLogIP(String sysLogIP);

}
