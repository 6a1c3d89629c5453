/*
 * Answers time zone ID lookups from a fixed, hard-coded list of region IDs, with no offset data.
 * The ID set is built on the first getAvailableTzIds call and cached in a field. contains goes
 * through that same method, so either call triggers the build. getTimeZone always throws, so
 * callers that need offsets must use another TimeZoneRepository.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.services.TimeZoneRepository;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;
import java.util.TimeZone;

/**
 * Backup repository with a pre-computed set of vendor time zone IDs.
 * It holds no GMT offset info, so it cannot build {@link TimeZone} instances.
 */
public class PreComputedVendorTzRepository implements TimeZoneRepository {

    /**
     * Null until first use; afterwards it holds the read-only set built by
     * getPreComputedVendorTzIds.
     */
    private Set<String> vendorTzIds;

    @Override
    public Set<String> getAvailableTzIds() {
        // Not synchronized: concurrent first calls may each build and assign a set, all with the
        // same contents.
        if (vendorTzIds == null)
            vendorTzIds = getPreComputedVendorTzIds();
        return vendorTzIds;
    }

    @Override
    public boolean contains(String id) {
        // Matching is exact and case-sensitive, so "america/chicago" is not found. A null id
        // returns false, since the set holds no null.
        return getAvailableTzIds().contains(id);
    }

    @Override
    public TimeZone getTimeZone(String tzName) {
        // Thrown for every name, including IDs that contains accepts.
        throw new UnsupportedOperationException("No GMT offset info to build TimeZone");
    }

    private static Set<String> getPreComputedVendorTzIds() {
        // A linked set keeps insertion order, so iteration returns the 86 IDs in the order they
        // are added below.
        Set<String> vendorTzIds = Sets.newLinkedHashSet();
        // Entries are full Area/Location IDs such as America/Chicago. Abbreviations like CST and
        // offset forms like GMT-6 are absent, so contains rejects them.
        vendorTzIds.add("America/Adak");
        vendorTzIds.add("America/Anchorage");
        vendorTzIds.add("America/Anguilla");
        vendorTzIds.add("America/Antigua");
        vendorTzIds.add("America/Atikokan");
        vendorTzIds.add("America/Barbados");
        vendorTzIds.add("America/Blanc-Sablon");
        vendorTzIds.add("America/Boise");
        vendorTzIds.add("America/Cambridge_Bay");
        vendorTzIds.add("America/Cayman");
        vendorTzIds.add("America/Chicago");
        vendorTzIds.add("America/Coral_Harbour");
        vendorTzIds.add("America/Creston");
        vendorTzIds.add("America/Dawson_Creek");
        vendorTzIds.add("America/Denver");
        vendorTzIds.add("America/Detroit");
        vendorTzIds.add("America/Dominica");
        vendorTzIds.add("America/Edmonton");
        vendorTzIds.add("America/Fort_Nelson");
        vendorTzIds.add("America/Glace_Bay");
        vendorTzIds.add("America/Goose_Bay");
        vendorTzIds.add("America/Grand_Turk");
        vendorTzIds.add("America/Grenada");
        vendorTzIds.add("America/Halifax");
        // Sub-region IDs carry two slashes, as in America/Indiana/Knox, and match only in that
        // full form.
        vendorTzIds.add("America/Indiana/Indianapolis");
        vendorTzIds.add("America/Indiana/Knox");
        vendorTzIds.add("America/Indiana/Marengo");
        vendorTzIds.add("America/Indiana/Petersburg");
        vendorTzIds.add("America/Indiana/Tell_City");
        vendorTzIds.add("America/Indiana/Vevay");
        vendorTzIds.add("America/Indiana/Vincennes");
        vendorTzIds.add("America/Indiana/Winamac");
        vendorTzIds.add("America/Inuvik");
        vendorTzIds.add("America/Iqaluit");
        vendorTzIds.add("America/Jamaica");
        vendorTzIds.add("America/Juneau");
        vendorTzIds.add("America/Kentucky/Louisville");
        vendorTzIds.add("America/Kentucky/Monticello");
        vendorTzIds.add("America/Los_Angeles");
        vendorTzIds.add("America/Lower_Princes");
        vendorTzIds.add("America/Menominee");
        vendorTzIds.add("America/Metlakatla");
        vendorTzIds.add("America/Moncton");
        vendorTzIds.add("America/Montreal");
        vendorTzIds.add("America/Montserrat");
        vendorTzIds.add("America/Nassau");
        vendorTzIds.add("America/New_York");
        vendorTzIds.add("America/Nipigon");
        vendorTzIds.add("America/Nome");
        vendorTzIds.add("America/North_Dakota/Beulah");
        vendorTzIds.add("America/North_Dakota/Center");
        vendorTzIds.add("America/North_Dakota/New_Salem");
        vendorTzIds.add("America/Pangnirtung");
        vendorTzIds.add("America/Phoenix");
        vendorTzIds.add("America/Port_of_Spain");
        vendorTzIds.add("America/Puerto_Rico");
        vendorTzIds.add("America/Rainy_River");
        vendorTzIds.add("America/Rankin_Inlet");
        vendorTzIds.add("America/Regina");
        vendorTzIds.add("America/Resolute");
        vendorTzIds.add("America/Santo_Domingo");
        vendorTzIds.add("America/Sitka");
        vendorTzIds.add("America/St_Johns");
        vendorTzIds.add("America/St_Kitts");
        vendorTzIds.add("America/St_Lucia");
        vendorTzIds.add("America/St_Thomas");
        vendorTzIds.add("America/St_Vincent");
        vendorTzIds.add("America/Swift_Current");
        vendorTzIds.add("America/Thunder_Bay");
        vendorTzIds.add("America/Toronto");
        vendorTzIds.add("America/Tortola");
        vendorTzIds.add("America/Vancouver");
        vendorTzIds.add("America/Whitehorse");
        vendorTzIds.add("America/Winnipeg");
        vendorTzIds.add("America/Yakutat");
        vendorTzIds.add("America/Yellowknife");
        vendorTzIds.add("Atlantic/Bermuda");
        vendorTzIds.add("Pacific/Chuuk");
        vendorTzIds.add("Pacific/Guam");
        vendorTzIds.add("Pacific/Honolulu");
        vendorTzIds.add("Pacific/Kosrae");
        vendorTzIds.add("Pacific/Majuro");
        vendorTzIds.add("Pacific/Pago_Pago");
        vendorTzIds.add("Pacific/Palau");
        vendorTzIds.add("Pacific/Pohnpei");
        vendorTzIds.add("Pacific/Saipan");

        // Read-only wrapper: add or remove calls on the returned set throw
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(vendorTzIds);
    }

}
