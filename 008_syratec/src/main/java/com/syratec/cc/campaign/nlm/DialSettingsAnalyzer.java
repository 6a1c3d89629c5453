/*
 * Compares the previous dial settings with the new ones and returns the follow-up actions the
 * change needs. Every compared aspect that differs adds RELOAD_QUEUES. Only a change in the number
 * or order of campaign list ids also adds REMOVE_UNUSED_LISTS. The same instance on both sides
 * gives an empty set, and a null old value means first application and gives RELOAD_QUEUES alone.
 * Results go into a set, so several differing aspects still yield each action once.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.util.LoggerDecorator;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

final class DialSettingsAnalyzer
{
    enum ActionOnDialSettingsChanged
    {
        RELOAD_QUEUES, REMOVE_UNUSED_LISTS
    }

    static Set<ActionOnDialSettingsChanged> analyseDialSettingsChanges(
        CampaignDialSettings oldDialSettings,
        CampaignDialSettings currentDialSettings,
        LoggerDecorator logger)
    {
        // This is a reference check: the same object yields no actions without any field
        // comparison, while two distinct but equal objects still go through every check below.
        if (oldDialSettings == currentDialSettings)
            return Collections.emptySet();
        // First application: there is nothing to compare against, so only a queue reload is
        // requested.
        if (oldDialSettings == null)
        {
            logger.debug("Initial applying");
            return EnumSet.of(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        // A HashSet, so repeated adds of RELOAD_QUEUES from several differing aspects leave one
        // entry.
        Set<ActionOnDialSettingsChanged> runNeededOperations = new HashSet<>();

        /* training mode */
        if ((currentDialSettings.isTrainingMode() != oldDialSettings
            .isTrainingMode()))
        {
            /* field is changed. */
            logger.debug("Training mode is changed");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        /* campaign lists */
        if (currentDialSettings.getCampaignLists().size() == oldDialSettings
            .getCampaignLists().size())
        {
            // Lists are compared by position: the idx-th current list against the idx-th old list.
            // The same ids in a new order count as a changed set; for example, old [7, 9] and new
            // [9, 7] differ at idx 0 and add both actions.
            int idx = 0;
            for (CampaignListState list : currentDialSettings
                .getCampaignLists())
            {
                CampaignListState checkedList = oldDialSettings
                    .getCampaignLists().get(idx);
                if ((list.getListId() != checkedList.getListId()))
                {
                    logger.debug("Set of campaign lists was changed");
                    runNeededOperations
                        .add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
                    runNeededOperations
                        .add(ActionOnDialSettingsChanged.REMOVE_UNUSED_LISTS);
                    // Once an id differs, both actions are already in the set, so the remaining
                    // positions need no check.
                    break;
                } else if ((list.getListPriority() != checkedList
                    .getListPriority()))
                {
                    // Priority is checked only when the ids at this position match; within one
                    // list the else-if chain logs only the first field that differs.
                    logger.debug("Priority of list(id=", list.getListId(),
                        ") was changed");
                    runNeededOperations
                        .add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
                } else if ((list.getRatio() != checkedList.getRatio())
                    && oldDialSettings.useListsRatios())
                {
                    // A ratio difference counts only when the old settings used list ratios; a
                    // change of useListsRatios itself is caught by its own check further below.
                    logger.debug("Ratio of list(id=", list.getListId(),
                        ") was changed");
                    runNeededOperations
                        .add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
                }
                ++idx;
            }
        } else
        {
            // A different list count means lists were added or removed, so both actions are
            // requested without comparing ids.
            boolean listsAdded = currentDialSettings.getCampaignLists().size()
                > oldDialSettings.getCampaignLists().size();
            logger.debug("Some lists were ",
                (listsAdded ? "added to" : "removed from"), " campaign");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
            runNeededOperations
                .add(ActionOnDialSettingsChanged.REMOVE_UNUSED_LISTS);
        }

        if (currentDialSettings.checkDncList() != oldDialSettings.checkDncList())
        {
            logger.debug("Check Dnc List is ",
                currentDialSettings.checkDncList(), " was ",
                oldDialSettings.checkDncList());
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        // The loop walks slots 0 to MAX_PHONE_NUMBERS_COUNT - 1 and stops at the first slot that
        // differs, because RELOAD_QUEUES is the only action it can add.
        for (int i = 0; i < Constant.MAX_PHONE_NUMBERS_COUNT; ++i)
        {
            if (oldDialSettings.isNumberEnabled(i) != currentDialSettings
                .isNumberEnabled(i))
            {
                /* re-browsing needed. */
                logger.debug("Set of enabled numbers is changed");
                runNeededOperations
                    .add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
                break;
            } else if (oldDialSettings.isNumberEnabled(i) && ((currentDialSettings
                .getStartDialTime(i) != oldDialSettings.getStartDialTime(i))
                || (currentDialSettings.getStopDialTime(i) != oldDialSettings
                .getStopDialTime(i))))
            {
                /* limits are changed. */
                logger.debug("Limitations for number", (i + 1),
                    " is changed");
                // This branch is reached only when the slot is enabled in both settings, because
                // the first test already caught any change in enablement; the log counts slots
                // from 1, so i = 0 prints number 1.
                runNeededOperations
                    .add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
                break;
            }
        }
        // A non-null new criteria is compared with equals, so a null old value counts as a change;
        // a null new criteria counts as a change only when the old one was non-null.
        if (currentDialSettings.getCRMCriteria() != null)
        {
            if (!currentDialSettings.getCRMCriteria()
                .equals(oldDialSettings.getCRMCriteria()))
            {
                logger.debug("CRM criteria is changed/added");
                runNeededOperations
                    .add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
            }
        } else if (oldDialSettings.getCRMCriteria() != null)
        {
            logger.debug("CRM criteria is removed");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        if (currentDialSettings.getMaxDialAttempts() !=
            oldDialSettings.getMaxDialAttempts())
        {
            logger.debug("New max redial attempts is ", currentDialSettings.getMaxDialAttempts(),
                " was ", oldDialSettings.getMaxDialAttempts());
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }


        // While rules are enabled now, any difference from the old config triggers a reload; while
        // they are disabled now, only a previously enabled config does, so two differing disabled
        // configs count as unchanged.
        if (currentDialSettings.getDialingRulesCfg().isEnabled())
        {
            if (!currentDialSettings.getDialingRulesCfg().
                    equals(oldDialSettings.getDialingRulesCfg()))
            {
                logger.debug("State Dialing Rules applied/modified");
                runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
            }
        }
        else if (oldDialSettings.getDialingRulesCfg().isEnabled())
        {
            logger.debug("State Dialing Rules unapplied");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }


        if (!currentDialSettings.getDialingTimezoneCfg()
            .equals(oldDialSettings.getDialingTimezoneCfg()))
        {
            logger.debug("DialingTimezone cfg modified");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        if (currentDialSettings.useListsRatios() !=
                oldDialSettings.useListsRatios())
        {
            logger.debug("Using list ratios applied/unapplied");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        if (currentDialSettings.getMappedToAniField() != oldDialSettings.getMappedToAniField())
        {
            logger.debug("Contact field mapped to ANI applied/unapplied/changed");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        if (!currentDialSettings.getAmpCrmFields().equals(oldDialSettings.getAmpCrmFields()))
        {
            logger.debug("AMP crm fields config applied/unapplied/changed");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        // Same null-aware pattern as the CRM criteria check above.
        if (currentDialSettings.getDialingStrategies() != null)
        {
            if (!currentDialSettings.getDialingStrategies().equals(
                oldDialSettings.getDialingStrategies()))
            {
                logger.debug("Dialing Strategies are changed/added");
                runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
            }
        } else if (oldDialSettings.getDialingStrategies() != null)
        {
            logger.debug("Dialing Strategies are removed");
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        // Objects.equals treats two nulls as equal and otherwise compares with equals, so a null
        // on either side is handled.
        if (!Objects.equals(
            currentDialSettings.getAsapQueryOrder(),
            oldDialSettings.getAsapQueryOrder()
        )) {
            logger.debug("ASAP order changed: ",
                oldDialSettings.getAsapQueryOrder(),
                "->",
                currentDialSettings.getAsapQueryOrder()
            );
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }


        if (!Objects.equals(currentDialSettings.getDialMode(), oldDialSettings.getDialMode())) {
            logger.debug("Dial mode changed: ",
                oldDialSettings.getDialMode(),
                "->",
                currentDialSettings.getDialMode()
            );
            runNeededOperations.add(ActionOnDialSettingsChanged.RELOAD_QUEUES);
        }

        // The set is empty when no compared aspect differs.
        return runNeededOperations;
    }
}
