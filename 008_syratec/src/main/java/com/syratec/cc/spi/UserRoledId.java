/*
 * A serializable, mutable pair of a user name and a RoledId. The no-argument constructor and
 * setters allow bean-style filling, and either field may be null.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.RoledId;

import java.io.Serializable;

public class UserRoledId
        implements Serializable
{

  private String name;
  private RoledId roledId;

  public UserRoledId()
  {
  }

  public UserRoledId(String name, RoledId roledId)
  {
    this.name = name;
    this.roledId = roledId;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setRoledId(RoledId roledId)
  {
    this.roledId = roledId;
  }

  public RoledId getRoledId()
  {
    return roledId;
  }
}
