package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

/**
 * The currency of a currency value.
 */
public enum RCurrencyType {
    /**
     * The names are the JSON values of currencyType; renaming one changes the API.
     */
    DOLLAR,
    EURO,
    POUND
}
