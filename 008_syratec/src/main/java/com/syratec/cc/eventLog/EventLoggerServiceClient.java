/*
 * Wraps the Retrofit EventLoggerService for one domain, turning its responses into LogEntry
 * objects tagged ADVANCED_CONNECTORS and every failure into EventLoggerException. newInstance
 * builds a client supplier from the cloud factory and returns an empty Optional unless that
 * supplier yields a client straight away. Each later request calls the supplier again through
 * getClient, then runs the HTTP call synchronously. Unsuccessful responses are logged with their
 * status code and error body before being thrown.
 */
package com.syratec.cc.eventLog;

import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.cc.cloudsvc.CloudServiceUnavailable;
import com.syratec.cc.interfaces.EventLoggerException;
import com.syratec.helper.CheckedSupplier;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class EventLoggerServiceClient{

    private static final Logger log = LoggerFactory.getLogger(EventLoggerServiceClient.class);

    public static final String CONNECTORS_STATS_SVC_API_PREFIX = "connectors-stats/";

    /**
     * A supplier is kept rather than a client, so each request uses whatever the supplier returns
     * at that moment.
     */
    private CheckedSupplier<EventLoggerService, CloudServiceUnavailable> clientSupplier;
    private final long domainId;

    private EventLoggerServiceClient(long domainId,
                                     CheckedSupplier<EventLoggerService, CloudServiceUnavailable> clientSupplier) {
        this.domainId = domainId;
        this.clientSupplier = clientSupplier;
    }

    public static Optional<EventLoggerServiceClient> newInstance(
            long domainId,
            CloudServiceSupplierFactory factory){
        String message;
        try {
            CheckedSupplier<EventLoggerService, CloudServiceUnavailable> clientSupplier =
                    factory.createServiceClientSupplier(EventLoggerService.class, CONNECTORS_STATS_SVC_API_PREFIX);
            // Calls the supplier once as a probe; a null client or any exception yields an empty
            // Optional, which EventLoggerImpl.getServiceClient retries on its next call.
            if (null != clientSupplier.get()) {
                return Optional.of(new EventLoggerServiceClient(domainId, clientSupplier));
            }
        }
        catch (Exception ex) {
            message = String.format("Unable to create EventLoggerServiceClient.");
            log.error(message, ex);
        }

        return Optional.empty();
    }


    public List<LogEntry> getRemoteLogMessages(
            UUID specifiedUuid,
            long specifiedTimestamp,
            int countEntries) throws EventLoggerException {

        UUID uuid;
        // A null UUID is replaced by ZERO_UUID, and the timestamp -1 by the Unix epoch in UTC, so
        // the query parameters are never null.
        if (specifiedUuid == null) {
            uuid = UuidGen.ZERO_UUID;
        } else {
            uuid = specifiedUuid;
        }

        ZonedDateTime datetime;
        if (-1 == specifiedTimestamp) {
            datetime = ZonedDateTime.ofInstant(Instant.EPOCH, ZoneId.of("UTC"));
        } else {
            datetime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(specifiedTimestamp), ZoneId.of("UTC"));
        }

        try {
            Response<List<LogEntryDTO>> response = getClient()
                    .getLogMessages(String.valueOf(domainId), uuid, datetime, countEntries).execute();

            if (!response.isSuccessful()) {
                String errorMessage = String.format(
                        "Response unsuccessful. Code: %d, errorBody: %s",
                        response.code(),
                        response.errorBody().string()
                );
                log.error(errorMessage);
                // This exception is caught by the Throwable handler below and wrapped again, so
                // callers get a wrapper whose cause is this one.
                throw new EventLoggerException(errorMessage);
            }

            // Each DTO becomes a LogEntry with source ADVANCED_CONNECTORS, its datetime converted
            // to epoch milliseconds and its UUID kept, so LOG_ENTRY_COMPARATOR can order it
            // against local entries.
            return response.body().stream()
                    .map(e -> new LogEntry(
                            -1,
                            Instant.from(e.getDatetime()).toEpochMilli(),
                            EventLogger.Source.ADVANCED_CONNECTORS,
                            0,
                            e.getMessage(),
                            e.getDetails(),
                            e.getUuid()))
                    .collect(Collectors.toList());

        } catch (Throwable t) {
            // Catching Throwable means any runtime error while executing, reading the body or
            // mapping entries also reaches callers as EventLoggerException.
            String message = "Unable to get log messages for ADVANCED_CONNECTORS.";
            log.error(message, t);
            throw new EventLoggerException(message, t);
        }
    }


    public long getRemoteLogMessagesCount()
            throws EventLoggerException {

        try {
            Response<Long> response = getClient()
                    .getLogMessagesCount(String.valueOf(domainId)).execute();

            if (!response.isSuccessful()) {
                String errorMessage = String.format(
                        "Response unsuccessful. Code: %d, errorBody: %s",
                        response.code(),
                        response.errorBody().string()
                );
                log.error(errorMessage);
                throw new EventLoggerException(errorMessage);
            }

            return response.body();

        } catch (Throwable t) {
            String message = "Unable to get log messages count for ADVANCED_CONNECTORS.";
            log.error(message, t);
            throw new EventLoggerException(message, t);
        }
    }

    /**
     * Converts CloudServiceUnavailable from the supplier into EventLoggerException, the only
     * checked exception the request methods declare.
     */
    private EventLoggerService getClient() throws EventLoggerException {
        try {
            return clientSupplier.get();
        } catch (CloudServiceUnavailable e) {
            throw new EventLoggerException("EventLoggerService client is not created", e);
        }
    }
}
