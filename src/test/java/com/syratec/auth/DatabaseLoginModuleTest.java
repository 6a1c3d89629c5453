package com.syratec.auth;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DatabaseLoginModuleTest {

    @Test
    void expiredAccountIsRefusedBeforeExpiredPassword() {
        long now = System.currentTimeMillis();
        DatabaseLoginModule.UserInfo both = new DatabaseLoginModule.UserInfo(1L, "h", 5L, now - 1000, now - 1000);
        UserLoginException e = assertThrows(UserLoginException.class,
                () -> DatabaseLoginModule.checkExpiration("u", both, now));
        assertEquals(UserLoginException.ErrorCode.USER_EXPIRED, e.getErrorCode());

        DatabaseLoginModule.UserInfo pwd = new DatabaseLoginModule.UserInfo(1L, "h", 5L, 0L, now - 1000);
        e = assertThrows(UserLoginException.class, () -> DatabaseLoginModule.checkExpiration("u", pwd, now));
        assertEquals(UserLoginException.ErrorCode.PASSWORD_EXPIRED, e.getErrorCode());

        DatabaseLoginModule.UserInfo valid = new DatabaseLoginModule.UserInfo(1L, "h", 5L, now + 1000, null);
        assertDoesNotThrow(() -> DatabaseLoginModule.checkExpiration("u", valid, now));
    }
}
