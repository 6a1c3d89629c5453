/*
 * Maps one outgoing email definition to the "email" table and converts it to and from the
 * PDEmailValue transfer object. Each email belongs to a PDDisposition, may point at one
 * PDEmailUploadedFile as its template, and holds any number of uploaded files as attachments
 * through a join table. setPDEmailValue copies the scalar fields, replaces the template by id,
 * then applies the value's attachment additions before its removals. Attachment changes update
 * both the email's set and the file's back-reference, so the in-memory graph stays consistent with
 * what gets written.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.datamodel.entities.FlaggedIdEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "email")
public class PDEmail extends FlaggedIdEntity {

    public static final String IDENTITY_NAME = "PDEmail";

    private PDDisposition pdDisposition;
    private PDEmailUploadedFile template;
    /**
     * Starts empty rather than null, so addPDEmailUploadedFile and getPDEmailValue can use it on a
     * new entity without a null check; an empty set yields a zero-length attachment array.
     */
    private Set<PDEmailUploadedFile> attachments = new HashSet<PDEmailUploadedFile>();
    private String to;
    private Long crmFieldId;
    private String replyTo;
    private String subject;
    private String fromPrefix;

    public PDEmail() {
        super();
    }

    public PDEmail(long recordId) {
        super(recordId);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "disposition_fk")
    @ForeignKey(name = "fk_email_pd_disposition")
    public PDDisposition getPDDisposition() {
        return pdDisposition;
    }

    public void setPDDisposition(PDDisposition disposition) {
        this.pdDisposition = disposition;
    }

    /**
     * The template is stored in the attachment_fk column;
     * PDEmailUploadedFile.getPDEmailsWithTemplate is the inverse side of this link, not of the
     * attachments join table.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "attachment_fk")
    @ForeignKey(name = "fk_email_email_uploaded_file")
    public PDEmailUploadedFile getTemplate() {
        return template;
    }

    public void setTemplate(PDEmailUploadedFile template) {
        this.template = template;
    }

    /**
     * This side owns the join table, because PDEmailUploadedFile maps its set with mappedBy =
     * "attachments", so only changes to this set are written as join rows.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "pd_emails_pd_email_uploaded_files", joinColumns = {@JoinColumn(name = "pd_email_fk",
            nullable = false)}, inverseJoinColumns = {@JoinColumn(name = "attachments_fk", nullable = false)})
    @ForeignKey(name = "fk_pd_emails_pd_email_uploaded_files_email_uploaded_file", inverseName = "fk_pd_emails_pd_email_uploaded_files_email")
    public Set<PDEmailUploadedFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<PDEmailUploadedFile> attachments) {
        this.attachments = attachments;
    }

    @Column(name = "send_to", columnDefinition = "TEXT")
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Column(name = "send_to_crm_field_id")
    public Long getToCRMFieldId() {
        return crmFieldId;
    }

    public void setToCRMFieldId(Long crmFieldId) {
        this.crmFieldId = crmFieldId;
    }

    @Column(name = "reply_to")
    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    @Column(name = "from_prefix")
    public String getFromPrefix() {
        return fromPrefix;
    }

    public void setFromPrefix(String from) {
        this.fromPrefix = from;
    }

    @Column(name = "subject", columnDefinition = "TEXT")
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Transient
    public Long getTemplateId() {
        // Returns null both when no template is set and when the template itself has a null id.
        PDEmailUploadedFile relation = getTemplate();
        return relation != null ? relation.getId() : null;
    }

    @Transient
    private void setTemplateId(Long pdEmailUploadedFileId) {
        // Builds a bare instance carrying only the id so the foreign key can be written without
        // loading the file; a null id clears the template.
        setTemplate(pdEmailUploadedFileId != null ? new PDEmailUploadedFile(pdEmailUploadedFileId) : null);
    }

    @Transient
    public void addPDEmailUploadedFile(Session s, PDEmailUploadedFileValue value) {
        PDEmailUploadedFile relation;
        // With a session, Hibernate's load returns a reference to the existing row by id, so the
        // name, size and flags in the value are not copied onto it.
        if (s != null)
            relation = (PDEmailUploadedFile) s.load(PDEmailUploadedFile.class, value.getId());
        else {
            // Without a session, a detached instance is built from the id and filled from the
            // value, so the later value conversion shows the caller's name, size and flags.
            relation = new PDEmailUploadedFile(value.getId());
            relation.setPDEmailUploadedFileValue(null, value);
        }
        getAttachments().add(relation);
        // The back-reference is added too, so code that walks from the file to its emails in the
        // same session sees the new link, even though only the attachments set is persisted.
        relation.getPDEmails().add(this);
    }

    @Transient
    public void removePDEmailUploadedFile(Session s, PDEmailUploadedFileValue value) {
        if (s != null) {
            PDEmailUploadedFile relation = (PDEmailUploadedFile) s.load(PDEmailUploadedFile.class, value.getId());
            getAttachments().remove(relation);
            relation.getPDEmails().remove(this);
        } else {
            // Without a session, the entry is matched by id through removeFromCollection, and the
            // file's back-reference is cleared only when a matching entry was found.
            PDEmailUploadedFile relation = this.removeFromCollection(getAttachments(), value.getId());
            if (relation != null) {
                removeFromCollection(relation.getPDEmails(), this.getId());
            }
        }
    }

    @Transient
    public PDEmailValue getPDEmailValue() {
        PDEmailValue v = new PDEmailValue(getId(), getTo(), getFromPrefix(), getToCRMFieldId(), getReplyTo(), getFlags(), getSubject());
        v.setTemplate(getTemplate() != null ? getTemplate().getPDEmailUploadedFileValue() : null);
        Collection<PDEmailUploadedFile> entities = getAttachments();
        // The array is sized from the set and filled in its iteration order, so attachment order
        // in the value follows the set and is not guaranteed.
        PDEmailUploadedFileValue[] values = new PDEmailUploadedFileValue[entities.size()];
        int i = 0;
        for (PDEmailUploadedFile x : entities) {
            values[i++] = x.getPDEmailUploadedFileValue();
        }
        v.setPDEmailAttachments(values);
        return v;
    }

    @Transient
    public void setPDEmailValue(Session s, PDEmailValue v) {
        this.setTo(v.getTo());
        this.setFromPrefix(v.getFromPrefix());
        this.setToCRMFieldId(v.getToCRMFieldId());
        this.setReplyTo(v.getReplyTo());
        this.setFlags(v.getFlags());
        this.setSubject(v.getSubject());
        this.setTemplateId(v.getTemplate() != null ? v.getTemplate().getId() : null);
        // Additions run before removals, so a file listed in both the added and the removed lists
        // ends up detached from the email.
        for (PDEmailUploadedFileValue x : v.getAddedPDEmailAttachments()) {
            this.addPDEmailUploadedFile(s, x);
        }
        for (PDEmailUploadedFileValue x : v.getRemovedPDEmailAttachments()) {
            this.removePDEmailUploadedFile(s, x);
        }
    }

}
