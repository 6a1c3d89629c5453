/*
 * Checks over an RMI supervisor session whether the current configuration may run the Java
 * supervisor client. validatePermissions fetches extents flags and misc config from the session
 * and resolves the allowed app type. It turns a refusal or a remote failure into a
 * StartWorkException, and getWebSupervisorURL supplies the address shown when only the web client
 * is allowed.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.ClientAppType;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.login.StartWorkException;
import com.syratec.util.Logger;

import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.ejb.ObjectNotFoundException;

public class SupervisorService {

	private static final Logger LOG = new Logger(SupervisorService.class);

	private final CCSupervisorSession rmiSession;
	private final SupervisorAppTypeResolver appTypeResolver;

	public SupervisorService(CCSupervisorSession rmiSession) {
		this(rmiSession, new SupervisorAppTypeResolver());
	}

	/**
	 * Package-private so a different resolver can be injected; both arguments are checked here, so
	 * a null fails at construction rather than on first use.
	 */
	SupervisorService(CCSupervisorSession rmiSession, SupervisorAppTypeResolver appTypeResolver) {
		this.rmiSession = requireNonNull(rmiSession);
		this.appTypeResolver = requireNonNull(appTypeResolver);
	}

	/**
	 * Validate that current configuration allows Java supervisor application
	 * 
	 * @throws StartWorkException if validation fails or error occurred
	 */
	public void validatePermissions() throws StartWorkException {
		try {
			ClientAppType allowedAppType = appTypeResolver.resolveAllowedAppTypeForSupervisor(
				rmiSession.getExtentsFlags(), rmiSession.getMiscConfig());

			// Only NONE and WEB block start-up; every other resolved type falls through, and
			// validation passes.
			if (allowedAppType == ClientAppType.NONE) {
				throw new StartWorkException(Messages.ERR_SUPERVISOR_APP_IS_NOT_ALLOWED);
			} else if (allowedAppType == ClientAppType.WEB) {
				throw new StartWorkException(MessageFormat.format(
					Messages.ERR_JAVA_SUPERVISOR_IS_NOT_ALLOWED, getWebSupervisorURL()));
			}
		} catch (RemoteException | ObjectNotFoundException e) {
			LOG.error(e);
			// The cause is logged but not attached, so callers see only this generic message.
			throw new StartWorkException("Failed to validate application permissions.");
		}
	}

	private String getWebSupervisorURL() {
		try {
			return rmiSession.getWebSupervisorURL();
		} catch (RemoteException e) {
			LOG.warn("Failed to retrieve Web Supervisor login URL", e);
			// A fixed fallback address lets the WEB error message still be built when the lookup
			// fails.
			return "https://login.service.example";
		}
	}

	private static <T> T requireNonNull(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}
}
