/*
 * Assembles AuthMediatorApp instances by translating factory Params into AuthMediatorImpl.Params.
 * The call center service overload gathers the certificate manager, the auth profile manager
 * source, a per-domain logger name and the http client loaner, and uses wall clock time as the
 * time source. The Params overload constructs an AuthMediatorImpl. A package-private overload
 * takes the constructing function instead, so both overloads share the same parameter mapping.
 */
package com.syratec.cc.auth;

import com.syratec.cc.auth.impl.AuthMediatorImpl;
import com.syratec.cc.conf.auth.AuthProfileManager;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.ssl.CertificateManagerEventListener;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.util.Listenable;
import com.google.common.annotations.VisibleForTesting;

import java.util.function.Function;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.jboss.logging.Logger;

public class AuthMediatorFactory {

    /**
     * Only static factory methods are offered.
     */
    private AuthMediatorFactory() {
    }

    public static AuthMediatorApp createAuthMediator(CallCenterService ccs) {
        // The profile manager reference binds the config manager returned at this moment, but
        // getAuthProfileManager runs again on each supplier call. The logger name gives one logger
        // per domain: for example, domain 7 yields com.syratec.cc.auth.AuthMediator.7.
        return createAuthMediator(
                Params.builder()
                        .certificateManagerEventSource(ccs.getCertificateManager())
                        .timeProvider(System::currentTimeMillis)
                        .authProfileManagerSupplier(ccs.getConfigManager()::getAuthProfileManager)
                        .loggerName(AuthMediator.class.getCanonicalName() + "." + ccs.getDomainId())
                        .httpClientLoaner(ccs.getIvrHttpClientLoaner())
                        .build());
    }

    /**
     * @param authProfileManagerSupplier supplies the auth profile manager to use
     * @param timeProvider used to tell what time it is now
     * @param loggerName name of the logger instance that should be used by this instance
     * @param certificateManagerEventSource source of certificate manager events
     * @param httpClientLoaner lends the http clients used for authentication requests
     */
    @Builder
    @Getter
    @ToString
    @EqualsAndHashCode
    public static final class Params {
        /**
         * Lombok makes build() throw NullPointerException when any of these five fields is unset
         * or null.
         */
        @NonNull
        private final Supplier<AuthProfileManager> authProfileManagerSupplier;
        @NonNull
        private final Supplier<Long> timeProvider;
        @NonNull
        private final String loggerName;
        @NonNull
        private final Listenable<CertificateManagerEventListener> certificateManagerEventSource;
        @NonNull
        private final ApiHttpClientLoaner httpClientLoaner;
    }

    public static AuthMediatorApp createAuthMediator(@NonNull Params factoryParams) {
        return createAuthMediator(factoryParams, authMediatorParams -> new AuthMediatorImpl(authMediatorParams));
    }

    /**
     * Tests can pass a function that returns a stub mediator and then inspect the Params it
     * receives.
     */
    @VisibleForTesting
    /* package */ static AuthMediatorApp createAuthMediator(
            @NonNull Params factoryParams,
            @NonNull Function<AuthMediatorImpl.Params, AuthMediatorApp> authMediatorFactory) {
        AuthMediatorImpl.Params mediatorParams = AuthMediatorImpl.Params.builder()
                .log(Logger.getLogger(factoryParams.getLoggerName()))
                .timeProvider(factoryParams.getTimeProvider())
                .certManagerEventSource(factoryParams.getCertificateManagerEventSource())
                .authProfileManagerSupplier(factoryParams.getAuthProfileManagerSupplier())
                .httpClientLoaner(factoryParams.getHttpClientLoaner())
                .build();
        // init() is not called here, so starting and stopping the returned mediator is left to the
        // caller.
        return authMediatorFactory.apply(mediatorParams);
    }

}
