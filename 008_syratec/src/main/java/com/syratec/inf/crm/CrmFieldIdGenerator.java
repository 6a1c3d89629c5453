package com.syratec.inf.crm;

/**
 * Source of IDs for newly created CRM fields.
 */
public interface CrmFieldIdGenerator {
     /**
      * Returns the unique ID of new CrmField for current CRM.
      *
      * @return unique ID for new CrmField in current CRM
      */
     
     long next();
}
