/*
 * Maps one dialing campaign row of pd_campaign, together with its dependent rows and link tables,
 * and converts it to and from the PDCampaignValue and PDCampaignLightValue transfer objects.
 * getPDCampaignValue copies scalar columns, walks each lazy association into value arrays or
 * lists, and then checks the stored DNIS ids against the DNIS home, reporting any it cannot find.
 * setPDCampaignValue writes scalars back and applies the value's added, updated and removed sets
 * through the add, update and remove helpers. Each helper has two modes: with a Hibernate Session
 * it loads, persists or deletes the related rows itself, and with a null session it edits only the
 * in-memory collections. The class also declares the named JPQL queries that callers run to look
 * campaigns up by domain, name, extension, DNIS, prompt, disposition or profile, plus two bulk
 * updates of list-state dialing positions.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignLightValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISInfoLocal;
import com.syratec.inf.interfaces.DNISValue;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;
import org.jboss.logging.Logger;

/**
 * Hibernate's dynamicUpdate makes each UPDATE list only the columns whose values changed, so
 * saving one edited field does not rewrite the MEDIUMTEXT and MEDIUMBLOB columns. The two
 * composite indexes hold (name, domain_fk) and (domain_fk, name), so a lookup that leads with
 * either column can use one of them. TABLE_BASE supplies the table name to both the JPA and the
 * Hibernate table annotations, and the two must agree for the indexes to attach to the right
 * table.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = PDCampaign.TABLE_BASE)
@org.hibernate.annotations.Table(appliesTo = PDCampaign.TABLE_BASE, indexes = {
        @Index(name = "name_domain_index", columnNames = { "name", "domain_fk" }),
        @Index(name = "domain_name_index", columnNames = { "domain_fk", "name" }) })
@NamedQueries({
        // Each query string is a compile-time constant joined from literals, so the two integer
        // literals used further down become part of the JPQL text itself. Callers must bind
        // parameter names such as :campaignId, :domainId and :listIds exactly as spelled here. An
        // INNER JOIN on a collection returns nothing for a campaign whose collection is empty. A
        // query that selects o.id over a joined collection returns one row per matching child, so
        // the same id can repeat unless the query groups by it.
        @NamedQuery(name = PDCampaign.SELECT_SKILL_GROUPID_BY_ID_USER_GROUPID, query = "SELECT" +
                                                                                        " u.id" +
                                                                                        " FROM" +
                                                                                        " PDCampaign o INNER JOIN o.skillGroups u" +
                                                                                        " WHERE" +
                                                                                        " o.id = :campaignId AND u.userGroup.id = :userGroupId"),
        @NamedQuery(name = PDCampaign.SELECT_SKILL_GROUPS, query = "SELECT" +
                                                                   " u" +
                                                                   " FROM" +
                                                                   " PDCampaign o INNER JOIN o.skillGroups u LEFT JOIN FETCH u.userGroup" +
                                                                   " WHERE" +
                                                                   " o.id = :campaignId" +
                                                                   " ORDER BY u.priority ASC"),
        @NamedQuery(name = PDCampaign.SELECT_PDLIST_STATEID_BY_PDLISTID, query = "SELECT" +
                                                                                 " u.id" +
                                                                                 " FROM" +
                                                                                 " PDCampaign o INNER JOIN o.PDListStates u" +
                                                                                 " WHERE" +
                                                                                 " o.id = :campaignId AND u.PDList.id = :listId"),
        @NamedQuery(name = PDCampaign.SELECT_PDLIST_STATEID_BY_PDLISTIDS, query = "SELECT" +
                                                                                  " u" +
                                                                                  " FROM" +
                                                                                  " PDCampaign o INNER JOIN o.PDListStates u" +
                                                                                  " WHERE" +
                                                                                  " o.id = :campaignId AND u.PDList.id IN (:listIds)"),
        @NamedQuery(name = PDCampaign.SELECT_PDLIST_STATES, query = "SELECT" +
                                                                    " u" +
                                                                    " FROM" +
                                                                    " PDCampaign o INNER JOIN o.PDListStates u" +
                                                                    " WHERE" +
                                                                    " o.id = :campaignId" +
                                                                    " ORDER BY u.priority ASC"),
        @NamedQuery(name = PDCampaign.SELECT_PDQUESTIONID_BY_NAME, query = "SELECT" +
                                                                           " u.id" +
                                                                           " FROM" +
                                                                           " PDCampaign o INNER JOIN o.PDQuestions u" +
                                                                           " WHERE" +
                                                                           " o.id = :campaignId AND u.name = :questionName"),
        @NamedQuery(name = PDCampaign.SELECT_PDQUESTIONS, query = "SELECT" +
                                                                  " u" +
                                                                  " FROM" +
                                                                  " PDCampaign o INNER JOIN o.PDQuestions u" +
                                                                  " WHERE" +
                                                                  " o.id = :campaignId AND u.deleted = false" +
                                                                  " ORDER BY u.idx ASC"),
        @NamedQuery(name = PDCampaign.SELECT_CONNECTORS, query = "SELECT" +
                                                                 " u" +
                                                                 " FROM" +
                                                                 " PDCampaign o INNER JOIN o.connectors u" +
                                                                 " WHERE" +
                                                                 " o.id = :campaignId" +
                                                                 " ORDER BY u.id ASC"),
        @NamedQuery(name = PDCampaign.FIND_ID_BY_NAME, query = "SELECT" +
                                                               " o.id" +
                                                               " FROM" +
                                                               " PDCampaign o" +
                                                               " WHERE" +
                                                               " o.name = :name"),
        @NamedQuery(name = PDCampaign.FIND_BY_NAME, query = "SELECT" +
                                                            " o" +
                                                            " FROM" +
                                                            " PDCampaign o" +
                                                            " WHERE" +
                                                            " o.name = :name"),
        @NamedQuery(name = PDCampaign.FIND_ID_BY_DOMAINID_NAME, query = "SELECT" +
                                                                        " o.id" +
                                                                        " FROM" +
                                                                        " PDCampaign o" +
                                                                        " WHERE" +
                                                                        " o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = PDCampaign.FIND_ID_BY_ID_DOMAINID, query = "SELECT" +
                                                                      " o.id" +
                                                                      " FROM" +
                                                                      " PDCampaign o" +
                                                                      " WHERE" +
                                                                      " o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = PDCampaign.FIND_MODIFIED_OBJECTS, query = "SELECT" +
                                                                     " o.id" +
                                                                     " FROM" +
                                                                     " PDCampaign o" +
                                                                     " WHERE" +
                                                                     " o.domainId = :domainId AND o.externalFlags > 0"),
        @NamedQuery(name = PDCampaign.FIND_OBJECTS_WITH_OUT_OF_RANGE_EXTENSION, query = "SELECT" +
                                                                                        " o.id" +
                                                                                        " FROM" +
                                                                                        " PDCampaign o" +
                                                                                        " WHERE" +
                                                                                        " o.domainId = :domainId" +
                                                                                        " AND (length(o.extension) < :min_ext_len OR length(o.extension) > :max_ext_len)"),
        @NamedQuery(name = PDCampaign.FIND_OUTGOING_CAMPAIGNS_WITH_DISPOSITION, query = "SELECT" +
                                                                                        " o.id" +
                                                                                        " FROM" +
                                                                                        " PDCampaign o INNER JOIN o.PDCampaignDispositionAttributes u" +
                                                                                        " WHERE" +
                                                                                        " o.domainId = :domainId" +
                                                                                        " AND ( o.flags < 0 OR o.flags >= " +
                                                                                        134217728 +
                                                                                        " )" +
                                                                                        " AND u.pk.PDDisposition.id = :dispositionId"),
        @NamedQuery(name = PDCampaign.SEARCH_OUTGOING_CAMPAIGNS_WITH_LIST, query = "SELECT" +
                                                                                   " o.name" +
                                                                                   " FROM" +
                                                                                   " PDCampaign o INNER JOIN o.PDListStates u" +
                                                                                   " WHERE" +
                                                                                   " o.domainId = :domainId AND u.PDList.id = :listId"),
        @NamedQuery(name = PDCampaign.SEARCH_DISPOSITIONS, query = "SELECT" +
                                                                   " u.pk.PDDisposition.id" +
                                                                   " FROM" +
                                                                   " PDCampaign o INNER JOIN o.PDCampaignDispositionAttributes u" +
                                                                   " WHERE" +
                                                                   " o.id = :campaignId" +
                                                                   " AND ((MOD(u.flags / :dispositionType, 2) - MOD(u.flags / :dispositionType, 1)) BETWEEN 0.5 and 2)"
                                                                   +
                                                                   " ORDER BY u.pk.PDDisposition.id"),
        @NamedQuery(name = PDCampaign.FIND_BY_DOMAINID_LIGHT, query = "SELECT" +
                                                                      " o" +
                                                                      " FROM" +
                                                                      " PDCampaign o LEFT JOIN FETCH o.ftCredentials fc LEFT JOIN FETCH fc.ftpDestination" +
                                                                      " WHERE" +
                                                                      " o.domainId = :domainId"),
        @NamedQuery(name = PDCampaign.FIND_BY_DOMAINID_FULL, query = "SELECT" +
                                                                     " o" +
                                                                     " FROM" +
                                                                     " PDCampaign o" +
                                                                     " LEFT JOIN FETCH o.prompt" +
                                                                     " LEFT JOIN FETCH o.promptForAnswerMachine" +
                                                                     " LEFT JOIN FETCH o.promptForQueueTimeout" +
                                                                     " LEFT JOIN FETCH o.ivrScriptForQueueTimeout" +
                                                                     " LEFT JOIN FETCH o.ivrScriptForAnswerMachine" +
                                                                     " LEFT JOIN FETCH o.callWrapupDisposition" +
                                                                     " LEFT JOIN FETCH o.callWrapupReasonCode" +
                                                                     " LEFT JOIN FETCH o.ftCredentials fc LEFT JOIN FETCH fc.ftpDestination" +
                                                                     " LEFT JOIN FETCH o.campaignAccumulativeStats" +
                                                                     " WHERE" +
                                                                     " o.domainId = :domainId"),
        @NamedQuery(name = PDCampaign.FIND_CAMPAIGN_BY_DOMAINID, query = "SELECT" +
                                                                         " o" +
                                                                         " FROM" +
                                                                         " PDCampaign o" +
                                                                         " WHERE" +
                                                                         " o.domainId = :domainId"),
        @NamedQuery(name = PDCampaign.FIND_IDS_BY_DOMAINID, query = "SELECT" +
                                                                    " o.id" +
                                                                    " FROM" +
                                                                    " PDCampaign o" +
                                                                    " WHERE" +
                                                                    " o.domainId = :domainId"),
        @NamedQuery(name = PDCampaign.FIND_ID_BY_DOMAINID_EXTENSION, query = "SELECT" +
                                                                             " o.id" +
                                                                             " FROM" +
                                                                             " PDCampaign o" +
                                                                             " WHERE" +
                                                                             " o.domainId = :domainId AND o.extension = :extension"),
        @NamedQuery(name = PDCampaign.FIND_ID_BY_DOMAINID_EXTENSION_ANOTHER, query = "SELECT" +
                                                                                     " o.id" +
                                                                                     " FROM" +
                                                                                     " PDCampaign o" +
                                                                                     " WHERE" +
                                                                                     " o.domainId = :domainId AND o.extension = :extension AND o.id != :id"),
        @NamedQuery(name = PDCampaign.FIND_ID_BY_DNISID, query = "SELECT" +
                                                                 " o.id" +
                                                                 " FROM" +
                                                                 " PDCampaign o INNER JOIN o.DNISesIDs d" +
                                                                 " WHERE" +
                                                                 " d = :dnisId"),
        @NamedQuery(name = PDCampaign.SELECT_DNISID_CAMPAIGNID, query = "SELECT" +
                                                                        " d, o.id" +
                                                                        " FROM" +
                                                                        " PDCampaign o INNER JOIN o.DNISesIDs d"),
        @NamedQuery(name = PDCampaign.FIND_ID_NAME_DOMAINID_STATE_BY_DNISID, query = "SELECT" +
                                                                                     " o.id, o.name, o.domainId, o.state" +
                                                                                     " FROM" +
                                                                                     " PDCampaign o INNER JOIN o.DNISesIDs d" +
                                                                                     " WHERE" +
                                                                                     " d = :dnisId"),
        @NamedQuery(name = PDCampaign.FIND_EXTENSIONS_BY_DOMAINID, query = "SELECT" +
                                                                           " o.extension" +
                                                                           " FROM" +
                                                                           " PDCampaign o" +
                                                                           " WHERE" +
                                                                           " o.domainId = :domainId"),
        @NamedQuery(name = PDCampaign.SELECT_IDS_BY_USERGROUPID, query = "SELECT" +
                                                                         " pdc.id" +
                                                                         " FROM" +
                                                                         " PDCampaign pdc INNER JOIN pdc.skillGroups sg" +
                                                                         " WHERE" +
                                                                         " sg.userGroup.id = :userGroupId" +
                                                                         " GROUP BY pdc.id"),
        @NamedQuery(name = PDCampaign.FIND_SURVEYED_CAMPAIGN_ID_BY_CAMPAIGN_ID, query = "SELECT" +
                                                                                        " o.id" +
                                                                                        " FROM" +
                                                                                        " PDCampaign o" +
                                                                                        " WHERE" +
                                                                                        " o.surveyCampaignId = :campaignId"),
        @NamedQuery(name = PDCampaign.FIND_SURVEYED_CAMPAIGN_ID_BY_CAV_ID, query = "SELECT" +
                                                                                   " o.id" +
                                                                                   " FROM" +
                                                                                   " PDCampaign o" +
                                                                                   " WHERE" +
                                                                                   " o.surveyCavId = :surveyCavId"),
        @NamedQuery(name = PDCampaign.FIND_CAMPAIGN_ID_BY_PROMPT_ID, query = "SELECT" +
                                                                             " o.id" +
                                                                             " FROM" +
                                                                             " PDCampaign o" +
                                                                             " WHERE" +
                                                                             " o.prompt.id = :promptId" +
                                                                             " OR o.promptForWhispering.id = :promptId" +
                                                                             " OR o.promptForAnswerMachine.id = :promptId" +
                                                                             " OR o.promptForQueueTimeout.id = :promptId"),
        @NamedQuery(name = PDCampaign.FIND_CAMPAIGN_ID_BY_DISPOSITION_ID, query = "SELECT" +
                                                                                  " cd.pk.PDCampaign.id" +
                                                                                  " FROM" +
                                                                                  " PDCampaignDispositionAttribute cd" +
                                                                                  " WHERE" +
                                                                                  " cd.pk.PDDisposition.id = :dispositionId"),
        @NamedQuery(name = PDCampaign.FIND_CAMPAIGN_ID_BY_PROFILE_ID, query = "SELECT" +
                                                                              " o.id" +
                                                                              " FROM" +
                                                                              " PDCampaign o" +
                                                                              " WHERE" +
                                                                              " o.profileId = :profileId"),
        @NamedQuery(name = PDCampaign.UPDATE_DIALING_POSITIONS, query = "UPDATE" +
                                                                        " PDListState s" +
                                                                        " SET" +
                                                                        " s.lastConsideredCRMData=:lastConsideredCRMData, s.idx=:idx" +
                                                                        " WHERE" +
                                                                        " s.campaign.id=:campaignId"),
        @NamedQuery(name = PDCampaign.UPDATE_DIALING_POSITIONS_BY_PDLISTIDS, query = "UPDATE" +
                                                                                     " PDListState s" +
                                                                                     " SET" +
                                                                                     " s.lastConsideredCRMData=:lastConsideredCRMData" +
                                                                                     " WHERE" +
                                                                                     " s.campaign.id=:campaignId AND s.PDList.id IN (:listIds)"),
        @NamedQuery(name = PDCampaign.FIND_CAMPAIGN_NAME_NOTICE_EMAILS_BY_DOMAIN_ID, query = "SELECT" +
                                                                                             " o.name,o.noticeEmails" +
                                                                                             " FROM" +
                                                                                             " PDCampaign o" +
                                                                                             " WHERE" +
                                                                                             " o.domainId = :domainId" +
                                                                                             " AND o.noticeEmails IS NOT NULL"),
        @NamedQuery(name = PDCampaign.FIND_CAMPAIGNS_WITH_STRATEGIES, query = "SELECT" +
                                                                              " o" +
                                                                              " FROM" +
                                                                              " PDCampaign o" +
                                                                              " WHERE" +
                                                                              " o.domainId = :domainId" +
                                                                              " AND o.strategies IS NOT NULL"),
        @NamedQuery(name = PDCampaign.FIND_IDS_BY_DOMAIN_ID_AND_USER_GROUP_ID, query = "SELECT" +
                                                                                       " o.id" +
                                                                                       " FROM" +
                                                                                       " PDCampaign o" +
                                                                                       " INNER JOIN o.skillGroups sg" +
                                                                                       " WHERE" +
                                                                                       " o.domainId = :domainId AND sg.userGroup.id = :userGroupId"),
        @NamedQuery(name = PDCampaign.FIND_IDS_DIALER_OPTS_OF_AUTODIAL_CAMPAIGNS_WITH_NON_NULL_DIALER_OPTS_BY_DOMAIN_ID, query = "SELECT"
                                                                                                                                  +
                                                                                                                                  " o.id, o.dialerOpts"
                                                                                                                                  +
                                                                                                                                  " FROM"
                                                                                                                                  +
                                                                                                                                  " PDCampaign o" +
                                                                                                                                  " WHERE" +
                                                                                                                                  " o.domainId = :domainId" +
                                                                                                                                  " AND o.dialerOpts IS NOT NULL" +
                                                                                                                                  " AND ((MOD(o.flags / "
                                                                                                                                  +
                                                                                                                                  268435456
                                                                                                                                  +
                                                                                                                                  ", 2) - MOD(o.flags / "
                                                                                                                                  +
                                                                                                                                  268435456
                                                                                                                                  +
                                                                                                                                  ", 1)) BETWEEN 0.5 and 2)"),
        @NamedQuery(name = PDCampaign.FIND_ID_TO_CNAM_BY_DOMAIN_ID,
                    query = "SELECT o.id, o.cnam FROM PDCampaign o WHERE o.domainId = :domainId AND o.cnam IS NOT NULL") })
public class PDCampaign extends BackwardCompatiblePDCampaign {

    // Referenced by the @Table annotation and by the Hibernate index annotation, so renaming the
    // table means changing only this constant.
    public static final String TABLE_BASE = "pd_campaign";
    public static final String STATE_TABLE_NAME = "state";
    public static final String NUMBER_STATE_TABLE_NAME = "number_state";

    // Returns the ids of this campaign's skill groups whose user group has the given id. The list
    // is empty when the campaign has no skill group for that user group.
    public static final String SELECT_SKILL_GROUPID_BY_ID_USER_GROUPID = "PDCampaign.selectSkillGroupIdByIdUserGroupId";
    // Loads whole SkillGroup entities with their userGroup fetched in the same statement, so
    // callers can read the user group without a further query. Rows come back in ascending
    // priority order; a skill group with no user group is still returned because the fetch is a
    // LEFT JOIN.
    public static final String SELECT_SKILL_GROUPS = "PDCampaign.selectSkillGroups";
    // Finds the id of the list-state row that ties this campaign to one list. It matches through
    // the PDList association of each PDListState, not through the list state's own id.
    public static final String SELECT_PDLIST_STATEID_BY_PDLISTID = "PDCampaign.selectPDListStateIdByPDListId";
    // Despite the ID in the constant's name, the query selects u, so callers receive PDListState
    // entities for every list id in :listIds that this campaign uses.
    public static final String SELECT_PDLIST_STATEID_BY_PDLISTIDS = "PDCampaign.selectPDListStateIdByPDListIds";
    // Returns all list states of one campaign ordered by their priority column, lowest first.
    public static final String SELECT_PDLIST_STATES = "PDCampaign.selectPDListStates";
    // Looks a question up by name within one campaign. Unlike SELECT_PDQUESTIONS it has no deleted
    // filter, so a question soft-deleted by removePDQuestion still matches its name here.
    public static final String SELECT_PDQUESTIONID_BY_NAME = "PDCampaign.selectPDQuestionIdByName";
    // Lists the campaign's questions in idx order and skips those whose deleted flag is set, which
    // is the flag removePDQuestion raises instead of deleting the row.
    public static final String SELECT_PDQUESTIONS = "PDCampaign.selectPDQuestions";
    // Returns the connectors linked through the pd_campaign_connectors join table, ordered by
    // connector id so repeated calls list them in the same order.
    public static final String SELECT_CONNECTORS = "PDCampaign.selectConnectors";

    // Matches on name alone with no domain filter, so campaigns with the same name in different
    // domains all come back.
    public static final String FIND_ID_BY_NAME = "PDCampaign.findIdByName";
    // Same match as FIND_ID_BY_NAME but returns the entities; any number of rows can result
    // because nothing here restricts the name to one domain.
    public static final String FIND_BY_NAME = "PDCampaign.findByName";
    // Filters on domain and name together, the column pair that both composite indexes on the
    // table cover.
    public static final String FIND_ID_BY_DOMAINID_NAME = "PDCampaign.findIdByDomainIdName";
    // Returns the id only when the campaign exists and belongs to the given domain; an empty
    // result therefore also covers a campaign that exists in another domain.
    public static final String FIND_ID_BY_ID_DOMAINID = "PDCampaign.findIdByIdDomainId";
    // Selects campaigns whose externalFlags byte is above zero. Because the field is a signed byte
    // in a TINYINT column, a stored negative value does not match.
    public static final String FIND_MODIFIED_OBJECTS = "PDCampaign.findModifiedObjects";
    // Flags campaigns whose extension length falls outside the inclusive range from :min_ext_len
    // to :max_ext_len. A null extension gives a null length, both comparisons are then unknown,
    // and the row is not returned.
    public static final String FIND_OBJECTS_WITH_OUT_OF_RANGE_EXTENSION = "PDCampaign.findObjectsWithOutOfRangeExtension";
    // Joins the disposition attributes and matches the disposition through the attribute's
    // embedded key. The flags test accepts values below zero or at or above the literal, so a
    // flags value of 5 fails both branches and is excluded while any negative value passes.
    public static final String FIND_OUTGOING_CAMPAIGNS_WITH_DISPOSITION = "PDCampaign.findOutgoingCampaignsWithDisposition";
    // Returns campaign names, not ids, for campaigns in the domain that have a list state pointing
    // at the given list.
    public static final String SEARCH_OUTGOING_CAMPAIGNS_WITH_LIST = "PDCampaign.searchOutgoingCampaignsWithList";
    // Tests one bit of the attribute flags chosen by :dispositionType. With flags 6 and type 2,
    // 6/2 is 3, MOD(3,2)=1 and MOD(3,1)=0, so the difference is 1 and the row matches; with flags
    // 5, 5/2 is 2.5, both MODs give 0.5, the difference is 0 and it is skipped. The MOD(x,1) term
    // removes any fraction, so the test gives the same answer whether the database divides as
    // integers or as decimals.
    public static final String SEARCH_DISPOSITIONS = "PDCampaign.searchDispositions";
    // Fetches ftCredentials and its ftpDestination in the same statement, so the credentials that
    // getPDCampaignLightValue reads are already loaded for every campaign in the domain.
    public static final String FIND_BY_DOMAINID_LIGHT = "PDCampaign.findByDomainIdLight";
    // Fetches the single-valued associations that getPDCampaignValue reads, plus the accumulative
    // stats, in one statement. The collections and promptForWhispering are not fetched here, so
    // they load lazily when getPDCampaignValue touches them.
    public static final String FIND_BY_DOMAINID_FULL = "PDCampaign.findByDomainIdFull";
    // Loads the campaign entities of one domain with no fetch joins; every association stays lazy.
    public static final String FIND_CAMPAIGN_BY_DOMAINID = "PDCampaign.findCampaignByDomainId";
    // Returns only the ids of the domain's campaigns, avoiding entity loading.
    public static final String FIND_IDS_BY_DOMAINID = "PDCampaign.findIdsByDomainId";
    // Finds the campaign in a domain that owns a given extension; more than one id can come back
    // because nothing here enforces uniqueness.
    public static final String FIND_ID_BY_DOMAINID_EXTENSION = "PDCampaign.findIdByDomainIdExtension";
    // Same as FIND_ID_BY_DOMAINID_EXTENSION but excludes :id, so a caller can ask whether any
    // other campaign in the domain holds the extension.
    public static final String FIND_ID_BY_DOMAINID_EXTENSION_ANOTHER = "PDCampaign.findIdByDomainIdExtensionAnother";
    // DNISesIDs is an element collection of Long, so the join variable d is the stored id itself
    // and is compared directly with :dnisId.
    public static final String FIND_ID_BY_DNISID = "PDCampaign.findIdByDnisId";
    // Returns every pair of DNIS id and campaign id across all domains, one row per link-table
    // entry, as arrays of two values.
    public static final String SELECT_DNISID_CAMPAIGNID = "PDCampaign.selectDnisIdCampaignId";
    // Returns rows of id, name, domainId and state for each campaign linked to the DNIS id, so
    // callers need not load the entities.
    public static final String FIND_ID_NAME_DOMAINID_STATE_BY_DNISID = "PDCampaign.findIdNameDomainIdStateByDnisId";
    // Returns every campaign's extension in the domain, including nulls for campaigns that have
    // none.
    public static final String FIND_EXTENSIONS_BY_DOMAINID = "PDCampaign.findExtensionsByDomainId";
    // GROUP BY pdc.id collapses the one-row-per-skill-group effect of the join, so each campaign
    // id appears once even when several of its skill groups share the user group.
    public static final String SELECT_IDS_BY_USERGROUPID = "PDCampaign.selectIdsByUserGroupId";
    // Finds campaigns whose surveyCampaignId points at the given campaign id, so it answers which
    // campaigns use that campaign as their survey.
    public static final String FIND_SURVEYED_CAMPAIGN_ID_BY_CAMPAIGN_ID = "PDCampaign.findSurveyedCampaignIdByCampaignId";
    // Same lookup as the one above but keyed on surveyCavId.
    public static final String FIND_SURVEYED_CAMPAIGN_ID_BY_CAV_ID = "PDCampaign.findSurveyedCampaignIdByCavId";
    // Matches a prompt id against all four prompt slots at once, namely the one on the
    // hold_music_prompt_fk column, whispering, answer machine and queue timeout, so a prompt in
    // any slot reports the campaign.
    public static final String FIND_CAMPAIGN_ID_BY_PROMPT_ID = "PDCampaign.findCampaignIdByPromptId";
    // Runs against PDCampaignDispositionAttribute rather than PDCampaign and returns the campaign
    // side of each attribute key that names the disposition.
    public static final String FIND_CAMPAIGN_ID_BY_DISPOSITION_ID = "PDCampaign.findCampaignIdByDispositionId";
    // Returns the ids of campaigns whose profile_fk column equals :profileId.
    public static final String FIND_CAMPAIGN_ID_BY_PROFILE_ID = "PDCampaign.findCampaignIdByProfileId";
    // A bulk JPQL update that sets both lastConsideredCRMData and idx on every list state of the
    // campaign. Bulk updates go straight to the database, so PDListState objects already loaded in
    // a session keep their old values until reloaded.
    public static final String UPDATE_DIALING_POSITIONS = "PDCampaign.updateDialingPosition";
    // Like UPDATE_DIALING_POSITIONS but limited to the lists in :listIds, and it changes only
    // lastConsideredCRMData, leaving idx as it was.
    public static final String UPDATE_DIALING_POSITIONS_BY_PDLISTIDS = "PDCampaign.updateDialingPositionsByPDListIds";
    // Returns name and noticeEmails pairs, skipping campaigns whose noticeEmails column is null.
    public static final String FIND_CAMPAIGN_NAME_NOTICE_EMAILS_BY_DOMAIN_ID = "PDCampaign.findCampaignNameNoticeEmailsByDomainId";
    // Loads the domain's campaigns whose strategies_xml column is set.
    public static final String FIND_CAMPAIGNS_WITH_STRATEGIES = "PDCampaign.findCampaignsWithStrategies";
    // Unlike SELECT_IDS_BY_USERGROUPID this has no GROUP BY, so a campaign id repeats once for
    // each of its skill groups in the user group.
    public static final String FIND_IDS_BY_DOMAIN_ID_AND_USER_GROUP_ID = "PDCampaign.findIdByDomainIdAndUserGroupId";
    // Returns id and dialerOpts pairs for campaigns with non-null dialerOpts whose flags have one
    // bit set. The bit test is the same MOD expression as SEARCH_DISPOSITIONS, with the literal
    // divisor in place of :dispositionType.
    public static final String FIND_IDS_DIALER_OPTS_OF_AUTODIAL_CAMPAIGNS_WITH_NON_NULL_DIALER_OPTS_BY_DOMAIN_ID = "PDCampaign.findIdDialerOptsOfAutodialCampaignsWithDialerOptsByDomainId";

    // Returns id and cnam pairs for the domain's campaigns, leaving out those whose cnam is null.
    public static final String FIND_ID_TO_CNAM_BY_DOMAIN_ID = "PDCampaign.findIdToCNAMByDomainId";

    // Used only by getPDCampaignValue to warn about DNIS ids that no longer resolve.
    private static final Logger log = Logger.getLogger(PDCampaign.class);

    private String description;
    private String ftpHostname;
    private String ftpUsername;
    private String ftpPassword;
    private FileTransferCredentials ftCredentials;
    private Long sysMsgTime;
    private String sysMsg;
    // Stored with its companion stateSinceTime; updateState writes both together with one
    // timestamp.
    private int state;
    private Long stateSinceTime;
    private int mode;
    private Long profileId;
    private byte externalFlags;
    private double line2Agent;
    private int analyzeLevel;
    private float monitorLevel;
    private String lastAni;
    private byte script[];
    // Holds bare DNIS ids in the pd_campaign_dnis element table rather than entity references, so
    // nothing here guarantees the ids still exist; getPDCampaignValue checks them and reports
    // those it cannot find.
    private Set<Long> dnisesIDs = new HashSet<>();
    private int numLines;
    private Prompt prompt;
    private String backupMsg;
    private String greeting;
    // The field initializers that follow repeat the column defaults, so a campaign created in Java
    // and saved gets the same values as a row inserted without those columns.
    private long queueTimeout = 1;
    private long maxPreviewTime = 120000; // 2 minutes
    // Mapped to the crm_redial_timeout column and read and written through getCRRT and setCRRT.
    private long crrt;
    // The child collections start as empty sets so the add helpers can run on a new, unsaved
    // campaign before Hibernate replaces them with its own collections on load.
    private Set<SkillGroup> skillGroups = new HashSet<>();
    private Set<PDListState> pdListStates = new HashSet<>();
    private Set<PDCampaignDispositionAttribute> pdCampaignDispositionAttributes = new HashSet<>();
    private Set<PDQuestion> pdQuestions = new HashSet<>();
    private Set<Connector> connectors = new HashSet<>();
    private String ivrSchedule;
    private Set<IvrScript> ivrScripts = new HashSet<>();
    private Prompt promptForAnswerMachine;
    private int answMachineWaitTime = 20;
    private Prompt promptForQueueTimeout;
    private Prompt promptForWhispering;
    private IvrScript ivrScriptForQueueTimeout;
    private String dialerOpts;
    private CampaignAccumulativeStats campaignAccStats;
    private IvrScript ivrScriptForAnswerMachine;
    private String extension;
    private int callWrapupTimeout;
    private PDDisposition callWrapupDisposition;
    private ReasonCode callWrapupReasonCode;
    // Dispositions owned by this campaign, distinct from the campaign-disposition attributes
    // above, which link the campaign to dispositions through a composite key.
    private Set<PDDisposition> pdDispositions = new HashSet<>();
    private byte distributionAlgorithm;
    private long timeFrame;
    private Long surveyCampaignId;
    private Long surveyCavId;
    private String surveyName;
    private String surveyDescription;
    private String noticeEmails;
    private int inboundLineUtilizationThreshold = 80;
    private int vivrSessionUtilizationThreshold = 80;
    private int universalWfSessionUtilizationThreshold = 80;
    private int maxNumVivrSessions = 100;
    private int maxNumUniversalWfSessions = 100;
    private String inboundLineUtilizationEmails;
    private String strategies;

    private int dialingPriority = 3;
    private int dialingRatio = 50;
    private long flags2;
    // Both defaults come from the enums' getDefault values in their database form; the value
    // methods convert between these ints and the enums.
    private int timeZoneAssignment = TimeZoneAssignment.getDefault().getDbValue();
    private int stateDialingRule = StateDialingRule.getDefault().getDbValue();
    private FileTransferCredentials transcriptsCredentials;
    private Long smsDnisId;
    // Each element links this campaign to one domain schedule; setDomainSchedules keeps this set
    // in step with a set of schedule ids.
    private Set<DomainScheduleCampaignEntity> schedules = new HashSet<>();

    // Hibernate creates entities through this no-argument constructor before filling the fields
    // from the row.
    public PDCampaign() {
    }

    // Passes the id to the inherited constructor; no row is read.
    public PDCampaign(long id) {
        super(id);
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "ftp_hostname")
    public String getFtpHostname() {
        return ftpHostname;
    }

    public void setFtpHostname(String ftpHostname) {
        this.ftpHostname = ftpHostname;
    }

    @Column(name = "ftp_username")
    public String getFtpUsername() {
        return ftpUsername;
    }

    public void setFtpUsername(String ftpUsername) {
        this.ftpUsername = ftpUsername;
    }

    @Column(name = "ftp_password")
    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    // Loaded lazily and cascaded fully. DELETE_ORPHAN means that replacing the credentials or
    // setting them to null, as setPDCampaignValue does when the value carries none, makes
    // Hibernate delete the old credentials row at flush.
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Cascade( { org.hibernate.annotations.CascadeType.DELETE_ORPHAN, org.hibernate.annotations.CascadeType.DELETE })
    @JoinColumn(name = "file_transfer_credentials_fk")
    public FileTransferCredentials getFtCredentials() {
        return ftCredentials;
    }

    public void setFtCredentials(FileTransferCredentials ftCredentials) {
        this.ftCredentials = ftCredentials;
    }

    @Column(name = "sys_msg_time")
    public Long getSysMsgTime() {
        return sysMsgTime;
    }

    public void setSysMsgTime(Long sysMsgTime) {
        this.sysMsgTime = sysMsgTime;
    }

    @Column(name = "sys_msg", columnDefinition = "TEXT")
    public String getSysMsg() {
        return sysMsg;
    }

    public void setSysMsg(String sysMsg) {
        this.sysMsg = sysMsg;
    }

    // @Transient marks these helpers as not being mapped properties. This one stamps the message
    // with the current clock before storing it, so time and text always change together.
    @Transient
    public void updateSysMsg(String msg) {
        setSysMsgTime(System.currentTimeMillis());
        setSysMsg(msg);
    }

    // Same as the one-argument form but stores the caller's timestamp, which lets several objects
    // share one time.
    @Transient
    public void updateSysMsg(long timeMillis, String msg) {
        setSysMsgTime(Long.valueOf(timeMillis));
        setSysMsg(msg);
    }

    // Nulls both columns, so readers see no time and no message rather than a stale time beside an
    // empty text.
    @Transient
    public void clearSysMsg() {
        setSysMsgTime(null);
        setSysMsg(null);
    }

    // Non-null in the schema; a new row defaults to 0.
    @Column(name = "state", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // Takes one clock reading and stores it as stateSinceTime before setting the state, then
    // returns that same Long so the caller can report exactly the time that was saved.
    @Transient
    public Long updateState(int state) {
        Long sinceTime = Long.valueOf(System.currentTimeMillis());
        setStateSinceTime(sinceTime);
        setState(state);
        return sinceTime;
    }

    @Column(name = "state_since_time")
    public Long getStateSinceTime() {
        return stateSinceTime;
    }

    public void setStateSinceTime(Long stateSinceTime) {
        this.stateSinceTime = stateSinceTime;
    }

    @Column(name = "mode", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Column(name = "profile_fk")
    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    @Column(name = "survey_campaign_fk")
    public Long getSurveyCampaignId() {
        return surveyCampaignId;
    }

    public void setSurveyCampaignId(Long surveyCampaignId) {
        this.surveyCampaignId = surveyCampaignId;
    }

    @Column(name = "survey_cav_fk")
    public Long getSurveyCavId() {
        return surveyCavId;
    }

    public void setSurveyCavId(Long surveyCavId) {
        this.surveyCavId = surveyCavId;
    }

    @Column(name = "survey_name")
    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    @Column(name = "survey_description")
    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    // A signed byte; FIND_MODIFIED_OBJECTS treats values above zero as set.
    @Column(name = "external_flags", nullable = false, columnDefinition = "TINYINT(4) NOT NULL DEFAULT 0")
    public byte getExternalFlags() {
        return externalFlags;
    }

    public void setExternalFlags(byte externalFlags) {
        this.externalFlags = externalFlags;
    }

    @Column(name = "line2agent", nullable = false, columnDefinition = "DOUBLE NOT NULL DEFAULT 0")
    public double getLine2Agent() {
        return line2Agent;
    }

    public void setLine2Agent(double line2Agent) {
        this.line2Agent = line2Agent;
    }

    @Column(name = "analyze_level", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getAnalyzeLevel() {
        return analyzeLevel;
    }

    public void setAnalyzeLevel(int analyzeLevel) {
        this.analyzeLevel = analyzeLevel;
    }

    // NUMERIC(4,1) keeps one digit after the decimal point, so the float is rounded to tenths when
    // stored.
    @Column(name = "monitor_level", nullable = false, columnDefinition = "NUMERIC(4,1) NOT NULL DEFAULT 0")
    public float getMonitorLevel() {
        return monitorLevel;
    }

    public void setMonitorLevel(float monitorLevel) {
        this.monitorLevel = monitorLevel;
    }

    @Column(name = "last_ani")
    public String getLastAni() {
        return lastAni;
    }

    public void setLastAni(String lastAni) {
        this.lastAni = lastAni;
    }

    // Stored in the zscript MEDIUMBLOB column as raw bytes; neither value method reads or writes
    // it.
    @Lob
    @Column(name = "zscript", columnDefinition = "MEDIUMBLOB")
    public byte[] getScript() {
        return script;
    }

    public void setScript(byte[] script) {
        this.script = script;
    }

    // The unique constraint on (dnis_fk, pd_campaign_fk) lets each DNIS id appear once per
    // campaign, and the Set drops duplicates in memory before they reach the table.
    @CollectionOfElements( fetch = FetchType.LAZY)
    @JoinTable(
            name = "pd_campaign_dnis",
            joinColumns = @JoinColumn(name = "pd_campaign_fk", nullable = false),
            uniqueConstraints = @UniqueConstraint(columnNames = { "dnis_fk", "pd_campaign_fk" }))
    @Column(name = "dnis_fk", nullable = false)
    @ForeignKey(name = "fk_pd_campaign_dnis_pd_campaign")
    public Set<Long> getDNISesIDs() {
        return dnisesIDs;
    }

    public void setDNISesIDs(Set<Long> dnisesIDs) {
        this.dnisesIDs = dnisesIDs;
    }

    @Column(name = "num_lines", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getNumLines() {
        return numLines;
    }

    public void setNumLines(int numLines) {
        this.numLines = numLines;
    }

    // Mapped to hold_music_prompt_fk; FIND_BY_DOMAINID_FULL and FIND_CAMPAIGN_ID_BY_PROMPT_ID
    // refer to it as o.prompt.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "hold_music_prompt_fk")
    @ForeignKey(name = "fk_pd_campaign_hold_music_prompt")
    public Prompt getPrompt() {
        return prompt;
    }

    public void setPrompt(Prompt prompt) {
        this.prompt = prompt;
    }

    @Column(name = "backup_msg")
    public String getBackupMsg() {
        return backupMsg;
    }

    public void setBackupMsg(String backupMsg) {
        this.backupMsg = backupMsg;
    }

    @Column(name = "greeting")
    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    @Column(name = "queue_timeout", nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 1")
    public long getQueueTimeout() {
        return queueTimeout;
    }

    public void setQueueTimeout(long queueTimeout) {
        this.queueTimeout = queueTimeout;
    }

    @Column(name = "max_preview_time", nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 120000")
    public long getMaxPreviewTime() {
        return maxPreviewTime;
    }

    public void setMaxPreviewTime(long maxPreviewTime) {
        this.maxPreviewTime = maxPreviewTime;
    }

    @Column(name = "crm_redial_timeout", nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0")
    public long getCRRT() {
        return crrt;
    }

    public void setCRRT(long crrt) {
        this.crrt = crrt;
    }

    @Column(name = "notice_emails", columnDefinition = "TEXT")
    public String getNoticeEmails() {
        return noticeEmails;
    }

    public void setNoticeEmails(String noticeEmails) {
        this.noticeEmails = noticeEmails;
    }

    // mappedBy campaign means the SkillGroup side holds the foreign key, so adding to this set
    // alone writes no link; addSkillGroup therefore also calls setCampaign. PERSIST and REMOVE
    // cascade, so deleting a campaign deletes its skill groups.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "campaign")
    public Set<SkillGroup> getSkillGroups() {
        return skillGroups;
    }

    public void setSkillGroups(Set<SkillGroup> skillGroups) {
        this.skillGroups = skillGroups;
    }

    // Owned by PDListState.campaign in the same way as the skill groups; the bulk dialing-position
    // queries update these rows directly.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "campaign")
    public Set<PDListState> getPDListStates() {
        return pdListStates;
    }

    public void setPDListStates(Set<PDListState> pdListStates) {
        this.pdListStates = pdListStates;
    }

    // The owning side is the campaign half of the attribute's embedded key, pk.PDCampaign, which
    // is why the named queries reach dispositions through u.pk.PDDisposition.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "pk.PDCampaign")
    public Set<PDCampaignDispositionAttribute> getPDCampaignDispositionAttributes() {
        return pdCampaignDispositionAttributes;
    }

    public void setPDCampaignDispositionAttributes(
            Set<PDCampaignDispositionAttribute> pdCampaignDispositionAttributes) {
        this.pdCampaignDispositionAttributes = pdCampaignDispositionAttributes;
    }

    // Questions are soft-deleted, so this set can still hold questions whose deleted flag is set.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "campaign")
    public Set<PDQuestion> getPDQuestions() {
        return pdQuestions;
    }

    public void setPDQuestions(Set<PDQuestion> pdQuestions) {
        this.pdQuestions = pdQuestions;
    }

    // This side owns the join table; Connector.getPDCampaigns is the other end, and addConnector
    // and removeConnector update both ends so the in-memory graph agrees with the table.
    @ManyToMany( fetch = FetchType.LAZY)
    @JoinTable(
            name = "pd_campaign_connectors",
            joinColumns = @JoinColumn(name = "pd_campaign_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "connector_fk", nullable = false),
            uniqueConstraints = @UniqueConstraint(columnNames = { "connector_fk", "pd_campaign_fk" }))
    @ForeignKey(
            name = "fk_pd_campaign_connectors_pd_campaign",
            inverseName = "fk_pd_campaign_connectors_connector")
    public Set<Connector> getConnectors() {
        return connectors;
    }

    public void setConnectors(Set<Connector> connectors) {
        this.connectors = connectors;
    }

    // MEDIUMTEXT column marked for lazy basic fetching; it is copied straight between the entity
    // and the value.
    @Column(name = "ivr_schedule", columnDefinition = "MEDIUMTEXT")
    @Basic(fetch = FetchType.LAZY)
    public String getIvrSchedule() {
        return ivrSchedule;
    }

    public void setIvrSchedule(String ivrSchedule) {
        this.ivrSchedule = ivrSchedule;
    }

    // Owned here through pd_campaign_ivr_scripts; the inverse end is IvrScript.getCampaigns, which
    // addIvrScript and removeIvrScript also update.
    @ManyToMany( fetch = FetchType.LAZY)
    @JoinTable(
            name = "pd_campaign_ivr_scripts",
            joinColumns = @JoinColumn(name = "pd_campaign_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "ivr_script_fk", nullable = false))
    @ForeignKey(
            name = "fk_pd_campaign_ivr_scripts_pd_campaign",
            inverseName = "fk_pd_campaign_ivr_scripts_ivr_script")
    public Set<IvrScript> getIvrScripts() {
        return ivrScripts;
    }

    public void setIvrScripts(Set<IvrScript> ivrScripts) {
        this.ivrScripts = ivrScripts;
    }

    // Mapped by the stats entity's campaign field, so this side holds no column; the property name
    // campaignAccumulativeStats is the one FIND_BY_DOMAINID_FULL fetches.
    @OneToOne(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "campaign")
    public CampaignAccumulativeStats getCampaignAccumulativeStats() {
        return campaignAccStats;
    }

    public void setCampaignAccumulativeStats(CampaignAccumulativeStats campaignAccStats) {
        this.campaignAccStats = campaignAccStats;
    }

    @Column(name = "dialer_opts", columnDefinition = "MEDIUMTEXT")
    public String getDialerOpts() {
        return dialerOpts;
    }

    public void setDialerOpts(String dialerOpts) {
        this.dialerOpts = dialerOpts;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ans_machine_prompt_fk")
    @ForeignKey(name = "fk_pd_campaign_ans_machine_prompt")
    public Prompt getPromptForAnswerMachine() {
        return promptForAnswerMachine;
    }

    public void setPromptForAnswerMachine(Prompt promptForAnswerMachine) {
        this.promptForAnswerMachine = promptForAnswerMachine;
    }

    @Column(name = "ans_machine_wait_time", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 20")
    public int getAnswMachineWaitTime() {
        return answMachineWaitTime;
    }

    public void setAnswMachineWaitTime(int answMachineWaitTime) {
        this.answMachineWaitTime = answMachineWaitTime;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "queue_timeout_prompt_fk")
    @ForeignKey(name = "fk_pd_campaign_queue_timeout_prompt")
    public Prompt getPromptForQueueTimeout() {
        return promptForQueueTimeout;
    }

    public void setPromptForQueueTimeout(Prompt promptForQueueTimeout) {
        this.promptForQueueTimeout = promptForQueueTimeout;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "whisper_prompt_fk")
    @ForeignKey(name = "fk_pd_campaign_whisper_prompt")
    public Prompt getPromptForWhispering() {
        return promptForWhispering;
    }

    public void setPromptForWhispering(Prompt promptForWhispering) {
        this.promptForWhispering = promptForWhispering;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "queue_timeout_ivrscript_fk")
    @ForeignKey(name = "fk_pd_campaign_queue_timeout_ivrscript")
    public IvrScript getIvrScriptForQueueTimeout() {
        return ivrScriptForQueueTimeout;
    }

    public void setIvrScriptForQueueTimeout(IvrScript ivrScriptForQueueTimeout) {
        this.ivrScriptForQueueTimeout = ivrScriptForQueueTimeout;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ans_machine_ivrscript_fk")
    @ForeignKey(name = "fk_pd_campaign_ans_machine_ivrscript")
    public IvrScript getIvrScriptForAnswerMachine() {
        return ivrScriptForAnswerMachine;
    }

    public void setIvrScriptForAnswerMachine(IvrScript ivrScriptForAnswerMachine) {
        this.ivrScriptForAnswerMachine = ivrScriptForAnswerMachine;
    }

    @Column(name = "extension")
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Column(name = "wrapup_timeout_ms", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getCallWrapupTimeout() {
        return callWrapupTimeout;
    }

    public void setCallWrapupTimeout(int callWrapupTimeout) {
        this.callWrapupTimeout = callWrapupTimeout;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "wrapup_disposition_fk")
    @ForeignKey(name = "fk_pd_campaign_pd_disposition")
    public PDDisposition getCallWrapupDisposition() {
        return callWrapupDisposition;
    }

    public void setCallWrapupDisposition(PDDisposition callWrapupDisposition) {
        this.callWrapupDisposition = callWrapupDisposition;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "wrapup_reasoncode_fk")
    @ForeignKey(name = "fk_pd_campaign_reason_code")
    public ReasonCode getCallWrapupReasonCode() {
        return callWrapupReasonCode;
    }

    public void setCallWrapupReasonCode(ReasonCode callWrapupReasonCode) {
        this.callWrapupReasonCode = callWrapupReasonCode;
    }

    // The foreign key lives on PDDisposition's PDCampaign field; the add helper sets that field
    // before persisting.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "PDCampaign")
    public Set<PDDisposition> getPDDispositions() {
        return pdDispositions;
    }

    public void setPDDispositions(Set<PDDisposition> pdDispositions) {
        this.pdDispositions = pdDispositions;
    }

    @Column(name = "distr_algorithm", nullable = false, columnDefinition = "TINYINT(4) NOT NULL DEFAULT 0")
    public byte getDistributionAlgorithm() {
        return distributionAlgorithm;
    }

    public void setDistributionAlgorithm(byte distributionAlgorithm) {
        this.distributionAlgorithm = distributionAlgorithm;
    }

    @Column(name = "time_frame", nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0")
    public long getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(long timeFrame) {
        this.timeFrame = timeFrame;
    }

    // Only the id is kept, and because the collection is a Set, adding an id that is already
    // present changes nothing.
    @Transient
    public void addDNIS(DNISValue dnisValue) {
        getDNISesIDs().add(dnisValue.getId());
    }

    // Removing an id that is not in the set is a no-op.
    @Transient
    public void removeDNIS(DNISValue dnisValue) {
        getDNISesIDs().remove(dnisValue.getId());
    }

    // Relation updaters

    @Transient
    public Long getPromptId() {
        // Returns the id of the referenced prompt, or null when none is set.
        Prompt relation = getPrompt();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setPromptId(Long promptId) {
        // Builds a Prompt holding only the id instead of loading it, which is enough for Hibernate
        // to write hold_music_prompt_fk; the other fields of that Prompt are not filled in, and a
        // null id clears the link.
        setPrompt(promptId != null ? new Prompt(promptId) : null);
    }

    // With a session, session.load returns a reference for the id without copying the value's
    // fields. Without one, a new Connector is built from the value so the in-memory graph carries
    // its data. Both ends of the many-to-many are then updated so the two sides agree.
    @Transient
    public void addConnector(Session session, ConnectorLightValue value) {
        Connector relation;
        if (session != null) {
            relation = (Connector) session.load(Connector.class, value.getId());
        } else {
            relation = new Connector(value.getId());
            relation.setConnectorLightValue(null, value);
        }
        getConnectors().add(relation);
        relation.getPDCampaigns().add(this);
    }

    // With a session, the loaded reference is removed from both ends by equality. Without one, the
    // connector is found by id in this campaign's set and, if present, this campaign is removed by
    // id from the connector's own set.
    @Transient
    public void removeConnector(Session session, ConnectorLightValue value) {
        if (session != null) {
            Connector relation = (Connector) session.load(Connector.class, value.getId());
            getConnectors().remove(relation);
            relation.getPDCampaigns().remove(this);
        } else {
            Connector relation = removeFromCollection(getConnectors(), value.getId());
            if (relation != null) {
                removeFromCollection(relation.getPDCampaigns(), getId());
            }
        }
    }

    // Same two-mode pattern as addConnector, for the pd_campaign_ivr_scripts link.
    @Transient
    public void addIvrScript(Session session, IvrScriptLightValue value) {
        IvrScript relation;
        if (session != null) {
            relation = (IvrScript) session.load(IvrScript.class, value.getId());
        } else {
            relation = new IvrScript(value.getId().longValue());
            relation.setIvrScriptLightValue(null, value);
        }
        getIvrScripts().add(relation);
        relation.getCampaigns().add(this);
    }

    // Mirrors removeConnector: session mode removes a loaded reference, detached mode removes by
    // id on both ends.
    @Transient
    public void removeIvrScript(Session session, IvrScriptLightValue value) {
        if (session != null) {
            IvrScript relation = (IvrScript) session.load(IvrScript.class, value.getId());
            getIvrScripts().remove(relation);
            relation.getCampaigns().remove(this);
        } else {
            IvrScript relation = removeFromCollection(getIvrScripts(), value.getId());
            if (relation != null) {
                removeFromCollection(relation.getCampaigns(), getId());
            }
        }
    }

    // The id getters below return null when the slot is empty, and their setters build id-only
    // references in the same way as setPromptId.
    @Transient
    public Long getPromptForAnswerMachineId() {
        Prompt relation = getPromptForAnswerMachine();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setPromptForAnswerMachineId(Long promptId) {
        setPromptForAnswerMachine(promptId != null ? new Prompt(promptId) : null);
    }

    @Transient
    public Long getPromptForQueueTimeoutId() {
        Prompt relation = getPromptForQueueTimeout();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setPromptForQueueTimeoutId(Long promptId) {
        setPromptForQueueTimeout(promptId != null ? new Prompt(promptId) : null);
    }

    // Replaces the whispering prompt with an id-only reference, or clears it on null.
    @Transient
    public void setPromptForWhisperingId(Long promptId) {
        setPromptForWhispering(promptId != null ? new Prompt(promptId) : null);
    }

    @Transient
    public Long getIvrScriptForQueueTimeoutId() {
        IvrScript relation = getIvrScriptForQueueTimeout();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setIvrScriptForQueueTimeoutId(Long ivrScriptId) {
        setIvrScriptForQueueTimeout(ivrScriptId != null ? new IvrScript(ivrScriptId.longValue()) : null);
    }

    @Transient
    public Long getIvrScriptForAnswerMachineId() {
        IvrScript relation = getIvrScriptForAnswerMachine();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setIvrScriptForAnswerMachineId(Long ivrScriptId) {
        setIvrScriptForAnswerMachine(ivrScriptId != null ? new IvrScript(ivrScriptId.longValue()) : null);
    }

    @Transient
    public Long getCallWrapupDispositionId() {
        PDDisposition relation = getCallWrapupDisposition();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setCallWrapupDispositionId(Long dispositionId) {
        setCallWrapupDisposition(dispositionId != null ? new PDDisposition(dispositionId) : null);
    }

    @Transient
    public Long getCallWrapupReasonCodeId() {
        ReasonCode relation = getCallWrapupReasonCode();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    public void setCallWrapupReasonCodeId(Long reasonCodeId) {
        setCallWrapupReasonCode(reasonCodeId != null ? new ReasonCode(reasonCodeId) : null);
    }

    // The SkillGroup is filled from the value and pointed at this campaign first. With a session
    // it is persisted directly and not added to the in-memory set; without one it is only added to
    // the set. The value then receives whatever id relation holds after that branch.
    @Transient
    public void addSkillGroup(Session session, SkillGroupValue value) {
        SkillGroup relation = new SkillGroup();
        relation.setSkillGroupValue(null, value);
        relation.setCampaign(this);
        if (session != null) {
            session.persist(relation);
        } else {
            getSkillGroups().add(relation);
        }
        value.setId(relation.getId());
    }

    // With a session, session.get returns null for an unknown id, which is turned into
    // ObjectNotFoundException. Without one, every skill group whose identity matches is updated,
    // and an unknown id changes nothing and raises nothing.
    @Transient
    public void updateSkillGroup(Session session, SkillGroupValue value) throws ObjectNotFoundException {
        if (session != null) {
            SkillGroup relation = (SkillGroup) session.get(SkillGroup.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find SkillGroup by ID " + value.getId());
            }
            relation.setSkillGroupValue(session, value);
        } else {
            for (SkillGroup e : getSkillGroups()) {
                if (e.isIdentity(value.getId())) {
                    e.setSkillGroupValue(null, value);
                }
            }
        }
    }

    // With a session the row is deleted through a reference for the id. Without one it is removed
    // from the set by id and its campaign link is cleared, so the detached object no longer points
    // back here.
    @Transient
    public void removeSkillGroup(Session session, SkillGroupValue value) {
        if (session != null) {
            session.delete(session.load(SkillGroup.class, value.getId()));
        } else {
            SkillGroup e = removeFromCollection(getSkillGroups(), value.getId());
            if (e != null) {
                e.setCampaign(null);
            }
        }
    }

    // The PDList link comes from the value's list id: a session reference when a session is given,
    // an id-only PDList otherwise, and no list when the id is null.
    @Transient
    public void addPDListState(Session session, PDListStateValue value) {
        PDListState relation = new PDListState();
        relation.setPDListStateValue(null, value);
        relation.setCampaign(this);
        if (session != null) {
            relation.setPDList(value.getPDListId() != null ? (PDList) session.load(PDList.class, value.getPDListId())
                    : null);
            session.persist(relation);
        } else {
            relation.setPDList(value.getPDListId() != null ? new PDList(value.getPDListId()) : null);
            getPDListStates().add(relation);
        }
        value.setId(relation.getId());
    }

    // Same lookup-or-throw and detached-loop rules as updateSkillGroup, applied to list states.
    @Transient
    public void updatePDListState(Session session, PDListStateValue value) throws ObjectNotFoundException {
        if (session != null) {
            PDListState relation = (PDListState) session.get(PDListState.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find PDListState by ID " + value.getId());
            }
            relation.setPDListStateValue(session, value);
        } else {
            for (PDListState e : getPDListStates()) {
                if (e.isIdentity(value.getId())) {
                    e.setPDListStateValue(null, value);
                }
            }
        }
    }

    // Same two modes as removeSkillGroup, applied to list states.
    @Transient
    public void removePDListState(Session session, PDListStateValue value) {
        if (session != null) {
            session.delete(session.load(PDListState.class, value.getId()));
        } else {
            PDListState e = removeFromCollection(getPDListStates(), value.getId());
            if (e != null) {
                e.setCampaign(null);
            }
        }
    }

    // The value's id is the disposition id, not an id of the attribute row, because the
    // attribute's key is the pair of campaign and disposition. The value is then told this
    // campaign's id so it carries both halves of that key.
    @Transient
    public void addPDCampaignDispositionAttribute(Session session, PDCampaignDispositionAttributeValue value) {
        PDCampaignDispositionAttribute relation = new PDCampaignDispositionAttribute();
        relation.setPDCampaignDispositionAttributeValue(null, value);
        relation.setPDCampaign(this);
        if (session != null) {
            relation.setPDDisposition((PDDisposition) session.load(PDDisposition.class, value.getId()));
            session.persist(relation);
        } else {
            relation.setPDDisposition(new PDDisposition(value.getId().longValue()));
            getPDCampaignDispositionAttributes().add(relation);
        }
        value.setPDCampaignId(getId());
    }

    // Rebuilds the composite key from this campaign and an id-only disposition and looks the row
    // up with it; a missing row becomes ObjectNotFoundException, which callers receive as a
    // FinderException.
    @Transient
    public void updatePDCampaignDispositionAttribute(Session session, PDCampaignDispositionAttributeValue value)
            throws FinderException {
        if (session != null) {
            PDCampaignDispositionAttributeEmbeddedId relationId = new PDCampaignDispositionAttributeEmbeddedId(this,
                    new PDDisposition(value.getId().longValue()));
            PDCampaignDispositionAttribute relation = (PDCampaignDispositionAttribute) session.get(
                    PDCampaignDispositionAttribute.class, relationId);
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find PDCampaignDispositionAttribute by ID " + relationId);
            }
            relation.setPDCampaignDispositionAttributeValue(session, value);
        } else {
            // In detached mode the match is on the linked disposition's id, skipping attributes
            // whose disposition or id is null.
            for (PDCampaignDispositionAttribute e : getPDCampaignDispositionAttributes()) {
                if (e.getPDDisposition() != null && e.getPDDisposition().getId() != null
                        && e.getPDDisposition().getId().equals(value.getId())) {
                    e.setPDCampaignDispositionAttributeValue(null, value);
                }
            }
        }
    }

    // Detached mode walks the set until the first attribute whose disposition id equals the
    // value's id, returns quietly if none does, and otherwise removes only that one and clears its
    // campaign link. Session mode deletes by the rebuilt composite key.
    @Transient
    public void removePDCampaignDispositionAttribute(Session session, PDCampaignDispositionAttributeValue value) {
        if (session == null) {
            Iterator<PDCampaignDispositionAttribute> i = getPDCampaignDispositionAttributes().iterator();
            PDCampaignDispositionAttribute e;
            do {
                if (!i.hasNext()) {
                    return;
                }
                e = i.next();
            } while (e.getPDDisposition() == null || e.getPDDisposition().getId() == null
                    || !e.getPDDisposition().getId().equals(value.getId()));
            i.remove();
            e.setPDCampaign(null);
        } else {
            PDCampaignDispositionAttributeEmbeddedId relationId = new PDCampaignDispositionAttributeEmbeddedId(
                    this, new PDDisposition(value.getId().longValue()));
            session.delete(session.load(PDCampaignDispositionAttribute.class, relationId));
        }
    }

    // Follows the same persist-or-add pattern as addSkillGroup; the value receives relation's id
    // after the branch.
    @Transient
    public void addPDQuestion(Session session, PDQuestionValue value) {
        PDQuestion relation = new PDQuestion();
        relation.setPDQuestionValue(null, value);
        relation.setCampaign(this);
        if (session != null) {
            session.persist(relation);
        } else {
            getPDQuestions().add(relation);
        }
        value.setId(relation.getId());
    }

    // Same lookup-or-throw and detached-loop rules as updateSkillGroup, applied to questions.
    @Transient
    public void updatePDQuestion(Session session, PDQuestionValue value) throws ObjectNotFoundException {
        if (session != null) {
            PDQuestion relation = (PDQuestion) session.get(PDQuestion.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find PDQuestion by ID " + value.getId());
            }
            relation.setPDQuestionValue(session, value);
        } else {
            for (PDQuestion e : getPDQuestions()) {
                if (e.isIdentity(value.getId())) {
                    e.setPDQuestionValue(null, value);
                }
            }
        }
    }

    // Questions are never removed here: the matching question keeps its place in the set and its
    // row, and only its deleted flag is raised. SELECT_PDQUESTIONS and getPDCampaignValue skip
    // flagged questions. Objects.equals lets a null id on either side compare without an
    // exception, and in session mode the flag reaches the database when Hibernate flushes the
    // changed entity.
    @Transient
    public void removePDQuestion(Session session, PDQuestionValue value) {
        PDQuestion quest = null;
        if (session == null) {
            Iterator i =getPDQuestions().iterator();
            for(;i.hasNext();){
                PDQuestion q = (PDQuestion)i.next();
                if(Objects.equals(q.getId(), value.getId())){
                    quest = q;
                    break;
                }
            }
        }else{
            quest = (PDQuestion)session.load(PDQuestion.class, value.getId());
        }
        if(quest != null){
            quest.setDeleted(true);
        }
        
    }

    // The campaign and partition are set on the new disposition before the value's fields are
    // copied onto it; then it is persisted or added to the set, and the value receives relation's
    // id.
    @Transient
    public void addPDDisposition(Session session, PDDispositionFullValue value, Long partitionId) {
        PDDisposition relation = new PDDisposition();
        relation.setPDCampaign(this);
        relation.setPartitionId(partitionId);
        relation.setPDDispositionFullValue(null, value);
        if (session != null) {
            session.persist(relation);
        } else {
            getPDDispositions().add(relation);
        }
        value.setId(relation.getId());
    }

    // Same lookup-or-throw and detached-loop rules as the other update helpers, applied to this
    // campaign's dispositions.
    @Transient
    public void updatePDDisposition(Session session, PDDispositionFullValue value) throws ObjectNotFoundException {
        if (session != null) {
            PDDisposition relation = (PDDisposition) session.get(PDDisposition.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find PDDisposition by ID " + value.getId());
            }
            relation.setPDDispositionFullValue(session, value);
        } else {
            for (PDDisposition e : getPDDispositions()) {
                if (e.isIdentity(value.getId())) {
                    e.setPDDispositionFullValue(null, value);
                }
            }
        }
    }

    // Deletes through a session reference, or in detached mode removes by id and clears the
    // disposition's campaign link.
    @Transient
    public void removePDDisposition(Session session, PDDispositionFullValue value) {
        if (session != null) {
            session.delete(session.load(PDDisposition.class, value.getId()));
        } else {
            PDDisposition e = removeFromCollection(getPDDispositions(), value.getId());
            if (e != null) {
                e.setPDCampaign(null);
            }
        }
    }

    // The utilization thresholds below default to 80 and the session maximums to 100, matching
    // their column defaults.
    @Column(name = "inbound_line_utilization_threshold", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 80")
    public int getInboundLineUtilizationThreshold() {
        return inboundLineUtilizationThreshold;
    }

    public void setInboundLineUtilizationThreshold(int inboundLineUtilizationThreshold) {
        this.inboundLineUtilizationThreshold = inboundLineUtilizationThreshold;
    }

    @Column(name = "vivr_session_utilization_threshold", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 80")
    public int getVivrSessionUtilizationThreshold() {
        return vivrSessionUtilizationThreshold;
    }

    public void setVivrSessionUtilizationThreshold(int vivrSessionUtilizationThreshold) {
        this.vivrSessionUtilizationThreshold = vivrSessionUtilizationThreshold;
    }

    @Column(name = "uwf_session_utilization_threshold", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 80")
    public int getUniversalWfSessionUtilizationThreshold() {
        return this.universalWfSessionUtilizationThreshold;
    }

    public void setUniversalWfSessionUtilizationThreshold(final int value) {
        this.universalWfSessionUtilizationThreshold = value;
    }

    @Column(name = "inbound_line_utilization_emails")
    public String getInboundLineUtilizationEmails() {
        return inboundLineUtilizationEmails;
    }

    public void setInboundLineUtilizationEmails(String inboundLineUtilizationEmails) {
        this.inboundLineUtilizationEmails = inboundLineUtilizationEmails;
    }

    @Column(name = "max_number_vivr_sessions", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 100")
    public int getMaxNumVivrSessions() {
        return maxNumVivrSessions;
    }

    public void setMaxNumVivrSessions(int maxNumVivrSessions) {
        this.maxNumVivrSessions = maxNumVivrSessions;
    }

    @Column(name = "max_number_uwf_sessions", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 100")
    public int getMaxNumUniversalWfSessions() {
        return this.maxNumUniversalWfSessions;
    }

    public void setMaxNumUniversalWfSessions(final int value) {
        this.maxNumUniversalWfSessions = value;
    }

    @Column(name = "strategies_xml", columnDefinition = "MEDIUMTEXT")
    public String getStrategies() {
        return strategies;
    }

    public void setStrategies(String strategies) {
        this.strategies = strategies;
    }

    @Column(name = "dialing_priority", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 3")
    public int getDialingPriority() {
        return dialingPriority;
    }

    public void setDialingPriority(int dialingPriority) {
        this.dialingPriority = dialingPriority;
    }

    @Column(name = "dialing_ratio", nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT 50")
    public int getDialingRatio() {
        return dialingRatio;
    }

    public void setDialingRatio(int dialingRatio) {
        this.dialingRatio = dialingRatio;
    }

    // A second, 64-bit set of flags carried next to the inherited flags in both value objects.
    @Column(name = "flags2", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0", nullable = false)
    public long getFlags2() {
        return flags2;
    }

    public void setFlags2(long flags2) {
        this.flags2 = flags2;
    }

    // Kept as the enum's database int; getPDCampaignValue turns it back into a TimeZoneAssignment
    // and setPDCampaignValue stores getDbValue.
    @Column(name = "time_zone_assignment", columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getTimeZoneAssignment() {
        return timeZoneAssignment;
    }

    public void setTimeZoneAssignment(int timeZoneAssignment) {
        this.timeZoneAssignment = timeZoneAssignment;
    }

    @Column(name = "state_dialing_rule", columnDefinition = "INT(11) NOT NULL DEFAULT 0")
    public int getStateDialingRule() {
        return stateDialingRule;
    }

    public void setStateDialingRule(int stateDialingRule) {
        this.stateDialingRule = stateDialingRule;
    }

    @Column(name = "sms_dnis_fk")
    public Long getSmsDnisId() {
        return smsDnisId;
    }

    public void setSmsDnisId(Long smsDnisId) {
        this.smsDnisId = smsDnisId;
    }

    // Same cascade and orphan rules as ftCredentials: clearing or replacing it deletes the old
    // credentials row at flush.
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @Cascade( { org.hibernate.annotations.CascadeType.DELETE_ORPHAN, org.hibernate.annotations.CascadeType.DELETE })
    @JoinColumn(name = "transcripts_credentials_fk")
    @ForeignKey(name = "fk_pd_campaign_transcripts_credentials")
    public FileTransferCredentials getTranscriptsCredentials() {
        return transcriptsCredentials;
    }

    public void setTranscriptsCredentials(FileTransferCredentials transcriptsCredentials) {
        this.transcriptsCredentials = transcriptsCredentials;
    }

    // Link rows to domain schedules; PERSIST and REMOVE cascade from the campaign, while
    // setDomainSchedules adds and deletes single links.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "campaign")
    public Set<DomainScheduleCampaignEntity> getSchedules() {
        return schedules;
    }

    public void setSchedules(Set<DomainScheduleCampaignEntity> values) {
        this.schedules = values;
    }

    // Value handling

    @Transient
    public PDCampaignValue getPDCampaignValue() {
        // The constructor arguments are positional and many share a type, such as the runs of int
        // and long, so swapping two of them still compiles and silently misplaces data; their
        // order must match PDCampaignValue's constructor exactly. The stored time-zone and
        // dialing-rule ints are turned back into enums here, and schedules are reduced to their
        // ids.
        PDCampaignValue v = new PDCampaignValue(
                getId(),
                getName(),
                getDescription(),
                getFtCredentials() == null ? null : getFtCredentials().getCredentials(),
                getSysMsgTime(),
                getSysMsg(),
                getState(),
                getStateSinceTime(),
                getMode(),
                getProfileId(),
                getFlags(),
                getFlags2(),
                getLine2Agent(),
                getAnalyzeLevel(),
                getMonitorLevel(),
                getLastAni(),
                getNumLines(),
                getBackupMsg(),
                getGreeting(),
                getQueueTimeout(),
                getMaxPreviewTime(),
                getCRRT(),
                getIvrSchedule(),
                getDialerOpts(),
                getAnswMachineWaitTime(),
                getExtension(),
                getCallWrapupTimeout(),
                getDistributionAlgorithm(),
                getTimeFrame(),
                getSurveyCampaignId(),
                getSurveyCavId(),
                getSurveyName(),
                getSurveyDescription(),
                getNoticeEmails(),
                getInboundLineUtilizationThreshold(),
                getVivrSessionUtilizationThreshold(),
                getUniversalWfSessionUtilizationThreshold(),
                getInboundLineUtilizationEmails(),
                getMaxNumVivrSessions(),
                getMaxNumUniversalWfSessions(),
                getStrategies(),
                getDialingPriority(),
                getDialingRatio(),
                TimeZoneAssignment.geAssignmentById(getTimeZoneAssignment()),
                StateDialingRule.getRuleById(getStateDialingRule()),
                getSmsDnisId(),
                getTranscriptsCredentials() == null ? null : getTranscriptsCredentials().getCredentials(),
                getDomainSchedules()
        );

        // set relations

        v.setPrompt(getPrompt() != null ? getPrompt().getPromptValue() : null);
        // Each collection read below is lazy, so every one loads when first touched; the method
        // needs to run while those associations can still be loaded.
        Collection<Connector> entities = getConnectors();
        Collection<ConnectorLightValue> values = new ArrayList(entities.size());
        for (Connector x : entities) {
            values.add(x.getConnectorLightValue());
        }
        v.setConnectors(values);
        Collection<IvrScript> scripts = getIvrScripts();
        // The arrays are sized from the collections, and their order follows each set's iteration
        // order, which is not sorted.
        IvrScriptLightValue[] scriptValues = new IvrScriptLightValue[scripts.size()];
        int i = 0;
        for (IvrScript x : scripts) {
            scriptValues[i++] = x.getIvrScriptLightValue();
        }
        v.setIvrScripts(scriptValues);
        v.setPromptForAnswerMachine(getPromptForAnswerMachine() != null ? getPromptForAnswerMachine()
                .getPromptValue() : null);
        v.setPromptForQueueTimeout(getPromptForQueueTimeout() != null ? getPromptForQueueTimeout()
                .getPromptValue() : null);
        v.setPromptForWhispering(getPromptForWhispering() != null ? getPromptForWhispering().getPromptValue() : null);
        v.setIvrScriptForQueueTimeout(getIvrScriptForQueueTimeout() != null ? getIvrScriptForQueueTimeout()
                .getIvrScriptLightValue() : null);
        v.setIvrScriptForAnswerMachine(getIvrScriptForAnswerMachine() != null ? getIvrScriptForAnswerMachine()
                .getIvrScriptLightValue() : null);
        v.setCallWrapupDisposition(getCallWrapupDisposition() != null ? getCallWrapupDisposition()
                .getPDDispositionValue() : null);
        v.setCallWrapupReasonCode(getCallWrapupReasonCode() != null ? getCallWrapupReasonCode()
                .getReasonCodeLightValue() : null);
        // Skill groups are copied in set order, not by priority as SELECT_SKILL_GROUPS returns
        // them.
        Collection<SkillGroup> groups = getSkillGroups();
        SkillGroupValue[] groupValues = new SkillGroupValue[groups.size()];
        int i1 = 0;
        for (SkillGroup x : groups) {
            groupValues[i1++] = x.getSkillGroupValue();
        }
        v.setSkillGroups(groupValues);
        Collection<PDListState> listStates = getPDListStates();
        PDListStateValue[] listStateValues = new PDListStateValue[listStates.size()];
        int i2 = 0;
        for (PDListState x : listStates) {
            listStateValues[i2++] = x.getPDListStateValue();
        }
        v.setPDListStates(listStateValues);
        Collection<PDCampaignDispositionAttribute> attributes = getPDCampaignDispositionAttributes();
        PDCampaignDispositionAttributeValue[] attributeValues = new PDCampaignDispositionAttributeValue[attributes.size()];
        int i3 = 0;
        for (PDCampaignDispositionAttribute x : attributes) {
            attributeValues[i3++] = x.getPDCampaignDispositionAttributeValue();
        }
        v.setPDCampaignDispositionAttributes(attributeValues);
        // Questions whose deleted flag is set are left out, so the list can be shorter than the
        // set; a question removed by removePDQuestion disappears from the value while its row
        // remains.
        Collection<PDQuestion> questions = getPDQuestions();
        ArrayList<PDQuestionValue> notDeletedQuestions = new ArrayList<>(questions.size());
        for (PDQuestion x : questions) {
            if(!x.getDeleted())
                notDeletedQuestions.add(x.getPDQuestionValue());
        }
        v.setPDQuestions(notDeletedQuestions);
        Collection<PDDisposition> dispositions = getPDDispositions();
        Collection<PDDispositionFullValue> dispositionValues = new ArrayList(dispositions.size());
        for (PDDisposition x : dispositions) {
            dispositionValues.add(x.getPDDispositionFullValue());
        }
        v.setPDDispositions(dispositionValues);

        // read objects from DB to handle possible inconsistency in DB
        Collection<Long> ids = new HashSet(getDNISesIDs());

        // ids is a copy, so crossing ids off leaves the mapped set untouched. Example: stored ids
        // {10, 11, 12}, and the home returns DNIS values for 10 and 12; 11 is left, is added to
        // the missed list and logged, and DNISs gets the two found values. With no stored ids the
        // home is not called and setDNISs is never invoked.
        if (!ids.isEmpty()) {
            Collection<DNISValue> dnises = LocalHomes.getDNISHome(false).getDNISValuesByIDs(ids);
            for (DNISValue u : dnises) {
                ids.remove(u.getId());
            }
            if (!ids.isEmpty()) {
                v.getMissedDNISs().addAll(ids);
                log.warn("DB INCONSISTENCY: campaign with ID " + getId() + " (domain ID " + getDomainId()
                        + ") refers to missed DNISes with IDs " + ids);
            }
            v.setDNISs(dnises.toArray(new DNISValue[dnises.size()]));
        }
        // The SMS DNIS is looked up separately so the value can carry its E.164 number.
        if (smsDnisId != null) {
            try {
                // A missing DNIS throws FinderException, which is logged while the number stays
                // unset; a DNIS without info gets a null number.
                DNISInfoLocal dnisInfo = LocalHomes.getDNISHome(false).findById(smsDnisId).getDNISInfo();
                v.setSmsDnisE164(dnisInfo == null ? null : dnisInfo.getE164Number());
            }
            catch (FinderException e) {
                log.warn("DNIS object not found for smsDnisId = " + smsDnisId);
            }
        }

        return v;
    }

    // Scalars are written first, then each relation set, with updates before adds before removes;
    // an entry in both the updated and removed lists is updated and then deleted. A session
    // argument makes the helpers touch rows directly, while null keeps every change in memory.
    // partitionId selects the disposition home for name lookups and is stamped on added
    // dispositions.
    @Transient
    public void setPDCampaignValue(Session session, PDCampaignValue value, Long partitionId) {
        try {
            setName(value.getName());
            setDescription(value.getDescription());
            // Existing credentials are updated in place, new ones are created for the campaign's
            // domain, and a null in the value clears the field, which the orphan rule turns into a
            // delete.
            if (value.getFtCredentials() != null) {
                if (getFtCredentials() != null) {
                    getFtCredentials().setCredentials(value.getFtCredentials(), session);
                } else {
                    setFtCredentials(new FileTransferCredentials(getDomainId(), value.getFtCredentials(), session));
                }
            } else {
                setFtCredentials(null);
            }
            setSysMsgTime(value.getSysMsgTime());
            setSysMsg(value.getSysMsg());
            setState(value.getState());
            setStateSinceTime(value.getStateSinceTime());
            setMode(value.getMode());
            setProfileId(value.getProfileId());
            // flags and name are inherited fields copied through their inherited setters.
            setFlags(value.getFlags());
            setFlags2(value.getFlags2());
            setLine2Agent(value.getLine2Agent());
            setAnalyzeLevel(value.getAnalyzeLevel());
            setMonitorLevel(value.getMonitorLevel());
            setLastAni(value.getLastAni());
            setNumLines(value.getNumLines());
            setBackupMsg(value.getBackupMsg());
            setGreeting(value.getGreeting());
            setQueueTimeout(value.getQueueTimeout());
            setMaxPreviewTime(value.getMaxPreviewTime());
            setCRRT(value.getCRRT());
            setIvrSchedule(value.getIvrSchedule());
            setDialerOpts(value.getDialerOpts());
            setAnswMachineWaitTime(value.getAnswMachineWaitTime());
            setExtension(value.getExtension());
            setCallWrapupTimeout(value.getCallWrapupTimeout());
            // The value carries enums, and getDbStoreValue and getDbValue turn them into the
            // stored byte and long; a null enum here throws NullPointerException.
            setDistributionAlgorithm(value.getDistributionAlgorithm().getDbStoreValue());
            setTimeFrame(value.getTimeFrame().getDbValue());
            setSurveyCampaignId(value.getSurveyCampaignId());
            setSurveyCavId(value.getSurveyCavId());
            setSurveyName(value.getSurveyName());
            setSurveyDescription(value.getSurveyDescription());
            setNoticeEmails(value.getNoticeEmails());
            setInboundLineUtilizationThreshold(value.getInboundLineUtilizationThreshold());
            setVivrSessionUtilizationThreshold(value.getVivrSessionUtilizationThreshold());
            setUniversalWfSessionUtilizationThreshold(value.getUniversalWfSessionUtilizationThreshold());
            setInboundLineUtilizationEmails(value.getInboundLineUtilizationEmails());
            setMaxNumVivrSessions(value.getMaxNumVivrSessions());
            setMaxNumUniversalWfSessions(value.getMaxNumUniversalWfSessions());

            // update relations
            for (DNISValue x : value.getAddedDNISs()) {
                // Adds run before removes, so an id listed in both ends up removed.
                addDNIS(x);
            }
            for (DNISValue x : value.getRemovedDNISs()) {
                removeDNIS(x);
            }
            // The prompt slot is always reset from the value, so a value without a prompt clears
            // it.
            setPromptId(value.getPrompt() != null ? value.getPrompt().getId() : null);
            // Connector and IVR script links follow the same add-then-remove order as the DNIS
            // ids.
            for (ConnectorLightValue x : value.getConnectors().getAdded()) {
                addConnector(session, x);
            }
            for (ConnectorLightValue x : value.getConnectors().getRemoved()) {
                removeConnector(session, x);
            }
            for (IvrScriptLightValue x : value.getAddedIvrScripts()) {
                addIvrScript(session, x);
            }
            for (IvrScriptLightValue x : value.getRemovedIvrScripts()) {
                removeIvrScript(session, x);
            }
            // Each single-valued slot is replaced by an id-only reference or cleared, whether or
            // not it changed.
            setPromptForAnswerMachineId(value.getPromptForAnswerMachine() != null ? value.getPromptForAnswerMachine()
                    .getId() : null);
            setPromptForQueueTimeoutId(value.getPromptForQueueTimeout() != null ? value.getPromptForQueueTimeout()
                    .getId() : null);
            setPromptForWhisperingId(value.getPromptForWhispering() != null ? value.getPromptForWhispering().getId()
                    : null);
            setIvrScriptForQueueTimeoutId(value.getIvrScriptForQueueTimeout() != null ? value
                    .getIvrScriptForQueueTimeout().getId() : null);
            setIvrScriptForAnswerMachineId(value.getIvrScriptForAnswerMachine() != null ? value
                    .getIvrScriptForAnswerMachine().getId() : null);
            setCallWrapupDispositionId(value.getCallWrapupDisposition() != null ? value.getCallWrapupDisposition()
                    .getId() : null);
            setCallWrapupReasonCodeId(value.getCallWrapupReasonCode() != null ? value.getCallWrapupReasonCode()
                    .getId() : null);
            // An updated id that the session cannot find throws ObjectNotFoundException, stopping
            // the rest of the update.
            for (SkillGroupValue x : value.getUpdatedSkillGroups()) {
                updateSkillGroup(session, x);
            }
            for (SkillGroupValue x : value.getAddedSkillGroups()) {
                addSkillGroup(session, x);
            }
            for (SkillGroupValue x : value.getRemovedSkillGroups()) {
                removeSkillGroup(session, x);
            }
            for (PDListStateValue x : value.getUpdatedPDListStates()) {
                updatePDListState(session, x);
            }
            for (PDListStateValue x : value.getAddedPDListStates()) {
                addPDListState(session, x);
            }
            for (PDListStateValue x : value.getRemovedPDListStates()) {
                removePDListState(session, x);
            }
            for (PDCampaignDispositionAttributeValue x : value.getUpdatedPDCampaignDispositionAttributes()) {
                updatePDCampaignDispositionAttribute(session, x);
            }
            for (PDCampaignDispositionAttributeValue x : value.getAddedPDCampaignDispositionAttributes()) {
                addPDCampaignDispositionAttribute(session, x);
            }
            for (PDCampaignDispositionAttributeValue x : value.getRemovedPDCampaignDispositionAttributes()) {
                removePDCampaignDispositionAttribute(session, x);
            }
            // Removal of a question only flags it as deleted, so it stays linked to the campaign.
            for (PDQuestionValue x : value.getUpdatedPDQuestions()) {
                updatePDQuestion(session, x);
            }
            for (PDQuestionValue x : value.getAddedPDQuestions()) {
                addPDQuestion(session, x);
            }
            for (PDQuestionValue x : value.getRemovedPDQuestions()) {
                removePDQuestion(session, x);
            }
            // Resolve names of custom dispositions based on their systemResult attribute
            if (value.getPDDispositions().getUpdated().size() + value.getPDDispositions().getAdded().size() > 0) {
                // concat, filter and transform return lazy views, so customDispositions is
                // re-filtered each time it is iterated, once to collect system results and once to
                // set names. Example: updated holds a system disposition and a custom one with
                // systemResult 7, added holds a custom one with 9; the set becomes {7, 9}.
                Iterable<PDDispositionFullValue> addedUpdatedDispositions =
                        Iterables.concat(value.getPDDispositions().getUpdated(), value.getPDDispositions().getAdded());
                Iterable<PDDispositionFullValue> customDispositions =
                        Iterables.filter(addedUpdatedDispositions, disposition -> !disposition.isSystem());
                Iterable<Long> systemResults =
                        Iterables.transform(customDispositions, disposition -> disposition.getSystemResult());
                Set<Long> customDispoSystemResults = Sets.newHashSet(systemResults);
                // When every added or updated disposition is a system one, no name lookup runs and
                // names stay as sent.
                if (!customDispoSystemResults.isEmpty()) {
                    // The lookup runs against the partition's disposition home, and the names it
                    // returns are keyed by system result.
                    Map<Long, String> originalNames =
                            PDDispositionUtil.getLocalHome(partitionId)
                                    .findNamesBySystemResults(partitionId, customDispoSystemResults);
                    // Each custom disposition takes the name found for its system result; a system
                    // result with no name throws FinderException, which aborts the rest of the
                    // update. Setters already applied keep their new values on this object.
                    for (PDDispositionFullValue dispo : customDispositions) {
                        String originalName = originalNames.get(dispo.getSystemResult());
                        if (originalName != null) {
                            dispo.setName(originalName);
                        } else {
                            throw new FinderException("Can not find original name for the disposition " + dispo);
                        }
                    }
                }
            }
            // Updates and adds run after name resolution, so the resolved names are what gets
            // written.
            for (PDDispositionFullValue x : value.getPDDispositions().getUpdated()) {
                updatePDDisposition(session, x);
            }
            for (PDDispositionFullValue x : value.getPDDispositions().getAdded()) {
                // The copy, not the caller's value, is stored, so the id assigned in
                // addPDDisposition lands on the copy; the name was set on the original before the
                // copy was taken.
                x = x.createCopy();
                addPDDisposition(session, x, partitionId);
            }
            for (PDDispositionFullValue x : value.getPDDispositions().getRemoved()) {
                removePDDisposition(session, x);
            }
            // These scalars are written only after all relation updates succeed; a FinderException
            // earlier leaves them at their old values.
            setStrategies(value.getStrategies());
            setDialingPriority(value.getDialingPriority());
            setDialingRatio(value.getDialingRatio());
            setTimeZoneAssignment(value.getTimeZoneAssignment().getDbValue());
            setStateDialingRule(value.getStateDialingRule().getDbValue());
            setSmsDnisId(value.getSmsDnisId());
            // Same in-place update, create or clear rule as ftCredentials, for the transcripts
            // credentials.
            if (value.getTranscriptsCredentials() != null) {
                if (getTranscriptsCredentials() != null) {
                    getTranscriptsCredentials().setCredentials(value.getTranscriptsCredentials(), session);
                } else {
                    setTranscriptsCredentials(new FileTransferCredentials(getDomainId(), value.getTranscriptsCredentials(), session));
                }
            } else {
                setTranscriptsCredentials(null);
            }

            // Runs last and receives the same session, so schedule links are persisted or deleted
            // in the same mode as the other relations.
            setDomainSchedules(value.getDomainSchedules(), session);

        } catch (FinderException e) {
            // Wraps every FinderException, including ObjectNotFoundException from the update
            // helpers and the missing-name case, so callers of this method see only EJBException.
            throw new EJBException(e);
        }
    }

    // Both sets are merged so each id is visited once. Example: existing {1, 2}, wanted {2, 3};
    // the union {1, 2, 3} removes 1, leaves 2 and adds 3. existSchedules is a freshly collected
    // set, so the loop can change schedules without disturbing what it iterates. domainSchedules
    // must not be null.
    @Transient
    private void setDomainSchedules(Set<Long> domainSchedules, Session session) {
        Set<Long> existSchedules = getDomainSchedules();
        Set<Long> all = new HashSet<>(domainSchedules);
        all.addAll(existSchedules);
        all.forEach(scheduleId -> {
            if (existSchedules.contains(scheduleId) && !domainSchedules.contains(scheduleId)) {
                removeDomainSchedule(scheduleId, session);
            }
            if (!existSchedules.contains(scheduleId) && domainSchedules.contains(scheduleId)) {
                addDomainSchedule(scheduleId, session);
            }
        });
    }

    // The schedule is an id-only DomainScheduleEntity, enough for Hibernate to write the foreign
    // key without loading it. The link is persisted only when a session is given, but it is always
    // added to the in-memory set.
    @Transient
    private void addDomainSchedule(Long scheduleId, Session session) {
        DomainScheduleEntity schedule = new DomainScheduleEntity();
        schedule.setId(scheduleId);

        DomainScheduleCampaignEntity entity = new DomainScheduleCampaignEntity();
        entity.setCampaign(this);
        entity.setSchedule(schedule);

        if (session != null) {
            session.persist(entity);
        }

        schedules.add(entity);
    }

    // Finds the first link whose schedule id matches; with none, nothing changes. The found link
    // is deleted through the session when one is given and always dropped from the set.
    @Transient
    private void removeDomainSchedule(Long scheduleId, Session session) {
        Optional<DomainScheduleCampaignEntity> optional = schedules.stream()
                .filter(s -> scheduleId.equals(s.getSchedule().getId())).findAny();

        if (optional.isPresent()) {
            DomainScheduleCampaignEntity entity = optional.get();
            if (session != null) {
                session.delete(entity);
            }
            schedules.remove(entity);
        }
    }

    // Collects the ids of the linked schedules into a new set; it reads every link's schedule, so
    // each link must have one.
    @Transient
    private Set<Long> getDomainSchedules() {
        return getSchedules().stream()
                .map(DomainScheduleCampaignEntity::getSchedule)
                .map(IdEntity::getId)
                .collect(Collectors.toSet());
    }

    // Carries only id, name, file-transfer credentials and both flag fields;
    // FIND_BY_DOMAINID_LIGHT fetches the credentials this method reads.
    @Transient
    public PDCampaignLightValue getPDCampaignLightValue() {
        return new PDCampaignLightValue(
            getId(),
            getName(),
            getFtCredentials() == null ? null : getFtCredentials().getCredentials(),
            getFlags(),
            getFlags2()
        );
    }
}
