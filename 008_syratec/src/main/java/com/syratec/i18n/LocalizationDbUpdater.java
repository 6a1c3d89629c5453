/*
 * Brings one domain's localization rows in line with its source data, either as a full sync or as
 * a duplicate cleanup. The static entry points build a single-use instance and call run, which
 * opens one Statement and keeps it in the shared field stmt for every helper. A full sync first
 * loads the partition, database names and language pointer for the domain. It then prunes and
 * inserts text_key rows for each object type, collecting them in newTextkeyItems, and writes
 * translation rows from the localized JSON config for every language of the domain. The other mode
 * only merges duplicate text_key rows and deletes duplicate translation rows, then returns.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Instances are built only through the static factories and are meant for one run, because fields
 * such as newTextkeyItems and stmt are filled during run and never reset.
 */
public class LocalizationDbUpdater {

    /**
     * Used as the locale tag looked up in the lang table, while sqlInsertDefaulLangTempl writes
     * the same tag as a literal, so both have to change together.
     */
    private static final String DEFAULT_LANG = "en-US";

    /**
     * Only the first row is read by getIdsAndNames. Because domain_settings is joined on its id
     * equal to the domain id, domainId also serves as the domain_settings_fk value in every other
     * query here.
     */
    private static final String sqlSelectFlagsTempl =
            "select p.id partition_id, p.account_fk account_id, p.db_name, p.ds_name, dse.lang_fk "
            + "\nfrom `partition` p"
            + "\njoin `partition_domains` pd on pd.partition_fk=p.id"
            + "\njoin `domain` d on d.id=pd.domain_fk"
            + "\njoin `extents` ex on ex.account_fk=p.account_fk"
            + "\njoin `domain_settings` dse on dse.id=d.id"
            + "\nwhere d.id=%d";

    /**
     * Removes this domain's text_key rows of one object type whose object_id no longer exists in
     * the source table. It must run after the matching translation delete, because that delete
     * finds its rows through these keys.
     */
    private static final String sqlDeleteUnusedTextKeysForDomainTempl = "delete from text_key where domain_settings_fk=%d and object_type='%s' and object_id not in (select source_table.id from %s source_table)";
    /**
     * Uses the same criteria as the text_key delete, so the translations of the keys that are
     * about to disappear go first.
     */
    private static final String sqlDeleteUnusedTranslationsForDomainTempl = "delete from translation where text_key_fk in ( select id from text_key tk where domain_settings_fk=%d and object_type='%s' and object_id not in ( select source_table.id from %s source_table) )";

    /**
     * Global variant with no domain filter, so it prunes text_key rows of this object type across
     * all domains.
     */
    private static final String sqlDeleteUnusedTextKeysTempl = "delete from text_key where object_type='%s' and object_id not in (select source_table.id from %s source_table)";
    /**
     * Global counterpart of the domain-scoped translation delete, with no domain_settings_fk
     * filter.
     */
    private static final String sqlDeleteUnusedTranslationsTempl = "delete from translation where text_key_fk in ( select id from text_key tk where tk.object_type='%s' and tk.object_id not in ( select source_table.id from %s source_table) )";

    /**
     * Columns are read by position in getTranslationItems: 1 id, 2 value, 3 previous_value, 4
     * text_key_fk.
     */
    private static final String sqlSelectTranslationTempl = "select id, value, previous_value, text_key_fk from translation where lang_fk = %d";
    
    /**
     * Every select template yields the same row shape, read by position in insertNewTextKeys: 1
     * object id, 2 lookup name, 3 object field, 4 type literal, 5 text_key id, which is NULL when
     * the left join finds no key. The three %s take type, table, type; for example "cdr_call_type"
     * with type CALL_TYPE gives one NAME row per call type, with no domain filter.
     */
    private static final String sqlSelectTempl = "select source_table.id, source_table.name, 'NAME' as objfield, '%s' as objtype, \n tk.id \nfrom %s source_table \nleft join text_key tk on tk.object_field='NAME' \nand tk.object_type='%s' and source_table.id=tk.object_id";

    /**
     * Same as sqlSelectTempl, except that the first %s names the column used as the lookup name.
     * IVR module types pass "typename" here.
     */
    private static final String sqlSelectNameTempl = "select source_table.id, source_table.%s, 'NAME' as objfield, '%s' as objtype, \n tk.id \nfrom %s source_table \nleft join text_key tk on tk.object_field='NAME' \nand tk.object_type='%s' and source_table.id=tk.object_id";    

    /**
     * Selects objects owned by this domain plus shared ones whose domain_fk is NULL, with a single
     * NAME field each. The trailing %d is the domain id.
     */
    private static final String sqlSelectNameForDomainTempl = "select source_table.id, source_table.name, _latin1'NAME' as objfield, '%s' as objtype, \n tk.id \nfrom %s source_table \nleft join text_key tk on tk.object_field=_latin1'NAME' \nand tk.object_type='%s' and source_table.id=tk.object_id \nwhere \n (source_table.domain_fk=%d or source_table.domain_fk is null) \n";

    /**
     * Like the NAME variant, but the description column becomes the lookup name and the field is
     * DESCRIPTION, so translation lookup keys on the description text.
     */
    private static final String sqlSelectDescriptionForDomainTempl = "select source_table.id, source_table.description, _latin1'DESCRIPTION' as objfield, '%s' as objtype, \n tk.id \nfrom %s source_table \nleft join text_key tk on tk.object_field=_latin1'DESCRIPTION' \nand tk.object_type='%s' and source_table.id=tk.object_id \nwhere \n (source_table.domain_fk=%d or source_table.domain_fk is null) \n";

    /**
     * The cross join yields two rows per object, NAME and DESCRIPTION, and each gets its own
     * text_key; object 7 gives (7, name, NAME) and (7, name, DESCRIPTION). %1$s reuses the first
     * argument, so only five arguments are passed: type, table, column, id, column.
     */
    private static final String sqlSelectCrossJoinForTempl = "select \nsource_table.id, source_table.name, xj.objfield, '%s' as objtype, \ntk.id \nfrom %s source_table \ncross join (select _latin1'NAME' as objfield union all select _latin1'DESCRIPTION') as xj \nleft join text_key tk \non tk.object_id=source_table.id and tk.object_field=xj.objfield and tk.object_type='%1$s'\n where source_table.%s=%d or source_table.%s is null";

    /**
     * These names are spliced directly into SQL by String.format, so each must be a valid table
     * name or parenthesized derived table.
     */
    private static final String DISPOSITION_SOURCE_TABLE_NAME            = "pd_disposition";
    private static final String REASON_CODE_SOURCE_TABLE_NAME            = "reason_code";
    private static final String FIELD_VIEW_SOURCE_TABLE_NAME             = "field_view";
    private static final String CAMPAIGN_VIEW_SOURCE_TABLE_NAME          = "pd_campaign";
    private static final String LIST_SOURCE_TABLE_NAME                   = "pd_list";
    private static final String SKILL_SOURCE_TABLE_NAME                  = "user_group";    
    private static final String INTERACTION_TYPE_TABLE_NAME              = "interaction_type";
    private static final String MEDIA_SOURCE_TABLE_NAME                  = "media_source";
    private static final String MEDIA_VENDOR_TABLE_NAME                  = "media_vendor";
    /**
     * A derived table that renames country_name to name, so that templates reading source_table.id
     * and source_table.name work unchanged.
     */
    private static final String COUNTRY_NAME_TABLE_NAME                  = "(select id, country_name as name from country_code)";

    //special case, - mix of domain (custom) and global (non-custom) skills:
    private static final String sqlSelectSkillTempl = 
            "select \n"
            + "ug.id, ug.name, xj.objfield, '" + I18nObjectType.SKILL.toString() + "' as objtype, \n"
            + "tk.id \n"
            + "from user_group ug \n"
            + "cross join (select _latin1'NAME' as objfield union all select _latin1'DESCRIPTION') as xj \n"
            + "left join text_key tk \n"
            + "on tk.object_id=ug.id and tk.object_field=xj.objfield and tk.object_type='" + I18nObjectType.SKILL.toString() + "'\n";
        
    private static final String CALL_TYPE_SOURCE_TABLE_NAME              = "cdr_call_type";

    private static final String EVENT_TYPE_SOURCE_TABLE_NAME             = "event_type";

    private static final String MEDIA_TYPE_SOURCE_TABLE_NAME             = "cdr_media_type";

    private static final String SEGMENT_TYPE_SOURCE_TABLE_NAME           = "cdr_event_type";

    private static final String IVR_MODULE_TYPE_SOURCE_TABLE_NAME        = "ivr_module_types";

    private static final String OUTREACH_IND_SOURCE_TABLE_NAME           = "outreach_ind";

    private static final String WORK_ITEM_STATUS_SOURCE_TABLE_NAME       = "work_item_status";

    private static final String CONNECTOR_SOURCE_TABLE_NAME              = "connector";
    
    private static final String SPEED_DIAL_TABLE_NAME                    = "speed_dial";
    
    /**
     * Both %d take partitionId. Ids from crm_field_info and crm_number_info share one object type,
     * so an id present in either table keeps its text_key.
     */
    private static final String CONTACT_FIELD_SOURCE_TABLE_NAME          = "(select id,name from crm_field_info where partition_fk=%d union all select id,name from crm_number_info where partition_fk=%d)";

    
    /**
     * Followed by one parenthesized tuple per missing key, with tuples joined by commas in
     * insertNewTextKeys.
     */
    private static final String sqlInsertNewTextKeyPrefix =
            "insert into text_key (id, object_field, object_id, object_type, domain_settings_fk) values ";

    /**
     * The lang string is escaped before formatting; the domain id is numeric.
     */
    private static final String sqlSelectLangId =
            "select id from lang where domain_settings_fk = %d and locale_id = '%s'";



    /**
     * MySQL insert-with-set form. The id comes from customerIdFactory, so this only works after
     * run has created the factory.
     */
    private static final String sqlInsertDefaulLangTempl =
            "insert into lang set id = %d, domain_settings_fk = %d, locale_id = 'en-US'";



    /**
     * Upper bound on tuples per multi-row statement in both insertNewTextKeys and
     * updateTranslatedObjects; 600 new tuples, for example, become batches of 256, 256 and 88.
     */
    private static final int SQL_LINES_THRESHOLD = 256;

    private long domainId             = 0L;
    /**
     * Set by getIdsAndNames and used by the disposition and contact field queries, so
     * getSyncResourceItems must run after it.
     */
    private long partitionId          = 0L;
    private String dbName               = "";
    private String dsName               = "";
    /**
     * Null means domain_settings.lang_fk was NULL when read. run then sets it to the default
     * language.
     */
    private Long domainLangId          = null;
    private Connection conn            = null;
    /**
     * Valid only inside run's try block, which closes it. Running another query on it closes any
     * ResultSet still open on it, so loops that write while reading use a separate Statement.
     */
    private Statement stmt             = null; //WARNING: NOT thread-safe!!!


    private Logger log;

    /**
     * Created in run from dsName and dbName, so it is null until getIdsAndNames has run. It
     * supplies ids for new lang, text_key and translation rows.
     */
    protected IdGen customerIdFactory;

    //this map's state is to be calculated ONCE per each domain so that multiple different locales can be processed after it
    private Map<Long, TextkeyItem> newTextkeyItems = new HashMap<>();

    /**
     * When true, run skips the sync and only removes duplicates, which need nothing but domainId.
     */
    private boolean removeDuplicatesMode = false;


    /**
     * Private: the only callers are sync and removeDuplicates, which each call run once.
     */
    private LocalizationDbUpdater(long domainId, Connection conn) {
        this.domainId  = domainId;
        this.conn = conn;
        this.log = Logger.getLogger(LocalizationDbUpdater.class);
    }
    
    /**
     * Full sync: loads the domain data, prunes and inserts text_key rows, writes translations for
     * each language, and sets a default language if none is set.
     */
    public static void sync(long domainId, Connection conn) throws Exception {
        LocalizationDbUpdater ldbUpdater = new LocalizationDbUpdater(domainId, conn);      
        ldbUpdater.run();
    }

    /**
     * Cleanup only. The flag makes run merge duplicate text keys and then drop duplicate
     * translations.
     */
    public static void removeDuplicates(long domainId, Connection conn) throws Exception {
        LocalizationDbUpdater ldbUpdater = new LocalizationDbUpdater(domainId, conn);
        ldbUpdater.setRemoveDuplicatesMode(true);

        ldbUpdater.run();
    }


    /**
     * Any SQLException raised inside the try, from any step and not only from creating the
     * statement, is rethrown wrapped in a plain Exception.
     */
    public void run() throws Exception {

        try (Statement stmtLocal = conn.createStatement()) {
            // assign to stmt field
            stmt = stmtLocal;

            // Duplicate text keys go first, because merging repoints their translations to one key
            // and can leave several translations for the same key and language, which the second
            // step removes.
            if (removeDuplicatesMode) {
                // just remove duplicate text_key and translation records and exit
                removeDuplicateTextKeys();
                removeDuplicateTranslations();
                return;
            }

            // Must precede everything below: it supplies dsName and dbName for the id factory,
            // partitionId for the resource queries, and domainLangId for the final check.
            getIdsAndNames();

            //getting customer Id Factory (factory to generate ids in dedicated accounts)
            customerIdFactory = IdFactory.getFactoryForDB(new DBInfo(dsName, dbName));

            // Key is the lang row id, used directly as lang_fk for translations.
            Map<Long, Locale> languages = getLangsForDomain();
            if (0 == languages.size()) {
                //add default language "en-US"
                addDefaultLang();
                //re-get languages, as we probably have added one
                languages = getLangsForDomain();
            }

            // Must run before the language loop, because it fills newTextkeyItems, which every
            // language then reads.
            syncTextKeys();

            // Each language walks the whole of newTextkeyItems and loads its own existing
            // translations.
            for (Map.Entry<Long, Locale> e : languages.entrySet()) {
                updateTranslatedObjects(e.getValue(), e.getKey());
            }

            //if the domain has no language set, point lang_fk to the record with locale_id=en-US
            if (null == domainLangId) {
                setDomainDefaultLanguage(DEFAULT_LANG);
            }
        } catch (SQLException e) {
            throw new Exception("Could not create Statement for Connection", e);
        }
    }


    //adds en-US to lang table
    private void addDefaultLang() throws SQLException {
        // Stays 0 if the id factory fails, which is the id shown in the log message.
        long defaultLangId = 0;
        try {
            // The id comes from the account's own database through the factory, not from the
            // database's auto-increment.
            defaultLangId = customerIdFactory.getIdFor("Locale");
            SqlUtil.executeLoggedUpdate(stmt, String.format(sqlInsertDefaulLangTempl, defaultLangId, domainId), log);
        } catch (SQLException e) {
            log.error(String.format("Could not insert %s lang for domain %d (id=%d) ", DEFAULT_LANG, domainId, defaultLangId), e);
            throw e;
        }
    }


    private void setRemoveDuplicatesMode(boolean v) {
        this.removeDuplicatesMode = v;
    }

    //get language id for a given lang string, null if the domain doesn't have it
    private Long getLangId(String lang) throws SQLException {
        // Returns the first matching row's id, or null when the domain has no lang row for that
        // tag.
        Long langId = null;
        try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, String.format(sqlSelectLangId, domainId, SqlUtil.escapeSQL(lang)), log)) {
            if (rs.next()) {
                langId = rs.getLong(1);
            }
        } catch (SQLException e) {
            log.error(String.format("Could not get %s lang id for domain %d", lang, domainId), e);
            throw e;
        }
        return langId;
    }

    /**
     * Always looks up DEFAULT_LANG. It throws IllegalArgumentException when that row is missing,
     * which cannot happen in run right after addDefaultLang succeeded.
     */
    private void setDomainDefaultLanguage(String langToSet) throws Exception {
        //check that "en-US" exists in the 'lang' table
        Long defaultLangId = getLangId(DEFAULT_LANG);
        if (null == defaultLangId) {
            throw new IllegalArgumentException("Could not find \"" + DEFAULT_LANG + "\" in language table");
        }

        // Points the domain at the default lang row; domainLangId is then updated so the in-memory
        // value matches the database.
        String sqlNewDefaultLang = String.format("update `domain_settings` set `lang_fk`=%d where `id` = %d", defaultLangId, domainId);
        SqlUtil.executeLoggedUpdate(stmt, sqlNewDefaultLang, log);
        domainLangId = defaultLangId;//update value for memory copy of dbrecord
    }

    //key = lang_id
    private Map<Long, Locale> getLangsForDomain() throws IllegalArgumentException, SQLException {
        // Returns an empty map when the domain has no lang rows, which makes run insert the
        // default language.
        Map<Long, Locale> languages = new HashMap<>();
        String sqlLanguages         = String.format("select id, locale_id from lang where domain_settings_fk=%d", domainId);
        try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, sqlLanguages, log)) {
            while (rs.next()) {
                // forLanguageTag does not throw on a malformed tag; it yields a Locale whose tag
                // may be "und".
                Locale loc = Locale.forLanguageTag(rs.getString(2));
                if (loc.toLanguageTag() == "und") {
                    // If thrown, this aborts the whole run, since nothing between here and the
                    // caller catches IllegalArgumentException.
                    throw new IllegalArgumentException("Five9 does not support requested locale: " + rs.getString(2));
                }
                languages.put(rs.getLong(1), loc);
            }
            return languages;
        } catch (SQLException e) {
            throw e;//nothing interesting to add to SQLException
        }
    }


    //fills in text_key table with new items and removes unused ones
    private void syncTextKeys() throws Exception {
        String sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName;
        // Resources are processed in list order, and each one finishes its deletes and inserts
        // before the next starts.
        List<SyncResourceItem> syncResourceitems = getSyncResourceItems();

        for (SyncResourceItem item : syncResourceitems) {
            sqlDeleteUnusedTextKeys      = item.getSqlDeleteUnusedTextKeys();
            sqlDeleteUnusedTranslations  = item.getSqlDeleteUnusedTranslations();
            objectType                   = item.getObjectType();
            sourceTableName              = item.getSourceTableName();
            // Failures here are only logged, so the sync continues even if stale keys remain.
            deleteUnusedTextKeyAndTranslation(sqlDeleteUnusedTranslations, sqlDeleteUnusedTextKeys, objectType, sourceTableName);

            sqlSelectResource          = item.getSqlSelectResource();
            objectType                 = item.getObjectType();
            // Runs after the delete, so newTextkeyItems is built from the pruned table.
            insertNewTextKeys(sqlSelectResource, objectType);
        }
    }
    
    
    //inserts missing text_key records and updates newTextkeyItems collection
    private void insertNewTextKeys(String sqlSelectTempl, String objectType) throws Exception {

        long rsObjectId;
        long rsTextKeyId;
        String rsObjectName;
        String rsObjectField;
        boolean textKeyNotExists;
        boolean hasNewValue = false;
        StringBuilder sbSqlInsertNewTextKeys = new StringBuilder();
        int linesAdded                       = 0;
        List<String> sqlLines                = new LinkedList<>();

        try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, sqlSelectTempl, log)) {
            while (rs.next()) {
                rsObjectId        = rs.getLong(1);
                rsObjectName      = rs.getString(2);
                rsObjectField     = rs.getString(3);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing key from a
                // real one.
                rsTextKeyId       = rs.getLong(5);
                textKeyNotExists  = rs.wasNull();

                if (textKeyNotExists) {
                    //generate an id for the new text_key record
                    rsTextKeyId  = customerIdFactory.getIdFor("TextKey");

                    // The first tuple of each batch carries the INSERT prefix; later ones are
                    // joined with a comma.
                    if (hasNewValue) {
                        sbSqlInsertNewTextKeys.append(",\n");                    
                    } else {                    
                        hasNewValue = true;
                        sbSqlInsertNewTextKeys.append(sqlInsertNewTextKeyPrefix).append("\n");
                    }
                    sbSqlInsertNewTextKeys.append(
                            String.format("(%d, '%s', %d, '%s', %d)", rsTextKeyId, SqlUtil.escapeSQL(rsObjectField), rsObjectId, SqlUtil.escapeSQL(objectType), domainId));
                } 

                // Recorded for existing and new keys alike. The name may be null, in which case
                // findFieldInJson later finds no translation.
                newTextkeyItems.put(rsTextKeyId, new TextkeyItem(objectType, rsObjectName, rsObjectField));
                // Counts every row read, not only new tuples, so a batch is closed every 256 rows
                // and holds at most 256 tuples.
                linesAdded++;

                if (linesAdded >= SQL_LINES_THRESHOLD) {
                    linesAdded = 0;
                    // A block of rows that all had keys produces no statement.
                    if (hasNewValue) {
                        sqlLines.add(sbSqlInsertNewTextKeys.toString());
                    }
                    hasNewValue = false;
                    sbSqlInsertNewTextKeys = new StringBuilder();
                }

            }

        } catch (SQLException e) {
            throw new Exception("Error when getting a list of existing and new TextKeys", e);
        }

        // Flushes the last partial batch, which may be the only one.
        if (hasNewValue) {
            sqlLines.add(sbSqlInsertNewTextKeys.toString());
        }

        try {
            for (String el : sqlLines) {
                // If a batch fails, the batches already executed are not undone by this method.
                SqlUtil.executeLoggedUpdate(stmt, el, log);
            }
            log.debug("Successfully inserted new text_keys for " + objectType + " in " + sqlLines.size() + " batches.");

        } catch (SQLException e) {
            throw new Exception("attempt to insert new records in text_key has failed for " + objectType, e);
        }

        // sqlLines is empty only when every row already had a key.
        if (0 == sqlLines.size()) {
            log.debug("No new records in text_key for " + objectType);
        }
    }

    
    /**
     * Each delete fails independently and is only logged. The translation delete runs first
     * because its subquery finds rows through the text_key rows the second delete removes.
     */
    private void deleteUnusedTextKeyAndTranslation(String sqlDeleteTranslations, String sqlDeleteTextKey, String objectType, String sourceTableName) throws Exception{
        
        try {
            SqlUtil.executeLoggedUpdate(stmt, sqlDeleteTranslations, log);
        } catch (SQLException e) {
            log.error("attempt to delete all records in translation table that are linked to text_key records that has object_type equal to " + objectType + " and are linked by object_id to non-existent id in " + sourceTableName + " table, was failed.", e);
        }
    
        try {
            SqlUtil.executeLoggedUpdate(stmt, sqlDeleteTextKey, log);
        } catch (SQLException e) {
            log.error("attempt to delete all records in text_key table that has object_type equal to " + objectType + " and are linked by object_id to non-existent id in " + sourceTableName + " table, was failed.", e);
        }        
    }

    /**
     * Groups this domain's text_key rows by type, field and object id where more than one exists.
     * Column 1 (labelled max_id) is the smallest id, which is kept; column 2 lists the group's ids
     * ascending; column 3 lists the translation ids of all keys in the group. An SQLException is
     * logged and stops the remaining groups.
     */
    private void removeDuplicateTextKeys() {
        String sql = "select (select min(t.id) from text_key t "
                + "  where t.domain_settings_fk=tk.domain_settings_fk and t.object_type=tk.object_type "
                + "  and t.object_field=tk.object_field and t.object_id=tk.object_id) as max_id, "
                + "(select group_concat(t.id order by t.id separator ',') from text_key t where "
                + "t.domain_settings_fk=tk.domain_settings_fk and t.object_type=tk.object_type "
                + "and t.object_field=tk.object_field and t.object_id=tk.object_id) as list_tk, "
                + "(select group_concat(tr.id order by t.id separator ',') from text_key t "
                + "left join translation tr on tr.text_key_fk=t.id where "
                + "t.domain_settings_fk=tk.domain_settings_fk and t.object_type=tk.object_type "
                + "and t.object_field=tk.object_field and t.object_id=tk.object_id) as list_tr, "
                + "tk.object_type as object_type, tk.object_field as object_field, tk.object_id as object_id "
                + "from "
                + " (select tk2.domain_settings_fk, tk2.object_type, tk2.object_field, tk2.object_id "
                + " from text_key tk2 where tk2.domain_settings_fk=" + domainId + " group by 1,2,3,4 having count(tk2.id)>1) as tk";
        log.debug("Selecting duplicate text keys, sql: " + sql);

        try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, sql, log)) {
            while (rs.next()) {
                Long id = rs.getLong(1);
                String textKeys = rs.getString(2);
                log.debug("The following duplicate text keys were found for id=" + id
                        + ": object_type=" + rs.getString(4)
                        + ", object_field=" + rs.getString(5)
                        + ", object_id=" + rs.getLong(6)
                        + ", list_ids=" + textKeys);
                // The first listed id equals the kept minimum, so everything after the first comma
                // is deleted: "12,40,57" keeps 12 and deletes "40,57".
                String affectedTextKeys = textKeys.substring(textKeys.indexOf(',') + 1);

                // A separate Statement is needed because executing on stmt would close the
                // ResultSet being iterated.
                try (Statement statement = conn.createStatement()) {
                    // Runs before the delete, so no translation still references a deleted key. If
                    // no key in the group has a translation, the list is null and "in (null)"
                    // matches nothing.
                    mergeTranslations(statement, id, rs.getString(3));
                    deleteTextKeys(statement, affectedTextKeys);
                }
            }
        } catch (SQLException e) {
            log.error("Error while removing duplicate text_keys", e);
        }
    }

    /**
     * Finds this domain's translation groups with the same key and language more than once. It
     * keeps the largest id and lists the ids in descending order, so the first element is the one
     * kept.
     */
    private void removeDuplicateTranslations() {
        String sql = "select max(tr.id) as max_id, "
                + "(select group_concat(t.id order by t.id desc separator ',') from translation t "
                + "where t.text_key_fk=tr.text_key_fk and t.lang_fk=tr.lang_fk) as list, "
                + "tr.text_key_fk as text_key, tr.lang_fk as lang "
                + "from translation tr "
                + "join text_key tk on tk.id=tr.text_key_fk "
                + "where tk.domain_settings_fk=" + domainId + " "
                + "group by tr.text_key_fk, tr.lang_fk "
                + "having count(tr.id)>1";
        log.debug("Selecting duplicate translations, sql: " + sql);

        try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, sql, log)) {
            while (rs.next()) {
                String allKeys = rs.getString(2);
                log.debug("The following duplicate translations were found for id=" + rs.getLong(1)
                        + ": text_key=" + rs.getLong(3)
                        + ", lang_fk=" + rs.getLong(4)
                        + ", list_ids=" + allKeys);

                try (Statement statement = conn.createStatement()) {
                    // "91,55,30" keeps 91 and deletes "55,30"; a separate Statement keeps the
                    // outer ResultSet open.
                    deleteTranslations(statement, allKeys.substring(allKeys.indexOf(',') + 1));
                }
            }
        } catch (SQLException e) {
            log.error("Error while removing duplicate translations", e);
        }
    }

    /**
     * keys is a comma-separated id list inserted verbatim into the IN clause.
     */
    private void mergeTranslations(Statement statement, Long textKeyId, String keys) throws SQLException {
        String sql = "update translation set text_key_fk=" + textKeyId + " where id in (" + keys + ")";
        log.debug("Going to set text_key_fk=" + textKeyId + " for some translations, sql: " + sql);
        SqlUtil.executeLoggedUpdate(statement, sql, log);
    }

    private void deleteTextKeys(Statement statement, String keys) throws SQLException {
        // The domain filter limits the delete to this domain's keys, matching the grouping query.
        String sql = "delete from text_key where domain_settings_fk=" + domainId + " and id in (" + keys + ")";
        log.debug("Going to delete some text_keys, sql: " + sql);
        SqlUtil.executeLoggedUpdate(statement, sql, log);
    }

    private void deleteTranslations(Statement statement, String keys) throws SQLException {
        // No domain filter here; the ids come from a query already restricted to this domain.
        String sql = "delete from translation where id in (" + keys + ")";
        log.debug("Going to delete some translations, sql: " + sql);
        SqlUtil.executeLoggedUpdate(statement, sql, log);
    }

        
    /**
     * Builds one SyncResourceItem per object type, whose order is the order syncTextKeys processes
     * them. It reads partitionId and domainId, so it must run after getIdsAndNames. Types owned by
     * a domain or partition use the domain-scoped deletes, while global lookup tables use the
     * unfiltered deletes.
     */
    private List<SyncResourceItem> getSyncResourceItems() {
        List<SyncResourceItem> syncResourceItems = new ArrayList<>();
        SyncResourceItem dispositionResource, reasonCodeResource, 
                fieldviewResource, campaignResource, listResource, skillResource, 
                callTypeResource, eventTypeResource, mediaTypeResource, segmentTypeResource, 
                ivrModuleTypeResource, outreachIndResource, workItemStatusResource,
                connectorResource, speedDialResource, contactFieldResource, 
                interactionTypeResource, mediaVendorResource, mediaSourceResource, countryNameResource;

        String sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName, forColumn, tableName;
        
        // Dispositions are selected by partition, with shared ones included, and get NAME and
        // DESCRIPTION keys, but their pruning is scoped by domain.
        forColumn                    = "partition_fk";
        sqlSelectResource            = String.format(sqlSelectCrossJoinForTempl, I18nObjectType.DISPOSITION.toString(), DISPOSITION_SOURCE_TABLE_NAME, forColumn, partitionId, forColumn);
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.DISPOSITION.toString(), DISPOSITION_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.DISPOSITION.toString(), DISPOSITION_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.DISPOSITION.toString();
        sourceTableName              = DISPOSITION_SOURCE_TABLE_NAME;
        dispositionResource          = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(dispositionResource);

        sqlSelectResource            = String.format(sqlSelectNameForDomainTempl, I18nObjectType.REASON_CODE.toString(), REASON_CODE_SOURCE_TABLE_NAME, I18nObjectType.REASON_CODE.toString(), domainId);
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.REASON_CODE.toString(), REASON_CODE_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.REASON_CODE.toString(), REASON_CODE_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.REASON_CODE.toString();
        sourceTableName              = REASON_CODE_SOURCE_TABLE_NAME;
        reasonCodeResource           = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(reasonCodeResource);

        // Field views are a global table: every row is selected and pruning runs across all
        // domains, while new keys are inserted with this domain's id. The left join does not check
        // domain_settings_fk, so a key created for any domain counts as existing.
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.FIELD_VIEW.toString(), FIELD_VIEW_SOURCE_TABLE_NAME, I18nObjectType.FIELD_VIEW.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.FIELD_VIEW.toString(), FIELD_VIEW_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.FIELD_VIEW.toString(), FIELD_VIEW_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.FIELD_VIEW.toString();
        sourceTableName              = FIELD_VIEW_SOURCE_TABLE_NAME;
        fieldviewResource            = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(fieldviewResource);        

        // Campaigns are filtered by domain_fk, with shared rows included, and get NAME and
        // DESCRIPTION keys.
        forColumn                    = "domain_fk";
        sqlSelectResource            = String.format(sqlSelectCrossJoinForTempl, I18nObjectType.CAMPAIGN.toString(), CAMPAIGN_VIEW_SOURCE_TABLE_NAME, forColumn, domainId, forColumn);
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.CAMPAIGN.toString(), CAMPAIGN_VIEW_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.CAMPAIGN.toString(), CAMPAIGN_VIEW_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.CAMPAIGN.toString();
        sourceTableName              = CAMPAIGN_VIEW_SOURCE_TABLE_NAME;
        campaignResource             = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(campaignResource);

        // Lists use the domain-filtered NAME template, so the fourth argument is domainId.
        sqlSelectResource            = String.format(sqlSelectNameForDomainTempl, I18nObjectType.LIST.toString(), LIST_SOURCE_TABLE_NAME, I18nObjectType.LIST.toString(), domainId);
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.LIST.toString(), LIST_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.LIST.toString(), LIST_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.LIST.toString();
        sourceTableName              = LIST_SOURCE_TABLE_NAME;
        listResource                 = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(listResource);        

        // The skill select takes no arguments; skills are always fully selected with both fields,
        // and pruning is global.
        sqlSelectResource            = sqlSelectSkillTempl;
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.SKILL.toString(), SKILL_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.SKILL.toString(), SKILL_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.SKILL.toString();
        sourceTableName              = SKILL_SOURCE_TABLE_NAME;
        skillResource                = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(skillResource);
        
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.CALL_TYPE.toString(), CALL_TYPE_SOURCE_TABLE_NAME, I18nObjectType.CALL_TYPE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.CALL_TYPE.toString(), CALL_TYPE_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.CALL_TYPE.toString(), CALL_TYPE_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.CALL_TYPE.toString();
        sourceTableName              = CALL_TYPE_SOURCE_TABLE_NAME;
        callTypeResource             = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(callTypeResource);

        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.EVENT_TYPE.toString(), EVENT_TYPE_SOURCE_TABLE_NAME, I18nObjectType.EVENT_TYPE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.EVENT_TYPE.toString(), EVENT_TYPE_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.EVENT_TYPE.toString(), EVENT_TYPE_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.EVENT_TYPE.toString();
        sourceTableName              = EVENT_TYPE_SOURCE_TABLE_NAME;
        eventTypeResource            = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(eventTypeResource);

        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.MEDIA_TYPE.toString(), MEDIA_TYPE_SOURCE_TABLE_NAME, I18nObjectType.MEDIA_TYPE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.MEDIA_TYPE.toString(), MEDIA_TYPE_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.MEDIA_TYPE.toString(), MEDIA_TYPE_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.MEDIA_TYPE.toString();
        sourceTableName              = MEDIA_TYPE_SOURCE_TABLE_NAME;
        mediaTypeResource            = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(mediaTypeResource);

        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.SEGMENT_TYPE.toString(), SEGMENT_TYPE_SOURCE_TABLE_NAME, I18nObjectType.SEGMENT_TYPE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.SEGMENT_TYPE.toString(), SEGMENT_TYPE_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.SEGMENT_TYPE.toString(), SEGMENT_TYPE_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.SEGMENT_TYPE.toString();
        sourceTableName              = SEGMENT_TYPE_SOURCE_TABLE_NAME;
        segmentTypeResource          = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(segmentTypeResource);

        // IVR module types read their lookup name from the typename column instead of name.
        sqlSelectResource            = String.format(sqlSelectNameTempl, "typename", I18nObjectType.IVR_MODULE_TYPE.toString(), IVR_MODULE_TYPE_SOURCE_TABLE_NAME, I18nObjectType.IVR_MODULE_TYPE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.IVR_MODULE_TYPE.toString(), IVR_MODULE_TYPE_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.IVR_MODULE_TYPE.toString(), IVR_MODULE_TYPE_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.IVR_MODULE_TYPE.toString();
        sourceTableName              = IVR_MODULE_TYPE_SOURCE_TABLE_NAME;
        ivrModuleTypeResource        = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(ivrModuleTypeResource);

        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.OUTREACH_IND.toString(), OUTREACH_IND_SOURCE_TABLE_NAME, I18nObjectType.OUTREACH_IND.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.OUTREACH_IND.toString(), OUTREACH_IND_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.OUTREACH_IND.toString(), OUTREACH_IND_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.OUTREACH_IND.toString();
        sourceTableName              = OUTREACH_IND_SOURCE_TABLE_NAME;
        outreachIndResource          = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(outreachIndResource);

        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.WORK_ITEM_STATUS.toString(), WORK_ITEM_STATUS_SOURCE_TABLE_NAME, I18nObjectType.WORK_ITEM_STATUS.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.WORK_ITEM_STATUS.toString(), WORK_ITEM_STATUS_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.WORK_ITEM_STATUS.toString(), WORK_ITEM_STATUS_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.WORK_ITEM_STATUS.toString();
        sourceTableName              = WORK_ITEM_STATUS_SOURCE_TABLE_NAME;
        workItemStatusResource       = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(workItemStatusResource);
        
        // Connectors are filtered by domain_fk like campaigns, with NAME and DESCRIPTION keys.
        forColumn                    = "domain_fk";
        sqlSelectResource            = String.format(sqlSelectCrossJoinForTempl, I18nObjectType.CONNECTOR.toString(), CONNECTOR_SOURCE_TABLE_NAME, forColumn, domainId, forColumn);
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.CONNECTOR.toString(), CONNECTOR_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.CONNECTOR.toString(), CONNECTOR_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.CONNECTOR.toString();
        sourceTableName              = CONNECTOR_SOURCE_TABLE_NAME;
        connectorResource            = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(connectorResource);

        // Speed dials get only a DESCRIPTION key, and their description text is the lookup key
        // into the JSON config.
        sqlSelectResource            = String.format(sqlSelectDescriptionForDomainTempl, I18nObjectType.SPEED_DIAL.toString(), SPEED_DIAL_TABLE_NAME, I18nObjectType.SPEED_DIAL.toString(), domainId);
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.SPEED_DIAL.toString(), SPEED_DIAL_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.SPEED_DIAL.toString(), SPEED_DIAL_TABLE_NAME);
        objectType                   = I18nObjectType.SPEED_DIAL.toString();
        sourceTableName              = SPEED_DIAL_TABLE_NAME;
        speedDialResource            = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(speedDialResource);

        // The derived table is built first so the select and both deletes use the same
        // partition-filtered id set.
        tableName                    = String.format(CONTACT_FIELD_SOURCE_TABLE_NAME, partitionId, partitionId);
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.CONTACT_FIELD.toString(), tableName, I18nObjectType.CONTACT_FIELD.toString());
        // Deletion here uses the CONTACT_FIELD object type, like the select and insert, limited
        // to this domain because the source table is filtered by partition.
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysForDomainTempl, domainId, I18nObjectType.CONTACT_FIELD.toString(), tableName);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsForDomainTempl, domainId, I18nObjectType.CONTACT_FIELD.toString(), tableName);
        objectType                   = I18nObjectType.CONTACT_FIELD.toString();
        sourceTableName              = tableName;
        contactFieldResource         = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(contactFieldResource);
        
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.INTERACTION_TYPE.toString(), INTERACTION_TYPE_TABLE_NAME, I18nObjectType.INTERACTION_TYPE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.INTERACTION_TYPE.toString(), INTERACTION_TYPE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.INTERACTION_TYPE.toString(), INTERACTION_TYPE_TABLE_NAME);
        objectType                   = I18nObjectType.INTERACTION_TYPE.toString();
        sourceTableName              = INTERACTION_TYPE_TABLE_NAME;
        interactionTypeResource      = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(interactionTypeResource);
        
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.MEDIA_SOURCE.toString(), MEDIA_SOURCE_TABLE_NAME, I18nObjectType.MEDIA_SOURCE.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.MEDIA_SOURCE.toString(), MEDIA_SOURCE_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.MEDIA_SOURCE.toString(), MEDIA_SOURCE_TABLE_NAME);
        objectType                   = I18nObjectType.MEDIA_SOURCE.toString();
        sourceTableName              = MEDIA_SOURCE_TABLE_NAME;
        mediaSourceResource          = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(mediaSourceResource);
        
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.MEDIA_VENDOR.toString(), MEDIA_VENDOR_TABLE_NAME, I18nObjectType.MEDIA_VENDOR.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.MEDIA_VENDOR.toString(), MEDIA_VENDOR_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.MEDIA_VENDOR.toString(), MEDIA_VENDOR_TABLE_NAME);
        objectType                   = I18nObjectType.MEDIA_VENDOR.toString();
        sourceTableName              = MEDIA_VENDOR_TABLE_NAME;
        mediaVendorResource          = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(mediaVendorResource);
        
        // Country names come from the renaming derived table and are pruned globally.
        sqlSelectResource            = String.format(sqlSelectTempl, I18nObjectType.COUNTRY_NAME.toString(), COUNTRY_NAME_TABLE_NAME, I18nObjectType.COUNTRY_NAME.toString());
        sqlDeleteUnusedTextKeys      = String.format(sqlDeleteUnusedTextKeysTempl, I18nObjectType.COUNTRY_NAME.toString(), COUNTRY_NAME_TABLE_NAME);
        sqlDeleteUnusedTranslations  = String.format(sqlDeleteUnusedTranslationsTempl, I18nObjectType.COUNTRY_NAME.toString(), COUNTRY_NAME_TABLE_NAME);
        objectType                   = I18nObjectType.COUNTRY_NAME.toString();
        sourceTableName              = COUNTRY_NAME_TABLE_NAME;
        countryNameResource          = new SyncResourceItem(sqlSelectResource, sqlDeleteUnusedTextKeys, sqlDeleteUnusedTranslations, objectType, sourceTableName);
        syncResourceItems.add(countryNameResource);
        
        return syncResourceItems;
    }

    //get domain-specific flags (partitionId etc.)
    private void getIdsAndNames() throws Exception {
        // Columns are read by label, so the aliases in sqlSelectFlagsTempl must stay in step with
        // these names.
        try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, String.format(sqlSelectFlagsTempl, domainId), log)) {
            if (rs.next()) {
                partitionId    = rs.getLong("partition_id");
                dbName         = rs.getString("db_name");
                dsName         = rs.getString("ds_name");
                domainLangId   = rs.getLong("lang_fk");
                // getLong gives 0 for NULL, so wasNull restores null and run can detect a domain
                // without a language.
                if (rs.wasNull()) {
                    domainLangId = null;
                }
            } else {
                // No row means the domain lacks a partition, account extent or settings row, and
                // the sync stops before any change.
                throw new Exception(String.format("Could not found partition/domain/account ids and flags for domain %d", domainId));
            }
        } catch (SQLException e) {
            throw new Exception(String.format("Could not found partition/domain/account ids and flags for domain %d", domainId), e);
        }
    }

    // contains key=text_key.id, value = translation record
    //from all strings that are in translation table for this lang_id
    private Map<Long, TranslationItem> getTranslationItems(Long languageId, Locale loc) throws Exception {
        // Keyed by text_key_fk. If a key has two rows for this language, the later row in the
        // result replaces the earlier one.
        Map<Long, TranslationItem> translationItems  = new HashMap<>();
        try (ResultSet rsTr = SqlUtil.executeLoggedQuery(stmt, String.format(sqlSelectTranslationTempl, languageId), log)) {

            while (rsTr.next()) {
                translationItems.put(rsTr.getLong(4), new TranslationItem(rsTr.getLong(1), rsTr.getString(2), rsTr.getString(3)));
            }

        } catch (SQLException e) {
            throw new Exception("Error when getting translations for " + loc.toLanguageTag(), e);
        }
        return translationItems;
    }

    private LocalizedConfig getLocalizedConfig(Locale loc) {
        LocalizedConfig config = null;
        try {
            // Failure to load the config for a locale aborts the run after logging, because the
            // exception is rethrown.
            config = LocalizationUtils.getLocalizedConfig(loc);
        } catch (IllegalArgumentException e) {
            log.error("The JSON resource for [" + loc.toLanguageTag() + "] hasn't been found or read: " + e.getMessage());
            throw e;
        }
        return config;
    }

    //1. get Translation per given LangId
    //2. find to text_key db items corresponding to each newly added to textkey table item
    //3. insert/change translation - depending on if translation has already had that item
    //loc is here to provide better logging
    private void updateTranslatedObjects(Locale loc, long languageId) throws Exception {

        // For each recorded text key, looks up the JSON entry by object type and lookup name,
        // picks the name or description text, and turns it into an upsert tuple. Batches of up to
        // 256 tuples are executed only after the loop. The config is fetched and regrouped once
        // per map entry.
        log.debug("updateTranslatedObjects() for locale " + loc + " with languageId=" + languageId);
        int linesAdded = 0;
        boolean hasNewValue = false;
        StringBuilder sbTrans = new StringBuilder();
        List<String> sqlLines = new LinkedList<>();        
        TranslationItem translationItem;

        Map<Long, TranslationItem> translationItems = getTranslationItems(languageId, loc);

        for (Map.Entry<Long, TextkeyItem> entry : newTextkeyItems.entrySet()) { 
            // A null result means the JSON has no entry for this object, so the key keeps whatever
            // translation it has.
            FieldsDescriptor fieldFromJson = findFieldInJson(structuredLocConfig(getLocalizedConfig(loc)), entry.getValue().objectType, entry.getValue().objectName);
            if (fieldFromJson != null) {
                // Any field other than NAME is treated as DESCRIPTION.
                String strValue = (entry.getValue().objectField.equals("NAME")) ? fieldFromJson.getName() : fieldFromJson.getDescription();
                if (strValue != null) {
                    String row;
                    // Null when this language has no translation yet for the key.
                    translationItem = translationItems.get(entry.getKey());
                    row = getInsertTranslationValue(translationItem, languageId, strValue, entry.getKey());
                    // An empty or null row means no change is needed for this key.
                    if (!StringUtils.isEmpty(row)) {
                        if (hasNewValue) {
                            sbTrans.append(",\n");
                        } else {
                            hasNewValue = true;
                        }
                        sbTrans.append(row);
                        linesAdded++;
                        // Unlike insertNewTextKeys, only emitted tuples are counted here, so each
                        // batch holds exactly 256 tuples except the last.
                        if (linesAdded >= SQL_LINES_THRESHOLD) {
                            linesAdded = 0;
                            hasNewValue = false;
                            sqlLines.add(sbTrans.toString());
                            sbTrans = new StringBuilder();
                        }
                    }
                }
            }
        }

        if (hasNewValue) {
            sqlLines.add(sbTrans.toString());
        }

        // Called even with no batches, so that the outcome is logged.
        insertNewTranslations(loc, sqlLines);

    }

    
    /**
     * Returns an upsert tuple, or null when nothing changes. With no existing row it takes a fresh
     * id. With a different value and a null prevValue it reuses the existing id, so the
     * duplicate-key clause overwrites it: value "Busy" and JSON "Occupied" give (id, 'Occupied',
     * lang, key). An equal value, or any prevValue, returns null and leaves the row alone.
     */
    private String getInsertTranslationValue(TranslationItem translationItem, long languageId, String strValue, Long textKeyId){
        
        if (null == translationItem) {
            log.debug("new value " + strValue + " will be added for textKeyId="+textKeyId+" and languageId="+languageId);
            return String.format("(%d, '%s', %d, %d)", customerIdFactory.getIdFor("Translation"), SqlUtil.escapeSQL(strValue), languageId, textKeyId);
            
        } else if (!translationItem.value.equals(strValue) && Objects.isNull(translationItem.prevValue)) {
            log.debug("value " + translationItem.value + " will be changed to " + strValue + " for textKeyId="+textKeyId+" and languageId="+languageId);
            return String.format("(%d, '%s', %d, %d)", translationItem.id, SqlUtil.escapeSQL(strValue), languageId, textKeyId);
        }
        
        return null;
        
    }
    
    
    private void insertNewTranslations(Locale loc, List<String> sqlLines) throws SQLException{
        try {
            for (String el : sqlLines) {
                 // Existing ids hit the duplicate-key branch, where only value is replaced;
                 // lang_fk and text_key_fk stay as stored.
                 SqlUtil.executeLoggedUpdate(stmt, "insert into translation (id, value, lang_fk, text_key_fk) values " + el
                         + " on duplicate key update `value`=values(`value`)", log);
            }

            log.info("Translations update for " + loc.toLanguageTag() + " finished successfully, in " + sqlLines.size() + " batches");
        } catch (SQLException e) {
            // The original SQLException is kept as the cause; batches run before the failure are
            // not undone here.
            throw new SQLException("When inserting new Translations for language " + loc.toLanguageTag(), e);
        }        

        if (sqlLines.isEmpty()) {
            log.info("Translations update for " + loc.toLanguageTag() + " finished successfully, but nothing's been added");
        }
    }
    

    /**
     * Groups the resources of a config by object type and then by object key.
     *
     * @param config localized config to convert
     * @return unmodifiable map: object type -> object key -> fields
     */
    private static Map<I18nObjectType, Map<String, FieldsDescriptor>> structuredLocConfig(LocalizedConfig config) {

        // When two resources share the same type and key, the later one replaces the earlier. Only
        // the outer map is made unmodifiable; the inner buckets remain plain HashMaps.
        Map<I18nObjectType, Map<String, FieldsDescriptor>> res = new HashMap<>();
        I18nObjectType objectType;
        Map<String, FieldsDescriptor> bucket;
        String objectKey;
        
        for (ResourceDescriptor rd : config.getResources()) {
            objectType = rd.getObject_type();
            bucket     = res.get(objectType);

            if (null == bucket) {
                bucket = new HashMap<>();
                res.put(objectType, bucket);
            }

            objectKey = rd.getObject_key();

            bucket.put(objectKey, rd.getFields());
        }

        res = Collections.unmodifiableMap(res);
        return res;
    }

    /**
     * @return null if not found
     */
    private static FieldsDescriptor findFieldInJson(Map<I18nObjectType, Map<String, FieldsDescriptor>> preparedJson, String sObjectType, String objectKey) {
        // Objects whose lookup column is NULL never get a translation.
        if (null == objectKey) {
            return null;
        }
        // A type string that is not a constant name makes valueOf throw IllegalArgumentException,
        // which propagates out of run.
        I18nObjectType i18type = I18nObjectType.valueOf(sObjectType);

        if (null == i18type) {
            return null;
        }
        // Null when the JSON has no resources at all for this object type.
        Map<String, FieldsDescriptor> lookupByObjKey = preparedJson.get(i18type);
        if (null == lookupByObjKey) {
            return null;
        }
        return lookupByObjKey.get(objectKey);
    }

    
    /**
     * One recorded text key: the type string, the lookup name from the source row, and NAME or
     * DESCRIPTION.
     */
    private class TextkeyItem {
        String objectType, objectName, objectField;
        TextkeyItem(String objectType, String objectName, String objectField) {
            this.objectType = objectType;
            this.objectName = objectName;
            this.objectField = objectField;
        }
    }
    
    /**
     * A stored translation; a non-null prevValue stops getInsertTranslationValue from overwriting
     * value.
     */
    private class TranslationItem {
        long id;
        String value;
        String prevValue;        
        TranslationItem(long id, String value, String prevValue) {
            this.id = id;
            this.value = value;
            this.prevValue = prevValue;
        }        
    }

    
    /**
     * Lombok supplies the getters used in syncTextKeys and a constructor whose arguments follow
     * field order, so calls in getSyncResourceItems must pass them in this order.
     */
    @Data
    @AllArgsConstructor
    private class SyncResourceItem {
        private final String sqlSelectResource; 
        private final String sqlDeleteUnusedTextKeys;
        private final String sqlDeleteUnusedTranslations;
        private final String objectType;
        private final String sourceTableName;
    }
    

}
