/*
 * Maps one pd_disposition row as a Hibernate entity that belongs to a partition through a plain
 * partitionId column and to at most one campaign through pdCampaign, where a null campaign marks a
 * partition-wide row. Most named queries split rows on PDCampaign IS NULL versus IS NOT NULL.
 * Child emails, CCF rows and user links are changed through add, update and remove helpers that
 * take a Hibernate Session: with a session they act on the database at once, and with a null
 * session they act only on the in-memory sets. getPDDispositionValue and getPDDispositionFullValue
 * copy state out into transfer values. setPDDispositionFullValue copies scalars and credentials
 * back in, then applies the collection changes in a fixed order of updated, added and removed.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserKeyValue;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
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
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Dialing disposition of a partition, either shared or bound to a single campaign.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "pd_disposition", uniqueConstraints = {
        @UniqueConstraint(columnNames = {"partition_fk", "pd_campaign_fk", "name"})
})
@org.hibernate.annotations.Table(appliesTo = "pd_disposition", indexes = {
        @Index(name = "partition_system_result_index", columnNames = {"partition_fk", "system_result"})
})
@NamedQueries({
        // The queries without a PDCampaign filter (by id only, or the default-and-custom list)
        // return both partition-wide and campaign-bound rows. The others restrict to one kind. The
        // unique constraint above covers partition_fk, pd_campaign_fk and name together.
        @NamedQuery(name = PDDisposition.FIND_ID_BY_PARTITIONID_NAME, query = "SELECT o.id FROM PDDisposition o "
                + "WHERE o.partitionId = :partitionId AND o.name = :name AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_ID_BY_ID_PARTITIONID, query = "SELECT o.id FROM PDDisposition o "
                + "WHERE o.id = :id AND o.partitionId = :partitionId AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_ID_BY_ID_PARTITIONID_ONLY, query = "SELECT o.id FROM PDDisposition o WHERE "
                + "o.id = :id AND o.partitionId = :partitionId"),
        @NamedQuery(name = PDDisposition.FIND_BY_ID_PARTITIONID_ONLY, query = "SELECT o FROM PDDisposition o WHERE "
                + "o.id = :id AND o.partitionId = :partitionId"),
        @NamedQuery(name = PDDisposition.FIND_BY_PARTITIONID,
                query = "SELECT o FROM PDDisposition o WHERE o.partitionId = :partitionId AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_FULL_BY_PARTITIONID, query = "SELECT o FROM PDDisposition o LEFT JOIN FETCH o.ftCredentials fc "
                + "LEFT JOIN FETCH fc.ftpDestination WHERE o.partitionId = :partitionId AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_ID_BY_PARTITIONID_N, query = "SELECT o.id FROM PDDisposition o "
                + "WHERE o.partitionId = :partitionId AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_ID_BY_PARTITIONID_C, query = "SELECT o.id FROM PDDisposition o "
                + "WHERE o.partitionId = :partitionId AND o.PDCampaign IS NOT NULL"),
        @NamedQuery(name = PDDisposition.FIND_BY_PARTITIONID_FOR_DEFAULT_AND_COSTOM_DESPOSITIONS,
                query = "SELECT o FROM PDDisposition o "
                        + "LEFT JOIN FETCH o.ftCredentials WHERE o.partitionId = :partitionId"),
        @NamedQuery(name = PDDisposition.FIND_CUSTOM_SYSTEM_RESULT_BY_NAME, query = "SELECT o.id FROM PDDisposition o "
                + "WHERE o.partitionId = :partitionId AND o.name = :name AND o.systemResult <= 0 AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_NAMES_BY_SYSTEM_RESULTS,
                query = "SELECT o.systemResult, o.name FROM PDDisposition o "
                        + "WHERE o.partitionId = :partitionId AND o.systemResult IN (:systemResults) AND o.PDCampaign IS NULL"),
        @NamedQuery(name = PDDisposition.FIND_SYSTEM_RESULTS_BY_PARTITIONID, query = "SELECT o FROM PDDisposition o "
                + "LEFT JOIN FETCH o.ftCredentials WHERE o.partitionId = :partitionId AND "
                + "o.systemResult <= 0 AND o.PDCampaign IS NULL"),
        @NamedQuery(name =
                PDDisposition.FIND_CAMPAIGN_ID_DISPOSITION_SYSTEM_RESULT_BY_PROMPT_FOR_LEAVE_VOICE_MESSAGE_ID, query =
                "SELECT new com.syratec.util.Pair(d.PDCampaign.id, d.systemResult) FROM PDDisposition d " +
                "WHERE d.promptForLeaveVoiceMessage.id = :promptId"),
        @NamedQuery(name =
                PDDisposition.FIND_CAMPAIGN_ID_DISPOSITION_SYSTEM_RESULT_BY_SCRIPT_FOR_LEAVE_VOICE_MESSAGE_ID, query =
                "SELECT new com.syratec.util.Pair(d.PDCampaign.id, d.systemResult) FROM PDDisposition d " +
                "WHERE d.ivrForLeaveVoiceMessage.id = :scriptId"),
        @NamedQuery(name = PDDisposition.SYNC_NAMES_OF_CAMPAIGN_CUSTOM_DISPO_BY_PARTITIONID_SYSTEMRESULT,
                query = "UPDATE PDDisposition o SET o.name = :name "
                        + "WHERE o.partitionId = :partitionId AND o.systemResult = :systemResult AND o.PDCampaign IS NOT NULL")})
public class PDDisposition extends FlaggedNamedIdEntity {
    // Returned by getIdentityName.
    public static final String IDENTITY_NAME = "PDDisposition";
    // Each query-name constant must equal the name attribute of its @NamedQuery above, which
    // refers to it, so callers and mapping stay in step.
    public static final String FIND_ID_BY_PARTITIONID_NAME = "PDDisposition.findIdByPartitionIdName";
    public static final String FIND_ID_BY_ID_PARTITIONID = "PDDisposition.findIdByIdPartitionId";
    public static final String FIND_ID_BY_ID_PARTITIONID_ONLY = "PDDisposition.findIdByIdPartitionIdOnly";
    public static final String FIND_BY_ID_PARTITIONID_ONLY = "PDDisposition.findByIdPartitionIdOnly";
    public static final String FIND_BY_PARTITIONID = "PDDisposition.findByPartitionId";
    public static final String FIND_FULL_BY_PARTITIONID = "PDDisposition.findFullByPartitionId";
    public static final String FIND_ID_BY_PARTITIONID_N = "PDDisposition.findIdByPartitionIdN";
    public static final String FIND_ID_BY_PARTITIONID_C = "PDDisposition.findIdByPartitionIdC";
    // The string value does not follow the constant's name. Its query has no PDCampaign filter, so
    // it loads every row of the partition, with credentials fetched in the same select.
    public static final String FIND_BY_PARTITIONID_FOR_DEFAULT_AND_COSTOM_DESPOSITIONS =
            "PDDisposition.findByPartitionIdMy";
    public static final String FIND_CUSTOM_SYSTEM_RESULT_BY_NAME = "PDDisposition.findCustomSystemResultByName";
    public static final String FIND_NAMES_BY_SYSTEM_RESULTS = "PDDisposition.findNamesBySystemResults";
    // Its query keeps only partition-wide rows whose systemResult is zero or negative, with
    // credentials fetched.
    public static final String FIND_SYSTEM_RESULTS_BY_PARTITIONID = "PDDisposition.findSystemCallResultsValuesByPartitionId";
    // Yields Pair(campaign id, systemResult) for each row whose leave-voice-message prompt has the
    // given id. The path d.PDCampaign.id is an implicit inner join, so rows without a campaign
    // drop out.
    public static final String FIND_CAMPAIGN_ID_DISPOSITION_SYSTEM_RESULT_BY_PROMPT_FOR_LEAVE_VOICE_MESSAGE_ID =
            "PDDisposition.findCampaignIdDispositionSystemResultByPromptForLeaveVoiceMessageId";
    // Same as the prompt query, but matched on the leave-voice-message IVR script id.
    public static final String FIND_CAMPAIGN_ID_DISPOSITION_SYSTEM_RESULT_BY_SCRIPT_FOR_LEAVE_VOICE_MESSAGE_ID =
            "PDDisposition.findCampaignIdDispositionSystemResultByScriptForLeaveVoiceMessageId";
    // Bulk JPQL update that renames every campaign-bound row of a partition with the given
    // systemResult. Like any bulk update, it bypasses entities already loaded in the session,
    // which keep their old names.
    public static final String SYNC_NAMES_OF_CAMPAIGN_CUSTOM_DISPO_BY_PARTITIONID_SYSTEMRESULT =
            "PDDisposition.syncNamesOfCampaignCustomDispoByPartitionIdSystemResult";
    /**
     * FK attribute to {@link com.syratec.datamodel.entities.customer.Partition}
     */
    private Long partitionId;

    // Mapped to the description column and carried by both value types.
    private String description;

    // Only the full value reads or writes this field.
    private String replyTo;
    // Starts as an empty set so the no-session helpers can add to it on a new, unpersisted
    // instance.
    private Set<PDEmail> pdEmails = new HashSet<PDEmail>();
    // Stored in dial_timeout, which is not nullable.
    private long timeout;
    // A Java byte, so values run from -128 to 127.
    private byte attempts;
    /**
     * System call result code; defaults to 1.
     */
    private long systemResult;
    // Owning side of the pd_disposition_user join table, so changes to this set are what gets
    // written.
    private Set<User> users = new HashSet<User>();
    /**
     * @see DialProfile#getDispositionsUsedInCriteria()
     */
    private Set<DialProfile> dialProfilesUsedIn = new HashSet<DialProfile>();
    /**
     * @see Connector#getPDDispositions()
     */
    private Set<Connector> connectorsUsedIn = new HashSet<Connector>();

    // Cascade ALL on the getter ties the credentials' persist and delete to this entity.
    private FileTransferCredentials ftCredentials;

    // Null for a partition-wide disposition. Set when the row is bound to one campaign.
    private PDCampaign pdCampaign;
    // Inverse side of PDCampaign.callWrapupDisposition. The campaign side writes the link.
    private Set<PDCampaign> pdCampaignsUsingThisDispositionForCallWrapup = new HashSet<PDCampaign>();

    // Inverse side keyed through the composite key path pk.PDDisposition.
    private Set<PDCampaignDispositionAttribute> pdCampaignDispositionAttributes = new HashSet<PDCampaignDispositionAttribute>() ;

    // CCF rows that are persisted and removed with this disposition by cascade.
    private Set<DispositionCCF> dispositionCCFs=new HashSet<DispositionCCF>();
    
    // Copied into both the light and the full value.
    private String numberForTransfersAndConferences;
    
    // Leave-voice-message prompt. Its id is exposed through the id helpers below.
    private Prompt promptForLeaveVoiceMessage;
    // Leave-voice-message IVR script, handled the same way as the prompt.
    private IvrScript ivrForLeaveVoiceMessage;
    
    // Column default is 0 and the column is not nullable.
    private int maxTimeForLeaveVoiceMessage;
    
    // systemResult starts at 1 to match the column default of 1, so a new entity and a row
    // inserted without the column agree.
    public PDDisposition() {
    	systemResult = 1L;
    }

    // Same default as the no-arg constructor, for an instance built from a known id.
    public PDDisposition(long id) {
        super(id);
    	systemResult = 1L;
    }

    // Marked @Transient so Hibernate does not try to map it as a column.
    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    // Kept as a raw foreign-key value, not an association, so the named queries compare
    // o.partitionId directly without a join.
    @Column(name = "partition_fk")
    public Long getPartitionId() {
        return partitionId;
    }

    // Must be set before setPDDispositionFullValue first creates credentials, which checks it.
    public void setPartitionId(Long partitionId) {
        this.partitionId = partitionId;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "reply_to")
    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * @return {@link User}s linked to this disposition
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "pd_disposition_user", joinColumns = @JoinColumn(name = "disposition_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "user_fk", nullable = false))
    @ForeignKey(name = "fk_pd_disposition_user_pd_disposition", inverseName = "fk_pd_disposition_user_user_cust")
    public Set<User> getUsers() {
        return users;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }

    /**
     * Emails are persisted and removed together with this disposition.
     *
     * @return {@link PDEmail}s of this disposition
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST,CascadeType.REMOVE}, mappedBy = "PDDisposition")
    public Set<PDEmail> getPDEmails() {
        return pdEmails;
    }

    public void setPDEmails(Set<PDEmail> pdEmails) {
        this.pdEmails = pdEmails;
    }

    // EXTRA lazy lets Hibernate answer size() and contains() with queries, without loading the
    // whole set.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "dispositionsUsedInCriteria")
    @LazyCollection(LazyCollectionOption.EXTRA)
    public Set<DialProfile> getDialProfilesUsedIn() {
        return dialProfilesUsedIn;
    }

    public void setDialProfilesUsedIn(Set<DialProfile> dialProfilesUsedIn) {
        this.dialProfilesUsedIn = dialProfilesUsedIn;
    }

    // Inverse side of Connector's PDDispositions. Changing only this set writes nothing to the
    // database.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "PDDispositions")
    public Set<Connector> getConnectorsUsedIn() {
        return connectorsUsedIn;
    }

    public void setConnectorsUsedIn(Set<Connector> connectorsUsedIn) {
        this.connectorsUsedIn = connectorsUsedIn;
    }

    // Not nullable, so the primitive long default of 0 is stored when never set.
    @Column(name = "dial_timeout", nullable = false)
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    // Not nullable like the timeout column.
    @Column(name = "attempts", nullable = false)
    public byte getAttempts() {
        return attempts;
    }

    public void setAttempts(byte attempts) {
        this.attempts = attempts;
    }

    // The column definition repeats the default of 1 that the constructors also set.
    @Column(name = "system_result",nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 1")
    public long getSystemResult() {
        return systemResult;
    }

    public void setSystemResult(long systemResult) {
        this.systemResult = systemResult;
    }

    // Cascade ALL means persisting or removing the disposition does the same to the credentials
    // row.
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "file_transfer_credentials_fk")
    public FileTransferCredentials getFtCredentials() {
        return ftCredentials;
    }

    public void setFtCredentials(FileTransferCredentials ftCredentials) {
        this.ftCredentials = ftCredentials;
    }
  
    // Stored in the number_trnsfrs_cnfrncs column.
    @Column(name = "number_trnsfrs_cnfrncs")
	public String getNumberForTransfersAndConferences() {
		return numberForTransfersAndConferences;
	}

	public void setNumberForTransfersAndConferences(
			String numberForTransfersAndConferences) {
		this.numberForTransfersAndConferences = numberForTransfersAndConferences;
	}

    // Part of the unique key with partition and name, so one name can repeat across campaigns of a
    // partition.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pd_campaign_fk")
    @ForeignKey(name = "fk_pd_disposition_pd_campaign")
    public PDCampaign getPDCampaign() {
        return pdCampaign;
    }

    public void setPDCampaign(PDCampaign pdCampaign) {
        this.pdCampaign = pdCampaign;
    }

    // Mapped through the composite primary key's PDDisposition field of the attribute entity.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "pk.PDDisposition")
    public Set<PDCampaignDispositionAttribute> getPDCampaignDispositionAttributes() {
        return pdCampaignDispositionAttributes;
    }

    public void setPDCampaignDispositionAttributes(Set<PDCampaignDispositionAttribute> pdCampaignDispositionAttributes) {
        this.pdCampaignDispositionAttributes = pdCampaignDispositionAttributes;
    }

    // Lists the campaigns whose callWrapupDisposition points here.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "callWrapupDisposition")
    public Set<PDCampaign> getPDCampaignsUsingThisDispositionForCallWrapup() {
        return pdCampaignsUsingThisDispositionForCallWrapup;
    }

    public void setPDCampaignsUsingThisDispositionForCallWrapup(Set<PDCampaign> pdCampaignsUsingThisDispositionForCallWrapup) {
        this.pdCampaignsUsingThisDispositionForCallWrapup = pdCampaignsUsingThisDispositionForCallWrapup;
    }

    // Exposed as getCCFs, and the full value reads and writes it under the CCFFulls name.
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST,CascadeType.REMOVE}, mappedBy = "disposition")
    public Set<DispositionCCF> getCCFs() {
        return dispositionCCFs;
    }

    public void setCCFs(Set<DispositionCCF> dispositionCCFs) {
        this.dispositionCCFs = dispositionCCFs;
    }
    
    // Not nullable with a default of 0, matching the int field's default.
    @Column(name = "max_time_leave_voice_msg",nullable = false, columnDefinition = "INT(11) NOT NULL DEFAULT '0'")
    public int getMaxTimeForLeaveVoiceMessage() {
		return maxTimeForLeaveVoiceMessage;
	}

	public void setMaxTimeForLeaveVoiceMessage(int maxTimeForLeaveVoiceMessage) {
		this.maxTimeForLeaveVoiceMessage = maxTimeForLeaveVoiceMessage;
	}

   	// Lazy, so reading it outside a session can fail unless it is already initialized.
   	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "prompt_leave_voice_msg_fk")
    @ForeignKey(name = "fk_pd_disposition_prompt_leave_voice_msg")
 	public Prompt getPromptForLeaveVoiceMessage() {
 		return promptForLeaveVoiceMessage;
 	}
 	


	// setPromptForLeaveVoiceMessageId is the id-based way to set this.
	public void setPromptForLeaveVoiceMessage(Prompt promptForLeaveVoiceMessage) {
		this.promptForLeaveVoiceMessage = promptForLeaveVoiceMessage;
	}
	// Lazy like the prompt relation.
	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ivr_leave_voice_msg_fk")
    @ForeignKey(name = "fk_pd_disposition_ivr_leave_voice_msg")
	public IvrScript getIvrForLeaveVoiceMessage() {
		return ivrForLeaveVoiceMessage;
	}

	// setIvrForLeaveVoiceMessageId is the id-based way to set this.
	public void setIvrForLeaveVoiceMessage(IvrScript ivrForLeaveVoiceMessage) {
		this.ivrForLeaveVoiceMessage = ivrForLeaveVoiceMessage;
	}
	// Utility methods
   @Transient
	public void setPromptForLeaveVoiceMessageId(Long promptId) {
		 setPromptForLeaveVoiceMessage(promptId != null ? new Prompt(promptId) : null);
	 }
   @Transient
	public Long getPromptForLeaveVoiceMessageId() {
		 Prompt relation = getPromptForLeaveVoiceMessage();
	        return relation != null ? relation.getId() : null;
	 }
   @Transient
	public void setIvrForLeaveVoiceMessageId(Long ivrId) {
		 setIvrForLeaveVoiceMessage(ivrId != null ? new IvrScript(ivrId) : null);
	 }
   @Transient
	public Long getIvrForLeaveVoiceMessageId() {
		 IvrScript relation = getIvrForLeaveVoiceMessage();
	        return relation != null ? relation.getId() : null;
	 }

	@Transient
    public void addPDEmail(Session session, PDEmailValue value) {
        PDEmail relation = new PDEmail();
        relation.setPDEmailValue(null, value);
        relation.setPDDisposition(this);
        if (session != null) {
            session.persist(relation);
        } else {
            getPDEmails().add(relation);
        }
        value.setId(relation.getId());
    }

    @Transient
    public void updatePDEmail(Session session, PDEmailValue value) throws ObjectNotFoundException {
        if (session != null) {
            PDEmail relation = (PDEmail) session.get(PDEmail.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find PDEmail by ID " + value.getId());
            }
            relation.setPDEmailValue(session, value);
        } else {
            for (PDEmail e : getPDEmails()) {
                if (e.isIdentity(value.getId())) {
                    e.setPDEmailValue(null, value);
                }
            }
        }
    }

    @Transient
    public void removePDEmail(Session session, PDEmailValue value) {
        if (session != null) {
            session.delete(session.load(PDEmail.class, value.getId()));
        } else {
            PDEmail e = removeFromCollection(getPDEmails(), value.getId());
            if (e != null) {
                e.setPDDisposition(null);
            }
        }
    }

    @Transient
    public void addCCFFull(Session session, DispositionCCFFullValue value) {
        DispositionCCF relation = new DispositionCCF();
        relation.setDispositionCCFFullValue(null, value);
        relation.setDisposition(this);
        if (session != null) {
            session.persist(relation);
        } else {
            getCCFs().add(relation);
        }
        value.setId(relation.getId());
    }


    @Transient
    public void updateCCFFull(Session session, DispositionCCFFullValue value) throws ObjectNotFoundException {
        if (session != null) {
            DispositionCCF relation = (DispositionCCF) session.get(DispositionCCF.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find DispositionCCF by ID " + value.getId());
            }
            relation.setDispositionCCFFullValue(session, value);
        } else {
            for (DispositionCCF e : getCCFs()) {
                if (e.isIdentity(value.getId())) {
                    e.setDispositionCCFFullValue(null, value);
                }
            }
        }
    }

    @Transient
    public void removeCCFFull(Session session, DispositionCCFFullValue value) {
        if (session != null) {
            session.delete(session.load(DispositionCCF.class, value.getId()));
        } else {
            DispositionCCF e = removeFromCollection(getCCFs(), value.getId());
            if (e != null) {
                e.setDisposition(null);
            }
        }
    }


   /**
     * Links the user with the given key to this disposition, on both sides of the relation.
     *
     * @param session
     * @param value
     */
    @Transient
    public void addUserKey(Session session, UserKeyValue value) {
        User relation;
        if (session != null) {
            relation = (User) session.load(User.class, value.getId());
        } else {
            relation = new User(value.getId());
        }
        getUsers().add(relation);
        relation.getDispositions().add(this);
    }

    /**
     * Unlinks the user with the given key from this disposition, on both sides of the relation.
     *
     * @param session
     * @param value
     */
    @Transient
    public void removeUserKey(Session session, UserKeyValue value) {
        if (session != null) {
            User relation = (User) session.load(User.class, value.getId());
            getUsers().remove(relation);
            relation.getDispositions().remove(this);
        } else {
            User relation = User.removeFromCollection(getUsers(), value.getId());
            if (relation != null) {
                removeFromCollection(relation.getDispositions(), getId());
            }
        }
    }
    
 // Facade
    @Transient
    public PDDispositionValue getPDDispositionValue() {
        return new PDDispositionValue(getId(), getFlags(), getName(), getDescription(), getTimeout(),
                getSystemResult(),getNumberForTransfersAndConferences());
    }


    @Transient
    public void setPDDispositionValue(Session session, PDDispositionValue value) {
        setFlags(value.getFlags());
        setName(value.getName());
        setDescription(value.getDescription());
        setTimeout(value.getTimeout());
        setNumberForTransfersAndConferences(value.getNumberForTransfersAndConferences());
    }

    @Transient
    public PDDispositionFullValue getPDDispositionFullValue() {
        PDDispositionFullValue fullValue = new PDDispositionFullValue(getId(), getFlags(), getName(), getDescription(), getReplyTo(), getTimeout(),
                getAttempts(), getSystemResult(),
                getFtCredentials() == null ? null : getFtCredentials().getCredentials(),
                getNumberForTransfersAndConferences(),getMaxTimeForLeaveVoiceMessage());
        fullValue.setIvrForLeaveVoiceMessage(getIvrForLeaveVoiceMessage() != null ? getIvrForLeaveVoiceMessage().getIvrScriptLightValue() : null);
        fullValue.setPromptForLeaveVoiceMessage(getPromptForLeaveVoiceMessage() != null ? getPromptForLeaveVoiceMessage().getPromptLightValue() : null);
       
     
        // Each CCF row becomes its own full value, in the set's iteration order.
        Collection<DispositionCCF> ccfs = getCCFs();
        Collection<DispositionCCFFullValue> ccfValues = new ArrayList<DispositionCCFFullValue>();
        for (DispositionCCF x : ccfs) {
            ccfValues.add(x.getDispositionCCFFullValue());
        }
        fullValue.setCCFFulls(ccfValues);
        
        Collection<PDEmail> emails = getPDEmails();
        // Arrays are sized from the set first and then filled in iteration order. A HashSet gives
        // no fixed order, so callers should not rely on positions.
        PDEmailValue[] emailValues = new PDEmailValue[emails.size()];
        int emailIndex = 0;
        for (PDEmail x : emails) {
            emailValues[emailIndex++] = x.getPDEmailValue();
        }
        fullValue.setPDEmails(emailValues);
        Collection<User> users = getUsers();
        UserKeyValue[] userKeys = new UserKeyValue[users.size()];
        int userIndex = 0;
        for (User x : users) {
            userKeys[userIndex++] = x.getUserKeyValue();
        }
        fullValue.setUserKeys(userKeys);
        return fullValue;
    }

    @Transient
    public void setPDDispositionFullValue(Session session, PDDispositionFullValue value)  {
        try {
            setFlags(value.getFlags());
            setName(value.getName());
            setDescription(value.getDescription());
            setReplyTo(value.getReplyTo());
            setTimeout(value.getTimeout());
            setAttempts(value.getAttempts());
            setSystemResult(value.getSystemResult());
            // Three cases. Incoming credentials either update the existing object or create a new
            // one. No incoming credentials delete the existing row when a session exists, and in
            // every case the reference is cleared.
            if (value.getFtCredentials() != null) {
                if (getFtCredentials() != null) {
                    getFtCredentials().setCredentials(value.getFtCredentials(), session);
                } else {
                    // A new credentials object needs the partition's domain id, so partitionId
                    // must be set first. If it is null, checkState throws IllegalStateException.
                    Preconditions.checkState(partitionId != null);
                    // The finder can throw FinderException, which the catch at the end wraps in an
                    // EJBException.
                    Long domainId = LocalHomes.getPartitionHome(false).findById(partitionId).getCustomerInfo().getDomainId();
                    setFtCredentials(new FileTransferCredentials(domainId, value.getFtCredentials(), session));
                }
            } else {
                // With a null session the credentials are only detached from this entity and no
                // delete is issued.
                if (getFtCredentials() != null && session != null) {
                    session.delete(getFtCredentials());
                }
                setFtCredentials(null);
            }
            setNumberForTransfersAndConferences(value.getNumberForTransfersAndConferences());
            setMaxTimeForLeaveVoiceMessage(value.getMaxTimeForLeaveVoiceMessage());
            // Only the ids of the incoming script and prompt are used. Each becomes a stub
            // reference, or null when absent.
            setIvrForLeaveVoiceMessageId(value.getIvrForLeaveVoiceMessage() != null ? value.getIvrForLeaveVoiceMessage().getId() : null);
        	setPromptForLeaveVoiceMessageId(value.getPromptForLeaveVoiceMessage() != null ? value.getPromptForLeaveVoiceMessage().getId() : null);
        	
        	
            // CCFs are updated, then added, then removed. An id in both the updated and removed
            // lists is changed first and then deleted.
            for (DispositionCCFFullValue x : value.getCCFFulls().getUpdated()) {
                updateCCFFull(session,x);
            }

            for (DispositionCCFFullValue x : value.getCCFFulls().getAdded()) {
                addCCFFull(session, x);
            }

            for (DispositionCCFFullValue x : value.getCCFFulls().getRemoved()) {
                removeCCFFull(session, x);
            }
            
            // Users are added before they are removed, so a key in both lists ends unlinked. For
            // example, key 7 in both is linked by addUserKey and then unlinked by removeUserKey.
            for (UserKeyValue x : value.getAddedUserKeys()) {
                addUserKey(session,x);
            }

            for (UserKeyValue x : value.getRemovedUserKeys()) {
                removeUserKey(session, x);
            }
            // Emails follow the same updated, added, removed order as CCFs.
            for (PDEmailValue x : value.getUpdatedPDEmails()) {
                updatePDEmail(session, x);
            }

            for (PDEmailValue x : value.getAddedPDEmails()) {
                addPDEmail(session, x);
            }

            for (PDEmailValue x : value.getRemovedPDEmails()) {
                removePDEmail(session, x);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }
}
