/*
 * Hibernate/JPA entity for one row of the dial_profile table. Each row holds dialing limits,
 * start/stop times, outbound and transfer/conference ANI settings, CRM and disposition criteria
 * XML, a set of field views and the dispositions used in its criteria. Callers exchange its state
 * through value objects in three sizes (light, plain, full). The setters copy a value into the
 * entity, and setDialProfileFullValue then applies field-view changes in a fixed order: added,
 * updated, removed. Whether a Session is passed decides if field-view changes go to the database
 * at once or stay in the in-memory set. addDisposition and removeDisposition keep both sides of
 * the profile–disposition link in step.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.DialProfileAniSettingsForOutboundValue;
import com.syratec.cc.interfaces.DialProfileAniSettingsForTransfConfValue;
import com.syratec.cc.interfaces.DialProfileAttributes;
import com.syratec.cc.interfaces.DialProfileFieldViewMode;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLightValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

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
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * dynamicUpdate makes Hibernate write only changed columns in each UPDATE. The unique constraint
 * means two profiles in one domain cannot share a name, so an insert or rename that breaks this
 * fails in the database, not in this class.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "dial_profile"
      ,uniqueConstraints = { 
      		@UniqueConstraint(columnNames = { "domain_fk", "name" }) 
      })
@NamedQueries({
	// Mapping annotations sit on getters, so JPQL paths use names derived from the getters:
	// CRMCriteria, aniGroup, crmFieldForOutbANI, fieldViews. Renaming a getter breaks these
	// queries. Every query filters on domainId. Queries selecting several columns return Object[]
	// rows in select order, for example [id, name, CRMCriteria].
	@NamedQuery(name = DialProfile.FIND_BY_DOMAINID, 
			query = "SELECT o FROM DialProfile o WHERE o.domainId = :domainId"),
	@NamedQuery(name = DialProfile.FIND_ID_NAME_CRMCRITERIA_BY_DOMAINID, 
			query = "SELECT o.id, o.name, o.CRMCriteria FROM DialProfile o WHERE o.domainId = :domainId"),
	@NamedQuery(name = DialProfile.FIND_ID_NAME_BY_DOMAINID_FIELDVIEW_CAV, 
			query = "SELECT o.id, o.name FROM DialProfile o JOIN o.fieldViews v WHERE o.domainId = :domainId AND v.CAV.id=:cavId"),
	@NamedQuery(name = DialProfile.FIND_ID_NAME_BY_DOMAINID_FIELDVIEW_CRM_FIELD, 
			query = "SELECT o.id, o.name FROM DialProfile o JOIN o.fieldViews v WHERE o.domainId = :domainId AND v.CRMFieldId=:crmFieldId"),
	@NamedQuery(name = DialProfile.FIND_NAME_BY_DOMAINID_CRM_MAPPING, 
			query = "SELECT o.name FROM DialProfile o WHERE o.domainId = :domainId AND (o.crmFieldForOutbANI=:crmFieldId OR o.crmFieldForTransConfANI=:crmFieldId)"),
	@NamedQuery(name = DialProfile.FIND_ID_BY_DOMAINID_NAME, 
			query = "SELECT o.id FROM DialProfile o WHERE o.domainId = :domainId AND o.name = :name" ),
	@NamedQuery(name = DialProfile.FIND_ID_BY_DOMAINID_ID, 
			query = "SELECT o.id FROM DialProfile o WHERE o.id = :id AND o.domainId = :domainId" ),
	@NamedQuery(name = DialProfile.FIND_IDS_BY_DOMAIN_ANI_GROUP, 
			query = "SELECT o.id FROM DialProfile o JOIN o.aniGroup ag WHERE ag.id = :aniGroupId AND o.domainId = :domainId"),
	@NamedQuery(name = DialProfile.FIND_IDS_BY_DOMAIN_TRANSCONF_ANI_GROUP, 
			query = "SELECT o.id FROM DialProfile o JOIN o.transConfAniGroup ag WHERE ag.id = :aniGroupId AND o.domainId = :domainId")})
public class DialProfile
    extends FlaggedNamedIdEntity 
    implements DialProfileAttributes 
{
	// Returned by getIdentityName.
	public static final String IDENTITY_NAME = "DialProfile";
	// Each constant must equal the name of its NamedQuery above, because callers look queries up
	// through these constants.
	public static final String FIND_BY_DOMAINID = "DialProfile.findByDomainId";
	public static final String FIND_ID_NAME_CRMCRITERIA_BY_DOMAINID = "DialProfile.findIdNameCRMCriteriaByDomainId";
	public static final String FIND_ID_BY_DOMAINID_NAME = "DialProfile.findIdByDomainIdName";
	public static final String FIND_ID_BY_DOMAINID_ID = "DialProfile.findIdByDomainIdId";
	public static final String FIND_ID_NAME_BY_DOMAINID_FIELDVIEW_CAV = "DialProfile.findIdNameByDomainIdCAV";
    public static final String FIND_ID_NAME_BY_DOMAINID_FIELDVIEW_CRM_FIELD = "DialProfile.findIdNameByDomainIdCRMField";
	public static final String FIND_NAME_BY_DOMAINID_CRM_MAPPING = "DialProfile.findNameByDomainIdCRMMapping";
	// Joins the outbound group through the aniGroup property, which is backed by the field
	// outbAniGroup. The next query joins transConfAniGroup instead.
	public static final String FIND_IDS_BY_DOMAIN_ANI_GROUP = "DialProfile.findIdByDomainIdAniGroup";    
	public static final String FIND_IDS_BY_DOMAIN_TRANSCONF_ANI_GROUP = "DialProfile.findIdByTransConfIdAniGroup";
	
	
    // With property access, any getter without @Transient is taken as a persistent column. This
    // getter and the value-object getters and setters further down therefore carry @Transient.
    @Override
	@Transient
	public String getIdentityName() 
    {
		return IDENTITY_NAME;
	}
	
    // Plain Long column, not a relationship. The named queries compare it directly with the
    // :domainId parameter.
    @Column(name="domain_fk")
    public Long getDomainId() 
    {
        return domainId;
    }
    public void setDomainId(Long domainId) 
    {
        this.domainId = domainId;
    }
    public DialProfile() {
    	super();
    }

    public DialProfile(long id) {
    	super(id);
    }
    
    @Column(name="description")
    public String getDescription() 
    {
        return description;
    }

    public void setDescription(String description) 
    {
        this.description = description;
    }

    // The database default of 15000 matches the field initializer, so a new Java instance and a
    // row inserted without this column start with the same value.
    @Column(name="max_dial_time",columnDefinition="INT(11) NOT NULL DEFAULT 15000",nullable=false)
    public int getMaxDialTime() 
    {
        return maxDialTime;
    }

    public void setMaxDialTime(int maxDialTime) 
    {
        this.maxDialTime = maxDialTime;
    }
    
    @Column(name="max_asap_time",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getMaxAsapTime() 
    {
        return maxAsapTime;
    }

    public void setMaxAsapTime(long max_asap_time) 
    {
        this.maxAsapTime = max_asap_time;
    }
    
    // The join table is declared on this side, so this set is what writes rows to
    // dial_profile_disposition. Use addDisposition and removeDisposition so that PDDisposition's
    // getDialProfilesUsedIn set changes with it.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable( 
        name="dial_profile_disposition", 
        joinColumns={ @JoinColumn(name="profile_fk", nullable=false) }, 
        inverseJoinColumns={ @JoinColumn(name="disposition_fk", nullable=false) } )
    @ForeignKey( name = "fk_dial_profile_disposition_dial_profile", inverseName = "fk_dial_profile_disposition_pd_disposition" )
    public Set<PDDisposition> getDispositionsUsedInCriteria()
    {
        return dispositionsUsedInCriteria;
    }
    
    // Replaces the whole set and does not touch the back-references held by the dispositions.
    public void setDispositionsUsedInCriteria( Set<PDDisposition> pddispositions )
    {
        this.dispositionsUsedInCriteria = pddispositions;
    }
    
    // Default outbound ANI. getOutboundSettings exposes it as the outbound defaultANI, and
    // setDialProfileValue reads it back from there.
    @Column(name="ani")
    public String getANI() 
    {
        return ani;
    }

    public void setANI(String ani) 
    {
        this.ani = ani;
    }
    
    // No range check here or in setDialProfileValue; this value and the other int limits below are
    // stored as given.
    @Column(name="max_queue_time",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getMaxQueueTime() 
    {
        return maxQueueTime;
    }
    
    public void setMaxQueueTime(int maxQueueTime) 
    {
        this.maxQueueTime = maxQueueTime;
    }

    @Column(name="call_priority",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getCallPriority() 
    {
        return callPriority;
    }
    
    public void setCallPriority(int callPriority) 
    {
        this.callPriority = callPriority;
    }

    @Column(name="max_requeues",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getMaxRequeues() 
    {
        return maxRequeues;
    }
    
    public void setMaxRequeues(int maxRequeues) 
    {
        this.maxRequeues = maxRequeues;
    }

    @Column(name="max_charges",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getMaxCharges() 
    {
        return maxCharges;
    }

    public void setMaxCharges(int maxCharges) 
    {
        this.maxCharges = maxCharges;
    }

    @Column(name="max_redials",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getMaxRedials() 
    {
        return maxRedials;
    }
    
    public void setMaxRedials(int maxRedials) 
    {
        this.maxRedials = maxRedials;
    }

    // The hour and minute fields and the three start/stop time pairs are copied to and from the
    // value objects unchanged. This class does not check that start precedes stop.
    @Column(name="start_hour",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getStartHour() 
    {
        return startHour;
    }

    public void setStartHour(int startHour) 
    {
        this.startHour = startHour;
    }

    @Column(name="start_minute",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getStartMinute() 
    {
        return startMinute;
    }

    public void setStartMinute(int startMinute) 
    {
        this.startMinute = startMinute;
    }
    
    @Column(name="stop_hour",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getStopHour() 
    {
        return stopHour;
    }

    public void setStopHour(int stopHour) 
    {
        this.stopHour = stopHour;
    }

    @Column(name="stop_minute",columnDefinition="INT(11) NOT NULL DEFAULT 0",nullable=false)
    public int getStopMinute() 
    {
        return stopMinute;
    }

    public void setStopMinute(int stopMinute) 
    {
        this.stopMinute = stopMinute;
    }
    
    @Column(name="start_time1",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getStartTime1() 
    {
        return startTime1;
    }

    public void setStartTime1(long startTime1) 
    {
        this.startTime1 = startTime1;
    }

    @Column(name="stop_time1",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getStopTime1() 
    {
        return stopTime1;
    }

    public void setStopTime1(long stopTime1) 
    {
        this.stopTime1 = stopTime1;
    }
    
    @Column(name="start_time2",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getStartTime2() 
    {
        return startTime2;
    }

    public void setStartTime2(long startTime2) 
    {
        this.startTime2 = startTime2;
    }

    @Column(name="stop_time2",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getStopTime2() 
    {
        return stopTime2;
    }

    public void setStopTime2(long stopTime2) 
    {
        this.stopTime2 = stopTime2;
    }
    
    @Column(name="start_time3",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getStartTime3() 
    {
        return startTime3;
    }

    public void setStartTime3(long startTime3) 
    {
        this.startTime3 = startTime3;
    }

    @Column(name="stop_time3",columnDefinition="BIGINT(20) NOT NULL DEFAULT 0",nullable=false)
    public long getStopTime3() 
    {
        return stopTime3;
    }

    public void setStopTime3(long stopTime3) 
    {
        this.stopTime3 = stopTime3;
    }

    
    // Carried by the light and full values but not by DialProfileValue, so only
    // setDialProfileLightValue and setDialProfileFullValue change it.
    @Column(name="crm_criteria_xml",columnDefinition = "MEDIUMTEXT")
    public String getCRMCriteria() 
    {
        return crmCriteria;
    }
    
    public void setCRMCriteria(String crmCriteria) 
    {
        this.crmCriteria = crmCriteria;
    }
        
    // Like the CRM criteria, it is set only through setDialProfileFullValue, never through
    // setDialProfileValue.
    @Column(name="disposition_criteria_xml", columnDefinition = "MEDIUMTEXT")
    public String getDispositionCriteria() 
    {
        return dispositionCriteria;
    }
    
    public void setDispositionCriteria(String dispositionCriteria) 
    {
        this.dispositionCriteria = dispositionCriteria;
    }

        
    
    // There is no @Enumerated here, so JPA stores the enum by its default ordinal form, and
    // reordering the constants would change the meaning of stored rows. The field starts as
    // AGENT_CONFIG; setting null conflicts with nullable=false when the row is written.
    @Column(name="field_view_mode", nullable = false)
    public DialProfileFieldViewMode getDialProfileFieldViewMode()
    {
        return dialProfileFieldViewMode;
    }
    
    public void setDialProfileFieldViewMode(
    		DialProfileFieldViewMode dialProfileFieldViewMode)
    {
        this.dialProfileFieldViewMode = dialProfileFieldViewMode;
    }
    
    // Linked through a join table. PERSIST and REMOVE cascade, so persisting or removing the
    // profile does the same to its field views. Taking a view out of the set only drops the join
    // row, which is why removeFieldView also deletes the view itself when given a session.
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    @JoinTable(name="dial_profile_field_views", 
            joinColumns=@JoinColumn(name="dial_profile_fk", nullable=false),
            inverseJoinColumns=@JoinColumn(name="field_view_fk", nullable=false))
    @ForeignKey(
            name = "fk_dial_profile_field_views_dial_profile",
            inverseName = "fk_dial_profile_field_views_field_view")
    public Set<FieldView> getFieldViews()
    {
        return fieldViews;
    }

    public void setFieldViews(Set<FieldView> fieldViews) 
    {
        this.fieldViews = fieldViews;
    }

    @Column(name = "cti_force_to_view_cavs", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getCtiForceToViewCavs() {
    	return ctiForceToViewCavs;
    }
    
    public void setCtiForceToViewCavs( boolean ctiForceToViewCavs ) {
    	this.ctiForceToViewCavs = ctiForceToViewCavs;
    }

    // Held as a byte, so values range from -128 to 127.
    @Column(name = "asap_max_dial_attemps", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public byte getAsapMaxDialAttemps() {
        return asapMaxDialAttemps;
    }
    
    public void setAsapMaxDialAttemps(byte asapMaxDialAttemps) {
        this.asapMaxDialAttemps = asapMaxDialAttemps;
    }

    // Outbound ANI group. The property is called aniGroup, but the backing field is outbAniGroup.
    // Lazy loading means the returned object may be an uninitialized proxy.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn( name = "ani_group_fk" )
    @ForeignKey( name = "fk_ani_group" )
    @Index( name = "ani_group_fk" )
    public ANIGroup getAniGroup() 
    {
        return outbAniGroup;
    }
    
    public void setAniGroup(ANIGroup aniGroup) 
    {
        outbAniGroup = aniGroup;
    }
    
    /* 
     * Apply ANI Group To Manual Calls
     */    
    @Column(name = "apply_ani_group_to_manual_calls", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getApplyAniGroupToManualCalls() 
    {
    	return applyOutbAniGroupToManualCalls;
    }
    
    public void setApplyAniGroupToManualCalls(boolean applyAniGroupToManualCalls) 
    {
    	applyOutbAniGroupToManualCalls = applyAniGroupToManualCalls;
    }
    
    /* 
     * CRM Field for Outbound ANI
     */
    @Column(name = "crm_field_for_outb_ani_fk")
    public Long getCrmFieldForOutbANI()
    {
        return crmFieldForOutbANI;
    }
    
    public void setCrmFieldForOutbANI(Long crmFieldForOutbANI)
    {
        this.crmFieldForOutbANI = crmFieldForOutbANI;
    }
    
    /* 
     * Apply Outbound mapping to Manual calls
     */
    @Column(name = "apply_outb_mapping_to_manual_calls", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getApplyOutbMappingToManualCalls() 
    {
    	return applyOutbMappingToManualCalls;
    }
    
    public void setApplyOutbMappingToManualCalls(boolean applyOutbMappingToManualCalls) 
    {
    	this.applyOutbMappingToManualCalls = applyOutbMappingToManualCalls;
    }
    
    
    /* 
     * CRM Field for Transfers & Conferences ANI
     */
    @Column(name = "crm_field_for_transconf_ani_fk")
    public Long getCrmFieldForTransConfANI()
    {
        return crmFieldForTransConfANI;
    }
    
    public void setCrmFieldForTransConfANI(Long crmFieldForTransConfANI)
    {
        this.crmFieldForTransConfANI = crmFieldForTransConfANI;
    }

    /* 
     * ANI Group for Transfers & Conferences
     */

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn( name = "transconf_ani_group_fk" )
    @ForeignKey( name = "fk_transconf_ani_group")
    @org.hibernate.annotations.Index( name = "transconf_ani_group_fk" )
    public ANIGroup getTransConfAniGroup() {
        return transConfAniGroup;
    }
    
    public void setTransConfAniGroup(ANIGroup aniGroup) {
        transConfAniGroup = aniGroup;
    }
    
    @Column(name="def_ani_for_transfers")
    public String getANIForTransfers() 
    {
        return defANIForTransfers;
    }

    public void setANIForTransfers(String ani) 
    {
        defANIForTransfers = ani;
    }
    
    @Column(name="def_ani_for_conferences")
    public String getANIForConferences() 
    {
        return defANIForConferences;
    }

    public void setANIForConferences(String ani) 
    {
        defANIForConferences = ani;
    }
    /* 
     * disposition UI layout description
     */
    @Column(name = "dispositions_ui_layout", columnDefinition="TEXT")
    public String getDispositionsUILayout()
    {
        return dispositionsUILayout;
    }

    public void setDispositionsUILayout(String dispositionsUILayout)
    {
        this.dispositionsUILayout = dispositionsUILayout;
    }
    
    
    @Column(name ="agent_did_for_outb_ani", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getUseAgentDIDNumberForOutbANI()
    {
        return useAgentDIDNumberForOutbANI;
    }
    
    public void setUseAgentDIDNumberForOutbANI(boolean value)
    {
        this.useAgentDIDNumberForOutbANI = value;
    }
    
    /*
     * QueueCallBack ANIs for dialing back the customer
     */
    @Column(name="dedicated_qcb_ani")
    public String getDedicatedQcbAni()
    {
        return dedicatedQcbAni;
    }
    
    public void setDedicatedQcbAni(String dedicatedQcbAni)
    {
        this.dedicatedQcbAni = dedicatedQcbAni;
    }

    // Builds a new FieldView from the value. With a session it persists the view before adding it
    // to the set, so the id copied back into the value comes from the persisted entity. Without a
    // session the id copied back is whatever the unsaved FieldView holds. Either way the caller's
    // value gets the id written into it.
    @Transient 
    public void addFieldView(Session session, FieldViewFullValue value)
    {
        FieldView relation = new FieldView();
        relation.setFieldViewFullValue( null, value );
        if ( session != null )
        {
            session.persist( relation );
        }
        getFieldViews().add( relation );
        value.setId( relation.getId() );
    }
    
    // With a session, a missing id, or one that does not belong to this profile, throws
    // ObjectNotFoundException. Without a session, unknown ids are ignored silently, and every
    // element whose isIdentity matches is overwritten.
    @Transient 
    public void updateFieldView(Session session, FieldViewFullValue value)
        throws ObjectNotFoundException
    {
        if ( session != null )
        {
            // With a session, the FieldView is looked up by id in the database and must also be
            // found in this profile's own set.
            FieldView relation = (FieldView)session.get( 
                    FieldView.class, value.getId());
            if ( relation == null || !isInCollection( getFieldViews(), value.getId() ) )
            {
                throw new ObjectNotFoundException(
                        "Unable to find FieldView by ID " + value.getId());
            }
            // The session is passed on here, whereas the session-less branch below passes null.
            relation.setFieldViewFullValue(session, value);
        }
        else
        {
            for( FieldView e : getFieldViews() )
            {
                if ( e.isIdentity(value.getId() ) )
                {
                    e.setFieldViewFullValue(null, value);
                }
            }
        }
    }
    
    // Removing an id that is not in this profile does nothing on both paths.
    @Transient
    public void removeFieldView(Session session, FieldViewFullValue value)
    {
        if ( session != null )
        {
            // An id not found in this profile's own set is ignored, as on the session-less path.
            if ( !isInCollection( getFieldViews(), value.getId() ) )
            {
                return;
            }
            // load returns a reference without a query; the id is already known to be in this
            // profile's set.
            FieldView relation = (FieldView)session.load( FieldView.class, 
                                    value.getId() );
            // The view leaves the set before it is deleted, so the profile never holds a deleted
            // entity and the join row goes along with the row.
            getFieldViews().remove(relation);
            session.delete(relation);
        }    
        else
        {
            // Only the in-memory set changes; nothing is deleted in the database on this path.
            removeFromCollection(getFieldViews(), value.getId());
        }
    }
    
    // Carries the same three columns as FIND_ID_NAME_CRMCRITERIA_BY_DOMAINID: id, name and CRM
    // criteria.
    @Transient
    public DialProfileLightValue getDialProfileLightValue()
    {        
        return new DialProfileLightValue( 
            getId(),
            getName(),
            getCRMCriteria());
    }
    
    // Ignores the session and the value's id; only the name and CRM criteria are copied.
    @Transient
    public void setDialProfileLightValue(Session session, DialProfileLightValue value)
    {        
        setName( value.getName() );
        setCRMCriteria( value.getCRMCriteria() );
    }
    
    // Holds every scalar setting plus the two ANI sub-objects. It leaves out domain, criteria XML,
    // field-view mode, field views, the CTI flag and the UI layout. Arguments are positional, so
    // their order must follow the DialProfileValue constructor.
    @Transient
    public DialProfileValue getDialProfileValue()
    {        
        return new DialProfileValue( 
            getId(),
            getName(),                
            getDescription(),
            getFlags(),                
            getANI(),
            getMaxQueueTime(),
            getCallPriority(),
            getMaxRequeues(),
            getMaxCharges(),
            getMaxRedials(),
            getStartHour(),
            getStartMinute(),
            getStopHour(),
            getStopMinute(),
            getStartTime1(),
            getStopTime1(),
            getStartTime2(),
            getStopTime2(),
            getStartTime3(),
            getStopTime3(),            
            getMaxDialTime(),
            getMaxAsapTime(),
            getAsapMaxDialAttemps(),
            getOutboundSettings(),
            getTransConfSettings(),
            getDedicatedQcbAni()
        );
    }

    // The session is unused, and id and domain are left as they are. Both ANI sub-objects are
    // dereferenced without a check, so a value whose getAnisForOutbound or getAnisForTransConf
    // returns null throws NullPointerException partway through, after the scalar fields have
    // already been set.
    @Transient
    public void setDialProfileValue(Session session, DialProfileValue value) 	
    {
        setName( value.getName() );
        setDescription( value.getDescription() );
        setFlags( value.getFlags() );
        setMaxQueueTime( value.getMaxQueueTime() );
        setCallPriority( value.getCallPriority() );
        setMaxRequeues( value.getMaxRequeues() );
        setMaxCharges( value.getMaxCharges() );
        setMaxRedials( value.getMaxRedials() );
        setStartHour( value.getStartHour() );
        setStartMinute( value.getStartMinute() );
        setStopHour( value.getStopHour() );
        setStopMinute( value.getStopMinute() );
        setStartTime1( value.getStartTime1() );
        setStopTime1( value.getStopTime1() );
        setStartTime2( value.getStartTime2() );
        setStopTime2( value.getStopTime2() );
        setStartTime3( value.getStartTime3() );
        setStopTime3( value.getStopTime3() );
        setMaxDialTime( value.getMaxDialTime() );
        setMaxAsapTime( value.getMaxAsapTime() );
        setAsapMaxDialAttemps( value.getAsapMaxDialAttemps() );
        
        // The default ANI is read from the outbound settings, not from a top-level ANI, even
        // though getDialProfileValue also passes getANI() at the top level.
        DialProfileAniSettingsForOutboundValue valOutb = value.getAnisForOutbound();
        Long id = valOutb.getAniGroup();
        setANI( valOutb.getDefaultANI() );
        // The group is rebuilt as a bare ANIGroup holding only its id, which is enough for
        // Hibernate to write the foreign key. For example, group id 7 gives new ANIGroup(7), so
        // ani_group_fk becomes 7, while a null id clears the link.
        setAniGroup( id != null? new ANIGroup( id) : null );
        setApplyAniGroupToManualCalls( valOutb.applyAniGroupToManual() );
        setCrmFieldForOutbANI( valOutb.getContactFieldForANI() );
        setApplyOutbMappingToManualCalls( valOutb.applyMappingToManual() );
        setUseAgentDIDNumberForOutbANI( valOutb.isUseAgentDIDNumberForOutbANI() );
        
        DialProfileAniSettingsForTransfConfValue valTransConf = value.getAnisForTransConf();
        Long id2 = valTransConf.getAniGroup();
        // Same id-only pattern for transconf_ani_group_fk; null clears it.
        setTransConfAniGroup( id2 != null? new ANIGroup( id2) : null );
        setCrmFieldForTransConfANI( valTransConf.getContactFieldForANI() );
        setANIForTransfers( valTransConf.getDefaultANITransfers() );
        setANIForConferences( valTransConf.getDefaultANIConferences() );    
        setDedicatedQcbAni( value.getDedicatedQcbAni() );
    }
    
    // Builds a new settings object on each call and flattens the group to its id, which is null
    // when no group is set.
    @Transient 
    private DialProfileAniSettingsForOutboundValue getOutboundSettings()
    {
        DialProfileAniSettingsForOutboundValue setts = new DialProfileAniSettingsForOutboundValue();
        setts.setAniGroup( getAniGroup() != null? getAniGroup().getId() : null);
        setts.setApplyAniGroupToManual( getApplyAniGroupToManualCalls() );
        setts.setDefaultANI( getANI() );
        setts.setContactFieldForANI( getCrmFieldForOutbANI() );
        setts.setApplyMappingToManual( getApplyOutbMappingToManualCalls() );
        setts.setUseAgentDIDNumberForOutbANI( getUseAgentDIDNumberForOutbANI() );
        return setts;
    }
    
    // Like getOutboundSettings, it reduces the transfer/conference group to its id or to null.
    @Transient 
    private DialProfileAniSettingsForTransfConfValue getTransConfSettings()
    {
        DialProfileAniSettingsForTransfConfValue setts = new DialProfileAniSettingsForTransfConfValue();
        setts.setAniGroup( getTransConfAniGroup() != null? getTransConfAniGroup().getId() : null);
        setts.setContactFieldForANI( getCrmFieldForTransConfANI() );
        setts.setDefaultANITransfers( getANIForTransfers() );
        setts.setDefaultANIConferences( getANIForConferences() );
        return setts;        
    }

    // Passes the full scalar set, including criteria XML, view mode, CTI flag and UI layout, then
    // fills the field-view holder with one full value per FieldView.
    @Transient 
    public DialProfileFullValue getDialProfileFullValue()
    {
        DialProfileFullValue v = new DialProfileFullValue( 
        		getId(),
        		getName(),	
        		getDescription(),
        		getFlags(),                
        		getANI(),
        		getMaxQueueTime(),
        		getCallPriority(),
        		getMaxRequeues(),
        		getMaxCharges(),
        		getMaxRedials(),
        		getStartHour(),
        		getStartMinute(),
        		getStopHour(),
        		getStopMinute(),
        		getStartTime1(),
        		getStopTime1(),
        		getStartTime2(),
        		getStopTime2(),
        		getStartTime3(),
        		getStopTime3(),            
        		getCRMCriteria(),
        		getDispositionCriteria(),
        		getMaxDialTime(),
        		getMaxAsapTime(),
                getAsapMaxDialAttemps(),
                getOutboundSettings(),
        		getTransConfSettings(),
        		getDialProfileFieldViewMode(),
        		getCtiForceToViewCavs(),
        		getDispositionsUILayout(),
        		getDedicatedQcbAni());
        
        // Iterating the lazy fieldViews set loads it. On a detached profile whose set was never
        // loaded, Hibernate raises a lazy-initialization error here.
        Collection<FieldViewFullValue> values = new ArrayList<FieldViewFullValue>();
        for( FieldView x : getFieldViews() )
        {
            values.add(x.getFieldViewFullValue());
        }
        
    	// The whole collection is handed over through set(); setDialProfileFullValue later reads
    	// changes back through getAdded, getUpdated and getRemoved.
    	v.getFieldViews().set(values);
    	
    	return v;
    }
    
     
    // Scalar and ANI fields come first through setDialProfileValue, then criteria and view mode,
    // then field-view changes in the order added, updated, removed.
    @Transient 
    public void setDialProfileFullValue(Session session, DialProfileFullValue value)
    {
        try
        {
            // The value is passed as a DialProfileValue, so it gets the same copying and the same
            // null rules for the ANI sub-objects.
            setDialProfileValue(session, value);
	    setCRMCriteria( value.getCRMCriteria() );
	    setDispositionCriteria( value.getDispositionCriteria() );
	    setDialProfileFieldViewMode( value.getDialProfileFieldViewMode() );
	    
	    // Each added view is persisted at once when a session is present, and its new id is
	    // written back into the caller's value.
	    for ( FieldViewFullValue x : value.getFieldViews().getAdded() )
	    {
	        addFieldView(session,x);
	    }
	    for ( FieldViewFullValue x : value.getFieldViews().getUpdated() )
	    {
	        // The only step that can raise a FinderException, through ObjectNotFoundException for
	        // an unknown id or one belonging to another profile.
	        updateFieldView(session,x);
	    }
	    // Removals run last, after the added and updated views have been applied.
	    for ( FieldViewFullValue x : value.getFieldViews().getRemoved() )
	    {
	        removeFieldView(session,x);
	    }
	    // These two are set after the field-view loops, so a failed update leaves them unchanged
	    // while earlier fields and added views stay applied.
	    setCtiForceToViewCavs( value.getCtiForceToViewCavs() );
	    setDispositionsUILayout( value.getDispositionsUILayout() );
	   
        }
        catch ( FinderException e )
        {
            throw new EJBException(e);
        }
    }
    
    // Fields carry no mapping annotations; the annotated getters above define the columns.
    private String crmCriteria;
    private String dispositionCriteria;
    private String ani;
     
    private Long domainId;
    private int maxQueueTime;
    private int callPriority;
    private int maxRequeues;
    private int maxCharges;
    private int maxRedials;
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    private long startTime1;
    private long stopTime1;
    private long startTime2;
    private long stopTime2;
    private long startTime3;
    private long stopTime3;
    private String description;
    // Matches the column default of 15000 so that new instances and database defaults agree.
    private int maxDialTime = 15000;
    private long maxAsapTime;
    
    // Starts as an empty set so that addDisposition and removeDisposition work on a new, unsaved
    // profile.
    private Set<PDDisposition> dispositionsUsedInCriteria = new HashSet<PDDisposition>();
    
    private DialProfileFieldViewMode dialProfileFieldViewMode = 
        DialProfileFieldViewMode.AGENT_CONFIG;
    
    // Starts as an empty set so the field-view helpers can add to it on a profile that has not
    // been loaded from the database.
    private Set<FieldView> fieldViews = new HashSet<FieldView>();

    private boolean ctiForceToViewCavs;
    
    private byte asapMaxDialAttemps;

    // Exposed as the aniGroup property through getAniGroup and setAniGroup.
    private ANIGroup outbAniGroup; 
    private boolean applyOutbAniGroupToManualCalls; 
    private Long    crmFieldForOutbANI;
    private boolean applyOutbMappingToManualCalls;
    private boolean useAgentDIDNumberForOutbANI; 
    
    private Long crmFieldForTransConfANI; 
    private ANIGroup transConfAniGroup; 
    private String defANIForTransfers;
    private String defANIForConferences;
    private String dispositionsUILayout;
    
    private String dedicatedQcbAni;
	
    // Updates this side and the disposition's back-reference together; a null disposition throws
    // NullPointerException after this profile's set has already been changed.
    @Transient
    public void removeDisposition( PDDisposition pdDisposition )
    {
        dispositionsUsedInCriteria.remove( pdDisposition );
        pdDisposition.getDialProfilesUsedIn().remove( this );
    }
    // Adds to both sides so that this profile's set, which owns the join table, and the
    // disposition's in-memory view agree before flush.
    @Transient
    public void addDisposition( PDDisposition pdDisposition )
    {
        dispositionsUsedInCriteria.add( pdDisposition );
        pdDisposition.getDialProfilesUsedIn().add( this );
    }
}
