package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.NoticeEmailInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * A home for the PDCampaignLocal.
 */
public interface PDCampaignLocalHome extends EntityHome<Long> {

    /**
     * Creates a PDCampaignLocal object.
     *
     * @param domainId The domain id to create the campaign in
     * @param pdCampaign The value object to be used for the create.
     * @return the local object
     * @throws javax.ejb.CreateException if a PDCampaign with the same name already exist or other creation prevention conditions
     */
    PDCampaignLocal create(Long domainId, PDCampaignValue pdCampaign) throws CreateException;

    /**
     * Finds the campaign entity bean by unique campaign name.
     *
     * @param name the name
     * @return the local object
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    PDCampaignLocal findByName(String name) throws FinderException;

    /**
     * Finds the campaign value object by unique name from any domain.
     *
     * @param name the name
     * @return the value object
     * @throws FinderException if the PDCampaign does not exist
     */
    PDCampaignValue findValueByName(String name) throws FinderException;

    /**
     * Finds the campaign entity bean by unique campaign name.
     *
     * @param name the name
     * @return the local object
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    PDCampaignLocal findByName(Long domainId, String name) throws FinderException;

    /**
     * Finds the campaign entity bean by id.
     *
     * @param id the id
     * @return the local object
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    PDCampaignLocal findById(Long id) throws FinderException;

    /**
     * Finds the campaign entity bean by id and domainId.
     *
     * @param domainId The search scope
     * @param id the id
     * @return the local object
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    PDCampaignLocal findById(Long domainId, Long id) throws FinderException;

    /**
     * Finds the ids of PDCampaign objects modified in other partitions.
     * Warning! No PDCampaign loaded!
     *
     * @param partitionId the partition id
     * @return Collection<Long>
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    Collection<Long> findModifiedObjects(Long partitionId) throws FinderException;

    /**
     * Returns only the ids of outgoing campaigns that use the given disposition in the partition.
     */
    Collection<Long> findOutgoingCampaignsWithDisposition(Long partitionId, Long dispositionId) throws FinderException;


    /**
     * Finds the PDCampaign entity bean by primary key.
     *
     * @param pks the primary key
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    PDCampaignLocal findByPrimaryKey(Long pks) throws FinderException;

    /**
     * Returns campaign names, not ids, for outgoing campaigns that use the list in the given
     * state.
     */
    Collection<String> searchOutgoingCampaignsWithList(Long partitionId, Long pdListId, int state) throws FinderException;

    /**
     * Returns disposition ids of the given type within the partition.
     */
    Collection<Long> searchDispositions(Long partitionId, int type) throws FinderException;



    /**
     * All campaigns of a domain as local objects. No FinderException is declared, unlike findById.
     */
    Collection<PDCampaignLocal> findByDomainId(Long domainId);

    Collection<PDCampaignValue> findValuesByDomainId(Long domainId);

    /**
     * Lighter variant that returns only id, name, credentials and flags for each campaign.
     */
    Collection<PDCampaignLightValue> findLightValuesByDomainId(Long domainId);


    /**
     * Finds PDCampaign by extension
     *
     * @return the PDCampaign local object
     * @throws javax.ejb.FinderException if the PDCampaign does not exist
     */
    PDCampaignLocal findByExtension(Long domainId, String extension) throws FinderException;

    /**
     * Finds PDCampaign by extension but not itself id
     *
     * @return the PDCampaign local object
     */
    PDCampaignLocal findAnotherByExtension(Long domainId, String extension, Long onlyTheDifferentId);

    /**
     * Resolves the campaign a DNIS is assigned to.
     */
    PDCampaignLocal getByDNISID(Long dnisId);

    Long getIdByDNISID(Long dnisId);

    /**
     * Maps each DNIS id to its campaign id.
     */
    Map<Long, Long> getDNISIdToCampaignIdMap();

    PDCampaignInfo getCampaignInfoByDNISID(Long dnisId);

    /**
     * Detaches the DNIS from whichever campaign holds it; the campaign is not named here.
     */
    void removeDNISFromCampaign(Long dnisId);

    /**
     * Links the DNIS to the given campaign.
     */
    void assignDNISToCampaign(Long dnisId, Long campaignId);

    /**
     * Lists the extensions used in a domain, for example to pick an unused one.
     */
    List<String> findExtensionsByDomainId(Long domainId);

    /**
     * Removes every campaign of the domain.
     */
    void removeByDomainId(Long domainId);

// ---------- Reverse reference to userGroup -----------------------

    /**
     * Get all ids campaigns with userGroup id.
     *
     * @param id userGroup id
     * @return campaign ids
     */
    Collection<Long> getIdsByUserGroupId(long id);


    /**
     * Returns a single campaign id, or none, for the survey.
     */
    Long findSurveyedCampaignId(long surveyId);

    Long findSurveyedCampaignIdByCavId(long cavId);

    Long findCampaignIdByPromptId(long promptId);

    Long findCampaignIdByDispositionId(long dispositionId);

    Long findCampaignIdByConnectorId(long connectorId);

    Long findCampaignIdByScriptId(long scriptId);

    Long findCampaignIdByProfileId(long profileId);


    Collection<NoticeEmailInfo> findNoticeEmailsByDomainId(long domainId);

    Collection<PDCampaignValue> findCampaignsWithStrategy(long strategySystemId);

    /**
     * Ids of campaigns whose extension falls outside minValue..maxValue.
     */
    Collection<Long> findObjectsWithOutOfRangeExtension(Long domainId, int minValue, int maxValue);

    Set<Long> findCampaignIdsByDomainIdAndUserGroupId(Long domainId, Long userGroupId);

    /**
     * Limited to autodial campaigns whose dialer options are non-null, keyed by campaign id.
     */
    Map<Long, String> findIdsAndDialerOptsOfAutodialCampaignsWithNonNullDialerOptsByDomainId(Long domainId);

    /**
     * Maps each campaign id in the domain to its CNAM string.
     */
    Map<Long, String> findIdToCNAMByDomainId(Long domainId);
}
