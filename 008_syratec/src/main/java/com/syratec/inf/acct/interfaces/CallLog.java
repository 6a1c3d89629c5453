package com.syratec.inf.acct.interfaces;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.inf.cdr.interfaces.CDRException;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.AuditTable;
import com.syratec.inf.interfaces.CRMSessionTable;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.nice.cti.CtiNotifierFactory;

import java.util.Date;

import org.apache.avro.specific.SpecificRecordBase;

/**
 * The call log of one tenant's account: it creates the call detail records (CDR sessions) of the
 * calls, finds the bill rate of a call, keeps the contact (CRM) history of the calls and sums up
 * the account's calls.
 */
public interface CallLog extends CDRFactory, CRMSessionTable {

    /**
     * A new CDR session for a call.
     */
    @Override
    CDRSession createSession(SessionParams params);

    /**
     * Rebuilds a CDR session that was saved earlier, e.g. after a failover.
     */
    CDRSession restoreSession(long sessionId) throws CDRException;

    /**
     * The bill rate of an outbound call to the number, or null if none is found.
     */
    CallBillRate getBillRateForNumber(String number);

    /**
     * The bill rate of a call from ani to dnis of the given (legacy) call type, or null if none is
     * found.
     */
    CallBillRate getBillRateForNumber(String ani, String dnis, int callType);

    /**
     * Totals of the account's calls in the period, as comma separated values: number of calls,
     * total call time, total charges, average charge, average rate, average call time, longest
     * call.
     */
    String getSummary(UserFormat userFormat, Date from, Date to) throws InfException;

    /**
     * Writes the pending records and stops the call log.
     */
    void shutdown();

    /**
     * The publisher of the call events to the data services (protobuf); null if none. The
     * publisher's event and message types are those of the data services envelope.
     */
    @SuppressWarnings("rawtypes")
    IVccDataservicesProtobufPublisher getProtobufDataServicesPublisher();

    /**
     * Raw type, like the getter; the envelope's event and message types are not fixed here.
     */
    @SuppressWarnings("rawtypes")
    void setProtobufDataServicesPublisher(IVccDataservicesProtobufPublisher publisher);

    /**
     * The publisher of the call events as Avro specific records, beside the protobuf publisher
     * above.
     */
    IVccDataservicesPublisher<SpecificRecordBase> getDataServicesPublisher();

    void setDataServicesPublisher(IVccDataservicesPublisher<SpecificRecordBase> publisher);

    /**
     * The setters from here on hand the call log its collaborators.
     */
    void setStatsManager(StatsManager statsManager);

    void setAuditTable(AuditTable auditTable);

    void setObjectsCacheManager(CCObjectsCacheManager objectsCacheManager);

    /**
     * On the backup host calls are rated with the backup data center's dial plan.
     */
    void setIsBackupHost(boolean backupHost);

    void setCrmManager(CCCrmManager crmManager);

    /**
     * Gives each new CDR session a CTI notifier of the factory.
     */
    void setCtiNotifierFactory(CtiNotifierFactory ctiNotifierFactory);
}
