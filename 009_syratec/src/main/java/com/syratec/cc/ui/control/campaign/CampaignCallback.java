package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.inf.interfaces.UserFormat;

import java.awt.Frame;
import java.rmi.RemoteException;

/**
 * What a campaign task needs of the application: the campaign it works on, its lock, the frame
 * its dialogs belong to, and a way to say the operation failed.
 */
public interface CampaignCallback {

    /** Whether a campaign was chosen for the task. */
    boolean isCampaignDefined();

    String getCampaignName();

    /**
     * CampaignTask compares this with STATE_NOT_RUNNING (0) before resetting dropped call
     * statistics.
     */
    int getCampaignState();

    int getCampaignMode();

    long getCampaignFlags();

    /**
     * Taken before locked work. An ObjectAlreadyLockedException is shown with the locked campaign
     * warning.
     */
    void lockCampaign() throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Called in a finally after the locked work; a failure here is only logged.
     */
    void unlockCampaign() throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    Frame getFrame();

    UserFormat getUserFormat();

    /** The operation did not take place (the campaign's actions may be offered again). */
    void operationFailed();
}
