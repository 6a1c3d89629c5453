/*
 * Retrofit interface for the remote connectors-stats service under one domain. The first GET
 * returns log entries from a given UUID and time up to a limit; the second returns the domain's
 * entry count.
 */
package com.syratec.cc.eventLog;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EventLoggerService {

    String BASE_PATH = "v1/domains/{domainId}/http-callbacks-delivery-stats";
    String GET_COUNT_PATH = BASE_PATH + "/count";

    @GET(BASE_PATH)
    Call<List<LogEntryDTO>> getLogMessages(
            @Path("domainId") String domainId,
            @Query("uuid") UUID uuid,
            @Query("datetime") ZonedDateTime datetime,
            @Query("limit") long limit);

    @GET(GET_COUNT_PATH)
    Call<Long> getLogMessagesCount(@Path("domainId") String domainId);
}
