/*
 * Builds JGroups channels for data-center communication and parses the slash-separated addresses
 * those channels use. Both channel builders read host and data-center entities inside a joinable
 * transaction and collect host names into a sorted set. They then commit, load a stack XML from
 * the classpath, and patch its transport and TCPPING attributes with the resolved IPs and the
 * configured port settings. The patched stack goes to a new DCComChannelJGroups wired to the
 * shared MBean server. Channel names and addresses share the form /group/host/suffix, which
 * getGroup and getHost split apart, and the local group name is looked up once and then cached in
 * a field.
 */
package com.syratec.dccom.impl.jgroups;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DataCenterLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.HostRoleLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Pair;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.FinderException;
import javax.management.MBeanServer;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jboss.logging.Logger;
import org.jgroups.conf.ProtocolStackConfigurator;
import org.jgroups.conf.XmlConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DCComFactoryVCCOnJGroups implements AbstractDCComFactory {

    private static final Logger log = Logger.getLogger(DCComFactoryVCCOnJGroups.class);

    /**
     * Read from system properties once at construction, defaulting to 7800 and 0, and used
     * unchanged for every channel this instance builds.
     */
    private final int bindPort;
    private final int portRange;
    /**
     * Handed to every channel built here through setMBeanServer.
     */
    private final MBeanServer mserver;

    public DCComFactoryVCCOnJGroups(MBeanServer mserver) {
        this.bindPort = PropUtil.getSystemPropertyInt("com.syratec.dccom.bindPort", 7800);
        this.portRange = PropUtil.getSystemPropertyInt("com.syratec.dccom.portRange", 0);
        this.mserver = mserver;
    }

    /**
     * Returns a value from 1 to range inclusive: Math.random() is below 1, so the product
     * truncates to 0..range-1, the modulo keeps it there, and 1 is added; with 65534 the result
     * lies in 1..65534 and is never zero.
     */
    private static long random(long range)
    {
        return ((long)(Math.random() * range) % range) + 1;
    }

    /**
     * Reaches the data center through the host's provider and returns null when the host has no
     * provider.
     */
    private static DataCenterLocal getDataCenterByHost(HostLocal host) throws FinderException
    {
        ProviderLocal provider = host.getProvider();
        if(null != provider)
        {
            return provider.getDataCenter();
        }
        return null;
    }

    /**
     * Produces the protocol stack element for a channel, or null when neither config resource is
     * on the classpath; parser and I/O errors are thrown to the caller. Each host name is resolved
     * and written as ip[listenPort] into the initial host list, and a host that DNS cannot resolve
     * is logged and left out rather than failing the whole stack.
     */
    private static Element getStandardStackXml(Collection<String> hostNames, int listenPort, int listenRange, boolean canBeBridge, String singletonName) throws ParserConfigurationException, SAXException, IOException {
        StringBuilder builder = new StringBuilder();
        for(String hostName : hostNames)
        {
            if(0 != builder.length())
                builder.append(',');
            try
            {
                java.net.InetAddress inetAddress = java.net.InetAddress.getByName(hostName);
                byte[] ipAddress = inetAddress.getAddress();

                StringBuilder ipBuilder = new StringBuilder();
                for(byte b : ipAddress)
                {
                    if(0 != ipBuilder.length())
                        ipBuilder.append('.');
                    // Masking with 0xFF turns the signed byte into 0..255, so for example the byte
                    // -64 is written as 192.
                    ipBuilder.append(Integer.toString(0xFF & ((int)b)));
                }

                builder.append(ipBuilder.toString())
                    .append('[').append(listenPort).append(']')
                    .append(',');
            } catch (UnknownHostException e) {
                log.warn("Couldn't resolve host "+hostName+" to IP. Database contains hosts we cannot resolve through DNS. Will work without them.");
            }
        }

        InputStream is = DCComFactoryVCCOnJGroups.class.getResourceAsStream("/five9-dccom-config.xml");
        // fall back to the newer configuration file location
        if(null == is)
            is = DCComFactoryVCCOnJGroups.class.getResourceAsStream("/resources/dccom/jgroups/config.xml");
        if(null != is)
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document doc = db.parse(is);
            //normalize text representation
            doc.getDocumentElement().normalize();

            // TCP elements are patched when present; UDP elements are patched only when the
            // document has no TCP element at all.
            NodeList nodeList = doc.getElementsByTagName("TCP");
            log.debug(nodeList.getLength() + " TCP elements found.");
            if(nodeList.getLength() == 0) {
                nodeList = doc.getElementsByTagName("UDP");
                log.debug(nodeList.getLength() + " UDP elements found.");
            }
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    NamedNodeMap attributes = node.getAttributes();
                    // Each attribute is overwritten when present and created otherwise, so the
                    // transport ends up with this process's port, range and singleton name
                    // whatever the file held.
                    if (null != attributes.getNamedItem("bind_port"))
                        attributes.getNamedItem("bind_port").setNodeValue(Integer.toString(listenPort));
                    else {
                        Attr attr = doc.createAttribute("bind_port");
                        attr.setNodeValue(Integer.toString(listenPort));
                        attributes.setNamedItem(attr);
                    }
                    if (null != attributes.getNamedItem("port_range"))
                        attributes.getNamedItem("port_range").setNodeValue(Integer.toString(listenRange));
                    else {
                        Attr attr = doc.createAttribute("port_range");
                        attr.setNodeValue(Integer.toString(listenRange));
                        attributes.setNamedItem(attr);
                    }
                    if (null != attributes.getNamedItem("singleton_name"))
                        attributes.getNamedItem("singleton_name").setNodeValue(singletonName);
                    else {
                        Attr attr = doc.createAttribute("singleton_name");
                        attr.setNodeValue(singletonName);
                        attributes.setNamedItem(attr);
                    }
                }

            // Every TCPPING element gets the resolved host list as initial_hosts and the same port
            // range that was written to the transport.
            nodeList = doc.getElementsByTagName("TCPPING");
            log.debug(nodeList.getLength() + " TCPPING elements found.");
            for(int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                NamedNodeMap attributes = node.getAttributes();
                if(null != attributes.getNamedItem("initial_hosts"))
                    attributes.getNamedItem("initial_hosts").setNodeValue(builder.toString());
                else {
                    Attr attr = doc.createAttribute("initial_hosts");
                    attr.setNodeValue(builder.toString());
                    attributes.setNamedItem(attr);
                }
                if(null != attributes.getNamedItem("port_range"))
                    attributes.getNamedItem("port_range").setNodeValue(Integer.toString(listenRange));
                else {
                    Attr attr = doc.createAttribute("port_range");
                    attr.setNodeValue(Integer.toString(listenRange));
                    attributes.setNamedItem(attr);
                }
            }

            // Only the root element is returned; callers pass it straight to
            // XmlConfigurator.getInstance.
            return doc.getDocumentElement();
        }
        else
            log.warn("Couldn't find DCCom config file.");

        return null;
    }

    /**
     * Flattens protocol names and their properties into one string of the form
     * NAME(key=value;key=value), joining protocols with colons; for example UDP with
     * mcast_port=45566 followed by PING with no properties gives UDP(mcast_port=45566):PING().
     */
    private static String stackToString(Collection<Pair<String, Properties>> stack)
    {
        StringBuilder builder = new StringBuilder();
        for(Pair<String, Properties> entry : stack)
        {
            String protocol = entry.first;
            Properties properties = entry.second;
            StringBuilder params = new StringBuilder();
            for(Map.Entry<Object, Object> property : properties.entrySet())
            {
                if(0 != params.length())
                    params.append(';');
                params.append(property.getKey().toString()).append('=');
                if(property.getValue() instanceof String)
                    params.append(property.getValue());
                else
                    params.append(property.getValue().toString());
            }
            if(0 != builder.length())
                builder.append(':');
            builder.append(protocol).append('(').append(params.toString()).append(')');
        }
        return builder.toString();
    }

    /**
     * Renders the element as indented UTF-8 XML for debug logging; any failure is logged and
     * turned into a message string, so callers never get an exception from here.
     */
    private static String xmlToString(Element element)
    {
        try
        {
            ByteArrayOutputStream baus = new ByteArrayOutputStream();
            OutputFormat of = new OutputFormat("XML", "UTF-8", true);
            of.setIndent(1);
            of.setIndenting(true);
            of.setDoctype(null,"users.dtd");
            XMLSerializer serializer = new XMLSerializer(baus, of);
            // As a DOM Serializer
            serializer.asDOMSerializer();
            serializer.serialize( element );
            return baus.toString();
        }catch (Exception eee)
        {
            log.warn(eee);
            return "Could not serialize XML (Exception: "+eee.getMessage()+").";
        }
    }

    @Override
    public DCComChannel buildGlobalChannel(String remoteGroup) {
        // The entity reads below run inside this transaction; it is committed once host names are
        // collected and always ended in finally, even when the stack cannot be built.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try
        {
            String localGroup = EJBUtils.getThisDataCenter(false).getName();
            // The smaller name lexicographically comes first, so both data centers derive the same
            // group name: local b with remote a and local a with remote b both give a|b.
            String groupName = (0 <= localGroup.compareTo(remoteGroup)) ? (remoteGroup+"|"+localGroup) : (localGroup+"|"+remoteGroup);
            Set<String> hostNames = new TreeSet<String>();

            // The channel name uses only the local data-center name, while groupName above joins
            // both sides.
            String channelName = buildChannelName(localGroup);

            DataCenterLocalHome dataCenterHome = LocalHomes.getDataCenterHome(false);
            DataCenterLocal dc = dataCenterHome.findByName(remoteGroup);
            Collection<ProviderLocal> providers = dc.getProviders();
            // A host is added once per role it has and the TreeSet drops the repeats; hosts with
            // no roles never reach the set, so they are left out of the initial host list.
            for(ProviderLocal provider : providers)
                for(HostLocal h : (Collection<HostLocal>) provider.getHosts())
                    for(HostRoleLocal role : (Collection<HostRoleLocal>) h.getRoles())
                        hostNames.add(h.getName());

            tx.commit();

            // The stack is built after the commit, so DNS lookups and XML parsing run outside the
            // transaction.
            Element xmlConfiguration = getStandardStackXml(hostNames, bindPort, portRange, true, "dccom");
            if(null != xmlConfiguration)
            {
                ProtocolStackConfigurator configurator = XmlConfigurator.getInstance(xmlConfiguration);
                DCComChannelJGroups channel = new DCComChannelJGroups(groupName, channelName, configurator);
                channel.setMBeanServer(mserver);
                log.debug("Successfully created new global network channel " + channelName + " (" + channel.toString() + ") for global group \"" + groupName + "\" with a protocol stack :" + xmlToString(xmlConfiguration) + ".");
                return channel;
            } else
                log.warn("XmlConfiguration is null - couldn't create global DCCom channel.");
        } catch (FinderException e) {
            // Every failure, including findByName not finding the remote data center, is logged
            // and leads to the null return below.
            log.error("Cannot instantiate global channel.", e);
        } catch (Exception e) {
            log.error("Cannot instantiate global channel.", e);
        } catch (Throwable t) {
            log.error("Cannot instantiate global channel.", t);
        } finally {
            tx.end();
        }
        return null;
    }

    @Override
    public DCComChannel buildLocalChannel() {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try
        {
            HostLocal host = EJBUtils.getThisHost(false);
            String channelName = buildChannelName(getLocalGroup());

            DataCenterLocal dataCenter = getDataCenterByHost(host);
            String groupName = dataCenter.getName();
            Set<String> hostNames = new TreeSet<String>();
            Collection<ProviderLocal> providers = dataCenter.getProviders();
            // Unlike the global channel, every host of every provider in this data center is
            // listed, whether or not it has roles.
            for(ProviderLocal provider : providers)
                for(HostLocal h : (Collection<HostLocal>) provider.getHosts())
                    hostNames.add(h.getName());

            Collection<?> roles = host.getRoles();
            boolean canBeBridge = false;
            // canBeBridge becomes true only when this host has a role named exactly core; the loop
            // stops at the first match.
            for(Object o : roles) {
                HostRoleLocal hrl = (HostRoleLocal)o;
                if (hrl.getName().equals("core")) {
                    canBeBridge = true;
                    break;
                }
            }

            tx.commit();
            Element xmlConfiguration = getStandardStackXml(hostNames, bindPort, portRange, canBeBridge, "dccom");
            if(null != xmlConfiguration)
            {
                ProtocolStackConfigurator configurator = XmlConfigurator.getInstance(xmlConfiguration);
                // groupName here is the plain data-center name, whereas the global channel uses
                // the ordered pair name.
                DCComChannelJGroups channel = new DCComChannelJGroups(groupName, channelName, configurator);
                channel.setMBeanServer(mserver);
                log.debug("Successfully created new local network channel " + channelName + " (" + channel.toString() + ") for local datacenter \"" + groupName + "\" with a protocol stack :" + xmlToString(xmlConfiguration) + ".");
                return channel;
            } else
                log.warn("XmlConfiguration is null - couldn't instantiate local DCCom channel.");
        } catch (NameNotFoundException e) {
            log.error("Cannot instantiate local channel.", e);
        } catch (FinderException e) {
            log.error("Cannot instantiate local channel.", e);
        } catch (NamingException e) {
            log.error("Cannot instantiate local channel.", e);
        } catch (Exception e) {
            log.error("Cannot instantiate local channel.", e);
        } catch (Throwable t) {
            log.error("Cannot instantiate local channel.", t);
        } finally {
            tx.end();
        }
        return null;
    }

    @Override
    public String createAddress(String group, String host)
    {
        return "/"+((!"".equals(group))?group:"")+"/"+((!"".equals(host))?host:"")+"/*";
    }
    
    /**
     * Returns /group/host/id with a random id from 1 to 65534, so repeated channels on one host
     * usually get different names; returns null when the group is null or this host's name cannot
     * be obtained.
     */
    public String buildChannelName(String groupName)
    {
        if(null != groupName)
        {
            String host = getHost();
            if(null != host)
            {
                long channelId = random(65534);

            return "/" + groupName + "/" + host + "/" + channelId;
            }
        }
        return null;
    }

    @Override
    public String getHost(String address)
    {
        if(null == address)
            log.error("Provided address is null, it may happen if DCCom has failed to initialize. Check configuration.");
        else
            if(address.startsWith("/"))
            {
                String [] chunks = address.split("/");
                if(2 < chunks.length)
                {
                    String host = chunks[2];
                    if(0 != host.length())
                        return host;
                } else
                    return "";
            } else
                return "";
        return "";
    }
    
    @Override
    public String getGroup(String address) {
        assert null != address : "address cannot be null";
        if(address.startsWith("/"))
        {
            String [] chunks = address.split("/");
            if(1 < chunks.length)
            {
                String group = chunks[1];
                if(0 != group.length())
                    return group;
            } else
                return "";
        } else
            return "";
        return "";
    }

    @Override
    public String getHost()
    {
        try
        {
            return PropUtil.getThisHostName();
        } catch (NameNotFoundException e) {
            log.warn("Couldn't obtain this host name.", e);
            return null;
        }
    }

    @Override
    public String getLocalGroup(String hostName)
    {
        assert null != hostName : "hostName should not be null";
        try {
            HostLocalHome hostHome = LocalHomes.getHostHome(false);
            HostLocal hostLocal = hostHome.findByName(hostName);
            if(null == hostLocal)
                return null;
            ProviderLocal providerLocal = hostLocal.getProvider();
            if(null == providerLocal)
                return null;
            DataCenterLocal dataCenterLocal = providerLocal.getDataCenter();
            if(null == dataCenterLocal)
                return null;
            return dataCenterLocal.getName();
        } catch (FinderException e) {
            log.warn("Cannot find associated datacenter for host \"" + hostName + "\".", e);
            return null;
        }
    }

    /**
     * Cached result of getLocalGroup(host); it is filled on the first call that finds both a host
     * name and a data center, retried on each call while the lookup yields null, and never
     * refreshed after that.
     */
    private String localGroup = null;

    @Override
    public String getLocalGroup()
    {
        // When the host name is unavailable, the cached value is returned as it stands, which is
        // null until a lookup has succeeded.
        String host = getHost();
        if(null != host)
            if(null == localGroup)
                localGroup = getLocalGroup(host);
        return localGroup;
    }

    @Override
    public Set<String> getPeerGroups() {
        Set<String> result = new HashSet<String>();
        if (System.getProperty("com.syratec.dccom.jgroups.crossdc.enabled") != null) {
            try {
                DataCenterLocal thisDataCenter = EJBUtils.getThisDataCenter(false);
                DataCenterLocalHome dataCenterHome = LocalHomes.getDataCenterHome(false);
                Collection<DataCenterLocal> peerDataCenters = CollectionDecorator.genericsCast(dataCenterHome.findPeerDataCenters(thisDataCenter));
                for (DataCenterLocal peerDataCenter : peerDataCenters) {
                    result.add(peerDataCenter.getName());
                }
            } catch (FinderException e) {
                log.error(e);
            }
        }
        return result;
    }
}
