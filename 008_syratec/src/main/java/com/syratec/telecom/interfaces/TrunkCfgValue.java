/*
 * Holds one trunk's configuration as a serializable value object: each setting is a private field
 * with a getter, a setter and a companion boolean that records whether the field was ever
 * assigned. The no-argument constructor leaves every companion flag false, while the full
 * constructor and the copy constructor mark all of them true. The id doubles as the primary key
 * through the pk field, which setId and setPrimaryKey keep in step. Equality needs both sides to
 * have an id assigned, equal ids and identical settings per isIdentical, and hashCode mixes the
 * same fields so equal values hash alike.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.MetaValue;

import java.io.Serializable;

public class TrunkCfgValue
    extends MetaValue
    implements Serializable
{

  /**
   * Nullable identity; it stays null until assigned and is compared null-safely in equals and
   * hashCode.
   */
  private Long id;
  /**
   * Each HasBeenSet flag starts false and turns true in the matching setter or a populating
   * constructor; no member here ever resets one, so true means assigned at least once, not changed
   * from some stored value.
   */
  private boolean idHasBeenSet = false;

  private int trunkId;
  private boolean trunkIdHasBeenSet = false;

  private long flags;
  private boolean flagsHasBeenSet = false;

  private int protocol;
  private boolean protocolHasBeenSet = false;

  private int traceLevel;
  private boolean traceLevelHasBeenSet = false;

  private int clockMaster;
  private boolean clockMasterHasBeenSet = false;

  private int terminationSide;
  private boolean terminationSideHasBeenSet = false;

  private int framingMethod;
  private boolean framingMethodHasBeenSet = false;

  private int lineCode;
  private boolean lineCodeHasBeenSet = false;

  private int lboLoss;
  private boolean lboLossHasBeenSet = false;

  private int lboOverwrite;
  private boolean lboOverwriteHasBeenSet = false;

  private int lboXPM0;
  private boolean lboXPM0HasBeenSet = false;

  private int lboXPM1;
  private boolean lboXPM1HasBeenSet = false;

  private int lboXPM2;
  private boolean lboXPM2HasBeenSet = false;

  private int DCh;
  private boolean DChHasBeenSet = false;

  private int isdnNfasGroup;
  private boolean isdnNfasGroupHasBeenSet = false;

  private int isdnNfasId;
  private boolean isdnNfasIdHasBeenSet = false;

  private int isdnGeneralCCBehavior;
  private boolean isdnGeneralCCBehaviorHasBeenSet = false;

  private int badCallsCount;
  private boolean badCallsCountHasBeenSet = false;

  private int restartCount;
  private boolean restartCountHasBeenSet = false;

  /**
   * The only setting that is an object reference; it may be null, which toString prints as null
   * and equals matches only against another null.
   */
  private String restartNetcauses;
  private boolean restartNetcausesHasBeenSet = false;

  /**
   * Mirrors id as the primary key; it has no HasBeenSet flag and is left out of equals,
   * isIdentical and hashCode.
   */
  private Long pk;


  /**
   * Leaves numeric settings at 0, id, restartNetcauses and pk null, and every HasBeenSet flag
   * false, so equals returns false between such an instance and any other object.
   */
  public TrunkCfgValue()
  {
  }

  /**
   * Populates every setting at once and marks each one set, so the result has identity even when
   * id is null.
   */
  public TrunkCfgValue(
      Long id,
      int trunkId,
      long flags,
      int protocol,
      int traceLevel,
      int clockMaster,
      int terminationSide,
      int framingMethod,
      int lineCode,
      int lboLoss,
      int lboOverwrite,
      int lboXPM0,
      int lboXPM1,
      int lboXPM2,
      int DCh,
      int isdnNfasGroup,
      int isdnNfasId,
      int isdnGeneralCCBehavior,
      int badCallsCount,
      int restartCount,
      String restartNetcauses )
  {

    this.id = id;
    this.idHasBeenSet = true;

    this.trunkId = trunkId;
    this.trunkIdHasBeenSet = true;

    this.flags = flags;
    this.flagsHasBeenSet = true;

    this.protocol = protocol;
    this.protocolHasBeenSet = true;

    this.traceLevel = traceLevel;
    this.traceLevelHasBeenSet = true;

    this.clockMaster = clockMaster;
    this.clockMasterHasBeenSet = true;

    this.terminationSide = terminationSide;
    this.terminationSideHasBeenSet = true;

    this.framingMethod = framingMethod;
    this.framingMethodHasBeenSet = true;

    this.lineCode = lineCode;
    this.lineCodeHasBeenSet = true;

    this.lboLoss = lboLoss;
    this.lboLossHasBeenSet = true;

    this.lboOverwrite = lboOverwrite;
    this.lboOverwriteHasBeenSet = true;

    this.lboXPM0 = lboXPM0;
    this.lboXPM0HasBeenSet = true;

    this.lboXPM1 = lboXPM1;
    this.lboXPM1HasBeenSet = true;

    this.lboXPM2 = lboXPM2;
    this.lboXPM2HasBeenSet = true;

    this.DCh = DCh;
    this.DChHasBeenSet = true;

    this.isdnNfasGroup = isdnNfasGroup;
    this.isdnNfasGroupHasBeenSet = true;

    this.isdnNfasId = isdnNfasId;
    this.isdnNfasIdHasBeenSet = true;

    this.isdnGeneralCCBehavior = isdnGeneralCCBehavior;
    this.isdnGeneralCCBehaviorHasBeenSet = true;

    this.badCallsCount = badCallsCount;
    this.badCallsCountHasBeenSet = true;

    this.restartCount = restartCount;
    this.restartCountHasBeenSet = true;

    this.restartNetcauses = restartNetcauses;
    this.restartNetcausesHasBeenSet = true;

    // Derives pk from the id just stored, so getPrimaryKey matches getId right after construction;
    // a null id gives a null pk.
    this.pk = getId();
  }

  /**
   * Copies each setting field by field and marks all of them set whatever the source's own flags
   * say; a null otherValue throws NullPointerException on the first read.
   */
  public TrunkCfgValue(TrunkCfgValue otherValue)
  {
    this.id = otherValue.id;
    this.idHasBeenSet = true;

    this.trunkId = otherValue.trunkId;
    this.trunkIdHasBeenSet = true;

    this.flags = otherValue.flags;
    this.flagsHasBeenSet = true;

    this.protocol = otherValue.protocol;
    this.protocolHasBeenSet = true;

    this.traceLevel = otherValue.traceLevel;
    this.traceLevelHasBeenSet = true;

    this.clockMaster = otherValue.clockMaster;
    this.clockMasterHasBeenSet = true;

    this.terminationSide = otherValue.terminationSide;
    this.terminationSideHasBeenSet = true;

    this.framingMethod = otherValue.framingMethod;
    this.framingMethodHasBeenSet = true;

    this.lineCode = otherValue.lineCode;
    this.lineCodeHasBeenSet = true;

    this.lboLoss = otherValue.lboLoss;
    this.lboLossHasBeenSet = true;

    this.lboOverwrite = otherValue.lboOverwrite;
    this.lboOverwriteHasBeenSet = true;

    this.lboXPM0 = otherValue.lboXPM0;
    this.lboXPM0HasBeenSet = true;

    this.lboXPM1 = otherValue.lboXPM1;
    this.lboXPM1HasBeenSet = true;

    this.lboXPM2 = otherValue.lboXPM2;
    this.lboXPM2HasBeenSet = true;

    this.DCh = otherValue.DCh;
    this.DChHasBeenSet = true;

    this.isdnNfasGroup = otherValue.isdnNfasGroup;
    this.isdnNfasGroupHasBeenSet = true;

    this.isdnNfasId = otherValue.isdnNfasId;
    this.isdnNfasIdHasBeenSet = true;

    this.isdnGeneralCCBehavior = otherValue.isdnGeneralCCBehavior;
    this.isdnGeneralCCBehaviorHasBeenSet = true;

    this.badCallsCount = otherValue.badCallsCount;
    this.badCallsCountHasBeenSet = true;

    this.restartCount = otherValue.restartCount;
    this.restartCountHasBeenSet = true;

    // The same String reference is shared with otherValue, which is enough because a String cannot
    // change.
    this.restartNetcauses = otherValue.restartNetcauses;
    this.restartNetcausesHasBeenSet = true;

    // pk is recomputed from the copied id rather than read from otherValue, keeping it equal to
    // getId().
    this.pk = getId();
  }

  /**
   * Returns pk, which every constructor and setter in this class keeps equal to id.
   */
  public Long getPrimaryKey()
  {
    return pk;
  }

  /**
   * Routes through setId so assigning the key also stores it as the id and raises idHasBeenSet;
   * the pk assignment is then repeated inside setId.
   */
  public void setPrimaryKey(Long pk)
  {
    this.pk = pk;
    setId(pk);
  }

  public Long getId()
  {
    return id;
  }

  /**
   * Also updates pk so id and primary key cannot drift apart; passing null still marks the id as
   * set, which gives the instance identity for equals.
   */
  public void setId(Long id)
  {
    this.id = id;
    this.idHasBeenSet = true;
    this.pk = id;
  }

  /**
   * Read by hasIdentity; true after setId, setPrimaryKey or either populating constructor.
   */
  public boolean idHasBeenSet()
  {
    return idHasBeenSet;
  }

  public int getTrunkId() {
    return trunkId;
  }

  /**
   * Like every setter below, stores the value and raises its HasBeenSet flag with no range check,
   * so 0 or negative numbers are kept as given.
   */
  public void setTrunkId(int trunkId) {
    this.trunkId = trunkId;
    this.trunkIdHasBeenSet = true;
  }

  public boolean trunkIdHasBeenSet() {
    return trunkIdHasBeenSet;
  }

  public long getFlags()
  {
    return flags;
  }

  /**
   * The only setting held as a long; hashCode folds both 32-bit halves of it into the result.
   */
  public void setFlags( long flags )
  {
    this.flags = flags;
    this.flagsHasBeenSet = true;
  }

  public boolean flagsHasBeenSet()
  {
    return flagsHasBeenSet;
  }

  public int getProtocol()
  {
    return protocol;
  }
  
  public void setProtocol( int protocol )
  {
    this.protocol = protocol;
    this.protocolHasBeenSet = true;
  }
  
  public boolean protocolHasBeenSet()
  {
    return protocolHasBeenSet;
  }

  public int getTraceLevel()
  {
    return traceLevel;
  }
  
  public void setTraceLevel( int traceLevel )
  {
    this.traceLevel = traceLevel;
    this.traceLevelHasBeenSet = true;
  }
  
  public boolean traceLevelHasBeenSet()
  {
    return traceLevelHasBeenSet;
  }

  public int getClockMaster()
  {
    return clockMaster;
  }
  
  public void setClockMaster( int clockMaster )
  {
    this.clockMaster = clockMaster;
    this.clockMasterHasBeenSet = true;
  }
  
  public boolean clockMasterHasBeenSet()
  {
    return clockMasterHasBeenSet;
  }

  public int getTerminationSide()
  {
    return terminationSide;
  }
  
  public void setTerminationSide( int terminationSide )
  {
    this.terminationSide = terminationSide;
    this.terminationSideHasBeenSet = true;
  }
  
  public boolean terminationSideHasBeenSet()
  {
    return terminationSideHasBeenSet;
  }

  public int getFramingMethod()
  {
    return framingMethod;
  }
  
  public void setFramingMethod( int framingMethod )
  {
    this.framingMethod = framingMethod;
    this.framingMethodHasBeenSet = true;
  }
  
  public boolean framingMethodHasBeenSet()
  {
    return framingMethodHasBeenSet;
  }

  public int getLineCode()
  {
    return lineCode;
  }
  
  public void setLineCode( int lineCode )
  {
    this.lineCode = lineCode;
    this.lineCodeHasBeenSet = true;
  }
  
  public boolean lineCodeHasBeenSet()
  {
    return lineCodeHasBeenSet;
  }

  public int getLboLoss()
  {
    return lboLoss;
  }
  
  public void setLboLoss( int lboLoss )
  {
    this.lboLoss = lboLoss;
    this.lboLossHasBeenSet = true;
  }
  
  public boolean lboLossHasBeenSet()
  {
    return lboLossHasBeenSet;
  }

  public int getLboOverwrite()
  {
    return lboOverwrite;
  }
  
  public void setLboOverwrite( int lboOverwrite )
  {
    this.lboOverwrite = lboOverwrite;
    this.lboOverwriteHasBeenSet = true;
  }
  
  public boolean lboOverwriteHasBeenSet()
  {
    return lboOverwriteHasBeenSet;
  }

  public int getLboXPM0()
  {
    return lboXPM0;
  }
  
  public void setLboXPM0( int lboXPM0 )
  {
    this.lboXPM0 = lboXPM0;
    this.lboXPM0HasBeenSet = true;
  }
  
  public boolean lboXPM0HasBeenSet()
  {
    return lboXPM0HasBeenSet;
  }

  public int getLboXPM1()
  {
    return lboXPM1;
  }
  
  public void setLboXPM1( int lboXPM1 )
  {
    this.lboXPM1 = lboXPM1;
    this.lboXPM1HasBeenSet = true;
  }
  
  public boolean lboXPM1HasBeenSet()
  {
    return lboXPM1HasBeenSet;
  }

  public int getLboXPM2()
  {
    return lboXPM2;
  }
  
  public void setLboXPM2( int lboXPM2 )
  {
    this.lboXPM2 = lboXPM2;
    this.lboXPM2HasBeenSet = true;
  }
  
  public boolean lboXPM2HasBeenSet()
  {
    return lboXPM2HasBeenSet;
  }

  public int getDCh()
  {
    return DCh;
  }
  
  public void setDCh( int DCh )
  {
    this.DCh = DCh;
    this.DChHasBeenSet = true;
  }
  
  public boolean DChHasBeenSet()
  {
    return DChHasBeenSet;
  }

  public int getIsdnNfasGroup()
  {
    return isdnNfasGroup;
  }
  
  public void setIsdnNfasGroup( int isdnNfasGroup )
  {
    this.isdnNfasGroup = isdnNfasGroup;
    this.isdnNfasGroupHasBeenSet = true;
  }
  
  public boolean isdnNfasGroupHasBeenSet()
  {
    return isdnNfasGroupHasBeenSet;
  }

  public int getIsdnNfasId()
  {
    return isdnNfasId;
  }
  
  public void setIsdnNfasId( int isdnNfasId )
  {
    this.isdnNfasId = isdnNfasId;
    this.isdnNfasIdHasBeenSet = true;
  }
  
  public boolean isdnNfasIdHasBeenSet()
  {
    return isdnNfasIdHasBeenSet;
  }

  public int getIsdnGeneralCCBehavior()
  {
    return isdnGeneralCCBehavior;
  }
  
  public void setIsdnGeneralCCBehavior( int isdnGeneralCCBehavior )
  {
    this.isdnGeneralCCBehavior = isdnGeneralCCBehavior;
    this.isdnGeneralCCBehaviorHasBeenSet = true;
  }
  
  public boolean isdnGeneralCCBehaviorHasBeenSet()
  {
    return isdnGeneralCCBehaviorHasBeenSet;
  }

  public int getBadCallsCount()
  {
    return badCallsCount;
  }
  
  public void setBadCallsCount( int badCallsCount )
  {
    this.badCallsCount = badCallsCount;
    this.badCallsCountHasBeenSet = true;
  }
  
  public boolean badCallsCountHasBeenSet()
  {
    return badCallsCountHasBeenSet;
  }

  public int getRestartCount()
  {
    return restartCount;
  }
  
  public void setRestartCount( int restartCount )
  {
    this.restartCount = restartCount;
    this.restartCountHasBeenSet = true;
  }
  
  public boolean restartCountHasBeenSet()
  {
    return restartCountHasBeenSet;
  }

  public String getRestartNetcauses()
  {
    return restartNetcauses;
  }
  
  /**
   * Null is accepted and still counts as set.
   */
  public void setRestartNetcauses( String restartNetcauses )
  {
    this.restartNetcauses = restartNetcauses;
    this.restartNetcausesHasBeenSet = true;
  }
  
  public boolean restartNetcausesHasBeenSet()
  {
    return restartNetcausesHasBeenSet;
  }

  /**
   * Renders every setting except pk in declaration order, so a freshly constructed instance starts
   * {id=null trunkId=0 flags=0 and ends restartNetcauses=null}; the HasBeenSet flags are not
   * shown.
   */
  public String toString()
  {
    StringBuffer str = new StringBuffer("{");
    // Values are read through the getters, so a subclass that overrides a getter changes the text
    // too.
    str.append( "id=" + getId() );
    str.append( " trunkId=" + getTrunkId() );
    str.append( " flags=" + getFlags() );
    str.append( " protocol=" + getProtocol() );
    str.append( " traceLevel=" + getTraceLevel() );
    str.append( " clockMaster=" + getClockMaster() );
    str.append( " terminationSide=" + getTerminationSide() );
    str.append( " framingMethod=" + getFramingMethod() );
    str.append( " lineCode=" + getLineCode() );
    str.append( " lboLoss=" + getLboLoss() );
    str.append( " lboOverwrite=" + getLboOverwrite() );
    str.append( " lboXPM0=" + getLboXPM0() );
    str.append( " lboXPM1=" + getLboXPM1() );
    str.append( " lboXPM2=" + getLboXPM2() );
    str.append( " DCh=" + getDCh() );
    str.append( " isdnNfasGroup=" + getIsdnNfasGroup() );
    str.append( " isdnNfasId=" + getIsdnNfasId() );
    str.append( " isdnGeneralCCBehavior=" + getIsdnGeneralCCBehavior() );
    str.append( " badCallsCount=" + getBadCallsCount() );
    str.append( " restartCount=" + getRestartCount() );
    str.append( " restartNetcauses=" + getRestartNetcauses() );

    str.append('}');

    return str.toString();
  }

  /**
   * Identity means only that an id was assigned, not that it is non-null.
   */
  protected boolean hasIdentity()
  {
    return idHasBeenSet;
  }

  /**
   * Returns true for the same reference; otherwise both sides need identity, equal ids with two
   * nulls counting as equal, and identical settings per isIdentical. Two instances built by the
   * full constructor from the same arguments are equal, while two default-constructed ones holding
   * the same zero values are not.
   */
  public boolean equals(Object other)
  {
    if( this == other )
    {
      return true;
    }
    // Checked before the type test, so an instance without an assigned id is unequal to everything
    // but itself, null included.
    if( !hasIdentity() )
    {
      return false;
    }

    if( other instanceof TrunkCfgValue )
    {
      TrunkCfgValue that = (TrunkCfgValue) other;
      // The other side must also have an id assigned, so the identity rule holds in both
      // directions.
      if( !that.hasIdentity() )
      {
        return false;
      }

      boolean lEquals = true;
      // Null-safe id comparison: null matches only null.
      if( this.id == null )
      {
        lEquals = lEquals && (that.id == null);
      }
      else
      {
        lEquals = lEquals && this.id.equals( that.id );
      }
      // The id check runs first, so isIdentical adds only the non-id settings.
      lEquals = lEquals && isIdentical( that );
      return lEquals;
    }
    return false;
  }

  /**
   * Compares all settings except id and pk and ignores the HasBeenSet flags, so a default instance
   * and one whose setters wrote the same zero values are identical; any object that is not a
   * TrunkCfgValue, null included, yields false.
   */
  public boolean isIdentical( Object other )
  {
    if( other instanceof TrunkCfgValue )
    {
      TrunkCfgValue that = (TrunkCfgValue) other;

      boolean lEquals = true;

      // Once lEquals turns false, && short-circuits and the later comparisons are skipped.
      lEquals = lEquals && (this.trunkId == that.trunkId);
      lEquals = lEquals && (this.flags == that.flags);
      lEquals = lEquals && (this.protocol == that.protocol);
      lEquals = lEquals && (this.traceLevel == that.traceLevel);
      lEquals = lEquals && (this.clockMaster == that.clockMaster);
      lEquals = lEquals && (this.terminationSide == that.terminationSide);
      lEquals = lEquals && (this.framingMethod == that.framingMethod);
      lEquals = lEquals && (this.lineCode == that.lineCode);
      lEquals = lEquals && (this.lboLoss == that.lboLoss);
      lEquals = lEquals && (this.lboOverwrite == that.lboOverwrite);
      lEquals = lEquals && (this.lboXPM0 == that.lboXPM0);
      lEquals = lEquals && (this.lboXPM1 == that.lboXPM1);
      lEquals = lEquals && (this.lboXPM2 == that.lboXPM2);
      lEquals = lEquals && (this.DCh == that.DCh);
      lEquals = lEquals && (this.isdnNfasGroup == that.isdnNfasGroup);
      lEquals = lEquals && (this.isdnNfasId == that.isdnNfasId);
      lEquals = lEquals && (this.isdnGeneralCCBehavior == that.isdnGeneralCCBehavior);
      lEquals = lEquals && (this.badCallsCount == that.badCallsCount);
      lEquals = lEquals && (this.restartCount == that.restartCount);
      // restartNetcauses is compared by content with equals, with two nulls treated as equal.
      if( this.restartNetcauses == null )
      {
        lEquals = lEquals && (that.restartNetcauses == null);
      }
      else
      {
        lEquals = lEquals && this.restartNetcauses.equals( that.restartNetcauses );
      }

      return lEquals;
    }
    return false;
  }

  /**
   * Starts at 17, then for each field in declaration order multiplies by 37 and adds that field's
   * hash, with int overflow wrapping silently. For id null and trunkId 3 this gives 37*17+0 = 629,
   * then 37*629+3 = 23276 before flags is mixed in.
   */
  public int hashCode()
  {
    int result = 17;
    // A null id contributes 0, in line with equals treating two null ids as equal.
    result = 37 * result + ((id != null) ? id.hashCode() : 0);
    result = 37 * result + trunkId;
    // Folds the high 32 bits into the low ones before narrowing, so flags = 1L << 32 contributes 1
    // rather than the 0 a plain cast would give.
    result = 37 * result + (int) (flags ^ (flags >>> 32));
    result = 37 * result + protocol;
    result = 37 * result + traceLevel;
    result = 37 * result + clockMaster;
    result = 37 * result + terminationSide;
    result = 37 * result + framingMethod;
    result = 37 * result + lineCode;
    result = 37 * result + lboLoss;
    result = 37 * result + lboOverwrite;
    result = 37 * result + lboXPM0;
    result = 37 * result + lboXPM1;
    result = 37 * result + lboXPM2;
    result = 37 * result + DCh;
    result = 37 * result + isdnNfasGroup;
    result = 37 * result + isdnNfasId;
    result = 37 * result + isdnGeneralCCBehavior;
    result = 37 * result + badCallsCount;
    result = 37 * result + restartCount;
    result = 37 * result + ((restartNetcauses != null) ? restartNetcauses.hashCode() : 0);
    // Every field hashed here is also compared by equals, so equal instances always produce the
    // same hash.
    return result;
  }
}
