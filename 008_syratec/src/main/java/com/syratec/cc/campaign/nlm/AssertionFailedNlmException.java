package com.syratec.cc.campaign.nlm;

/**
 * The class <code>AssertionFailedNlmException</code> is used to
 * indicate nlm integrity violation.
 * 
 */
public class AssertionFailedNlmException extends CriticalNlmException
{
    private static final long serialVersionUID = -7940340704578853440L;

    /**
     * Constructs an <code>AssertionFailedNlmException</code> object.
     * 
     * @param msg explain the assertion fail occurred.
     */
    public AssertionFailedNlmException(String msg)
    {
        // Passes the message straight to CriticalNlmException, so this stays unchecked like its
        // parent.
        super(msg);
    }
}
