/*
 * Declares storage for file transfer requests: CRUD by id, selection and counting of requests by
 * state, scoped either to FTP credentials or to partition ids, plus credential linking and cleanup
 * lookup. Most methods report failures as DatabaseException; credentialsInUse instead throws
 * naming and SQL exceptions.
 */
package com.syratec.datamodel;

import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.util.Pair;

import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public interface FileRequestTable extends CustomerTable {

    FileRequestValue findById(long id) throws DatabaseException;
    void create(FileRequestValue request) throws DatabaseException;
    void remove(long id) throws DatabaseException;
    void update(FileRequestValue request) throws DatabaseException;

    /**
     * The two overloads differ only in scope: one set of credentials, or a collection of partition
     * ids. batchSize is passed to the implementation.
     */
    Collection<FileRequestValue> fetchTopRequests(FTCredentials ftCredentials, EnumSet<FileRequestValue.FileRequestState> states, int batchSize) throws DatabaseException;
    Collection<FileRequestValue> fetchTopRequests(Collection<Long> partitionIds, EnumSet<FileRequestValue.FileRequestState> states, int batchSize) throws DatabaseException;
    int countRequests(FTCredentials ftCredentials, EnumSet<FileRequestValue.FileRequestState> states) throws DatabaseException;
    int countRequests(Collection<Long> partitionIds, EnumSet<FileRequestValue.FileRequestState> states) throws DatabaseException;
    /**
     * Returns one count per credentials as pairs, without a caller-supplied scope.
     */
    List<Pair<FTCredentials, Integer>> countRequests(EnumSet<FileRequestValue.FileRequestState> states) throws DatabaseException;

    /**
     * Takes an extra map from a pair of Long ids to credentials, which the implementation uses
     * when grouping the counts.
     */
    List<Pair<FTCredentials, Integer>> countRequests(EnumSet<FileRequestValue.FileRequestState> states,
                                                     Map<Pair<Long, Long>, FTCredentials> nonBTSLinksMap) throws DatabaseException;
    /**
     * Links the related pending requests to a single set of FTP credentials.
     */
    void linkToOneCredentials(Long customerId, Collection<Long> customerBTSids) throws DatabaseException;

    Set<Long> credentialsInUse() throws NamingException, SQLException;

    /**
     * Selects requests for cleanup within one customer, in batches of batchSize.
     */
    Collection<FileRequestValue> findForCleanup(long customerId, int batchSize) throws DatabaseException;

}
