package com.syratec.ui.phonebox;

/** Converts a phone number between the form the user types and the E.164 form. */
public interface PhoneNumberConverter {

    /**
     * E.164 means a '+', the country code and the subscriber number, with no separators.
     */
    String localizedToE164(String number);

    String E164ToLocalized(String number);
}
