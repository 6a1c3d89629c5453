/*
 * Runs the SIP station service for the telephony role: at startup it resolves this provider's
 * primary and backup SIP proxy addresses and registers itself as "SipForStation" and as a
 * data-center message listener. It also keeps a username-keyed map of SIP channels, each built
 * with the injected AsteriskService and the proxy addresses current at creation. When
 * simulator.sip.service is "false" it starts in reduced mode, binding nothing and resolving no
 * proxies. A SyncSipEntitiesMessage re-resolves the proxies on a separate thread. An optional UDP
 * responder answers test pings, and management operations administer station groups through the
 * entity homes.
 */
package com.syratec.telecom.asterisk;

import com.syratec.binding.BindingProvider;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.SyncSipEntitiesMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.StationGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.SipException;
import com.syratec.telecom.jsip.JSipNotificationData;
import com.syratec.telecom.jsip.JSipNotificationResultListener;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.telecom.jsip.interfaces.SipServiceInterface;
import com.syratec.util.Pair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

@VccService(name="AsteriskSip",
        roles="telephony-asterisk",
        dependsOn={"Binding", "EJB", "DCComRmq"}
        )
@MBean(objectName="five9.telecom:service=AsteriskSip", description="Asterisk SIP Service.")
public class AsteriskSipService implements SipServiceInterface, DCComMessageListener
{
    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/telecom/asterisk/AsteriskSipService.java#1 $";

    public static final String SERVICE_NAME = "AsteriskSip";
    public static final String OBJECT_NAME = "five9.telecom:service=" + SERVICE_NAME;

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dccomProvider;
    
    @Inject
    private BindingProvider bindingProvider;

    /** Its AMI connection rings and hangs up the stations. */
    @Inject
    private AsteriskService asteriskService;

    // Set once in startService. When true, no proxies are resolved, nothing is bound and no
    // responder runs, so the proxy address fields stay null.
    private boolean reducedMode = false;
    private String name = "Sip";
    // Captured at startup and reused when a sync message triggers a new proxy lookup; it stays 0
    // in reduced mode.
    private long providerId;
    private String hostname = null;
    private String proxyHostname = null;
    private String backupProxyHostname = null;
    // Passed into each channel when it is created, so a channel created before a resync was built
    // with the addresses that were current at that time.
    private InetAddress proxyAddr = null;
    private InetAddress backupProxyAddr = null;

    // Keyed by username, so there is at most one channel per username; every access locks on this
    // map.
    private final Map<String,AsteriskSipChannelImpl> channels = new HashMap<String, AsteriskSipChannelImpl>();

    private int echoServerLowPort = 6000;
    private int echoServerMidPort = 10800;
    private int echoServerHighPort = 16380;

    // Read only once, in startService; changing it afterwards does not move a responder that is
    // already running, and a value of 0 or less keeps the responder off.
    private int sipRspServerPort = 5060;
    // Stays null unless the simulator properties file enables the responder.
    protected SipResponseServer sipRspServer = null;

    // Listens on a UDP port and answers each datagram by sending it back to its sender. The reader
    // thread starts in the constructor, and shutdown stops it.
    static class SipResponseServer
    {
        private static final Logger log = Logger.getLogger(SipResponseServer.class);

        private ReaderThread reader = null;
        private int port = -1;
        private final DatagramSocket socket;
        /**
         * Volatile so that the reader thread sees the flag that shutdown sets from another thread.
         */
        private volatile boolean done = false;
        /**
         * Incremented only by the reader thread; the volatile keyword lets the MBean getter read a
         * current value.
         */
        private volatile long count = 0;
        private final String header;
        
        private class ReaderThread extends Thread
        {
            ReaderThread()
            {
                super("SipResponseServer/UDP:" + port);
            }

            public void run()
            {
                while (!done)
                {
                    try {
                        // A new packet is built for each datagram, because receive shrinks a
                        // packet's length to the size of the last datagram; reusing one packet
                        // would truncate longer datagrams that arrive later.
                        int bufferSize = socket.getReceiveBufferSize(); 
                        byte[] readBuffer = new byte[bufferSize]; 
                        DatagramPacket readPacket = new DatagramPacket(readBuffer, bufferSize);

                        // blocks for read:
                        socket.receive(readPacket);

                        // A datagram that arrives while shutdown is in progress is dropped instead
                        // of being answered.
                        if( !done )
                        {
                            String buf = new String(readPacket.getData(), 0, readPacket.getLength(), "UTF-8");
                            
                            // A ping whose first part equals the header becomes a reply: "NOTIFY
                            // sip:test-ping@h SIP/2.0\r\nVia: x" is sent back as "SIP/2.0 200
                            // OK\r\nVia: x". A datagram that consists of the header alone, or that
                            // does not match, is echoed unchanged.
                            if (header != null && buf.startsWith(header)
                                    && buf.length() > header.length())
                            {
                                String tail = buf.substring(header.length());
                                buf = "SIP/2.0 200 OK" + tail;
                                // setData also resets the packet length to the new array's length.
                                // getBytes uses the platform default charset, while the decoding
                                // above uses UTF-8.
                                readPacket.setData( buf.getBytes() );
                            }

                            // After receive, the packet still holds the sender's address and port,
                            // so the reply goes back to whoever sent the datagram.
                            socket.send(readPacket);

                            ++count;
                        }
                        else
                        {
                            // done==true
                            break;
                        }
                    }
                    catch( Exception e )
                    {
                        // This also catches the socket exception that receive throws when shutdown
                        // closes the socket; the loop then checks done again and exits.
                        e.printStackTrace();
                    }
                }
            }
        }
        
        /**
         * Binds the port right away, so a port already in use throws here and makes startService
         * fail.
         */
        SipResponseServer(int port) throws Exception
        {
            this.port = port;
            socket = new DatagramSocket( port );

            reader = new ReaderThread();
            reader.start();
            
            // When java.rmi.server.hostname is unset, header is null and every datagram is echoed
            // unchanged.
            String sname = System.getProperty("java.rmi.server.hostname");
            header = (sname != null)
                   ? ("NOTIFY sip:test-ping@" + sname + " SIP/2.0")
                   : null;
        }

        public void shutdown()
        {
            // The flag is set before the socket closes, so the exception that unblocks receive
            // ends the loop rather than starting another read.
            done = true;

            try {
                socket.close();
                // Waits at most 5000 ms for the reader thread to finish.
                reader.join(5000);
            }
            catch (Exception e) {
                log.warn("exception shutting down sip response server", e);
            }
        }

        public int getPort()
        {
            return port;
        }
        
        public long getCount()
        {
            return count;
        }
    }

    @MBeanAttribute
    public boolean reducedMode()
    {
        return reducedMode;
    }

    @MBeanAttribute
    public String getName()
    {
        return name;
    }

    @MBeanAttribute
    public void setName(String name)
    {
        this.name = name;
    }

    @MBeanAttribute
    public String getProxyHostname()
    {
        return proxyHostname;
    }

    @MBeanAttribute
    public String getProxyBackupHostname()
    {
        return backupProxyHostname;
    }

    @MBeanAttribute
    public String getHostname()
    {
        return hostname;
    }

    @MBeanAttribute
    public int getEchoServerLowPort()
    {
        return echoServerLowPort;
    }

    @MBeanAttribute
    public void setEchoServerLowPort(int echoServerLowPort)
    {
        this.echoServerLowPort = echoServerLowPort;
    }

    @MBeanAttribute
    public int getEchoServerMidPort()
    {
        return echoServerMidPort;
    }

    @MBeanAttribute
    public void setEchoServerMidPort(int echoServerMidPort)
    {
        this.echoServerMidPort = echoServerMidPort;
    }

    @MBeanAttribute
    public int getEchoServerHighPort()
    {
        return echoServerHighPort;
    }

    @MBeanAttribute
    public void setEchoServerHighPort(int echoServerHighPort)
    {
        this.echoServerHighPort = echoServerHighPort;
    }

    @MBeanAttribute
    public int getSipResponseServerPort()
    {
        return sipRspServerPort;
    }

    @MBeanAttribute
    public void setSipResponseServerPort(int sipRspServerPort)
    {
        this.sipRspServerPort = sipRspServerPort;
    }
    
    @MBeanAttribute
    public long getSipResponseServerCount()
    {
        // Returns -1 when no responder was started.
        return (sipRspServer != null) ? sipRspServer.getCount() : -1;
    }

    @MBeanOperation
    public void monitorUsername(String username) throws SipException
    {
        // Returns the existing local channel for the username or creates one with a null fromId;
        // it throws SipException if the username belongs to a remote channel.
        AsteriskSipChannelImpl ch = getOrCreateSipChannel(username,null);
        if( log.isDebugEnabled() )
            log.debug("got channel to monitor " + ch);
    }

    @MBeanOperation
    public void unmonitorUsername(String username) throws SipException
    {
        removeSipChannel(username);
    }

    @MBeanOperation
    public void hangup(String username) throws SipException
    {
        // A username with no channel is ignored without logging anything.
        AsteriskSipChannelImpl sc = getSipChannel(username);
        if (sc != null)
        {
            int rv = sc.hangUp();
            log.info("hangup of " + username + " returned " + rv);
        }
    }

    @MBeanOperation
    public String showChannels()
    {
    	StringBuilder sb = new StringBuilder(128);
    	
    	List<AsteriskSipChannelImpl> chans;
    	
    	// The values are copied while the lock is held, and the sorting and formatting happen
    	// outside it, so channel lookups are not held up.
    	synchronized (channels)
    	{
    		chans = new ArrayList<AsteriskSipChannelImpl>(channels.values());
    	}
    	
    	Comparator<AsteriskSipChannelImpl> chanSort = new Comparator<AsteriskSipChannelImpl>()
		{
			@Override
			public int compare(AsteriskSipChannelImpl o1,
					AsteriskSipChannelImpl o2)
			{
				// Map keys are unique, so no two channels compare equal unless their usernames are
				// equal.
				return o1.getUsername().compareTo(o2.getUsername());
			}
		};
    	
    	Collections.sort(chans, chanSort);
    	
    	sb.append("Active SIP Channels (" + chans.size() + " total)\n\n");
    	for (AsteriskSipChannelImpl ch : chans)
    	{
    		sb.append(ch.getInfo());
    		sb.append('\n');
    	}
    	
    	return sb.toString();
       
    }

    @MBeanOperation
    public void setStationGroupExpiration(Long id, int daysToExpire)
    {
        try {
        	StationGroupLocal sg;
            sg = LocalHomes.getStationGroupHome(true).findByPrimaryKey(id);
            // -1 clears the expiration, 0 or more sets it that many days from now, and anything
            // below -1 changes nothing. For example, 7 stores the epoch milliseconds seven days
            // from the current time.
            if (daysToExpire == -1)
            {
            	sg.setExpiration(null);
                log.info("Expiration of " + sg + " removed");
            }
            else if (daysToExpire >= 0)
            {
                Calendar expirationOn = Calendar.getInstance();
                expirationOn.add(Calendar.DAY_OF_MONTH, daysToExpire);

                sg.setExpiration(new Long(expirationOn.getTime().getTime()));
                log.info("Expiration of " + sg + " set to " + expirationOn.getTime());
            }
        }
        catch(Exception e) {
            // Every failure, including an unknown id, is logged only at debug level and is not
            // reported to the caller.
            log.debug("Exception setting expiration: " + e.getMessage());
        }
    }

    @MBeanOperation
    public void destroyStationGroup(Long sgId) throws FinderException, RemoveException
    {
    	StationGroupLocal sg = LocalHomes.getStationGroupHome(true).findByPrimaryKey(sgId);
        sg.remove();
    }

    /**
     * Assigns an unassigned station group to the partition, provided the station group
     * belongs to this host's provider.
     */
    @MBeanOperation
    public void assignStationGroup(Long partId, Long sgId) throws FinderException
    {
        // An unknown partition or station group id throws FinderException before anything is
        // changed.
        PartitionLocal part = LocalHomes.getPartitionHome(true).findByPrimaryKey(partId);

        StationGroupLocal sg = LocalHomes.getStationGroupHome(true).findByPrimaryKey(sgId);
        
        // A station group that already has a partition is left as it is, even when that partition
        // is the requested one.
        if (sg.getPartition() != null)
        {
            if( log.isInfoEnabled() )
                log.info("station group already assigned to " + part);
            
            return;
        }
        
        ProviderLocal curProv = sg.getProvider();
        if (curProv == null)
        {
            if( log.isInfoEnabled() )
                log.info("station group must be assigned to a provider before assignment");
            
            return;
        }

        try {
            // The group's provider must be identical to this host's provider; lookup failures are
            // wrapped in RuntimeException.
            if (!curProv.isIdentical(EJBUtils.getThisHost(true).getProvider()))
            {
                if( log.isInfoEnabled() )
                    log.info("the partition must belong to the same provider as the partition");
                
                return;
            }
        }
        catch (EJBException e)
        {
            throw new RuntimeException(e);
        }
        catch (NamingException e)
        {
            throw new RuntimeException(e);
        }
        sg.setPartition(part);
    }


    /**
     * Removes the station group from the partition it is currently assigned to.
     */
    @MBeanOperation
    public void unassignStationGroup(Long partId, Long sgId) throws FinderException
    {
        PartitionLocal part = LocalHomes.getPartitionHome(true).findByPrimaryKey(partId);

        StationGroupLocal sg = LocalHomes.getStationGroupHome(true).findByPrimaryKey(sgId);
        
        PartitionLocal prevPart = sg.getPartition();
        if (prevPart == null)
        {
            if( log.isInfoEnabled() )
                log.info("station group is not assigned to any partition");
            
            return;
        }

        // The group is detached only when its current partition equals the requested one;
        // otherwise nothing changes.
        if (!prevPart.equals(part))
        {
            if( log.isInfoEnabled() )
                log.info("station group is not assigned to partition ID " + partId);
            
            return;
        }

        sg.setPartition(null);
    }
    
    @MBeanOperation
    public void syncSipProxies(long providerId)
    {
        // Fetches the first two ranked station proxies for the provider; the first is treated as
        // the primary and the second as the backup.
        Pair<?,?> proxies = LocalHomes.getSipEntityRankHome(false).getFirstTwoEntities(providerId, SipEntityRole.PROXY_STATION);

        try
        {
            proxyHostname = (String) proxies.first;
            // When the name is null, getByName resolves the loopback address and the name is then
            // shown as "localhost". If resolution fails, the new name is kept but proxyAddr keeps
            // its previous value.
            proxyAddr = InetAddress.getByName(proxyHostname);
            if (proxyHostname == null)
                proxyHostname = "localhost";
        }
        catch (UnknownHostException ex)
        {
            log.error("Exception when resolving primary proxy name '" + proxyHostname + "'", ex);
        }

        try
        {
            backupProxyHostname = (String) proxies.second;
            // A missing backup clears the backup address instead of keeping the old one.
            backupProxyAddr = (backupProxyHostname != null) ? InetAddress.getByName(backupProxyHostname) : null;
        }
        catch (UnknownHostException ex)
        {
            log.error("Exception when resolving backup proxy name '" + backupProxyHostname + "'", ex);
        }

        log.info("Primary proxy is " + proxyHostname + " (" + proxyAddr + "), backup proxy is " + backupProxyHostname + " (" + backupProxyAddr  + ")");    	
    }
    
    public static boolean useAsteriskSipService()
    {
        // Only the value "false", in any letter case, turns the full service off; an absent
        // property keeps it on.
        String str = System.getProperty("simulator.sip.service");
        return (str == null) || !str.equalsIgnoreCase("false");
    }

    @PostConstruct
    private void startService() throws Exception
    {
    	// if simulator.sip.service = false, then this service doesn't bind itself, and is used as a dummy service
        reducedMode = !useAsteriskSipService();
        
        if (reducedMode)
        {
        	log.info("AsteriskSipService is started in reduced mode (simulator.sip.service=true)");
        	return;
        }

    	// Set only in full mode, so getHostname returns null in reduced mode.
    	hostname = PropUtil.getThisHostName();

        try
        {
            providerId = EJBUtils.getThisProviderId();

            // Used only for the log line below, but an unresolvable host name throws and aborts
            // startup.
            InetAddress hostAddr = InetAddress.getByName(hostname);

            // The proxies are resolved before the service is bound, so channels created through
            // the binding already get proxy addresses.
            syncSipProxies(providerId);
            
            log.info("Host address is " + hostAddr);

            sipRspServer = null;

            // read from /five9inf/simulator.properties
            Properties props = new Properties();
            // A missing or unreadable file leaves the properties empty, which keeps the responder
            // off without failing startup.
            try {
                InputStream strm = new FileInputStream("/five9inf/simulator.properties");
                props = new Properties();
                props.load(strm);
            }
            catch (FileNotFoundException e) {
                log.warn("Asterisk SIP Service: can't find /five9inf/simulator.properties");
            }
            catch (IOException e) {
                log.warn("Asterisk SIP Service: IO exception when loading properties: " + e);
            }

            String value = props.getProperty("simulator.sipResponseServer.enabled");
            // The responder starts only when the property is "true" in any letter case and the
            // configured port is above 0.
            if (value != null && value.equalsIgnoreCase("true"))
            {
                if (sipRspServerPort > 0)
                {
                    sipRspServer = new SipResponseServer(sipRspServerPort);
                }
            }

            // Registration comes last, so a failure in any earlier step leaves the service neither
            // listening nor bound.
            dccomProvider.addListener(this);
    	    bindingProvider.bind("SipForStation", this);

            if (log.isDebugEnabled())
                log.debug( "asterisk sip service bound to " + name );
        }
        catch (Exception ex)
        {
        	log.error("exception on asterisk sip service start", ex);
            // Rethrown so that the container sees the start as failed.
            throw ex;
        }
    }

    @PreDestroy
    protected void stopService()
    {
        // Reduced mode never bound the name, so there is nothing to unbind.
        if (! reducedMode)
        {
        	bindingProvider.unbind("SipForStation");
        }
        
        if (dccomProvider != null)
        {
            dccomProvider.removeListener(this);
        }

        if (sipRspServer != null)
        {
            sipRspServer.shutdown();
        }
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message)
    {
      // All other message types are ignored.
      if (message instanceof SyncSipEntitiesMessage)
      {
        log.info("SyncSipEntitiesMessage received,  start sync...");
        // The lookup and DNS resolution run on their own thread, so the message callback returns
        // without waiting for them.
        new Thread("SyncSipEntitiesMessage::syncSipEntities")
        {
          public void run()
          {
            syncSipProxies(providerId);
            log.info("SyncSipEntitiesMessage - Done");
          }
        }.start();
      }
    }

    private AsteriskSipChannelImpl getSipChannel(String username)
    {
        synchronized(channels) {
            return channels.get(username);
        }
    }
    
    // Unlike createSipChannel, this returns an existing local channel instead of refusing it.
    public AsteriskSipChannelImpl getOrCreateSipChannel(String username, String fromId) throws SipException
    {
    	synchronized(channels) 
    	{
    		AsteriskSipChannelImpl ch = channels.get(username);
            if (ch == null)
            {
	        	ch = new AsteriskSipChannelImpl(asteriskService, username, fromId, proxyAddr, backupProxyAddr);
                ch.setLocal();
                channels.put(username, ch);
            }
            else if (ch.isRemote())
            {
            	// A remote channel under this username is never handed out.
            	throw new SipException("Can only get or create local SIP stations.");
            }
            return ch;
        }
    }
    
    @Override
    public SipChannel createSipChannel(String username, String fromId) throws SipException
    {
        // A null or empty username yields null rather than an exception.
        if (username == null || username.length() == 0) {
            return null;
        }

        synchronized(channels) {
            // A username that is already taken yields null, so two callers never share one channel
            // through this method.
            if (channels.containsKey(username)) {
                if( log.isInfoEnabled() )
                    log.info( "requested SIP channel already in use: " + username );
                return null;
            }

            AsteriskSipChannelImpl channel = new AsteriskSipChannelImpl(asteriskService, username, fromId, proxyAddr, backupProxyAddr);
            channel.setLocal();
            channels.put(username, channel);
            return channel;
        }
    }

    @Override
    public boolean removeSipChannel(String username)
    {
        boolean result;
        synchronized(channels) {
            // True only when a channel was actually registered under the username.
            result = channels.remove(username) != null;
        }

        if (log.isDebugEnabled())
            log.debug("removed SIP channel for " + username + ", result = " + result);
    	
        return result;
    }

    // Extracts the host part of a SIP URI: after '@' (or the first ':'), up to ':' or ';'.
    private static String getIpAddr(String uri)
    {
        int start = uri.indexOf("@");
        if (start == -1)
            start = uri.indexOf(":");

        if (start != -1)
        {
            ++start;
            int end = uri.indexOf(":", start);
            if (end == -1)
                end = uri.indexOf(';', start);
            if (end == -1)
                end = uri.length();
            return uri.substring(start, end);
        }
        else
            return null;
    }

    public boolean isProxyUsername(String username) throws UnknownHostException
    {
        if (username == null)
            return false;
        
        // A name that has no host part, or an empty one, is never a proxy.
        String host = getIpAddr(username);
        if (host == null || host.length() == 0)
            return false;

        // Compares resolved addresses, so a host name and its IP address match the same proxy. A
        // name that cannot be resolved throws UnknownHostException to the caller.
        return ((proxyAddr != null) && proxyAddr.equals(InetAddress.getByName(host)))
            || ((backupProxyAddr != null) && backupProxyAddr.equals(InetAddress.getByName(host)));
    }
    
    @Override
    public void checkDirectStation(String username) throws SipException
    {
        if (username == null || username.length() == 0)
            throw new SipException("Direct station SIP address must be specified.");

        // Requires a user@host form. Any address that contains '@' passes this check, even one
        // with an empty user part.
        int idx = username.indexOf('@');
        if (idx == -1)
            throw new SipException("Must specify a complete SIP address, i.e. xyz@sip-host.com or 123@10.1.2.3.");
        
        try {
            if (isProxyUsername(username))
                throw new SipException("Direct SIP station must not be located on proxy host.");
        }
        catch (UnknownHostException ex)
        {
            // Turns a resolution failure into a SipException that the user can read.
            throw new SipException("Could not resolve SIP station address, please check the address and try again.");
        }
    }
    
    @Override
    public String getDirectStationLocalEndpoint(String stationName)
    {
        return stationName.replace('@', '-').replace(':', '-');
    }

    @Override
    public Pair<String, String> selectSIPCarrierGroups(String allGroups)
    {
		// Every group is returned in the second slot, and the first slot is always null.
		return new Pair<String, String>(null, allGroups);
	}

	@Override
	public void sendNotify(JSipNotificationResultListener listener, JSipNotificationData data) throws Exception
	{
		// Only logs a warning; the listener is not called, and no exception is thrown.
		log.warn("Unable to send SIP NOTIFY - not implemented in AsteriskSipService");
	}
}
