/*
 * Home interface for disposition entities. It creates them from a PDDispositionFullValue,
 * optionally within a partition, and looks them up by key, name, id or system result.
 * Single-entity finders declare FinderException, while the finders returning value collections do
 * not. Other methods work per partition: listing, removing, syncing names, and mapping system
 * results to names. A further group returns a Pair of campaign id and system result, found through
 * a user, prompt or script id.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface PDDispositionLocalHome
    extends EntityHome<Long>
{
    public PDDispositionLocal create( PDDispositionFullValue value ) throws CreateException;

    /**
     * Same as the one-argument create, but with an explicit partition id.
     */
    public PDDispositionLocal create( Long partitionId, 
                                      PDDispositionFullValue value ) throws CreateException;

    public PDDispositionLocal createCustomDispostion( Long partitionId, 
                                      PDDispositionFullValue value ) throws CreateException;
    
    public PDDispositionLocal findByPrimaryKey( Long id )
        throws FinderException;

    public PDDispositionLocal findByName( Long partitionId, String name )
        throws FinderException;

    public PDDispositionLocal findById( Long partitionId, Long id )
        throws FinderException;

    public PDDispositionLocal findByIdOnly( Long partitionId, Long id )
        throws FinderException;

    /**
     * Returns nothing. Its results go into the caller's map, keyed by disposition id with a
     * Boolean value.
     */
    public void dispositionIdTypeMap( Long partitionId, HashMap<Long, Boolean> map );

    public PDDispositionLocal findCustomSystemResultByName( long systemResult, String name )
        throws FinderException;

    /**
     * The light-value variant of this finder returns PDDispositionValue, while the variants below
     * return full values.
     */
    public Collection<PDDispositionValue> findValuesByPartitionId(
            Long partitionId );

    public Collection<PDDispositionFullValue> findFullValuesByPartitionId(
            Long partitionId );

    public Collection<PDDispositionFullValue> findByPartitionIdDefaultAndCustomDespositions(Long partitionId);

    public Collection<PDDispositionFullValue> findSystemCallResultsValuesByPartitionId(
            Long partitionId );

    /**
     * Applies a full value to the entity with the given id. It throws FinderException when the
     * lookup fails.
     */
    public void update( Long id, PDDispositionFullValue value )
        throws FinderException;

    public void removeByPartitionId( Long partitionId );

    public void syncNamesOfCampaignCustomDispositions( long partitionId, long systemResult, String dispositionName );

    /**
     * The result maps system-result keys to names, for the requested set within one partition.
     */
    public Map<Long, String> findNamesBySystemResults(long partitionId, Set<Long> systemResults);

    public Pair<Long, Long> findCampaignIdDispositionSystemResultByUserId(long userId);

    public Pair<Long, Long> findCampaignIdDispositionSystemResultByPromptForLeaveVoiceMessageId(long promptId);

    public Pair<Long, Long> findCampaignIdDispositionSystemResultByScriptForLeaveVoiceMessageId(long scriptId);

}
