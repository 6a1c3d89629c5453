/*
 * Stores one domain's override of a default prompt: an audio file path, TTS XML, duration and file
 * size, plus per-language file prompts that point back to it. setPromptValue copies an incoming
 * PromptValue into the entity and creates or updates the language rows through the given Hibernate
 * session, so that session must be open when the value carries new language entries. After the
 * entity is removed, onPostRemove deletes the audio file named by filename from disk.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.LanguagePromptValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;
import com.syratec.datamodel.entities.IdEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

/**
 * The unique constraint on domain_fk and prompt_fk allows at most one override row per domain for
 * a given default prompt; dynamicUpdate makes Hibernate write only changed columns on update.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)

@Table(name = "system_overridden_prompt", uniqueConstraints =
@UniqueConstraint(columnNames = {"domain_fk", "prompt_fk"}))
@NamedQueries(
        {
                @NamedQuery(name = DomainSystemPrompt.FIND_BY_ID,
                        query = "SELECT o FROM DomainSystemPrompt o WHERE o.id = :id"),

        }
)
public class DomainSystemPrompt extends IdEntity implements PostRemoveCallback {

    public static final String IDENTITY_NAME = "DomainSystemPrompt";
    public static final String FIND_BY_ID = "DomainSystemPrompt.findById";

    private String filename;
    private String ttsXml;
    private Long duration;
    private Long fileSize;
    private Long domainId;
    private Prompt defaultPrompt;

    // Starts as an empty list so a new instance can be iterated in setPromptValue without a null
    // check.
    private List<LanguageFilePrompt> languageFilePrompts = new ArrayList<>();

    public DomainSystemPrompt() {
    }

    public DomainSystemPrompt(long id) {
        super(id);
    }

    @Transient
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Transient
    @Override
    public void onPostRemove(CallbackSource source) {
        // Runs after the row has been removed; a null filename means there is no file to delete,
        // and the boolean result of delete is not checked, so a file that is already gone raises
        // nothing.
        String filename = getFilename();
        if (filename != null) {
            new File(filename).delete();
        }
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "prompt_fk", nullable = false)
    public Prompt getDefaultPrompt() {
        return defaultPrompt;
    }

    public void setDefaultPrompt(Prompt prompt) {
        defaultPrompt = prompt;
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

    @Column(name = "domain_fk", nullable = false)
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    // LanguageFilePrompt owns the join column through its systemPrompt property; REMOVE deletes
    // the language rows with this entity and PERSIST saves language rows added to the list when
    // this entity is persisted.
    @OneToMany(fetch = FetchType.EAGER, cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, mappedBy = "systemPrompt")
    public List<LanguageFilePrompt> getLanguageFilePrompts() {
        return languageFilePrompts;
    }

    public void setLanguageFilePrompts(List<LanguageFilePrompt> languageFilePrompts) {
        this.languageFilePrompts = languageFilePrompts;
    }

    @Transient
    public void setPromptValue(Session session, PromptValue promptValue, Long domainId) {
        // A value that is not overridden leaves every field untouched, including domainId.
        if (!promptValue.isOverridden()) {
            return;
        }

        setFilename(promptValue.getFilename());
        setTtsXml(promptValue.getTtsXml());
        setDuration(promptValue.getDuration());
        setFileSize(promptValue.getFileSize());
        setDomainId(domainId);

        // Each language value either creates a new row (no id yet) or updates the loaded row whose
        // id matches; for example, values with ids null and 7 create one row and update row 7.
        for (LanguagePromptValue lpv : promptValue.getLanguagePrompts().values()) {
            if (lpv.getId() == null) {
                // A value with no id and neither a filename nor TTS XML is skipped; new rows are
                // persisted directly through the session and are not added to languageFilePrompts.
                if (lpv.getFilename() != null || lpv.getTtsXml() != null) {
                    LanguageFilePrompt lp = new LanguageFilePrompt();
                    lp.setLanguagePromptValue(session, lpv);
                    lp.setSystemPrompt(this);
                    session.persist(lp);
                }
            }

            // For a value with a null id, equals never matches, so only values with an existing id
            // update a row; an id that matches no loaded row is ignored.
            for (LanguageFilePrompt lp : languageFilePrompts) {
                if (lp.getId() != null && lp.getId().equals(lpv.getId())) {
                    lp.setLanguagePromptValue(session, lpv);
                    break;
                }
            }
        }
    }
}
