/*
 * Defines a family of checked exceptions that report why an auth profile failed validation, each
 * also creatable through a static factory method; those carrying data expose it through
 * Lombok-generated getters. The abstract base declares visit, and every concrete subclass
 * implements it as visitor.accept(this), so a handler written against
 * AuthProfileValidationExceptionVisitor receives the exact subtype without instanceof checks. Name
 * errors extend InvalidAuthProfileNameException. Basic, ClientCredentials, Jwt and JwtKeyStore are
 * non-instantiable holders grouping the errors for one kind of profile setting, and the last two
 * add their own abstract base.
 */
package com.syratec.cc.conf.auth.validation.error;

import com.syratec.cc.objects.ObjectType;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;

/**
 * Extends Exception, so it is checked: a method that throws it must declare it. The factories only
 * build instances; callers decide whether to throw them.
 */
public abstract class AuthProfileValidationException extends Exception
{
    protected AuthProfileValidationException( String message )
    {
        super( message );
    }

    /**
     * Double-dispatch hook: implementations call visitor.accept(this), and overload resolution on
     * the compile-time type of this selects the accept method for that exact subclass. One shared
     * implementation here would not compile, because the visitor has no accept for the base type.
     */
    public abstract void visit( AuthProfileValidationExceptionVisitor visitor );

    /**
     * Common parent of the name errors, so they can be caught together.
     * AuthProfileIsInUseException is also a subclass, so such a catch includes it.
     */
    public abstract static class InvalidAuthProfileNameException extends AuthProfileValidationException
    {
        protected InvalidAuthProfileNameException( String message )
        {
            super( message );
        }
    }

    @Getter
    public static class InvalidCharsInProfileNameException extends InvalidAuthProfileNameException
    {
        private final String profileName;
        private final String invalidCharsStr;

        public InvalidCharsInProfileNameException( String profileName, String invalidCharsStr )
        {
            // The characters follow the colon with no separator: profile "a/b" with "/" gives
            // "...Invalid characters are:/".
            super( "Profile name '" + profileName + "' contains invalid characters. Invalid characters are:" +
                    invalidCharsStr );
            this.profileName = profileName;
            this.invalidCharsStr = invalidCharsStr;
        }

        /**
         * Overload resolution on this picks accept(InvalidCharsInProfileNameException); every
         * subclass repeats this body for the same reason.
         */
        @Override
        public void visit( AuthProfileValidationExceptionVisitor visitor )
        {
            visitor.accept( this );
        }
    }

    /**
     * Declared to return the base type, so the compiler sees only AuthProfileValidationException.
     * Other factories return their exact subtype or an intermediate base such as
     * JwtFlowValidationException.
     */
    public static AuthProfileValidationException invalidCharsInProfileName( String profileName, String invalidCharsStr )
    {
        return new InvalidCharsInProfileNameException( profileName, invalidCharsStr );
    }

    @Getter
    public static class AuthProfileAlreadyExistsException extends InvalidAuthProfileNameException
    {
        private final String profileName;

        public AuthProfileAlreadyExistsException( String profileName )
        {
            super( "Auth profile '" + profileName + "' already exists" );
            this.profileName = profileName;
        }

        @Override
        public void visit( AuthProfileValidationExceptionVisitor visitor )
        {
            visitor.accept( this );
        }
    }

    public static AuthProfileAlreadyExistsException authProfileAlreadyExists( String profileName )
    {
        return new AuthProfileAlreadyExistsException( profileName );
    }

    public static class EmptyAuthProfileNameException extends InvalidAuthProfileNameException
    {
        public EmptyAuthProfileNameException( String msg )
        {
            super( msg );
        }

        @Override
        public void visit( AuthProfileValidationExceptionVisitor visitor )
        {
            visitor.accept( this );
        }
    }

    /**
     * Supplies the message itself, so every empty-name error built here carries the same text; the
     * public constructor accepts a custom one.
     */
    public static EmptyAuthProfileNameException emptyAuthProfileName()
    {
        return new EmptyAuthProfileNameException( "Auth profile name cannot be empty" );
    }

    @Getter
    public static class NameCannotExceedException extends InvalidAuthProfileNameException
    {
        private final long maxLength;

        /**
         * maxLength only feeds the message and getter: nameCannotExceed(64) gives "Auth profile
         * name cannot exceed 64".
         */
        public NameCannotExceedException( long maxLength )
        {
            super( "Auth profile name cannot exceed " + maxLength );
            this.maxLength = maxLength;
        }

        @Override
        public void visit( AuthProfileValidationExceptionVisitor visitor )
        {
            visitor.accept( this );
        }
    }

    public static NameCannotExceedException nameCannotExceed( long maxLength )
    {
        return new NameCannotExceedException( maxLength );
    }

    @Getter
    public static class AuthProfileIsInUseException extends InvalidAuthProfileNameException
    {
        private final long profileId;
        private final ObjectType ownerObjectType;
        /**
         * Together with ownerObjectType, these ids identify what references profileId. Unlike the
         * other name errors, the message text comes from the caller.
         */
        private final Collection<Long> ownerObjectIds;

        public AuthProfileIsInUseException( long profileId, ObjectType ownerObjectType, Collection<Long> ownerObjectIds,
                                            String message )
        {
            super( message );
            this.profileId = profileId;
            this.ownerObjectType = ownerObjectType;
            // Copies into a new ArrayList, so later changes to the caller's collection do not show
            // through getOwnerObjectIds(). A null collection throws NullPointerException here;
            // order and duplicates from the source's iteration are kept.
            this.ownerObjectIds = new ArrayList<>( ownerObjectIds );
        }

        @Override
        public void visit( AuthProfileValidationExceptionVisitor visitor )
        {
            visitor.accept( this );
        }
    }

    public static AuthProfileIsInUseException authProfileIsUsedBy( long profileId, ObjectType ownerObjectType,
                                                                   Collection<Long> ownerObjectIds, String message )
    {
        return new AuthProfileIsInUseException( profileId, ownerObjectType, ownerObjectIds, message );
    }

    /**
     * Non-instantiable namespace for the charset error, whose exception extends the base directly
     * rather than InvalidAuthProfileNameException.
     */
    public static class Basic
    {
        private Basic()
        {
        }

        @Getter
        public static class InvalidCharsetNameException extends AuthProfileValidationException
        {
            private final String charsetName;

            public InvalidCharsetNameException( String charsetName )
            {
                super( "Invalid charset name: " + charsetName );
                this.charsetName = charsetName;
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static InvalidCharsetNameException invalidCharsetName( String charsetName )
        {
            return new InvalidCharsetNameException( charsetName );
        }
    }

    /**
     * Namespace for URL errors, both extending the base directly. Only BadUrlException keeps the
     * rejected value, readable through getUrl().
     */
    public static class ClientCredentials
    {
        private ClientCredentials()
        {
        }

        public static EmptyUrlException emptyUrl()
        {
            return new EmptyUrlException();
        }

        public static class EmptyUrlException extends AuthProfileValidationException
        {
            public EmptyUrlException()
            {
                super( "Empty URL" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static BadUrlException badUrl( String url )
        {
            return new BadUrlException( url );
        }

        @Getter
        public static class BadUrlException extends AuthProfileValidationException
        {
            private final String url;

            public BadUrlException( String url )
            {
                super( "Bad URL: " + url );
                this.url = url;
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }
    }

    /**
     * Namespace for JWT setting errors. Every factory here is declared to return
     * JwtFlowValidationException, so one catch of that type handles all of them.
     */
    public static class Jwt
    {
        private Jwt()
        {
        }

        /**
         * Abstract with a protected constructor, so it serves only as a grouping type for catches
         * and never exists as an instance by itself.
         */
        public abstract static class JwtFlowValidationException extends AuthProfileValidationException
        {
            protected JwtFlowValidationException( String message )
            {
                super( message );
            }
        }

        public static JwtFlowValidationException customClaimTypeNameIsRegistered( String claimType )
        {
            return new CustomClaimTypeNameIsRegisteredException( claimType );
        }

        @Getter
        public static class CustomClaimTypeNameIsRegisteredException extends JwtFlowValidationException
        {
            private final String claimType;

            public CustomClaimTypeNameIsRegisteredException( String claimType )
            {
                // customClaimTypeNameIsRegistered("iss") gives "JWT custom claim type 'iss'
                // clashes with registered type".
                super( "JWT custom claim type '" + claimType + "' clashes with registered type" );
                this.claimType = claimType;
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static JwtFlowValidationException customClaimTypeEmpty()
        {
            return new CustomClaimTypeEmptyException();
        }

        public static class CustomClaimTypeEmptyException extends JwtFlowValidationException
        {
            public CustomClaimTypeEmptyException()
            {
                super( "JWT custom claim type is empty" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static JwtFlowValidationException customClaimValueEmpty()
        {
            return new CustomClaimValueEmptyException();
        }

        public static class CustomClaimValueEmptyException extends JwtFlowValidationException
        {
            public CustomClaimValueEmptyException()
            {
                super( "JWT custom claim value is empty" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        /**
         * Separate from customClaimTypeNameIsRegistered: per the messages, this one reports a
         * repeated custom claim type, while that one reports a clash with a registered type.
         */
        public static JwtFlowValidationException customClaimTypeAlreadyExists( String claimType )
        {
            return new CustomClaimTypeAlreadyExistsException( claimType );
        }

        @Getter
        public static class CustomClaimTypeAlreadyExistsException extends JwtFlowValidationException
        {
            private final String claimType;

            public CustomClaimTypeAlreadyExistsException( String claimType )
            {
                super( "JWT custom claim type '" + claimType + "' already exists" );
                this.claimType = claimType;
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static JwtFlowValidationException emptyAudience()
        {
            return new EmptyAudienceException();
        }

        public static class EmptyAudienceException extends JwtFlowValidationException
        {
            public EmptyAudienceException()
            {
                super( "Empty audience" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        /**
         * Keeps the rejected value for getAudience(); emptyAudience() is the separate case with
         * nothing to keep.
         */
        public static JwtFlowValidationException badAudienceUrl( String audience )
        {
            return new BadAudienceUrlException( audience );
        }

        @Getter
        public static class BadAudienceUrlException extends JwtFlowValidationException
        {
            private final String audience;

            public BadAudienceUrlException( String audience )
            {
                super( "Bad audience URL: " + audience );
                this.audience = audience;
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }
    }

    /**
     * Namespace for key store errors. Only keyStoreAndPrivateKeyPasswordsEmpty is declared with
     * the group type; the other two factories return the plain base type. Throwing their result
     * therefore requires declaring AuthProfileValidationException, even though the instance is a
     * JwtKeyStoreFlowValidationException.
     */
    public static class JwtKeyStore
    {
        private JwtKeyStore()
        {
        }

        public abstract static class JwtKeyStoreFlowValidationException extends AuthProfileValidationException
        {
            protected JwtKeyStoreFlowValidationException( String message )
            {
                super( message );
            }
        }

        public static JwtKeyStoreFlowValidationException keyStoreAndPrivateKeyPasswordsEmpty()
        {
            return new KeyStoreAndPrivateKeyPasswordsEmptyException();
        }

        public static class KeyStoreAndPrivateKeyPasswordsEmptyException extends JwtKeyStoreFlowValidationException
        {
            public KeyStoreAndPrivateKeyPasswordsEmptyException()
            {
                super( "KeyStore has blank 'keypass' and 'storepass'" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static AuthProfileValidationException keyStoreContentsEmpty()
        {
            return new KeyStoreContentsEmptyException();
        }

        public static class KeyStoreContentsEmptyException extends JwtKeyStoreFlowValidationException
        {
            public KeyStoreContentsEmptyException()
            {
                super( "KeyStore content is blank" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }

        public static AuthProfileValidationException keyStoreContentsNotInBase64()
        {
            return new KeyStoreContentsNotBase64Exception();
        }

        public static class KeyStoreContentsNotBase64Exception extends JwtKeyStoreFlowValidationException
        {
            public KeyStoreContentsNotBase64Exception()
            {
                super( "KeyStore content is NOT base64 encoded" );
            }

            @Override
            public void visit( AuthProfileValidationExceptionVisitor visitor )
            {
                visitor.accept( this );
            }
        }
    }

    /**
     * Extends the base directly, so a catch of InvalidAuthProfileNameException does not include
     * it; getProfileName() returns the profile named in the message.
     */
    @Getter
    public static class AuthProfileUsedByDomainSettingsException extends AuthProfileValidationException
    {
        private final String profileName;

        public AuthProfileUsedByDomainSettingsException( String profileName )
        {
            super( "Auth profile '" + profileName + "' is used by domain settings." );
            this.profileName = profileName;
        }

        @Override
        public void visit( AuthProfileValidationExceptionVisitor visitor )
        {
            visitor.accept( this );
        }
    }

    public static AuthProfileUsedByDomainSettingsException authProfileUsedByDomainSettings( String profileName )
    {
        return new AuthProfileUsedByDomainSettingsException( profileName );
    }
}
