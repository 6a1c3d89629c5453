/*
 * Serializable holder for one statement record: an id, statement fields, period bounds, three
 * balances, a contact, and two child lists (charges and log entries). Each scalar setter also
 * raises a matching has-been-set flag, and the id is mirrored into pk. For each child list, the
 * add, remove and update methods edit the live list and also keep four change lists (added,
 * once-added, removed, updated), so a caller can read which children to insert, delete or update.
 * The clean methods reset those change lists. equals needs an assigned id on both sides, then
 * compares the id and every other field through isIdentical, and hashCode mixes the same fields.
 */
package com.syratec.inf.acct.interfaces;

/**
 * Value class for AcctStmt Entity EJB. Provides some 
 * convenience methods for updating relationships and 
 * comparing value objects.
 */
public class AcctStmtValue
    implements java.io.Serializable
{

  private Long id;
  /**
   * Each HasBeenSet flag records whether its attribute was assigned by a constructor or setter,
   * which the bare default value cannot show. idHasBeenSet also decides hasIdentity and so equals.
   */
  private boolean idHasBeenSet = false;
  private long stmtId;
  private boolean stmtIdHasBeenSet = false;
  private String num;
  private boolean numHasBeenSet = false;
  private long periodStart;
  private boolean periodStartHasBeenSet = false;
  private long periodEnd;
  private boolean periodEndHasBeenSet = false;
  private double startingBalance;
  private boolean startingBalanceHasBeenSet = false;
  private double endingBalance;
  private boolean endingBalanceHasBeenSet = false;
  private double periodTotal;
  private boolean periodTotalHasBeenSet = false;
  private com.syratec.inf.interfaces.ContactValue Contact;
  private boolean ContactHasBeenSet = false;
  /**
   * Live child list behind getAcctStmtCharges. The copy constructor and copyAcctStmtChargesFrom
   * share this very list with the source instead of copying it.
   */
  private java.util.Collection AcctStmtCharges = new java.util.ArrayList();
  
  private java.util.Collection AcctLogEntrys = new java.util.ArrayList();
  
  /**
   * Kept equal to id by setId, setPrimaryKey and both constructors.
   */
  private Long pk;

  /** Default constructor */
  public AcctStmtValue()
  {
  }

  /** Construct from attribute values */
  public AcctStmtValue(Long id, long stmtId, String num, long periodStart, long periodEnd, double startingBalance, double endingBalance, double periodTotal)
  {
    // Every attribute flag is raised here, but Contact is not taken, so ContactHasBeenSet stays
    // false.
    this.id = id;
    idHasBeenSet = true;
    this.stmtId = stmtId;
    stmtIdHasBeenSet = true;
    this.num = num;
    numHasBeenSet = true;
    this.periodStart = periodStart;
    periodStartHasBeenSet = true;
    this.periodEnd = periodEnd;
    periodEndHasBeenSet = true;
    this.startingBalance = startingBalance;
    startingBalanceHasBeenSet = true;
    this.endingBalance = endingBalance;
    endingBalanceHasBeenSet = true;
    this.periodTotal = periodTotal;
    periodTotalHasBeenSet = true;
    // pk comes from the id just assigned, so getPrimaryKey returns that id.
    this.pk = getId();
  }

  /** Construct from another value class instance */
  public AcctStmtValue(AcctStmtValue otherValue)
  {
    // All flags are set to true whatever the source's flags were. Contact and both child lists are
    // shared by reference, and the change lists start empty because they are not copied.
    this.id = otherValue.id;
    idHasBeenSet = true;
    this.stmtId = otherValue.stmtId;
    stmtIdHasBeenSet = true;
    this.num = otherValue.num;
    numHasBeenSet = true;
    this.periodStart = otherValue.periodStart;
    periodStartHasBeenSet = true;
    this.periodEnd = otherValue.periodEnd;
    periodEndHasBeenSet = true;
    this.startingBalance = otherValue.startingBalance;
    startingBalanceHasBeenSet = true;
    this.endingBalance = otherValue.endingBalance;
    endingBalanceHasBeenSet = true;
    this.periodTotal = otherValue.periodTotal;
    periodTotalHasBeenSet = true;
    this.Contact = otherValue.Contact;
    ContactHasBeenSet = true;
    this.AcctStmtCharges = otherValue.AcctStmtCharges;
    this.AcctLogEntrys = otherValue.AcctLogEntrys;
    this.pk = getId();
  }

  /** @return the primary key - Long if available */
  public Long getPrimaryKey()
  {
    return this.pk;
  }

  /**
   * Goes through setId, which assigns pk again and marks the id as set.
   */
  public void setPrimaryKey(Long pk)
  {
    this.pk = pk;
    setId( pk );
  }

  public Long getId()
  {
    return id;
  }

  /**
   * Writing pk as well keeps getPrimaryKey and getId returning the same value.
   */
  public void setId(Long id)
  {
    this.id = id;
    idHasBeenSet = true;
    this.pk = id;
  }

  public boolean idHasBeenSet()
  {
    return idHasBeenSet;
  }

  public long getStmtId()
  {
    return stmtId;
  }

  public void setStmtId(long stmtId)
  {
    this.stmtId = stmtId;
    stmtIdHasBeenSet = true;
  }

  public boolean stmtIdHasBeenSet()
  {
    return stmtIdHasBeenSet;
  }

  public String getNum()
  {
    return num;
  }

  public void setNum(String num)
  {
    this.num = num;
    numHasBeenSet = true;
  }

  public boolean numHasBeenSet()
  {
    return numHasBeenSet;
  }

  public long getPeriodStart()
  {
    return periodStart;
  }

  public void setPeriodStart(long periodStart)
  {
    this.periodStart = periodStart;
    periodStartHasBeenSet = true;
  }

  public boolean periodStartHasBeenSet()
  {
    return periodStartHasBeenSet;
  }

  public long getPeriodEnd()
  {
    return periodEnd;
  }

  public void setPeriodEnd(long periodEnd)
  {
    this.periodEnd = periodEnd;
    periodEndHasBeenSet = true;
  }

  public boolean periodEndHasBeenSet()
  {
    return periodEndHasBeenSet;
  }

  public double getStartingBalance()
  {
    return startingBalance;
  }

  public void setStartingBalance(double startingBalance)
  {
    this.startingBalance = startingBalance;
    startingBalanceHasBeenSet = true;
  }

  public boolean startingBalanceHasBeenSet()
  {
    return startingBalanceHasBeenSet;
  }

  public double getEndingBalance()
  {
    return endingBalance;
  }

  public void setEndingBalance(double endingBalance)
  {
    this.endingBalance = endingBalance;
    endingBalanceHasBeenSet = true;
  }

  public boolean endingBalanceHasBeenSet()
  {
    return endingBalanceHasBeenSet;
  }

  public double getPeriodTotal()
  {
    return periodTotal;
  }

  public void setPeriodTotal(double periodTotal)
  {
    this.periodTotal = periodTotal;
    periodTotalHasBeenSet = true;
  }

  public boolean periodTotalHasBeenSet()
  {
    return periodTotalHasBeenSet;
  }

  public com.syratec.inf.interfaces.ContactValue getContact()
  {
    return Contact;
  }

  public void setContact(com.syratec.inf.interfaces.ContactValue Contact)
  {
    this.Contact = Contact;
    ContactHasBeenSet = true;
  }

  
  /**
   * Children added since the last clean and not removed again; removing a pending add just drops
   * it from here.
   */
  protected java.util.Collection addedAcctStmtCharges = new java.util.ArrayList();
  
  
  /**
   * Every child passed to addAcctStmtCharge since the last clean. Removal never takes a child out
   * of this list, so a later re-add can still be told apart from a child that was never added.
   */
  protected java.util.Collection onceAddedAcctStmtCharges = new java.util.ArrayList();
  
  /**
   * Children removed that were not pending adds.
   */
  protected java.util.Collection removedAcctStmtCharges = new java.util.ArrayList();
  
  /**
   * Existing children marked changed, or removed and then added back.
   */
  protected java.util.Collection updatedAcctStmtCharges = new java.util.ArrayList();

  public java.util.Collection getAddedAcctStmtCharges()
  {
    return this.addedAcctStmtCharges;
  }

  
  public java.util.Collection getOnceAddedAcctStmtCharges()
  {
    return this.onceAddedAcctStmtCharges;
  }

  public java.util.Collection getRemovedAcctStmtCharges()
  {
    return this.removedAcctStmtCharges;
  }

  public java.util.Collection getUpdatedAcctStmtCharges()
  {
    return this.updatedAcctStmtCharges;
  }

  /**
   * These setters refill the existing list instead of replacing it, so a list returned earlier by
   * the getter sees the new contents. A null argument makes addAll throw NullPointerException.
   */
  public void setAddedAcctStmtCharges(java.util.Collection addedAcctStmtCharges)
  {
    this.addedAcctStmtCharges.clear();
    this.addedAcctStmtCharges.addAll(addedAcctStmtCharges);
  }

  
  
  public void setOnceAddedAcctStmtCharges(java.util.Collection onceAddedAcctStmtCharges)
  {
    this.onceAddedAcctStmtCharges.clear();
    this.onceAddedAcctStmtCharges.addAll(onceAddedAcctStmtCharges);
  }

  public void setRemovedAcctStmtCharges(java.util.Collection removedAcctStmtCharges)
  {
    this.removedAcctStmtCharges.clear();
    this.removedAcctStmtCharges.addAll(removedAcctStmtCharges);
  }

  public void setUpdatedAcctStmtCharges(java.util.Collection updatedAcctStmtCharges)
  {
    this.updatedAcctStmtCharges.clear();
    this.updatedAcctStmtCharges.addAll(updatedAcctStmtCharges);
  }

  /**
   * Returns a new array copy of the live list, never null; an empty list gives a zero-length
   * array.
   */
  public AcctStmtEntryValue[] getAcctStmtCharges()
  {
    return (AcctStmtEntryValue[])this.AcctStmtCharges.toArray( new AcctStmtEntryValue[this.AcctStmtCharges.size()] );
  }

  /** Relationship Setter */
  public void setAcctStmtCharges( AcctStmtEntryValue[] detailValues )
  {
    // Replaces the live contents without touching any change list; a null array throws at length.
    this.AcctStmtCharges.clear();
    for (int i = 0; i < detailValues.length; i++)
    {
      this.AcctStmtCharges.add( detailValues[i] );
    }
  }

  /**
   * Empties the live list without recording any child as removed.
   */
  public void clearAcctStmtCharges()
  {
    this.AcctStmtCharges.clear();
  }

  /** Relationship Adder */
  public void addAcctStmtCharge( AcctStmtEntryValue detailValue )
  {
      // The live list is an ArrayList, so adding the same child twice stores it twice, while the
      // change lists are guarded by contains. Example: a new child X is not in removed, so it goes
      // into once-added and added. Example: an existing child Y that was removed is taken out of
      // removed and, since it was never added here, goes into updated.
      this.AcctStmtCharges.add( detailValue );
      if ( removedAcctStmtCharges.contains( detailValue ) )
      {
        removedAcctStmtCharges.remove( detailValue );
        
        if ( onceAddedAcctStmtCharges.contains( detailValue ) )
        {
          if ( !addedAcctStmtCharges.contains( detailValue ) )
            addedAcctStmtCharges.add( detailValue );
        }
        else
        if ( !updatedAcctStmtCharges.contains( detailValue ) )
          updatedAcctStmtCharges.add( detailValue );
      }
      else
      {
        if ( !onceAddedAcctStmtCharges.contains( detailValue ) )
          onceAddedAcctStmtCharges.add( detailValue );
        if ( !addedAcctStmtCharges.contains( detailValue ) )
          addedAcctStmtCharges.add( detailValue );
      }
  }

  /** Relationship Remover */
  public void removeAcctStmtCharge( AcctStmtEntryValue detailValue )
  {
      // ArrayList.remove drops only the first equal entry. A pending add is cancelled instead of
      // being recorded as a removal, and any pending update is dropped.
      this.AcctStmtCharges.remove( detailValue );
      if ( addedAcctStmtCharges.contains( detailValue ) )
        addedAcctStmtCharges.remove( detailValue );
      else
      if ( !removedAcctStmtCharges.contains( detailValue ) )
        removedAcctStmtCharges.add( detailValue );
      if ( updatedAcctStmtCharges.contains( detailValue ) )
        updatedAcctStmtCharges.remove( detailValue );
  }
  
  /** Relationship Updater */
  public void updateAcctStmtCharge( AcctStmtEntryValue detailValue )
  {
      // A pending add already covers the change, so the child is not listed as updated as well.
      // Taking it out of removed does not put it back into the live list.
      if ( !updatedAcctStmtCharges.contains( detailValue ) && !addedAcctStmtCharges.contains( detailValue ) )
        updatedAcctStmtCharges.add( detailValue );
    
    if ( removedAcctStmtCharges.contains( detailValue ) )
      removedAcctStmtCharges.remove( detailValue );
  }
  
  /** Relationship Cleaner */
  public void cleanAcctStmtCharge()
  {
    // New lists are assigned instead of clearing the old ones, so lists already handed out by the
    // getters keep their old contents.
    this.addedAcctStmtCharges = new java.util.ArrayList();
    this.onceAddedAcctStmtCharges = new java.util.ArrayList();
    this.removedAcctStmtCharges = new java.util.ArrayList();
    this.updatedAcctStmtCharges = new java.util.ArrayList();
  }
  
  /**
   * Shares the source's live list: changes through either instance show in both.
   */
  public void copyAcctStmtChargesFrom( AcctStmtValue from )
  {
    this.AcctStmtCharges = from.AcctStmtCharges;
  }

    
  /**
   * Same change-tracking scheme as the charge lists, applied to log entries.
   */
  protected java.util.Collection addedAcctLogEntrys = new java.util.ArrayList();
  
  
  protected java.util.Collection onceAddedAcctLogEntrys = new java.util.ArrayList();
  
  protected java.util.Collection removedAcctLogEntrys = new java.util.ArrayList();
  
  protected java.util.Collection updatedAcctLogEntrys = new java.util.ArrayList();

  public java.util.Collection getAddedAcctLogEntrys()
  {
    return this.addedAcctLogEntrys;
  }

  
  public java.util.Collection getOnceAddedAcctLogEntrys()
  {
    return this.onceAddedAcctLogEntrys;
  }

  public java.util.Collection getRemovedAcctLogEntrys()
  {
    return this.removedAcctLogEntrys;
  }

  public java.util.Collection getUpdatedAcctLogEntrys()
  {
    return this.updatedAcctLogEntrys;
  }

  /**
   * Refills the existing list; a null argument throws NullPointerException.
   */
  public void setAddedAcctLogEntrys(java.util.Collection addedAcctLogEntrys)
  {
    this.addedAcctLogEntrys.clear();
    this.addedAcctLogEntrys.addAll(addedAcctLogEntrys);
  }

  
  
  public void setOnceAddedAcctLogEntrys(java.util.Collection onceAddedAcctLogEntrys)
  {
    this.onceAddedAcctLogEntrys.clear();
    this.onceAddedAcctLogEntrys.addAll(onceAddedAcctLogEntrys);
  }

  public void setRemovedAcctLogEntrys(java.util.Collection removedAcctLogEntrys)
  {
    this.removedAcctLogEntrys.clear();
    this.removedAcctLogEntrys.addAll(removedAcctLogEntrys);
  }

  public void setUpdatedAcctLogEntrys(java.util.Collection updatedAcctLogEntrys)
  {
    this.updatedAcctLogEntrys.clear();
    this.updatedAcctLogEntrys.addAll(updatedAcctLogEntrys);
  }

  public AcctLogEntryValue[] getAcctLogEntrys()
  {
    return (AcctLogEntryValue[])this.AcctLogEntrys.toArray( new AcctLogEntryValue[this.AcctLogEntrys.size()] );
  }

  /** Relationship Setter */
  public void setAcctLogEntrys( AcctLogEntryValue[] detailValues )
  {
    this.AcctLogEntrys.clear();
    for (int i = 0; i < detailValues.length; i++)
    {
      this.AcctLogEntrys.add( detailValues[i] );
    }
  }

  public void clearAcctLogEntrys()
  {
    this.AcctLogEntrys.clear();
  }

  /** Relationship Adder */
  public void addAcctLogEntry( AcctLogEntryValue detailValue )
  {
      // Same rules as addAcctStmtCharge: a re-added child that was removed moves to added if it
      // was once added, otherwise to updated.
      this.AcctLogEntrys.add( detailValue );
      if ( removedAcctLogEntrys.contains( detailValue ) )
      {
        removedAcctLogEntrys.remove( detailValue );
        
        if ( onceAddedAcctLogEntrys.contains( detailValue ) )
        {
          if ( !addedAcctLogEntrys.contains( detailValue ) )
            addedAcctLogEntrys.add( detailValue );
        }
        else
        if ( !updatedAcctLogEntrys.contains( detailValue ) )
          updatedAcctLogEntrys.add( detailValue );
      }
      else
      {
        if ( !onceAddedAcctLogEntrys.contains( detailValue ) )
          onceAddedAcctLogEntrys.add( detailValue );
        if ( !addedAcctLogEntrys.contains( detailValue ) )
          addedAcctLogEntrys.add( detailValue );
      }
  }

  /** Relationship Remover */
  public void removeAcctLogEntry( AcctLogEntryValue detailValue )
  {
      // A pending add is cancelled instead of being recorded as a removal; any pending update is
      // dropped.
      this.AcctLogEntrys.remove( detailValue );
      if ( addedAcctLogEntrys.contains( detailValue ) )
        addedAcctLogEntrys.remove( detailValue );
      else
      if ( !removedAcctLogEntrys.contains( detailValue ) )
        removedAcctLogEntrys.add( detailValue );
      if ( updatedAcctLogEntrys.contains( detailValue ) )
        updatedAcctLogEntrys.remove( detailValue );
  }
  
  /** Relationship Updater */
  public void updateAcctLogEntry( AcctLogEntryValue detailValue )
  {
      // A pending add is not also listed as updated; a removed child is taken back out of removed.
      if ( !updatedAcctLogEntrys.contains( detailValue ) && !addedAcctLogEntrys.contains( detailValue ) )
        updatedAcctLogEntrys.add( detailValue );
    
    if ( removedAcctLogEntrys.contains( detailValue ) )
      removedAcctLogEntrys.remove( detailValue );
  }
  
  /** Relationship Cleaner */
  public void cleanAcctLogEntry()
  {
    // Fresh lists are assigned, so lists returned earlier by the getters are left unchanged.
    this.addedAcctLogEntrys = new java.util.ArrayList();
    this.onceAddedAcctLogEntrys = new java.util.ArrayList();
    this.removedAcctLogEntrys = new java.util.ArrayList();
    this.updatedAcctLogEntrys = new java.util.ArrayList();
  }
  
  /**
   * Shares, not copies, the source's log entry list.
   */
  public void copyAcctLogEntrysFrom( AcctStmtValue from )
  {
    this.AcctLogEntrys = from.AcctLogEntrys;
  }

  
  /**
   * @return a String describing this object's value.
   */
  public String toString()
  {
    // Only the scalar attributes are printed; the contact and both child lists are left out.
    StringBuffer str = new StringBuffer("{");
    str.append("id=" + getId());
    str.append(" stmtId=" + getStmtId());
    str.append(" num=" + getNum());
    str.append(" periodStart=" + getPeriodStart());
    str.append(" periodEnd=" + getPeriodEnd());
    str.append(" startingBalance=" + getStartingBalance());
    str.append(" endingBalance=" + getEndingBalance());
    str.append(" periodTotal=" + getPeriodTotal());
    str.append('}');

    return( str.toString() );
  }
  
  /**
   * Identity here means only that an id was assigned, even if that id is null.
   */
  protected boolean hasIdentity()
  {
    return idHasBeenSet;
  }

  /**
   * @return true if the argument is an AcctStmtValue instance and all attributes 
   * are identical, otherwise false.
   */
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    // Unless both references are the same object, an instance with no id assigned is unequal to
    // everything.
    if (!hasIdentity())
    {
      return false;
    }
    if (other instanceof AcctStmtValue)
    {
      AcctStmtValue that = (AcctStmtValue) other;
      if (!that.hasIdentity())
      {
        return false;
      }
      boolean lEquals = true;
      // The id is compared null-safely here, and every other field is then compared by
      // isIdentical.
      if( this.id == null )
      {
        lEquals = lEquals && ( that.id == null );
      }
      else
      {
        lEquals = lEquals && this.id.equals( that.id );
      }

      lEquals = lEquals && isIdentical( that );

      return lEquals;
    }
    return false;
  }

  /**
   * @return true if the argument is an AcctStmtValue instance and all attributes 
   * are identical (except the System ID), otherwise false.
   */
  public boolean isIdentical(Object other)
  {
    // Compares every field except id. Doubles use ==, so NaN never matches itself. Children are
    // compared position by position with Arrays.equals, so the same children in a different order
    // do not match.
    if (other instanceof AcctStmtValue)
    {
      AcctStmtValue that = (AcctStmtValue) other;
      boolean lEquals = true;

      lEquals = lEquals && ( this.stmtId == that.stmtId );

      if( this.num == null )
      {
        lEquals = lEquals && ( that.num == null );
      }
      else
      {
        lEquals = lEquals && this.num.equals( that.num );
      }

      lEquals = lEquals && ( this.periodStart == that.periodStart );

      lEquals = lEquals && ( this.periodEnd == that.periodEnd );

      lEquals = lEquals && ( this.startingBalance == that.startingBalance );

      lEquals = lEquals && ( this.endingBalance == that.endingBalance );

      lEquals = lEquals && ( this.periodTotal == that.periodTotal );

      if( this.Contact == null )
      {
        lEquals = lEquals && ( that.Contact == null );
      }
      else
      {
        lEquals = lEquals && this.Contact.equals( that.Contact );
      }

      if( this.getAcctStmtCharges() == null )
      {
        lEquals = lEquals && ( that.getAcctStmtCharges() == null );
      }
      else
      {
        lEquals = lEquals && java.util.Arrays.equals( this.getAcctStmtCharges(), that.getAcctStmtCharges() );
      }
      if( this.getAcctLogEntrys() == null )
      {
        lEquals = lEquals && ( that.getAcctLogEntrys() == null );
      }
      else
      {
        lEquals = lEquals && java.util.Arrays.equals( this.getAcctLogEntrys(), that.getAcctLogEntrys() );
      }

      return lEquals;
    }
    return false;
  }

  /**
   * @return a hash code representing this value object.
   */
  public int hashCode()
  {
    // Folds each field in order as result = 37 * result + fieldHash, starting from 17. Longs are
    // folded by XORing their high and low 32 bits, and doubles through doubleToLongBits. Example:
    // with a null id the result is 17*37 + 0 = 629, and with stmtId 5 it becomes 629*37 + 5 =
    // 23278.
    int result;
    result = 17;
      
    result = 37 * result + (( this.id != null ) ? this.id.hashCode() : 0);
      
    result = 37 * result + (int) ( this.stmtId ^ ( this.stmtId >>> 32 ) );
      
    result = 37 * result + (( this.num != null ) ? this.num.hashCode() : 0);
      
    result = 37 * result + (int) ( this.periodStart ^ ( this.periodStart >>> 32 ) );
      
    result = 37 * result + (int) ( this.periodEnd ^ ( this.periodEnd >>> 32 ) );
      
    result = 37 * result + (int) ( ( Double.doubleToLongBits( this.startingBalance ) >>> 32 ) ^ ( Double.doubleToLongBits( this.startingBalance ) ) );
      
    result = 37 * result + (int) ( ( Double.doubleToLongBits( this.endingBalance ) >>> 32 ) ^ ( Double.doubleToLongBits( this.endingBalance ) ) );
      
    result = 37 * result + (int) ( ( Double.doubleToLongBits( this.periodTotal ) >>> 32 ) ^ ( Double.doubleToLongBits( this.periodTotal ) ) );
      
    result = 37 * result + (( this.Contact != null ) ? this.Contact.hashCode() : 0);
      
    result = 37 * result + (( this.getAcctStmtCharges() != null ) ? java.util.Arrays.hashCode( this.getAcctStmtCharges() ) : 0);
      
    result = 37 * result + (( this.getAcctLogEntrys() != null ) ? java.util.Arrays.hashCode( this.getAcctLogEntrys() ) : 0);
    
    return result;
  }
}
