package com.syratec.datamodel.entities.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.interfaces.UserValue;

import org.junit.jupiter.api.Test;

class UserTest {

    @Test
    void userWithoutProfileTakesTheLocaleOfAValueSetWithoutSession() {
        User user = new User(3L, "agent");
        UserValue value = new UserValue();
        value.setName("agent");
        value.setLocaleId(12L);

        user.setUserValue(null, value);

        assertEquals(Long.valueOf(12L), user.getUserValue().getLocaleId());
    }
}
