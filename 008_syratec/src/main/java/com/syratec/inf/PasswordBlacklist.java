package com.syratec.inf;

import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.util.DiffCollection;

import java.util.List;

/**
 * Checks passwords against a blacklist and maintains its entries. findMatches covers the normal
 * scope; findGlobalMatches covers only the global scope.
 */
public interface PasswordBlacklist {
    /**
     * Checks if the password is blacklisted.
     * @param password plain password typed by user
     * @return true if the password is blacklisted
     */
    public boolean isBlacklisted(String password);

    /**
     * Creates blacklist values
     */
    public BlacklistedPasswordValue create(BlacklistedPasswordValue value) throws PasswordBlacklistException;

    /**
     * Updates blacklist value
     */
    public BlacklistedPasswordValue update(BlacklistedPasswordValue value) throws PasswordBlacklistException;

    /**
     * Removes blacklist value
     */
    public BlacklistedPasswordValue remove(BlacklistedPasswordValue value) throws PasswordBlacklistException;

    /**
     * Gets all blacklist values
     */
    public List<BlacklistedPasswordValue> list();

    /**
     * Applies the given blacklist changes.
     * @param updates changes to apply
     * @return updated passwords
     */
    public List<BlacklistedPasswordValue> update(DiffCollection<BlacklistedPasswordValue> updates) throws PasswordBlacklistException;

    /**
     * Finds blacklist entries matching the password.
     */
    public List<BlacklistedPasswordValue> findMatches(String password);

    /**
     * Finds blacklist entries matching the password in the global scope.
     */
    public List<BlacklistedPasswordValue> findGlobalMatches(String password);
}
