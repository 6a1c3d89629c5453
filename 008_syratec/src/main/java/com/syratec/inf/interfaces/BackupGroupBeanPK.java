package com.syratec.inf.interfaces;

import java.io.Serializable;

public class BackupGroupBeanPK implements Serializable
{
  private static final long serialVersionUID = -1837093131258542679L;

  private static final String RCSID = "$Id$";
  
  /**
   * Prefix marking a key for HA-disabled domains on the main database, in both toString and the
   * String constructor.
   */
  public static final Character FOR_HA_DISABLED_ON_MASTER = '~';
  
  public Long primaryDbServerId;

  public boolean forHaDisabledDomainsOnMainDb = false;
  

  /**
  * Returns true if both arguments are non-null and equal, or both arguments are null
  */
  public boolean equals(Object obj) {
    if (!(obj instanceof BackupGroupBeanPK))
      return false;
    final BackupGroupBeanPK other = (BackupGroupBeanPK) obj;
    return
      (this.primaryDbServerId == null ? other.primaryDbServerId == null : this.primaryDbServerId.equals(other.primaryDbServerId)) &&
      this.forHaDisabledDomainsOnMainDb == other.forHaDisabledDomainsOnMainDb;
  }

  /**
  * Returns a combined hash code for all primary key members. Boolean fields return either zero or 1. All other 
  * primary key members are assumed to have appropriate hashCode() implementations themselves.
  */
  public int hashCode() {
    // The flag flips only the lowest bit, so keys differing only in the flag stay in close
    // buckets.
    return ((this.primaryDbServerId == null) ? 1 : this.primaryDbServerId.hashCode()) ^ (this.forHaDisabledDomainsOnMainDb ? 1 : 0);
  }

  /**
  * default constructor
  */
  public BackupGroupBeanPK() {primaryDbServerId = null;}

  public BackupGroupBeanPK(Long primaryDbServerId) {
    this.primaryDbServerId = primaryDbServerId;
  }

  /**
  * constructor taking all primary key fields.
  */
  public BackupGroupBeanPK(Long primaryDbServerId, boolean haDisabledMaster) {
    this.primaryDbServerId = primaryDbServerId;
    this.forHaDisabledDomainsOnMainDb = haDisabledMaster;
  }
  
  /**
   * Parses the form produced by toString: "~42" gives id 42 with the flag set, "42" gives id 42
   * with it clear. Anything before the marker is ignored; a non-numeric remainder throws
   * NumberFormatException.
   */
  public BackupGroupBeanPK(String toString)
  {
    int idEnd = toString.indexOf(FOR_HA_DISABLED_ON_MASTER);
    if (idEnd>=0) {
      primaryDbServerId = Long.valueOf(toString.substring(idEnd + 1));
      forHaDisabledDomainsOnMainDb = true;
    } else {
      primaryDbServerId=Long.valueOf(toString);
    }
  }
  
  /**
   * A null id prints as "null", which the String constructor cannot parse back.
   */
  public String toString()
  {
    StringBuilder res = new StringBuilder();
    if (forHaDisabledDomainsOnMainDb)
    {
      res.append(FOR_HA_DISABLED_ON_MASTER);
    }
    res.append(primaryDbServerId);
    return res.toString();
  }
}
