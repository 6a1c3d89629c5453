/*
 * Import phase that checks the relocation properties loaded into a DomainRelocationDTO. They must
 * carry every identifier the import needs: partition id and name, account id and number, domain id
 * and name, and both agent counts. Validate.notNull throws IllegalArgumentException with the given
 * message at the first null value, so only the first missing property is reported.
 */
package com.syratec.rr;

import com.syratec.rr.domain.DomainRelocationDTO;
import com.syratec.rr.util.ExecutablePhase;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.Validate;

@Slf4j
public class GeneralImportChecksPhase implements ExecutablePhase<Exception> {

    private final DomainRelocationDTO domainRelocationDTO;

    public GeneralImportChecksPhase(DomainRelocationDTO domainRelocationDTO) {
        this.domainRelocationDTO = domainRelocationDTO;
    }

    @Override
    public void execute() throws Exception {
        validateDomainProperties(domainRelocationDTO);
    }

    /**
     * Only null is rejected; present values are not range-checked here.
     */
    private void validateDomainProperties(DomainRelocationDTO domainRelocationDTO) {
        Validate.notNull(domainRelocationDTO.getPartitionId(), "No Partition ID is specified in properties");
        Validate.notNull(domainRelocationDTO.getPartitionName(), "No Partition Name is specified in properties");
        Validate.notNull(domainRelocationDTO.getAccountId(), "No Account ID is specified in properties");
        Validate.notNull(domainRelocationDTO.getAccountNum(), "No Account Num is specified in properties");
        Validate.notNull(domainRelocationDTO.getDomainId(), "No Domain ID is specified in properties");
        Validate.notNull(domainRelocationDTO.getDomainName(), "No Domain Name is specified in properties");
        Validate.notNull(domainRelocationDTO.getAccountExtentsNumAgents(), "No Num Agent specified in properties");
        Validate.notNull(domainRelocationDTO.getAccountExtentsMaxAgents(), "No Max Agent specified in properties");
    }

}
