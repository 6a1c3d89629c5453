/*
 * Defines the checked exceptions raised when an auth profile's settings are rejected. Each
 * concrete type fixes its own message text, and most keep the offending value for a getter.
 * Callers build instances through static factory methods. Handlers branch on the concrete kind by
 * calling visit with an AuthProfileValidationExceptionVisitor, and every concrete class answers
 * with visitor.accept(this), so no instanceof chain is needed. The nested holder classes Basic,
 * ClientCredentials, Jwt and JwtKeyStore group errors by profile flow and have private
 * constructors, so they serve only as namespaces.
 */
package com.syratec.cc.conf.auth.validation.error;

import com.syratec.cc.objects.ObjectType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extends Exception rather than RuntimeException, so every method that lets one of these escape
 * must declare it or catch it.
 */
public abstract class AuthProfileValidationException extends Exception {
    /**
     * The constructor is protected so that only the subclasses below create instances. The message
     * passed in is what getMessage returns.
     */
    protected AuthProfileValidationException(String message) {
        super(message);
    }

    /**
     * Each concrete subclass implements this as visitor.accept(this), where this has the
     * subclass's static type, so Java picks the accept overload for that exact type at compile
     * time. A new subclass therefore needs a visit body of its own, and the visitor needs an
     * overload that matches it.
     */
    public abstract void visit(AuthProfileValidationExceptionVisitor visitor);

    /**
     * An abstract grouping with no visit body, so one catch of this type handles every
     * name-related rejection below it.
     */
    public static abstract class InvalidAuthProfileNameException extends AuthProfileValidationException {
        protected InvalidAuthProfileNameException(String message) {
            super(message);
        }
    }

    public static class InvalidCharsInProfileNameException extends InvalidAuthProfileNameException {
        private final String profileName;
        private final String invalidCharsStr;

        public InvalidCharsInProfileNameException(String profileName, String invalidCharsStr) {
            // The invalid characters are appended straight after the colon with no space. For
            // example, profile "a/b" with invalidCharsStr "/" gives "Profile name 'a/b' contains
            // invalid characters. Invalid characters are:/".
            super("Profile name '" + profileName + "' contains invalid characters. Invalid characters are:"
                    + invalidCharsStr);
            this.profileName = profileName;
            this.invalidCharsStr = invalidCharsStr;
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }

        public String getProfileName() {
            return profileName;
        }

        public String getInvalidCharsStr() {
            return invalidCharsStr;
        }
    }

    /**
     * Unlike most factories here, this one returns the base type. A caller that needs
     * getProfileName or getInvalidCharsStr must cast or go through visit.
     */
    public static AuthProfileValidationException invalidCharsInProfileName(String profileName, String invalidCharsStr) {
        return new InvalidCharsInProfileNameException(profileName, invalidCharsStr);
    }

    /**
     * This is a subtype of InvalidAuthProfileNameException, so a catch for name errors also
     * catches a duplicate name.
     */
    public static class AuthProfileAlreadyExistsException extends InvalidAuthProfileNameException {
        private final String profileName;

        public AuthProfileAlreadyExistsException(String profileName) {
            super("Auth profile '" + profileName + "' already exists");
            this.profileName = profileName;
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }

        public String getProfileName() {
            return profileName;
        }
    }

    public static AuthProfileAlreadyExistsException authProfileAlreadyExists(String profileName) {
        return new AuthProfileAlreadyExistsException(profileName);
    }

    /**
     * The message is taken as a parameter, but the factory below always passes the same fixed
     * text.
     */
    public static class EmptyAuthProfileNameException extends InvalidAuthProfileNameException {
        public EmptyAuthProfileNameException(String msg) {
            super(msg);
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }
    }

    public static EmptyAuthProfileNameException emptyAuthProfileName() {
        return new EmptyAuthProfileNameException("Auth profile name cannot be empty");
    }

    /**
     * Holds only the limit, not the rejected name or its actual length.
     */
    public static class NameCannotExceedException extends InvalidAuthProfileNameException {
        private final long maxLength;

        public NameCannotExceedException(long maxLength) {
            // The limit is printed with no unit. For example, maxLength 64 gives "Auth profile
            // name cannot exceed 64".
            super("Auth profile name cannot exceed " + maxLength);
            this.maxLength = maxLength;
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }

        public long getMaxLength() {
            return maxLength;
        }
    }

    public static NameCannotExceedException nameCannotExceed(long maxLength) {
        return new NameCannotExceedException(maxLength);
    }

    /**
     * Carries the profile id, the type of the owning objects and their ids, so a handler can
     * report exactly which objects hold the profile. It sits under
     * InvalidAuthProfileNameException, so a catch for name errors also catches it.
     */
    public static class AuthProfileIsInUseException extends InvalidAuthProfileNameException {
        private final long profileId;
        private final ObjectType ownerObjectType;
        private final Collection<Long> ownerObjectIds;

        public AuthProfileIsInUseException(long profileId, ObjectType ownerObjectType,
                                           Collection<Long> ownerObjectIds, String message) {
            // Unlike the other subclasses, the message comes entirely from the caller.
            super(message);
            this.profileId = profileId;
            this.ownerObjectType = ownerObjectType;
            // The ids are copied into a new ArrayList, so later changes to the caller's collection
            // do not show here. A null collection makes this constructor throw
            // NullPointerException.
            this.ownerObjectIds = new ArrayList<>(ownerObjectIds);
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }

        public long getProfileId() {
            return profileId;
        }

        public ObjectType getOwnerObjectType() {
            return ownerObjectType;
        }

        public Collection<Long> getOwnerObjectIds() {
            // Returns the internal list itself, so a caller that changes it changes what this
            // exception reports.
            return ownerObjectIds;
        }
    }

    /**
     * A thin factory, useful where an expression of the exception type is needed, for example in
     * orElseThrow. The caller supplies the message text.
     */
    public static AuthProfileIsInUseException authProfileIsUsedBy(long profileId, ObjectType ownerObjectType,
                                                                  Collection<Long> ownerObjectIds, String message) {
        return new AuthProfileIsInUseException(profileId, ownerObjectType, ownerObjectIds, message);
    }

    public static class Basic {
        private Basic() {
        }

        /**
         * Extends the root type directly, not InvalidAuthProfileNameException, so a catch for name
         * errors does not cover it.
         */
        public static class InvalidCharsetNameException extends AuthProfileValidationException {
            private final String charsetName;

            public InvalidCharsetNameException(String charsetName) {
                // For example, charsetName "utf-9" gives "Invalid charset name: utf-9".
                super("Invalid charset name: " + charsetName);
                this.charsetName = charsetName;
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }

            public String getCharsetName() {
                return charsetName;
            }
        }

        public static InvalidCharsetNameException invalidCharsetName(String charsetName) {
            return new InvalidCharsetNameException(charsetName);
        }
    }

    /**
     * Errors for the client-credentials flow. Both factories take no state, and the exceptions
     * extend the root type directly.
     */
    public static class ClientCredentials {
        private ClientCredentials() {
        }

        public static EmptyUrlException emptyUrl() {
            return new EmptyUrlException();
        }

        public static class EmptyUrlException extends AuthProfileValidationException {
            public EmptyUrlException() {
                // Keeps no URL, since the input was empty.
                super("Empty URL");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }

        public static BadUrlException badUrl(String url) {
            return new BadUrlException(url);
        }

        public static class BadUrlException extends AuthProfileValidationException {
            private final String url;

            public BadUrlException(String url) {
                // The rejected URL is appended verbatim, and also kept for getUrl.
                super("Bad URL: " + url);
                this.url = url;
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }

            public String getUrl() {
                return url;
            }
        }
    }

    public static class Jwt {
        private Jwt() {
        }

        /**
         * A common supertype for every JWT-flow error, so callers can catch JWT problems as one
         * group. The factories in this holder all declare this type as their return type.
         */
        public static abstract class JwtFlowValidationException extends AuthProfileValidationException {
            protected JwtFlowValidationException(String message) {
                super(message);
            }
        }

        public static JwtFlowValidationException customClaimTypeNameIsRegistered(String claimType) {
            return new CustomClaimTypeNameIsRegisteredException(claimType);
        }

        public static class CustomClaimTypeNameIsRegisteredException extends JwtFlowValidationException {
            private final String claimType;

            public CustomClaimTypeNameIsRegisteredException(String claimType) {
                // For example, claimType "sub" gives "JWT custom claim type 'sub' clashes with
                // registered type".
                super("JWT custom claim type '" + claimType + "' clashes with registered type");
                this.claimType = claimType;
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }

            public String getClaimType() {
                return claimType;
            }
        }

        public static JwtFlowValidationException customClaimTypeEmpty() {
            return new CustomClaimTypeEmptyException();
        }

        /**
         * Neither this nor CustomClaimValueEmptyException records which claim was empty, only that
         * one was.
         */
        public static class CustomClaimTypeEmptyException extends JwtFlowValidationException {
            public CustomClaimTypeEmptyException() {
                super("JWT custom claim type is empty");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }

        public static JwtFlowValidationException customClaimValueEmpty() {
            return new CustomClaimValueEmptyException();
        }

        public static class CustomClaimValueEmptyException extends JwtFlowValidationException {
            public CustomClaimValueEmptyException() {
                super("JWT custom claim value is empty");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }

        public static JwtFlowValidationException customClaimTypeAlreadyExists(String claimType) {
            return new CustomClaimTypeAlreadyExistsException(claimType);
        }

        /**
         * Distinct from CustomClaimTypeNameIsRegisteredException: this one carries its own message
         * text, "already exists".
         */
        public static class CustomClaimTypeAlreadyExistsException extends JwtFlowValidationException {
            private final String claimType;

            public CustomClaimTypeAlreadyExistsException(String claimType) {
                super("JWT custom claim type '" + claimType + "' already exists");
                this.claimType = claimType;
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }

            public String getClaimType() {
                return claimType;
            }
        }

        public static JwtFlowValidationException emptyAudience() {
            return new EmptyAudienceException();
        }

        /**
         * The audience-checking types form a pair. EmptyAudienceException keeps nothing, while
         * BadAudienceUrlException keeps the rejected audience text.
         */
        public static class EmptyAudienceException extends JwtFlowValidationException {
            public EmptyAudienceException() {
                super("Empty audience");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }

        public static JwtFlowValidationException badAudienceUrl(String audience) {
            return new BadAudienceUrlException(audience);
        }

        public static class BadAudienceUrlException extends JwtFlowValidationException {
            private final String audience;

            public BadAudienceUrlException(String audience) {
                super("Bad audience URL: " + audience);
                this.audience = audience;
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }

            public String getAudience() {
                return audience;
            }
        }
    }

    public static class JwtKeyStore {
        private JwtKeyStore() {
        }

        /**
         * A common supertype for key-store errors in the JWT flow. It is separate from
         * JwtFlowValidationException, so catching one group does not catch the other.
         */
        public static abstract class JwtKeyStoreFlowValidationException extends AuthProfileValidationException {
            protected JwtKeyStoreFlowValidationException(String message) {
                super(message);
            }
        }

        /**
         * Returns the group supertype, while the two factories below declare the broader root
         * type. Callers of those two cannot catch the result as JwtKeyStoreFlowValidationException
         * without a cast.
         */
        public static JwtKeyStoreFlowValidationException keyStoreAndPrivateKeyPasswordsEmpty() {
            return new KeyStoreAndPrivateKeyPasswordsEmptyException();
        }

        public static class KeyStoreAndPrivateKeyPasswordsEmptyException extends JwtKeyStoreFlowValidationException {
            public KeyStoreAndPrivateKeyPasswordsEmptyException() {
                // One exception covers both the key password and the store password being blank.
                // It does not say which password is at fault.
                super("KeyStore has blank 'keypass' and 'storepass'");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }

        public static AuthProfileValidationException keyStoreContentsEmpty() {
            return new KeyStoreContentsEmptyException();
        }

        public static class KeyStoreContentsEmptyException extends JwtKeyStoreFlowValidationException {
            public KeyStoreContentsEmptyException() {
                super("KeyStore content is blank");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }

        public static AuthProfileValidationException keyStoreContentsNotInBase64() {
            return new KeyStoreContentsNotBase64Exception();
        }

        public static class KeyStoreContentsNotBase64Exception extends JwtKeyStoreFlowValidationException {
            public KeyStoreContentsNotBase64Exception() {
                // Records no detail about where decoding of the content failed.
                super("KeyStore content is NOT base64 encoded");
            }

            @Override
            public void visit(AuthProfileValidationExceptionVisitor visitor) {
                visitor.accept(this);
            }
        }
    }

    /**
     * Extends the root type directly. Unlike AuthProfileIsInUseException, it is not caught by a
     * catch for InvalidAuthProfileNameException.
     */
    public static class AuthProfileUsedByDomainSettingsException extends AuthProfileValidationException {
        private final String profileName;

        public AuthProfileUsedByDomainSettingsException(String profileName) {
            // For example, profile "main" gives "Auth profile 'main' is used by domain settings.",
            // with a trailing period, which most other messages here lack.
            super("Auth profile '" + profileName + "' is used by domain settings.");
            this.profileName = profileName;
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }

        public String getProfileName() {
            return profileName;
        }
    }

    public static AuthProfileUsedByDomainSettingsException authProfileUsedByDomainSettings(String profileName) {
        return new AuthProfileUsedByDomainSettingsException(profileName);
    }

    /** A value of the profile is too big to be stored. */
    public static class AuthProfileValueTooBigToPersist extends AuthProfileValidationException {
        /**
         * There is no static factory for this type. Callers construct it directly and supply the
         * whole message, including which value was too big.
         */
        public AuthProfileValueTooBigToPersist(String message) {
            super(message);
        }

        @Override
        public void visit(AuthProfileValidationExceptionVisitor visitor) {
            visitor.accept(this);
        }
    }
}
