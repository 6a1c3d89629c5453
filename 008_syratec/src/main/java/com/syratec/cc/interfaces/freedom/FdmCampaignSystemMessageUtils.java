/*
 * Reads a campaign's system message inside a joinable transaction and wraps it with its timestamp,
 * or returns null when the text is blank. A missing campaign becomes a
 * CampaignDoesNotExistException, and other finder failures become unchecked exceptions. The
 * private constructor leaves the static method as the only entry point.
 */
package com.syratec.cc.interfaces.freedom;

import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.StrUtils;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FdmCampaignSystemMessageUtils {
    private static final Logger LOG = LoggerFactory.getLogger(FdmCampaignSystemMessageUtils.class);
    private FdmCampaignSystemMessageUtils() {
    }
    public static FdmCampaignSystemMessage getFdmCampaignSystemMessage(Long partitionId, long campaignId) throws CampaignDoesNotExistException {
        // Try-with-resources closes the transaction on every path, but commit is reached only when
        // the lookup and the reads succeed.
        try (final Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            PDCampaignLocal pdCampaignLocal = CustomerLocalHomes.getPDCampaignHome(partitionId).findById(campaignId);
            final String systemMessageText = pdCampaignLocal.getSysMsg();
            // Blank text means the campaign has no message, so the time is read only when there is
            // text to pair it with.
            FdmCampaignSystemMessage fdmCampaignSystemMessage = StrUtils.isBlank(systemMessageText) ? null : new FdmCampaignSystemMessage(pdCampaignLocal.getSysMsgTime(), systemMessageText);
            tx.commit();
            return fdmCampaignSystemMessage;
        } catch (ObjectNotFoundException e) {
            LOG.warn(e.getMessage(), e);
            throw new CampaignDoesNotExistException(campaignId);
        } catch (FinderException e) {
            LOG.warn(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
