/*
 * Maps a search type to a concrete timezone or region schema, taking the number-format and unicode
 * flags either directly or from a DomainInfoProvider. Timezone schemas exist for all four types.
 * Region schemas exist only for PHONE_NPANXX and POSTCODE; any other type throws
 * IllegalStateException.
 */
package com.syratec.cc.geo.search.interfaces;

import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.geo.search.impl.PhoneIntTzSchema;
import com.syratec.cc.geo.search.impl.PhoneNpanxxRegionSchema;
import com.syratec.cc.geo.search.impl.PhoneNpanxxTzSchema;
import com.syratec.cc.geo.search.impl.PostcodeRegionSchema;
import com.syratec.cc.geo.search.impl.PostcodeTzSchema;
import com.syratec.cc.geo.search.impl.RegionTzSchema;

/**
 * Factory that creates SearchSchema implementations depending on type of search and availability of params.
 *
 */
public class SearchSchemaProvider {
    public enum Type {
        PHONE_NPANXX,
        PHONE_INT,
        POSTCODE,
        REGION,
    }
    
    public static SearchSchema createTzSearchSchema(Type type, DomainInfoProvider domainInfoProvider) {
        // The provider overloads only read the two flags and delegate, so they behave exactly like
        // the boolean versions.
        return createTzSearchSchema(type, domainInfoProvider.isE164NumberFormat(), domainInfoProvider.isUnicodeAllowed());
    }
    
    public static SearchSchema createTzSearchSchema(Type type, boolean isE164NumberFormat, boolean isUnicodeAllowed) {
        switch (type) {
            case PHONE_NPANXX:
                return new PhoneNpanxxTzSchema(isE164NumberFormat, isUnicodeAllowed);
            case PHONE_INT:
                return new PhoneIntTzSchema(isE164NumberFormat, isUnicodeAllowed);
            case POSTCODE:
                // Postcode and region schemas take only the unicode flag, so the E164 setting has
                // no effect on them.
                return new PostcodeTzSchema(isUnicodeAllowed);
            case REGION:
                return new RegionTzSchema(isUnicodeAllowed);
            // Reached only by an enum value that has no case here; a null type throws
            // NullPointerException at the switch instead.
            default :
                throw new IllegalStateException("Unsupported timezone seaching type:" + type);
        }
    }
    
    public static SearchSchema createRegionSearchSchema(Type type, DomainInfoProvider domainInfoProvider) {
        return createRegionSearchSchema(type, domainInfoProvider.isE164NumberFormat(), domainInfoProvider.isUnicodeAllowed());
    }
    
    public static SearchSchema createRegionSearchSchema(Type type, boolean isE164NumberFormat, boolean isUnicodeAllowed) {
        switch (type) {
            case PHONE_NPANXX:
                return new PhoneNpanxxRegionSchema(isE164NumberFormat, isUnicodeAllowed);
            case POSTCODE:
                return new PostcodeRegionSchema(isUnicodeAllowed);
            // PHONE_INT and REGION end up here, so asking for a region schema by international
            // phone or by region throws IllegalStateException.
            default :
                throw new IllegalStateException("Unsupported region seaching type:" + type);
        }
    }
}
