package com.syratec.inf.maintenance;

/**
 * switchover notification listener. 
 * Will receive notification about switchover in different switchover stages. 
 * All methods block main maintenance mode state machine (switchover will wait until notification completed)  
 * 
 * Normal switchover stages:
 * 1) onMaintenanceHostConnected -> if true, "normal connect" or false - "emergency connect"
 *        if emergency connect, no switchover callbacks will be called and all listeners are able to handle intesive node transition
 * 2) onPrepareSwitchover -> if true, go to 3), false - reject switchover, if emergency switchover requested - declined for all false responses
 *        at this stage listeners indicate to maintenance mode, that they are ready to switchover, but domain is in active mode yet
 * 3) onReadyToSwitchover -> if exception, will fail prepare switchover stage
 *        at this stage listeners provide list of resources that they can handle - receiving master peer can make a decision, that it cannot 
 *        perform switchover for some of the resources - you are advised to respond the same set of resources to all peers. In most cases 
 *        response should not contain anything. Will never be called in case of emergency switchover.
 * 4) onSwitchoverStarted -> blocks state machine during execution, after finishing this - full domain stop will occur, all user resources 
 *        are unavaialable. It is necessary to finish any potentially dangerous actions with resources and stop using resource IDs 
 *        (isntance IDs are volatile during shutdown). Always performed in case of RUN_FORCED mode, but can be rolled back in other modes 
 *        (by throwing exception)
 * 5) onSwitchoverAllNotified -> call this stage after all blocking operations are done, has the lowest priority. This is the best time to 
 *        make all non-interruptable notifications (operations), like moving data to other host via UDP with ACK etc. Notification is sequential.
 *        After completing this state stage, final runtime measures, allocated at 4) are to be taken
 * 6) onSwitchoverPreCompleted -> there are some time left to shutdown own node and start new node, particularly to close persistency layer 
 *        synchronously
 * 7) onSwitchoverCompleted -> switchover complete, we are running as backup now. This stage is used for releasing all references   
 *        to old resources
 * 
 */
public interface SwitchoverListener
{
    /**
     * receiving maintenance host peer has just connected to this node. Optionally provides version and callback to reject this maintenance host peer
     * @param ctx switchover callback context
     * @return result of the check
     */
    boolean onMaintenanceHostConnected(SwitchoverContext ctx);

    /**
     * peer disconnection notification method
     * @param ctx switchover callback context
     */
    void onMaintenanceHostDisonnected(SwitchoverContext ctx);

    /**
     * performed after cancel switchover receiving peer received but before connection will be rebounded. This method is to close all provider resources
     * that was migrated from this node to other peer and will expect them in some time
     * @param ctx switchover callback context
     */
    void onSwitchoverCanceled(SwitchoverContext ctx);

    /**
     * receiving peer will try to prepare for switchover, at this point masterside will not try to stop anything on migrator side - this to allow 
     * to start switchover procedure early, but finish it ASAP
     * @param ctx switchover callback context
     * @param announcementSec - time measured in seconds to switchover, used for predictions only
     * @param switchoverMaxDurationMin - switchover window size in minutes
     * @return true - if switchover can complete successfully, false - if our side will prevent switchover partially or fully
     */
    boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin);

    /**
     * receiving peer is ready for switchover, should respond a list of resources that are to be moved. To add list of IDs, use addXXXs() method from 
     * ResourcesInfo class as often as necessary, one rule should be regarded - the same resource with the same type should be reported only once by only
     * single subscriber (identity detected via subscriber name)
     * @param ctx switchover callback context
     * @param rsp resources info to fill with 
     */
    void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp);

    /**
     * notify listeners that requested resources are released, arrived immediately after onReadyToSwitchover
     * @param ctx switchover callback context
     */
    void onSwitchoverStarted(SwitchoverContext ctx);

    /**
     * all master node IDs are invalid and must be reported when sending any events to master peer - they are no longer used after this callback because
     * all master instances are shutting down now
     * @param ctx switchover callback context
     */
    void onSwitchoverAllNotified(SwitchoverContext ctx);

    /**
     * called after all switchover started notifications are done with reuiqested list of resources - now we can perform real switchover,
     * no going back - all other works should be completed in other switchover methods, not 
     * @param ctx switchover callback context
     */
    void onSwitchoverCompleteRequested(SwitchoverContext ctx);

    /**
     * called to provider switchover that it would better hurry in shutdown process because switchover cancel or complete request arrived during
     * switchover. It is guaranteed, that this method will not be called before all switchover start notifications will arrive. If it is detected
     * that switchover was aborted - onSwitchoverCanceled() method will arrive.
     * @param ctx switchover callback context
     */
    void onSwitchoverPreCompleted(SwitchoverContext ctx);

    /**
     * old instances are no longer alive, and provider resources should be released
     * @param ctx switchover callback context
     */
    void onSwitchoverCompleted(SwitchoverContext ctx);
}
