package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.MetaValue;
import com.syratec.inf.interfaces.RegisterGroupValue;

import java.io.Serializable;

/**
 * Full channel value, including the register group it belongs to. Flags track which fields were
 * assigned.
 */
public class ChannelCfgValue extends MetaValue implements Serializable,
        IdObject<Long>
{
  private Long id;
  private boolean idHasBeenSet = false;

  private int chanId;
  private boolean chanIdHasBeenSet = false;

  private int manuf;
  private boolean manufHasBeenSet = false;

  private long flags;
  private boolean flagsHasBeenSet = false;

  private String group;
  private boolean groupHasBeenSet = false;

  private int cls;
  private boolean clsHasBeenSet = false;

  private int type;
  private boolean typeHasBeenSet = false;

  private int trunk;
  private boolean trunkHasBeenSet = false;

  private int BChannel;
  private boolean BChannelHasBeenSet = false;

  private int voiceVolume;
  private boolean voiceVolumeHasBeenSet = false;

  private int inputGain;
  private boolean inputGainHasBeenSet = false;

  private RegisterGroupValue RegisterGroupValue;
  private boolean RegisterGroupValueHasBeenSet = false;

  /**
   * Mirrors id. The constructors, setId and setPrimaryKey all keep the two equal.
   */
  private Long pk;

  public ChannelCfgValue ()
  {
  }

  /**
   * The register group is not a parameter here and stays unset.
   */
  public ChannelCfgValue (Long id,
                          int chanId,
                          int manuf,
                          long flags,
                          String group,
                          int cls,
                          int type,
                          int trunk,
                          int BChannel, 
                          int voiceVolume,
                          int inputGain)
  {
    this.id = id;
    this.idHasBeenSet = true;
    this.chanId = chanId;
    this.chanIdHasBeenSet = true;
    this.manuf = manuf;
    this.manufHasBeenSet = true;
    this.flags = flags;
    this.flagsHasBeenSet = true;
    this.group = group;
    this.groupHasBeenSet = true;
    this.cls = cls;
    this.clsHasBeenSet = true;
    this.type = type;
    this.typeHasBeenSet = true;
    this.trunk = trunk;
    this.trunkHasBeenSet = true;
    this.BChannel = BChannel;
    this.BChannelHasBeenSet = true;
    this.voiceVolume = voiceVolume;
    this.voiceVolumeHasBeenSet = true;
    this.inputGain = inputGain;
    this.inputGainHasBeenSet = true;

    // pk is taken from id here, so a null id gives a null primary key.
    this.pk = getId();
  }

  /**
   * Every HasBeenSet flag becomes true regardless of the source. The RegisterGroupValue reference
   * is shared with otherValue, not copied.
   */
  public ChannelCfgValue (ChannelCfgValue otherValue)
  {
    this.id = otherValue.id;
    this.idHasBeenSet = true;
    this.chanId = otherValue.chanId;
    this.chanIdHasBeenSet = true;
    this.manuf = otherValue.manuf;
    this.manufHasBeenSet = true;
    this.flags = otherValue.flags;
    this.flagsHasBeenSet = true;
    this.group = otherValue.group;
    this.groupHasBeenSet = true;
    this.cls = otherValue.cls;
    this.clsHasBeenSet = true;
    this.type = otherValue.type;
    this.typeHasBeenSet = true;
    this.trunk = otherValue.trunk;
    this.trunkHasBeenSet = true;
    this.BChannel = otherValue.BChannel;
    this.BChannelHasBeenSet = true;
    this.voiceVolume = otherValue.voiceVolume;
    this.voiceVolumeHasBeenSet = true;
    this.inputGain = otherValue.inputGain;
    this.inputGainHasBeenSet = true;
    this.RegisterGroupValue = otherValue.RegisterGroupValue;
    this.RegisterGroupValueHasBeenSet = true;

    this.pk = getId();
  }

  public Long getPrimaryKey()
  {
    return pk;
  }

  /**
   * Delegates to setId, which also sets the identity flag.
   */
  public void setPrimaryKey(Long pk)
  {
    this.pk = pk;
    setId(pk);
  }


  /**
   * Get the id column value.
   * 
   * @return id java.lang.Long
   */
  public Long getId()
  {
    return id;
  }

  /**
   * Set the id column value.
   * 
   * @param id java.lang.Long
   */
  public void setId(Long id)
  {
    this.id = id;
    this.idHasBeenSet = true;
    // Keeps getPrimaryKey in step with the id.
    this.pk = id;
  }

  public boolean idHasBeenSet()
  {
    return idHasBeenSet;
  }

  /**
   * Get the chan_id column value.
   * 
   * @return chan_id int
   */
  public int getChanId()
  {
    return chanId;
  }

  /**
   * Set the chan_id column value.
   * 
   * @param chanId int
   */
  public void setChanId(int chanId)
  {
    this.chanId = chanId;
    this.chanIdHasBeenSet = true;
  }

  public boolean chanIdHasBeenSet()
  {
    return chanIdHasBeenSet;
  }

  /**
   * Get the manuf column value.
   * 
   * @return manuf int
   */
  public int getManuf()
  {
    return manuf;
  }

  /**
   * Set the manuf column value.
   * 
   * @param manuf int
   */
  public void setManuf(int manuf)
  {
    this.manuf = manuf;
    this.manufHasBeenSet = true;
  }

  public boolean manufHasBeenSet()
  {
    return manufHasBeenSet;
  }

  /**
   * Get the flags column value.
   * 
   * @return flags long
   */
  public long getFlags()
  {
    return flags;
  }

  /**
   * Set the flags column value.
   * 
   * @param flags long
   */
  public void setFlags(long flags)
  {
    this.flags = flags;
    this.flagsHasBeenSet = true;
  }

  public boolean flagsHasBeenSet()
  {
    return flagsHasBeenSet;
  }

  /**
   * Get the group column value.
   * 
   * @return group String
   */
  public String getGroup()
  {
    return group;
  }

  /**
   * Set the group column value.
   * 
   * @param group String
   */
  public void setGroup(String group)
  {
    this.group = group;
    this.groupHasBeenSet = true;
  }

  public boolean groupHasBeenSet()
  {
    return groupHasBeenSet;
  }

  /**
   * Get the cls column value.
   * 
   * @return cls int
   */
  public int getCls()
  {
    return cls;
  }

  /**
   * Set the cls column value.
   * 
   * @param cls int
   */
  public void setCls(int cls)
  {
    this.cls = cls;
    this.clsHasBeenSet = true;
  }

  public boolean clsHasBeenSet()
  {
    return clsHasBeenSet;
  }

  /**
   * Get the type column value.
   * 
   * @return type int
   */
  public int getType()
  {
    return type;
  }

  /**
   * Set the type column value.
   * 
   * @param type int
   */
  public void setType(int type)
  {
    this.type = type;
    this.typeHasBeenSet = true;
  }

  public boolean typeHasBeenSet()
  {
    return typeHasBeenSet;
  }

  /**
   * Get the trunk column value.
   * 
   * @return trunk int
   */
  public int getTrunk()
  {
    return trunk;
  }

  /**
   * Set the trunk column value.
   * 
   * @param trunk int
   */
  public void setTrunk(int trunk)
  {
    this.trunk = trunk;
    this.trunkHasBeenSet = true;
  }

  public boolean trunkHasBeenSet()
  {
    return trunkHasBeenSet;
  }

  /**
   * Get the b_channel column value.
   * 
   * @return b_channel int
   */
  public int getBChannel()
  {
    return BChannel;
  }

  /**
   * Set the b_channel column value.
   * 
   * @param BChannel int
   */
  public void setBChannel(int BChannel)
  {
    this.BChannel = BChannel;
    this.BChannelHasBeenSet = true;
  }

  public boolean BChannelHasBeenSet()
  {
    return BChannelHasBeenSet;
  }

  /**
   * Get the voice_volume column value.
   * 
   * @return voice_volume int
   */
  public int getVoiceVolume()
  {
    return voiceVolume;
  }

  /**
   * Set the voice_volume column value.
   * 
   * @param voiceVolume int
   */
  public void setVoiceVolume(int voiceVolume)
  {
    this.voiceVolume = voiceVolume;
    this.voiceVolumeHasBeenSet = true;
  }

  public boolean voiceVolumeHasBeenSet()
  {
    return voiceVolumeHasBeenSet;
  }

  /**
   * Get the input_gain column value.
   * 
   * @return input_gain int
   */
  public int getInputGain()
  {
    return inputGain;
  }

  /**
   * Set the input_gain column value.
   * 
   * @param inputGain int
   */
  public void setInputGain(int inputGain)
  {
    this.inputGain = inputGain;
    this.inputGainHasBeenSet = true;
  }

  public boolean inputGainHasBeenSet()
  {
    return inputGainHasBeenSet;
  }

  /**
   * Get the register_group_id column value.
   * 
   * @return register_group_id com.syratec.inf.interfaces.RegisterGroupValue
   */
  public RegisterGroupValue getRegisterGroupValue()
  {
    return RegisterGroupValue;
  }

  /**
   * Set the register_group_id column value.
   * 
   * @param RegisterGroupValue com.syratec.inf.interfaces.RegisterGroupValue
   */
  public void setRegisterGroupValue(RegisterGroupValue RegisterGroupValue)
  {
    this.RegisterGroupValue = RegisterGroupValue;
    this.RegisterGroupValueHasBeenSet = true;
  }

  /**
   * The register group is left out of this text, although equals and hashCode use it.
   */
  public String toString()
  {
    StringBuffer str = new StringBuffer();
    str.append("{");
    str.append("id=" + getId());
    str.append(" chanId=" + getChanId());
    str.append(" manuf=" + getManuf());
    str.append(" flags=" + getFlags());
    str.append(" group=" + getGroup());
    str.append(" cls=" + getCls());
    str.append(" type=" + getType());
    str.append(" trunk=" + getTrunk());
    str.append(" BChannel=" + getBChannel());
    str.append(" voiceVolume=" + getVoiceVolume());
    str.append(" inputGain=" + getInputGain());
    str.append('}');
    return str.toString();
  }

  /**
   * Identity means setId ran, directly or through a constructor or setPrimaryKey. A null id still
   * counts.
   */
  protected boolean hasIdentity ()
  {
     return this.idHasBeenSet;
  }

  /**
   * bean equality compares the primary key and then all other fields. A value without identity is
   * only equal to itself.
   * 
   */
  public boolean equals(Object other)
  {
    if (this == other) return true;
    // A value without identity is equal only to itself, even when every field matches.
    if (!hasIdentity()) return false;

    if (other instanceof ChannelCfgValue)
    {
      ChannelCfgValue that = (ChannelCfgValue) other;
      // must have identity to consider equality for persistent objects.
      if (!that.hasIdentity())
        return false;

      boolean lEquals = true;
      if (this.id == null)
      {
        lEquals = lEquals && (that.id == null);
      } else
      {
        // Long.equals is used so boxed ids compare by value.
        lEquals = lEquals && this.id.equals(that.id);
      }
      lEquals = lEquals && isIdentical(that);

      return lEquals;
    }
    return false;
  }

  /**
   * This should compare all fields that are represented by this Value object except for the primary key.
   * 
   */
  public boolean isIdentical(Object other)
  {
    // Compares every field except the id, including the register group. A null group matches only
    // null.
    if (other instanceof ChannelCfgValue)
    {
      ChannelCfgValue that = (ChannelCfgValue) other;
      boolean lEquals = true;
      lEquals = lEquals && this.chanId == that.chanId;
      lEquals = lEquals && this.manuf == that.manuf;
      lEquals = lEquals && this.flags == that.flags;
      if (this.group == null)
      {
        lEquals = lEquals && (that.group == null);
      } else
      {
        lEquals = lEquals && this.group.equals(that.group);
      }
      lEquals = lEquals && this.cls == that.cls;
      lEquals = lEquals && this.type == that.type;
      lEquals = lEquals && this.trunk == that.trunk;
      lEquals = lEquals && this.BChannel == that.BChannel;
      lEquals = lEquals && this.voiceVolume == that.voiceVolume;
      lEquals = lEquals && this.inputGain == that.inputGain;
      if (this.RegisterGroupValue == null)
      {
        lEquals = lEquals && (that.RegisterGroupValue == null);
      } else
      {
        lEquals = lEquals && this.RegisterGroupValue.equals(that.RegisterGroupValue);
      }

      return lEquals;
    }

    return false;
  }

  /**
   * Builds a hash code from the primary key and all other fields.
   * 
   */
  public int hashCode()
  {
    // Covers the id and every field that equals compares, so equal values share a hash.
    int result;
    result = 17;
    result = 37 * result + ((id != null) ? id.hashCode() : 0);
    result = 37 * result + chanId;
    result = 37 * result + manuf;
    // Folds the 64-bit flags into an int, e.g. 0x100000002 gives 1 ^ 2 = 3.
    result = 37 * result + (int)(flags ^(flags >>> 32));
    result = 37 * result + ((group != null) ? group.hashCode() : 0);
    result = 37 * result + cls;
    result = 37 * result + type;
    result = 37 * result + trunk;
    result = 37 * result + BChannel;
    result = 37 * result + voiceVolume;
    result = 37 * result + inputGain;
    // A null register group adds 0.
    result = 37 * result + ((RegisterGroupValue != null) ? RegisterGroupValue.hashCode()
        : 0);

    return result;
  }

}
