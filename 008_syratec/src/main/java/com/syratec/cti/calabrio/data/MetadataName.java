/*
 * Keys of the metadata map on a CalabrioEvent, covering call details, contact fields, skill,
 * disposition, campaign and CRM lead IDs.
 */
package com.syratec.cti.calabrio.data;

public enum MetadataName {
    CallId,
    CallType,
    CallWrapupTime,
    ContactId,
    FirstPhoneNumber,
    SecondPhoneNumber,
    ThirdPhoneNumber,
    FirstName,
    LastName,
    Company,
    Street,
    City,
    State,
    Zip,
    SkillName,
    SkillId,
    DispositionName,
    DispositionId,
    CampaignName,
    CampaignType,
    CrmLeadIdNum,
    CrmLeadIdText
}
