/*
 * Implements SFEmailClient over the Salesforce partner SOAP API. login opens a PartnerConnection
 * that the other operations need, and checkConnection rejects calls made before login or after
 * logout. Reads build SOQL from the converters' select lists with escaped literals, page through
 * results with retrieveQueryResult and map each record through CaseConverter, EmailConverter or
 * AttachmentConverter. Writes send single-record update, create, delete or sendEmail calls and
 * turn a failed result's first error into an SFConnectionException. The connection and a
 * from-address cache are shared instance state, and SessionRenewer replaces the connection when
 * the library renews the session.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.impl;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFAttachmentDescription;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFCaseAlreadyAssignedException;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFConnectionException;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailClient;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.syratec.util.Logger;
import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.Email;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.SendEmailResult;
import com.sforce.soap.partner.SingleEmailMessage;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class SFEmailClientImpl implements SFEmailClient
{
   private static final Logger LOG = new Logger(SFEmailClientImpl.class);

   /**
    * Null until login succeeds and again after logout; checkConnection tests it, and
    * SessionRenewer reassigns it.
    */
   private PartnerConnection connection;

   /**
    * Caches org-wide email address ids by from address, so sendEmail queries each address at most
    * once until logout clears the map.
    */
   private Map<String, String> emailIdmap = new HashMap<String, String>();

   /**
    * assignCase reports a save error whose message starts with this prefix as
    * SFCaseAlreadyAssignedException.
    */
   private static final String ERROR_TRIGGER_CASE_PREFIX = "FIVE9_TRIGGER_PERMISSION_ERROR";

   @Override
   public void login(String username, String password)
         throws SFConnectionException
   {
      ConnectorConfig config = createConnectorConfig(username, password);

      try
      {
         // Replaces any existing connection without logging it out, and the address cache is kept.
         connection = Connector.newConnection(config);
         LOG.info("user " + username + " is logged in");
      }
      catch (ApiFault e)
      {
         // ApiFault is caught first so the server's own message becomes the exception text; other
         // connection failures are wrapped as the cause.
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public void logout() throws SFConnectionException
   {
      checkConnection();
      try
      {
         connection.logout();
         // The connection is dropped and the cache cleared only after the server logout succeeds;
         // if logout throws, the client stays logged in.
         connection = null;
         emailIdmap.clear();
         LOG.info("logged out");
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public List<SFEmailCase> getUnAssignedCases() throws SFConnectionException
   {
      // Unassigned means an agent field equal to the empty string: passing "" turns the last
      // clause of the query into " = ''".
      return getAssignedCases("");

   }

   @Override
   public List<SFEmailCase> getAssignedCases(String agentName)
         throws SFConnectionException
   {
      checkConnection();

      List<SFEmailCase> result = new ArrayList<SFEmailCase>();
      // Only open cases of FIVE9_CASE_ORIGIN are returned; for the agent ab'c, the last clause
      // reads = 'ab\'c' after escaping.
      String queryString = "SELECT " + CaseConverter.getQueryFields() +
            " FROM Case WHERE " + CaseConverter.STANDARD_FIELD_ORIGIN +
            " = '" + CaseConverter.FIVE9_CASE_ORIGIN +
            "' AND " + CaseConverter.STANDARD_FIELD_STATUS + " != 'Closed'" +
            " AND " + CaseConverter.CUSTOM_FIELD_FIVE9_AGENT +
            " = '" + escapeSoql(agentName) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         // retrieveQueryResult follows queryMore, so the list holds every matching case and not
         // just the first batch.
         List<SObject> sObjects = retrieveQueryResult(queryResult);
         for (SObject s : sObjects)
         {
            result.add(CaseConverter.convert(s));
         }
         return result;
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public SFEmailCase getCase(String Id)
         throws SFConnectionException
   {
      checkConnection();

      String queryString = "SELECT " + CaseConverter.getQueryFields() +
            " FROM Case WHERE " + CaseConverter.STANDARD_FIELD_ID +
            " = '" + escapeSoql(Id) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         // Any count other than one, such as 0 for an unknown id, returns null rather than
         // throwing.
         if (queryResult.getSize() != 1)
         {
            return null;
         }
         return CaseConverter.convert(queryResult.getRecords()[0]);
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public List<SFEmailMessage> getEmails(String caseId)
         throws SFConnectionException
   {
      checkConnection();
      List<SFEmailMessage> result = new ArrayList<SFEmailMessage>();
      // Lists every email message of the case in the order the server returns, since the query has
      // no ORDER BY.
      String queryString = "SELECT " + EmailConverter.getQueryFields() +
            " FROM EmailMessage WHERE " + EmailConverter.STANDARD_FIELD_CASE_ID +
            " = '" + escapeSoql(caseId) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         List<SObject> sObjects = retrieveQueryResult(queryResult);
         for (SObject s : sObjects)
         {
            result.add(EmailConverter.convert(s));
         }
         return result;
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public SFEmailMessage getEmail(String emailId)
         throws SFConnectionException
   {
      checkConnection();
      String queryString = "SELECT " + EmailConverter.getQueryFields() +
            " FROM EmailMessage WHERE " + EmailConverter.STANDARD_FIELD_ID +
            " = '" + escapeSoql(emailId) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         // Returns null unless exactly one message has this id.
         if (queryResult.getSize() != 1)
         {
            return null;
         }
         return EmailConverter.convert(queryResult.getRecords()[0]);
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public void assignCase(String caseId, String agentName)
         throws SFConnectionException
   {
      checkConnection();
      // Only Id and the agent field are set, so the update changes just the owner of the case.
      SObject updatedCase = new SObject();
      updatedCase.setType("Case");
      updatedCase.setId(caseId);
      updatedCase.setField(CaseConverter.CUSTOM_FIELD_FIVE9_AGENT, agentName);
      try
      {
         SaveResult[] saveResults = connection.update(new SObject[]{updatedCase});
         // One record is sent, so the first result is the only one, and only its first error is
         // reported.
         if (!saveResults[0].isSuccess())
         {
            String error = saveResults[0].getErrors()[0].getMessage();
            // Exceptions thrown here are neither ApiFault nor ConnectionException, so they pass
            // the catch blocks below unchanged.
            if (error.startsWith(ERROR_TRIGGER_CASE_PREFIX))
            {
               throw new SFCaseAlreadyAssignedException(error);
            }
            throw new SFConnectionException("Failed to assign case: " + error);
         }
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public void closeCase(String caseId) throws SFConnectionException
   {
      checkConnection();
      SObject closedCase = new SObject();
      closedCase.setType("Case");
      closedCase.setId(caseId);
      // Writes the same "Closed" status that the case queries exclude and that CaseConverter maps
      // to the closed flag.
      closedCase.setField(CaseConverter.STANDARD_FIELD_STATUS, "Closed");
      try
      {
         SaveResult[] saveResults = connection.update(new SObject[]{closedCase});
         if (!saveResults[0].isSuccess())
         {
            String error = saveResults[0].getErrors()[0].getMessage();
            throw new SFConnectionException(error);
         }
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public String sendEmail(SFEmailMessage emailMessage)
         throws SFConnectionException
   {
      checkConnection();
      try
      {
         // Only the plain text body, subject, recipients and sender go into the mail; the HTML
         // body reaches the saved record but is not sent.
         SingleEmailMessage singleEmail = new SingleEmailMessage();
         singleEmail.setPlainTextBody(emailMessage.getTextBody());
         singleEmail.setSubject(emailMessage.getSubject());
         singleEmail.setToAddresses(splitAdress(emailMessage.getToAddress()));
         singleEmail.setCcAddresses(splitAdress(emailMessage.getCcAdress()));

         // The sender is given as an org-wide address id looked up from the from address; an
         // unknown address throws before anything is sent.
         String emailId = getOrgWideEmailId(emailMessage.getFromAddress());
         singleEmail.setOrgWideEmailAddressId(emailId);

         // The cast relies on Java array covariance, since a SingleEmailMessage[] is also an
         // Email[].
         SendEmailResult[] sendResults = connection.sendEmail((Email[]) new SingleEmailMessage[]{singleEmail});
         if (!sendResults[0].isSuccess())
         {
            throw new SFConnectionException("Failed to send email message: " +
                    sendResults[0].getErrors()[0].getMessage());
         }
         LOG.info("Email sent successfully");

         // The record is created only after the send succeeded; if create then fails, the mail has
         // already gone out and the exception reports only the save failure.
         SObject sObject = EmailConverter.convertToSObject(emailMessage);
         // Status is set here because convertToSObject leaves it out.
         sObject.setField(EmailConverter.STANDARD_FIELD_STATUS, "3");
         SaveResult[] saveResults = connection.create(new SObject[]{sObject});
         if (!saveResults[0].isSuccess())
         {
            String error = saveResults[0].getErrors()[0].getMessage();
            throw new SFConnectionException("Failed to safe email message: " + error);
         }
         LOG.info("Email saved successfully");

         // Returns the id of the created EmailMessage record, not anything from the send result,
         // and delete can remove that record by this id.
         return saveResults[0].getId();
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public List<SFAttachmentDescription> getAttachmentDescriptions(String emailId)
           throws SFConnectionException
   {
      checkConnection();

      List<SFAttachmentDescription> result = new ArrayList<SFAttachmentDescription>();
      // Body is not in this select list, so listing does not download attachment content.
      String queryString = "SELECT " + AttachmentConverter.getQueryFieldsAttrDescription() +
              " FROM Attachment WHERE " + AttachmentConverter.STANDARD_ATTACHMENT_FIELD_EMAIL_ID +
              " = '" + escapeSoql(emailId) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         List<SObject> sObjects = retrieveQueryResult(queryResult);
         for (SObject s : sObjects)
         {
            result.add(AttachmentConverter.convertToAttDescription(s));
         }
         return result;
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public byte[] getAttachmentBody(String attachmentId)
           throws SFConnectionException
   {
      checkConnection();
      // Selects only Body for one attachment id; returns null unless exactly one record matches.
      String queryString = "SELECT " + AttachmentConverter.STANDARD_ATTACHMENT_FIELD_BODY + " FROM Attachment" +
              " WHERE " + AttachmentConverter.STANDARD_ATTACHMENT_FIELD_ID + " = '" + escapeSoql(attachmentId) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         if (queryResult.getSize() != 1)
         {
            return null;
         }
         return SObjectUtils.getByteArray(queryResult.getRecords()[0], AttachmentConverter.STANDARD_ATTACHMENT_FIELD_BODY);
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   @Override
   public void delete(String Id) throws SFConnectionException
   {
      checkConnection();
      try
      {
         // One id per call; it may be any record's id, such as the EmailMessage id that sendEmail
         // returns.
         DeleteResult[] deleteResults = connection.delete(new String[]{Id});
         if (!deleteResults[0].isSuccess())
         {
            throw new SFConnectionException("Failed to delete object: " +
                    deleteResults[0].getErrors()[0].getMessage());
         }
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   /**
    * Called at the start of each public operation except login; getUnAssignedCases reaches it
    * through getAssignedCases.
    */
   private void checkConnection() throws SFConnectionException
   {
      if (connection == null)
      {
         throw new SFConnectionException("user isn't login");
      }
   }

   // escapes backslashes and single quotes for use inside a quoted SOQL literal
   private static String escapeSoql(String value)
   {
      // Null passes through unchanged.
      if (value == null)
      {
         return null;
      }
      // Backslashes are doubled before quotes are escaped, because in the reverse order the
      // backslash added for a quote would be doubled as well; a'b becomes a\'b and a\b becomes
      // a\\b.
      return value.replace("\\", "\\\\").replace("'", "\\'");
   }

   private List<SObject> retrieveQueryResult(QueryResult queryResult)
         throws ConnectionException
   {
      List<SObject> result = new ArrayList<SObject>();
      // An empty result skips the loop and returns an empty list.
      if (queryResult.getSize() > 0)
      {
         boolean done = false;
         while (!done)
         {
            SObject[] records = queryResult.getRecords();
            for (SObject object : records)
            {
               result.add(object);
            }
            if (queryResult.isDone())
            {
               done = true;
            }
            else
            {
               // queryMore fetches the next batch by its locator, and the loop appends each batch
               // until isDone marks the last one.
               queryResult = connection.queryMore(queryResult.getQueryLocator());
            }
         }
      }
      return result;
   }

   private ConnectorConfig createConnectorConfig(String username, String password)
   {
      ConnectorConfig config = new ConnectorConfig();
      config.setUsername(username);
      config.setPassword(password);
      config.setCompression(true);
      // renewSession also builds its config here, so each new connection carries its own renewer
      // and renewal keeps working after the first time.
      config.setSessionRenewer(new SessionRenewer());
      return config;
   }

   private String[] splitAdress(String addressString)
   {
      // Commons Lang split returns null for null, an empty array for "", and drops empty tokens,
      // so "a;;b" gives [a, b].
      return StringUtils.split(addressString, ';');
   }

   private String getOrgWideEmailId(String emailAddress)
           throws SFConnectionException
   {
      // A cache hit returns without a query.
      String emailId = emailIdmap.get(emailAddress);
      if (emailId != null)
      {
         return emailId;
      }
      String queryString = "SELECT Id FROM OrgWideEmailAddress " +
              "WHERE Address ='" + escapeSoql(emailAddress) + "'";
      try
      {
         QueryResult queryResult = connection.query(queryString);
         // Zero or several matches both fail, so the from address must match exactly one org-wide
         // address.
         if (queryResult.getSize() != 1)
         {
            throw new SFConnectionException(emailAddress + " is not found in OrgWideEmailAddresses");
         }
         emailId = queryResult.getRecords()[0].getId();
         // Only successful lookups are cached, so a missing address is queried again on each send.
         emailIdmap.put(emailAddress, emailId);
         LOG.debug("Retrieved OrgWideEmailId: " + emailId);
         return emailId;
      }
      catch (ApiFault e)
      {
         throw new SFConnectionException(e.getExceptionMessage());
      }
      catch (ConnectionException e)
      {
         throw new SFConnectionException(e);
      }
   }

   /**
    * A non-static inner class, so it can replace the outer client's connection; the library calls
    * it to renew the session and applies the returned header.
    */
   public class SessionRenewer implements com.sforce.ws.SessionRenewer
   {
      @Override
      public SessionRenewalHeader renewSession(ConnectorConfig config)
              throws ConnectionException
      {
         LOG.info("Renew SF session");
         // Logs in again with the credentials kept in the expiring config.
         ConnectorConfig newConfig = createConnectorConfig(config.getUsername(), config.getPassword());
         connection = Connector.newConnection(newConfig);

         SessionRenewalHeader header = new SessionRenewalHeader();
         // The header is named under the partner namespace, matching the API the client uses.
         header.name = new QName("urn:partner.soap.sforce.com", "SessionHeader");
         // The header carries the session of the new connection, which later calls then use.
         header.headerElement = connection.getSessionHeader();
         LOG.info("Renew SF session - ok");
         return header;
      }

   }
}
