/*
 * Describes each database query the campaign list code can run, as enum constants that each carry
 * a template name, an operation kind, an optional result receiver class, the names and types of
 * positional parameters, extra tuning parameters, and other query types listed as dependencies. A
 * caller lays out one flat argument array: regular parameters first, then tuning parameters, both
 * in declared order. checkParams validates that array against the declared types, and
 * getParameterByName and setParameterByName reach its slots by name. getCopyOfParams gives a copy
 * whose lists and long arrays are independent of the source.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.nlm.CriticalNlmException;
import com.syratec.cc.campaign.nlm.db.executors.MultiTypesResultReceiver;
import com.syratec.cc.campaign.nlm.db.executors.NumbersResultReceiver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Constants that name others as dependencies refer to them by simple name, so Java requires a
 * dependency to be declared above the constant that lists it, as QT_GET_GEO_DATASET_VERSION and
 * QT_GET_GEO_META are.
 */
public enum QueryType {
  /**
   * Two-argument form: no result receiver and no parameters, so checkParams expects an empty or
   * null argument array.
   */
  QT_CREATE_RECORD_STATE_TABLE("create_record_state_table.vt", Operation.CREATE),
  QT_CREATE_NUMBER_STATE_TABLE("create_number_state_table.vt", Operation.CREATE),
  QT_TRUNCATE_RECORD_STATE_TABLE("truncate_record_state_table.vt", Operation.DELETE),
  QT_TRUNCATE_NUMBER_STATE_TABLE("truncate_number_state_table.vt", Operation.DELETE),
  /**
   * Uses the names-and-types constructor, so the result type is null and the single argument must
   * be a List; there are no tuning parameters or dependencies.
   */
  QT_WRITE_RECORDS("records_update_query.vt",
      Operation.UPDATE,
      new String[]{"records"}, new Class[]{List.class}),
  QT_WRITE_NUMBERS("numbers_update_query.vt",
      Operation.UPDATE,
      new String[]{"records"}, new Class[]{List.class}),
  /**
   * No parameters at all, but it has a result receiver; the geo-aware queries below list it as a
   * dependency.
   */
  QT_GET_GEO_DATASET_VERSION(
      "get_geo_dataset_version.vt",
      Operation.SELECT,
      GeoDatasetVersionReceiver.class
  ),
  /**
   * Its only parameter is the tuning slot geoVersion, so the argument array has length 1 and
   * getParameterByName("geoVersion", args) returns args[0]; it depends on
   * QT_GET_GEO_DATASET_VERSION.
   */
  QT_GET_GEO_META("get_geo_meta.vt",
      Operation.SELECT,
      GeoMetaReceiver.class,
      QueryTypeConsts.emptyNames,
      QueryTypeConsts.emptyTypes,
      new String[]{QueryTypeConsts.GEO_VERSION_PARAM_NAME}, new Class[]{Long.class},
      new QueryType[]{QT_GET_GEO_DATASET_VERSION}
  ),
  /**
   * Seven-argument form: tuning parameters but no dependencies. Merged names are list,
   * stepToFutureMinutes, excludeListOfCrmFk, so checkParams wants three arguments typed
   * CampaignListState, Integer, long[].
   */
  QT_LIST_STATISTICS_NO_CRM_CRITERIA(
      "list_statistics_no_crm_criteria.vt",
      Operation.SELECT,
      DbScalarReceiver.class,
      new String[]{
          "list",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
      },
      new Class[]{
          CampaignListState.class,
          Integer.class,
      },
      new String[]{
          "excludeListOfCrmFk",
      },
      new Class[]{
          long[].class,
      }
  ),
  /**
   * Takes one CampaignListState and one long[] tuning slot; unlike criteria 2 it has no
   * stepToFutureMinutes and no geo slots.
   */
  QT_LIST_STATISTICS_WITH_CRM_CRITERIA1(
      "list_statistics_with_crm_criteria" + "1" + ".vt",
      Operation.SELECT,
      DbScalarReceiver.class,
      new String[]{
          "list",
      },
      new Class[]{
          CampaignListState.class,
      },
      new String[]{
          "excludeListOfCrmFk",
      },
      new Class[]{
          long[].class,
      }
  ),
  /**
   * Merged names are list, stepToFutureMinutes, excludeListOfCrmFk, geoVersion, geoMeta, so
   * geoMeta sits at index 4 of the argument array. Each constant shown that lists both geo queries
   * as dependencies also declares geoVersion and geoMeta tuning slots.
   */
  QT_LIST_STATISTICS_WITH_CRM_CRITERIA2(
      "list_statistics_with_crm_criteria" + "2" + ".vt",
      Operation.SELECT,
      DbScalarReceiver.class,
      new String[]{
          "list",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
      },
      new Class[]{
          CampaignListState.class,
          Integer.class,
      },
      new String[]{
          "excludeListOfCrmFk",
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          long[].class,
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  QT_TEST_CREATE_CRM_TABLE("create_crm_table.vt",
      Operation.CREATE),
  QT_TEST_CREATE_CRM_DATA_TABLE(
      "create_crm_data_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_CRM_NUMBERS_TABLE(
      "create_crm_numbers_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_DNC_TABLE("create_dnc_table.vt",
      Operation.CREATE),
  /**
   * Unlike the other test table constants, takes one Integer listId; a Long value fails
   * checkParams, since Class.isInstance does not widen.
   */
  QT_TEST_CREATE_LIST_TABLE(
      "create_list_table.vt",
      Operation.CREATE,
      new String[]{"listId"},
      new Class[]{Integer.class}
  ),
  QT_TEST_CREATE_RESTRICTIIONS_PER_MINUTES_TABLE(
      "create_restrictions_per_minutes.vt", Operation.CREATE),
  QT_TEST_CREATE_RESTRICTIVE_TIME_TABLE(
      "create_restrictive_time_table.vt", Operation.CREATE),
  QT_TEST_CREATE_STATE_TIME_RESTRICTIONS_TABLE(
      "create_state_time_restrictions_table.vt", Operation.CREATE),




  QT_TEST_CREATE_GEO_DATASET_TABLE(
      "create_geo_dataset_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_GEO_DATASET_DEFAULT_TABLE(
      "create_geo_dataset_default_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_OLSON_TZ_DEF_TABLE(
      "create_olson_tz_def_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_INT_164_TZ_LATIN1_TABLE(
      "create_phone_int_e164_tz_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_INT_164_TZ_TABLE(
      "create_phone_int_e164_tz_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_INT_NANP_TZ_LATIN1_TABLE(
      "create_phone_int_nanp_tz_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_INT_NANP_TZ_TABLE(
      "create_phone_int_nanp_tz_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_E164_REGION_LATIN1_TABLE(
      "create_phone_npanxx_e164_region_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_E164_REGION_TABLE(
      "create_phone_npanxx_e164_region_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_E164_TZ_LATIN1_TABLE(
      "create_phone_npanxx_e164_tz_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_E164_TZ_TABLE(
      "create_phone_npanxx_e164_tz_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_NANP_REGION_LATIN1_TABLE(
      "create_phone_npanxx_nanp_region_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_NANP_REGION_TABLE(
      "create_phone_npanxx_nanp_region_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_NANP_TZ_LATIN1_TABLE(
      "create_phone_npanxx_nanp_tz_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_NANP_TZ_TABLE(
      "create_phone_npanxx_nanp_tz_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_REGION_CORR_TABLE(
      "create_phone_npanxx_region_corr_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PHONE_NPANXX_TZ_CORR_TABLE(
      "create_phone_npanxx_tz_corr_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_POSTCODE_REGION_CORR_TABLE(
      "create_postcode_region_corr_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_POSTCODE_REGION_LATIN1_TABLE(
      "create_postcode_region_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_POSTCODE_REGION_TABLE(
      "create_postcode_region_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_POSTCODE_TZ_CORR_TABLE(
      "create_postcode_tz_corr_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_POSTCODE_TZ_LATIN1_TABLE(
      "create_postcode_tz_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_POSTCODE_TZ_TABLE(
      "create_postcode_tz_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_REGION_SEARCH_METADATA_TABLE(
      "create_region_search_metadata_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_REGION_TZ_CORR_TABLE(
      "create_region_tz_corr_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_REGION_TZ_LATIN1_TABLE(
      "create_region_tz_latin1_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_REGION_TZ_TABLE(
      "create_region_tz_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_TZ_SEARCH_METADATA_TABLE(
      "create_tz_search_metadata_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_DOMAIN_TABLE(
      "create_domain_table.vt",
      Operation.CREATE
  ),
  QT_TEST_CREATE_PROVIDER_TABLE(
      "create_provider_table.vt",
      Operation.CREATE
  ),

  /**
   * Four regular slots (lists, maxConsiderationTime, stepToFutureMinutes, limit) are followed by
   * seven tuning slots, eleven arguments in total; limit is at index 3 and geoMeta at index 10.
   */
  QT_NORMAL_RECORDS(
      "normal_query.vt",
      Operation.SELECT,
      DbResultNlmRecordReceiver.class,
      new String[]{
          "lists",
          "maxConsiderationTime",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
          "limit",
      },
      new Class[]{
          List.class,
          Long.class,
          Integer.class,
          Integer.class,
      },
      new String[]{
          "optimizedSort",
          "emptySortField",
          "excludeListOfCrmFk",
          "recordsWithExistentState",
          "recordsWithNonExistentState",
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          Boolean.class,
          Boolean.class,
          long[].class,
          Boolean.class,
          Boolean.class,
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  QT_REDIAL_RECORDS(
      "redial_query.vt",
      Operation.SELECT,
      DbResultNlmRecordReceiver.class,
      new String[]{
          "lists",
          "maxConsiderationTime",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
          "limit",
      },
      new Class[]{
          List.class,
          Long.class,
          Integer.class,
          Integer.class,
      },
      new String[]{
          "excludeListOfCrmFk",
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          long[].class,
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  QT_ASAP_RECORDS(
      "asap_query.vt",
      Operation.SELECT,
      DbResultNlmRecordReceiver.class,
      new String[]{
          "lists",
          "maxConsiderationTime",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
          "limit",
      },
      new Class[]{
          List.class,
          Long.class,
          Integer.class,
          Integer.class,
      },
      new String[]{
          "optimizedSort",
          "emptySortField",
          "excludeListOfCrmFk",
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME

      },
      new Class[]{
          Boolean.class,
          Boolean.class,
          long[].class,
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  QT_GET_RECORDS(
      "get_records_query.vt",
      Operation.SELECT,
      DbResultNlmRecordReceiver.class,
      new String[]{
          "listOfCrmFk",
          "useFilter",
          "useListId",
          "listId",
          "uploadBase",
      },
      new Class[]{
          List.class,
          Boolean.class,
          Boolean.class,
          Long.class,
          Long.class,
      },
      new String[]{
          "excludeListOfCrmFk",
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          long[].class,
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  /**
   * Both regular arguments are required, the second a long[]; the two tuning slots geoVersion and
   * geoMeta make four arguments in all.
   */
  QT_GET_NLM_RECORDS_DATA(
      "get_nlm_records_data.vt",
      Operation.SELECT,
      DbResultNlmRecordReceiver.class,
      new String[]{
          "lists",
          "listOfCrmFk"
      },
      new Class[]{
          List.class,
          long[].class,
      },
      new String[]{
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  QT_GET_FULL_NLM_RECORDS(
      "get_full_nlm_records.vt",
      Operation.SELECT,
      DbResultNlmRecordReceiver.class,
      new String[]{
          "lists",
          "listOfCrmFk",
      },
      new Class[]{
          List.class,
          long[].class,
      },
      new String[]{
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),

  /**
   * Passes an explicit null result type to select the five-argument constructor; the three
   * arguments are a RecordSkipReason and two Longs.
   */
  QT_RESET_SKIP_RESTRICTIONS(
      "reset_skip_restrictions.vt",
      Operation.UPDATE,
      null,
      new String[]{
          "skipReasonToReset",
          "minSkipTime",
          "considerationTime",
      },
      new Class[]{
          RecordSkipReason.class,
          Long.class,
          Long.class,
      }
  ),

  QT_RESET_CAMPAIGN_DISPOSITIONS(
      "reset_campaign_dispositions.vt",
      Operation.UPDATE,
      null,
      new String[]{
          "dispositionIds",
          "finalDispositions",
          "timeToReset",
          "afterTime",
          "beforeTime",
          "limit",
      },
      new Class[]{
          List.class,
          Boolean.class,
          Long.class,
          Long.class,
          Long.class,
          Integer.class
      }
  ),
  /**
   * Two-argument form with Operation.DROP; it takes no parameters.
   */
  QT_DROP_TRAINING_RECORD_STATE_TABLE(
      "drop_training_record_state_table.vt", Operation.DROP
  ),
  QT_DROP_TRAINING_NUMBER_STATE_TABLE(
      "drop_training_number_state_table.vt", Operation.DROP
  ),

  QT_QUERY_LIST_FILTERING_STAT("list_filtering_stat.vt",
      Operation.SELECT,
      NumbersResultReceiver.class,
      new String[]{
          "listId",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
      },
      new Class[]{
          Long.class,
          Integer.class,
      },
      new String[]{
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  QT_QUERY_LIST_FILTERING_PREVIEW("list_filtering_preview.vt",
      Operation.SELECT,
      MultiTypesResultReceiver.class,
      new String[]{
          "listId",
          "limit",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
      },
      new Class[]{
          Long.class,
          Long.class,
          Integer.class,
      },
      new String[]{
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  /**
   * The create, fill, read page, delete page and drop export constants all take listId as their
   * first argument; only the fill constant has tuning parameters and geo dependencies.
   */
  QT_CREATE_LIST_FILTERING_EXPORT_TMP_TABLE("list_filtering_create_export_tmp_table.vt",
      Operation.CREATE,
      null,
      new String[]{"listId"},
      new Class[]{Long.class}
  ),

  QT_DROP_LIST_FILTERING_EXPORT_TMP_TABLE("list_filtering_drop_export_tmp_table.vt",
      Operation.DROP,
      null,
      new String[]{"listId"},
      new Class[]{Long.class}
  ),
  QT_FILL_LIST_FILTERING_EXPORT_TMP_TABLE("list_filtering_fill_export_tmp_table.vt",
      Operation.INSERT,
      null,
      new String[]{
          "listId",
          QueryTypeConsts.STEP_TO_FUTURE_PARAM_NAME,
      },
      new Class[]{
          Long.class,
          Integer.class,
      },
      new String[]{
          QueryTypeConsts.GEO_VERSION_PARAM_NAME,
          QueryTypeConsts.GEO_META_PARAM_NAME
      },
      new Class[]{
          Long.class,
          Map.class,
      },
      new QueryType[]{
          QT_GET_GEO_DATASET_VERSION,
          QT_GET_GEO_META
      }
  ),
  /**
   * Three regular arguments typed Long, Long, String, with no tuning slots or dependencies.
   */
  QT_QUERY_LIST_FILTERING_EXPORT_PAGE(
      "list_filtering_read_export_page.vt",
      Operation.SELECT,
      MultiTypesResultReceiver.class,
      new String[]{
          "listId",
          "limit",
          "orderIdAlias",
      },
      new Class[]{
          Long.class,
          Long.class,
          String.class,
      }
  ),
  /**
   * Two Long arguments, listId and boundId, and no result receiver.
   */
  QT_DELETE_LIST_FILTERING_EXPORT_PAGE(
      "list_filtering_delete_export_page.vt",
      Operation.DELETE,
      null,
      new String[]{
          "listId",
          "boundId",
      },
      new Class[]{
          Long.class,
          Long.class,
      }
  )
  ;



  /**
   * Types of the regular parameters only; tuning types are kept apart in tuningParamsTypes, while
   * paramsNames holds both kinds of name.
   */
  private final Class[] paramsTypes;
  /**
   * Regular names followed by tuning names, so its indexes match the flat argument array that
   * checkParams validates.
   */
  private final String[] paramsNames;
  private final String template;
  /**
   * Receiver class for query results; null for constants built without one.
   */
  private final Class resultType;
  private final String[] tuningParamsNames;
  private final Class[] tuningParamsTypes;
  /**
   * Built once per constant; never null, and empty when no dependencies are given.
   */
  private final Set<QueryType> dependencies;
  private final Operation operation;

  /**
   * Each shorter constructor fills the missing pieces with a null result type or the shared empty
   * arrays from QueryTypeConsts, and the chain always ends in the eight-argument constructor.
   */
  QueryType(final String tempate, Operation operation) {
    this(tempate, operation, null);
  }

  QueryType(final String tempate, final Operation operation, final Class resultType) {
    this(tempate, operation, resultType, QueryTypeConsts.emptyNames, QueryTypeConsts.emptyTypes);
  }

  /**
   * Selected by constants that pass a String[] and a Class[] right after the operation, leaving
   * the result type null.
   */
  QueryType(final String tempate, final Operation operation, final String[] paramNames, final Class[] paramsTypes) {
    this(tempate, operation, null, paramNames, paramsTypes);
  }

  QueryType(final String tempate, final Operation operation, final Class resultType, final String[] paramNames,
      final Class[] paramsTypes) {
    this(
        tempate,
        operation,
        resultType,
        paramNames,
        paramsTypes,
        QueryTypeConsts.emptyDepens
    );
  }

  QueryType(final String tempate, final Operation operation, final Class resultType, final String[] paramNames,
      final Class[] paramsTypes, final QueryType[] dependencies) {
    this(
        tempate,
        operation,
        resultType,
        paramNames,
        paramsTypes,
        QueryTypeConsts.emptyNames,
        QueryTypeConsts.emptyTypes,
        dependencies
    );
  }

  QueryType(final String tempate, final Operation operation, final Class resultType, final String[] paramNames,
      final Class[] paramsTypes, final String[] tuningParamsNames, final Class[] tuningParamsTypes) {
    this(
        tempate,
        operation,
        resultType,
        paramNames,
        paramsTypes,
        tuningParamsNames,
        tuningParamsTypes,
        QueryTypeConsts.emptyDepens
    );
  }

  /**
   * Only the regular name and type arrays are compared for length. Throwing CriticalNlmException
   * from an enum constructor stops the whole enum from initialising.
   */
  QueryType(final String tempate, final Operation operation, final Class resultType, final
  String[] paramNames, final Class[] paramsTypes, final String[] tuningParamsNames, final
  Class[] tuningParamsTypes, final QueryType[] dependencies) {
    if(paramNames != null && paramsTypes != null && paramNames.length != paramsTypes.length) {
      throw new CriticalNlmException("parameter names count should be equal to parameter types count");
    }
    this.template = tempate;
    this.paramsTypes = paramsTypes;
    this.resultType = resultType;
    this.tuningParamsNames = tuningParamsNames;
    this.tuningParamsTypes = tuningParamsTypes;

    // Merging only when tuning names exist keeps the passed-in array for the plain case. For
    // example, ["listId"] stays as it is, while ["list"] plus ["excludeListOfCrmFk"] becomes a new
    // two-element array.
    if (tuningParamsNames != null && tuningParamsNames.length > 0) {
      this.paramsNames = mergeParams(paramNames, tuningParamsNames);
    }
    else {
      this.paramsNames = paramNames;
    }

    if(dependencies == null) {
      this.dependencies = Collections.emptySet();
    }
    else {
      // Arrays.asList wraps the array and HashSet copies it, so duplicates collapse and iteration
      // order need not follow declaration order.
      this.dependencies = new HashSet<>(Arrays.asList(dependencies));
    }
    this.operation = operation;
  }

  /**
   * Returns the stored set itself; for constants without dependencies it is the immutable
   * Collections.emptySet.
   */
  public Set<QueryType> getDependencies() {
    return dependencies;
  }

  public String getTemplateName() {
    return template;
  }

  public String[] getParamsNames() {
    return paramsNames;
  }

  /**
   * Walks paramsNames in order and returns the argument at the same index, so the first matching
   * name wins and params must follow the regular-then-tuning layout. For QT_REDIAL_RECORDS,
   * "geoVersion" is at index 5, after lists, maxConsiderationTime, stepToFutureMinutes, limit and
   * excludeListOfCrmFk. A name not declared for this constant raises IllegalArgumentException.
   */
  public Object getParameterByName(final String searchForName, Object...params) {
    int paramIdx = 0;
    for (final String paramName : paramsNames) {
      if(paramName.equals(searchForName)) {
        return params[paramIdx];
      }
      ++paramIdx;
    }
    throw new IllegalArgumentException("Parameter " + searchForName + " does not exist for " +  name());
  }

  /**
   * Same lookup as getParameterByName, but it writes newValue into the caller's array in place; no
   * type check is done here.
   */
  public void setParameterByName(final String searchForName, final Object newValue, Object...params) {
    int paramIdx = 0;
    for (final String paramName : paramsNames) {
      if(paramName.equals(searchForName)) {
        params[paramIdx] = newValue;
        return;
      }
      ++paramIdx;
    }
    throw new IllegalArgumentException("Runtime parameter " + searchForName + " does not exist for " +  name());
  }

  /**
   * Null for constants built without a receiver, such as the create, drop and update ones.
   */
  public Class getResultType() {
    return resultType;
  }

  /**
   * Expects exactly as many arguments as regular plus tuning types. Class.isInstance returns false
   * for null, so a null in any checked slot is rejected. The reported number is one-based because
   * idx is bumped before the message is built: a bad first argument reads "#1". Example:
   * QT_QUERY_LIST_FILTERING_STAT needs Long, Integer, Long, Map, so an Integer listId fails at #1.
   */
  public void checkParams(final Object... params)  {
    // Null type arrays count as zero, so a constant with no parameters accepts either a null or an
    // empty argument array.
    int paramsLen = (paramsTypes == null ? 0 : paramsTypes.length) + (tuningParamsTypes == null ? 0 : tuningParamsTypes.length);
    if(paramsLen != (params == null ? 0 : params.length)) {
      throw new CriticalNlmException("Incorrect number of params provided for " + this +
          " expected " + paramsLen + " but provided " +
          params.length
      );
    }
    int idx = 0;
    if(paramsTypes != null) {
      for (Class c : paramsTypes) {
        if (!c.isInstance(params[idx++])) {
          throw new CriticalNlmException("Incorrect parameter type #" + idx + " for" + this +
              " expected types: " + Arrays.toString(paramsTypes) +
              " but provided: " + Arrays.toString(params)
          );
        }
      }

      // Tuning types continue from where idx stopped, so they are matched against the tail of the
      // array.
      if (tuningParamsTypes != null) {
        for (Class c : tuningParamsTypes) {
          if (!c.isInstance(params[idx++])) {
            throw new CriticalNlmException("Incorrect parameter type #" + idx + " for" + this +
                " expected types: " + Arrays.toString(tuningParamsTypes) +
                " but provided: " + Arrays.toString(params)
            );
          }
        }
      }
    }
  }

  /**
   * Enum equality is identity, so this is a membership test over the given constants; an empty
   * argument list returns false.
   */
  public boolean oneOf(final QueryType... queryTypes) {
    for (int i = 0; i < queryTypes.length; i++) {
      if(this.equals(queryTypes[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fresh array with one null slot per tuning name, and zero length when there are none; slot
   * order matches the tuning names, which follow the regular names in paramsNames.
   */
  public Object[] createTuningParams() {
    final int size =tuningParamsNames == null ? 0 : tuningParamsNames.length;
    return new Object[size];
  }

  /**
   * Concatenates arr1 then arr2 into a new array whose element type comes from arr1's runtime
   * class; neither input is changed. Example: {"a","b"} and {"c"} give {"a","b","c"}.
   */
  public static <T> T[] mergeParams(T[] arr1, T[] arr2) {
    T[] result = null;
    int size = arr1.length + arr2.length;
    // Array.newInstance keeps the runtime element type, so the unchecked cast to T[] holds; an
    // arr2 element not assignable to that type would raise ArrayStoreException.
    result = (T[]) Array.newInstance(arr1.getClass().getComponentType(), size);
    int indx = 0;

    for (int i = 0; i < arr1.length; i++) {
      result[indx] = arr1[i];
      indx++;
    }
    for (int i = 0; i < arr2.length; i++) {
      result[indx] = arr2[i];
      indx++;
    }
    return result;
  }

  /**
   * True only for the three record-fetching queries and the three list statistics queries; every
   * other constant returns false.
   */
  public boolean canBeCanceled() {
    switch (this) {
      case QT_ASAP_RECORDS:
      case QT_NORMAL_RECORDS:
      case QT_REDIAL_RECORDS:
      case QT_LIST_STATISTICS_NO_CRM_CRITERIA:
      case QT_LIST_STATISTICS_WITH_CRM_CRITERIA1:
      case QT_LIST_STATISTICS_WITH_CRM_CRITERIA2:
        return true;
      default:
        return false;
    }
  }

  /**
   * Copies an argument array so that changing a list or long array in the copy does not reach the
   * source. Lists are shallow-copied and long arrays cloned. Everything else, including null and
   * other array types, is shared by reference.
   */
  public static Object[] getCopyOfParams(final Object[] otherParams) {
    // A zero-length array has no slots that could change, so the same instance is returned.
    if(otherParams.length == 0) {
      // easy path
      return otherParams;
    }
    else {
      final Object[] result = new Object[otherParams.length];
      for (int i = 0; i < otherParams.length; i++) {
        if(otherParams[i] instanceof List) {
          final List list = (List) otherParams[i];
          // An empty list becomes Collections.emptyList, which is immutable: adding to it throws
          // UnsupportedOperationException.
          if(list.size() == 0) {
            // do not create ArrayList for empty list
            result[i] = Collections.emptyList();
          }
          else {
            result[i] = new ArrayList((List) otherParams[i]);
          }
        }
        else if(otherParams[i] instanceof long[]) {
          final long[] array = (long[]) otherParams[i];
          result[i] = Arrays.copyOf(array, array.length);
        }
        else {
          // Maps, boxed numbers, enums and strings are shared, not copied; a Map in a geoMeta slot
          // is the same object in both arrays.
          result[i] = otherParams[i];
        }
      }
      return result;
    }

  }

  public Operation getOperation() {
    return operation;
  }

  /**
   * Kind of statement a template performs; it is stored per constant and returned by getOperation.
   */
  public enum Operation {
    SELECT,
    CREATE,
    DROP,
    DELETE,
    UPDATE,
    INSERT
  }
}
