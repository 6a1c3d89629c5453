/*
 * A checked exception for a failed user lookup that keeps the looked-up name for getUserName. The
 * message comes from the short template, or from the long template when a reason string is given.
 * An optional cause is chained in either form.
 */
package com.syratec.cc.spi;

public class UserFindingException
        extends Exception
{

  private static final long serialVersionUID = -6804020501884757520L;
  static final String SHORT_MESSAGE_TEMPLATE = "Cannot find user %1$s";
  /**
   * Positional specifiers: for user "x" and reason "r", the message reads "Cannot find user x due
   * to the following reason: r".
   */
  static final String LONG_MESSAGE_TEMPLATE = "Cannot find user %1$s due to the following reason: %2$s";

  private String userName;

  public UserFindingException(String userName)
  {
    super(String.format(SHORT_MESSAGE_TEMPLATE, userName));
    this.userName = userName;
  }

  public UserFindingException(String userName, String message)
  {
    super(String.format(LONG_MESSAGE_TEMPLATE, userName, message));
    this.userName = userName;
  }

  public UserFindingException(String userName, Throwable cause)
  {
    super(String.format(SHORT_MESSAGE_TEMPLATE, userName), cause);
    this.userName = userName;
  }

  public UserFindingException(String userName, String message, Throwable cause)
  {
    super(String.format(LONG_MESSAGE_TEMPLATE, userName, message), cause);
    this.userName = userName;
  }

  public String getUserName()
  {
    return userName;
  }
}
