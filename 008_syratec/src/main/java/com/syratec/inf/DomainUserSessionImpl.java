/*
 * Builds a user session tied to one domain and the partition that holds it. The login is refused
 * with InvalidAccountException when the request has no domain name or id, the partition is unknown
 * or disabled, or the domain can't be found, has another key, or is disabled. The constructor
 * resolves the partition first, then looks the domain up inside it by name. Both stay fixed for
 * the life of the session.
 */
package com.syratec.inf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainUserSession;
import com.syratec.inf.interfaces.DomainValue;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.syratec.util.XMLConfig;

import java.rmi.RemoteException;

import org.jboss.logging.Logger;

public abstract class DomainUserSessionImpl extends UserSessionImpl implements DomainUserSession {

	private static final Logger log = Logger.getLogger(DomainUserSessionImpl.class);
	protected final DomainLocal domain;
	private final String domainName;
	protected final Long domainId;
	private PartitionLocal part;
	private Long partitionId;

    public DomainUserSessionImpl(LoginProperties req, CallCenterService callCenterService, CCSessionId sessionID)
			throws RemoteException, ServerLoginException {
        super(req, callCenterService, sessionID);
        domainName = req.getDomain();
        domainId = req.getDomainId();

        // Both values are needed: the name finds the domain and the id then checks it, so either
        // one alone is rejected with code 9.
        if (StrUtils.isEmpty(domainName) || domainId == null) {
            log.debug("no domain name or id provided for domain user login");
			throw new InvalidAccountException("No domain provided.", 9);
		}
		// Must run before the domain lookup, because it assigns part, which findDomainByName is
		// called on.
		setPartition(req.getExplicitPartition());
        try {
			domain = part.findDomainByName(domainName);
        } catch (Exception e) {
			throw new InvalidAccountException("Unknown domain specified for user login.", 9);
		}
        // Guards against a name that resolves to a different domain than the id the request
        // supplied.
        if (!domainId.equals(domain.getPrimaryKey())) {
			throw new InvalidAccountException("Unknown domain specified for user login.", 9);
		}

        // flag bit 0 marks a disabled domain
        if (FlagsUtil.isSet(domain.getFlags(), 0)) {
			throw new InvalidAccountException("This domain is not currently active.", 21);
		}
	}

	/**
	 * Without an explicit name the partition of the user's main record is used. A named partition
	 * is allowed only when canLoginToAnyDomain holds (otherwise code 9), an unknown name gives
	 * code 15, and a disabled partition gives code 18.
	 */
	private void setPartition(String specifiedPartitionName) throws com.syratec.cc.interfaces.InvalidAccountException {
        if (specifiedPartitionName == null) {
			part = getUserMain().getPartition();
        } else {
            if (!canLoginToAnyDomain()) {
				throw new InvalidAccountException("This user can login only to domain which he assigned to",
						9);
            }
            try {
				part = LocalHomes.getPartitionHome(false).findByName(specifiedPartitionName);
            } catch (Exception e) {
				throw new InvalidAccountException(String.format(
						"There is no partition \"%1$s\"",
						specifiedPartitionName), 15);
			}
		}
        // flag bit 0 marks a disabled partition
        if (FlagsUtil.isSet(part.getFlags(), 0)) {
			throw new InvalidAccountException("This customer account is not currently active.",
					18);
		}
		// partitionId is set only after every check has passed, so a failed login never leaves it
		// assigned.
		partitionId = (Long) part.getPrimaryKey();
    }
	
	@Override
	public String getDomainName() {
		checkAccess();
		return domainName;
    }

	@Override
	public Long getDomainId() {
		checkAccess();
		return domainId;
	}

	/**
	 * Unlike the domain getters, this one does not call checkAccess first.
	 */
	@Override
	public Long getPartitionId() {
		return partitionId;
	}
	
	protected PartitionLocal getPartition(){
		return part;
	}

	/**
	 * The domain as the client sees it; its settings are the domain configuration (null when it
	 * cannot be read). The domain has no contact database of its own here.
	 */
	protected DomainValue getDomain() {
		String settings = null;
		// A configuration read failure is logged as a warning and not rethrown, so the returned
		// value then carries null settings.
		try {
			settings = domain.getDomainConfig().getXML();
		} catch (XMLConfig.XMLConfigException e) {
			log.warn("cannot read the configuration of domain " + domainId + ": " + e.getMessage());
		}
		return new DomainValue(domainId, domainName, part == null ? null : part.getName(), settings, null);
	}
}
