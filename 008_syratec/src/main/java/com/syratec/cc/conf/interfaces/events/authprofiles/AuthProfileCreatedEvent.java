/*
 * Marks an auth profile event as a creation through its type alone; toString prints this class
 * name instead of the base's generated form.
 */
package com.syratec.cc.conf.interfaces.events.authprofiles;

import com.syratec.cc.conf.auth.AuthProfileValue;

public class AuthProfileCreatedEvent extends AuthProfileEvent {
  public AuthProfileCreatedEvent(AuthProfileValue authProfile) {
    super(authProfile);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder("AuthProfileCreatedEvent (");
    builder.append("authProfile=").append(getAuthProfile());
    return builder.append(")").toString();
  }
}
