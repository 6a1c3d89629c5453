/*
 * Checks the long key mapper: the numeric id "42" becomes the key 42 and back, while "jdoe" is
 * refused as BAD_REQUEST with a message naming the object kind and quoting the raw id.
 */
package com.syratec.ws.admin.rest.resources.crud.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class KeyMapperTest {

    @Test
    void userIdOfTheTicketPathMapsToTheServerKeyAndBadIdsAreBadRequests() {
        KeyMapper<Long> keys = KeyMapper.longKeyMapper();
        assertEquals(Long.valueOf(42), keys.toVccKey("42", RObjectKind.USER_TICKET));
        assertEquals("42", keys.toRestId(42L));

        RestAdminException e = assertThrows(RestAdminException.class, () -> keys.toVccKey("jdoe", RObjectKind.USER_TICKET));
        assertEquals(Response.Status.BAD_REQUEST, e.getStatus());
        assertEquals("Invalid id of USER_TICKET: 'jdoe'", e.getMessage());
    }
}
