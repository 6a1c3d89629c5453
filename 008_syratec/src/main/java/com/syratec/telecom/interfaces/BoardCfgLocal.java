/*
 * Local EJB view of one board configuration. It offers scalar properties with getters and most
 * with setters, a many-to-one link to its host, and trunk and channel collections that are changed
 * through value objects.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.FlaggedObject;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NamedObject;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface BoardCfgLocal extends EJBLocalObject, NamedObject, FlaggedObject
{
	public Long getId();

	 HostLocal getHost();								// relation many to one
	 /**
	  * This interface has no plain setHost, so the host link is changed only through this method.
	  */
	 void setHostRelation(HostLocal obj);

	 String getName();
	 void setName(String value);

	 long getFlags();
	 void setFlags(long value);

	 int getInitOrder();
	 void setInitOrder(int value);

	 /**
	  * manuf and type have no setters here; they are set once through BoardCfgLocalHome.create.
	  */
	 int getManuf();

	 int getType();

	 int getMode();
	 void setMode(int value);

	 int getModuleId();
	 void setModuleId(int value);

	 String getComments();
	 void setComments(String value);

	 int getInitTimeout();
	 void setInitTimeout(int value);

	 String getBootFile();
	 void setBootFile(String value);

	 String getIPAddr();
	 void setIPAddr(String value);

	 String getSubnetAddr();
	 void setSubnetAddr(String value);

	 String getGatewayAddr();
	 void setGatewayAddr(String value);

	 int getBaseUDP();
	 void setBaseUDP(int value);

	 String getSysLogIP();
	 void setSysLogIP(String value);

	 Collection/*<TrunkCfgLocal>*/ getTrunks();
	 /**
	  * Trunk entries are added, updated and removed by passing TrunkCfgValue objects. Each call
	  * can fail with the checked EJB exception it declares.
	  */
	 void addTrunkCfg(TrunkCfgValue obj) throws CreateException;
	 void updateTrunkCfg(TrunkCfgValue obj) throws FinderException;
	 void removeTrunkCfg(TrunkCfgValue key) throws RemoveException;
		Collection/*<TrunkCfgLocal>*/    findTrunks() throws FinderException;

	 Collection/*<ChannelCfgLocal>*/ getChannels();
	 /**
	  * Channels follow the same value-object pattern as trunks, using ChannelCfgValue.
	  */
	 void addChannelCfg(ChannelCfgValue obj) throws CreateException;
	 void updateChannelCfg(ChannelCfgValue obj) throws FinderException;
	 void removeChannelCfg(ChannelCfgValue key) throws RemoveException;
		Collection/*<ChannelCfgLocal>*/    findChannels() throws FinderException;

		ACBoardCfgLocal getACBoardCfg();

	/**
	 * Reads or writes the whole configuration at once as a BoardCfgValue.
	 */
	public BoardCfgValue getBoardCfgValue();
	public void setBoardCfgValue(BoardCfgValue value);
}
