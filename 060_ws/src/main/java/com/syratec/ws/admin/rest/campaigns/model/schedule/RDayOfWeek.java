package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

import java.util.Calendar;

/**
 * A day of the week; the server numbers them as java.util.Calendar does (1 Sunday to 7 Saturday).
 */
public enum RDayOfWeek implements DomainConvertable<Integer> {
    /**
     * Calendar numbering starts with Sunday at 1, so MONDAY maps to 2, unlike java.time.DayOfWeek
     * where Monday is 1.
     */
    SUNDAY(Calendar.SUNDAY),
    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY),
    SATURDAY(Calendar.SATURDAY);

    private final Integer domainValue;

    RDayOfWeek(Integer domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public Integer toDomain() {
        return domainValue;
    }
}
