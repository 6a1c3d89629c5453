package com.syratec.cc.interfaces.query;

import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.dr.DialingRule;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.LocalANIValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.UnifiedCommunicationFieldValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ssl.CertificateManagerException;
import com.syratec.helper.SerializableFunction;
import com.syratec.helper.SerializableSupplier;
import com.syratec.inf.interfaces.AdvancedWebConnectorDto;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CertificateViewDto;
import com.syratec.inf.interfaces.ClassicWebConnectorDto;
import com.syratec.inf.interfaces.DomainDetailsDto;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportConfigurationValue;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedIdValue;
import com.syratec.inf.interfaces.PromptDto;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.SessionDetailsDto;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StationValue;
import com.syratec.inf.interfaces.TimeZoneDto;
import com.syratec.inf.interfaces.TimeZoneRepositoryId;
import com.syratec.inf.interfaces.UserDetailsDto;
import com.syratec.inf.interfaces.UserDto;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.interfaces.WebConnectorDto;
import com.syratec.util.CastUtils;
import com.syratec.util.DiffCollection;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.ToString;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.Nullable;

/**
 * The VccNativeQueryFactory class provides a convenient way to create {@link VccNativeQuery VccNativeQueries} and
 * {@link VccNativeQueryRepository VccNativeQueryRepositories} by abstracting creation of these implementations
 * and grouping them into nested classes.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class VccNativeQueryFactory {

    /**
     * Makes it impossible to create an object of this class.
     */
    private VccNativeQueryFactory() {
    }

    /**
     * Returns a convenient object cache for working with objects of a given type.
     *
     * @param objectType the object type.
     * @param <T>        {@link NamedIdObject NamedIdObjects} subtype parameter.
     * @return an object cache for a given type.
     */
    public static <T extends NamedIdObject<Long>> VccNativeQueryRepository<Long, T> getForObjectType(ObjectType objectType) {
        return new CachedObjectVccNativeQueryRepository<>(objectType);
    }

    /**
     * Extract result of a nested {@link VccNativeQuery} from a composite result using its position.
     *
     * @param nestedResultIdx nested {@link VccNativeQuery} at given position.
     * @param compositeResult result obtained by invocation of a composite {@link VccNativeQuery}.
     * @param <T>             composite result type.
     * @return result of a nested {@link VccNativeQuery}.
     */
    public static <T> T getCompositeResultAt(int nestedResultIdx, Iterable<Object> compositeResult) {
        // Uses the position in the order the queries were passed to composite. An index outside
        // the range throws IndexOutOfBoundsException from Iterables.get.
        return CastUtils.cast(Iterables.get(compositeResult, nestedResultIdx));
    }

    /**
     * Strategy for combining multiple filtering features into a result filtering predicate.
     * <li>{@link #AND} combines features and requires an item to have all the features.
     * <li>{@link #OR} combines features and matches an item as long as it has at least one of the features.
     */
    public enum FilterGrouping {
        AND {
            // Matches only when every feature's test returns true for the object.
            public <T, F extends Enum<?> & Predicate<T>> boolean matches(T obj, Set<F> features) {
                // An empty feature set matches every item under AND and no item under OR, which
                // follows from allMatch and anyMatch on an empty stream.
                return features.stream().allMatch(feat -> feat.test(obj));
            }
        },
        OR {
            // Matches when at least one feature's test returns true for the object.
            public <T, F extends Enum<?> & Predicate<T>> boolean matches(T obj, Set<F> features) {
                return features.stream().anyMatch(feat -> feat.test(obj));
            }
        };

        /**
         * Combines the given predicate-like enum features on one object, according to the grouping
         * strategy.
         */
        public abstract <T, F extends Enum<?> & Predicate<T>> boolean matches(T obj, Set<F> features);
    }

    /**
     * A predicate-like enum for filtering prompts. Features are allowed to be grouped by {@link FilterGrouping}.
     */
    public enum PromptFilterFeature implements Predicate<PromptValue> {
        IS_SYSTEM {
            @Override
            public boolean test(PromptValue promptValue) {
                return promptValue.isSystem();
            }
        },
        IS_NOT_SYSTEM {
            @Override
            public boolean test(PromptValue promptValue) {
                return !IS_SYSTEM.test(promptValue);
            }
        },
        IS_TTS {
            @Override
            public boolean test(PromptValue promptValue) {
                return promptValue.getType() == PromptValue.Type.TTS;
            }
        },
        IS_WAV {
            @Override
            public boolean test(PromptValue promptValue) {
                return promptValue.getType() == PromptValue.Type.FILE;
            }
        },
        IS_OVERRIDDEN {
            @Override
            public boolean test(PromptValue promptValue) {
                return promptValue.isOverridden();
            }
        },
        IS_NOT_OVERRIDDEN {
            @Override
            public boolean test(PromptValue promptValue) {
                return !IS_OVERRIDDEN.test(promptValue);
            }
        },
        HAS_LANGUAGES {
            @Override
            public boolean test(PromptValue promptValue) {
                return !promptValue.getLanguagePrompts().isEmpty();
            }
        },
        HAS_NO_LANGUAGES {
            @Override
            public boolean test(PromptValue promptValue) {
                return !HAS_LANGUAGES.test(promptValue);
            }
        }
    }

    /**
     * A more powerful entry point for obtaining prompts for cases when new data types are required.
     *
     * @see Prompts
     */
    public static class MorePrompts extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PromptDto> {

        @Override
        public VccNativeQuery<PromptDto> byId(Long id) {
            return new PromptDtoByIdVccNativeQuery(id);
        }

        /**
         * Returns an instance of this class.
         */
        public static MorePrompts get() {
            return new MorePrompts();
        }

        MorePrompts() {
            super(new PromptDataSource());
        }

        @EqualsAndHashCode
        @ToString
        private static final class PromptDataSource implements SerializableDataSource<PromptDto> {

            private static final long serialVersionUID = 579363100707871552L;

            @Override
            public Collection<PromptDto> apply(CCExtendedAdminSession session) throws Exception {
                final Collection<PromptValue> allPrompts = Prompts.get().all().apply(session);
                final LocaleValue defaultDomainLocale = session.getDomainLocale();
                // A null prompt list becomes empty. If the domain has no locale, the JVM default
                // locale string is used instead.
                return Optional.ofNullable(allPrompts).orElse(ImmutableList.of()).stream()
                        .map(value -> PromptDto.builder()
                                .promptValue(value)
                                .domainLocale(defaultDomainLocale != null
                                        ? defaultDomainLocale.getName()
                                        : Locale.getDefault().toString())
                                .build())
                        .collect(Collectors.toList());
            }
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class PromptDtoByIdVccNativeQuery implements VccNativeQuery<PromptDto> {

            private static final long serialVersionUID = 2318102083901414319L;

            @Getter
            private final Long promptId;

            @Nullable
            @Override
            @SneakyThrows
            public PromptDto apply(CCExtendedAdminSession session) {
                final PromptValue promptValue = Prompts.get().byId(promptId).apply(session);
                // An unknown prompt ID yields null instead of a DTO.
                if (promptValue == null) {
                    return null;
                }
                final LocaleValue defaultDomainLocale = session.getDomainLocale();
                // Unlike the data source, a missing domain locale here leaves domainLocale null
                // rather than using the JVM default.
                return PromptDto.builder()
                        .promptValue(promptValue)
                        .domainLocale(Optional.ofNullable(defaultDomainLocale)
                                .map(LocaleValue::getName)
                                .orElse(null))
                        .build();
            }

        }

        /**
         * Returns a query repository that filters retrieved prompts based on supplied features and a grouping strategy.
         * This is done on {@link SerializableDataSource} level.
         *
         * @param grouping        the grouping strategy to use.
         * @param feature         feature for prompts to have.
         * @param otherFeatures   other feature for prompts to have.
         * @return a query repository that filters retrieved prompts based on supplied features and a grouping strategy.
         */
        public VccNativeQueryRepository<Long, PromptDto> filter(
                FilterGrouping grouping,
                PromptFilterFeature feature,
                PromptFilterFeature... otherFeatures) {
            // EnumSet removes duplicate features, so passing the same feature twice does not
            // change the result.
            return new FilteredPromptVccNativeQueryRepository(grouping, EnumSet.of(feature, otherFeatures));
        }

        /**
         * Returns a query repository that filters retrieved prompts based on supplied features and an AND grouping strategy.
         * This is done on {@link SerializableDataSource} level.
         *
         * @param feature         feature for prompts to have.
         * @return a query repository that filters retrieved prompts based on supplied features and an AND grouping strategy.
         */
        public VccNativeQueryRepository<Long, PromptDto> filter(PromptFilterFeature feature) {
            return filter(FilterGrouping.AND, feature);
        }

        @EqualsAndHashCode(callSuper = false)
        @ToString
        private static final class FilteredPromptVccNativeQueryRepository
                extends VccNativeQueryRepositoryHelper<Long, PromptDto> {

            private static final long serialVersionUID = -2518062581327942869L;

            public FilteredPromptVccNativeQueryRepository(FilterGrouping grouping,
                                                          Set<PromptFilterFeature> features) {
                super(new FilteredPromptDataSource(grouping, features),
                        (SerializableFunction<PromptDto, Long> & Serializable) PromptDto::getId,
                        (SerializableFunction<PromptDto, String> & Serializable) PromptDto::getName);
            }

            @EqualsAndHashCode
            @ToString
            @AllArgsConstructor
            private static final class FilteredPromptDataSource implements SerializableDataSource<PromptDto> {

                private static final long serialVersionUID = -2518062581327942869L;

                @Getter
                private final FilterGrouping grouping;
                @Getter
                private final Set<PromptFilterFeature> features;

                @Override
                public Collection<PromptDto> apply(CCExtendedAdminSession session) throws Exception {
                    // Filters on the wrapped PromptValue, so the PromptFilterFeature predicates
                    // apply unchanged to PromptDto. A null result from all() is treated as empty.
                    return Optional.ofNullable(MorePrompts.get().all().apply(session)).orElse(ImmutableList.of())
                            .stream()
                            .filter(prompt -> grouping.matches(prompt.getPromptValue(), features))
                            .collect(Collectors.toList());
                }

            }

        }

    }

    /**
     * Returns the prompt cache query repository for prompt operations.
     */
    public static class Prompts extends CachedObjectVccNativeQueryRepository<PromptValue> {

        public Prompts() {
            super(ObjectType.PROMPT);
        }

        /**
         * Returns an instance of this class.
         */
        public static Prompts get() {
            return new Prompts();
        }

        /**
         * Returns a query repository that filters retrieved prompts based on supplied features and a grouping strategy.
         * This is done on {@link SerializableDataSource} level.
         *
         * @param grouping        the grouping strategy to use.
         * @param feature         feature for prompts to have.
         * @param otherFeatures   other feature for prompts to have.
         * @return a query repository that filters retrieved prompts based on supplied features and a grouping strategy.
         */
        public VccNativeQueryRepository<Long, PromptValue> filter(
                FilterGrouping grouping,
                PromptFilterFeature feature,
                PromptFilterFeature ... otherFeatures) {
            return new FilteredPromptVccNativeQueryRepository(grouping, EnumSet.of(feature, otherFeatures));
        }

        /**
         * Returns a query repository that filters retrieved prompts based on supplied features and an AND grouping strategy.
         * This is done on {@link SerializableDataSource} level.
         *
         * @param feature         feature for prompts to have.
         * @return a query repository that filters retrieved prompts based on supplied features and an AND grouping strategy.
         */
        public VccNativeQueryRepository<Long, PromptValue> filter(PromptFilterFeature feature) {
            return filter(FilterGrouping.AND, feature);
        }

        @EqualsAndHashCode(callSuper = false)
        @ToString
        private static final class FilteredPromptVccNativeQueryRepository
                extends VccNativeQueryRepositoryHelper<Long, PromptValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            public FilteredPromptVccNativeQueryRepository(FilterGrouping grouping,
                                                          Set<PromptFilterFeature> features) {
                super(new FilteredPromptDataSource(grouping, features),
                        (SerializableFunction<PromptValue, Long> & Serializable) PromptValue::getId,
                        (SerializableFunction<PromptValue, String> & Serializable) PromptValue::getName);
            }

            @EqualsAndHashCode
            @ToString
            @AllArgsConstructor
            private static final class FilteredPromptDataSource implements SerializableDataSource<PromptValue> {

                private static final long serialVersionUID = -2518062581327942869L;

                @Getter
                private final FilterGrouping grouping;
                @Getter
                private final Set<PromptFilterFeature> features;

                @Override
                public Collection<PromptValue> apply(CCExtendedAdminSession session) throws Exception {
                    // A null result from all() is treated as an empty list, so the filter never
                    // gets a null stream.
                    return Optional.ofNullable(Prompts.get().all().apply(session)).orElse(ImmutableList.of())
                            .stream()
                            .filter(prompt -> grouping.matches(prompt, features))
                            .collect(Collectors.toList());
                }

            }

        }

        /**
         * Returns a query for a prompt data file.
         *
         * @param promptId ID of the prompt to get data file for.
         * @param locale   audio language (locale) of the prompt.
         * @return a query for a prompt data file.
         */
        public VccNativeQuery<RemoteBlockFile> promptDataFile(Long promptId, String locale) {
            return new PromptDataFileVccNativeQuery(promptId, locale);
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class PromptDataFileVccNativeQuery implements VccNativeQuery<RemoteBlockFile> {

            private static final long serialVersionUID = -3993690969244589910L;

            @Getter
            private final Long promptId;
            @Getter
            private final String language;

            @Override
            public @Nullable RemoteBlockFile apply(CCExtendedAdminSession session) {
                try {
                    final String promptName = Prompts.get()
                            .nameById(promptId)
                            .apply(session);
                    // A prompt with no name resolved yields null without calling getPrompt.
                    return (promptName != null) ? session.getPrompt(promptName, language) : null;
                } catch (RemoteException e) {
                    // Remote failures are rethrown unchecked because apply declares no checked
                    // exceptions.
                    throw new RuntimeException(e);
                } catch (FinderException | FileNotFoundException | NonFilePromptTypeException e) {
                    // there may be a problem in recovering prompt name or obtaining it
                    return null;
                }
            }

        }

    }

    /**
     * Obtains various details about currently logged in user or the entity to which the user belongs to.
     */
    public static class Details {

        /**
         * Returns an instance of this class.
         */
        public static Details get() {
            return new Details();
        }

        /**
         * Returns a query for current session details.
         */
        public VccNativeQuery<SessionDetailsDto> sessionDetails() {
            return new SessionDetailsVccNativeQuery();
        }

        /**
         * Returns a query for current user details.
         */
        public VccNativeQuery<UserDetailsDto> userDetails() {
            return new UserDetailsVccNativeQuery();
        }

        /**
         * Returns a query for current domain details.
         */
        public VccNativeQuery<DomainDetailsDto> domainDetails() {
            return new DomainDetailsVccNativeQuery();
        }

        @EqualsAndHashCode
        @ToString
        private static final class SessionDetailsVccNativeQuery implements VccNativeQuery<SessionDetailsDto> {

            private static final long serialVersionUID = 8693396838427436947L;

            @Override
            public SessionDetailsDto apply(CCExtendedAdminSession session) {
                try {
                    return session.getSessionDetails();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

        }

        @EqualsAndHashCode
        @ToString
        private static final class DomainDetailsVccNativeQuery implements VccNativeQuery<DomainDetailsDto> {

            private static final long serialVersionUID = -7274828801059300214L;

            @Override
            public DomainDetailsDto apply(CCExtendedAdminSession session) {
                try {
                    return session.getDomainDetails();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

        }

        @EqualsAndHashCode
        @ToString
        private static final class UserDetailsVccNativeQuery implements VccNativeQuery<UserDetailsDto> {

            private static final long serialVersionUID = -8139052370923075657L;

            @Override
            public UserDetailsDto apply(CCExtendedAdminSession session) {
                try {
                    return session.getUserDetails();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

        }

    }

    /**
     * Returns the custom certificates query repository for certificate operations.
     */
    public static class Certificates extends VccNativeQueryRepositoryHelper<String, Certificate> {

        private Certificates() {
            // The thumbprint serves as both the ID and the name of each certificate.
            super(CCAdminSession::getCustomCertificates,
                    Certificates::getThumbprint,
                    Certificates::getThumbprint);
        }

        /**
         * Returns an instance of this class.
         */
        public static Certificates get() {
            return new Certificates();
        }

        /**
         * Returns a query for certificate view.
         *
         * @return a query for certificate view.
         */
        public VccNativeQuery<CertificateViewDto> certificateView() {
            return new CertificateViewVccNativeQuery();
        }

        /**
         * Gets the thumbprint of a certificate, which is then used as ID of the object in the repository.
         *
         * @param certificate the certificate to get thumbprint for.
         * @return the thumbprint of a certificate
         */
        public static @Nullable String getThumbprint(Certificate certificate) {
            if (certificate == null) {
                return null;
            }
            try {
                // The ID of a certificate is the SHA-1 hex of its encoded form, so two
                // certificates with identical encodings share an ID. A null certificate has a null
                // ID.
                return DigestUtils.sha1Hex(certificate.getEncoded());
            } catch (CertificateEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        @EqualsAndHashCode
        @ToString
        public static final class CertificateViewVccNativeQuery implements VccNativeQuery<CertificateViewDto> {

            private static final long serialVersionUID = -6098452650002151802L;

            @Override
            public @Nullable CertificateViewDto apply(CCExtendedAdminSession session) {
                try {
                    return CertificateViewDto.builder()
                            .isAcceptAllCerts(session.isAcceptAllCerts())
                            .certificates(session.getCustomCertificates())
                            .build();
                } catch (RemoteException | CertificateManagerException e) {
                    throw new RuntimeException(e);
                }
            }

        }
    }

    /**
     * Returns the web connector query repository for web connector operations.
     */
    public static class WebConnectors extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, WebConnectorDto> {

        private WebConnectors() {
            super(new WebConnectorDataSource());
        }

        /**
         * Returns an instance of this class.
         */
        public static WebConnectors get() {
            return new WebConnectors();
        }

        @Override
        public VccNativeQuery<WebConnectorDto> byId(Long id) {
            return new WebConnectorByIdVccNativeQuery(id);
        }

        @EqualsAndHashCode
        @ToString
        private static final class WebConnectorDataSource implements SerializableDataSource<WebConnectorDto> {

            private static final long serialVersionUID = 579363100707871552L;

            @Override
            public Collection<WebConnectorDto> apply(CCExtendedAdminSession adminSession) throws Exception {
                // flag 16 marks web connectors
                final Stream<WebConnectorDto> classicVccConnectors =
                        adminSession.getClassicConnectors().stream()
                                .filter(connector -> FlagsUtil.isSet(connector.getFlags(), 16))
                                .map(ClassicWebConnectorDto::new);

                final Stream<WebConnectorDto> advancedVccConnectors =
                        adminSession.getAdvancedConnectors().stream()
                                .filter(connector -> FlagsUtil.isSet(connector.getFlags(), 16))
                                .map(AdvancedWebConnectorDto::new);

                return Stream.concat(classicVccConnectors, advancedVccConnectors)
                        .collect(Collectors.toList());
            }
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class WebConnectorByIdVccNativeQuery implements VccNativeQuery<WebConnectorDto> {

            private static final long serialVersionUID = 2318102083901414319L;

            @Getter
            private final Long connectorId;

            @Override
            public @Nullable WebConnectorDto apply(CCExtendedAdminSession session) {
                final ConnectorLightValue connectorLight = VccNativeQueryFactory.<ConnectorLightValue>getForObjectType(ObjectType.CONNECTOR)
                        .byId(connectorId)
                        .apply(session);

                // Only connectors with flag 16 set are returned, so a connector that exists but
                // lacks the flag yields null, the same as an unknown ID.
                return Optional.ofNullable(connectorLight)
                        .filter(connector -> FlagsUtil.isSet(connector.getFlags(), 16))
                        .map(connector -> getConnectorById(session, connectorLight))
                        .orElse(null);
            }

            private WebConnectorDto getConnectorById(CCExtendedAdminSession session,
                                                     ConnectorLightValue connectorLight) {
                // flag 47 marks advanced connectors
                final boolean isAdvancedConnector = FlagsUtil.isSet(connectorLight.getFlags(), 47);
                if (isAdvancedConnector) {
                    try {
                        return new AdvancedWebConnectorDto(session.getAdvancedConnector(connectorId));
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    } catch (FinderException e) {
                        return null;
                    }
                }
                try {
                    return new ClassicWebConnectorDto(session.getClassicConnector(connectorId));
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (FinderException e) {
                    return null;
                }
            }
        }

    }

    /**
     * Returns the users query repository for user operations.
     */
    public static class Users extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, UserDto> {

        private Users() {
            super(new UserDataSource());
        }

        /**
         * Returns an instance of this class.
         */
        public static Users get() {
            return new Users();
        }

        @Override
        public VccNativeQuery<UserDto> byId(Long id) {
            return new UserByIdVccNativeQuery(id);
        }

        @EqualsAndHashCode
        @ToString
        private static final class UserDataSource implements SerializableDataSource<UserDto> {

            private static final long serialVersionUID = 579363100707871552L;

            @Override
            public Collection<UserDto> apply(CCExtendedAdminSession adminSession) throws RemoteException {
                final Collection<UserDto> users = adminSession.getUsers().stream()
                        .map(userValue -> {
                            try {
                                return UserDto.builder()
                                        .userValue(adminSession.getUserAttributes(userValue.getId()))
                                        .samlFederationId(adminSession.getUserSAMLFederationId(userValue.getId()))
                                        .build();
                            } catch (RemoteException | FinderException e) {
                                throw new RuntimeException(e);
                            }
                        })
                        .collect(Collectors.toList());

                return users;
            }

        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class UserByIdVccNativeQuery implements VccNativeQuery<UserDto> {

            private static final long serialVersionUID = 2318102083901414319L;

            @Getter
            private final Long userId;

            @Override
            public @Nullable UserDto apply(CCExtendedAdminSession session) {
                try {
                    final UserValue userValue = session.getUserAttributes(userId);
                    final String federationId = session.getUserSAMLFederationId(userId);

                    return UserDto.builder()
                            .samlFederationId(federationId)
                            .userValue(userValue)
                            .build();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (FinderException e) {
                    // Unlike the list source, a missing user here yields null.
                    return null;
                }
            }
        }

    }

    /**
     * Returns a repository for campaigns.
     */
    public static class Campaigns extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PDCampaignValue> {

        private Campaigns() {
            // A null type means no campaign-type filtering.
            super(new CampaignDataSource(null));
        }

        /**
         * Returns an instance of this class.
         */
        public static Campaigns get() {
            return new Campaigns();
        }

        @Override
        public VccNativeQuery<PDCampaignValue> byId(Long id) {
            return new CampaignByIdVccNativeQuery(id, null);
        }

    }

    /**
     * Returns a repository for inbound campaigns only.
     */
    public static class InboundCampaigns extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PDCampaignValue> {

        private InboundCampaigns() {
            // Values 19, 28 and 27 are flag bits tested with FlagsUtil against the campaign flags;
            // the byId query must use the same value as the data source.
            super(new CampaignDataSource(19));
        }

        /**
         * Returns an instance of this class.
         */
        public static VccNativeQueryFactory.InboundCampaigns get() {
            return new VccNativeQueryFactory.InboundCampaigns();
        }

        @Override
        public VccNativeQuery<PDCampaignValue> byId(Long id) {
            return new CampaignByIdVccNativeQuery(id, 19);
        }

    }

    /**
     * Returns a repository for autodial campaigns only.
     */
    public static class AutodialCampaigns extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PDCampaignValue> {

        private AutodialCampaigns() {
            super(new CampaignDataSource(28));
        }

        /**
         * Returns an instance of this class.
         */
        public static AutodialCampaigns get() {
            return new AutodialCampaigns();
        }

        @Override
        public VccNativeQuery<PDCampaignValue> byId(Long id) {
            return new CampaignByIdVccNativeQuery(id, 28);
        }

    }

    /**
     * Returns a repository for outbound campaigns only.
     */
    public static class OutboundCampaigns extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PDCampaignValue> {

        private OutboundCampaigns() {
            super(new CampaignDataSource(27));
        }

        /**
         * Returns an instance of this class.
         */
        public static OutboundCampaigns get() {
            return new OutboundCampaigns();
        }

        @Override
        public VccNativeQuery<PDCampaignValue> byId(Long id) {
            return new CampaignByIdVccNativeQuery(id, 27);
        }

    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor
    static final class CampaignDataSource implements SerializableDataSource<PDCampaignValue> {

        private static final long serialVersionUID = -3887069381558764804L;

        @Getter
        private final Integer campaignType;

        @Override
        public Collection<PDCampaignValue> apply(CCExtendedAdminSession session) throws RemoteException {
            return session.getCampaigns().stream()
                    .filter(campaignValue -> (campaignType == null)
                            || FlagsUtil.isSet(campaignValue.getFlags(), campaignType))
                    .collect(Collectors.toList());
        }

    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor
    static final class CampaignByIdVccNativeQuery implements VccNativeQuery<PDCampaignValue> {

        private static final long serialVersionUID = -4209955724144643717L;

        @Getter
        private final Long campaignId;

        @Getter
        private final Integer campaignType;

        @Override
        public @Nullable PDCampaignValue apply(CCExtendedAdminSession session) {
            try {
                final PDCampaignValue campaignValue = session.getCampaignAttributes(campaignId);
                // Returns the campaign when no type is given, or when the type flag is set on it;
                // a campaign lacking the flag yields null, the same as a campaign that is not
                // found.
                if (!Objects.nonNull(campaignType)
                        || !FlagsUtil.isNotSet(campaignValue.getFlags(), campaignType)) {
                    return campaignValue;
                } else {
                    return null;
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            } catch (FinderException e) {
                return null;
            }
        }

    }

    /**
     * Returns a repository for dialing rules.
     */
    public static class DialingRules extends VccNativeQueryRepositoryHelper<Long, DialingRule> {

        private DialingRules() {
            super(CCAdminSession::getDialingRules, DialingRule::getId, DialingRule::getName);
        }

        /**
         * Returns an instance of this class.
         */
        public static DialingRules get() {
            return new DialingRules();
        }

    }

    /**
     * Returns a repository for workflow rules.
     */
    public static class WorkflowRules extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, AutoRuleValue> {

        private WorkflowRules() {
            super(CCAdminSession::getAutoRules);
        }

        /**
         * Returns an instance of this class.
         */
        public static WorkflowRules get() {
            return new WorkflowRules();
        }

    }

    /**
     * Returns a repository for speed dials.
     */
    public static class SpeedDials
            extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, SpeedDialAdapter> {

        private SpeedDials() {
            super(CCAdminSession::getSpeedDials);
        }

        /**
         * Returns an instance of this class.
         */
        public static SpeedDials get() {
            return new SpeedDials();
        }

    }

    /**
     * Returns a repository for email templates and attachments.
     */
    public static class EmailUploads extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PDEmailUploadedFileValue> {

        private EmailUploads(PDEmailUploadedFileAttributes.Type type) {
            super(new EmailUploadsDataSource(type));
        }

        /**
         * Returns an instance of this class for a given type.
         *
         * @return an instance of this class for a given type.
         */
        public static EmailUploads getForType(PDEmailUploadedFileAttributes.Type type) {
            return new EmailUploads(type);
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class EmailUploadsDataSource implements SerializableDataSource<PDEmailUploadedFileValue> {

            private static final long serialVersionUID = 579363100707871552L;

            @Getter
            private final PDEmailUploadedFileAttributes.Type type;

            @Override
            public Collection<PDEmailUploadedFileValue> apply(CCExtendedAdminSession adminSession) throws Exception {
                try {
                    // Keeps only uploads whose flags decode to the requested type, compared
                    // null-safely.
                    return adminSession.getEmailUploadedFiles().stream()
                            .filter(uploadedFileValue -> Objects.equals(
                                    PDEmailUploadedFileAttributes.Type.getTypeByFlags(uploadedFileValue.getFlags()),
                                    type))
                            .collect(Collectors.toList());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

        }

    }

    /**
     * Returns a repository for station groups.
     */
    public static class StationGroups extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, StationGroupValue> {

        private StationGroups() {
            super(CCExtendedAdminSession::getStationGroups);
        }

        /**
         * Returns an instance of this class.
         */
        public static StationGroups get() {
            return new StationGroups();
        }

        /**
         * Get the station group and station under it by the ID of the station.
         *
         * @return the station group and station under it by the ID of the station.
         */
        public VccNativeQuery<Pair<StationGroupValue, StationValue>> stationById(String id) {
            return new StationGroupsStationByIdVccNativeQuery(id);
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        public static final class StationGroupsStationByIdVccNativeQuery
                implements VccNativeQuery<Pair<StationGroupValue, StationValue>> {

            private static final long serialVersionUID = -6098452650002151802L;

            @Getter
            private final String stationId;

            @Override
            public @Nullable Pair<StationGroupValue, StationValue> apply(CCExtendedAdminSession session) {
                try {
                    // Returns the first group, in session order, that holds a station with the
                    // given ID, paired with that station. Groups without a match map to null and
                    // are filtered out before findFirst.
                    return session.getStationGroups().stream()
                            .map(group -> Optional.ofNullable(VccNativeQueryRepositoryHelper.byIdImpl(
                                    stationId,
                                    (SerializableFunction<StationValue, String> & Serializable) StationValue::getId,
                                    Arrays.asList(group.getStations())))
                                    .map(station -> Pair.make(group, station))
                                    .orElse(null))
                            .filter(Objects::nonNull)
                            .findFirst()
                            .orElse(null);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (FinderException e) {
                    return null;
                }
            }

        }

    }

    /**
     * Allows to combine multiple query outputs into one result.
     *
     * @param nestedQuery1   first nested query to invoke.
     * @param nestedQuery2   second nested query to invoke.
     * @param otherQueries   other nested queries to invoke.
     * @return a query that invokes multiple nested queries and packs their results into a {@link Collection}.
     */
    public static VccNativeQuery<Collection<Object>> composite(VccNativeQuery<?> nestedQuery1,
                                                               VccNativeQuery<?> nestedQuery2,
                                                               VccNativeQuery<?>... otherQueries) {
        // Capacity covers the two required queries plus any extra ones; the result keeps this
        // order.
        final List<VccNativeQuery<?>> queries = Lists.newArrayListWithCapacity(2 + otherQueries.length);
        queries.add(nestedQuery1);
        queries.add(nestedQuery2);
        queries.addAll(Arrays.asList(otherQueries));

        return new CompositeVccNativeQuery(queries);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor
    private static final class CompositeVccNativeQuery
            implements VccNativeQuery<Collection<Object>> {

        private static final long serialVersionUID = 8205380275575760697L;

        @Getter
        private final List<VccNativeQuery<?>> queries;

        @Override
        public Collection<Object> apply(CCExtendedAdminSession session) {
            // Runs the queries one after another on the same session. A failing query stops the
            // run, and null results stay in their positions.
            return queries.stream()
                    .map(query -> query.apply(session))
                    .collect(Collectors.toList());
        }

    }

    /**
     * Returns a repository for communication DNIS values.
     */
    public static class Dnises extends IdObjectVccNativeQueryRepositoryHelper<Long, MasterBackupDNISValue> {

        private Dnises() {
            // The master DNIS string is used as the display key for each entry.
            super(CCAdminSession::getMasterBackupDNISs,
                    (SerializableFunction<MasterBackupDNISValue, String> & Serializable) MasterBackupDNISValue::getBDCMasterDNIS);
        }

        /**
         * Returns an instance of this class.
         */
        public static Dnises get() {
            return new Dnises();
        }

    }

    /**
     * Facilitates retrieval of information about restrictions for password, that are local for the current user.
     */
    public static class LocalPasswordRestrictions
            extends IdObjectVccNativeQueryRepositoryHelper<Long, BlacklistedPasswordValue> {

        private LocalPasswordRestrictions() {
            // The blacklist pattern serves as the display key.
            super(CCAdminSession::getPasswordBlacklist,
                    (SerializableFunction<BlacklistedPasswordValue, String> & Serializable) BlacklistedPasswordValue::getPattern);
        }

        /**
         * Returns an instance of this class.
         */
        public static LocalPasswordRestrictions get() {
            return new LocalPasswordRestrictions();
        }

    }

    /**
     * Returns the disposition cache query repository for disposition operations.
     */
    public static class Dispositions extends CachedObjectVccNativeQueryRepository<PDDispositionFullValue> {

        private Dispositions() {
            super(ObjectType.DISPOSITION);
        }

        /**
         * Returns an instance of this class.
         */
        public static Dispositions get() {
            return new Dispositions();
        }

        /**
         * A predicate-like enum for filtering dispositions. Features are allowed to be grouped by {@link FilterGrouping}.
         */
        public enum DispositionFilterFeature implements Predicate<PDDispositionFullValue> {
            IS_SYSTEM {
                @Override
                public boolean test(PDDispositionFullValue disposition) {
                    return disposition.isSystem();
                }
            },
            IS_NOT_SYSTEM {
                @Override
                public boolean test(PDDispositionFullValue disposition) {
                    return !IS_SYSTEM.test(disposition);
                }
            }
        }

        /**
         * Returns a query repository that filters retrieved dispositions based on supplied features and a grouping
         * strategy.
         *
         * @param grouping        the grouping strategy to use.
         * @param feature         feature for dispositions to have.
         * @param otherFeatures   other feature for dispositions to have.
         * @return a query repository that filters retrieved dispositions.
         */
        public VccNativeQueryRepository<Long, PDDispositionFullValue> filter(
                FilterGrouping grouping,
                DispositionFilterFeature feature,
                DispositionFilterFeature... otherFeatures) {
            return new FilteredDispositionVccNativeQueryRepository(grouping, EnumSet.of(feature, otherFeatures));
        }

        /**
         * Returns a query repository that filters retrieved dispositions based on supplied feature and an AND
         * grouping strategy.
         *
         * @param feature         feature for dispositions to have.
         * @return a query repository that filters retrieved dispositions.
         */
        public VccNativeQueryRepository<Long, PDDispositionFullValue> filter(DispositionFilterFeature feature) {
            return filter(FilterGrouping.AND, feature);
        }

        @EqualsAndHashCode(callSuper = false)
        @ToString
        private static final class FilteredDispositionVccNativeQueryRepository
                extends VccNativeQueryRepositoryHelper<Long, PDDispositionFullValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            public FilteredDispositionVccNativeQueryRepository(FilterGrouping grouping,
                                                               Set<DispositionFilterFeature> features) {
                super(new FilteredDispositionDataSource(grouping, features),
                        (SerializableFunction<PDDispositionFullValue, Long> & Serializable) PDDispositionValue::getId,
                        (SerializableFunction<PDDispositionFullValue, String> & Serializable) PDDispositionValue::getName);
            }

            @EqualsAndHashCode
            @ToString
            @AllArgsConstructor
            private static final class FilteredDispositionDataSource
                    implements SerializableDataSource<PDDispositionFullValue> {

                private static final long serialVersionUID = -2518062581327942869L;

                @Getter
                private final FilterGrouping grouping;
                @Getter
                private final Set<DispositionFilterFeature> features;

                @Override
                public Collection<PDDispositionFullValue> apply(CCExtendedAdminSession session) throws Exception {
                    return Optional.ofNullable(Dispositions.get().all().apply(session)).orElse(ImmutableList.of())
                            .stream()
                            .filter(disposition -> grouping.matches(disposition, features))
                            .collect(Collectors.toList());
                }

            }

        }

        /**
         * Returns a repository for email notifications of the given disposition.
         *
         * @param dispositionId ID of the disposition.
         * @return a repository for email notifications of the given disposition.
         */
        public EmailNotifications emailsQueryForDisposition(Long dispositionId) {
            return new EmailNotifications(new EmailNotificationDataSource(dispositionId));
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class EmailNotificationDataSource implements SerializableDataSource<PDEmailValue> {

            private static final long serialVersionUID = 2627979736038331662L;

            @Getter
            private final Long dispositionId;

            @Override
            public Collection<PDEmailValue> apply(CCExtendedAdminSession session) throws Exception {
                // An unknown disposition throws ParentObjectNotFoundByIdException through
                // getDisposition, instead of giving an empty list.
                return Arrays.asList(Dispositions.getDisposition(dispositionId, session).getPDEmails());
            }
        }

        /**
         * Returns a repository for instant message notifications of the given disposition.
         *
         * @param dispositionId ID of the disposition.
         * @return a repository for instant message notifications of the given disposition.
         */
        public InstantMessageNotifications instantMessagesQueryForDisposition(Long dispositionId) {
            return new InstantMessageNotifications(new InstantMessageDataSource(dispositionId));
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class InstantMessageDataSource implements SerializableDataSource<UserKeyValue> {

            private static final long serialVersionUID = 2627979736038331662L;

            @Getter
            private final Long dispositionId;

            @Override
            public Collection<UserKeyValue> apply(CCExtendedAdminSession session) throws Exception {
                return Arrays.asList(Dispositions.getDisposition(dispositionId, session).getUserKeys());
            }
        }

        /**
         * Returns a repository for reporting CAVs of the given disposition.
         *
         * @param dispositionId ID of the disposition.
         * @return a repository for reporting CAVs of the given disposition.
         */
        public ReportingCavs reportingCavsQueryForDisposition(Long dispositionId) {
            return new ReportingCavs(new ReportingCavDataSource(dispositionId));
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class ReportingCavDataSource implements SerializableDataSource<DispositionCCFFullValue> {

            private static final long serialVersionUID = 2627979736038331662L;

            @Getter
            private final Long dispositionId;

            @Override
            public Collection<DispositionCCFFullValue> apply(CCExtendedAdminSession session) throws Exception {
                return Dispositions.getDisposition(dispositionId, session).getCCFFulls();
            }
        }

        public static class EmailNotifications extends IdObjectVccNativeQueryRepositoryHelper<Long, PDEmailValue> {

            private EmailNotifications(SerializableDataSource<PDEmailValue> dataSource) {
                // The recipient address serves as the display key.
                super(dataSource, (SerializableFunction<PDEmailValue, String> & Serializable) PDEmailValue::getTo);
            }

        }

        public static class InstantMessageNotifications
                extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, UserKeyValue> {

            private InstantMessageNotifications(SerializableDataSource<UserKeyValue> dataSource) {
                super(dataSource);
            }

        }

        public static class ReportingCavs extends IdObjectVccNativeQueryRepositoryHelper<Long, DispositionCCFFullValue> {

            private ReportingCavs(SerializableDataSource<DispositionCCFFullValue> dataSource) {
                super(dataSource,
                        (SerializableFunction<DispositionCCFFullValue, String> & Serializable) DispositionCCFFullValue::toString);
            }

        }

        private static PDDispositionFullValue getDisposition(Long dispositionId, CCAdminSession session) {
            try {
                return session.getDispositionAttributes(dispositionId);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            } catch (FinderException e) {
                // A missing parent is reported as its own exception so that child repositories
                // fail, rather than looking empty.
                throw new ParentObjectNotFoundByIdException(dispositionId);
            }
        }

    }

    /**
     * Facilitates retrieval of information about restrictions for password, that are global for all domains and users.
     */
    public static class GlobalPasswordRestrictions
            extends IdObjectVccNativeQueryRepositoryHelper<Long, BlacklistedPasswordValue> {

        private GlobalPasswordRestrictions() {
            super(CCAdminSession::getGlobalPasswordBlacklist,
                    (SerializableFunction<BlacklistedPasswordValue, String> & Serializable) BlacklistedPasswordValue::getPattern);
        }

        /**
         * Returns an instance of this class.
         */
        public static GlobalPasswordRestrictions get() {
            return new GlobalPasswordRestrictions();
        }

    }

    /**
     * Returns a repository for call lists.
     */
    public static class CallLists
            extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, PDListValue> {

        private CallLists() {
            super(CCAdminSession::retrieveCallLists);
        }

        /**
         * Returns an instance of this class.
         */
        public static CallLists get() {
            return new CallLists();
        }

        @Override
        public VccNativeQuery<PDListValue> byId(Long id) {
            return new CallListByIdVccNativeQuery(id);
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class CallListByIdVccNativeQuery implements VccNativeQuery<PDListValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            @Getter
            private final Long id;

            @Override
            public @Nullable PDListValue apply(CCExtendedAdminSession session) {
                try {
                    return session.getList(id);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (FinderException e) {
                    return null;
                }
            }
        }

    }

    /**
     * Returns a repository for campaign profiles.
     */
    public static class CampaignProfiles
            extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, DialProfileFullValue> {

        private CampaignProfiles() {
            super(CCExtendedAdminSession::getDialProfiles);
        }

        /**
         * Returns an instance of this class.
         */
        public static CampaignProfiles get() {
            return new CampaignProfiles();
        }

        @Override
        public VccNativeQuery<DialProfileFullValue> byId(Long id) {
            return new DialProfileByIdVccNativeQuery(id);
        }

        /**
         * Gets field views in a profile.
         * @param id id of a profile to get field views for.
         * @return field views in a profile.
         */
        public FieldViews fieldViewQueryForProfile(Long id) {
            final VccNativeQuery<DialProfileFullValue> profileByIdFunc = byIdOrThrow(id);
            // The profile query is built by byIdOrThrow, so a missing profile is handled by that
            // query instead of the Optional below.
            return new FieldViews(new FieldViewDataSource(profileByIdFunc));
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class DialProfileByIdVccNativeQuery implements VccNativeQuery<DialProfileFullValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            @Getter
            private final Long id;

            @Override
            public @Nullable DialProfileFullValue apply(CCExtendedAdminSession session) {
                try {
                    return session.getDialProfileFullValue(id);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (ObjectNotFoundException e) {
                    return null;
                }
            }
        }

        public static class FieldViews extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, FieldViewFullValue> {

            private FieldViews(SerializableDataSource<FieldViewFullValue> dataSource) {
                super(dataSource);
            }

        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class FieldViewDataSource implements SerializableDataSource<FieldViewFullValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            @Getter
            private final VccNativeQuery<DialProfileFullValue> profileByIdFunc;

            @Override
            public Collection<FieldViewFullValue> apply(CCExtendedAdminSession session) throws Exception {
                return Optional.ofNullable(profileByIdFunc.apply(session))
                        .map(DialProfileFullValue::getFieldViews)
                        .orElseGet(DiffCollection::new);
            }
        }

    }

    /**
     * Performs searches over reason codes for usage.
     */
    public static class ReasonCodes {

        private ReasonCodes() {
        }

        /**
         * Returns an instance of this class.
         */
        public static ReasonCodes get() {
            return new ReasonCodes();
        }

        /**
         * Returns a query for campaigns that use a reason code with the given ID in the domain.
         *
         * @param reasonCodeId ID of the reason code.
         * @return a query for campaigns that use a reason code with the given ID in the domain. The result is an {@code
         * Collection<NamedIdValue<Long>>} with the ID and name of the campaigns respectively.
         */
        public VccNativeQuery<Collection<NamedIdObject<Long>>> campaignsThaUseReasonCode(Long reasonCodeId) {
            return new CampaignsThaUseReasonCodeVccNativeQuery(reasonCodeId);
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class CampaignsThaUseReasonCodeVccNativeQuery
                implements VccNativeQuery<Collection<NamedIdObject<Long>>> {

            private static final long serialVersionUID = -2518062581327942869L;

            @Getter
            private final Long reasonCodeId;

            @Override
            public Collection<NamedIdObject<Long>> apply(CCExtendedAdminSession session) {
                try {
                    return session.getCampaigns().stream()
                            .filter(campaign -> campaign.getCallWrapupReasonCode() != null)
                            .filter(campaign -> Objects.equals(campaign.getCallWrapupReasonCode().getId(), reasonCodeId))
                            .map(campaign -> new NamedIdValue<Long>(campaign.getId(), campaign.getName()))
                            .collect(Collectors.toList());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

        }

    }

    /**
     * Returns a repository for Unified Communication fields.
     */
    public static class UniComFields extends IdObjectVccNativeQueryRepositoryHelper<Long, UnifiedCommunicationFieldValue> {

        private UniComFields() {
            // The field value serves as the display key.
            super(CCAdminSession::getUnifiedCommunicationsFieldsValues,
                    (SerializableFunction<UnifiedCommunicationFieldValue, String> & Serializable) UnifiedCommunicationFieldValue::getValue);
        }

        /**
         * Returns an instance of this class.
         */
        public static UniComFields get() {
            return new UniComFields();
        }

    }

    /**
     * Returns a repository for ANI groups.
     */
    public static class AniGroups extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, ANIGroupValue> {

        private AniGroups() {
            super(CCAdminSession::getANIGroups);
        }

        /**
         * Returns an instance of this class.
         */
        public static AniGroups get() {
            return new AniGroups();
        }

        @Override
        public VccNativeQuery<ANIGroupValue> byId(Long id) {
            return new AniGroupByIdVccNativeQuery(id);
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        public static final class AniGroupByIdVccNativeQuery
                implements VccNativeQuery<ANIGroupValue> {

            private static final long serialVersionUID = -1569917260242862597L;

            @Getter
            private final Long id;

            @Override
            public ANIGroupValue apply(CCExtendedAdminSession session) {
                try {
                    // Remote failures are rethrown unchecked; no not-found case is handled here.
                    return session.getAniGroup(id);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

        }

        /**
         * Returns a repository for local ANIs in the given group.
         *
         * @param id ID of the group to get local ANIs for.
         * @return a repository for local ANIs in the given group.
         */
        public LocalAnis localAnisQueryForGroup(Long id) {
            final SerializableSupplier<ParentObjectNotFoundByIdException> errorSupplierSer =
                    (SerializableSupplier<ParentObjectNotFoundByIdException> & Serializable) () -> new ParentObjectNotFoundByIdException(id);
            // A missing ANI group throws ParentObjectNotFoundByIdException, built lazily by this
            // serializable supplier so the query can still be serialized.
            final VccNativeQuery<ANIGroupValue> aniGroupByIdFunc = byIdOrThrow(id, errorSupplierSer);
            return new LocalAnis(new LocalAniDataSource(aniGroupByIdFunc));
        }

        public static class LocalAnis extends IdObjectVccNativeQueryRepositoryHelper<Long, LocalANIValue> {

            private LocalAnis(SerializableDataSource<LocalANIValue> dataSource) {
                super(dataSource, (SerializableFunction<LocalANIValue, String> & Serializable) LocalANIValue::getANI);
            }

        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class LocalAniDataSource implements SerializableDataSource<LocalANIValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            @Getter
            private final VccNativeQuery<ANIGroupValue> aniGroupByIdFunc;

            @Override
            public Collection<LocalANIValue> apply(CCExtendedAdminSession session) throws Exception {
                return Optional.ofNullable(aniGroupByIdFunc.apply(session))
                        .map(ANIGroupValue::getLocalAnis)
                        .orElseGet(DiffCollection::new);
            }
        }

    }

    /**
     * Returns a repository for authentication profiles.
     */
    @SuppressWarnings("FinalClass")
    public static final class AuthProfiles extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, AuthProfileValue> {

        private AuthProfiles() {
            super(CCAdminSession::getAuthProfiles);
        }

        /**
         * Returns an instance of this class.
         */
        public static AuthProfiles get() {
            return new AuthProfiles();
        }

    }

    /**
     * Returns a repository for CAVs.
     */
    @SuppressWarnings("FinalClass")
    public static final class Cavs extends VccNativeQueryRepositoryHelper<Long, CAVFullValue> {

        private Cavs() {
            super(CCAdminSession::getCAVs,
                    (SerializableFunction<CAVFullValue, Long> & Serializable) CAVFullValue::getId,
                    (SerializableFunction<CAVFullValue, String> & Serializable) CAVFullValue::getFullName);
        }

        /**
         * Returns an instance of this class.
         */
        public static Cavs get() {
            return new Cavs();
        }

        /**
         * A predicate-like enum for filtering CAVs. Features are allowed to be grouped by {@link FilterGrouping}.
         */
        public enum CavFilterFeature implements Predicate<CAVFullValue> {
            IS_SECURE {
                @Override
                public boolean test(CAVFullValue cavFullValue) {
                    return cavFullValue.isSecure();
                }
            },
            IS_NOT_SECURE {
                @Override
                public boolean test(CAVFullValue cavFullValue) {
                    return !IS_SECURE.test(cavFullValue);
                }
            },
            IS_SYSTEM {
                @Override
                public boolean test(CAVFullValue cavFullValue) {
                    return cavFullValue.isSystem();
                }
            },
            IS_NOT_SYSTEM {
                @Override
                public boolean test(CAVFullValue cavFullValue) {
                    return !IS_SYSTEM.test(cavFullValue);
                }
            },
            IS_REPORTING {
                @Override
                public boolean test(CAVFullValue cavFullValue) {
                    return cavFullValue.isCCF();
                }
            },
            IS_NOT_REPORTING {
                @Override
                public boolean test(CAVFullValue cavFullValue) {
                    return !IS_REPORTING.test(cavFullValue);
                }
            };
        }

        /**
         * Returns a query repository that filters retrieved CAVs based on supplied features and a grouping strategy.
         * This is done on {@link SerializableDataSource} level.
         *
         * @param grouping        the grouping strategy to use.
         * @param feature         feature for CAVs to have.
         * @param otherFeatures   other feature for CAVs to have.
         * @return a query repository that filters retrieved CAVs based on supplied features and a grouping strategy.
         */
        public VccNativeQueryRepository<Long, CAVFullValue> filter(
                FilterGrouping grouping,
                CavFilterFeature feature,
                CavFilterFeature... otherFeatures) {
            return new FilteredCavsVccNativeQueryRepository(grouping, EnumSet.of(feature, otherFeatures));
        }

        /**
         * Returns a query repository that filters retrieved CAVs based on supplied features and an AND grouping strategy.
         * This is done on {@link SerializableDataSource} level.
         *
         * @param feature         feature for CAVs to have.
         * @return a query repository that filters retrieved CAVs based on supplied features and an AND grouping strategy.
         */
        public VccNativeQueryRepository<Long, CAVFullValue> filter(CavFilterFeature feature) {
            return filter(FilterGrouping.AND, feature);
        }

        @EqualsAndHashCode(callSuper = false)
        @ToString
        private static final class FilteredCavsVccNativeQueryRepository
                extends VccNativeQueryRepositoryHelper<Long, CAVFullValue> {

            private static final long serialVersionUID = -2518062581327942869L;

            public FilteredCavsVccNativeQueryRepository(FilterGrouping grouping,
                                                          Set<CavFilterFeature> features) {
                super(new FilteredCavDataSource(grouping, features),
                        (SerializableFunction<CAVFullValue, Long> & Serializable) CAVFullValue::getId,
                        (SerializableFunction<CAVFullValue, String> & Serializable) CAVFullValue::getFullName);
            }

            @EqualsAndHashCode
            @ToString
            @AllArgsConstructor
            private static final class FilteredCavDataSource implements SerializableDataSource<CAVFullValue> {

                private static final long serialVersionUID = -2518062581327942869L;

                @Getter
                private final FilterGrouping grouping;
                @Getter
                private final Set<CavFilterFeature> features;

                @Override
                public Collection<CAVFullValue> apply(CCExtendedAdminSession session) throws Exception {
                    return Optional.ofNullable(Cavs.get().all().apply(session)).orElse(ImmutableList.of())
                            .stream()
                            .filter(cav -> grouping.matches(cav, features))
                            .collect(Collectors.toList());
                }

            }

        }

    }

    /**
     * Returns a repository for CRM fields.
     */
    public static final class CrmField extends CachedObjectVccNativeQueryRepository<CRMFieldInfoLight> {

        private CrmField() {
            super(ObjectType.CRM_FIELD);
        }

        /**
         * Returns an instance of this class.
         */
        public static CrmField get() {
            return new CrmField();
        }

    }

    /**
     * Returns a repository for agent groups.
     */
    public static final class AgentGroup extends CachedObjectVccNativeQueryRepository<AgentGroupFullValue> {

        private AgentGroup() {
            super(ObjectType.AGENT_GROUP);
        }

        /**
         * Returns an instance of this class.
         */
        public static AgentGroup get() {
            return new AgentGroup();
        }

    }

    public static final class ConnectorsLight extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, ConnectorLightValue> {

        private ConnectorsLight() {
            super(CCAdminSession::getConnectors);
        }

        /**
         * Returns an instance of this class.
         */
        public static ConnectorsLight get() {
            return new ConnectorsLight();
        }

    }

    /**
     * Facilitates performing various manipulations with file export rules and destinations configuration.
     */
    public static class FileExport {

        private FileExport() {
        }

        /**
         * Returns an instance of {@link FileExport}.
         * @return an instance of {@link FileExport}.
         */
        public static FileExport get() {
            return new FileExport();
        }

        /**
         * Returns {@link Rules}.
         * @return {@link Rules}.
         */
        public Rules ruleQuery() {
            // getFileExportConfiguration is called again every time the data source runs.
            return new Rules(session -> getFileExportConfig(session).getRules());
        }

        /**
         * Returns {@link Destinations}.
         * @return {@link Destinations}.
         */
        public Destinations destinationQuery() {
            return new Destinations(session -> getFileExportConfig(session).getDestinations());
        }

        /**
         * Returns {@link VccNativeQueryRepository} that allows manipulation over child objects of the rule.
         * @param id id of the rule to manipulate children of.
         * @return {@link VccNativeQueryRepository} that allows manipulation over child objects of the rule.
         */
        public Rules.Patterns patternQueryForRule(Long id) {
            return ruleQuery().patternQueryForRule(id);
        }

        /**
         * Facilitates manipulation over rule and pattern objects.
         */
        public static class Rules extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, FileExportRuleValue> {

            private Rules(SerializableDataSource<FileExportRuleValue> dataSource) {
                super(dataSource);
            }

            /**
             * Returns {@link VccNativeQueryRepository} that allows manipulation over child objects of the rule.
             * @param id id of the rule to manipulate children of.
             * @return {@link VccNativeQueryRepository} that allows manipulation over child objects of the rule.
             */
            public Patterns patternQueryForRule(Long id) {
                final VccNativeQuery<FileExportRuleValue> ruleById = byIdOrThrow(id);
                return new Patterns(new PatternsDataSource(ruleById));
            }

            @EqualsAndHashCode
            @ToString
            @AllArgsConstructor
            private static final class PatternsDataSource implements SerializableDataSource<FileExportPatternValue> {

                private static final long serialVersionUID = -2518062581327942869L;

                @Getter
                private final VccNativeQuery<FileExportRuleValue> ruleById;

                @Override
                public Collection<FileExportPatternValue> apply(CCExtendedAdminSession session) throws Exception {
                    return Optional.ofNullable(ruleById.apply(session))
                            .map(FileExportRuleValue::getPatterns)
                            .orElseGet(Collections::emptyList);
                }
            }

            /**
             * Facilitates manipulation over pattern objects in Rule.
             */
            public static class Patterns extends IdObjectVccNativeQueryRepositoryHelper<Long, FileExportPatternValue> {

                private Patterns(SerializableDataSource<FileExportPatternValue> dataSource) {
                    super(dataSource,
                            (SerializableFunction<FileExportPatternValue, String> & Serializable) FileExportPatternValue::getPatternXml);
                }

            }

        }

        /**
         * Facilitates manipulation over destination objects.
         */
        public static class Destinations extends NamedIdObjectVccNativeQueryRepositoryHelper<Long, FTPDestinationValue> {

            private Destinations(SerializableDataSource<FTPDestinationValue> dataSource) {
                super(dataSource);
            }

        }

        private static FileExportConfigurationValue getFileExportConfig(CCExtendedAdminSession session) {
            try {
                return session.getFileExportConfiguration();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

    }

    @SuppressWarnings("FinalClass")
    public static class TimeZones {

        private static final class TimeZoneRepository {

            private TimeZoneRepository() {
                // Only the static map is used, so creating an instance is refused.
                throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
            }

            /**
             * Built once, when this holder class is first loaded. Keys come from
             * TimeZoneRepositoryId.fromTimeZone, and when two zone IDs map to the same key the
             * later one in getAvailableIDs order wins. The TreeMap gives a stable key order, which
             * batch offsets and the data source rely on.
             */
            private static final Map<TimeZoneRepositoryId, String> REPOSITORY_ID_TO_TIMEZONE = Stream.of(TimeZone.getAvailableIDs())
                    .collect(
                            Collectors.collectingAndThen(
                                    Collectors.toMap(
                                            TimeZoneRepositoryId::fromTimeZone,
                                            Function.identity(),
                                            (first, second) -> second),
                                    timeZoneMap -> Collections.unmodifiableMap(new TreeMap<>(timeZoneMap))));

        }

        public static TimeZones get() {
            return new TimeZones();
        }

        public NamedIdObjectVccNativeQueryRepositoryHelper<TimeZoneRepositoryId, TimeZoneDto> atInstant(@Nullable Long epochSeconds) {
            return new NamedIdObjectVccNativeQueryRepositoryHelper<TimeZoneRepositoryId, TimeZoneDto>(
                    new TimeZoneDataSource(epochSeconds)) {

                @Override
                public VccNativeQuery<TimeZoneDto> byId(TimeZoneRepositoryId repositoryId) {
                    return new TimeZoneByIdVccNativeQuery(repositoryId, epochSeconds);
                }

                @Override
                public VccNativeQuery<List<TimeZoneDto>> batch(long offset, int limit) {
                    return new TimeZoneBatchVccNativeQuery(offset, limit, epochSeconds);
                }
            };
        }

        private TimeZones() { }

        private static TimeZoneDto toTimeZoneDto(TimeZoneRepositoryId repositoryId,
                                                 String timeZoneId,
                                                 Long epochSeconds) {
            // A null epochSeconds means "now", so two calls with null may report different DST
            // state across a transition.
            final Instant instantMoment = (epochSeconds != null) ? Instant.ofEpochSecond(epochSeconds) : Instant.now();
            final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);

            return TimeZoneDto.builder()
                    .timestamp(instantMoment.getEpochSecond())
                    .repositoryId(repositoryId)
                    .timeZoneId(timeZoneId)
                    .isDst(timeZone.inDaylightTime(Date.from(instantMoment)))
                    .dstOffset(timeZone.getDSTSavings() / 1000L)
                    .rawOffset(timeZone.getRawOffset() / 1000)
                    .standardLongName(timeZone.getDisplayName(false, TimeZone.LONG, Locale.ENGLISH))
                    .standardShortName(timeZone.getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH))
                    .dstLongName(timeZone.getDisplayName(true, TimeZone.LONG, Locale.ENGLISH))
                    .dstShortName(timeZone.getDisplayName(true, TimeZone.SHORT, Locale.ENGLISH))
                    .build();
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class TimeZoneByIdVccNativeQuery implements VccNativeQuery<TimeZoneDto> {

            private static final long serialVersionUID = -3993690969244589910L;

            @Getter
            private final TimeZoneRepositoryId repositoryId;

            @Getter
            @Nullable
            private final Long epochSeconds;

            @Override
            public @Nullable TimeZoneDto apply(CCExtendedAdminSession session) {
                final String timeZoneId = TimeZoneRepository.REPOSITORY_ID_TO_TIMEZONE.get(repositoryId);
                return (timeZoneId != null) ? toTimeZoneDto(repositoryId, timeZoneId, epochSeconds) : null;
            }
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class TimeZoneBatchVccNativeQuery implements VccNativeQuery<List<TimeZoneDto>> {

            private static final long serialVersionUID = -3993690969244589910L;

            @Getter
            private final long offset;

            @Getter
            private final int limit;

            @Getter
            @Nullable
            private final Long epochSeconds;

            @Override
            public @Nullable List<TimeZoneDto> apply(CCExtendedAdminSession session) {
                // A limit of zero or less returns an empty list straight away, because
                // Stream.limit throws on a negative size.
                if (limit <= 0) {
                    return Collections.emptyList();
                }
                // Offset and limit page over the TreeMap key order, so a given offset always
                // points at the same entry for the same JVM zone data. An offset past the end
                // yields an empty list.
                return TimeZoneRepository.REPOSITORY_ID_TO_TIMEZONE.entrySet().stream()
                        .skip(offset)
                        .limit(limit)
                        .map(repositoryIdToTimeZone ->
                                toTimeZoneDto(repositoryIdToTimeZone.getKey(),
                                        repositoryIdToTimeZone.getValue(),
                                        epochSeconds))
                        .collect(Collectors.toList());
            }
        }

        public VccNativeQuery<Set<String>> timeZoneIds() {
            return new TimeZones.TimeZoneIdsVccNativeQuery();
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class TimeZoneIdsVccNativeQuery implements VccNativeQuery<Set<String>> {

            private static final long serialVersionUID = -3993690969244589910L;

            @Override
            public @NonNull Set<String> apply(CCExtendedAdminSession session) {
                // A fresh mutable copy, so callers cannot change the shared map.
                return Sets.newHashSet(TimeZoneRepository.REPOSITORY_ID_TO_TIMEZONE.values());
            }
        }

        @EqualsAndHashCode
        @ToString
        @AllArgsConstructor
        private static final class TimeZoneDataSource implements SerializableDataSource<TimeZoneDto> {

            private static final long serialVersionUID = -5720753491889459631L;

            @Getter
            private final Long epochSeconds;

            @Override
            public Collection<TimeZoneDto> apply(CCExtendedAdminSession session) throws Exception {
                return TimeZoneRepository.REPOSITORY_ID_TO_TIMEZONE.entrySet().stream()
                        .map(entry -> toTimeZoneDto(entry.getKey(), entry.getValue(), epochSeconds))
                        .collect(Collectors.toCollection(LinkedHashSet::new));
            }
        }
    }
}
