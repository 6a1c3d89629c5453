/*
 * Base for tasks that register and unregister through a ChannelOperations performer, each with a
 * registration id fixed at construction. The id is taken from the caller, from the channel when it
 * reports one, or from the shared generator shifted by the subclass offset. A lost connection does
 * nothing by default, and a restored one simply registers again.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.RegisterChannel;
import com.syratec.telecom.registration.interfaces.ChannelOperations;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

public abstract class RegistrationTask {
    public abstract void doRegister(ChannelOperations performer) throws Exception;
    public abstract void doUnregister(ChannelOperations performer) throws Exception;
    protected abstract long getIdOffset();
    public abstract void start(TsChannelRegistry registry, ChannelOperations performer);
    public abstract void stop(TsChannelRegistry registry, ChannelOperations performer);
    
    public void processConnectionLost() throws Exception{
    }
    
    public void processConnectionRestored(ChannelOperations performer) throws Exception{
        doRegister(performer);
    }

    public RegistrationTask(Channel channel) { 
    	regId = extractId(channel);
    }

    public RegistrationTask() {
        regId = createId();
    }
    
    public RegistrationTask(long regId) {
    	this.regId = regId;
    }

    protected static final long MAX_PER_TYPE = 1000000;
    
    /**
     * Example: with an offset of 2000000 and a generator value of 1000005, the result is 2000000 +
     * 5 = 2000005, so each type's ids stay within MAX_PER_TYPE of its offset. This runs from the
     * constructors, so getIdOffset must not depend on subclass fields.
     */
    private long createId(){
        return getIdOffset() + RegIdGenerator.createId() % MAX_PER_TYPE; 
    }
    
    /**
     * Falls back to a generated id when the channel is of neither type or reports a null id.
     */
    private long extractId(Channel channel){
        Long result = null;
        if (channel instanceof RegisterChannel){
            result = ((RegisterChannel)channel).getRegisterId();
        } else if (channel instanceof ConferenceChannel){
            result = ((RegisterChannel)channel).getRegisterId();
        } 
        if (result != null){
            return result; 
        } else {
            return createId();
        }
    }
    
    public long getRegId(){
        return regId;
    }
    
    private final long regId;

    @Override
    public String toString() {
        return "RegId: " + getRegId();
    }

}
