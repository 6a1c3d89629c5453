/*
 * Builds a fixed set of async HTTP client settings by asking a caller-supplied function for each
 * Option's raw string and checking it. It falls back to the option's default whenever the value is
 * null, fails a validator, or the lookup throws. The private constructor reads every option once,
 * so the provider is consulted only during construction and the getters just return stored fields.
 * Each Option is declared through a typed builder (string, int or duration) that is flattened to a
 * string name, a string default and string validators, so get works on strings alone, with
 * durations ending up as integer milliseconds.
 */
package com.syratec.ivr.modules.httpclient.api.factory;

import com.google.common.collect.ImmutableList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import org.apache.commons.lang.Validate;
import org.apache.commons.validator.routines.IntegerValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Options for async http-client, taken from an option provider and falling back to defaults
 * when a value is missing or invalid.
 */
public final class ProvidedAsyncHttpClientOptions implements AsyncHttpClientOptions {
    private static final Logger LOG = LoggerFactory.getLogger(ProvidedAsyncHttpClientOptions.class);

    /**
     * Kept after construction only so getOptionProvider can hand it back; the fields below are
     * never refreshed from it.
     */
    private final Function<Option, String> optionProvider;

    /**
     * Values are fixed at construction; options declared as durations hold milliseconds, so
     * connectionTimeout is 30000 by default.
     */
    private final String threadPrefix;
    private final int ioThreadCount;
    private final int ioSelectInterval;
    private final int connectionTimeout;
    private final int socketTimeout;
    private final int requestTimeout;
    private final int maxTotalConnections;
    private final int maxConnectionsPerHost;
    private final int connectionPoolTimeToLive;
    private final int maxEntitySize;
    private final int leaseTimeout;
    private final int connectionEvictionPeriodMs;
    private final int connectionIdleTimeoutMs;

    /**
     * Each assignment goes through get and so makes one provider call; no field depends on
     * another, so the order affects only the order of provider calls and log lines.
     */
    private ProvidedAsyncHttpClientOptions(Function<Option, String> optionProvider) {
        this.optionProvider = optionProvider;
        this.threadPrefix = getStringOption(Option.THREAD_PREFIX);
        this.ioThreadCount = getIntOption(Option.IO_THREAD_COUNT);
        this.ioSelectInterval = getIntOption(Option.IO_SELECT_INTERVAL);
        this.connectionTimeout = getIntOption(Option.CONNECTION_TIMEOUT);
        this.socketTimeout = getIntOption(Option.SOCKET_TIMEOUT);
        this.requestTimeout = getIntOption(Option.REQUEST_TIMEOUT);
        this.leaseTimeout = getIntOption(Option.LEASE_TIMEOUT);
        this.maxTotalConnections = getIntOption(Option.MAX_TOTAL_CONNECTIONS);
        this.maxConnectionsPerHost = getIntOption(Option.MAX_CONNECTIONS_PER_HOST);
        this.connectionPoolTimeToLive = getIntOption(Option.CONNECTION_POOL_TIME_TO_LIVE);
        this.maxEntitySize = getIntOption(Option.MAX_ENTITY_SIZE);
        this.connectionEvictionPeriodMs = getIntOption(Option.CONNECTION_EVICTION_PERIOD_MS);
        this.connectionIdleTimeoutMs = getIntOption(Option.CONNECTION_IDLE_TIMEOUT_MS);
    }

    /**
     * For int and duration options the default string comes from String.valueOf of an int, so a
     * missing or rejected value always falls back to parseable text, and the range validators
     * reject text that IntegerValidator cannot read.
     */
    private int getIntOption(Option option) {
        return Integer.parseInt(get(option));
    }

    private String getStringOption(Option option) {
        return get(option);
    }

    /**
     * Starts from the default, replaces it with the provided value when non-null, then runs each
     * validator in order; a failing validator resets the result to the default. If the provider
     * throws, the default is kept and the exception is logged only at debug level. Example:
     * provider returns "abc" for max_total_connections, valueBetween fails, and "5000" is used.
     */
    private String get(Option option) {
        String result = option.getDefaultValue();
        try {
            String value = optionProvider.apply(option);
            // Logged even when the value is null, so each option yields two info lines: the raw
            // value and the one finally used.
            LOG.info("Got value(" + value + ") for option " + option);
            if (value != null) {
                result = value;
                for (Function<String, ValidationResult> validator : option.getValidators()) {
                    ValidationResult validationResult = validator.apply(result);
                    if (!validationResult.isOk()) {
                        // Only the option is logged; the reason held by the failed
                        // ValidationResult is not included.
                        LOG.warn("Validation failed for option " + option);
                        result = option.getDefaultValue();
                    }
                }
            }
        } catch (Exception e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("A value couldn't be obtained for option " + option, e);
            }
        }
        LOG.info("The value (" + result + ") is used for option " + option);
        return result;
    }

    /**
     * Validate.notNull rejects a null provider with an IllegalArgumentException before any option
     * is read.
     */
    public static ProvidedAsyncHttpClientOptions createFrom(Function<Option, String> optionProvider) {
        Validate.notNull(optionProvider, "optionProvider");
        return new ProvidedAsyncHttpClientOptions(optionProvider);
    }

    public static ProvidedAsyncHttpClientOptions createDefault() {
        // The provider returns null for every option, so get skips all validators and every field
        // takes its Option default, e.g. requestTimeout 90000 and maxConnectionsPerHost 3000.
        return new ProvidedAsyncHttpClientOptions(propertyName -> null);
    }

    public Function<Option, String> getOptionProvider() {
        return optionProvider;
    }

    @Override
    public String getThreadPrefix() {
        return threadPrefix;
    }

    @Override
    public int getIoThreadCount() {
        return ioThreadCount;
    }

    @Override
    public int getIoSelectInterval() {
        return ioSelectInterval;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int getSocketTimeout() {
        return socketTimeout;
    }

    @Override
    public int getRequestTimeout() {
        return requestTimeout;
    }

    @Override
    public int getMaxTotalConnections() {
        return maxTotalConnections;
    }

    @Override
    public int getMaxConnectionsPerHost() {
        return maxConnectionsPerHost;
    }

    @Override
    public int getConnectionPoolTimeToLive() {
        return connectionPoolTimeToLive;
    }

    @Override
    public int getMaxEntitySize() {
        return maxEntitySize;
    }

    @Override
    public int getLeaseTimeout() {
        return leaseTimeout;
    }

    @Override
    public int getConnectionEvictionPeriodMs() {
        return connectionEvictionPeriodMs;
    }

    @Override
    public int getConnectionIdleTimeoutMs() {
        return connectionIdleTimeoutMs;
    }

    @Override
    public String toString() {
        // Prints every resolved value but not the provider, so it shows exactly what the client
        // will be given.
        return "ProvidedAsyncHttpClientOptions(" +
                "threadPrefix=" + this.getThreadPrefix() +
                ", ioThreadCount=" + this.getIoThreadCount() +
                ", ioSelectInterval=" + this.getIoSelectInterval() +
                ", connectionTimeout=" + this.getConnectionTimeout() +
                ", socketTimeout=" + this.getSocketTimeout() +
                ", requestTimeout=" + this.getRequestTimeout() +
                ", maxTotalConnections=" + getMaxTotalConnections() +
                ", maxConnectionsPerHost=" + getMaxConnectionsPerHost() +
                ", connectionPoolTimeToLive=" + this.getConnectionPoolTimeToLive() +
                ", maxEntitySize=" + this.getMaxEntitySize() +
                ", leaseTimeout=" + this.getLeaseTimeout() +
                ", connectionEvictionPeriodMs=" + this.getConnectionEvictionPeriodMs() +
                ", connectionIdleTimeoutMs=" + this.getConnectionIdleTimeoutMs() + ")";
    }

    @FunctionalInterface
    private interface ValidationResult {
        boolean isOk();

        static ValidationResult ok() {
            return () -> true;
        }

        static ValidationResult failed(final String reason) {
            return new ValidationResult() {
                @Override
                public boolean isOk() {
                    return false;
                }

                @Override
                public String toString() {
                    return reason;
                }
            };
        }
    }

    /**
     * Constants are built once when the enum initializes, so validators and the processor-based
     * defaults are computed at that moment and not per instance.
     */
    public enum Option {
        THREAD_PREFIX(StringParam.named("thread_prefix")
                .defaultValue("httpclient")
                .build()),
        /**
         * Default and upper bound follow availableProcessors at enum initialization: with 4
         * processors the default is "4" and 1 to 8 inclusive is accepted, so "9" falls back to
         * "4".
         */
        IO_THREAD_COUNT(IntParam.named("io_thread_count")
                .defaultValue(Runtime.getRuntime().availableProcessors())
                .addValidator(ProvidedAsyncHttpClientOptions.Option.valueBetween(1, 2 * Runtime.getRuntime().availableProcessors()))
                .build()),
        /**
         * Duration default and bounds become milliseconds: default "1000", accepted 50 to 10000.
         */
        IO_SELECT_INTERVAL(DurationParam.named("io_select_interval")
                .defaultValue(Duration.ofSeconds(1))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofMillis(50), Duration.ofSeconds(10)))
                .build()),
        CONNECTION_TIMEOUT(DurationParam.named("connection_timeout")
                .defaultValue(Duration.ofSeconds(30))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofSeconds(0), Duration.ofSeconds(100)))
                .build()),
        SOCKET_TIMEOUT(DurationParam.named("socket_timeout")
                .defaultValue(Duration.ofSeconds(30))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofSeconds(0), Duration.ofSeconds(100)))
                .build()),
        REQUEST_TIMEOUT(DurationParam.named("request_timeout")
                .defaultValue(Duration.ofSeconds(90))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofSeconds(0), Duration.ofSeconds(100)))
                .build()),
        /**
         * The one-minute default is stored as "60000"; accepted values run from 0 to 600000 ms.
         */
        LEASE_TIMEOUT(DurationParam.named("lease_timeout")
                .defaultValue(Duration.ofMinutes(1))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofMinutes(0), Duration.ofMinutes(10)))
                .build()),
        /**
         * Plain int option: default "5000", accepted 20 to 15000 inclusive.
         */
        MAX_TOTAL_CONNECTIONS(IntParam.named("max_total_connections")
                .defaultValue(5000)
                .addValidator(ProvidedAsyncHttpClientOptions.Option.valueBetween(20, 15000))
                .build()),
        MAX_CONNECTIONS_PER_HOST(IntParam.named("max_connections_per_host")
                .defaultValue(3000)
                .addValidator(ProvidedAsyncHttpClientOptions.Option.valueBetween(20, 5000))
                .build()),
        CONNECTION_POOL_TIME_TO_LIVE(DurationParam.named("connection_pool_time_to_live")
                .defaultValue(Duration.ofSeconds(30))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofSeconds(1), Duration.ofSeconds(100)))
                .build()),
        /**
         * Default 10485760 bytes; accepted 1048576 to 104857600 inclusive.
         */
        MAX_ENTITY_SIZE(IntParam.named("max_entity_size")
                .defaultValue(10 * 1024 * 1024)
                .addValidator(ProvidedAsyncHttpClientOptions.Option.valueBetween(1024 * 1024, 100 * 1024 * 1024))
                .build()),
        /**
         * Default "10000" ms; accepted 1000 to 600000, the widest duration range declared here.
         */
        CONNECTION_EVICTION_PERIOD_MS(DurationParam.named("connection_eviction_period_ms")
                .defaultValue(Duration.ofSeconds(10))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofSeconds(1), Duration.ofSeconds(600)))
                .build()),
        CONNECTION_IDLE_TIMEOUT_MS(DurationParam.named("connection_idle_timeout_ms")
                .defaultValue(Duration.ofSeconds(10))
                .addValidator(ProvidedAsyncHttpClientOptions.Option.durationBetween(Duration.ofSeconds(1), Duration.ofSeconds(60)))
                .build()),;

        private final String name;
        private final String defaultValue;
        /**
         * ImmutableList.copyOf fixes the validators at enum initialization, so getValidators hands
         * out a list callers cannot change.
         */
        private final Collection<Function<String, ValidationResult>> validators;

        /**
         * All three constructors end here, so every option is stored as a string name, a string
         * default and string validators.
         */
        Option(StringParam stringParam) {
            this.name = stringParam.getName();
            this.defaultValue = stringParam.getDefaultValue();
            this.validators = ImmutableList.copyOf(stringParam.getValidators());
        }

        /**
         * The int default becomes text via String.valueOf; validators pass through unchanged
         * because they already take strings.
         */
        Option(IntParam intParam) {
            this(StringParam.named(intParam.getName())
                    .defaultValue(String.valueOf(intParam.getDefaultValue()))
                    .validators(intParam.getValidators())
                    .build());
        }

        /**
         * The Duration default is turned into milliseconds with toMillis and cast to int; its
         * validators were built by durationBetween, so default and bounds share that unit.
         */
        Option(DurationParam durationParam) {
            this(IntParam.named(durationParam.getName())
                    .defaultValue((int) durationParam.getDefaultValue().toMillis())
                    .validators(durationParam.getValidators())
                    .build());
        }

        @Override
        public String toString() {
            // Used in get's log lines; the validators are left out.
            return "Option{" +
                    "name='" + name + '\'' +
                    ", defaultValue='" + defaultValue + '\'' +
                    '}';
        }

        /**
         * The domain id and the name are joined with a dot. For example, domainId 100 and the name
         * "socket_timeout" give "100.socket_timeout".
         */
        public String getPerDomainName(long domainId) {
            return domainId + "." + name;
        }

        /**
         * Validate.isTrue runs when the validator is built, during enum initialization, so a
         * reversed range raises an exception there. The returned function passes only text
         * IntegerValidator parses to an Integer within inclusive bounds; e.g. valueBetween(20,
         * 5000) accepts "20" and "5000" and rejects "19" and "x", with the range in the failure
         * reason.
         */
        private static Function<String, ValidationResult> valueBetween(int minValue, int maxValue) {
            Validate.isTrue(minValue <= maxValue, "minValue <= maxValue");
            return value -> {
                Integer intValue = IntegerValidator.getInstance().validate(value);
                if (intValue != null) {
                    if (IntegerValidator.getInstance().isInRange(intValue, minValue, maxValue)) {
                        return ValidationResult.ok();
                    }
                }
                return ValidationResult.failed(String.format("Value '%s' is NOT in range [%d,%d]", value, minValue, maxValue));
            };
        }

        private static Function<String, ValidationResult> durationBetween(Duration minValue, Duration maxValue) {
            // Math.toIntExact throws ArithmeticException if a bound in milliseconds overflows int;
            // the largest bound declared here, 600 seconds, is 600000.
            return valueBetween(Math.toIntExact(minValue.toMillis()), Math.toIntExact(maxValue.toMillis()));
        }

        public String getName() {
            return this.name;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public Collection<Function<String, ValidationResult>> getValidators() {
            return this.validators;
        }

        @lombok.Value()
        @lombok.Builder
        private static class StringParam {
            @lombok.NonNull()
            private String name;
            @lombok.NonNull()
            private String defaultValue;
            @lombok.Singular("addValidator")
            private Collection<Function<String, ValidationResult>> validators;

            public static StringParam.StringParamBuilder named(String name) {
                // Returns a builder with the name already set; the caller still adds a default,
                // validators and calls build.
                return StringParam.builder().name(name);
            }
        }

        @lombok.Value()
        @lombok.Builder
        private static class IntParam {
            @lombok.NonNull()
            private String name;
            /**
             * Primitive, so an unset default would build as 0 without error; every declared
             * constant sets it.
             */
            private int defaultValue;
            @lombok.Singular("addValidator")
            private Collection<Function<String, ValidationResult>> validators;

            public static IntParam.IntParamBuilder named(String name) {
                return IntParam.builder().name(name);
            }
        }

        @lombok.Value()
        @lombok.Builder
        private static class DurationParam {
            @lombok.NonNull()
            private String name;
            /**
             * Must be set, since the Option constructor calls toMillis on it right after build.
             */
            @lombok.NonNull()
            private Duration defaultValue;
            @lombok.Singular("addValidator")
            private Collection<Function<String, ValidationResult>> validators;

            public static DurationParam.DurationParamBuilder named(String name) {
                return DurationParam.builder().name(name);
            }
        }
    }
}
