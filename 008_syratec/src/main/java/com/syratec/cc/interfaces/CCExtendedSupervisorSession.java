package com.syratec.cc.interfaces;

import com.syratec.cc.jms.ChatException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.UserRoledId;
import com.syratec.cc.spi.WSBroadcastType;
import com.syratec.cc.stats.StatsObjectType;
import com.syratec.cc.stats.ws.ChangedStatsInfo;
import com.syratec.cc.stats.ws.ObjectValue;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.station.StationInfo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

/**
 * Remote supervisor session that adds statistics polling, lookups by name or id, supervisor chat,
 * broadcast messages and agent monitoring to the base supervisor contract.
 */
public interface CCExtendedSupervisorSession extends CCSupervisorSession {


/**
     * Subscribes to statistics.
	 * 
	 * @param displayType
	 * @param fromTimestamp
	 * @param toTimestamp
	 * @param refreshInterval
	 * @throws RemoteException
	 * @throws JMSDisconnectedException
     */
    public void statisticsSubscribe(
            TimeRange displayType,
            long fromTimestamp,
            long toTimestamp,
            int refreshInterval) throws RemoteException, JMSDisconnectedException;



	/**
	 * Returns the full stats values for the given object type.
	 */
	public List<ObjectValue> getFullStatistics(
            StatsObjectType difType,
            boolean isNearStat) throws RemoteException,
            WsStatisticsException;

	/**
	 * Returns the changes of the stats values for the given object type.
	 */
	public ChangedStatsInfo getStatisticsChanges(
            StatsObjectType statsObjectType,
            boolean isNearStat) throws RemoteException,
            WsStatisticsException;

	/**
	 * Returns the stats field names.
	 */
    Set<String> getStatisticsFields(StatsObjectType type) throws RemoteException;

	/**
	 * Returns station info.
	 */
	public StationInfo getStationInfo(String stationName)
		throws RemoteException, FinderException, SQLException, NamingException;

	/**
	 * Returns agent state and type of its call if there is active call on its endpoint
	 * @param userName
	 * @return
	 * @throws RemoteException
	 * @throws NameNotFoundException
	 */
	public AgentStateValue getAgentStateValue(String userName)
		throws RemoteException, NameNotFoundException;

	/**
	 * Enable or disable agent call monitoring.
	 * @param agentName agent name
	 * @param monitorType monitor type
	 * @throws RemoteException 
	 * @throws NameNotFoundException 
	 */
	public void monitorAgent(String agentName, MonitorType monitorType) throws RemoteException, NameNotFoundException, Exception;

	/**
	 * returns Map(userId, userName) including only found objects
	 * @param objectType of objects listed in ids
	 * @param ids
	 * @return
	 * @throws RemoteException
	 * @throws ObjectNotFoundException
	 */
    Map<Long, String> getNamesByIds(ObjectType objectType, Collection<Long> ids) throws RemoteException, ObjectNotFoundException;

	/**
	 * Returns object id by name
 	 * @throws RemoteException
	 * @throws NameNotFoundException
	 */
	  public Long getObjectIdByName(ObjectType objectType, String name)
	  		throws RemoteException, NameNotFoundException;

	/**
	 * Returns ids of objects by their names.
 	 * @throws RemoteException
	 * @throws NameNotFoundException
	 */
	public Collection<Long> getObjectsIds(ObjectType objectType, Collection<String> ids)
		throws RemoteException, NameNotFoundException;

	/**
	 *
	 * @return chat session id
	 * @throws java.rmi.RemoteException
	 */
	public String createChatSession() throws RemoteException, ChatException;

	/**
	 *
	 * @param sessionId
	 * @throws java.rmi.RemoteException
	 */
	public void closeChatSession(String sessionId) throws RemoteException, ChatException;

	/**
	 *
	 * @param sessionId
	 * @param to User to be invited
	 * @param message
	 * @throws java.rmi.RemoteException
	 */
    public void sendChatInvite(String sessionId, Long to, String message) throws RemoteException, ChatException;

	/**
	 * 
	 * @param sessionId
	 * @param to User to be removed
	 * @param message
	 * @throws java.rmi.RemoteException
	 */
	public void removeUserFromChat(String sessionId, Long to, String message)
			throws RemoteException, ChatException;

	/**
	 *
	 * @param sessionId
	 * @param message
	 * @throws java.rmi.RemoteException
	 */
	public void sendMsgToChat(String sessionId, String message) throws RemoteException, ChatException;

	/**
	 *
	 * @return chat messages
	 * @throws java.rmi.RemoteException
	 */
	public WSChatMsgs receiveMessages(Long pauseIntervalSeconds)  throws RemoteException;

	  /**
	   *
	   * @param sessionIId
	   * @param result
	   * @throws java.rmi.RemoteException
	   */
	  public void acceptChatInvite(String sessionIId, boolean result) throws RemoteException, ChatException;

	  /**
	   *
	   * @return Collection of ids of logged in users
	   * @throws java.rmi.RemoteException
	   */
	  public Collection<UserRoledId> getLoggedInUsers() throws RemoteException;
	  

	    /**
	     * @return skills ids for logged in agent
	     * @throws RemoteException
	     */
	    public Collection<UserSkillLevelValue> getMySkillsIds() throws RemoteException;

	  /**
	   *
	   * @return groups ids for logged in agent
	   * @throws RemoteException
	   */
	  public Collection<AgentGroupFullValue> getMyGroupIds() throws RemoteException;	  
	  
      /**
      *
      * @param broadcastType
      * @param recipientId
      * @param taskValue
      * @throws java.rmi.RemoteException
      */
     void sendBroadcastMessages(WSBroadcastType broadcastType, Long recipientId, String taskValue)
             throws RemoteException, ChatException;
     
     /**
      * Send a message to a single recipient.
      * 
      * @param recipientId user id of the recipient
      * @param messageSubject message subject
      * @param messageBody message body
      * @throws RemoteException
      * @throws com.syratec.cc.jms.ChatException
      */
     void sendInfoMessage(Long recipientId, String messageSubject, String messageBody)
    		 throws RemoteException, ChatException;

     /**
      * Get user limits.
      * 
      * @return user limits for the user
      * @throws RemoteException
      */
     public UserLimits getUserLimits() throws RemoteException;
}
