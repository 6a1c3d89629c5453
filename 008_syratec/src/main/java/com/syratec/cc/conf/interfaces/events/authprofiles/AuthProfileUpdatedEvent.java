/*
 * Marks an auth profile event as an update through its type alone; toString prints this class name
 * rather than the Lombok-generated base text.
 */
package com.syratec.cc.conf.interfaces.events.authprofiles;

import com.syratec.cc.conf.auth.AuthProfileValue;

public class AuthProfileUpdatedEvent extends AuthProfileEvent {
  public AuthProfileUpdatedEvent(AuthProfileValue authProfile) {
    super(authProfile);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder("AuthProfileUpdatedEvent (");
    builder.append("authProfile=").append(getAuthProfile());
    return builder.append(")").toString();
  }
}
