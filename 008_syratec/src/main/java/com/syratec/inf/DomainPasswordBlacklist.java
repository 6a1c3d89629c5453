/*
 * Checks passwords against a global blacklist and a per-domain blacklist, and lets callers create,
 * update, remove and list the domain's own entries. Each list holds exact entries and regexp
 * patterns. isBlacklisted tries the global exact and pattern checks first and queries the domain
 * tables only when neither matches. Pattern checks are skipped while regexp matching is disabled
 * in configuration, a flag cached for 30 seconds. Every write goes through validate. create also
 * enforces a per-match-type size limit resolved from domain config, then global config, then
 * built-in defaults. The diff-based update applies removals, additions and updates inside one
 * transaction and returns the refreshed domain list.
 */
package com.syratec.inf;

import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocal;
import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocalHome;
import com.syratec.datamodel.Transaction;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BlacklistedPasswordLocal;
import com.syratec.inf.interfaces.BlacklistedPasswordLocalHome;
import com.syratec.inf.interfaces.BlacklistedPasswordMatchType;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.inf.interfaces.PasswordBlacklistException.Reason;
import com.syratec.inf.interfaces.PasswordBlacklistSizeLimitException;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.util.DiffCollection;
import com.google.re2j.Pattern;
import com.google.re2j.PatternSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.syratec.inf.interfaces.BlacklistedPasswordMatchType.EXACT;
import static com.syratec.inf.interfaces.BlacklistedPasswordMatchType.REGEXP;
import static com.syratec.inf.interfaces.PasswordBlacklistException.Reason.DUPLICATE_VALUE;
import static com.syratec.inf.interfaces.PasswordBlacklistException.Reason.FAILED_TO_CREATE;
import static com.syratec.inf.interfaces.PasswordBlacklistException.Reason.FAILED_TO_REMOVE;
import static com.syratec.inf.interfaces.PasswordBlacklistException.Reason.FAILED_TO_UPDATE;
import static com.syratec.inf.interfaces.PasswordBlacklistException.Reason.INVALID_VALUE;
import static com.syratec.inf.interfaces.PasswordBlacklistException.Reason.NOT_FOUND;
import static com.google.common.base.Strings.isNullOrEmpty;
import static com.google.common.base.Suppliers.memoizeWithExpiration;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static java.util.stream.Collectors.toList;

public class DomainPasswordBlacklist implements PasswordBlacklist {
    private static final Logger log = LoggerFactory.getLogger(DomainPasswordBlacklist.class);

    /**
     * Root name shared by the global and domain-specific config objects built in the public
     * constructor.
     */
    static final String VCC_CONFIG_ROOT = "com.syratec.inf.DomainPasswordBlacklist";
    static final Supplier<VccConfigLocalHome> READ_ONLY_VCCCONFIG = () -> LocalHomes.getVccConfigHome(false);
    /**
     * Prefix joined with the match type's enum name to form the size-limit key, e.g.
     * "SizeLimit.EXACT" or "SizeLimit.REGEXP".
     */
    static final String PROP_LIST_SIZE_LIMIT = "SizeLimit.";
    /**
     * Fallback limit for every match type other than EXACT when neither config sets one.
     */
    static final int DEF_SIZE_LIMIT = 1000;
    static final int DEF_EXACT_MATCH_SIZE_LIMIT = 100000;
    /**
     * Boolean key; a domain value overrides the global one, and both default to false.
     */
    static final String PROP_REGEXP_DISABLED = "RegexpDisabled";

    private final BlacklistedPasswordLocalHome globalLH;
    private final Long domainId;
    private final DomainBlacklistedPasswordLocalHome domainLH;
    private final Supplier<Transaction> transactionFactory;
    /**
     * Caches the regexp-disabled flag so config is read at most once per 30 seconds, which means a
     * config change can take up to that long to apply. The supplier runs lazily on first get,
     * after the constructor has set both config fields.
     */
    private final Supplier<Boolean> isRegexpDisabled = memoizeWithExpiration(this::isRegexpDisabled, 30, TimeUnit.SECONDS);
    private final VccConfig globalConfig;
    private final VccConfig domainVccConfig;
    /**
     * Pattern::matches compiles the pattern on every call and requires the whole password to
     * match, not just a substring.
     */
    private final BiFunction<String, CharSequence, Boolean> regexpMatcher = Pattern::matches;

    public DomainPasswordBlacklist(@NonNull BlacklistedPasswordLocalHome globalLH,
                                   @NonNull Long domainId,
                                   @NonNull DomainBlacklistedPasswordLocalHome domainLH,
                                   @NonNull Supplier<Transaction> transactionFactory) {
        this(globalLH,
             domainId,
             domainLH,
             transactionFactory,
             new VccConfig(VCC_CONFIG_ROOT, READ_ONLY_VCCCONFIG),
             VccConfig.createDomainSpecificConfig(VCC_CONFIG_ROOT, domainId, READ_ONLY_VCCCONFIG));
    }

    @Override
    public boolean isBlacklisted(String password) {
        // Short-circuits in order: global exact lookup, then global patterns, then the domain
        // tables.
        boolean isGloballyBlacklisted = hasGlobalExactMatch(password) || hasGlobalPatternMatch(password);
        return isGloballyBlacklisted || isBlacklistedOnDomainLevel(password);
    }

    /**
     * Only the domain-level lookup is guarded; exceptions from the global checks in isBlacklisted
     * propagate unchanged.
     */
    private boolean isBlacklistedOnDomainLevel(String password) {
        try {
            return hasExactMatch(password) || hasPatternMatch(password);
        } catch (RuntimeException e) {
            // Detection depends on the message text, so a wrapping exception whose message lacks
            // that class name is rethrown.
            if (e.getMessage() != null && e.getMessage().contains("org.hibernate.exception.SQLGrammarException")) {
                // SQL grammar errors are logged and treated as not blacklisted
                log.info("", e);
                return false;
            }
            throw e;
        }
    }

    private boolean hasGlobalExactMatch(String password) {
        return globalLH.hasExactMatch(password);
    }

    private boolean hasGlobalPatternMatch(String password) {
        // A cached true disables pattern matching, so only exact entries can blacklist a password.
        // TRUE.equals also treats a null from the supplier as enabled.
        if (TRUE.equals(isRegexpDisabled.get())) {
            return false;
        }

        long start = System.nanoTime();
        // anyMatch stops at the first matching pattern; a pattern that throws while matching
        // counts as a non-match via patternPredicate.
        boolean result = globalLH.getPatterns().stream()
            .anyMatch(patternPredicate(password));
        long elapsed = System.nanoTime() - start;
        log.debug("Global blacklist pattern matching took {} ns", elapsed);
        return result;
    }

    private boolean hasExactMatch(String password) {
        return domainLH.hasExactMatch(domainId, password);
    }

    private boolean hasPatternMatch(String password) {
        if (TRUE.equals(isRegexpDisabled.get())) {
            return false;
        }

        long start = System.nanoTime();
        boolean result = domainLH.getPatterns(domainId).stream()
            .anyMatch(patternPredicate(password));
        long elapsed = System.nanoTime() - start;
        log.debug("Domain blacklist pattern matching took {} ns", elapsed);
        return result;
    }

    @Override
    public BlacklistedPasswordValue create(@NonNull BlacklistedPasswordValue value) throws PasswordBlacklistException {
        // The size check runs before validation, so a full list reports a size-limit error even
        // for a duplicate or invalid value. With the default limit and 1000 REGEXP entries stored,
        // 1000 >= 1000 rejects the next REGEXP entry, while EXACT entries are still accepted up to
        // 100000.
        int sizeLimit = getSizeLimit(value.getMatchType());
        if (domainLH.countByMatchType(domainId, value.getMatchType()) >= sizeLimit) {
            throw new PasswordBlacklistSizeLimitException(sizeLimitMsg(sizeLimit), sizeLimit, value);
        }

        validate(value);

        try {
            // Only runtime failures during persistence become FAILED_TO_CREATE; errors from
            // validate are thrown before this try.
            return domainLH.create(domainId, value).getValue();
        } catch (RuntimeException e) {
            throw newPasswordBlacklistException(failedToCreateMsg(value), FAILED_TO_CREATE, value, e);
        }
    }

    @Override
    public BlacklistedPasswordValue update(@NonNull BlacklistedPasswordValue value) throws PasswordBlacklistException {
        // Validation runs before the ownership check, so bad input is reported as INVALID_VALUE or
        // DUPLICATE_VALUE even for an id outside this domain.
        validate(value);

        try {
            // isOwnEntry compares against the ids in this domain's list, so an id outside that
            // list is rejected before any record is loaded.
            if (!isOwnEntry(value)) {
                throw new PasswordBlacklistException(failedToUpdateMsg(value), NOT_FOUND, value);
            }
            DomainBlacklistedPasswordLocal local = domainLH.findByPrimaryKey(value.getId());
            local.setValue(value);
            return local.getValue();
        } catch (ObjectNotFoundException e) {
            throw newPasswordBlacklistException(failedToUpdateMsg(value), NOT_FOUND, value, e);
        } catch (RuntimeException e) {
            throw newPasswordBlacklistException(failedToUpdateMsg(value), FAILED_TO_UPDATE, value, e);
        }
    }

    @Override
    public BlacklistedPasswordValue remove(@NonNull BlacklistedPasswordValue value) throws PasswordBlacklistException {
        try {
            if (!isOwnEntry(value)) {
                throw new PasswordBlacklistException(failedToRemoveMsg(value), NOT_FOUND, value);
            }
            DomainBlacklistedPasswordLocal local = domainLH.findByPrimaryKey(value.getId());
            local.remove();
            // The returned value is read from the entity object after remove() has run on it.
            return local.getValue();
        } catch (ObjectNotFoundException e) {
            throw newPasswordBlacklistException(failedToRemoveMsg(value), NOT_FOUND, value, e);
        } catch (RemoveException | RuntimeException e) {
            throw newPasswordBlacklistException(failedToRemoveMsg(value), FAILED_TO_REMOVE, value, e);
        }
    }

    /**
     * Logs the cause but does not attach it to the returned exception, which carries only the
     * message, reason and offending value.
     */
    private static PasswordBlacklistException newPasswordBlacklistException(String msg,
                                                                           Reason reason,
                                                                           BlacklistedPasswordValue origin,
                                                                           Throwable cause) {
        log.error(msg, cause);
        return new PasswordBlacklistException(msg, reason, origin);
    }

    @Override
    public List<BlacklistedPasswordValue> update(DiffCollection<BlacklistedPasswordValue> diff) throws PasswordBlacklistException {
        // The transaction is closed by try-with-resources whether or not commit was reached.
        try (
            Transaction t = transactionFactory.get()
        ) {
            // Removals run first, so entries dropped in the same diff can free room under the size
            // limit before the additions are counted.
            for (BlacklistedPasswordValue removed : diff.getRemoved()) {
                remove(removed);
            }
            for (BlacklistedPasswordValue added : diff.getAdded()) {
                create(added);
            }
            for (BlacklistedPasswordValue updated : diff.getUpdated()) {
                update(updated);
            }

            // Reached only when every remove, create and update in the diff finished without
            // throwing.
            t.commit();
        } catch (RuntimeException e) {
            log.error("Unexpected exception while updating domain password blacklist", e);
            // Runtime failures are rewrapped with only their message text and no reason or origin
            // value.
            throw new PasswordBlacklistException("Failed to update domain password blacklist: " + e.getMessage());
        }

        // Read after the transaction block closes, so callers get the stored state rather than an
        // echo of the diff.
        return list();
    }

    @Override
    public List<BlacklistedPasswordValue> list() {
        return domainLH.findByDomainId(domainId);
    }

    @Override
    public List<BlacklistedPasswordValue> findGlobalMatches(String password) {
        // Returns the global exact match, if any, followed by matching global patterns. Unlike
        // isBlacklisted, this path does not check the regexp-disabled flag.
        ArrayList<BlacklistedPasswordValue> result = new ArrayList<>();
        result.addAll(findGlobalExactMatches(password));
        result.addAll(findGlobalPatternMatches(password));
        return result;
    }

    @Override
    public List<BlacklistedPasswordValue> findMatches(String password) {
        ArrayList<BlacklistedPasswordValue> result = new ArrayList<>();
        result.addAll(findExactMatches(password));
        result.addAll(findPatternMatches(password));
        return result;
    }

    private List<BlacklistedPasswordValue> findGlobalExactMatches(String password) {
        try {
            // The exact entry is looked up by the EXACT match-type id, with the password as the
            // pattern. ObjectNotFoundException means there is no entry; any other FinderException
            // is logged and also yields an empty list.
            BlacklistedPasswordLocal local = globalLH.findByMatchTypeIdAndPattern(EXACT.getId(), password);
            return singletonList(local.getValue());
        } catch (ObjectNotFoundException e) {
            return emptyList();
        } catch (FinderException e) {
            log.error("", e);
            return emptyList();
        }
    }

    private List<BlacklistedPasswordValue> findGlobalPatternMatches(String password) {
        // Each matching pattern string is looked up again to return the full stored record. If
        // that lookup fails, a bare REGEXP value holding only the pattern is returned instead.
        return globalLH.getPatterns().stream()
            .filter(patternPredicate(password))
            .map(pattern -> {
                BlacklistedPasswordValue value = new BlacklistedPasswordValue(pattern, REGEXP);
                try {
                    BlacklistedPasswordLocal local = globalLH.findByMatchTypeIdAndPattern(value.getMatchType().getId(), value.getPattern());
                    return local.getValue();
                } catch (FinderException e) {
                    log.error("", e);
                }
                return value;
            })
            .collect(toList());
    }

    private List<BlacklistedPasswordValue> findExactMatches(String password) {
        // findByValue returns null when there is no matching domain entry, which yields an empty
        // list.
        DomainBlacklistedPasswordLocal local = domainLH.findByValue(domainId,
                                                                    new BlacklistedPasswordValue(password, EXACT));
        return local != null
            ? singletonList(local.getValue())
            : emptyList();
    }

    private List<BlacklistedPasswordValue> findPatternMatches(String password) {
        return domainLH.getPatterns(domainId).stream()
            .filter(patternPredicate(password))
            .map(pattern -> {
                BlacklistedPasswordValue value = new BlacklistedPasswordValue(pattern, REGEXP);
                // Same fallback as the global version, but triggered by a null result instead of a
                // FinderException.
                DomainBlacklistedPasswordLocal local = domainLH.findByValue(domainId, value);
                return local != null
                    ? local.getValue()
                    : value;
            })
            .collect(toList());
    }

    private void validate(BlacklistedPasswordValue value) throws PasswordBlacklistException {
        // The duplicate check comes first, and the exception carries the stored entry as its
        // origin rather than the submitted value.
        DomainBlacklistedPasswordLocal duplicate = domainLH.findByValue(domainId, value);
        if (duplicate != null) {
            throw new PasswordBlacklistException(duplicateMsg(duplicate.getValue()), DUPLICATE_VALUE, duplicate.getValue());
        }

        // A null or empty pattern also fails here, although the message mentions only length. A
        // 250-character pattern passes; one of 251 characters is rejected.
        if (isNullOrEmpty(value.getPattern()) || value.getPattern().length() > 250) {
            throw new PasswordBlacklistException("Pattern too long: max length is 250", INVALID_VALUE, value);
        }

        try {
            // Only REGEXP values are compiled; an exact value passes with any content of 1 to 250
            // characters.
            if (value.getMatchType() == REGEXP) {
                Pattern.compile(value.getPattern());
            }
        } catch (PatternSyntaxException e) {
            throw new PasswordBlacklistException("Syntax error in regexp pattern: " + value.getPattern(), INVALID_VALUE, value, e);
        }
    }

    /**
     * Scans the domain's full list on each call. Objects.equals makes a null id match any listed
     * entry whose id is also null.
     */
    private boolean isOwnEntry(BlacklistedPasswordValue value) {
        return list().stream().anyMatch(v -> Objects.equals(v.getId(), value.getId()));
    }

    /**
     * The returned predicate keeps the password. Any runtime exception while compiling or matching
     * a stored pattern is logged at debug and counts as no match, so one bad pattern cannot abort
     * a whole check.
     */
    private Predicate<String> patternPredicate(String password) {
        return pattern -> {
            try {
                return regexpMatcher.apply(pattern, password);
            } catch (RuntimeException e) {
                log.debug("Failed to check if password matches pattern \"{}\": {}", pattern, e.getMessage());
                return false;
            }
        };
    }

    /**
     * Lookup order is domain property, then global property, then default. For REGEXP with nothing
     * set the limit is 1000; with a global SizeLimit.REGEXP=500 and no domain value it is 500;
     * with a domain value of 200 it is 200.
     */
    private int getSizeLimit(BlacklistedPasswordMatchType matchType) {
        int globalDefault = matchType == EXACT
            ? DEF_EXACT_MATCH_SIZE_LIMIT
            : DEF_SIZE_LIMIT;
        String propertyName = PROP_LIST_SIZE_LIMIT + matchType.name();
        int globalLimit = globalConfig.getIntProperty(propertyName, globalDefault);
        return domainVccConfig.getIntProperty(propertyName, globalLimit);
    }

    /**
     * Same domain-over-global chain as getSizeLimit, ending in false.
     */
    private boolean isRegexpDisabled() {
        boolean isGloballyDisabled = globalConfig.getBooleanProperty(PROP_REGEXP_DISABLED, false);
        return domainVccConfig.getBooleanProperty(PROP_REGEXP_DISABLED, isGloballyDisabled);
    }

    private static String failedToCreateMsg(BlacklistedPasswordValue value) {
        return format("Failed to create domain blacklist record: pattern=%s, match_type=%s",
                      value.getPattern(),
                      value.getMatchType());
    }

    private static String failedToUpdateMsg(BlacklistedPasswordValue value) {
        // When getId() returns null, %d prints "null" instead of failing, so messages work for
        // values that were never stored.
        return format("Failed to update domain blacklist record: id=%d, pattern=%s, match_type=%s",
                      value.getId(),
                      value.getPattern(),
                      value.getMatchType());
    }

    private static String duplicateMsg(BlacklistedPasswordValue value) {
        return format("Duplicate domain blacklist record: id=%d", value.getId());
    }

    private static String failedToRemoveMsg(BlacklistedPasswordValue value) {
        return format("Failed to remove domain blacklist record: id=%d", value.getId());
    }

    private static String sizeLimitMsg(int limit) {
        return format("Size limit of %d entries exceeded", limit);
    }

    /**
     * Package-private constructor that takes explicit config objects; the public constructor
     * builds them and delegates here.
     */
    DomainPasswordBlacklist(BlacklistedPasswordLocalHome globalLH,
                            Long domainId,
                            DomainBlacklistedPasswordLocalHome domainLH,
                            Supplier<Transaction> transactionFactory,
                            VccConfig globalConfig,
                            VccConfig domainVccConfig) {
        this.globalLH = globalLH;
        this.domainId = domainId;
        this.domainLH = domainLH;
        this.transactionFactory = transactionFactory;
        this.globalConfig = globalConfig;
        this.domainVccConfig = domainVccConfig;
    }
}
