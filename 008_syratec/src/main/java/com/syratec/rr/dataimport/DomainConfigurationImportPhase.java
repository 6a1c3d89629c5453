/*
 * Copies domain and partition settings from the relocation DTO in the import context onto the
 * domain and partition objects held by that same context. execute runs a fixed sequence of
 * updates, each reading one or a pair of DTO fields, and a null field leaves its target untouched.
 * Plain values are set directly. Referenced entities (codec profile, domain type, geo dataset,
 * logging project) are looked up by id through the context's homes supporter and applied only when
 * the found entity's name matches the DTO's name, ignoring case; otherwise a warning is added to
 * the current phase and the import goes on.
 */
package com.syratec.rr.dataimport;

import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.DomainTypeLocal;
import com.syratec.inf.interfaces.GeoDatasetLocal;
import com.syratec.inf.interfaces.LoggingProjectLocal;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.domain.DomainRelocationDTO;
import com.syratec.rr.util.ExecutablePhase;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DomainConfigurationImportPhase implements ExecutablePhase<Exception> {

    /**
     * Shared import state: it supplies the DTO, the target domain and partition, the lookup helper
     * and the current phase that collects warnings.
     */
    private final ImportContext context;

    public DomainConfigurationImportPhase(ImportContext context) {
        this.context = context;
    }

    @Override
    public void execute() throws Exception {
        // The DTO is fetched once and passed to each step; each step writes a different property,
        // so no step reads what an earlier one set.
        DomainRelocationDTO relocationDTO = context.getDomainRelocationDTO();
        updateAccountCodecProfile(relocationDTO);
        updateDomainSipRecOtgName(relocationDTO);
        updateDomainType(relocationDTO);
        updateDomainGeoDataset(relocationDTO);
        updatePartitionSoftphoneType(relocationDTO);
        updateDomainSocketType(relocationDTO);
        updateDomainAgentFromId(relocationDTO);
        updateDomainBillingUrl(relocationDTO);
        updateDomainWFMAddress(relocationDTO);
        updateDomainLoggingProject(relocationDTO);
        updatePartitionWikiPage(relocationDTO);
    }

    private void updatePartitionWikiPage(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getPartitionWikiPage() != null) {
            context.getPartition().setDocumentationRef(relocationDTO.getPartitionWikiPage());
        }
    }

    /**
     * Both the foreign key and the name must fit before the logging project is replaced; a null
     * key skips the step entirely.
     */
    private void updateDomainLoggingProject(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getDomainLoggingProjectFk() != null) {
            LoggingProjectLocal loggingProjectLocal = context.getHomesSupporter().getLoggingProject(relocationDTO.getDomainLoggingProjectFk());
            // The id alone is not enough: the found entity must also carry the DTO's name,
            // compared case-insensitively. For example, id 7 named "Default" matches a DTO name of
            // "default" but not "Other", and a null DTO name never matches, so it ends in the
            // warning branch.
            if (loggingProjectLocal != null && loggingProjectLocal.getName().equalsIgnoreCase(relocationDTO.getDomainLoggingProjectName())) {
                context.getDomain().setLoggingProject(loggingProjectLocal);
            } else {
                // A missing or mismatched entity only records a warning on the current phase; the
                // domain keeps its prior logging project and no exception is thrown.
                context.getCurrentPhase().addWarn(String.format(
                        "Cannot find Logging Project id %s with name %s", relocationDTO.getDomainLoggingProjectFk(), relocationDTO.getDomainLoggingProjectName()));
            }
        }
    }

    private void updateDomainWFMAddress(DomainRelocationDTO relocationDTO) {
        // Null means the DTO carries no value, so the existing WFM address is kept rather than
        // cleared; each plain setter in this class follows the same null-skip rule.
        if (relocationDTO.getDomainWfmAddress() != null) {
            context.getDomain().setWFMAddress(relocationDTO.getDomainWfmAddress());
        }
    }

    private void updateDomainBillingUrl(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getDomainBillingUrl() != null) {
            context.getDomain().setBillingURL(relocationDTO.getDomainBillingUrl());
        }
    }

    private void updateDomainAgentFromId(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getDomainAgentFromId() != null) {
            context.getDomain().setAgentFromId(relocationDTO.getDomainAgentFromId());
        }
    }

    private void updateDomainSocketType(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getSocketType() != null) {
            context.getDomain().setSocketType(relocationDTO.getSocketType());
        }
    }

    private void updatePartitionSoftphoneType(DomainRelocationDTO relocationDTO) {
        // The softphone type goes onto the partition by id only, with no lookup or name check.
        if (relocationDTO.getSoftPhoneTypeId() != null) {
            context.getPartition().setSoftphoneTypeId(relocationDTO.getSoftPhoneTypeId());
        }
    }

    private void updateDomainGeoDataset(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getDomainGeoDatasetFk() != null) {
            GeoDatasetLocal geoDatasetLocal = context.getHomesSupporter().getGeoDataset(relocationDTO.getDomainGeoDatasetFk());
            if (geoDatasetLocal != null && geoDatasetLocal.getName().equalsIgnoreCase(relocationDTO.getDomainGeoDatasetName())) {
                context.getDomain().setGeoDataset(geoDatasetLocal);
            } else {
                context.getCurrentPhase().addWarn(
                        String.format("Cannot find Geo Dataset id %s with name %s", relocationDTO.getDomainGeoDatasetFk(), relocationDTO.getDomainGeoDatasetName())
                );
            }
        }
    }

    private void updateDomainType(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getDomainTypeId() != null) {
            // Same id-plus-name check as the other lookups; the warning reports both the id and
            // the name so a mismatch can be traced.
            DomainTypeLocal domainTypeLocal = context.getHomesSupporter().getDomainType(relocationDTO.getDomainTypeId());
            if (domainTypeLocal != null && domainTypeLocal.getName().equalsIgnoreCase(relocationDTO.getDomainTypeName())) {
                context.getDomain().setDomainType(domainTypeLocal);
            } else {
                context.getCurrentPhase().addWarn(
                        String.format("Cannot find Domain Type id %s with name %s", relocationDTO.getDomainTypeId(), relocationDTO.getDomainTypeName())
                );
            }
        }
    }

    private void updateDomainSipRecOtgName(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getDomainSipRecOtgName() != null) {
            context.getDomain().setSipRecOtgName(relocationDTO.getDomainSipRecOtgName());
        }
    }

    /**
     * Unlike the other looked-up entities, the codec profile is set on the partition, not the
     * domain.
     */
    private void updateAccountCodecProfile(DomainRelocationDTO relocationDTO) {
        if (relocationDTO.getAccountCodecProfileFk() != null) {
            CodecProfileLocal codecProfile = context.getHomesSupporter().getCodecProfile(relocationDTO.getAccountCodecProfileFk());
            if (codecProfile != null && codecProfile.getName().equalsIgnoreCase(relocationDTO.getAccountCodecProfileName())) {
                context.getPartition().setCodecProfile(codecProfile);
            } else {
                context.getCurrentPhase().addWarn(String.format(
                        "Cannot find codec profile id %s with name %s", relocationDTO.getAccountCodecProfileFk(), relocationDTO.getAccountCodecProfileName()));
            }
        }

    }
}
