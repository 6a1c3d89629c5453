/*
 * Declares add, update and delete operations, each keyed by a long id, for five correction
 * mappings: phone prefix to time zone, region to time zone, postcode to time zone, postcode to
 * region, and phone prefix to region. Update methods take the new values for the entry with that
 * id; delete takes only the id.
 */
package com.syratec.cc.geo.search.interfaces;

public interface CorrectionTablesUpdater {
    void addPhoneTz(final long id, final String e164PhonePrefix, final long tzId);

    void updatePhoneTz(final long id, final String newE164PhonePrefix, final long newTzId);

    void deletePhoneTz(final long id);

    void addRegionTz(long id, String region, long tzId);

    void updateRegionTz(long id, String newRegion, long newTzId);

    void deleteRegionTz(long id);

    void addPostcodeTz(long id, String postcode, long tzId);

    void updatePostcodeTz(long id, String newPostcode, long newTzId);

    void deletePostcodeTz(long id);

    void addPostcodeRegion(long id, String postcode, String region);

    void updatePostcodeRegion(long id, String newPostcode, String newRegion);

    void deletePostcodeRegion(long id);

    void addPhoneRegion(long id, String e164PhonePrefix, String region);

    void updatePhoneRegion(long id, String newE164PhonePrefix, String newRegion);

    void deletePhoneRegion(long id);
}
