/*
 * Maps Salesforce Attachment records to SFAttachmentDescription objects and supplies the field
 * list that SFEmailClientImpl places after SELECT when it lists an email's attachments. The list
 * is built once in the static block and leaves out Body, so listing does not pull attachment
 * content; the body is fetched by a separate query that selects only Body.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.impl;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFAttachmentDescription;
import com.sforce.soap.partner.sobject.SObject;

public class AttachmentConverter
{

   public static final String STANDARD_ATTACHMENT_FIELD_ID = "Id";
   /**
    * ParentId links the attachment to its email message, and the client filters on it to list one
    * email's attachments.
    */
   public static final String STANDARD_ATTACHMENT_FIELD_EMAIL_ID = "ParentId";
   public static final String STANDARD_ATTACHMENT_FIELD_BODY_LENGTH = "BodyLength";
   public static final String STANDARD_ATTACHMENT_FIELD_CONTENT_TYPE = "ContentType";
   public static final String STANDARD_ATTACHMENT_FIELD_BODY = "Body";
   public static final String STANDARD_ATTACHMENT_FIELD_NAME = "Name";

   private static final String queryFieldsAttDescription;

   static
   {
      // Each field that convertToAttDescription reads must be listed here to be fetched; Body is
      // absent on purpose of the listing query.
      queryFieldsAttDescription = SObjectUtils.generateQueryFields(
            STANDARD_ATTACHMENT_FIELD_ID,
            STANDARD_ATTACHMENT_FIELD_EMAIL_ID,
            STANDARD_ATTACHMENT_FIELD_BODY_LENGTH,
            STANDARD_ATTACHMENT_FIELD_CONTENT_TYPE,
            STANDARD_ATTACHMENT_FIELD_NAME);
   }

   public static SFAttachmentDescription convertToAttDescription(SObject sObj)
   {
      SFAttachmentDescription attachmentDescription = new SFAttachmentDescription();
      attachmentDescription.setId(sObj.getId());
      attachmentDescription.setEmailId(SObjectUtils.getString(sObj, STANDARD_ATTACHMENT_FIELD_EMAIL_ID));
      attachmentDescription.setName(SObjectUtils.getString(sObj, STANDARD_ATTACHMENT_FIELD_NAME));
      attachmentDescription.setContentType(SObjectUtils.getString(sObj, STANDARD_ATTACHMENT_FIELD_CONTENT_TYPE));
      // BodyLength gives the content size as an int without the Body field being fetched.
      attachmentDescription.setBodyLength(SObjectUtils.getInt(sObj, STANDARD_ATTACHMENT_FIELD_BODY_LENGTH));
      return attachmentDescription;
   }

   public static String getQueryFieldsAttrDescription()
   {
      return queryFieldsAttDescription;
   }

}
