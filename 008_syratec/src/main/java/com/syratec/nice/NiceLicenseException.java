package com.syratec.nice;

/**
 * Saving would take more NICE licences of a kind than the domain has.
 */
public class NiceLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public NiceLicenseException(NiceLicense license, int limit, int used, int requested) {
        // E.g. USER, limit 10, used 8, requested 3 reads "Not enough NICE USER licenses: 3
        // requested, 8 of 10 used".
        super("Not enough NICE " + license + " licenses: " + requested + " requested, " + used + " of " + limit
                + " used");
    }
}
