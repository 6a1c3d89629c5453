/*
 * Turns a list of PSTN group names into a lazy sequence of channel allocation attempts. Each
 * iterator starts from the full group list. On every next() it asks the ChannelsService for a
 * channel from the groups still left, then continues with the group iterator that the result hands
 * back. Group strings are split on commas, and a null string stands for the single group
 * "default".
 */
package com.syratec.telecom;

import com.syratec.telecom.interfaces.ChannelsService;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.Iterator;
import java.util.NoSuchElementException;

// --------------------------------------------------------------------------------
public class PstnAllocations implements Iterable<PstnChannelAllocationResult>
{
    private static final char SEPARATOR = ',';

    private final Iterable<String> groups;
    private final ChannelsService cs;
    private final boolean withAnalyze;
    private final Channel paired;

    /**
     * Цепочка распределителей каналов, использующая для каждого
     * последующего группы, которые не были зарезервированы у
     * предыдущих
     */
    private class ChannelIterator implements Iterator<PstnChannelAllocationResult>
    {
        /**
         * Replaced after each attempt by the result's reqIdx(), so hasNext reports whether any
         * groups remain for another try.
         */
        private Iterator<String> groupsList = groups.iterator();

        public boolean hasNext()
        {
            return groupsList.hasNext();
        }

        public PstnChannelAllocationResult next()
        {
            if( !hasNext() )
                throw new NoSuchElementException();

            PstnChannelAllocationResult result =
                  cs.getPstnChannel(paired, groupsList, withAnalyze);
            groupsList = result.reqIdx();
            return result;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }

    PstnAllocations( ChannelsService cs
                   , String groups
                   , boolean withAnalyze
                   , Channel paired )
    {
        this( cs, splitGroups(groups), withAnalyze, paired );
    }

    PstnAllocations( ChannelsService cs
                   , Iterable<String> groups
                   , boolean withAnalyze
                   , Channel paired )
    {
        this.cs = cs;
        this.withAnalyze = withAnalyze;
        this.groups = groups;
        this.paired = paired;
    }

    public static Iterable<String> splitGroups(String groups)
    {
        if( null == groups )
            groups = "default";

        // Entries are trimmed and empty ones dropped; for example, " a, ,b " yields a and b.
        return Splitter.on(SEPARATOR).omitEmptyStrings().trimResults().split(groups);
    }

    public static String joinGroups(Iterable<String> groups)
    {
        // Null entries are skipped, so joining a, null and b gives "a,b".
        return Joiner.on(SEPARATOR).skipNulls().join(groups);
    }

    public Iterator<PstnChannelAllocationResult> iterator()
    {
        // Each call returns a fresh iterator over all the groups, so the same object can be
        // iterated again.
        return new ChannelIterator();
    }
}
