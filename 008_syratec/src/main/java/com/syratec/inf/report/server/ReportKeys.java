/*
 * Builds the dotted key strings that name report text: scheduled-run mail and log phrases, status
 * and list labels, time-zone names, error messages, export wording, format names, filter-condition
 * labels, and per-data-source field, criterion and report names. Each fixed key is a public static
 * final String set once during class initialization by a builder method that prepends a category
 * prefix such as "scheduler." or "error." to a literal suffix. The public builders let other code
 * form keys at run time from names known only then, such as a data source name, a condition type
 * or an aggregate. The class keeps no mutable state and cannot be instantiated, so callers only
 * read the constants or call the static builders.
 */
package com.syratec.inf.report.server;

/**
 * Holds only static members. Every field is final and fixed once class initialization ends, so
 * readers on any thread see the built values without extra locking.
 */
public class ReportKeys {

    /**
     * Private and empty, so no instance can be made from outside; every member is reached through
     * the class name.
     */
    private ReportKeys() {
    }

    /**
     * Scheduler key strings
     */

    public static final String SCHEDULER_THIS_MESSAGE_WAS_SENT_FROM = getSchedulerKey("this_message_was_sent_from");
    /**
     * Evaluates to "scheduler.please_do_not_reply_to". Because these fields get their value from a
     * method call, they are not compile-time constants: callers read them at run time instead of
     * having the text inlined, and they cannot serve as switch case labels or annotation values.
     */
    public static final String SCHEDULER_PLEASE_DO_NOT_REPLY_TO = getSchedulerKey("please_do_not_reply_to");
    public static final String SCHEDULER_IF_YOU_HAVE_ANY_QUESTIONS = getSchedulerKey("if_you_have_any_questions");
    public static final String SCHEDULER_FIVE9_SUPPORT_OPTION = getSchedulerKey("five9_support_option");
    /**
     * Value is "scheduler.error_occured". A lookup matches only the exact string built here, so
     * callers should pass the constant rather than retyping the literal.
     */
    public static final String SCHEDULER_ERROR_OCCURED = getSchedulerKey("error_occured");
    public static final String SCHEDULER_YOUR_FIVE9_REPORT_IS_ATTACHED_TO = getSchedulerKey("your_five9_report_is_attached_to");
    public static final String SCHEDULER_YOUR_SCHEDULED_FIVE9_REPORT_IS_ATTACHED_TO = getSchedulerKey("your_scheduled_five9_report_is_attached_to");
    public static final String SCHEDULER_NOTE = getSchedulerKey("note");
    public static final String SCHEDULER_REPORT_EXCEEDS_SIZE_LIMIT = getSchedulerKey("report_exceeds_size_limit");
    /**
     * Names the text for a unit word, "scheduler.bytes"; it holds no byte count, so any number
     * shown beside it comes from elsewhere.
     */
    public static final String SCHEDULER_BYTES = getSchedulerKey("bytes");
    public static final String SCHEDULER_REPORT_CONTAINS_SEVERAL_PAGES = getSchedulerKey("report_contains_several_pages");
    public static final String SCHEDULER_REPORT_COULD_BE_ACCESSED_BY = getSchedulerKey("report_could_be_accessed_by");
    public static final String SCHEDULER_LINK = getSchedulerKey("link");
    public static final String SCHEDULER_REPORT_DETAILS = getSchedulerKey("report_details");
    public static final String SCHEDULER_REPORT_NAME = getSchedulerKey("report_name");
    public static final String SCHEDULER_REPORT_DESCRIPTION = getSchedulerKey("report_description");
    public static final String SCHEDULER_OPEN_YOUR_REPORT = getSchedulerKey("open_your_report");
    /**
     * The key is "scheduler.open_your_report_file", distinct from "scheduler.open_your_report" on
     * the line above even though the two suffixes share a start.
     */
    public static final String SCEHDULER_OPEN_YOUR_REPORT_FILE = getSchedulerKey("open_your_report_file");
    public static final String SCHEDULER_RUN_NEW_REPORT = getSchedulerKey("run_new_report");
    /**
     * The field name carries words the suffix lacks; the key actually built is
     * "scheduler.report_portal", which is what a search of stored text should use.
     */
    public static final String SCHEDULER_FIVE9_REPORT_PORTAL = getSchedulerKey("report_portal");
    public static final String SCHEDULER_NEED_TO_LOG = getSchedulerKey("need_to_log");
    public static final String SCHEDULER_SINCERELY = getSchedulerKey("sincerely");
    public static final String SCHEDULER_THE_FIVE9_TEAM = getSchedulerKey("the_five9_team");
    /**
     * The suffix is "scheduler_to_run", so the full key reads "scheduler.scheduler_to_run", with
     * the category word appearing twice.
     */
    public static final String SCHEDULER_SCHEDULED_TO_RUN = getSchedulerKey("scheduler_to_run");
    public static final String SCHEDULER_SCHEDULED_BY = getSchedulerKey("scheduled_by");
    public static final String SCHEDULER_UPDATED_LIST = getSchedulerKey("updated_list");
    /**
     * Names a format entry, "scheduler.time_format", and holds no date or time pattern itself; the
     * same applies to the day and date format keys.
     */
    public static final String SCHEDULER_TIME_FORMAT = getSchedulerKey("time_format");
    public static final String SCHEDULER_DAY_FORMAT = getSchedulerKey("day_format");
    public static final String SCHEDULER_RUN = getSchedulerKey("run");
    public static final String SCHEDULER_EVERY_DAY = getSchedulerKey("every_day");
    public static final String SCHEDULER_EVERY = getSchedulerKey("every");
    public static final String SCHEDULER_DAY = getSchedulerKey("day");
    public static final String SCHEDULER_EVERY_MONTH = getSchedulerKey("every_month");
    public static final String SCHEDULER_FROM = getSchedulerKey("from");
    public static final String SCHEDULER_TO = getSchedulerKey("to");
    public static final String SCHEDULER_AT = getSchedulerKey("at");
    public static final String SCHEDULER_RUN_AT = getSchedulerKey("run_at");
    /**
     * The five output-format description keys share one scheme, "scheduler." plus the format name
     * plus "_description", so the PDF one evaluates to "scheduler.pdf_description".
     */
    public static final String SCHEDULER_HTML_DESCRIPTION = getSchedulerKey("html_description");
    public static final String SCHEDULER_PDF_DESCRIPTION = getSchedulerKey("pdf_description");
    public static final String SCHEDULER_CSV_DESCRIPTION = getSchedulerKey("csv_description");
    public static final String SCHEDULER_XLS_DESCRIPTION = getSchedulerKey("xls_description");
    public static final String SCHEDULER_RTF_DESCRIPTION = getSchedulerKey("rtf_description");
    public static final String SCHEDULER_CANNOT_START_REPORT = getSchedulerKey("cannot_start_report");
    public static final String SCHEDULER_UPDATED_PARAMETERS = getSchedulerKey("updated_parameters");
    public static final String SCHEDULER_CREATED_SCHEDULE = getSchedulerKey("created_schedule");
    public static final String SCHEDULER_NO_MORE_EXECUTIONS = getSchedulerKey("no_more_executions");
    public static final String SCHEDULER_WRONG_SCHEDULE_INTERVAL = getSchedulerKey("wrong_schedule_interval");
    public static final String SCHEDULER_NEXT_RUN_TIME_SCHEDULED = getSchedulerKey("next_run_time_scheduled");
    public static final String SCHEDULER_DATE_FORMAT = getSchedulerKey("date_format");
    public static final String SCHEDULER_SCHEDULE_IS_CREATED = getSchedulerKey("schedule_is_created");
    /**
     * Evaluates to "scheduler.error". The same suffix under the error builder gives "error.error",
     * so the prefix alone keeps the two keys apart.
     */
    public static final String SCHEDULER_ERROR = getSchedulerKey("error");
    public static final String SCHEDULER_ERROR_COUNT = getSchedulerKey("error_count");
    public static final String SCHEDULER_TOO_MANY_ERRORS = getSchedulerKey("too_many_errors");
    public static final String SCHEDULER_WAITING_BEFORE_NEXT_TRY = getSchedulerKey("waiting_before_next_try");
    public static final String SCHEDULER_FTP_TRANSFER_INITIATED = getSchedulerKey("ftp_transfer_initiated");
    public static final String SCHEDULER_FTP_TRANSFER_FAILED = getSchedulerKey("ftp_transfer_failed");
    public static final String SCHEDULER_STARTING_EXECUTION = getSchedulerKey("starting_execution");
    public static final String SCHEDULER_TRANSFER_RESULT = getSchedulerKey("transfer_result");
    public static final String SCHEDULER_RESULTS_ARE_READY = getSchedulerKey("results_are_ready");
    /**
     * The field says EMAILS but the suffix is singular: the key is
     * "scheduler.sent_email_successfully".
     */
    public static final String SCHEDULER_SENT_EMAILS_SUCCESSFULLY = getSchedulerKey("sent_email_successfully");
    public static final String SCHEDULER_NO_ATTACHMENT = getSchedulerKey("no_attachment");
    public static final String SCHEDULER_SENDING_RESULTS_TO = getSchedulerKey("sending_results_to");
    public static final String SCHEDULER_RESULTS_ARE_TOO_LARGE = getSchedulerKey("results_are_too_large");
    public static final String SCHEDULER_REPORT_RESULTS = getSchedulerKey("report_results");
    public static final String SCHEDULER_EXECUTION_ERROR = getSchedulerKey("execution_error");
    public static final String SCHEDULER_SCHEDULED_REPORT = getSchedulerKey("scheduled_report");


    /**
     * General key strings
     */
    public static final String FORMATTING_OUTPUT = getGeneralKey("status_formatting_output");
    /**
     * Status keys put "status_" inside the suffix, after the general prefix, so this one is
     * "general.status_report_cancelled" rather than a separate "status." category.
     */
    public static final String REPORT_CANCELLED = getGeneralKey("status_report_cancelled");
    public static final String EXECUTING_QUERY = getGeneralKey("status_executing_query");
    public static final String UPDATING_LIST = getGeneralKey("status_updating_list");
    public static final String WAITING_IN_QUEUE = getGeneralKey("status_waiting_in_queue");
    /**
     * Value is "general.status_compelete"; any text keyed for this entry must use that exact
     * spelling to be found.
     */
    public static final String COMPLETE = getGeneralKey("status_compelete");
    public static final String FILE_IS_READY = getGeneralKey("file_is_ready");
    public static final String REPORT_HAVE_NO_CONTACT_INFO = getGeneralKey("report_have_no_contact_info");
    public static final String CREATED_NEW_LIST = getGeneralKey("created_new_list");
    public static final String NO_CHANGES_IN_LIST = getGeneralKey("no_changes_in_list");
    public static final String RECORDS_WERE_INSERTED = getGeneralKey("records_were_inserted");
    public static final String RECORDS_WERE_UPDATED = getGeneralKey("records_were_updated");
    public static final String RECORDS_WERE_REMOVED = getGeneralKey("records_were_removed");
    public static final String DELETED = getGeneralKey("deleted");
    /**
     * A key like the others, "general.none"; it is not null and does not mark an absent value, so
     * it must not be compared against data to test for emptiness.
     */
    public static final String NONE = getGeneralKey("none");
    public static final String TOTAL = getGeneralKey("total");
    public static final String NO_REASON = getGeneralKey("no_reason");
    public static final String DEFAULT_SKILL = getGeneralKey("default_skill");
    public static final String AUTODIAL = getGeneralKey("autodial");
    public static final String INBOUND = getGeneralKey("inbound");
    public static final String OUTBOUND = getGeneralKey("outbound");
    public static final String CONTACT_FIELD = getGeneralKey("contact_field");
    /**
     * List status keys all start "general.list_status_", for example "general.list_status_final";
     * a status with no constant here can be given the same form only by adding a field, since the
     * general builder is private.
     */
    public static final String LIST_STATUS_FINAL = getGeneralKey("list_status_final");
    public static final String LIST_STATUS_NEW = getGeneralKey("list_status_new");
    public static final String LIST_STATUS_IN_PROGRESS = getGeneralKey("list_status_in_progress");
    public static final String LIST_STATUS_UNR_DNC = getGeneralKey("list_status_unr_dnc");
    public static final String LIST_STATUS_UNR_DND = getGeneralKey("list_status_unr_dnd");
    public static final String LIST_STATUS_UNR_MAX_ATTEMPTS = getGeneralKey("list_status_unr_max_attempts");
    public static final String LIST_STATUS_UNR_PROFILE = getGeneralKey("list_status_unr_profile");
    public static final String LIST_STATUS_UNDEFINED = getGeneralKey("list_status_undefined");
    /**
     * Suffix ends in "_str", so the key is "general.ready_for_calls_str", which differs from the
     * field name.
     */
    public static final String READY_FOR_CALLS = getGeneralKey("ready_for_calls_str");
    public static final String READY_FOR_VMS = getGeneralKey("ready_for_vms_str");
    /**
     * The field name is singular but the suffix is plural: the key is
     * "general.show_users_with_no_data".
     */
    public static final String SHOW_USER_WITH_NO_DATA = getGeneralKey("show_users_with_no_data");
    /**
     * Recording status keys take the form "general.recording_status_" plus the state, here
     * "general.recording_status_new".
     */
    public static final String RECORDING_STATUS_NEW = getGeneralKey("recording_status_new");
    public static final String RECORDING_STATUS_PROCESSING = getGeneralKey("recording_status_processing");
    public static final String RECORDING_STATUS_RETRYING = getGeneralKey("recording_status_retrying");
    public static final String RECORDING_STATUS_UPLOADED = getGeneralKey("recording_status_uploaded");
    public static final String RECORDING_STATUS_CANCELLED = getGeneralKey("recording_status_cancelled");
    public static final String INTERACTION_STATUS_OPEN = getGeneralKey("interaction_status_open");
    public static final String INTERACTION_STATUS_CLOSED = getGeneralKey("interaction_status_closed");
    /**
     * The three stitched keys differ only in their last word: "general.stitched_none",
     * "general.stitched_call" and "general.stitched_agent".
     */
    public static final String STITCHED_NONE = getGeneralKey("stitched_none");
    public static final String STITCHED_CALL = getGeneralKey("stitched_call");
    public static final String STITCHED_AGENT = getGeneralKey("stitched_agent");

    /**
     * Timezone key strings
     */
    public static final String ETC_GMT_12 = getTimezoneKey("etc_gmt12");
    /**
     * Each time-zone key is "timezone." plus a lowercase, underscore-joined suffix, here
     * "timezone.pacific_pago_pago".
     */
    public static final String PACIFIC_PAGO_PAGO = getTimezoneKey("pacific_pago_pago");
    public static final String PACIFIC_HONOLULU = getTimezoneKey("pacific_honolulu");
    public static final String AMERICA_ANCHORAGE = getTimezoneKey("america_anchorage");
    public static final String AMERICA_LOS_ANGELES = getTimezoneKey("america_los_angeles");
    public static final String AMERICA_TIJUANA = getTimezoneKey("america_tijuana");
    public static final String AMERICA_PHOENIX = getTimezoneKey("america_phoenix");
    public static final String AMERICA_MAZATLAN = getTimezoneKey("america_mazatlan");
    public static final String AMERICA_DENVER = getTimezoneKey("america_denver");
    public static final String AMERICA_REGINA = getTimezoneKey("america_regina");
    public static final String AMERICA_CHICAGO = getTimezoneKey("america_chicago");
    public static final String AMERICA_MONTERREY = getTimezoneKey("america_monterrey");
    public static final String AMERICA_BOGOTA = getTimezoneKey("america_bogota");
    public static final String AMERICA_NEW_YORK = getTimezoneKey("america_new_york");
    public static final String AMERICA_INDIANAPOLIS = getTimezoneKey("america_indianapolis");
    public static final String AMERICA_CARACAS = getTimezoneKey("america_caracas");
    public static final String AMERICA_ASUNCION = getTimezoneKey("america_asuncion");
    public static final String AMERICA_HALIFAX = getTimezoneKey("america_halifax");
    public static final String AMERICA_SANTO_DOMINGO = getTimezoneKey("america_santo_domingo");
    public static final String AMERICA_MANAUS = getTimezoneKey("america_manaus");
    public static final String AMERICA_ST_JOHNS = getTimezoneKey("america_st_johns");
    public static final String AMERICA_SAO_PAULO = getTimezoneKey("america_sao_paulo");
    public static final String AMERICA_BUENOS_AIRES = getTimezoneKey("america_buenos_aires");
    public static final String AMERICA_CAYENNE = getTimezoneKey("america_cayenne");
    public static final String AMERICA_MONTEVIDEO = getTimezoneKey("america_montevideo");
    public static final String AMERICA_SANTIAGO = getTimezoneKey("america_santiago");
    public static final String ATLANTIC_SOUTH_GEORGIA = getTimezoneKey("atlantic_south_georgia");
    public static final String ATLANTIC_AZORES = getTimezoneKey("atlantic_azores");
    public static final String ATLANTIC_CAPE_VERDE = getTimezoneKey("atlantic_cape_verde");
    public static final String AFRICA_CASABLANCA = getTimezoneKey("africa_casablanca");
    public static final String EUROPE_LONDON = getTimezoneKey("europe_london");
    /**
     * Evaluates to "timezone.utc", a text key and not a zone identifier that a time-zone API could
     * parse.
     */
    public static final String UTC = getTimezoneKey("utc");
    public static final String ATLANTIC_REYKJAVIK = getTimezoneKey("atlantic_reykjavik");
    public static final String EUROPE_BERLIN = getTimezoneKey("europe_berlin");
    public static final String EUROPE_PRAGUE = getTimezoneKey("europe_prague");
    public static final String EUROPE_PARIS = getTimezoneKey("europe_paris");
    public static final String EUROPE_BELGRADE = getTimezoneKey("europe_belgrade");
    public static final String AFRICA_LUANDA = getTimezoneKey("africa_luanda");
    public static final String AFRICA_WINDHOEK = getTimezoneKey("africa_windhoek");
    public static final String ASIA_AMMAN = getTimezoneKey("asia_amman");
    public static final String EUROPE_ATHENS = getTimezoneKey("europe_athens");
    public static final String ASIA_BEIRUT = getTimezoneKey("asia_beirut");
    public static final String AFRICA_CAIRO = getTimezoneKey("africa_cairo");
    public static final String AFRICA_HARARE = getTimezoneKey("africa_harare");
    public static final String EUROPE_HELSINKI = getTimezoneKey("europe_helsinki");
    public static final String EUROPE_ISTANBUL = getTimezoneKey("europe_istanbul");
    public static final String ASIA_JERUSALEM = getTimezoneKey("asia_jerusalem");
    public static final String EUROPE_KALININGRAD = getTimezoneKey("europe_kaliningrad");
    public static final String ASIA_BAGHDAD = getTimezoneKey("asia_baghdad");
    public static final String ASIA_RIYADH = getTimezoneKey("asia_riyadh");
    public static final String EUROPE_MOSCOW = getTimezoneKey("europe_moscow");
    public static final String AFRICA_NAIROBI = getTimezoneKey("africa_nairobi");
    public static final String ASIA_TEHRAN = getTimezoneKey("asia_tehran");
    public static final String ASIA_MUSCAT = getTimezoneKey("asia_muscat");
    public static final String ASIA_BAKU = getTimezoneKey("asia_baku");
    public static final String ASIA_TBILISI = getTimezoneKey("asia_tbilisi");
    public static final String ASIA_YEREVAN = getTimezoneKey("asia_yerevan");
    public static final String ASIA_KABUL = getTimezoneKey("asia_kabul");
    public static final String ASIA_YEKATERINBURG = getTimezoneKey("asia_yekaterinburg");
    public static final String ASIA_KARACHI = getTimezoneKey("asia_karachi");
    public static final String ASIA_TASHKENT = getTimezoneKey("asia_tashkent");
    public static final String ASIA_CALCUTTA = getTimezoneKey("asia_calcutta");
    public static final String ASIA_KATMANDU = getTimezoneKey("asia_katmandu");
    public static final String ASIA_NOVOSIBIRSK = getTimezoneKey("asia_novosibirsk");
    public static final String ASIA_DHAKA = getTimezoneKey("asia_dhaka");
    public static final String ASIA_RANGOON = getTimezoneKey("asia_rangoon");
    public static final String ASIA_BANGKOK = getTimezoneKey("asia_bangkok");
    public static final String ASIA_KRASNOYARSK = getTimezoneKey("asia_krasnoyarsk");
    public static final String ASIA_SHANGHAI = getTimezoneKey("asia_shanghai");
    public static final String ASIA_IRKUTSK = getTimezoneKey("asia_irkutsk");
    public static final String ASIA_ULAANBAATAR = getTimezoneKey("asia_ulaanbaatar");
    public static final String ASIA_SINGAPORE = getTimezoneKey("asia_singapore");
    public static final String AUSTRALIA_PERTH = getTimezoneKey("australia_perth");
    public static final String ASIA_TAIPEI = getTimezoneKey("asia_taipei");
    public static final String ASIA_TOKYO = getTimezoneKey("asia_tokyo");
    public static final String ASIA_SEOUL = getTimezoneKey("asia_seoul");
    public static final String ASIA_YAKUTSK = getTimezoneKey("asia_yakutsk");
    public static final String AUSTRALIA_ADELAIDE = getTimezoneKey("australia_adelaide");
    public static final String AUSTRALIA_DARWIN = getTimezoneKey("australia_darwin");
    public static final String AUSTRALIA_BRISBANE = getTimezoneKey("australia_brisbane");
    public static final String AUSTRALIA_SYDNEY = getTimezoneKey("australia_sydney");
    public static final String PACIFIC_GUAM = getTimezoneKey("pacific_guam");
    public static final String AUSTRALIA_HOBART = getTimezoneKey("australia_hobart");
    public static final String ASIA_VLADIVOSTOK = getTimezoneKey("asia_vladivostok");
    public static final String PACIFIC_GUADALCANAL = getTimezoneKey("pacific_guadalcanal");
    public static final String PACIFIC_NOUMEA = getTimezoneKey("pacific_noumea");
    public static final String PACIFIC_TARAWA = getTimezoneKey("pacific_tarawa");
    public static final String PACIFIC_FIJI = getTimezoneKey("pacific_fiji");
    public static final String PACIFIC_TONGATAPU = getTimezoneKey("pacific_tongatapu");
    public static final String PACIFIC_APIA = getTimezoneKey("pacific_apia");
    /**
     * Only the zones listed have constants; because getTimezoneKey is public, a key for another
     * suffix can be formed the same way, e.g. getTimezoneKey("europe_rome") gives
     * "timezone.europe_rome", whether or not text exists for it.
     */
    public static final String PACIFIC_KIRITIMATI = getTimezoneKey("pacific_kiritimati");

    /**
     * Error messages key strings
     */
    public static final String ERROR_INVALID_SUBREPORT = getErrorMessageKey("invalid_subreport");
    /**
     * The suffix drops the field's WHILE: the key is "error.parsing_template".
     */
    public static final String ERROR_WHILE_PARSING_TEMPLATE = getErrorMessageKey("parsing_template");
    public static final String ERROR_CANNOT_CREATE_TEMPLATE = getErrorMessageKey("creating_template");
    /**
     * Evaluates to "error.storage_size"; the suffix is much shorter than the field name, so match
     * on the value, not on words from the name.
     */
    public static final String ERROR_CANNOT_CHECK_STORAGE_SIZE = getErrorMessageKey("storage_size");
    public static final String ERROR_CANNOT_CREATE_REPORT_CONTEXT = getErrorMessageKey("report_context_creating");
    public static final String ERROR_EXECUTE_DB_QUERY = getErrorMessageKey("execute_db_query");
    public static final String ERROR_CREATE_DB_QUERY = getErrorMessageKey("create_db_query");
    public static final String ERROR_PREPARE_DB_QUERY = getErrorMessageKey("prepare_db_query");
    public static final String ERROR_REPORT_PROCESSING = getErrorMessageKey("report_processing");
    public static final String ERROR_IO_REPORT_PROCESSING = getErrorMessageKey("io_report_processing");
    public static final String ERROR_EMPTY_REPORT = getErrorMessageKey("empty_report");
    public static final String ERROR_LIST_UPDATE = getErrorMessageKey("list_update");
    public static final String ERROR_CHOOSE_OTHER_FORMAT = getErrorMessageKey("choose_other_format");
    public static final String ERROR_CANCELLED_DUE_TO_TIMEOUT = getErrorMessageKey("cancelled_due_to_timeout");
    /**
     * Evaluates to "error.error", the generic entry in the error category.
     */
    public static final String ERROR_ERROR = getErrorMessageKey("error");
    public static final String ERROR_EXCEEDED_MAX_DATA = getErrorMessageKey("exceeded_max_data");
    public static final String ERROR_EXCEEDED_MAX_COLUMN = getErrorMessageKey("exceeded_max_column");
    public static final String ERROR_REPORT_WITH_ID_NOT_FOUND = getErrorMessageKey("report_with_id_not_found");
    public static final String ERROR_CREATING_FOLDER = getErrorMessageKey("creating_folder");
    public static final String ERROR_FOLDER_ALREADY_EXISTS = getErrorMessageKey("folder_already_exists");
    public static final String ERROR_FOLDER_NOT_EMPTY = getErrorMessageKey("folder_not_empty");
    public static final String ERROR_FOLDER_NOT_ACCESSIBLE = getErrorMessageKey("folder_not_accessible");
    public static final String ERROR_FEATURE_IS_UNAVAILABLE = getErrorMessageKey("feature_is_unavailable");
    public static final String ERROR_NOT_POSSIBLE_TO_REMOVE_FOLDER = getErrorMessageKey("not_possible_to_remove_folder");
    public static final String ERROR_FOLDER_NOT_FOUND = getErrorMessageKey("folder_not_found");
    public static final String ERROR_CANNOT_ACCESS_REPORT = getErrorMessageKey("cannot_access_report");
    public static final String ERROR_REPORT_ALREADY_EXISTS = getErrorMessageKey("report_already_exists");
    public static final String ERROR_CANNOT_MOVE_REPORT = getErrorMessageKey("cannot_move_report");
    public static final String ERROR_CANNOT_FIND_FOLDER = getErrorMessageKey("cannot_find_folder");
    public static final String ERROR_CANNOT_FIND_REPORT = getErrorMessageKey("cannot_find_report");
    public static final String ERROR_NO_RIGHTS_USING_REPORT = getErrorMessageKey("no_rights_using_report");
    public static final String ERROR_CANNOT_SAVE_REPORT = getErrorMessageKey("cannot_save_report");
    public static final String ERROR_FOLDER_WITH_ID_NOT_FOUND = getErrorMessageKey("folder_with_id_not_found");
    public static final String ERROR_SCHEDULES_ACCESS = getErrorMessageKey("schedules_access");
    public static final String ERROR_FOLDER_IS_NOT_ACCESSIBLE = getErrorMessageKey("folder_is_not_accessible");
    public static final String ERROR_RESULT_NOT_FOUND = getErrorMessageKey("result_not_found");
    public static final String ERROR_DOMAIN_IS_NOT_SELECTED = getErrorMessageKey("domain_is_not_selected");
    public static final String ERROR_FAILED_TO_RUN_REPORT = getErrorMessageKey("failed_to_run_report");
    public static final String ERROR_REPORT_NOT_FOUND = getErrorMessageKey("report_not_found");
    public static final String ERROR_REPORT_CANNOT_BE_REMOVED = getErrorMessageKey("report_cannot_be_removed");
    public static final String ERROR_CANNOT_LOAD_CANNED_REPORTS = getErrorMessageKey("cannot_load_canned_reports");
    public static final String ERROR_NO_COLUMNS_SELECTED_TO_SHOW = getErrorMessageKey("no_columns_selected_to_show");
    public static final String ERROR_NO_COLUMNS_SELECTED_TO_SHOW_SUMMARY = getErrorMessageKey("no_columns_selected_to_show_summary");
    public static final String ERROR_PERCENT_COUNT_WAS_IGNORED = getErrorMessageKey("percent_count_was_ignored");
    public static final String ERROR_CANNOT_GROUP_BY_FIELD = getErrorMessageKey("cannot_group_by_field");
    public static final String ERROR_CANNOT_GROUP_BY_SUMMARY_FIELD = getErrorMessageKey("cannot_group_by_summary_field");
    public static final String ERROR_CANNOT_ORDER_BY_FIELD = getErrorMessageKey("cannot_order_by_field");
    public static final String ERROR_REPORT_IS_NOT_READY_YET = getErrorMessageKey("report_is_not_ready_yet");
    public static final String ERROR_PAGE_IS_NOT_READY = getErrorMessageKey("page_is_not_ready");
    public static final String ERROR_CANNOT_GET_PAGE_DATA = getErrorMessageKey("cannot_get_page_data");
    public static final String ERROR_CANNOT_ACCESS_MAIL_SERVICE = getErrorMessageKey("cannot_access_mail_service");
    public static final String ERROR_CANNOT_CREATE_MESSAGE = getErrorMessageKey("cannot_create_message");
    public static final String ERROR_CANNOT_SEND_MAIL_TO = getErrorMessageKey("cannot_send_mail_to");
    public static final String ERROR_GETTING_MESSAGE_PARTS = getErrorMessageKey("getting_message_parts");
    public static final String ERROR_CRM_ID_COLUMN_IS_NOT_FOUND = getErrorMessageKey("crm_id_column_is_not_found");
    public static final String ERROR_CANNOT_FIND_REPORT_DATA_SOURCE = getErrorMessageKey("cannot_find_report_data_source");
    public static final String ERROR_CANNOT_OPEN_DATA_SOURCE = getErrorMessageKey("cannot_open_data_source");
    public static final String ERROR_CANNOT_RETRIEVE_DATA_SOURCE_LIST = getErrorMessageKey("cannot_retrieve_data_source_list");
    public static final String ERROR_CANNOT_CHANGE_DATA_SOURCE = getErrorMessageKey("cannot_change_data_source");
    public static final String ERROR_CANNOT_FIND_DATA_SOURCE = getErrorMessageKey("cannot_find_data_source");
    public static final String ERROR_CANNOT_RETRIEVE_LIST_OF_CRITERIA = getErrorMessageKey("cannot_retrieve_list_of_criteria");
    public static final String ERROR_SPECIFY_LAYOUT = getErrorMessageKey("specify_layout");
    /**
     * The key is "error.data_source_is_not_spacified", spelled exactly as the literal; stored text
     * must use that spelling to be found.
     */
    public static final String ERROR_DATA_SOURCE_IS_NOT_SPECIFIED = getErrorMessageKey("data_source_is_not_spacified");
    public static final String ERROR_REPORT_KIND_IS_NOT_SPECIFIED = getErrorMessageKey("report_kind_is_not_specified");
    public static final String ERROR_SCHEDULES_ARE_POSSIBLE_FOR_CUSTOMER = getErrorMessageKey("schedules_are_possible_for_customer");
    public static final String ERROR_FAILED_TO_GET_REPORT_FOLDERS = getErrorMessageKey("failed_to_get_report_folders");
    public static final String ERROR_CUSTOM_REPORTS_LIMIT_EXCEEDED = getErrorMessageKey("custom_reports_limit_exceeded");
    public static final String ERROR_WRONG_SCHEDULE_SPECIFIED = getErrorMessageKey("wrong_schedule_specified");
    public static final String ERROR_WRONG_PARTITION_FOR_SCHEDULE = getErrorMessageKey("wrong_partition_for_schedule");
    public static final String ERROR_WRONG_USER_FOR_SCHEDULE = getErrorMessageKey("wrong_user_for_schedule");
    public static final String ERROR_CANNOT_ACCESS_SCHEDULE_ANOTHER_PARTITION = getErrorMessageKey("cannot_access_schedule_another_partition");
    public static final String ERROR_CANNOT_TAKE_OWNERSHIP_SCHEDULE = getErrorMessageKey("cannot_take_ownership_schedule");
    public static final String ERROR_CANNOT_ACCESS_SCHEDULE_ANOTHER_USER = getErrorMessageKey("cannot_access_schedule_another_user");
    public static final String ERROR_CANNOT_GET_SCHEDULE = getErrorMessageKey("cannot_get_schedule");
    public static final String ERROR_CANNOT_LOAD_SCHEDULES = getErrorMessageKey("cannot_load_schedules");
    public static final String ERROR_CANNOT_REMOVE_SCHEDULE = getErrorMessageKey("cannot_remove_schedule");
    public static final String ERROR_CANNOT_UPDATE_SCHEDULE = getErrorMessageKey("cannot_update_schedule");
    public static final String ERROR_SCHEDULES_LIMIT_EXCEEDED = getErrorMessageKey("schedules_limit_exceeded");
    public static final String ERROR_CANNOT_CREATE_SCHEDULE = getErrorMessageKey("cannot_create_schedule");
    public static final String ERROR_INCORRECT_FILTER_EXPRESSION = getErrorMessageKey("incorrect_filter_expression");
    public static final String ERROR_LIST_OF_VALUES_IS_NOT_AVAILABLE_FOR = getErrorMessageKey("list_of_values_is_not_available_for");
    public static final String ERROR_BETWEEN_IS_NOT_IMPLEMENTED_FOR = getErrorMessageKey("between_is_not_implemented_for");
    public static final String ERROR_PIVOT_FIELD_CANNOT_BE_AGGREGATED = getErrorMessageKey("pivot_field_cannot_be_aggregated");
    public static final String ERROR_PIVOT_FIELD_NOT_FOUND = getErrorMessageKey("pivot_field_not_found");
    public static final String ERROR_PIVOT_REPORT_SHOULD_HAVE_SUMMARY_FIELDS = getErrorMessageKey("pivot_report_should_have_summary_fields");
    public static final String ERROR_LIST_UPDATER_IS_NOT_CREATED = getErrorMessageKey("list_updater_is_not_created");
    public static final String ERROR_SUM_SERVICE_IS_NOT_AVAILABLE = getErrorMessageKey("sum_service_is_not_available");
    public static final String ERROR_ACTION_IS_NOT_DEFINED = getErrorMessageKey("action_is_not_defined");
    /**
     * The suffix itself starts with "error_", so the full key reads
     * "error.error_while_execute_list_update".
     */
    public static final String ERROR_ERROR_WHILE_EXECUTE_LIST_UPDATE = getErrorMessageKey("error_while_execute_list_update");
    public static final String ERROR_LIST_IS_NOT_FOUND = getErrorMessageKey("list_is_not_found");
    public static final String ERROR_CANNOT_GET_LIST_FROM_DB = getErrorMessageKey("cannot_get_list_from_db");
    public static final String ERROR_LIST_NAME_IS_NOT_DEFINED = getErrorMessageKey("list_name_is_not_defined");
    public static final String ERROR_LIST_NAME_IS_INCORRECT = getErrorMessageKey("list_name_is_incorrect");
    public static final String ERROR_LIST_ALREADY_EXISTS = getErrorMessageKey("list_already_exists");
    public static final String ERROR_CANNOT_CREATE_LIST = getErrorMessageKey("cannot_create_list");
    public static final String ERROR_CANNOT_FIND_LIST = getErrorMessageKey("cannot_find_list");
    public static final String ERROR_CANNOT_GET_LIST = getErrorMessageKey("cannot_get_list");
    public static final String ERROR_LIST_ID_IS_NOT_DEFINED = getErrorMessageKey("list_id_is_not_defined");
    public static final String ERROR_ONE_DATE_TIME_FIELD_FOR_CHART = getErrorMessageKey("one_date_time_field_for_chart");
    public static final String ERROR_ONE_DATA_FIELD_FOR_CHART = getErrorMessageKey("one_data_field_for_chart");
    public static final String ERROR_ONE_GROUPING_FIELD_FOR_CHART = getErrorMessageKey("one_grouping_field_for_chart");
    public static final String ERROR_GROUPING_FIELDS_SHOULD_BE_SPECIFIED = getErrorMessageKey("grouping_fields_should_be_specified");
    public static final String ERROR_TIME_FIELD_SHOULD_BE_SPECIFIED = getErrorMessageKey("time_field_should_be_specified");
    public static final String ERROR_NUMBER_FIELD_SHOULD_BE_SPECIFIED = getErrorMessageKey("number_field_should_be_specified");
    public static final String ERROR_EXCEPTION_WHILE_GETTING_REPORT_DATA = getErrorMessageKey("exception_while_getting_report_data");
    public static final String ERROR_ABSENT_RECORD_COUNTER_FIELD = getErrorMessageKey("absent_record_counter_field");
    public static final String ERROR_WRONG_CHART_PARAMETERS = getErrorMessageKey("wrong_chart_parameters");
    /**
     * The field name and suffix differ in spelling; the key built is
     * "error.counter_cannot_be_used_in_matrix".
     */
    public static final String ERROR_COUNER_CANNOT_BE_USER_IN_MATRIX = getErrorMessageKey("counter_cannot_be_used_in_matrix");
    public static final String ERROR_EXCEPTION_GETTING_REPORT_ROWS_COUNT = getErrorMessageKey("exception_getting_report_rows_count");
    public static final String ERROR_FAILED_TO_BUILD_REPORT_TEMPLATE = getErrorMessageKey("failed_to_build_report_template");
    public static final String ERROR_STOP_REQUEST = getErrorMessageKey("stop_request");
    public static final String ERROR_NO_AVAILABLE_REPORT_SERVICES = getErrorMessageKey("no_available_report_services");
    public static final String ERROR_PUT_VALUES_FOR_FTP = getErrorMessageKey("put_values_for_ftp");
    public static final String ERROR_INTERNAL_ERROR = getErrorMessageKey("internal_error");
    /**
     * The suffix is singular: "error.exception_sending_result", and the next key extends it to
     * "error.exception_sending_result_to_mail".
     */
    public static final String ERROR_EXCEPTION_SENDING_RESULTS = getErrorMessageKey("exception_sending_result");
    public static final String ERROR_EXCEPTION_SENDING_RESULTS_TO_MAIL = getErrorMessageKey("exception_sending_result_to_mail");
    /**
     * Last error key; a new error constant added here should use getErrorMessageKey so that it
     * gets the "error." prefix like the rest.
     */
    public static final String ERROR_EXECUTION_HAS_BEEN_INTERRUPTED = getErrorMessageKey("execution_has_been_interrupted");

    /**
     * Report Export key strings
     */
    public static final String REPORT_EXPORT_START = getReportExportKey("start");
    /**
     * Export keys use the "report_export." prefix, so this evaluates to "report_export.end".
     */
    public static final String REPORT_EXPORT_END = getReportExportKey("end");
    public static final String REPORT_EXPORT_ALL = getReportExportKey("all");
    public static final String REPORT_EXPORT_AND = getReportExportKey("and");
    /**
     * Evaluates to "report_export.or", the word joining export filter conditions alongside the
     * "and" key above.
     */
    public static final String REPORT_EXPORT_OR = getReportExportKey("or");
    public static final String REPORT_EXPORT_REPORT_CRITERIA = getReportExportKey("report_criteria");
    public static final String REPORT_EXPORT_ADVANCED_FILTERS = getReportExportKey("advanced_filters");
    /**
     * The field says FILTER but the suffix says output: the key is
     * "report_export.output_conditions".
     */
    public static final String REPORT_EXPORT_FILTER_CONDITIONS = getReportExportKey("output_conditions");

    /**
     * Formatting key strings
     */
    public static final String FORMATTING_TIME = getFormattingKey("timeStrFormat");
    /**
     * Formatting suffixes are camelCase and the builder keeps their case, so this key is
     * "formatting.weekStrFormat", not a lowercase form.
     */
    public static final String FORMATTING_WEEK = getFormattingKey("weekStrFormat");
    public static final String FORMATTING_DAY = getFormattingKey("dayStrFormat");
    public static final String FORMATTING_HOUR = getFormattingKey("hourStrFormat");
    public static final String FORMATTING_DATETIME = getFormattingKey("dateTimeStrFormat");
    public static final String FORMATTING_DATETIME_MS = getFormattingKey("dateTimeMsStrFormat");
    public static final String FORMATTING_DATE_AND_TIME = getFormattingKey("dateAndTimeStrFormat");
    /**
     * This suffix lacks the "Str" seen in its neighbours: the key is
     * "formatting.timePeriodFormat".
     */
    public static final String FORMATTING_TIME_PERIOD = getFormattingKey("timePeriodFormat");
    public static final String FORMATTING_PERCENT = getFormattingKey("percentStrFormat");
    public static final String FORMATTING_DOUBLE = getFormattingKey("doubleStrFormat");
    /**
     * Evaluates to "formatting.longStrFormat"; like the other formatting keys it names a format
     * entry and holds no pattern itself.
     */
    public static final String FORMATTING_LONG = getFormattingKey("longStrFormat");


    /**
     * Condition Type Key Strings
     */
    public static final String CONDITION_TYPE_EQ_DISPLAY = getConditionTypeDisplayKey("eq");
    /**
     * Display keys are "condition_type.display." plus a short code, here
     * "condition_type.display.ne"; the builder is public so other code can form the key from a
     * code at run time.
     */
    public static final String CONDITION_TYPE_NE_DISPLAY = getConditionTypeDisplayKey("ne");
    public static final String CONDITION_TYPE_LT_DISPLAY = getConditionTypeDisplayKey("lt");
    public static final String CONDITION_TYPE_GT_DISPLAY = getConditionTypeDisplayKey("gt");
    public static final String CONDITION_TYPE_LE_DISPLAY = getConditionTypeDisplayKey("le");
    public static final String CONDITION_TYPE_GE_DISPLAY = getConditionTypeDisplayKey("ge");
    public static final String CONDITION_TYPE_IN_DISPLAY = getConditionTypeDisplayKey("in");
    public static final String CONDITION_TYPE_NOT_IN_DISPLAY = getConditionTypeDisplayKey("not_in");
    public static final String CONDITION_TYPE_BETWEEN_DISPLAY = getConditionTypeDisplayKey("between");
    public static final String CONDITION_TYPE_LIKE_DISPLAY = getConditionTypeDisplayKey("like");
    /**
     * Codes of more than one word use underscores, giving "condition_type.display.not_like".
     */
    public static final String CONDITION_TYPE_NOT_LIKE_DISPLAY = getConditionTypeDisplayKey("not_like");

    /**
     * Description keys reuse the same codes as the display keys but take a different middle
     * segment: "condition_type.description.eq" against "condition_type.display.eq".
     */
    public static final String CONDITION_TYPE_EQ_DESCRIPTION = getConditionTypeDescriptionKey("eq");
    public static final String CONDITION_TYPE_NE_DESCRIPTION = getConditionTypeDescriptionKey("ne");
    public static final String CONDITION_TYPE_LT_DESCRIPTION = getConditionTypeDescriptionKey("lt");
    public static final String CONDITION_TYPE_GT_DESCRIPTION = getConditionTypeDescriptionKey("gt");
    public static final String CONDITION_TYPE_LE_DESCRIPTION = getConditionTypeDescriptionKey("le");
    public static final String CONDITION_TYPE_GE_DESCRIPTION = getConditionTypeDescriptionKey("ge");
    public static final String CONDITION_TYPE_IN_DESCRIPTION = getConditionTypeDescriptionKey("in");
    public static final String CONDITION_TYPE_NOT_IN_DESCRIPTION = getConditionTypeDescriptionKey("not_in");
    public static final String CONDITION_TYPE_BETWEEN_DESCRIPTION = getConditionTypeDescriptionKey("between");
    public static final String CONDITION_TYPE_LIKE_DESCRIPTION = getConditionTypeDescriptionKey("like");
    /**
     * The display and description groups cover the same eleven codes, so each code has both a
     * label key and a description key.
     */
    public static final String CONDITION_TYPE_NOT_LIKE_DESCRIPTION = getConditionTypeDescriptionKey("not_like");

    /**
     * List key strings
     */

    public static final String LIST_LAST_CALL_TIMESTAMP_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS") + "last_call_timestamp_suffix";

    /**
     * Builds "ListDS.field_name." and appends the suffix, giving
     * "ListDS.field_name.last_disposition_suffix". These keys share the namespace of ListDS field
     * display names, so a field named the same as one of these suffixes would map to the same key.
     */
    public static final String LIST_LAST_DISPOSITION_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS") + "last_disposition_suffix";

    /**
     * Evaluates to "ListDS.field_name.last_disposition_timestamp_suffix"; it extends the key above
     * with "timestamp" inside the suffix.
     */
    public static final String LIST_LAST_DISPOSITION_TIMESTAMP_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS") + "last_disposition_timestamp_suffix";

    public static final String LIST_LAST_UPDATE_TIMESTAMP_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS") + "last_update_timestamp_suffix";

    public static final String LIST_DIAL_ATTEMPTS_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS") + "dial_attempts_suffix";

    /**
     * The concatenation spans two lines but is one expression, run once at class initialization:
     * "ListDS.field_name.max_dial_attempts_reached_suffix".
     */
    public static final String LIST_MAX_DIAL_ATTEMPTS_REACHED_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS")
            + "max_dial_attempts_reached_suffix";

    /**
     * Evaluates to "ListDS.field_name.reset_count_suffix".
     */
    public static final String LIST_RESET_COUNT_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS") + "reset_count_suffix";

    /**
     * Last list key, "ListDS.field_name.consideration_time_suffix"; each list key ends in
     * "_suffix" inside the suffix literal itself.
     */
    public static final String LIST_CONSIDERATION_TIME_SUFFIX = getFieldDisplayNameKeyPrefix("ListDS")
            + "consideration_time_suffix";

    /**
     * Text message key strings
     */
    public static final String TEXT_ACCEPTED_BY_USER = getGeneralKey("text_accepted_by_user");
    /**
     * Text message keys sit under their own heading but use the general builder, so this is
     * "general.text_rejected_by_user" and shares the "general." space with the status keys.
     */
    public static final String TEXT_REJECTED_BY_USER = getGeneralKey("text_rejected_by_user");
    public static final String TEXT_ENGAGED_BY_AGENT = getGeneralKey("text_engaged_by_agent");
    public static final String TEXT_WITHDRAWN_BY_AGENT = getGeneralKey("text_withdrawn_by_agent");
    /**
     * Evaluates to "general.text_declined_by_agent".
     */
    public static final String TEXT_DECLINED_BY_AGENT = getGeneralKey("text_declined_by_agent");

    /**
     * Key string builders
     */
    private static String getGeneralKey(String key) {
        // Prepends "general." with no check or trimming; a null argument yields "general.null"
        // through Java string concatenation. Field initializers above call this method during
        // class initialization, which works because it reads no static field; a builder that read
        // a static field declared later would see null at that point.
        return "general." + key;
    }

    /**
     * Public, unlike the general builder, so other code can form time-zone keys directly, e.g.
     * getTimezoneKey("asia_tokyo") returns "timezone.asia_tokyo".
     */
    public static String getTimezoneKey(String key) {
        return "timezone." + key;
    }

    /**
     * Prepends "error."; private, so error keys outside this class come only from the constants
     * above.
     */
    private static String getErrorMessageKey(String key) {
        return "error." + key;
    }

    /**
     * Prepends "scheduler."; for example the suffix "note" yields "scheduler.note".
     */
    private static String getSchedulerKey(String key) {
        return "scheduler." + key;
    }

    /**
     * Prepends "report_export."; for example "and" yields "report_export.and".
     */
    private static String getReportExportKey(String key) {
        return "report_export." + key;
    }

    /**
     * Prepends "formatting." and keeps the suffix's case, so "dayStrFormat" yields
     * "formatting.dayStrFormat".
     */
    private static String getFormattingKey(String key) {
        return "formatting." + key;
    }

    /**
     * Prepends "condition_type.display." to a condition code; "between" gives
     * "condition_type.display.between".
     */
    public static String getConditionTypeDisplayKey(String type) {
        return "condition_type.display." + type;
    }

    /**
     * Same scheme with "description" in the middle; "in" gives "condition_type.description.in".
     */
    public static String getConditionTypeDescriptionKey(String type) {
        return "condition_type.description." + type;
    }

    /**
     * Uses an underscore, not a dot, after the prefix: getAggregatesKey("sum") returns
     * "aggregates_sum". A prefix search for "aggregates_" also matches the header keys below.
     */
    public static String getAggregatesKey(String aggr) {
        return "aggregates_" + aggr;
    }

    /**
     * Also underscore-joined: getAggregatesHeaderKey("sum") returns "aggregates_header_sum". The
     * aggregate name is appended as given, with no case change.
     */
    public static String getAggregatesHeaderKey(String aggr) {
        return "aggregates_header_" + aggr;
    }

    /**
     * Base for every data-source key: appends a dot to the data source name. The four prefix
     * builders and the two report keys below all route through it, so changing the separator here
     * changes all six at once, along with the list constants.
     */
    private static String getReportPrefix(String dsName) {
        return dsName + ".";
    }

    /**
     * Returns a prefix ending in a dot, to which callers append a field name:
     * getFieldDisplayNameKeyPrefix("ListDS") gives "ListDS.field_name.".
     */
    public static String getFieldDisplayNameKeyPrefix(String dsName) {
        return getReportPrefix(dsName) + "field_name.";
    }

    /**
     * Returns a prefix, e.g. "ListDS.field_description." for "ListDS"; the field name is added by
     * the caller.
     */
    public static String getFieldDescKeyPrefix(String dsName) {
        return getReportPrefix(dsName) + "field_description.";
    }

    /**
     * Prefix for criterion names under a data source, e.g. "ListDS.criteria_name."; note the
     * plural "criteria" in the segment.
     */
    public static String getCriterionNameKeyPrefix(String dsName) {
        return getReportPrefix(dsName) + "criteria_name.";
    }

    /**
     * Prefix for criterion descriptions, e.g. "ListDS.criteria_description.".
     */
    public static String getCriterionDescKeyPrefix(String dsName) {
        return getReportPrefix(dsName) + "criteria_description.";
    }

    /**
     * Not scoped to a data source: getChartKey("x") returns "chart_name.x" whatever report uses
     * it.
     */
    public static String getChartKey(String key) {
        return "chart_name." + key;
    }

    /**
     * Also unscoped: the argument follows "chart_metrics.", so "x" yields "chart_metrics.x".
     */
    public static String getChartMetricsKey(String key) {
        return "chart_metrics." + key;
    }

    /**
     * Returns a full key rather than a prefix: getReportNameKey("ListDS") gives
     * "ListDS.report_name", which differs from the fixed "scheduler.report_name" constant.
     */
    public static String getReportNameKey(String dsName) {
        return getReportPrefix(dsName) + "report_name";
    }

    /**
     * Full key for a data source's description, e.g. "ListDS.report_description".
     */
    public static String getReportDescKey(String dsName) {
        return getReportPrefix(dsName) + "report_description";
    }

    /**
     * Prepends "skip_reason." to the given reason key, so "x" yields "skip_reason.x"; as with the
     * other builders, a null argument yields "skip_reason.null".
     */
    public static String getSkipReasonKey(String reasonKey) {
        return "skip_reason." + reasonKey;
    }

}
