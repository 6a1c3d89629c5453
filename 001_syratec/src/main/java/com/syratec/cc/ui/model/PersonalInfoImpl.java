/*
 * Holds the logged-in user's session details, which update fills from a CCUserSession and the
 * PersonalInfo getters then read. update also acts outside this object: it sets the logger's
 * account id and initializes the UI PhoneUtils singleton with this instance's prefix map. Until
 * update has run, the reference fields are null, so getUserRoleName and getCopy throw. getCopy
 * returns a new instance that shares most field objects but gets its own number format and prefix
 * map.
 */
package com.syratec.cc.ui.model;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.inf.SecureValue;
import com.syratec.inf.station.StationType;
import com.syratec.util.Logger;

import java.rmi.RemoteException;
import java.util.TreeMap;

public class PersonalInfoImpl implements PersonalInfo
{
    private StationType stationType;
    private String stationName;
    private String username;
    private String fullName;
    private String extension;
    private long domainId;
    private String domainName;
    private long userId;
    private String sessionId;
    private SecureValue reconnectHash;
    private SecureValue topicTicketHash;
    private RoledId chatUserId;
    private String sccURL;
    private PhoneUtils.NumberFormat phoneNumberFormat;
    private TreeMap<Integer, String> phonePrefixMap;
    private boolean isSystemUser;

	/**
	 * Each value comes from a remote session object, so any getter may throw RemoteException;
	 * fields assigned before the failing call keep their new values and later ones keep the old,
	 * leaving a mix of two sessions.
	 */
	public void update(CCUserSession userSession, String chatUserRole) throws RemoteException
	{
		username = userSession.getUsername();
        Logger.setAccountId(username);

        sessionId = userSession.getSessionId();
		stationType = StationType.getType(userSession.getStationType());
		stationName = userSession.getStationName();
		fullName = userSession.getFullName();
		extension = userSession.getExtension();
		domainId = userSession.getDomainId();
		domainName = userSession.getDomainName();
		userId = userSession.getUserId();
        isSystemUser = userSession.isSystemUser();
		reconnectHash = userSession.getSecureReconnectTicket();
		topicTicketHash = userSession.getSecureTopicTicket();
		// The role is not read from the session but taken from the caller's chatUserRole, paired
		// with the user id read just above; getUserRoleName and getRoledId both read this object.
		chatUserId = new RoledId(userId, chatUserRole);
		sccURL = userSession.getSoCoCareURL();

        phonePrefixMap = userSession.getPhonePrefixMap();

        // Must follow the prefix map assignment: the singleton is initialized with the same map
        // object that getPhonePrefixMap later returns.
        com.syratec.cc.ui.common.PhoneUtils.getInstance().init(this.phonePrefixMap);
        phoneNumberFormat = userSession.getLocalizedNumberFormat();

	}
	
	/**
	 * Primitives are copied by value; strings, the SecureValue tickets, the RoledId and the
	 * StationType are shared references, while new NumberFormat and TreeMap objects are built for
	 * the copy.
	 */
	public PersonalInfoImpl getCopy()
	{
		PersonalInfoImpl personalInfoImpl = new PersonalInfoImpl();
		personalInfoImpl.stationType = this.stationType;
		personalInfoImpl.stationName = this.stationName;		
		personalInfoImpl.username = this.username;
		personalInfoImpl.fullName = this.fullName;
		personalInfoImpl.extension = this.extension;
		personalInfoImpl.domainId = this.domainId;
		personalInfoImpl.domainName = this.domainName;
		personalInfoImpl.userId = this.userId;
		personalInfoImpl.sessionId = this.sessionId;
		personalInfoImpl.reconnectHash = this.reconnectHash;
		personalInfoImpl.topicTicketHash = this.topicTicketHash;
		personalInfoImpl.chatUserId = this.chatUserId;
		personalInfoImpl.sccURL = this.sccURL;
		personalInfoImpl.phoneNumberFormat = new PhoneUtils.NumberFormat(this.phoneNumberFormat);
        // The TreeMap copy holds the same entries, so adding or removing prefixes in the copy
        // leaves this instance's map unchanged; given null, this constructor throws
        // NullPointerException, so update must run first.
        personalInfoImpl.phonePrefixMap = new TreeMap<Integer, String>(this.phonePrefixMap);
        personalInfoImpl.isSystemUser = this.isSystemUser;
		return personalInfoImpl;
	}	
	
	/*
	* (non-Javadoc)
	* @see com.syratec.cc.ui.model.PersonalInfo#getUserName()
	*/
	public String getUserName()
	{
		return username;
	}

	/*
	* (non-Javadoc)
	* @see com.syratec.cc.ui.model.PersonalInfo#getStationType()
	*/
	public StationType getStationType()
	{
		return stationType;
	}

	/*
     * (non-Javadoc)
     * @see com.syratec.cc.ui.model.PersonalInfo#getStationName()
     */
    public String getStationName()
    {
        return this.stationName;
    }

	/*
     * (non-Javadoc)
     * @see com.syratec.cc.ui.model.PersonalInfo#getFullName()
     */
    public String getFullName()
    {
        return fullName;
    }

    /*
     * (non-Javadoc)
     * @see com.syratec.cc.ui.model.PersonalInfo#getDomainId()
     */
    public long getDomainId()
    {
        return domainId;
    }

    /*
     * (non-Javadoc)
     * @see com.syratec.cc.ui.model.PersonalInfo#getDomainName()
     */
    public String getDomainName()
    {
        return domainName;
    }

	/*
	* (non-Javadoc)
	* @see com.syratec.cc.ui.model.PersonalInfo#getExtension()
	*/
	public String getExtension()
	{
		return extension;
	}

    /*
     * (non-Javadoc)
     * @see com.syratec.cc.ui.model.PersonalInfo#getUserId()
     */
    public long getUserId() {
        return userId;
    }

	@Override
	public String getSessionId()
	{
		return sessionId;
	}

	@Override
	public SecureValue getReconnectHash()
	{
		return reconnectHash;
	}

	@Override
	public SecureValue getTopicTicketHash()
	{
		return topicTicketHash;
	}

    @Override
    public String getUserRoleName()
    {
        // Throws NullPointerException if update has never run, since chatUserId is assigned only
        // there.
        return chatUserId.getRole();
    }

    @Override
    public RoledId getRoledId()
    {
        return chatUserId;
    }

	/*
	 *(non-Javadoc)
	 * @see com.syratec.cc.ui.model.PersonalInfo#getSoCoCareURL()
	 */
	@Override
	public String getSoCoCareURL()
	{
		return sccURL;
	}

    @Override
    public PhoneUtils.NumberFormat getPhoneNumberFormat()
    {
        return this.phoneNumberFormat;
    }

    @Override
    public TreeMap<Integer, String> getPhonePrefixMap()
    {
        // Returns the stored map itself, not a copy, so a caller that modifies it also changes the
        // map held here and the one the singleton was given.
        return phonePrefixMap;
    }

    public boolean isSystemUser(){
        return this.isSystemUser;
    }
}
