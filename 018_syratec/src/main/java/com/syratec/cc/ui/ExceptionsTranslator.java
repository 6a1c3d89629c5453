/*
 * Wraps any Throwable in an Exception whose message is a localized UI string when the wrapped type
 * is one it recognizes, and otherwise is the wrapped throwable's own message. localizeMessage
 * tests the wrapped object against a fixed sequence of exception types and returns at the first
 * match. It uses constant strings, MessageFormat patterns filled from the exception's getters, a
 * visitor for auth-profile validation errors, or a comma-joined list for SAML configuration
 * causes. toString, the stack trace and printStackTrace are delegated to the wrapped throwable,
 * and getCause wraps the cause in turn so the whole chain is translated.
 */
package com.syratec.cc.ui;

import com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationExceptionVisitor;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.IncompleteCampaignData;
import com.syratec.cc.interfaces.InvalidIvrScheduleException;
import com.syratec.cc.interfaces.MaxQueueTimePromptNotSpecifiedException;
import com.syratec.cc.interfaces.OwnershipException;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.helper.VisitorResult;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.inf.interfaces.SAMLConfigIncorrectException;
import com.syratec.util.InvalidEmailException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Carries no message of its own, because the implicit super() passes nothing to Exception; every
 * visible property comes from the overrides below.
 */
public class ExceptionsTranslator extends Exception {
    /**
     * Translating an already wrapped exception still works: none of the type checks match this
     * class, so the fallback returns its already translated message.
     */
    private final Throwable throwable;

    /**
     * Only entry point, since the constructor is private; the result can be thrown or shown
     * wherever an Exception is expected.
     */
    public static Exception translate(Throwable throwable) {
        return new ExceptionsTranslator(throwable);
    }

    private ExceptionsTranslator(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String getLocalizedMessage() {
        String localizedMessage = localizeMessage();

        // A null from localizeMessage means the type is unrecognized or a switch fell to its
        // default, so the original text is used; an empty string is not null and is returned as
        // is.
        return localizedMessage != null ? localizedMessage : throwable.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        // Both message getters recompute the translation on every call; nothing is cached.
        String localizedMessage = localizeMessage();

        return localizedMessage != null ? localizedMessage : throwable.getMessage();
    }

    @Override
    public synchronized Throwable getCause() {
        // Each call builds a fresh wrapper around the cause, so callers walking the chain get
        // translated messages at every level and null at the end.
        return throwable.getCause() != null ? translate(throwable.getCause()) : null;
    }

    @Override
    public String toString() {
        return throwable.toString();
    }

    @Override
    public void printStackTrace() {
        // All three printStackTrace overloads print the wrapped throwable's trace, so output shows
        // the original type and frames.
        throwable.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream s) {
        throwable.printStackTrace(s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        throwable.printStackTrace(s);

    }

    /**
     * Returns the wrapped throwable's frames, not the ones captured when this wrapper was created.
     */
    @Override
    public StackTraceElement[] getStackTrace() {
        return throwable.getStackTrace();
    }

    /**
     * The first instanceof test that matches returns, so a type that is a subtype of an
     * earlier-checked class never reaches its own branch; a returned null signals fallback to the
     * raw message.
     */
    private String localizeMessage() {
        if (throwable instanceof MappingAlreadyExistException) {
            return Strings.TEXT_EXCEPTION_MAPPING_ALREADY_EXSIST;
        }

        if (throwable instanceof CRMMaxCustomFieldsException) {
            return Strings.TEXT_EXCEPTION_CRM_MAX_CUSTOM_FIELDS;
        }

        // Codes other than the two listed return null, so getMessage falls back to the raw
        // exception message.
        if (throwable instanceof IncompleteCampaignData) {
            switch (((IncompleteCampaignData) throwable).getCode()) {
                case NO_DNIS_SET_FOR_CAMPAIGN:
                    return Strings.TEXT_EXCEPTION_NO_DNIS_SET;
                case IVR_SCHEDULE_IS_EMPTY:
                    return Strings.TEXT_EXCEPTION_IVR_SCHEDULE_IS_EMPTY;
                default:
                    return null;
            }
        }

        if (throwable instanceof InvalidIvrScheduleException.ScheduleHasEntryWithProhibitedChannelTypes) {
            InvalidIvrScheduleException.ScheduleHasEntryWithProhibitedChannelTypes exception =
                    (InvalidIvrScheduleException.ScheduleHasEntryWithProhibitedChannelTypes) throwable;
            // MessageFormat fills {0} in the pattern with the argument; the same form is used for
            // each formatted message below.
            return MessageFormat.format(Strings.TEXT_EXCEPTION_IVR_SCHEDULE_CONTAINS_ENTRY_WITH_PROHIBITED_TYPE,
                    exception.getProhibitedChannelTypes());
        }

        if (throwable instanceof InvalidIvrScheduleException.ScheduleHasDisabledEntriesException) {
            InvalidIvrScheduleException.ScheduleHasDisabledEntriesException exception =
                    (InvalidIvrScheduleException.ScheduleHasDisabledEntriesException) throwable;
            return MessageFormat.format(Strings.TEXT_EXCEPTION_IVR_SCHEDULE_CONTAINS_DISABLED_ENTRIES,
                    exception.getDisabledEntryNames());
        }

        if (throwable instanceof InvalidIvrScheduleException.ScheduleHasDisabledChannelsInDefaultEntryException) {
            return Strings.TEXT_EXCEPTION_IVR_SCHEDULE_HAS_DISABLED_TEXT_CHANNELS_IN_DEFAULT_ENTRY;
        }

        if (throwable instanceof InvalidIvrScheduleException.NoDefaultScheduleEntryException) {
            return Strings.TEXT_EXCEPTION_IVR_SCHEDULE_HAS_NO_DEFAULT_ENTRY;
        }

        if (throwable instanceof MaxQueueTimePromptNotSpecifiedException) {
            return Strings.TEXT_EXCEPTION_MAX_QUEUE_TIME_PROMPT_NOT_SPECIFIED;
        }

        // Both codes put the offending address into the message; for example, an EMAIL_TOO_LONG
        // code with address x yields the too-long pattern with x in place of {0}.
        if (throwable instanceof InvalidEmailException) {
            InvalidEmailException exception = (InvalidEmailException) throwable;
            switch (exception.getCode()) {
                case EMAIL_TOO_LONG:
                    return MessageFormat.format(Strings.TEXT_EXCEPTION_EMAIL_TOO_LONG, exception.getEmail());
                case INVALID_EMAIL:
                    return MessageFormat.format(Strings.TEXT_EXCEPTION_INVALID_EMAIL, exception.getEmail());
                default:
                    return null;
            }
        }

        if (throwable instanceof OwnershipException) {
            return handleOwnershipException((OwnershipException) throwable);
        }

        if (throwable instanceof AccessDeniedException) {
            return handleAccessDeniedException((AccessDeniedException) throwable);
        }

        if (throwable instanceof AuthProfileValidationException) {
            return handleAuthProfileValidation((AuthProfileValidationException) throwable);
        }

        if (throwable instanceof AuthProfileDoesNotExistException) {
            return MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_ID_NOT_FOUND_FMT,
                    ((AuthProfileDoesNotExistException) throwable).getProfileId());
        }

        // Only the from-after-to code has its own string; every other code reuses the translated
        // message of the wrapped cause, so a recognized cause type is localized and an
        // unrecognized one shows its plain message.
        if (throwable instanceof Five9AccessIncorrectSettingsException) {
            Five9AccessIncorrectSettingsException exception = (Five9AccessIncorrectSettingsException) throwable;
            if (exception.getCode() == Five9AccessIncorrectSettingsException.Cause.DATETIME_FROM_BEFORE_TO) {
                return Strings.TEXT_EXCEPTION_INCORRECT_F9ACCESS_SETTINGS_FROM_GR_TO;
            }

            return translate(exception.getCause()).getMessage();
        }

        if (throwable instanceof SAMLConfigIncorrectException) {
            SAMLConfigIncorrectException exception = (SAMLConfigIncorrectException) throwable;
            // Overload resolution picks the static String translate(SAMLConfigIncorrectException)
            // here, since it is more specific than translate(Throwable).
            return translate(exception);
        }

        return null;
    }

    /**
     * Builds one message per recognized cause, each formatted with the same e.getSource() value,
     * and joins them with a comma and a line break. For causes INCORRECT_ALIAS_NAME then
     * DUPLICATE_ISSUER_URL the result is the alias message, the separator, then the issuer
     * message. An empty cause list gives an empty string, which getMessage returns instead of
     * falling back.
     */
    private static String translate(final SAMLConfigIncorrectException e) {
        StringBuilder result = new StringBuilder();

        boolean first = true;
        for (SAMLConfigIncorrectException.Cause cause : e.getCauses()) {
            final String str;

            switch (cause) {
                case INCORRECT_ALIAS_NAME:
                    str = MessageFormat.format(Messages.ERR_INCORRECT_ALIAS_NAME, e.getSource());
                    break;
                case INCORRECT_ISSUER_URL:
                    str = MessageFormat.format(Messages.ERR_INCORRECT_ISSUER, e.getSource());
                    break;
                case INCORRECT_VALID_UNTIL_DATE:
                    str = MessageFormat.format(Messages.ERR_INCORRECT_VALID_UNTIL_DATE, e.getSource());
                    break;
                case INCORRECT_POST_URL:
                    str = MessageFormat.format(Messages.ERR_INCORRECT_POST_URL, e.getSource());
                    break;
                case INCORRECT_REDIRECT_URL:
                    str = MessageFormat.format(Messages.ERR_INCORRECT_REDIRECT_URL, e.getSource());
                    break;
                case INCORRECT_VALUE:
                    str = MessageFormat.format(Messages.ERR_INCORRECT_VALUE, e.getSource());
                    break;
                case DUPLICATE_ALIAS_NAME:
                    str = MessageFormat.format(Messages.ERR_DUPLICATE_ALIAS_NAME, e.getSource());
                    break;
                case DUPLICATE_ISSUER_URL:
                    str = MessageFormat.format(Messages.ERR_DUPLICATE_ISSUER_URL, e.getSource());
                    break;
                case DUPLICATE_ISSUER_URL_ANOTHER_DOMAIN:
                    // The only cause that ignores getSource and uses a fixed string.
                    str = XStrings.ERR_DUPLICATE_SAML_ISSUER;
                    break;
                // An unlisted cause is skipped before the separator logic, so it adds neither text
                // nor a stray comma.
                default:
                    continue;
            }

            // first stays true until a message is appended, so the separator goes only between
            // messages and never before the first.
            if (!first) {
                result.append(",\n");
            }
            result.append(str);
            first = false;
        }

        return result.toString();
    }

    /**
     * Double dispatch: visit calls the accept overload for the concrete subclass, which stores its
     * message, and getResult then reads it.
     */
    private static String handleAuthProfileValidation(final AuthProfileValidationException e) {
        AuthProfileValidationErrorTranslator translator = new AuthProfileValidationErrorTranslator();
        e.visit(translator);
        return translator.getResult();
    }

    /**
     * Checks the four known subclasses; any other OwnershipException yields null and so the raw
     * message.
     */
    private static String handleOwnershipException(OwnershipException e) {
        if (e instanceof OwnershipException.OwnerDoesNotHaveAllPermissionsException) {
            return Strings.TEXT_EXCEPTION_OWNER_DOES_NOT_HAVE_ENOUGH_PERMISSIONS;
        } else if (e instanceof OwnershipException.OwnerIsNotDefinedOwnershipException) {
            return Strings.TEXT_EXCEPTION_OWNER_MUST_BE_DEFINED;
        } else if (e instanceof OwnershipException.OwnershipAlreadyExistsException) {
            return Strings.TEXT_EXCEPTION_OWNER_ALREADY_EXISTS;
        } else if (e instanceof OwnershipException.OwnershipNotFoundException) {
            return Strings.TEXT_EXCEPTION_OWNERSHIP_NOT_FOUND;
        }

        return null;
    }

    /**
     * Pattern arguments are positional, with {0} the entity type, {1} the permission and {2} the
     * role, so reordering them changes the text.
     */
    private static String handleAccessDeniedException(final AccessDeniedException accessDeniedException) {
        return MessageFormat.format(Strings.TEXT_EXCEPTION_OWNED_OBJECT_ACCESS_DENIED,
                accessDeniedException.getEntityId().getType(),
                accessDeniedException.getPermission(),
                accessDeniedException.getRole());
    }

    /**
     * One accept overload per validation error subclass; each sets a single string result, either
     * a constant or a pattern filled with the offending value such as a name, length or URL.
     */
    private static class AuthProfileValidationErrorTranslator extends VisitorResult<String>
            implements AuthProfileValidationExceptionVisitor {

        @Override
        public void accept(AuthProfileValidationException.InvalidCharsInProfileNameException e) {
            // Fills {0} with the profile name and {1} with the string of rejected characters.
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_NAME_HAS_INVALID_CHARS_FMT,
                    e.getProfileName(),
                    e.getInvalidCharsStr()));
        }

        @Override
        public void accept(AuthProfileValidationException.AuthProfileAlreadyExistsException e) {
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_ALREADY_EXISTS_FMT, e.getProfileName()));
        }

        @Override
        public void accept(AuthProfileValidationException.EmptyAuthProfileNameException ignored) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_EMPTY_NAME);
        }

        @Override
        public void accept(AuthProfileValidationException.NameCannotExceedException e) {
            // {0} is the maximum allowed length.
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_NAME_CANNOT_EXCEED_FMT,
                    e.getMaxLength()));
        }

        @Override
        public void accept(AuthProfileValidationException.AuthProfileIsInUseException e) {
            // Fills {0} with the owner type's name and {1} with the ids of the owning objects.
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_IS_IN_USE_FMT,
                    e.getOwnerObjectType().getName(), e.getOwnerObjectIds()));
        }

        @Override
        public void accept(AuthProfileValidationException.AuthProfileUsedByDomainSettingsException e) {
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_USED_BY_DOMAIN_SETTINGS,
                    e.getProfileName()));
        }

        @Override
        public void accept(AuthProfileValidationException.JwtKeyStore.KeyStoreAndPrivateKeyPasswordsEmptyException e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_KEYSTORE_PASSWORDS_EMPTY);
        }

        @Override
        public void accept(AuthProfileValidationException.JwtKeyStore.KeyStoreContentsEmptyException e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_KEYSTORE_CONTENT_EMPTY);
        }

        @Override
        public void accept(AuthProfileValidationException.JwtKeyStore.KeyStoreContentsNotBase64Exception e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_KEYSTORE_CONTENT_NOT_BASE64_ENCODED);
        }

        @Override
        public void accept(AuthProfileValidationException.AuthProfileValueTooBigToPersist e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_TOO_BIG_TO_PERSIST);
        }

        @Override
        public void accept(AuthProfileValidationException.Basic.InvalidCharsetNameException e) {
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_BASIC_BAD_CHARSET_FMT,
                    e.getCharsetName()));
        }

        @Override
        public void accept(AuthProfileValidationException.ClientCredentials.EmptyUrlException ignored) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_CLIENT_CRED_EMPTY_URL);
        }

        @Override
        public void accept(AuthProfileValidationException.ClientCredentials.BadUrlException e) {
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_CLIENT_CRED_BAD_URL_FMT, e.getUrl()));
        }

        @Override
        public void accept(AuthProfileValidationException.Jwt.CustomClaimTypeNameIsRegisteredException e) {
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_CUSTOM_CLAIM_TYPE_NAME_IS_REGISTERED_FMT,
                    e.getClaimType()));
        }

        @Override
        public void accept(AuthProfileValidationException.Jwt.CustomClaimTypeEmptyException e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_EMPTY_CUSTOM_CLAIM_TYPE);
        }

        @Override
        public void accept(AuthProfileValidationException.Jwt.CustomClaimValueEmptyException e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_EMPTY_CUSTOM_CLAIM_VALUE);
        }

        @Override
        public void accept(AuthProfileValidationException.Jwt.CustomClaimTypeAlreadyExistsException e) {
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_CUSTOM_CLAIM_TYPE_ALREADY_DEFINED_FMT,
                    e.getClaimType()));
        }

        @Override
        public void accept(AuthProfileValidationException.Jwt.EmptyAudienceException e) {
            setResult(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_EMPTY_AUDIENCE);
        }

        @Override
        public void accept(AuthProfileValidationException.Jwt.BadAudienceUrlException e) {
            // Fills {0} with the audience value that failed.
            setResult(MessageFormat.format(Strings.TEXT_EXCEPTION_AUTH_PROFILE_JWT_BAD_AUDIENCE_URL_FMT,
                    e.getAudience()));
        }
    }
}
