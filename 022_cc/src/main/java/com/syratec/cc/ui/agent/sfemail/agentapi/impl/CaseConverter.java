/*
 * Maps Salesforce Case records to SFEmailCase objects and provides the select list used by each
 * case query in SFEmailClientImpl. The list is fixed once in the static block. The origin field is
 * not in it because it is only used in the WHERE clause that limits queries to cases of
 * FIVE9_CASE_ORIGIN.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.impl;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;
import com.sforce.soap.partner.sobject.SObject;

public class CaseConverter
{
   public static final String STANDARD_FIELD_ID = "Id";
   public static final String STANDARD_FIELD_CUSTOMER_NAME = "SuppliedName";
   public static final String STANDARD_FIELD_CUSTOMER_EMAIL = "SuppliedEmail";
   public static final String STANDARD_FIELD_CREATED_DATE = "CreatedDate";
   public static final String STANDARD_FIELD_ORIGIN = "Origin";
   public static final String STANDARD_FIELD_STATUS = "Status";
   public static final String STANDARD_FIELD_CASE_NUMBER = "CaseNumber";
   
   public static final String CUSTOM_FIELD_THREAD_ID = "Five9ThreadId__c";
   /**
    * Holds the owning agent's name; assignCase writes it, and the case queries filter on it, with
    * the empty string standing for unassigned.
    */
   public static final String CUSTOM_FIELD_FIVE9_AGENT = "Five9Agent__c";
   
   public static final String FIVE9_CASE_ORIGIN = "Five9 Email to Case";

   private static final String queryFields;

   static
   {
      // Status is selected so convert can derive the closed flag; every field convert reads must
      // be listed here to be fetched.
      queryFields = SObjectUtils.generateQueryFields(
            STANDARD_FIELD_ID,
            STANDARD_FIELD_CUSTOMER_NAME,
            STANDARD_FIELD_CUSTOMER_EMAIL,
            STANDARD_FIELD_CREATED_DATE,
            CUSTOM_FIELD_THREAD_ID,
            CUSTOM_FIELD_FIVE9_AGENT,
            STANDARD_FIELD_CASE_NUMBER,
            STANDARD_FIELD_STATUS
      );
   }

   public static SFEmailCase convert(SObject sObject)
   {
      SFEmailCase emailCase = new SFEmailCase();
      emailCase.setId(sObject.getId());
      emailCase.setCustomerName(SObjectUtils.getString(sObject, STANDARD_FIELD_CUSTOMER_NAME));
      emailCase.setCustomerEmail(SObjectUtils.getString(sObject, STANDARD_FIELD_CUSTOMER_EMAIL));
      emailCase.setCreatedDate(SObjectUtils.getDate(sObject, STANDARD_FIELD_CREATED_DATE));
      emailCase.setAgentName(SObjectUtils.getString(sObject, CUSTOM_FIELD_FIVE9_AGENT));
      emailCase.setThreadId(SObjectUtils.getString(sObject, CUSTOM_FIELD_THREAD_ID));
      emailCase.setCaseNumber(SObjectUtils.getString(sObject, STANDARD_FIELD_CASE_NUMBER));
      // The flag is true only for an exact, case-sensitive Status of "Closed", the value closeCase
      // writes; any other status counts as open.
      emailCase.setClosed(SObjectUtils.getString(sObject, STANDARD_FIELD_STATUS).equals("Closed"));
      return emailCase;
   }

   public static String getQueryFields()
   {
      return queryFields;
   }
}
