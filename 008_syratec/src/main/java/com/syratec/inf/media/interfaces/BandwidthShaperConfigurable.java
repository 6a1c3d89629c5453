package com.syratec.inf.media.interfaces;

import com.syratec.inf.media.LineConf;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A party whose transfer policy the shaper can change remotely.
 */
public interface BandwidthShaperConfigurable extends Remote {
  /**
   * @return timestamp when the new policy must be reviewed.
   *         It is mean, that callbacks UN- and/or CONFIGURE with must be called at that
   *         time again to create an actual policy for bandwidth
   */
  long changePolicy(ShaperAccessMode newPolicy, LineConf lineConf) throws RemoteException;
}
