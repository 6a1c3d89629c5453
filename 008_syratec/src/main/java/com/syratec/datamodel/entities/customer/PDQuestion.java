/*
 * Maps one campaign question to the pd_question table and converts it to and from a
 * PDQuestionValue. Scalar columns map directly, while data type and view type are stored as
 * nullable byte codes behind typed transient accessors. Options and answer criteria are stored as
 * Java-serialized MarshalledValue blobs that are decoded on every read. Field restrictions sit in
 * a join-table set edited through add, update and remove helpers, which use a Hibernate Session
 * when one is given and otherwise change only the in-memory set. setPDQuestionValue first copies
 * the scalars, then applies added, updated and removed restrictions in that order.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.AnswerCriteriaValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.FieldViewType;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.jboss.invocation.MarshalledValue;

/**
 * With dynamicUpdate, Hibernate's UPDATE statements list only the columns that changed, so
 * rewriting the large blob columns happens only when their bytes differ.
 */
@Entity
@org.hibernate.annotations.Entity(
    dynamicUpdate = true
)
@Table(name="pd_question")
public class PDQuestion extends NamedIdEntity
{
   public static final String IDENTITY_NAME = "PDQuestion";

   /**
    * Mapping annotations sit on the getters, so Hibernate reads and writes these fields through
    * the accessors (property access).
    */
   private int idx;
   private int type;
   private String description;
   private byte[] options;
   private byte[] answerCriteria;
   private PDCampaign campaign;
   /**
    * Null means no data type has been chosen; the typed getter passes that null straight to the
    * lookup.
    */
   private Byte dataTypeInternal;
   private Byte viewTypeInternal;
   /**
    * Starts empty so restrictions can be added to an entity that has not yet been saved; Hibernate
    * swaps in its own collection through the setter when loading.
    */
   private Set<CRMFieldRestriction> fieldRestrictions = new HashSet<CRMFieldRestriction>();
   private boolean deleted;

   public PDQuestion()
   {
      super();
   }

   public PDQuestion( long id )
   {
      super( id );
   }

   @Transient
    @Override
   public String getIdentityName()
   {
      return IDENTITY_NAME;
   }

   @Column(name="idx", nullable=false)
   public int getIdx()
   {
      return idx;
   }

   public void setIdx( int idx )
   {
      this.idx = idx;
   }
   
   /**
    * Still read by getPDQuestionValue and written by setPDQuestionValue; the column is non-null,
    * so an unset question stores 0.
    */
   @Deprecated
   @Column(name="type", nullable=false)
   public int getType()
   {
      return type;
   }

   @Deprecated
   public void setType( int type )
   {
      this.type = type;
   }

   @Column(name="data_type")
   
   public Byte getDataTypeInternal() {
      return dataTypeInternal;
   }

   public void setDataTypeInternal( Byte dataType ) {
      this.dataTypeInternal = dataType;
   }

   /**
    * Turns the stored byte code back into its enum through CRMFieldDataType's id lookup;
    * setDataType stores the enum's id, or null for a null argument.
    */
   @Transient
   public CRMFieldDataType getDataType() {
      return CRMFieldDataType.getCRMFieldDataTypeFromId( getDataTypeInternal() );
   }
   
   @Transient
   public void setDataType( CRMFieldDataType dataType ) {
      setDataTypeInternal( dataType == null ? null : dataType.getId() );
   }

   @Column(name="view_type")
   public Byte getViewTypeInternal() {
      return viewTypeInternal;
   }
   
   public void setViewTypeInternal( Byte viewType ) {
      this.viewTypeInternal = viewType;
   }
   
   /**
    * Same code-to-enum scheme as the data type, but keyed on FieldViewType's database id.
    */
   @Transient
   public FieldViewType getViewType() {
      return FieldViewType.getFieldViewType( getViewTypeInternal() );
   }
   
   @Transient
   public void setViewType( FieldViewType viewType ) {
      setViewTypeInternal( viewType == null ? null : viewType.getDbId() );
   }

   @Column(name="description", columnDefinition="TEXT")
   public String getDescription()
   {
      return description;
   }

   public void setDescription( String description )
   {
      this.description = description;
   }

   /**
    * Raw serialized bytes that Hibernate persists; getOptions and setOptions are the decoded view
    * of the same column.
    */
   @Lob
   @Column(name="options", columnDefinition="MEDIUMBLOB")
   public byte[] getOptionsInternal()
   {
      return options;
   }
   
   public void setOptionsInternal( byte[] options )
   {
      this.options = options;
   }

   /**
    * Returns null when nothing is stored, otherwise a freshly deserialized map, so edits to the
    * result are not saved unless the map is passed back to setOptions.
    */
   @SuppressWarnings("unchecked")
   @Transient
   public HashMap<String,Object> getOptions()
   {
      byte[] bytes = getOptionsInternal();
      if( bytes == null )
         return null;
      try
      {
         ObjectInputStream strm = new ObjectInputStream( new ByteArrayInputStream( bytes ) );
         Object obj = strm.readObject();
         strm.close();
         // The blob must hold exactly one MarshalledValue wrapping a HashMap; any other content
         // fails the cast, and that failure, like I/O or class-loading errors, is rethrown as an
         // unchecked EJBException.
         return (HashMap<String,Object>)( (MarshalledValue)obj ).get();
      }
      catch( Exception e )
      {
         throw new EJBException( e );
      }
   }

   /**
    * A null map clears the column; otherwise the map is wrapped in a MarshalledValue and
    * Java-serialized, which is the only form getOptions can read back.
    */
   @Transient
   public void setOptions( HashMap<String, Object> options )
   {
      if( options == null )
      {
         setOptionsInternal( null );
         return;
      }
      ByteArrayOutputStream bstrm;
      try
      {
         bstrm = new ByteArrayOutputStream();
         ObjectOutputStream ostrm = new ObjectOutputStream( bstrm );
         ostrm.writeObject( new MarshalledValue( options ) );
         // Flushing and closing before toByteArray makes sure every buffered byte of the object
         // stream has reached bstrm.
         ostrm.flush(); 
         ostrm.close(); 
      }
      catch( Exception e )
      {
         throw new EJBException( e );
      }
      // Runs only after serialization succeeded, because the catch always throws, so a failure
      // leaves the previous bytes untouched.
      setOptionsInternal( bstrm.toByteArray() );
   }

   /**
    * PERSIST and REMOVE cascade to the restrictions, so saving or deleting the question saves or
    * deletes them too.
    */
   @OneToMany(fetch=FetchType.LAZY, cascade={CascadeType.PERSIST,CascadeType.REMOVE})
   @JoinTable(name="pd_question_restrictions", joinColumns=@JoinColumn(name="pd_question_fk", nullable=false), inverseJoinColumns=@JoinColumn(name="crm_field_restriction_fk", nullable=false))
   @org.hibernate.annotations.ForeignKey(name="fk_pd_question_restrictions_pd_question",inverseName="fk_pd_question_restrictions_crm_field_restriction")
   public Set<CRMFieldRestriction> getFieldRestrictions()
   {
      return fieldRestrictions;
   }

   public void setFieldRestrictions( Set<CRMFieldRestriction> fieldRestrictions )
   {
      this.fieldRestrictions = fieldRestrictions;
   }

   /**
    * The restriction is persisted before it joins the set so it has a database id, which is then
    * written back into the caller's value object; with no session, the id copied back is whatever
    * the unsaved entity reports.
    */
   @Transient
   public void addFieldRestriction( Session session, CRMFieldRestrictionValue value )
   {
      CRMFieldRestriction relation = new CRMFieldRestriction();
      relation.setCRMFieldRestrictionValue( null, value );
      if( session != null )
         session.persist( relation );
      getFieldRestrictions().add( relation );
      value.setId( relation.getId() );
   }

   /**
    * With a session, the restriction is fetched by id and a missing row raises
    * ObjectNotFoundException; without one, every in-memory restriction whose identity matches is
    * updated, and no match is silently ignored.
    */
   @Transient
   public void updateFieldRestriction( Session session, CRMFieldRestrictionValue value ) throws ObjectNotFoundException
   {
      if( session != null )
      {
         CRMFieldRestriction relation = (CRMFieldRestriction)session.get( CRMFieldRestriction.class, value.getId() );
         if( relation == null )
            throw new ObjectNotFoundException( "Unable to find CRMFieldRestriction by ID " + value.getId() );
         relation.setCRMFieldRestrictionValue( session, value );
      }
      else
      {
         for( CRMFieldRestriction e : getFieldRestrictions() )
            if( e.isIdentity( value.getId() ) )
               e.setCRMFieldRestrictionValue( null, value );
      }
   }

   @Transient
   public void removeFieldRestriction( Session session, CRMFieldRestrictionValue value )
   {
      if( session != null )
      {
         // Hibernate's load can return a proxy without querying; the restriction is taken out of
         // the set before delete so the collection no longer references the deleted row.
         CRMFieldRestriction relation = (CRMFieldRestriction)session.load( CRMFieldRestriction.class, value.getId() );
         getFieldRestrictions().remove( relation );
         session.delete( relation );
      }
      else
         removeFromCollection( getFieldRestrictions(), value.getId() );
   }

   @Lob
   @Column(name="answer_criteria", columnDefinition="MEDIUMBLOB")
   public byte[] getAnswerCriteriaInternal()
   {
      return answerCriteria;
   }
   
   public void setAnswerCriteriaInternal( byte[] answerCriteria )
   {
      this.answerCriteria = answerCriteria;
   }

   /**
    * Decoded the same way as getOptions but cast to a collection; null bytes give null and each
    * call deserializes a new collection.
    */
   @SuppressWarnings("unchecked")
   @Transient
   public Collection<AnswerCriteriaValue> getAnswerCriteria()
   {
      byte[] bytes = getAnswerCriteriaInternal();
      if( bytes == null )
         return null;
      try
      {
         ObjectInputStream strm = new ObjectInputStream( new ByteArrayInputStream( bytes ) );
         Object obj = strm.readObject();
         strm.close();
         return (Collection<AnswerCriteriaValue>)( (MarshalledValue)obj ).get();
      }
      catch( Exception e )
      {
         throw new EJBException( e );
      }
   }
   
   /**
    * Mirrors setOptions: null clears the column, and anything else is stored as a serialized
    * MarshalledValue.
    */
   @Transient
   public void setAnswerCriteria( Collection<AnswerCriteriaValue> answerCriteria )
   {
      if( answerCriteria == null )
      {
         setAnswerCriteriaInternal( null );
         return;
      }
      ByteArrayOutputStream bstrm;
      try
      {
         bstrm = new ByteArrayOutputStream();
         ObjectOutputStream ostrm = new ObjectOutputStream( bstrm );
         ostrm.writeObject( new MarshalledValue( answerCriteria ) );
         ostrm.flush(); 
         ostrm.close(); 
      }
      catch( Exception e )
      {
         throw new EJBException( e );
      }
      setAnswerCriteriaInternal( bstrm.toByteArray() );
   }

   /**
    * Lazy many-to-one; the pd_campaign_fk column has no nullable=false, so a question may exist
    * without a campaign.
    */
   @ManyToOne(fetch=FetchType.LAZY)
   @JoinColumn(name="pd_campaign_fk")
   @org.hibernate.annotations.ForeignKey(name="pd_question_pd_campaign")
   public PDCampaign getCampaign()
   {
      return campaign;
   }

   public void setCampaign( PDCampaign campaign )
   {
      this.campaign = campaign;
   }

   /**
    * The column default of 0 means rows inserted outside this mapping start out not deleted.
    */
   @Column(name="deleted", nullable=false, columnDefinition="tinyint not null default 0")
   public boolean getDeleted()
   {
      return deleted;
   }

   public void setDeleted( boolean deleted )
   {
      this.deleted = deleted;
   }

   /**
    * Decodes both blobs and walks the lazy restriction set, so for a Hibernate-loaded entity the
    * owning session must still be open. Each restriction is converted through its own value
    * conversion.
    */
   @Transient
   public PDQuestionValue getPDQuestionValue()
   {
      PDQuestionValue value = new PDQuestionValue( getId(), getName(), getIdx(), getType(),
         getDataType(), getViewType(), getDescription(), getOptions(), getAnswerCriteria() );
      Collection<CRMFieldRestrictionValue> values = new ArrayList<CRMFieldRestrictionValue>();
      for( CRMFieldRestriction x : getFieldRestrictions() )
         values.add( x.getCRMFieldRestrictionValue() );
      value.getFieldRestrictions().set( values );
      return value;
   }

   /**
    * Every scalar is overwritten, including with nulls, so a value with null options clears the
    * stored blob. The session may be null, which sends each restriction change down the in-memory
    * path.
    */
   @Transient
   public void setPDQuestionValue( Session session, PDQuestionValue value )
   {
      setName( value.getName() );
      setIdx( value.getIdx() );
      setType( value.getType() );
      setDataType( value.getDataType() );
      setViewType( value.getViewType() );
      setDescription( value.getDescription() );
      setOptions( value.getOptions() );
      setAnswerCriteria( value.getAnswerCriteria() );
      // Each added value gets its new restriction id written back by addFieldRestriction.
      for( CRMFieldRestrictionValue x : value.getFieldRestrictions().getAdded() )
         addFieldRestriction( session, x );
      for( CRMFieldRestrictionValue x : value.getFieldRestrictions().getUpdated() )
         try
         {
            updateFieldRestriction( session, x );
         }
         catch( ObjectNotFoundException e )
         {
            // A missing restriction becomes an unchecked EJBException, so this method declares no
            // checked exception.
            throw new EJBException( e );
         }
      for( CRMFieldRestrictionValue x : value.getFieldRestrictions().getRemoved() )
         removeFieldRestriction( session, x );
   }
}
