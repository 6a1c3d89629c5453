/*
 * Adapts a Call to the Interaction interface, forwarding end and the far-end connection check to
 * the call; Lombok generates a package-private all-fields constructor and toString.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.Call;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.ToString;
import org.jetbrains.annotations.NotNull;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ToString
public class CallInteraction implements Interaction<Call> {
  @NotNull private final Call call;

  @Override
  public void end() {
    call.end();
  }

  @Override
  public Call getUnderlyingResource() {
    return call;
  }

  @Override
  public boolean isFarEndConnected() {
    return call.isFarEndConnected();
  }
}
