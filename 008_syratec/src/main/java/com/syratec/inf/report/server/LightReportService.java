/*
 * Provides report launchers as a service and managed bean, caching one ReportLauncherImpl per user
 * id. Each call fetches the user's repository for the locale. The cached launcher is reused only
 * when its repository equals the fetched one; otherwise a new launcher replaces the user's entry.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.ReportServiceAccessor;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportLauncher;
import com.syratec.inf.report.interfaces.ReportLauncherProvider;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

@VccService(name = LightReportService.SERVICE_NAME, roles = "reporting", dependsOn = "Report")
@MBean(objectName = LightReportService.OBJECT_NAME, description = "Light Report Service.")
public final class LightReportService implements ReportLauncherProvider {

    public static final String SERVICE_NAME = "LightReport";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    /**
     * Accessed only inside the synchronized methods.
     */
    private final Map<Long, ReportLauncherImpl> launchers = new HashMap<>();
    @Inject
    private ReportServiceAccessor reportServiceAccessor;

    @MBeanOperation
    public synchronized ReportLauncher getReportLauncher(long userId) throws RemoteException, ReportException {
        // A null locale goes to the repository lookup unchanged.
        return getReportLauncher(userId, null);
    }

    @MBeanOperation
    public synchronized ReportLauncher getReportLauncher(long userId, Locale locale) throws RemoteException, ReportException {
        ReportRepository repository = reportServiceAccessor.getReportRepository(userId, locale);
        Long key = userId;
        ReportLauncherImpl launcher = launchers.get(key);
        if (launcher == null || !launcher.getReportRepository().equals(repository)) {
            launcher = new ReportLauncherImpl(repository);
            launchers.put(key, launcher);
        }
        return launcher;
    }

}
