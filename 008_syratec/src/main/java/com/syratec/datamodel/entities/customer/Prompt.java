/*
 * Maps an audio or text-to-speech prompt to the prompt table, where a name is unique within a
 * domain. The queries treat rows with negative ids as system prompts shared by all domains; a
 * domain can override one through a DomainSystemPrompt row with its own file, TTS text and
 * language variants. getPromptValue returns the first override in the set if there is one,
 * otherwise the prompt's own data, with language variants reduced to one per language.
 * setPromptValue sends overridden values to the matching domain's override and otherwise writes
 * the prompt and its LanguageFilePrompt rows. After removal, the prompt's file is deleted from
 * disk.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.LanguagePromptValue;
import com.syratec.cc.interfaces.OverriddenPromptValue;
import com.syratec.cc.interfaces.PromptLightValue;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Index;

/**
 * dynamicUpdate limits UPDATE statements to changed columns; the unique constraint allows the same
 * prompt name in different domains.
 */
@Entity
@org.hibernate.annotations.Entity(
        dynamicUpdate = true
)
@Table(name = "prompt", uniqueConstraints = {
        @UniqueConstraint(columnNames = {"domain_fk", "name"})
})
@NamedQueries({
        // Negative ids mark system prompts: several queries accept them alongside the caller's
        // domain. FIND_BY_DOMAINID_OR_SYSTEM_PROMPTS fetch-joins overrides and keeps rows whose
        // override belongs to the given domain or that have no override at all.
        @NamedQuery(name = Prompt.FIND_BY_DOMAINID, query = "SELECT o FROM Prompt o WHERE o.domainId = :domainId"),
        @NamedQuery(name = Prompt.FIND_ID_BY_ID_DOMAINID, query = "SELECT o.id FROM Prompt o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = Prompt.FIND_BY_DOMAINID_OR_SYSTEM_PROMPTS, query = "SELECT o FROM Prompt o LEFT OUTER JOIN FETCH o.domainSystemPrompts dsp"
                + " WHERE (o.domainId = :domainId OR o.id < 0) and (dsp.domainId = :domainId OR dsp.id is NULL)"),
        @NamedQuery(name = Prompt.FIND_BY_ID_DOMAINID, query = "SELECT o FROM Prompt o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = Prompt.FIND_ID_BY_DOMAINID_NAME, query = "SELECT o.id FROM Prompt o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = Prompt.SELECT_RELATED_USER_GROUP_IDS_BY_ID, query = "SELECT u.pk.userGroup.id FROM Prompt o INNER JOIN o.userGroupPrompts u WHERE o.id = :id"),
        @NamedQuery(name = Prompt.FIND_BY_DOMAINID_OR_SYSTEM_PROMPT_ID, query = "SELECT o.id FROM Prompt o WHERE o.id = :id AND "
                + "( o.domainId = :domainId OR o.id < 0 )"),
        @NamedQuery(name = Prompt.FIND_SYSTEM_PROMPT_ID_BY_NAME, query = "SELECT o.id FROM Prompt o WHERE o.id < 0 AND o.name = :name")
})
public class Prompt extends FlaggedNamedIdEntity implements PostRemoveCallback {

    public static final String IDENTITY_NAME = "Prompt";
    // Keys for the named queries above; callers pass these constants to look the queries up.
    public static final String FIND_BY_DOMAINID = "Prompt.findByDomainId";
    public static final String FIND_BY_DOMAINID_OR_SYSTEM_PROMPTS = "Prompt.findByDomainIdOrSystemPrompts";
    public static final String FIND_ID_BY_ID_DOMAINID = "Prompt.findIdByIdDomainId";
    public static final String FIND_BY_ID_DOMAINID = "Prompt.findByIdDomainId";
    public static final String FIND_ID_BY_DOMAINID_NAME = "Prompt.findIdByDomainIdName";
    public static final String SELECT_RELATED_USER_GROUP_IDS_BY_ID = "Prompt.selectRelatedUserGroupIdsById";
    public static final String FIND_BY_DOMAINID_OR_SYSTEM_PROMPT_ID = "Prompt.findByDomainIdOrSystemPromptId";
    public static final String FIND_SYSTEM_PROMPT_ID_BY_NAME = "Prompt.findSystemPromptIdByName";

    // Indexed because most named queries filter on it.
    private Long domainId;
    private String description;
    // File-system path of the prompt's audio; onPostRemove deletes this file.
    private String filename;
    private String ttsXml;
    private Long duration;
    private Long fileSize;
    // These sets are the inverse (mappedBy) sides, so Hibernate writes the links only from the
    // owning entities; changing these sets alone is not saved.
    private Set<UserGroupPrompt> userGroupPrompts = new HashSet<UserGroupPrompt>();
    private Set<PDCampaign> pdCampaignsWithAnswerMachine = new HashSet<PDCampaign>();
    private List<LanguageFilePrompt> languageFilePrompts = new ArrayList<LanguageFilePrompt>();
    private Set<DomainSystemPrompt> domainSystemPrompts = new HashSet<>();
    private Set<PDCampaign> pdCampaignsWithQueueTimeout = new HashSet<>();
    private Set<PDCampaign> pdCampaignsWithWhispering = new HashSet<>();
    private Set<PDCampaign> pdCampaigns = new HashSet<>();
    private Set<UserGroup> userGroupWhisperPrompts = new HashSet<>();

    public Prompt() {
        super();
    }

    public Prompt(long id) {
        super(id);
    }

    @Transient
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    // Runs as a PostRemoveCallback. A relative filename resolves against the process's working
    // directory, and File.delete's boolean result is ignored, so a missing file or a failed delete
    // passes without notice.
    @Override
    @Transient
    public void onPostRemove(CallbackSource source) {
        String filename = getFilename();
        if (filename != null) {
            File file = new File(filename);
            file.delete();
        }
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "filename")
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Column(name = "tts_xml", columnDefinition = "MEDIUMTEXT")
    public String getTtsXml() {
        return ttsXml;
    }

    public void setTtsXml(String ttsXml) {
        this.ttsXml = ttsXml;
    }

    @Column(name = "duration")
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Column(name = "file_size")
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "pk.prompt")
    public Set<UserGroupPrompt> getUserGroupPrompts() {
        return userGroupPrompts;
    }

    public void setUserGroupPrompts(Set<UserGroupPrompt> userGroupPrompts) {
        this.userGroupPrompts = userGroupPrompts;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "promptForAnswerMachine")
    public Set<PDCampaign> getPDCampaignsWithAnswerMachine() {
        return pdCampaignsWithAnswerMachine;
    }

    public void setPDCampaignsWithAnswerMachine(Set<PDCampaign> pdCampaignsWithAnswerMachine) {
        this.pdCampaignsWithAnswerMachine = pdCampaignsWithAnswerMachine;
    }

    // Eager with SUBSELECT: when several prompts are loaded, their language prompts come in one
    // extra query keyed on the first query. Cascading REMOVE deletes them together with the
    // prompt.
    @OneToMany(fetch = FetchType.EAGER, cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, mappedBy = "defaultPrompt")
    @org.hibernate.annotations.Fetch(FetchMode.SUBSELECT)
    public List<LanguageFilePrompt> getLanguageFilePrompts() {
        return languageFilePrompts;
    }

    public void setLanguageFilePrompts(List<LanguageFilePrompt> languageFilePrompts) {
        this.languageFilePrompts = languageFilePrompts;
    }

    // Same fetch and cascade scheme as the language prompts. When the prompt is loaded with
    // FIND_BY_DOMAINID_OR_SYSTEM_PROMPTS, the fetch join limits this set to the requested domain's
    // override.
    @OneToMany(fetch = FetchType.EAGER, cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, mappedBy = "defaultPrompt")
    @org.hibernate.annotations.Fetch(FetchMode.SUBSELECT)
    public Set<DomainSystemPrompt> getDomainSystemPrompts() {
        return domainSystemPrompts;
    }

    public void setDomainSystemPrompts(Set<DomainSystemPrompt> domainSystemPrompts) {
        this.domainSystemPrompts = domainSystemPrompts;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "promptForQueueTimeout")
    public Set<PDCampaign> getPDCampaignsWithQueueTimeout() {
        return pdCampaignsWithQueueTimeout;
    }

    public void setPDCampaignsWithQueueTimeout(Set<PDCampaign> pdCampaignsWithQueueTimeout) {
        this.pdCampaignsWithQueueTimeout = pdCampaignsWithQueueTimeout;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "promptForWhispering")
    public Set<PDCampaign> getPDCampaignsWithWhispering() {
        return pdCampaignsWithWhispering;
    }

    public void setPDCampaignsWithWhispering(Set<PDCampaign> pdCampaignsWithWhisperingPreview) {
        this.pdCampaignsWithWhispering = pdCampaignsWithWhisperingPreview;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "prompt")
    public Set<PDCampaign> getPDCampaigns() {
        return pdCampaigns;
    }

    public void setPDCampaigns(Set<PDCampaign> pdCampaigns) {
        this.pdCampaigns = pdCampaigns;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "whisperPrompt")
    public Set<UserGroup> getUserGroupWhisperPrompts() {
        return userGroupWhisperPrompts;
    }

    public void setUserGroupWhisperPrompts(Set<UserGroup> userGroupWhisperPrompts) {
        this.userGroupWhisperPrompts = userGroupWhisperPrompts;
    }

    // Takes whichever override the set's iterator yields first, so the result is domain-specific
    // only when the set holds just that domain's rows, as the fetch-join query provides.
    @Transient
    public PromptValue getPromptValue() {
        DomainSystemPrompt overriddenPrompt = null;
        if (domainSystemPrompts.size() > 0) {
            overriddenPrompt = domainSystemPrompts.iterator().next();
        }
        if (overriddenPrompt != null) {
            // The override's own language variants are used, not the base prompt's.
            HashMap<String, LanguagePromptValue> languagePromptValues = filterDuplicatesAndInvalidPrompts(overriddenPrompt.getLanguageFilePrompts());

            return new OverriddenPromptValue(getId(), getName(), getFlags(), getDescription(),
                    overriddenPrompt.getFilename(),
                    overriddenPrompt.getTtsXml(),
                    overriddenPrompt.getDuration(),
                    overriddenPrompt.getFileSize(),
                    languagePromptValues);

        } else {
            HashMap<String, LanguagePromptValue> languagePromptValues = filterDuplicatesAndInvalidPrompts(getLanguageFilePrompts());
            // not overridden for the domain: use the prompt's own data
            return new PromptValue(getId(), getName(), getFlags(), getDescription(), getFilename(), getTtsXml(), getDuration(), getFileSize(), languagePromptValues);
        }
    }

    // Keeps only entries accepted by PromptUtil.INVALID_PROMPT_FILTER and groups them by language.
    // When two share a language, the one ranked higher by PROMPT_BY_MODIFIED_DATE_COMPARATOR wins.
    // For example, two German files give one German entry, and an empty list gives an empty map.
    @Transient
    private HashMap<String, LanguagePromptValue> filterDuplicatesAndInvalidPrompts(List<LanguageFilePrompt> filePrompts) {
        HashMap<String, LanguagePromptValue> filteredValues = new HashMap<>();

        // Results are copied into a HashMap because Collectors.toMap promises no particular map
        // type, while the declared return type is HashMap.
        filePrompts.stream()
                .filter(PromptUtil.INVALID_PROMPT_FILTER)
                .collect(Collectors.toMap(LanguageFilePrompt::getLanguage,
                        Function.identity(),
                        BinaryOperator.maxBy(PromptUtil.PROMPT_BY_MODIFIED_DATE_COMPARATOR))).forEach((key, value) -> {
                            filteredValues.put(key, value.getLanguagePromptValue());
                        }
                );

        return filteredValues;
    }

    // An overridden value changes only this domain's DomainSystemPrompt and leaves the base prompt
    // untouched. Otherwise all base fields are overwritten, nulls included.
    @Transient
    public void setPromptValue(Session session, PromptValue value, Long domainId) {
        if (value.isOverridden()) {
            // in case we get overridden prompt, use special handling
            setOverriddenPromptValue(session, value, domainId);
            return;
        }

        setName(value.getName());
        setFlags(value.getFlags());
        setDescription(value.getDescription());
        setFilename(value.getFilename());
        setTtsXml(value.getTtsXml());
        setDuration(value.getDuration());
        setFileSize(value.getFileSize());

        // Variants missing from the value are left in place, since this loop only creates and
        // updates.
        for (LanguagePromptValue lpv : value.getLanguagePrompts().values()) {
            // A variant with no id is new and is created only if it has a file or TTS text;
            // session must be non-null whenever such a variant arrives. The new row is not added
            // to languageFilePrompts, so this instance's list shows it only after a reload.
            if (lpv.getId() == null && (lpv.getFilename() != null || lpv.getTtsXml() != null)) {
                LanguageFilePrompt lp = new LanguageFilePrompt();
                lp.setLanguagePromptValue(session, lpv);
                lp.setDefaultPrompt(this);
                session.persist(lp);
            }
            // Existing variants are matched by id; a new variant's null id never matches, because
            // rows without ids are skipped.
            for (LanguageFilePrompt lp : languageFilePrompts) {
                if (lp.getId() != null && lp.getId().equals(lpv.getId())) {
                    lp.setLanguagePromptValue(session, lpv);
                    break;
                }
            }
        }
    }

    /**
     * sets overridden prompt data
     */
    @Transient
    private void setOverriddenPromptValue(Session session, PromptValue value, Long domainId) {
        // Repeats the caller's check so a non-overridden value changes nothing here.
        if (!value.isOverridden()) {
            return;
        }

        DomainSystemPrompt prompt = null;
        // Looks for this domain's existing override; equals is called on each override's domainId,
        // so that field must be non-null.
        for (DomainSystemPrompt dsp : domainSystemPrompts) {
            if (dsp.getDomainId().equals(domainId)) {
                prompt = dsp;
                break;
            }
        }

        // With no override for the domain yet, a new one is filled, linked to this prompt and
        // persisted, but not added to domainSystemPrompts; otherwise the existing one is updated
        // in place.
        if (prompt == null) {
            prompt = new DomainSystemPrompt();
            prompt.setPromptValue(session, value, domainId);
            prompt.setDefaultPrompt(this);
            session.persist(prompt);
        } else {
            prompt.setPromptValue(session, value, domainId);
        }

    }

    // Carries only the inherited named-id data, without file, TTS or language details.
    @Transient
    public PromptLightValue getPromptLightValue() {
        return new PromptLightValue(getNamedIdObject());
    }

    // Unlike getPromptValue, this chooses an override by domain id. A linear scan returns null
    // when there is no match, including for a null domainId.
    @Transient
    public DomainSystemPrompt getDomainSystemPrompt(Long domainId) {
        for (DomainSystemPrompt dsp : getDomainSystemPrompts()) {
            if (dsp.getDomainId().equals(domainId)) {
                return dsp;
            }
        }
        return null;
    }

}
