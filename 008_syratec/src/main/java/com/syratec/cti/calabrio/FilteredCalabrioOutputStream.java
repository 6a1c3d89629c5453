/*
 * Wraps another event stream and passes on only events whose party is missing or reports isUser,
 * dropping the rest with a trace log; close goes straight to the wrapped stream.
 */
package com.syratec.cti.calabrio;

import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.calabrio.data.Party;
import com.syratec.cti.event.OutputStream;
import com.syratec.cti.event.OutputStreamException;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters non-user parties
 */
final class FilteredCalabrioOutputStream implements OutputStream<CalabrioEvent> {
    
    private final static Logger LOG = LoggerFactory.getLogger(FilteredCalabrioOutputStream.class);
    
    /**
     * Accepts any stream of CalabrioEvent or a supertype.
     */
    private final OutputStream<? super CalabrioEvent> stream;

    public FilteredCalabrioOutputStream(OutputStream<? super CalabrioEvent> stream) {
        this.stream = Preconditions.checkNotNull(stream);
    }

    @Override
    public void close() throws Exception {
        stream.close();
    }

    @Override
    public void write(CalabrioEvent event) throws OutputStreamException {
        final Party party = event.getParty();
        // An event without a party is passed through, not dropped.
        if (party == null || party.isUser()) {
            stream.write(event);
        } else {
            if (LOG.isTraceEnabled()) {
                LOG.trace("skipped {}", event);
            }
        }
    }
    
}
