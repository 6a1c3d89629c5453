/*
 * Declares one accept overload per kind of auth profile validation error, the receiving side of
 * the visit method those exceptions implement. Handlers implement it to branch on the error kind.
 * Because every method is abstract, a direct implementation must cover all kinds, and adding an
 * error type means adding an overload here plus a matching visit override.
 */
package com.syratec.cc.conf.auth.validation.error;

public interface AuthProfileValidationExceptionVisitor
{
    /**
     * Overloads are chosen at compile time from the argument's static type, which is why each
     * exception class calls accept(this) from its own visit body.
     */
    void accept( AuthProfileValidationException.InvalidCharsInProfileNameException e );

    void accept( AuthProfileValidationException.AuthProfileAlreadyExistsException e );

    void accept( AuthProfileValidationException.EmptyAuthProfileNameException e );

    void accept( AuthProfileValidationException.NameCannotExceedException e );

    void accept( AuthProfileValidationException.AuthProfileIsInUseException e );

    void accept( AuthProfileValidationException.Basic.InvalidCharsetNameException e );

    void accept( AuthProfileValidationException.ClientCredentials.EmptyUrlException e );

    void accept( AuthProfileValidationException.ClientCredentials.BadUrlException e );

    void accept( AuthProfileValidationException.Jwt.CustomClaimTypeNameIsRegisteredException e );

    void accept( AuthProfileValidationException.Jwt.CustomClaimTypeEmptyException e );

    void accept( AuthProfileValidationException.Jwt.CustomClaimValueEmptyException e );

    void accept( AuthProfileValidationException.Jwt.EmptyAudienceException e );

    void accept( AuthProfileValidationException.Jwt.BadAudienceUrlException e );

    void accept( AuthProfileValidationException.Jwt.CustomClaimTypeAlreadyExistsException e );

    void accept( AuthProfileValidationException.AuthProfileUsedByDomainSettingsException e );

    void accept( AuthProfileValidationException.JwtKeyStore.KeyStoreAndPrivateKeyPasswordsEmptyException e );

    void accept( AuthProfileValidationException.JwtKeyStore.KeyStoreContentsEmptyException e );

    void accept( AuthProfileValidationException.JwtKeyStore.KeyStoreContentsNotBase64Exception e );

    void accept( AuthProfileValidationException.AuthProfileValueTooBigToPersist e );
}
