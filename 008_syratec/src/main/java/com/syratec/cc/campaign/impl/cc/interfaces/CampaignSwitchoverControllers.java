package com.syratec.cc.campaign.impl.cc.interfaces;

import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;

import java.util.Set;

/**
 * Factory of {@link com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController} instances.
 */
public interface CampaignSwitchoverControllers {
    /**
     * @return a {@link Releasable} lock synchronizing access to this factory.
     */
    Releasable getLock();

    /**
     * Returns {@link Set} of started campaign switchover controllers.
     * @return a set of {@link CampaignSwithoverController}
     */
    Set<CampaignSwithoverController> getRunningCampaignSwitchoverControllers();

    /**
     * Returns {@link Set} of all (i.e. running and stopped) campaign switchover controllers, ever created for this controller.
     * @return a set of {@link CampaignSwithoverController}
     */
    Set<CampaignSwithoverController> getAllCreatedCampaignSwithoverControllers();

    /**
     * Returns campaign switchover controller for the specified campaign id.
     * Creates and remembers new {@link CampaignSwithoverController} if one does not exist for the specified campaign id yet.
     *
     * @param campaignId the campaign id
     * @return existing or created {@link CampaignSwithoverController} for the specified campaign id.
     */
    CampaignSwithoverController getOrCreateCampaignSwithoverController(long campaignId);

    /**
     * Forces the campaign with specified id to stop
     *
     * @param campaignId id of the campaign to stop
     * @throws CampaignDoesNotExistException            If the campaign does not exist
     * @throws CanNotCreateCampaignMgrInstanceException If no instance of campaign manager could be created
     */
    void forceToStopCampaign(long campaignId) throws CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException;

    /**
     * Adds listener to list of campaign controller listeners
     *
     * @param listener The {@link CampaignControllerListener} to add
     */
    void addCampaignControllerListener(CampaignControllerListener listener);

    /**
     * Removes campaign controller listener from list of campaign controller listeners
     *
     * @param listener The {@link CampaignControllerListener} to remove
     */
    void removeCampaignControllerListener(CampaignControllerListener listener);
}
