/*
 * Checked exception assignCase throws when the server rejects an assignment as already taken; it
 * extends SFConnectionException, so broader handlers also catch it.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.api;

public class SFCaseAlreadyAssignedException extends SFConnectionException
{
   public SFCaseAlreadyAssignedException(String message)
   {
      super(message);
   }

   public SFCaseAlreadyAssignedException(Throwable cause)
   {
      super(cause);
   }

   public SFCaseAlreadyAssignedException(String message, Throwable cause)
   {
      super(message, cause);
   }


}
