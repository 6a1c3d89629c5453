/*
 * Exposes each property of an extents entity as a reusable FieldValueGetter constant, one per
 * property read. Each is an anonymous class whose getValue delegates to the matching ExtentsLocal
 * getter and returns the result under the declared type argument. An IdNameExtractor built on the
 * id getter supplies both an id and a name derived from it. The constants hold no state, so they
 * can be shared and called in any order, and each call reads the entity afresh.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.CountryCodeLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

/**
 * Value getters for the fields of an Extents entity.
 */

@SuppressWarnings("all")  
public abstract class ExtentsBeanFields {

  /**
   * Also backs ID_NAME_EXTRACTOR below for both the id and the name, so changing this getter
   * changes both.
   */
  public static final FieldValueGetter<ExtentsLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Long>()
  {
    // There is no null check: passing a null entity throws NullPointerException here, as it does
    // in every getter in this class.
    public Long getValue(ExtentsLocal object)
    {
      return object.getId();
    }
  }
  /**
   * The lone semicolon ends the field declaration whose initializer is the anonymous class above;
   * every constant below follows the same shape.
   */
  ;

  /**
   * Returns the entity version as a String, one of two String-typed getters alongside the country
   * code key.
   */
  public static final FieldValueGetter<ExtentsLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, String>()
  {
    public String getValue(ExtentsLocal object)
    {
      return object.getEntityVersion();
    }
  }
  ;

  /**
   * Returns the related account entity itself rather than a key, so a consumer gets an entity
   * reference, not a scalar value.
   */
  public static final FieldValueGetter<ExtentsLocal, AccountLocal> ACCOUNT_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, AccountLocal>()
  {
    public AccountLocal getValue(ExtentsLocal object)
    {
      return object.getAccount();
    }
  }
  ;

  /**
   * Typed Long, like the id getter; the flags arrive as one number and no bits are decoded here.
   */
  public static final FieldValueGetter<ExtentsLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Long>()
  {
    public Long getValue(ExtentsLocal object)
    {
      return object.getFlags();
    }
  }
  ;

  /**
   * Like the other Integer getters, passes the entity's value through unchanged and reads it again
   * on every call, so nothing is cached between uses.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> NUMDOMAINS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumDomains();
    }
  }
  ;

  /**
   * Read on its own: none of the per-kind agent getters below is added into it, and it is not
   * derived from them here.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> NUMAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMSFAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumSFAgents();
    }
  }
  ;

  /**
   * Supervisor counts are split across this getter, the mobile one and the plus one further down,
   * and each is read separately.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> NUMSUPERVISORS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumSupervisors();
    }
  }
  ;

  /**
   * The plus-agent getters that follow share one shape and differ only in the entity method called
   * and the constant name.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> NUMADTPLUSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumADTPlusAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMNETSUITEPLUSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumNetsuitePlusAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMORACLEPLUSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumOraclePlusAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMMSDYNAMICSPLUSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumMsDynamicsPlusAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMZENDESKPLUSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumZendeskPlusAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMSERVICENOWPLUSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumServiceNowPlusAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMWEBANALYTICSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumWebAnalyticsAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMVIDEOAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumVideoAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMMOBSUPERVISORS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumMobSupervisors();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMSUPERVISORSPLUS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumSupervisorsPlus();
    }
  }
  ;

  /**
   * One of two Double getters, with the inbound line discount; the value is returned as the entity
   * gives it, with no rounding or scaling.
   */
  public static final FieldValueGetter<ExtentsLocal, Double> AGENTDISCOUNT_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Double>()
  {
    public Double getValue(ExtentsLocal object)
    {
      return object.getAgentDiscount();
    }
  }
  ;

  /**
   * The max-prefixed getters pass their limits through unchanged; nothing in this class checks any
   * count against them.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> MAXAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXCONFERENCE_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxConference();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXRECORDINGS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxRecordings();
    }
  }
  ;

  /**
   * Additional recordings and the additional line getters below are read apart from the max and
   * base values, and no totals are computed.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> ADDITIONALRECORDINGS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getAdditionalRecordings();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> ADDITIONALOUTBOUNDLINES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getAdditionalOutboundLines();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> ADDITIONALINBOUNDLINES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getAdditionalInboundLines();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXUNIVERSALWFSESSIONS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxUniversalWfSessions();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXVIVRSESSIONS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxVivrSessions();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MESSAGINGDEVELOPERUSERS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMessagingDeveloperUsers();
    }
  }
  ;

  /**
   * The base inbound and outbound line counts are kept apart from the additional line getters
   * above; adding them is left to the caller.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> NUMINBOUNDLINES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumInboundLines();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMOUTBOUNDLINES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumOutboundLines();
    }
  }
  ;

  /**
   * The second Double getter, read independently of the agent discount.
   */
  public static final FieldValueGetter<ExtentsLocal, Double> INBOUNDLINEDISCOUNT_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Double>()
  {
    public Double getValue(ExtentsLocal object)
    {
      return object.getInboundLineDiscount();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXUSERGROUPS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxUserGroups();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXRUNNINGCAMPAIGNS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxRunningCampaigns();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXCRMCOLUMNS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxCRMColumns();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXCCFFIELDS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxCCFFields();
    }
  }
  ;

  /**
   * Free and paid Tts and recognizer licences are four separate getters, so any total has to be
   * summed by the caller.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> FREETTSLICENCES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getFreeTtsLicences();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> PAIDTTSLICENCES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getPaidTtsLicences();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> FREERECOGNIZERLICENCES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getFreeRecognizerLicences();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> PAIDRECOGNIZERLICENCES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getPaidRecognizerLicences();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXSCHEDULEDREPORTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxScheduledReports();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXCUSTOMREPORTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxCustomReports();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> PLAYPAUSECONFERENCEWAIT_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getPlayPauseConferenceWait();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> MAXPLAYFILESPERSKILL_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getMaxPlayFilesPerSkill();
    }
  }
  ;

  /**
   * The only Float getter in the class, so consumers must not assume a single numeric type across
   * these constants.
   */
  public static final FieldValueGetter<ExtentsLocal, Float> MAXPLAYCONFERENCERESOURCEUSAGE_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Float>()
  {
    public Float getValue(ExtentsLocal object)
    {
      return object.getMaxPlayConferenceResourceUsage();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NICENAMEDAGENTLICENSES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNiceNamedAgentLicenses();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NICESCREENRECORDINGLICENSES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNiceScreenRecordingLicenses();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NICEIEXLICENSES_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNiceIexLicenses();
    }
  }
  ;

  /**
   * Returns the country code key as a String, while the next getter returns the related entity
   * instead, so callers can log either form.
   */
  public static final FieldValueGetter<ExtentsLocal, String> COUNTRYCODEFK_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, String>()
  {
    public String getValue(ExtentsLocal object)
    {
      return object.getCountryCodeFK();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, CountryCodeLocal> COUNTRYCODE_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, CountryCodeLocal>()
  {
    public CountryCodeLocal getValue(ExtentsLocal object)
    {
      return object.getCountryCode();
    }
  }
  ;

  /**
   * The last three count getters follow the same Integer pattern: a new field is added by copying
   * one of these constants and changing the type argument and the entity method.
   */
  public static final FieldValueGetter<ExtentsLocal, Integer> NUMCLEARVIEWDASHBOARDAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumClearViewDashboardAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMSMSAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumSMSAgents();
    }
  }
  ;

  public static final FieldValueGetter<ExtentsLocal, Integer> NUMSOCIALAGENTS_VALUE_GETTER = new FieldValueGetter<ExtentsLocal, Integer>()
  {
    public Integer getValue(ExtentsLocal object)
    {
      return object.getNumSocialAgents();
    }
  }
  ;


  /**
   * Supplies identity for logging from the id getter alone: getId returns the id and getName its
   * StrUtils.valueOf form, so two extents with equal ids get equal names.
   */
  public static IdNameExtractor<ExtentsLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ExtentsLocal, Long>() {
    public Long getId(ExtentsLocal object) {
      return ID_VALUE_GETTER.getValue(object);
    }

    // The name is derived from the id, since no getter above reads a name property.
    public String getName(ExtentsLocal object) {
      return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
    }
  };

}
