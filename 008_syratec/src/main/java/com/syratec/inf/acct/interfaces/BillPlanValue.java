/*
 * Caches a minimum balance for a call, valid for EXPIRE_SECS after the last update.
 */
package com.syratec.inf.acct.interfaces;

public final class BillPlanValue
{
  /**
   * Static and not final, so a change affects every instance, but only for expirations computed
   * afterwards.
   */
  public static int EXPIRE_SECS = 5*60; //5 minutes

  private long lastUpdate = System.currentTimeMillis();
  private long expiresOn = lastUpdate + EXPIRE_SECS * 1000;

  /**
   * cached value
   */
  private double minBalanceForCall = 0.0;

  /**
   * A zero expiry time makes isExpired true from now on.
   */
  public void invalidate()
  {
    lastUpdate = 0;
    expiresOn = 0;
  }

  public boolean isExpired()
  {
    return System.currentTimeMillis() > expiresOn;
  }

  public void updateExpiration()
  {
    lastUpdate = System.currentTimeMillis();
    expiresOn = lastUpdate + EXPIRE_SECS * 1000;
  }

  public int getSecsToExpire()
  {
    // Goes negative after expiry, and integer division truncates: 1500 ms left gives 1.
    return (int)( ( expiresOn - System.currentTimeMillis() ) / 1000 );
  }

  public double getMinBalanceForCall()
  {
    return minBalanceForCall;
  }

  /**
   * Unlike setMinBalanceForCall, this also restarts the expiry window.
   */
  public void updateMinBalanceForCall( double minBalanceForCall )
  {
    this.minBalanceForCall = minBalanceForCall;
    this.updateExpiration();
  }

  public void setMinBalanceForCall( double minBalanceForCall )
  {
    this.minBalanceForCall = minBalanceForCall;
  }
}
