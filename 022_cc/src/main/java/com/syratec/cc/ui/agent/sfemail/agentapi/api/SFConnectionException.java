/*
 * Checked exception SFEmailClientImpl throws for its failures, carrying either the server's
 * message or the underlying exception as cause.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.api;

public class SFConnectionException extends Exception
{
   public SFConnectionException(String message)
   {
      super(message);
   }

   public SFConnectionException(Throwable cause)
   {
      super(cause);
   }

   public SFConnectionException(String message, Throwable cause)
   {
      super(message, cause);
   }


}
