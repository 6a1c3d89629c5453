package com.syratec.cc.ui.agent.sfemail.agentapi.api;

import com.syratec.util.LoggedProxyFactory;

import java.util.List;

/**
 * Methods other than login throw SFConnectionException until login has succeeded.
 */
public interface SFEmailClient
{
   /**
    * login to SalesForce with the given credentials
    */
   void login(String username, @LoggedProxyFactory.Pwd String password) throws SFConnectionException;
   
   /**
    * log out
    * after logout agent should login again using login()
    */
   void logout() throws SFConnectionException;
   /**
    * retrieve all cases that are not owned by any agent
    */
   List<SFEmailCase> getUnAssignedCases() throws SFConnectionException;
   /**
    * retrieve all cases for the given agent
    * @param agentName the case owner
    */
   List<SFEmailCase> getAssignedCases(String agentName) throws SFConnectionException;
   /**
    * Returns null when the id matches no case, as the implementation shows.
    */
   SFEmailCase getCase(String caseId) throws SFConnectionException;
   /**
    * retrieve all message for the given case id
    */
   List<SFEmailMessage> getEmails(String caseId) throws SFConnectionException;
   /**
    * Returns null when the id matches no email message.
    */
   SFEmailMessage getEmail(String emailId) throws SFConnectionException;
   /**
    * retrieve all attachment descriptions for the given email id
    */
   List<SFAttachmentDescription> getAttachmentDescriptions(String emailId) throws SFConnectionException;
   /**
    * retrieve attachmentBody for the given attachment id
    */
   byte[] getAttachmentBody(String attachmentId) throws SFConnectionException;
   /**
    * assign the case to the given agent name
    * if case is already assigned then exception will be thrown
    */
   void assignCase(String caseId, String agentName) throws SFConnectionException;

   /**
    * Sets the case status to Closed, which removes it from both case listings.
    */
   void closeCase(String caseId) throws SFConnectionException;
   /**
    * send the email and save it in salesforce system
    * @return the salesforce object id for the saved email object
    */
   String sendEmail(SFEmailMessage emailMessage) throws SFConnectionException;
   /**
    * deletes the the given object
    */
   void delete(String objectId) throws SFConnectionException;

}
