package com.syratec.cc.interfaces;

import java.util.EventListener;

/**
 * Callback for changes in conference membership. Participant ids are agent ids.
 */
public interface ConferenceListener extends EventListener {

    /**
     * Gets the participant total after it changes.
     */
    void participantCountChanged(int newCount);
    
    /**
     *participant is added as consult.
     *@param participantId integer that defines the id of the agent added to the conference 
     */
    void confAddedConsult(int participantId);
    
    /**
     * participant could not answer the conference, for example agent did not answer
     *@param participantId integer that defines the id of the agent that could not answer the conference
     */
    void consultNotAnswered(int participantId);
    
    /** 
     * a consult to conference has connected
     *@param participantName the name of the agent added to the conference
     *@param participantId integer that defines the id of the agent added to the conference 
     */
    void consultConnected(String participantName, int participantId);
    
    /**
     * participant has disconnected from the conference
     *@param participantId integer that defines the id of the agent that disconnected from the conference
     */
    void consultDisconnected(int participantId);
    

}
