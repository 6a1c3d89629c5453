/*
 * Pushes the imported domain to an SBC sync service, but only when flag bit 44 is set on the
 * domain. It first tries the locally registered service, and a null lookup or any exception there
 * moves on to a remote pass. The remote pass collects the names of the provider's WEB_SAT hosts
 * and calls syncDomain over JMX on each in turn, stopping at the first success. If nothing
 * succeeds, the failure is reported through phase warnings and a manual-sync instruction, not an
 * exception.
 */
package com.syratec.rr.dataimport;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.jmx.MBeanUtils;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.util.ExecutablePhase;
import com.syratec.service.VccServiceUtils;
import com.syratec.sonus.SonusSBCService;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SonusSBCSyncPhase implements ExecutablePhase<Exception> {
    private final ImportContext context;

    public SonusSBCSyncPhase(ImportContext context, ObjectMapper objectMapper) {
        this.context = context;
    }

    @Override
    public void execute() throws Exception {
        long flags = context.getDomain().getFlags();
        // bit 44 is the SONUS_SBC domain flag
        if (FlagsUtil.isNotSet(flags, 44)) {
            log.info("SonusSBCSyncPhase SONUS_SBC flags is not set");
            return;
        }

        log.info("SonusSBCSyncPhase entering");

        Long domainId = context.getDomain().getId();
        //sync via local service
        try {
            SonusSBCService sonusSBCService = (SonusSBCService) VccServiceUtils.getService("Sonus");
            if (sonusSBCService != null){
                // The local call takes false and null as extra arguments, while the remote call
                // below passes only domainId and false.
                sonusSBCService.syncDomain(domainId, false, null);
                log.info("SonusSBCSyncPhase finished via local service");
                return;
            }
        } catch (Exception e){
            //fallback to remote node on failure
            log.error("Unable to invoke local sonusSBCService, continue to remote", e);
        }

        //sync via remote service
        List<String> satHostNames = new ArrayList<>();
        try {
            // A failure anywhere in this lookup chain stops collection early, and the names
            // gathered so far are kept, so the loop below may run over an empty list.
            Long providerId = context.getDomain().getDomainHost().getHost().getProvider().getId();
            Long roleId = HostRole.WEB_SAT.getDbPK();
            for (Object res : LocalHomes.getHostHome(false).findByProviderIdAndRoleId(providerId, roleId)) {
                // Finder results are untyped, so only HostLocal entries contribute a name.
                if (res instanceof HostLocal) {
                    satHostNames.add(((HostLocal) res).getName());
                }
            }
        } catch (Exception e) {
            log.error("Unable to fetch SAT hosts", e);
            context.getCurrentPhase().addWarn(e.getMessage());
        }

        for (String satHostName : satHostNames) {
            try {
                // The signature array names primitive long and boolean so the JMX operation is
                // matched by those parameter types.
                MBeanUtils.invoke(satHostName, "five9:service=" + "Sonus", "syncDomain",
                        new Object[]{domainId, false},
                        new String[]{long.class.getName(), boolean.class.getName()});
                log.info("SonusSBCSyncPhase finished via " + satHostName);
                return;
            } catch (Exception e) {
                //fallback to next node on failure
                log.error("Unable to invoke " + satHostName, e);
                context.getCurrentPhase().addWarn(e.getMessage());
            }
        }
        // Reached only when the local path failed and no host succeeded; with no hosts found the
        // message shows an empty list, [].
        context.getCurrentPhase().addWarn("Unable to sync Sonus SBC via [" + satHostNames + "]");
        context.addInstruction("Sync numbers manually.");
        log.error("SonusSBCSyncPhase unable to sync via [" + satHostNames + "]");
    }
}
