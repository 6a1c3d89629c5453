/*
 * Admin session type that adds report repository access on top of CCExtendedAdminSessionImpl and
 * is written out as its remote stub when serialized.
 */
package com.syratec.cc.spi;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.CCOverallAdminSession;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.LocaleUtils;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ReportRepository;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;

public class CCOverallAdminSessionImpl extends CCExtendedAdminSessionImpl implements CCOverallAdminSession {

    private static final long serialVersionUID = 605437790507325563L;

    public CCOverallAdminSessionImpl(CCSessionId ccsessionid, LoginProperties loginProperties,
        CallCenterService callcenterservices) throws RemoteException, ServerLoginException {
        super(ccsessionid, loginProperties, callcenterservices);
    }

    /**
     * Java serialization calls writeReplace, so a stream holding this session receives the object
     * from getRemoteStub instead of the session object itself.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    /**
     * Checks session access first. The repository is then built for this user with the Locale
     * found from the domain locale's id.
     */
    @Override
    public ReportRepository getReportRepository() throws RemoteException, Exception {
        checkAccessSession();
        return ReportUtil.getRepository(getUserId(), LocaleUtils.getLocaleByLocaleId(getDomainLocale().getLocaleId()));
    }

}
