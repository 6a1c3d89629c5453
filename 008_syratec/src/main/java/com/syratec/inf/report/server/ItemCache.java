/*
 * Builds and caches the id-to-label lists that report criteria offer for one RepFieldType. The
 * constructor chooses by type either a fixed map filled in memory (weekday names, localized
 * constants, or maps taken from helper types) or a SQL query passed through setSql, which keeps
 * the query only when its flag matches the cache's isAdminUser. getMap reruns that query at most
 * once every five minutes, refilling the same map, and on every call adds synthetic entries such
 * as None, no-reason and default-skill. Queries built with a localeId of zero or more left-join
 * text_key and translation and fall back to the base name when no translation row exists.
 */
package com.syratec.inf.report.server;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.interfaces.CallTypes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.InteractionType;
import com.syratec.inf.interfaces.MediaSource;
import com.syratec.inf.interfaces.MediaSubtype;
import com.syratec.inf.interfaces.MediaVendor;
import com.syratec.inf.interfaces.OutReachInd;
import com.syratec.inf.interfaces.UserEventValue;
import com.syratec.inf.interfaces.UserEventValue7X;
import com.syratec.inf.interfaces.WorkItemStatus;
import com.syratec.inf.report.interfaces.RepDefConst;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.server.datasources.RecordingDataSource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves one field type; the query string, locale and admin flag are fixed at
 * construction, so a different domain, partition or locale needs a new instance.
 */
class ItemCache {
    /**
     * Picks the constructor branch and, in getMap, decides which live entries are added.
     */
    private final RepFieldType type;
    private boolean allowNone = false; /* add a "None" item to the list */
    /**
     * Reassigned in the constructor for static types; getMap returns this very instance, so
     * callers see later refreshes and live-item puts.
     */
    private Map<Long,String> listMap = new HashMap<Long, String>();
    /**
     * Null means getMap never queries and the map stays as the constructor built it; set to null
     * for static types, for unknown types and whenever setSql rejects a query.
     */
    private String sql;
    private final DBInfo dbInfo;
    /**
     * Starts at 0 so the first getMap call with a query always loads, since 0 plus the interval is
     * already in the past.
     */
    private long lastUpdate = 0;
    /**
     * Decides in setSql which queries this cache keeps, and in getMap whether dbInfo is passed to
     * the query helper.
     */
    private final boolean isAdminUser;
    private ReportLocalizer localizer;
    /**
     * Negative selects the untranslated queries and static maps; zero or more is placed into the
     * translation join as lang_fk.
     */
    private long localeId = -1;

    public long getLocaleId() {
        return localeId;
    }

    /**
     * Synchronized so a refresh and the live-item puts from one caller never interleave with
     * another caller's work on the shared map.
     */
    public synchronized Map<Long, String> getMap() throws SQLException {
        if (sql != null) {
            // 300*1000 is 300000 ms, five minutes; a cache built at time T and read at T+200 s
            // reuses the earlier rows, while a read at T+301 s queries again.
            if (lastUpdate + 300*1000 < System.currentTimeMillis()) {
                // Recorded before the query runs, so if the query throws, the next attempt still
                // waits a full interval.
                lastUpdate = System.currentTimeMillis();
                try {
                    // Admin caches pass null in place of dbInfo, others pass their own dbInfo; the
                    // query text was already restricted to the matching kind of user by setSql.
                    SqlUtil.runDBQueryOnRepCustomerConnection(isAdminUser ? null : dbInfo, sql, new SqlUtil.DBQueryOp() {
                        @Override
                        public void execute(ResultSet rs) throws Exception {
                            // Cleared inside the callback, so the old rows stay until the query
                            // actually delivers a result set; this also wipes the live entries,
                            // which is why they are re-added below on every call.
                            listMap.clear();

                            while (rs.next()) {
                                // Column 1 is the id and column 2 the label; if two rows share an
                                // id, the later row's label wins.
                                listMap.put(rs.getLong(1), rs.getString(2));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Wraps any failure, including one thrown from the callback, in a SQLException
                    // that carries the query text and keeps the original as its cause.
                    SQLException se = new SQLException("Exception while executing statement " + sql);
                    se.initCause(e);
                    throw se;
                }
            }
        }  
        
        // add live items here
        if (allowNone) {
            // Types whose null value is applicable get None under the NULL constant's long value;
            // the others use key 0. For SKILL in the second case None goes under 0 and is then
            // overwritten by the default-skill label below.
            if (type.isNullValueApplicable()) {
                listMap.put(RepDefConst.NULL.of(Long.class), localizer.getValue(ReportKeys.NONE));
            } else {
                listMap.put(0L, localizer.getValue(ReportKeys.NONE));
            }
        }
        // Key 0 labels records with no reason code; this put runs even when allowNone is false.
        if (type == RepFieldType.REASON || type == RepFieldType.BREAK_REASON || type == RepFieldType.LOGOUT_REASON) {
            listMap.put(0L, localizer.getValue(ReportKeys.NO_REASON));
        }

        // Runs after the None put, so key 0 ends up as the localized default-skill label whatever
        // allowNone did.
        if (type == RepFieldType.SKILL) {
            listMap.put(0L, localizer.getValue(ReportKeys.DEFAULT_SKILL));
        }

        // The internal map itself, not a copy.
        return listMap;
    }

    public RepFieldType getType() {
        return type;
    }
    
    /**
     * domainId and partitionId are not stored; they are only concatenated into the query chosen
     * here.
     */
    public ItemCache(long domainId, long partitionId, RepFieldType type, boolean isAdminUser, DBInfo dbInfo, ReportLocalizer localizer, long localeId) {
        this.type = type;
        this.isAdminUser = isAdminUser;
        this.dbInfo = dbInfo;
        this.localizer = localizer;
        this.localeId = localeId;
        switch (type) {
            case DAY_OF_WEEK:
                sql = null;
                // getShortWeekdays is indexed by Calendar day constants, so entries 1 to 7 run
                // Sunday to Saturday in the localizer's locale and index 0 is unused; the loop
                // therefore starts at 1.
                String[] shortDayNames = new DateFormatSymbols(localizer.getLocale()).getShortWeekdays();
                for (int i = 1; i < shortDayNames.length; ++i) {
                    listMap.put((long) i, shortDayNames[i]);
                }
            break;

            case CDR_CALL_TYPE:
                // Passes false, so the query is kept only for non-admin caches; the same holds for
                // every setSql call with false below.
                setSql("select id, name from cdr_call_type where id > 0 ORDER BY name", false);
                allowNone = false;
            break;
            case PARTICIPANT_TYPE:
                setSql("select id, name from participant_type where id > 0 ORDER BY name", false);
            break;
            case CARRIER:
                setSql("select id, name from carrier ORDER BY name", false);
            break;            
            case MEDIA_AVAILABILITY:
                sql = null;
                listMap.put(2L, localizer.getValue(ReportKeys.READY_FOR_CALLS));
                listMap.put(4L, localizer.getValue(ReportKeys.READY_FOR_VMS));
            break;                
            case CAMPAIGN_TYPE:
                sql = null;
                // Fixed entries with no query; the keys 19, 27 and 28 are the same bit positions
                // the campaign flag filters below shift by.
                listMap.put(19L, localizer.getValue(ReportKeys.INBOUND));
                listMap.put(28L, localizer.getValue(ReportKeys.AUTODIAL));
                listMap.put(27L, localizer.getValue(ReportKeys.OUTBOUND));
            break;
            case CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA:
                sql = null;
                listMap.put(28L, localizer.getValue(ReportKeys.AUTODIAL));
                listMap.put(27L, localizer.getValue(ReportKeys.OUTBOUND));
            break;
            case CAMPAIGN_TYPE_AUTODIAL_INBOUND_CRITERIA:
                sql = null;
                listMap.put(19L, localizer.getValue(ReportKeys.INBOUND));
                listMap.put(28L, localizer.getValue(ReportKeys.AUTODIAL));
            break;
            case CAMPAIGN:
                // A negative localeId reads the raw campaign name; otherwise the translated query
                // below is used.
                if (localeId < 0) {
                    setSql("select id, name from pd_campaign where domain_fk=" + domainId + " ORDER BY name", false);
                } else {
                    // Left joins keep campaigns with no text_key or translation row, and coalesce
                    // then falls back to c.name; the key must match object type, field NAME and
                    // this domain, and the translation must match localeId.
                    setSql("select c.id, coalesce(t.value, c.name) c_name from pd_campaign c left join text_key k on k.object_id=c.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CAMPAIGN.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where domain_fk=" + domainId + " ORDER BY c_name", false);
                }
                // Makes getMap add a None entry for this type on every call.
                allowNone = true;
            break;
            case CAMPAIGN_AUTODIAL:
                if (localeId < 0) {
                    // 1<<28 is 268435456; flags & 268435456 <> 0 keeps campaigns with that bit
                    // set.
                    setSql("select id, name from pd_campaign where domain_fk=" + domainId + " AND flags & " + (1<<28) +  " <> 0 ORDER BY name", false);
                } else {
                    setSql("select c.id, coalesce(t.value, c.name) c_name from pd_campaign c left join text_key k on k.object_id=c.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CAMPAIGN.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where domain_fk=" + domainId + " AND flags & " + (1<<28) +  " <> 0 ORDER BY c_name", false);
                }
            break;
            case CAMPAIGN_OUTBOUND:
                if (localeId < 0) {
                    // 1<<27 is 134217728, concatenated as a decimal literal into the filter.
                    setSql("select id, name from pd_campaign where domain_fk=" + domainId + " AND flags & " + (1<<27) +  " <> 0 ORDER BY name", false);
                } else {
                    setSql("select c.id, coalesce(t.value, c.name) c_name from pd_campaign c left join text_key k on k.object_id=c.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CAMPAIGN.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where domain_fk=" + domainId + " AND flags & " + (1<<27) +  " <> 0 ORDER BY c_name", false);
                }
            break;
            case CAMPAIGN_INBOUND:
                if (localeId < 0) {
                    // 1<<19 is 524288.
                    setSql("select id, name from pd_campaign where domain_fk=" + domainId + " AND flags & " + (1<<19) +  " <> 0 ORDER BY name", false);
                } else {
                    setSql("select c.id, coalesce(t.value, c.name) c_name from pd_campaign c left join text_key k on k.object_id=c.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CAMPAIGN.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where domain_fk=" + domainId + " AND flags & " + (1<<19) +  " <> 0 ORDER BY c_name", false);
                }
            break;
            case CAMPAIGN_AUTODIAL_OUTBOUND:
                if (localeId < 0) {
                    // The mask is 134217728 | 268435456 = 402653184; the test is nonzero, so a
                    // campaign with either bit set matches, not only one with both.
                    setSql("select id, name from pd_campaign where domain_fk=" + domainId + " AND flags & " + (1<<27|1<<28) +  " <> 0 ORDER BY name", false);
                } else {
                    setSql("select c.id, coalesce(t.value, c.name) c_name from pd_campaign c left join text_key k on k.object_id=c.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CAMPAIGN.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where domain_fk=" + domainId + " AND flags & " + (1<<27|1<<28) +  " <> 0 ORDER BY c_name", false);
                }
            break;
            case CAMPAIGN_AUTODIAL_INBOUND:
                if (localeId < 0) {
                    // Mask 524288 | 268435456 = 268959744; again either bit is enough.
                    setSql("select id, name from pd_campaign where domain_fk=" + domainId + " AND flags & " + (1<<19|1<<28) +  " <> 0 ORDER BY name", false);
                } else {
                    setSql("select c.id, coalesce(t.value, c.name) c_name from pd_campaign c left join text_key k on k.object_id=c.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CAMPAIGN.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where domain_fk=" + domainId + " AND flags & " + (1<<19|1<<28) +  " <> 0 ORDER BY c_name", false);
                }
            break;
            case AGENT:
                // Agents are filtered by partition, whereas most other lists here filter by
                // domain.
                setSql("select id, name from user_main where partition_fk=" + partitionId + " ORDER BY name", false);
                allowNone = true;
            break;
            case AGENT_GROUP:
                setSql("select id, name from agent_group where domain_fk=" + domainId + " ORDER BY name", false);
            break;
            case USER:
                // Passes true, so only an admin cache keeps this query; a non-admin USER cache has
                // no query and returns only the live None entry.
                setSql("select id, name from user_main where provider_fk=" + EJBUtils.getThisProviderId() + " ORDER BY name", true);
                allowNone = true;
            break;
            case DISPOSITION:
                if (localeId < 0) {
                    // Only dispositions not tied to a campaign, either global (no partition) or
                    // belonging to this partition with system_result above 0; ids at or below 0
                    // get a '*' prefix and others a space, and that prefix is part of the label.
                    setSql("select id, IF(id<=0,CONCAT('*',name),CONCAT(' ',name)) disp_name from pd_disposition where pd_campaign_fk is null AND ((partition_fk is NULL) or (partition_fk=" + partitionId + " AND system_result>0)) ORDER BY disp_name ", false);
                } else {
                    setSql("select d.id, IF(d.id<=0,CONCAT('*',coalesce(t.value, d.name)),CONCAT(' ',coalesce(t.value, d.name))) disp_name from pd_disposition d left join text_key k on k.object_id=d.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.DISPOSITION.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where d.pd_campaign_fk is null AND ((d.partition_fk is NULL) or (d.partition_fk=" + partitionId + " AND d.system_result>0)) ORDER BY disp_name", false);
                }
            break;
            case TEXT_DISPOSITION:
                setSql("select id, name from text_disposition ORDER BY name", false);
            break;
            case LIST:
                if (localeId < 0) {
                    setSql("select id, name from pd_list where domain_fk=" + domainId + " ORDER BY name", false);
                } else {
                    setSql("select l.id, coalesce(t.value, l.name) list_name from pd_list l left join text_key k on k.object_id=l.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.LIST.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where l.domain_fk=" + domainId + " ORDER BY list_name", false);
                }
            break;
            case SKILL:
                if (localeId < 0) {
                    // The union supplies a row with id 0 and a fixed label, but getMap overwrites
                    // key 0 with the localized default-skill label anyway.
                    setSql("select 0, 'Default skill' union (select ug.id, ug.name from user_group ug join domain_user_groups dug on ug.id=dug.user_group_fk and dug.domain_fk=" + domainId + " ORDER BY ug.name)", false);
                } else {
                    // This translated form has no id-0 row; getMap adds key 0 itself.
                    setSql("select ug.id, coalesce(t.value, ug.name) sk_name from user_group ug join domain_user_groups dug on ug.id=dug.user_group_fk and dug.domain_fk=" + domainId + " left join text_key k on k.object_id=ug.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.SKILL.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY sk_name;", false);
                }
                allowNone = true;
            break;
            case REASON:
                if (localeId < 0) {
                    // Includes reason codes with no domain as well as this domain's, ordered by
                    // type first.
                    setSql("select rc.id, rc.name from reason_code rc where (rc.domain_fk=" + domainId + " OR rc.domain_fk IS NULL) ORDER BY rc.type, rc.name", false);
                } else {
                    setSql("select rc.id, coalesce(t.value, rc.name) rc_name from reason_code rc left join text_key k on k.object_id=rc.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.REASON_CODE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where (rc.domain_fk=" + domainId + " OR rc.domain_fk IS NULL) ORDER BY rc.type, rc_name", false);
                }
            break;
            case BREAK_REASON:
                if (localeId < 0) {
                    // Same source restricted to rc.type=1.
                    setSql("select rc.id, rc.name from reason_code rc where (rc.domain_fk=" + domainId + " OR rc.domain_fk IS NULL) and rc.type=1 ORDER BY rc.name", false);
                } else {
                    setSql("select rc.id, coalesce(t.value, rc.name) rc_name from reason_code rc left join text_key k on k.object_id=rc.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.REASON_CODE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where (rc.domain_fk=" + domainId + " OR rc.domain_fk IS NULL) and rc.type=1 ORDER BY rc.type, rc_name", false);
                }
            break;
            case LOGOUT_REASON:
                if (localeId < 0) {
                    // Same source restricted to rc.type=2.
                    setSql("select rc.id, rc.name from reason_code rc where (rc.domain_fk=" + domainId + " OR rc.domain_fk IS NULL) and rc.type=2 ORDER BY rc.name", false);
                } else {
                    setSql("select rc.id, coalesce(t.value, rc.name) rc_name from reason_code rc left join text_key k on k.object_id=rc.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.REASON_CODE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where (rc.domain_fk=" + domainId + " OR rc.domain_fk IS NULL) and rc.type=2 ORDER BY rc.type, rc_name", false);
                }
            break;
            case CALLTYPE_7X:
                sql = null;
                // Static map used whatever the localeId.
                listMap = CallTypes.getMap();
            break;
            case CALLTYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = CallType.getMap();
                    // Without a locale the helper's map is used minus the UNKNOWN entry; the
                    // translated query limits ids to those listed by CallType.callTypeIdsToString.
                    listMap.remove(Long.valueOf(CallType.UNKNOWN.getId()));
                 } else {
                    setSql("select ct.id, coalesce(t.value, ct.name) ct_name from cdr_call_type ct left join text_key k on k.object_id=ct.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.CALL_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId+ " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " where ct.id in (" + CallType.callTypeIdsToString() + ") ORDER BY ct_name", false);
                }
            break;
            case IVRMEDIATYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = MediaType.getIvrMap();
                } else {
                    setSql("select mt.id, coalesce(t.value, mt.name) mt_name from cdr_media_type mt left join text_key k on k.object_id=mt.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.MEDIA_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " WHERE mt.id in (" + MediaType.ivrMediaTypeIdsToString() + ") ORDER BY mt_name", false);
                }
            break;
            case MEDIATYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = MediaType.getMap();
                    // The CASE media type is dropped unless ReportContext reports external routing
                    // for this partition.
                    if (!ReportContext.isExternalRouting(partitionId)) {
                        listMap.remove(Long.valueOf(MediaType.CASE.getId()));
                    }
                } else {
                    setSql("select mt.id, coalesce(t.value, mt.name) mt_name from cdr_media_type mt left join text_key k on k.object_id=mt.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.MEDIA_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY mt_name", false);
                }
            break;
            case AUDIT_EVENT_TYPE_7X:
                sql = null;
                listMap = UserEventValue7X.getMap();
            break;
            case AUDIT_EVENT_TYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = UserEventValue.getVccMap();
                } else {
                    // The id list comes from auditEventTypesIdsToString(true); the multi-channel
                    // variant below passes false.
                    setSql("select et.id, coalesce(t.value, et.name) et_name from event_type et left join text_key k on k.object_id=et.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.EVENT_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " WHERE et.id in (" + UserEventValue.auditEventTypesIdsToString(true) + ") ORDER BY et_name", false);
                }
                break;
            case MULTI_CHANNEL_AUDIT_EVENT_TYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = UserEventValue.getMap();
                } else {
                    setSql("select et.id, coalesce(t.value, et.name) et_name from event_type et left join text_key k on k.object_id=et.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.EVENT_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " WHERE et.id in (" + UserEventValue.auditEventTypesIdsToString(false) + ") ORDER BY et_name", false);
                }
            break;
            case NOTICE:
                // Passes true, so kept only for an admin cache and scoped to this provider.
                setSql("select id, name from notice where provider_fk=" + EJBUtils.getThisProviderId() + " ORDER BY name", true);
            break;
            case DOMAIN:
                // Domains are reached through domain_host and host, limited to hosts of this
                // provider.
                setSql("select d.id, d.name from domain d join domain_host dh on dh.id=d.domain_host_fk join host h on h.id=dh.host_fk and h.provider_fk=" + EJBUtils.getThisProviderId() + " ORDER BY name", true);
            break;
            case ROLE:
                // Admin-only, and limited to the five role names listed.
                setSql("select id, name from role WHERE name in ('Agent', 'DomainAdmin', 'DomainSupervisor', 'PartitionAdmin', 'Reporting') ORDER BY name", true);
            break;
            case DOMAIN_HOST:
                // Admin-only; only hosts linked to host role 1 in host_host_roles are listed,
                // labelled by host name but keyed by domain_host id.
                setSql("select dh.id, h.name from domain_host dh join host h ON h.id=dh.host_fk AND h.provider_fk=" + EJBUtils.getThisProviderId() + " join host_host_roles hhr on hhr.host_fk=h.id and hhr.host_role_fk=1 ORDER BY name", true);
            break;
            case IVR_MODULE_TYPE:
                // No branch for a negative localeId here: the translated query is always used and
                // localeId goes into the join as is.
                setSql("select imt.id, coalesce(t.value, imt.typename) imt_name from ivr_module_types imt left join text_key k on k.object_id=imt.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.IVR_MODULE_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY imt_name", false);
            break;
            case IVR_SCRIPT:
                setSql("select id, name from ivr_script where domain_fk=" + domainId + " ORDER by name", false);
            break;
            case INTERACTION_TYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = InteractionType.getMap();
                } else {
                    // Keeps interaction types with ids strictly below MAX_INTERACTION_TYPE_VALUE.
                    setSql("select it.id, coalesce(t.value, it.name) it_name from interaction_type it left join text_key k on k.object_id=it.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.INTERACTION_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " WHERE it.id < " + InteractionType.MAX_INTERACTION_TYPE_VALUE + " ORDER BY it_name", false);
                }
                break;
            case WORK_ITEM_STATUS:
                if (localeId < 0) {
                    sql = null;
                    listMap = WorkItemStatus.getMap();
                } else {
                    setSql("select wis.id, coalesce(t.value, wis.name) wis_name from work_item_status wis left join text_key k on k.object_id=wis.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.WORK_ITEM_STATUS.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY wis_name", false);
                }
                break;
            case OUTREACH_IND:
                if (localeId < 0) {
                    sql = null;
                    listMap = OutReachInd.getMap();
                } else {
                    setSql("select oi.id, coalesce(t.value, oi.name) oi_name from outreach_ind oi left join text_key k on k.object_id=oi.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.OUTREACH_IND.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY oi_name", false);
                }
                break;
            case MEDIA_SUBTYPE:
                if (localeId < 0) {
                    sql = null;
                    listMap = MediaSubtype.getMap();
                } else {
                    // Reads the same interaction_type table as INTERACTION_TYPE but keeps ids
                    // strictly above MAX_INTERACTION_TYPE_VALUE.
                    setSql("select it.id, coalesce(t.value, it.name) it_name from interaction_type it left join text_key k on k.object_id=it.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.INTERACTION_TYPE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " WHERE it.id > " + InteractionType.MAX_INTERACTION_TYPE_VALUE + " ORDER BY it_name", false);
                }
                break;
            case MEDIA_SOURCE:
                if (localeId < 0) {
                    sql = null;
                    listMap = MediaSource.getMap();
                } else {
                    setSql("select ms.id, coalesce(t.value, ms.name) ms_name from media_source ms left join text_key k on k.object_id=ms.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.MEDIA_SOURCE.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY ms_name", false);
                }
                break;
            case MEDIA_VENDOR:
                if (localeId < 0) {
                    sql = null;
                    listMap = MediaVendor.getMap();
                } else {
                    setSql("select mv.id, coalesce(t.value, mv.name) mv_name from media_vendor mv left join text_key k on k.object_id=mv.id and k.object_field='NAME' AND k.object_type='" + I18nObjectType.MEDIA_VENDOR.toString() + "' AND k.domain_settings_fk=" + domainId + " left join translation t on t.text_key_fk=k.id AND t.lang_fk=" + localeId + " ORDER BY mv_name", false);
                }
                break;
            case DNIS:
                setSql("select id, name from dnis where partition_fk=" + partitionId + " ORDER BY name", false);
                break;
            case RECORDING_STATUS:
                sql = null;
                // Labels come from RecordingDataSource with this cache's localizer, so there is no
                // query and no refresh.
                listMap = RecordingDataSource.RecordingStatus.getMap(localizer);
                break;
            // Any other type has no query and an empty map; getMap then returns only whatever live
            // entries apply.
            default:
            break;
        }
        
    }

    /**
     * Keeps the query only when isForAgentUser equals isAdminUser: a true flag keeps it for admin
     * caches only, a false flag for non-admin caches only, and a mismatch leaves sql null so the
     * list is never loaded.
     */
    private void setSql(String query, boolean isForAgentUser) {
        if (isForAgentUser == isAdminUser) {
            this.sql = query;
        } else {
            this.sql = null;
        }
    }
}
