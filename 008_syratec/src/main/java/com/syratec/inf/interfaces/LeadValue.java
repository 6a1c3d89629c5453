/*
 * Serializable value object carrying a lead's id, state, interest, timeframe and contact, with a
 * has-been-set flag per field recording which values were assigned. The id is mirrored into pk, so
 * the primary key and the id stay in step whichever setter is used. Equality needs identity: both
 * objects must have had an id set, and then the id and every other field, including the contact,
 * are compared.
 */
package com.syratec.inf.interfaces;

public class LeadValue
   extends MetaValue
   implements java.io.Serializable
{
   /**
    * Each field is paired with a flag that only the setters and the populating constructors turn
    * true. Nothing here turns a flag back to false.
    */
   private Long id;
   private boolean idHasBeenSet = false;
   private int state;
   private boolean stateHasBeenSet = false;
   private String interest;
   private boolean interestHasBeenSet = false;
   private String timeframe;
   private boolean timeframeHasBeenSet = false;
   private ContactValue Contact;
   private boolean ContactHasBeenSet = false;



   private Long pk;

   /**
    * Leaves every flag false, so equals returns false against anything but itself until setId or
    * setPrimaryKey is called.
    */
   public LeadValue()
   {
   }

   public LeadValue(
            Long id,
         int state,
			String interest,
			String timeframe)
   {
      this.id = id;
      this.idHasBeenSet = true;
      this.state = state;
      this.stateHasBeenSet = true;
      this.interest = interest;
      this.interestHasBeenSet = true;
      this.timeframe = timeframe;
      this.timeframeHasBeenSet = true;
      // Keeps pk equal to the id just assigned.
      pk = getId();

   }

   /**
    * Copies the Contact reference with a plain assignment, so both values share one ContactValue.
    * Every flag becomes true, including the contact's, even where the source had not set it.
    */
   public LeadValue(LeadValue otherValue)
   {
       // Copy all attributes and mark them as set
       this.id = otherValue.id;
      this.idHasBeenSet = true;
      this.state = otherValue.state;
      this.stateHasBeenSet = true;
      this.interest = otherValue.interest;
      this.interestHasBeenSet = true;
      this.timeframe = otherValue.timeframe;
      this.timeframeHasBeenSet = true;
         this.Contact = otherValue.Contact;
      this.ContactHasBeenSet = true;
      pk = getId();
   }

   public Long getPrimaryKey()
   {
      return pk;
   }

   public void setPrimaryKey(Long pk)
   {
      this.pk = pk;
      // setId assigns pk again and marks the id as set, so setPrimaryKey(null) still gives the
      // value an identity.
      setId(pk);
   }

   /**
    * Primary key
    */
   public Long getId()
   {
      return id;
   }

   /**
    * Primary key
    */
   public void setId(Long id)
   {
      this.id = id;
      this.idHasBeenSet = true;
      pk = id;
   }

   public boolean idHasBeenSet()
   {
      return idHasBeenSet;
   }

   public int getState()
   {
      return state;
   }

   public void setState(int state)
   {
      this.state = state;
      this.stateHasBeenSet = true;
   }

   public boolean stateHasBeenSet()
   {
      return stateHasBeenSet;
   }

   public String getInterest()
   {
      return interest;
   }

   public void setInterest(String interest)
   {
      this.interest = interest;
      this.interestHasBeenSet = true;
   }

   public boolean interestHasBeenSet()
   {
      return interestHasBeenSet;
   }

   public String getTimeframe()
   {
      return timeframe;
   }

   public void setTimeframe(String timeframe)
   {
      this.timeframe = timeframe;
      this.timeframeHasBeenSet = true;
   }

   public boolean timeframeHasBeenSet()
   {
      return timeframeHasBeenSet;
   }

   public ContactValue getContact()
   {
      return Contact;
   }

   public void setContact(ContactValue pContact)
   {
      this.Contact = pContact;
      this.ContactHasBeenSet = true;
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer("{");
      
      
      
      // Contact is left out of the text form, although equals and hashCode use it.
      buffer.append("id=" + getId() + " state=" + getState() + " interest=" + getInterest() + " timeframe=" + getTimeframe());
      buffer.append('}');

      return buffer.toString();
   }

   protected boolean hasIdentity()
   {
      return (
		 idHasBeenSet);
   }

   
   public boolean equals(Object other)
   {
     if (this == other)
     {
       return true;
     }
     // A value whose id was never set is unequal to everything but itself, even to another unset
     // value with identical fields.
     if (!this.hasIdentity()) return false;
     if (other instanceof LeadValue)
     {
       LeadValue that = (LeadValue) other;
       if (!that.hasIdentity()) return false;
       boolean lEquals = true;
       
       // An id that was set to null matches only another null id.
       if( this.id == null )
       {
          lEquals = lEquals && ( that.id == null );
       }
       else
       {
          lEquals = lEquals && this.id.equals( that.id );
       }

lEquals = lEquals && this.isIdentical( that );

       return lEquals;
     }
     return false;
   }
   

   public boolean isIdentical(Object other)
   {
      if (other instanceof LeadValue)
      {
        LeadValue that = (LeadValue) other;
        boolean lEquals = true;
        lEquals = lEquals &&  this.state ==  that.state ;
        if( this.interest == null )
        {
           lEquals = lEquals && ( that.interest == null );
        }
        else
        {
           lEquals = lEquals && this.interest.equals( that.interest );
        }
        if( this.timeframe == null )
        {
           lEquals = lEquals && ( that.timeframe == null );
        }
        else
        {
           lEquals = lEquals && this.timeframe.equals( that.timeframe );
        }
        if( this.Contact == null )
        {
           lEquals = lEquals && ( that.Contact == null );
        }
        else
        {
           lEquals = lEquals && this.Contact.equals( that.Contact );
        }
        return lEquals;
      }
      return false;
    }

   public int hashCode()
   {
      int result = 17;
      
      
      
      // Example: with id, interest, timeframe and contact null and state 0, result goes 17, 629,
      // 23273, 861101, 31860737, 1178847269. Unlike equals, the hash ignores whether the id was
      // set.
      result = 37*result + ((this.id != null) ? this.id.hashCode() : 0);
      result = 37*result + this.state;
      result = 37*result + ((this.interest != null) ? this.interest.hashCode() : 0);
      result = 37*result + ((this.timeframe != null) ? this.timeframe.hashCode() : 0);
      result = 37*result + ((this.Contact != null ) ? this.Contact.hashCode() : 0 );
      return result;
   }
}
