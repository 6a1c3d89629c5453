/*
 * Implements every visitor method by forwarding the exception to handleByDefault, which does
 * nothing unless overridden. A handler can extend this class and override only the accept methods
 * for the errors it treats specially, plus handleByDefault to deal with all remaining kinds in one
 * place.
 */
package com.syratec.cc.conf.auth.validation.error;

public class AuthProfileValidationExceptionVisitorAdapter implements AuthProfileValidationExceptionVisitor
{
    /**
     * Each accept widens e to the base type when forwarding it, so handleByDefault sees only what
     * AuthProfileValidationException offers, such as getMessage(); the subtype getters are
     * reachable only through a cast or by overriding the specific accept method.
     */
    @Override
    public void accept( AuthProfileValidationException.AuthProfileValueTooBigToPersist e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.InvalidCharsInProfileNameException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.AuthProfileAlreadyExistsException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.EmptyAuthProfileNameException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.NameCannotExceedException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.AuthProfileIsInUseException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Basic.InvalidCharsetNameException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.ClientCredentials.EmptyUrlException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.ClientCredentials.BadUrlException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Jwt.CustomClaimTypeNameIsRegisteredException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Jwt.CustomClaimTypeEmptyException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Jwt.CustomClaimValueEmptyException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Jwt.EmptyAudienceException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Jwt.BadAudienceUrlException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.Jwt.CustomClaimTypeAlreadyExistsException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.AuthProfileUsedByDomainSettingsException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.JwtKeyStore.KeyStoreAndPrivateKeyPasswordsEmptyException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.JwtKeyStore.KeyStoreContentsEmptyException e )
    {
        handleByDefault( e );
    }

    @Override
    public void accept( AuthProfileValidationException.JwtKeyStore.KeyStoreContentsNotBase64Exception e )
    {
        handleByDefault( e );
    }

    /**
     * Empty body: with no override, visiting an error kind that no overridden accept covers has no
     * effect. A handler that must react to every error therefore needs to override this method or
     * each relevant accept.
     */
    protected void handleByDefault( AuthProfileValidationException e )
    {
    }
}
