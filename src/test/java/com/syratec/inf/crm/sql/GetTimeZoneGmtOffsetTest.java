/*
 * Tests GetTimeZoneGmtOffset built for a CRM number field in phone-number time zone mode. Mocks
 * supply the argument's column alias, its field info and the dialing time zone config. The custom
 * parameter map holds the per-number replacement template and a geo version. The test compares
 * against an empty value and reads the column alias, checking that both give the offset in hours.
 */
package com.syratec.inf.crm.sql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.util.CompareOperator;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GetTimeZoneGmtOffsetTest {

    @Test
    void offsetAndEmptyValueAreInHours() {
        // The function's single argument is the CRM field with id 11. The mocked factory resolves
        // it to a parameter whose alias is n_1.number.
        QueryDbFunctionAlias definition = new QueryDbFunctionAlias("GetTimeZoneGmtOffset",
                Collections.<QueryAlias>singletonList(new QueryCrmFieldAlias(11L)));
        SqlQueryParameter number = mock(SqlQueryParameter.class);
        when(number.getFieldAlias()).thenReturn("n_1.number");
        SqlQueryParameterFactory factory = mock(SqlQueryParameterFactory.class);
        when(factory.getParameter(any())).thenReturn(number);
        CRMFieldInfo numberInfo = mock(CRMFieldInfo.class);
        when(numberInfo.getType()).thenReturn(1);
        CrmFieldInfoProvider fields = mock(CrmFieldInfoProvider.class);
        // Every field id resolves to the same mocked field info.
        when(fields.getCRMFieldInfoById(anyLong())).thenReturn(numberInfo);
        DialingTimezoneCfg tzCfg = mock(DialingTimezoneCfg.class);
        // Time zones are assigned by phone number, and no data fields are listed as used.
        when(tzCfg.getMode()).thenReturn(TimeZoneAssignment.PHONE_NUMBER);
        when(tzCfg.getUsedDataFields()).thenReturn(Collections.<String>emptySet());
        Map<CustomazibleSqlQueryParameterFactory.CustomParamType, CustomazibleSqlQueryParameterFactory.CustomParam> params =
                new EnumMap<>(CustomazibleSqlQueryParameterFactory.CustomParamType.class);
        // The template carries the placeholder that the function fills with a number index. The
        // geo version is set to 1.
        params.put(CustomazibleSqlQueryParameterFactory.CustomParamType.REPLACE_TZ_BY_NUMBER,
                new GetTimeZoneGmtOffset.ReplaceTzByNumberParam("tz${numberIndexHere}"));
        params.put(CustomazibleSqlQueryParameterFactory.CustomParamType.SET_GEO_VERSION,
                new GetTimeZoneGmtOffset.CurrGeoVersion(1L));

        GetTimeZoneGmtOffset offset = new GetTimeZoneGmtOffset(definition, "tz_offset", factory,
                mock(DomainInfoProvider.class), fields, tzCfg, params);

        // An equality with an empty value must compare the column with the default zone's offset,
        // so the SQL ends in " = " followed by the hour count.
        String isEmpty = offset.getSqlCompareString(CompareOperator.EQUALS, new QueryScalar(CRMFieldDataType.NUMBER, ""));
        // Converts the default dialing zone's raw offset from milliseconds to hours: 3_600_000
        // gives 1, -18_000_000 gives -5, and integer division drops any fraction.
        long hours = CampaignEnvironment.DEFAULT_DIALING_TIME_ZONE.getRawOffset() / 3600000;
        assertTrue(isEmpty.endsWith(" = " + hours), isEmpty);
        // the column is the offset itself, not a boolean AND of it
        assertFalse(offset.getFieldAlias().contains("IS NOT NULL AND"), offset.getFieldAlias());
    }
}
