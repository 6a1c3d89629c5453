/*
 * Adds call-analysis operations to the voice controller for IVR channels, found by registration id
 * through the subclass's narrowed getRegisteredChannel. analyzeAsync starts analysis on the
 * channel and turns its listener callbacks into asynchronous replies keyed by opId. Each result
 * becomes a response, and the end of transmission completes the operation. Logging goes to this
 * class's static logger.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.AnalyzeParams;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.IvrChannelsController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import org.jboss.logging.Logger;

public abstract class TsIvrCtrlImpl extends TsVoiceCtrlImpl implements
	IvrChannelsController {

    private static final Logger log_s = Logger
	    .getLogger(TsIvrCtrlImpl.class);

    @Override
    protected Logger getLogger() {
    	return log_s;
        }

    @Override
    public boolean canDoCallAnalysis(Long id) {
	IvrChannel channel = getRegisteredChannel(id);
	return channel.canDoCallAnalysis();
    }

    @Override
    public void setCanDoCallAnalysis(Long id, boolean b) {
	IvrChannel channel = getRegisteredChannel(id);
	channel.setCanDoCallAnalysis(b);
    }

    @Override
    public void analyzeAsync(final Long chanId, final Long opId,
	    final AnalyzeParams params) {
	if (log.isDebugEnabled()) {
	    String msg = String.format("analyzeAsync(self=%s, opId=%d)",
		    getDesc(chanId), opId);
	    log.debug(msg);
	}

	IvrChannel channel = getRegisteredChannel(chanId);

	// Each result callback sends one response of {type, result, callid}; onTransmissionEnded
	// completes opId, and a network error sends nothing.
	channel.analyze(new AnalyzeListener() {
	    @Override
	    public void onAnalyzeResult(AnalyzeType type, int result,
		    String callid) {
		sendAsynRsp(opId, new Object[] { type, result, callid });
	    }

	    @Override
	    public void onNetworkError() {
		// ignored
	    }

	    @Override
	    public void onTransmissionEnded() {
		finishAsyncOp(opId);
	    }
	}, params);
    }

    public TsIvrCtrlImpl(String locator, TsChannelRegistry registry, ListenerInvoker notifier)
	   throws Exception {
	super(registry, notifier);
    }

    /**
     * The narrowed return type gives the IVR methods an IvrChannel without casting.
     */
    @Override
    protected abstract IvrChannel getRegisteredChannel(Long id);
}
