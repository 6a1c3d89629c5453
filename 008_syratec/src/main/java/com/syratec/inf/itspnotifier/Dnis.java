/*
 * Immutable value built by DataSourceImpl: number1 is the DNIS name, number2 its backup DNIS name
 * (null when there is none), plus the owning domain id.
 */
package com.syratec.inf.itspnotifier;

final class Dnis {
    private final String number1;
    private final String number2;
    private final long domainId;

    Dnis(String number1, String number2, long domainId) {
        this.number1 = number1;
        this.number2 = number2;
        this.domainId = domainId;
    }

    public String getNumber1() {
        return number1;
    }

    public String getNumber2() {
        return number2;
    }

    public long getDomainId() {
        return domainId;
    }
}
