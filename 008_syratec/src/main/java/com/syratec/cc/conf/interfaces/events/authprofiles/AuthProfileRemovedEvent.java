/*
 * Marks an auth profile event as a removal through its type alone; toString prints this class
 * name, not the base's Lombok form.
 */
package com.syratec.cc.conf.interfaces.events.authprofiles;

import com.syratec.cc.conf.auth.AuthProfileValue;

public class AuthProfileRemovedEvent extends AuthProfileEvent {
  public AuthProfileRemovedEvent(AuthProfileValue authProfile) {
    super(authProfile);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder("AuthProfileRemovedEvent (");
    builder.append("authProfile=").append(getAuthProfile());
    return builder.append(")").toString();
  }
}
