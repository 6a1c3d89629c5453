/*
 * Translates between Salesforce EmailMessage records and SFEmailMessage objects in both
 * directions. convert reads records fetched with the select list built once in the static block.
 * convertToSObject builds a new EmailMessage record that SFEmailClientImpl.sendEmail creates after
 * the mail has gone out. The two directions cover different fields: reading takes Id,
 * HasAttachment and Status, while writing sets none of them, leaving the id to the server on
 * create and the status to the caller.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.impl;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.sforce.soap.partner.sobject.SObject;

public class EmailConverter
{
   public static final String STANDARD_FIELD_ID = "Id";
   /**
    * An email message's ParentId is the id of its case, and getEmails filters on it.
    */
   public static final String STANDARD_FIELD_CASE_ID = "ParentId";
   public static final String STANDARD_FIELD_FROM_ADDRESS = "FromAddress";
   public static final String STANDARD_FIELD_FROM_NAME = "FromName";
   public static final String STANDARD_FIELD_INCOMING = "Incoming";
   public static final String STANDARD_FIELD_HAS_ATTACHMENT = "HasAttachment";

   public static final String STANDARD_FIELD_SUBJECT = "Subject";
   public static final String STANDARD_FIELD_TEXT_BODY = "TextBody";
   public static final String STANDARD_FIELD_HTML_BODY = "HtmlBody";
   public static final String STANDARD_FIELD_TO_ADDRESS = "ToAddress";
   public static final String STANDARD_FIELD_CC_ADDRESS = "CcAddress";

   public static final String STANDARD_FIELD_STATUS = "Status";
   public static final String STANDARD_FIELD_REPLY_TO_MESSAGE_ID = "ReplyToEmailMessageId";
   public static final String STANDARD_FIELD_MASSAGE_DATE = "MessageDate";

   private static final String queryFields;

   static
   {
      // The order of names here does not need to match the order convert reads them, because each
      // field is looked up by its name.
      queryFields = SObjectUtils.generateQueryFields(
            STANDARD_FIELD_ID,
            STANDARD_FIELD_CASE_ID,
            STANDARD_FIELD_FROM_ADDRESS,
            STANDARD_FIELD_FROM_NAME,
            STANDARD_FIELD_TO_ADDRESS,
            STANDARD_FIELD_INCOMING,
            STANDARD_FIELD_SUBJECT,
            STANDARD_FIELD_TEXT_BODY,
            STANDARD_FIELD_REPLY_TO_MESSAGE_ID,
            STANDARD_FIELD_MASSAGE_DATE,
            STANDARD_FIELD_CC_ADDRESS,
            STANDARD_FIELD_HTML_BODY,
            STANDARD_FIELD_HAS_ATTACHMENT,
            STANDARD_FIELD_STATUS);
   }

   public static SFEmailMessage convert(SObject sObject)
   {
      SFEmailMessage emailMessage = new SFEmailMessage();
      emailMessage.setId(sObject.getId());
      emailMessage.setCaseId(SObjectUtils.getString(sObject, STANDARD_FIELD_CASE_ID));
      // Dates go through SObjectUtils in both directions, getDate here and setDate in
      // convertToSObject, rather than as raw field values.
      emailMessage.setMessageDate(SObjectUtils.getDate(sObject, STANDARD_FIELD_MASSAGE_DATE));
      emailMessage.setFromAddress(SObjectUtils.getString(sObject, STANDARD_FIELD_FROM_ADDRESS));
      emailMessage.setFromName(SObjectUtils.getString(sObject, STANDARD_FIELD_FROM_NAME));
      emailMessage.setIncoming(SObjectUtils.getBoolean(sObject, STANDARD_FIELD_INCOMING));
      emailMessage.setSubject(SObjectUtils.getString(sObject, STANDARD_FIELD_SUBJECT));
      emailMessage.setTextBody(SObjectUtils.getString(sObject, STANDARD_FIELD_TEXT_BODY));
      emailMessage.setToAddress(SObjectUtils.getString(sObject, STANDARD_FIELD_TO_ADDRESS));
      emailMessage.setReplyToMessageId(SObjectUtils.getString(sObject, STANDARD_FIELD_REPLY_TO_MESSAGE_ID));
      emailMessage.setCcAdress(SObjectUtils.getString(sObject, STANDARD_FIELD_CC_ADDRESS));
      emailMessage.setHtmlBody(SObjectUtils.getString(sObject, STANDARD_FIELD_HTML_BODY));
      emailMessage.setHasAttachment(SObjectUtils.getBoolean(sObject, STANDARD_FIELD_HAS_ATTACHMENT));
      // STANDARD_FIELD_STATUS is ignored
      return emailMessage;
   }

   /**
    * Builds an unsaved record of type EmailMessage with no Id, ready for create; HasAttachment and
    * Status are not set, so sendEmail adds Status itself before saving.
    */
   public static SObject convertToSObject(SFEmailMessage emailMessage)
   {
      SObject sObject = new SObject();
      sObject.setType("EmailMessage");
      SObjectUtils.setDate(sObject, STANDARD_FIELD_MASSAGE_DATE, emailMessage.getMessageDate());
      sObject.setField(STANDARD_FIELD_CASE_ID, emailMessage.getCaseId());
      sObject.setField(STANDARD_FIELD_FROM_ADDRESS, emailMessage.getFromAddress());
      sObject.setField(STANDARD_FIELD_FROM_NAME, emailMessage.getFromName());
      sObject.setField(STANDARD_FIELD_SUBJECT, emailMessage.getSubject());
      sObject.setField(STANDARD_FIELD_TEXT_BODY, emailMessage.getTextBody());
      sObject.setField(STANDARD_FIELD_HTML_BODY, emailMessage.getHtmlBody());
      sObject.setField(STANDARD_FIELD_TO_ADDRESS, emailMessage.getToAddress());
      sObject.setField(STANDARD_FIELD_CC_ADDRESS, emailMessage.getCcAdress());
      sObject.setField(STANDARD_FIELD_REPLY_TO_MESSAGE_ID, emailMessage.getReplyToMessageId());
      // Incoming is copied from the message, so the caller decides which direction the stored
      // record shows.
      sObject.setField(STANDARD_FIELD_INCOMING, emailMessage.isIncoming());
      return sObject;
   }
   
   public static String getQueryFields()
   {
      return queryFields;
   }

}
