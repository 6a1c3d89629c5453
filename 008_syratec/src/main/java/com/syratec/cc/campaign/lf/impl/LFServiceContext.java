/*
 * Holds the collaborators a list-filtering service needs: a clock, a DB executor wiper, CRM field
 * lookups, domain info, DB connections, a notification publisher and a scheduled pool, all exposed
 * through getters. The builder sets fields one by one. It also has shortcuts: fromCCS derives
 * domain info, CRM field lookups and the publisher from one CallCenterService, and
 * dbConnectionProviderFrom wraps a DBInfoProvider. The adapters built here keep only their source
 * object and query it again on every call.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.DBInfoProvider;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.notification.NotificationMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import org.jboss.logging.Logger;

@Getter
public class LFServiceContext {
    private final CurrentTimeProvider timeProvider;
    private final DbExecutorsWiper dbExecutorsWiper;
    private final ExtCrmFieldInfoProvider crmFieldInfoProvider;
    private final DomainInfoProvider domainInfoProvider;
    private final DbConnectionProvider dbConnectionProvider;
    private final Consumer<NotificationMessage> msgPublisher;
    private final ScheduledThreadPool executor;

    /**
     * Lombok fills the hand-written builder class below with one setter per parameter and build(),
     * so the helper methods can chain into those setters; any field left unset is passed as null.
     */
    @Builder(builderClassName = "LFServiceContextBuilder")
    public LFServiceContext(
            CurrentTimeProvider timeProvider,
            DbExecutorsWiper dbExecutorsWiper,
            ExtCrmFieldInfoProvider crmFieldInfoProvider,
            DomainInfoProvider domainInfoProvider,
            ScheduledThreadPool executor,
            DbConnectionProvider dbConnectionProvider,
            Consumer<NotificationMessage> msgPublisher) {
        this.timeProvider = timeProvider;
        this.domainInfoProvider = domainInfoProvider;
        this.dbConnectionProvider = dbConnectionProvider;
        this.msgPublisher = msgPublisher;
        this.dbExecutorsWiper = dbExecutorsWiper;
        this.crmFieldInfoProvider = crmFieldInfoProvider;
        this.executor = executor;
    }

    public static LFServiceContextBuilder builder() {
        return new LFServiceContextBuilder();
    }

    public static class LFServiceContextBuilder {

        /**
         * Sets three of the seven fields; timeProvider, dbExecutorsWiper, executor and
         * dbConnectionProvider still need their own setters. The publisher is a bound method
         * reference, so getPublishingService() is evaluated once, here, and later messages go to
         * that instance.
         */
        public LFServiceContextBuilder fromCCS(CallCenterService ccs) {
            return domainInfoProvider(new LFDomainInfoProvider(ccs))
                   .crmFieldInfoProvider(new LFCrmFieldInfoProvider(ccs))
                   .msgPublisher(ccs.getPublishingService()::publishMessage);
        }

        public LFServiceContextBuilder dbConnectionProviderFrom(DBInfoProvider dbInfoProvider) {
            return dbConnectionProvider(new LFDbConnectionProvider(dbInfoProvider));
        }

        /**
         * Each getter goes back to the CallCenterService, so time zone, number format and unicode
         * settings reflect its config manager at call time.
         */
        @RequiredArgsConstructor
        @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
        private static class LFDomainInfoProvider implements DomainInfoProvider {
            CallCenterService ccs;

            @Override
            public long getProviderId() {
                return ccs.getProviderId();
            }

            @Override
            public long getPartitionId() {
                return ccs.getPartitionId();
            }

            @Override
            public TimeZone getDomainTz() {
                return ccs.getConfigManager().getDefaultTimeZone();
            }

            @Override
            public boolean isE164NumberFormat() {
                return ccs.getConfigManager().isInternationalNumberFormat();
            }

            @Override
            public boolean isUnicodeAllowed() {
                return ccs.getConfigManager().isUnicodeAllowed();
            }

            @Override
            public Long getDomainId() {
                return ccs.getDomainId();
            }
        }

        @RequiredArgsConstructor
        @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
        private static class LFCrmFieldInfoProvider implements ExtCrmFieldInfoProvider {
            CallCenterService ccs;

            @Override
            public CRMFieldInfo getCRMFieldInfo(String nameFQ) {
                return ccs.getCRMManager().getCRMTable().getFieldInfo(nameFQ);
            }

            @Override
            public CRMFieldInfo getCRMFieldInfoById(long fieldId) {
                return ccs.getCRMManager().getCRMTable().getFieldInfoById(fieldId);
            }

            @Override
            public List<CRMFieldInfo> getNumberCRMFieldInfos() {
                return ccs.getCRMManager().getCRMTable().getNumberFields();
            }

            /**
             * Builds a new list from the sorted structure fields, minus any that also appear among
             * the number fields, keeping the sorted order. Example: sorted [A, Phone, B] with
             * number fields [Phone] gives [A, B]. The copy leaves the structure's own list
             * untouched, and removal matches by equals.
             */
            @Override
            public List<CRMFieldInfo> getDataCrmFieldInfos() {
                final List<CRMFieldInfo> excludeList = getNumberCRMFieldInfos();
                final List<CRMFieldInfo> dataCrmFields = new ArrayList<>(
                        ccs
                                .getCRMManager()
                                .getCRMTable()
                                .getCRMStructureExt()
                                .getSortedFieldsList());
                dataCrmFields.removeIf(excludeList::contains);
                return dataCrmFields;
            }
        }

        @RequiredArgsConstructor
        @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
        private static class LFDbConnectionProvider implements DbConnectionProvider {
            private static final Logger log = Logger.getLogger("LFDbConnectionProvider");

            DBInfoProvider dbInfoProvider;

            @Override
            public ExtConnection getExtConnection() {
                // DBInfo is read on each call, and the same object feeds both the connection
                // request and the ConnectionParams.
                final DBInfo dbInfo = dbInfoProvider.getDBInfo();
                final Connection con = getStatsDBConnection(dbInfo);
                if (con != null) {
                    return new ExtConnection(
                            con,
                            new ConnectionParams(
                                    ConnectionParams.DataSourceType.CUSTOMER_SLAVE,
                                    dbInfo));
                } else {
                    // A failed open yields null rather than an exception, so callers must check
                    // for null.
                    return null;
                }
            }

            /**
             * Logs any Exception with the DBInfo and returns null in that case.
             */
            private static Connection getStatsDBConnection(DBInfo dbInfo) {
                Connection conn = null;
                try {
                    conn = DBCon.getStatCustomerConnection(dbInfo);
                } catch (Exception e) {
                    log.error("Error getting stats connection to " + dbInfo, e);
                }
                return conn;
            }
        }

    }
}
