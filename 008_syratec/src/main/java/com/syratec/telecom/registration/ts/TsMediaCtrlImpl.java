/*
 * Controller for media channels that keeps its own map from id to MediaChannel. It attaches a
 * shutdown stub in addChannel and detaches it in removeChannel. It also publishes itself on a
 * JBoss Remoting transporter server at the given locator.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.MediaChannelsController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;
import org.jboss.remoting.transporter.TransporterServer;

public class TsMediaCtrlImpl extends TsRtpCtrlImpl implements MediaChannelsController {
    private final Map<Long, MediaChannel> registeredChannels = new ConcurrentHashMap<Long, MediaChannel>();
    
    private static final Logger log_s = Logger.getLogger(TsMediaCtrlImpl.class);
    
    @Override
    protected Logger getLogger() {
    	return log_s;
    }

    @Override
    public MediaChannel getRegisteredChannel(Long id){
        // Returns null for an unknown id, which the base resource methods log as a warning and
        // skip.
        MediaChannel chan =  registeredChannels.get(id);
        if (log.isTraceEnabled()){
        	log.trace(String.format("getRegisteredChannel(%d)=%s", id, chan));
        }
        return chan;
    }
    
    public boolean addChannel(Long id, MediaChannel chan){
        // Returns false and keeps the existing channel when id is taken. The entry is written
        // before addChannelListener, because that method looks the channel up.
        if (registeredChannels.get(id) != null) return false;
        registeredChannels.put(id, chan);
        addChannelListener(id);
        return true;
    }

    public MediaChannel removeChannel(Long id) {
        // The stub is detached while the channel can still be found. For an unknown id nothing is
        // detached and null is returned.
        removeChannelListener(id);
        return registeredChannels.remove(id);
    }
    
    public TsMediaCtrlImpl(String locator, TsChannelRegistry registry, ListenerInvoker notifier)
    	     throws Exception {
        super(locator, registry, notifier);
        // Created after the superclass constructor has run; stop() closes only this server.
        server = TransporterServer.createTransporterServer(locator, this);
    }
    
    public void stop(){
        server.stop();
    }
    
    protected final TransporterServer server;
}
