package com.syratec.cc.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.station.StationInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * What every logged-in client session (agent, supervisor, administrator) offers: who is logged in
 * from which station, the messaging topics, heartbeats, password handling and logout.
 */
public interface CCUserSession extends Remote {

    /**
     * Every method is a remote call and can throw RemoteException when the connection fails.
     */
    String getSessionId() throws RemoteException;

    String getUsername() throws RemoteException;

    String getFullName() throws RemoteException;

    String getExtension() throws RemoteException;

    Long getUserId() throws RemoteException;

    boolean isSystemUser() throws RemoteException;

    /**
     * The user's flags as an array indexed by flag number.
     */
    boolean[] getFlags() throws RemoteException;

    Long getDomainId() throws RemoteException;

    String getDomainName() throws RemoteException;

    /**
     * Partition of the user's domain; null when the user has none.
     */
    Long getPartitionId() throws RemoteException;

    /**
     * Name of the station type, see {@link com.syratec.inf.station.StationType#getType(String)}.
     */
    String getStationType() throws RemoteException;

    String getStationName() throws RemoteException;

    /**
     * The address of the customer on whose behalf the session works (the client's own unless the
     * client tells another); audit records carry it.
     */
    String getCustomerIp() throws RemoteException;

    /**
     * Sets the address that getCustomerIp reports.
     */
    void setCustomerIp(String customerIp) throws RemoteException;

    /**
     * Settings of the user's domain as the configuration manager holds them.
     */
    String getDomainSettings() throws RemoteException;

    /**
     * Ticket the client presents to reconnect this session.
     */
    SecureValue getSecureReconnectTicket() throws RemoteException;

    /**
     * Password of the client for the messaging connection.
     */
    SecureValue getSecureTopicTicket() throws RemoteException;

    String getSoCoCareURL() throws RemoteException;

    String getSupportURL() throws RemoteException;

    /**
     * A TreeMap keeps the entries sorted by key.
     */
    TreeMap<Integer, String> getPhonePrefixMap() throws RemoteException;

    PhoneUtils.NumberFormat getLocalizedNumberFormat() throws RemoteException;

    /**
     * With getTopic and the topic ticket, what the client needs to join the messaging connection.
     */
    TopicConnectionFactory getConnectionFactory() throws RemoteException;

    /**
     * NamingException when the topic name cannot be looked up.
     */
    Topic getTopic(String topicName) throws RemoteException, NamingException;

    /**
     * Keeps the session alive; the answer tells the client how to send the next heartbeats.
     */
    HeartbeatConfig sendHeartbeat(String txId) throws RemoteException;

    /**
     * Starts the work of the session once the client is set up; whether the session is ready.
     */
    boolean ready() throws RemoteException;

    /**
     * Ends the session for the given reason code.
     */
    void logout(long reason) throws RemoteException;

    PwdPolicy getPasswordPolicy() throws RemoteException;

    /**
     * Milliseconds until the user's password expires.
     */
    long getTimeToPasswordExpiration() throws RemoteException;

    boolean isPasswordBlacklisted(SecureValue password) throws RemoteException;

    /**
     * Rejects a password that matches a previous one, or one that breaks the policy from
     * getPasswordPolicy.
     */
    void changePassword(SecureValue newPassword)
            throws RemoteException, PwdMatchPreviousException, PwdPolicyViolationException;

    Collection<RoledId> getUsersLoggedIn() throws RemoteException;

    /**
     * Restarts the user's station; the station's result, negative on failure.
     */
    int restartStation() throws RemoteException;

    /**
     * Calls the user's station for an echo test and returns when it ends; the result code that
     * the client translates into a message.
     */
    int makeEchoCall() throws RemoteException;

    /**
     * Ends a running echo call of the user's station.
     */
    int cancelEchoCall() throws RemoteException;

    /**
     * The chat id given here is the one chatDestroyed takes.
     */
    void chatCreated(String chatId, Topic chatTopic) throws RemoteException;

    void chatDestroyed(String chatId) throws RemoteException;

    /**
     * The time zone of the user (the domain's unless the user has one of its own).
     */
    TimeZone getTimeZone() throws RemoteException;

    /**
     * What the client needs to register the user's station; null when the session has none.
     */
    StationInfo getStationInfo() throws RemoteException;

    /**
     * The server's clock, for the client to compare with its own.
     */
    long getServerUtcTimeMillis() throws RemoteException;

    /**
     * Sends a help request of the user to the logged-in users whose sessions the selector matches.
     *
     * @return the users the request was sent to
     */
    Set<RoledId> sendHelpRequest(CCUserSessionMatch selector) throws RemoteException;
}
