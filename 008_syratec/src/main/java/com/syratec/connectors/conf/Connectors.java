/*
 * Keeps an in-memory view of one domain's connectors, classic and advanced, loaded from
 * connectorLH at construction and updated after each create, save, rename and remove that goes
 * through this class. Advanced connectors carry JSON settings that are parsed and validated before
 * storage: protocol, fetch timeout, parameter shape, body kind, content type, CAV placement and
 * request size. The class also converts between the advanced settings form and the classic
 * URL/post-query form, in both directions. Mutating methods take a dependency-manager lock and
 * write through connectorLH, then update the cache maps under connectorsLock and post created,
 * updated or removed events on the event bus. The constructor also starts a subscription set and a
 * supervisor on a one-thread executor, which destroy stops; the advanced feature status is polled
 * lazily, and a change is forwarded to both of them.
 */
package com.syratec.connectors.conf;

import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.syratec.cc.cav.CAVFieldKeeper;
import com.syratec.cc.conf.ConfigurationRelations;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorUpdatedEvent;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AdvancedConnectorSettings;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.ConnectorConfigurationException;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorLocal;
import com.syratec.cc.interfaces.ConnectorLocalHome;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.connectors.subs.ServiceFactory;
import com.syratec.connectors.subs.Subscriptions;
import com.syratec.connectors.subs.SupervisedItem;
import com.syratec.connectors.subs.Supervisor;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.syratec.validators.ContentValidationFactory;
import com.syratec.validators.ContentValidator;
import com.syratec.validators.ObjectNameValidator;
import com.syratec.validators.ValidationResult;
import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import lombok.Builder;
import lombok.NonNull;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.ContentType;
import org.jboss.logging.Logger;
import org.jetbrains.annotations.Nullable;

public class Connectors {

    /**
     * Static validators shared by all instances. The JSON one runs only in
     * checkWellFormOfAdvancedConnectorSettings. The XML one also runs in
     * validateAdvancedConnectorSettings, where it can only fail the save for
     * ELEMENT_IS_NOT_ALLOWED.
     */
    private static final ContentValidator JSON_VALIDATOR =
            ContentValidationFactory.of(ContentValidator.ContentType.JSON);

    private static final ContentValidator XML_VALIDATOR =
            ContentValidationFactory.of(ContentValidator.ContentType.XML);

    /**
     * Public limit that totalRequestSize is compared against. It is also passed as the extra
     * argument of the MAX_REQUEST_SIZE_EXCEEDED exception, so the caller can report the number.
     */
    public static final int MAX_REQUEST_SIZE = 50 * 1024;

    /**
     * Keyed by the lower-cased first ';'-separated token of a constant Content-Type header. For
     * example, "Text/XML; charset=utf-8" gives token "Text/XML", then "text/xml", then XML. Any
     * media type not listed gives null, and a null type turns off format checks on a text body.
     */
    private static final Map<String, ContentValidator.ContentType> knownMimeTypes;
    static {
        knownMimeTypes = ImmutableMap.<String, ContentValidator.ContentType>builder()
                .put("application/xml", ContentValidator.ContentType.XML)
                .put("text/xml", ContentValidator.ContentType.XML)
                .put("application/json", ContentValidator.ContentType.JSON)
                .build();
    }

    // trigger event bits of the disposition events (call, chat, email); at most one may be set
    private static final int[] dispositionAwareFlags = new int[] {24, 49, 48};

    @NonNull private final CallCenterService ccs;
    @NonNull private final Logger logger;
    @NonNull private final Long domainId;

    /**
     * Last feature status seen by isAdvanced(), used to detect transitions. The constructor passes
     * the real status to subscriptions and the supervisor but leaves this at false. So if the
     * feature is on at startup, the first isAdvanced() call sees false to true and runs
     * onFeatureStatusChanged(true).
     */
    private final AtomicBoolean isAdvanced = new AtomicBoolean(false);

    /**
     * Monitor for the four maps below. updateCaches, updateLightCaches and cleanCaches do not lock
     * by themselves, so each caller wraps them in synchronized (connectorsLock).
     */
    private final Object   connectorsLock = new Object();
    /**
     * Id to light value, holding both classic and advanced connectors. The kind of each entry is
     * read from bit 47 of its flags.
     */
    @GuardedBy("connectorsLock") private final Map<Long, ConnectorLightValue> connectors = new HashMap<>();
    /**
     * Name index over the same light values as connectors. updateLightCaches drops the old key
     * when a connector's name changes, so a rename does not leave the previous name mapped.
     */
    @GuardedBy("connectorsLock") private final Map<String, ConnectorLightValue> connectorsByName = new HashMap<>();
    /**
     * Full classic values by id. updateCaches moves an id between this map and advancedConnectors
     * when a connector changes kind, so after such an update the id sits in only one of them.
     */
    @GuardedBy("connectorsLock") private final Map<Long, ConnectorValue> classicConnectors = new HashMap<>();
    @GuardedBy("connectorsLock") private final Map<Long, AdvancedConnectorValue> advancedConnectors = new HashMap<>();

    /**
     * EJB local home used for every finder, create, update and remove, and also handed to
     * Subscriptions.
     */
    @NonNull private final ConnectorLocalHome connectorLH;
    /**
     * Read once in the constructor to start subscriptions and the supervisor, then again on each
     * isAdvanced() call.
     */
    private final Supplier<Boolean> advancedSettingsStatusSupplier;

    private final Subscriptions subscriptions;
    private final Supervisor subsSupervisor;
    /**
     * Runs supervisor work. The pool has one core and one maximum thread, an unbounded queue and a
     * 10-second keep-alive.
     */
    private final ThreadPoolExecutor subsSupervisorExecutor;

    @Builder
    Connectors(CallCenterService ccs,
               Logger log,
               Long domainId,
               ConnectorLocalHome connectorLH,
               Supplier<Boolean> advancedSettingsStatusSupplier) {
        this.ccs = ccs;
        this.logger = log;
        this.domainId = domainId;
        this.connectorLH = connectorLH;
        this.advancedSettingsStatusSupplier = advancedSettingsStatusSupplier;

        logger.info("Init connectors");

        // The three finder calls run before connectorsLock is taken, so no database work happens
        // while the lock is held.
        Collection<ConnectorLightValue> light = connectorLH.findValuesByDomainId(domainId);
        Collection<AdvancedConnectorValue> advanced = connectorLH.findAdvancedValuesByDomainId(domainId);
        Collection<ConnectorValue> classic = connectorLH.findClassicValuesByDomainId(domainId);

        synchronized (connectorsLock) {
            // Collectors.toMap throws IllegalStateException on a repeated key. Two stored
            // connectors with the same id, or with the same name for the name index, would make
            // construction fail.
            connectors.putAll(
                    light.stream().collect(Collectors.toMap((key) -> key.getId(), (key) -> key)));
            connectorsByName.putAll(
                    light.stream().collect(Collectors.toMap(ConnectorLightValue::getName, (key) -> key)) );

            advancedConnectors.putAll(advanced.stream()
                    .collect(Collectors.toMap((key) -> key.getId(), (key) -> key)));

            classicConnectors.putAll(classic.stream().collect(Collectors.toMap((key) -> key.getId(), (key) -> key)));
        }

        // Builds a one-line summary for the startup log, for example "id=5, name=crm,
        // type=ADVC;id=7, name=log, type=CLSC". CLSC is chosen when bit 47 is clear.
        String connectorsInfo = connectors.values().stream()
                .map(c -> "id=" + c.getId() + ", " + "name=" + c.getName() + ", type=" +
                        (isClassic(c.getFlags()) ? "CLSC" : "ADVC"))
                .collect(Collectors.joining(";"));

        // Subscriptions get their own logger, named after this logger plus the Subscriptions class
        // name. Their subscription service is created per domain from the cloud service supplier
        // factory.
        subscriptions = Subscriptions.builder()
                .connectorLocalHome(connectorLH)
                .domainId(domainId)
                .eventBus(ccs.getEventBus())
                .logger(Logger.getLogger(logger.getName(), Subscriptions.class.getSimpleName()))
                .subscriptionService(ServiceFactory.createInstance(domainId, ccs.getCloudServiceSupplierFactory()))
                .build();

        // Captured once so the anonymous connection provider below reuses the same DBInfo on each
        // getConnection call.
        final DBInfo dbInfo = ccs.getDBInfo();

        subsSupervisorExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), ccs.getThreadFactory());

        // Lets even the single core thread end after 10 idle seconds, so an idle domain keeps no
        // supervisor thread.
        subsSupervisorExecutor.allowCoreThreadTimeOut(true);

        // Each call of the items supplier wraps the subscription ids current at that moment in
        // SubscriptionSupervised items, whose activate and deactivate call back into
        // subscriptions.
        subsSupervisor = Supervisor.builder()
                .itemsSupplier(() -> subscriptions.getSubscriptions().stream().
                        map(SubscriptionSupervised::new).
                        map(i -> (SupervisedItem) i).
                        collect(Collectors.toSet()))
                .executor(subsSupervisorExecutor)
                .connectionProvider(new DbConnectionProvider() {
                    @Override
                    public Connection getConnection() {
                        Connection conn = null;
                        try {
                            conn = DBCon.getCustomerConnection(dbInfo);
                        } catch (Exception e) {
                            logger.error("Error when trying to obtain connection to " + dbInfo + ": ", e);
                        }
                        return conn;
                    }
                })
                .log(log)
                .domainId(domainId)
                .build();

        // Read once and given to both init and start, so subscriptions and the supervisor begin
        // from the same status.
        boolean featureStatus = advancedSettingsStatusSupplier.get();
        subscriptions.init(advancedConnectors.values(), featureStatus);
        subsSupervisor.start(featureStatus);

        logger.info("Connectors inited: " + connectorsInfo);
    }

    /**
     * The nested finally blocks keep the teardown order even when a step throws: stop the
     * supervisor, then shut down its executor, then destroy the subscriptions. shutdown lets
     * queued tasks finish but takes no new ones.
     */
    public void destroy() {
        try {
            try {
                subsSupervisor.stop();
            } finally {
                subsSupervisorExecutor.shutdown();
            }
        } finally {
            subscriptions.destroy();
        }
    }

    /**
     * Stricter preview check than the save path. It runs the common settings validation, then
     * rejects a GET with a non-empty body, then format-checks a text body fully against JSON or
     * XML. Finally it runs the CAV checks with throwWarning set, so CAVs outside the body are also
     * marked. fromJson runs outside the try, so its failures skip the debug log below.
     */
    public void checkWellFormOfAdvancedConnectorSettings(String strSettings) throws
            ConnectorConfigurationException {
        AdvancedConnectorSettings settings = AdvancedConnectorSettings.fromJson(strSettings);
        try {
            ParsingResults parsingResults = validateAdvancedConnectorSettings(settings);
            AdvancedConnectorSettings.Body body = settings.getBody();
            if (body != null) {
                // validateAdvancedConnectorSettings itself never compares the method with the
                // body, so this is where a GET with form parameters or text content is turned
                // down.
                if (settings.getMethod() == AdvancedConnectorSettings.HttpMethod.HTTP_METHOD_GET &&
                        !parsingResults.isEmptyBody()) {
                    throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.BODY_DOESNT_CORRESPOND_TO_METHOD,
                            "Non-empty body with GET HTTP method", true);
                }
                AdvancedConnectorSettings.TextBody text = body.getTextBody();
                // Runs only when the Content-Type header mapped to a known type. Otherwise a text
                // body is not format-checked here.
                if (text != null && parsingResults.getKnownMimeType() != null) {
                    StringBuilder textConstContent = new StringBuilder();
                    for (AdvancedConnectorSettings.VarConstValue contentItem : text.getContent()) {
                        // Variable items contribute their variable name in place of a value, so
                        // the checked text is the template as written, not a rendered request.
                        if (!StrUtils.isEmpty(contentItem.getConstant())) {
                            textConstContent.append(contentItem.getConstant());
                        } else {
                            textConstContent.append(contentItem.getVarName());
                        }
                    }
                    if (ContentValidator.ContentType.JSON.equals(parsingResults.getKnownMimeType())) {
                        ValidationResult validationResult = JSON_VALIDATOR.validate(textConstContent.toString());
                        if (!validationResult.isValid()) {
                            throw createConnectorConfigurationExceptionFromValidationResult(validationResult);
                        }
                    }
                    else if (ContentValidator.ContentType.XML.equals(parsingResults.getKnownMimeType())) {
                        ValidationResult validationResult = XML_VALIDATOR.validate(textConstContent.toString());
                        if (!validationResult.isValid()) {
                            throw createConnectorConfigurationExceptionFromValidationResult(validationResult);
                        }
                    }
                }
            }
            // The returned custom CAV id set is discarded here; only the not-found and security
            // exceptions matter for this check.
            validateAndGetCustomCavIds(parsingResults, true);
        } catch (ConnectorConfigurationException e) {
            logger.debug("Not well formed connector, issue " + e.getType() + " in " + settings);
            throw e;
        }
    }

    /**
     * Counts how many of the given bit positions are set in flags. For example, flags with bits 22
     * and 24 set give 2 for bits (22, 23, 24, 31, 30).
     */
    private static int countEnabledFlags(long flags, int ...bits) {
        int count = 0;
        for (int bit: bits) {
            if (FlagsUtil.isSet(flags, bit)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks run in a fixed order: the connector must not be classic, exactly one trigger bit must
     * be set, then the name, a description of at most 250 trimmed chars, non-null settings, and
     * finally the settings themselves. Only ConnectorConfigurationException is logged here; name
     * validator exceptions pass straight through.
     */
    private ParsingResults validateAdvancedConnector(AdvancedConnectorValue connector,
                                                     AdvancedConnectorSettings settings)
            throws ConnectorConfigurationException, EmptyValueException, InvalidValueLengthException,
            InvalidCharactersException {
        try {
            if (isClassic(connector.getFlags())) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.ILLEGAL_CONNECTOR_TYPE,
                        "Should be advanced connector");
            }
            // trigger event bits supported by advanced connectors; exactly one must be set
            int enabledEvents = countEnabledFlags(connector.getFlags(), 22, 23, 24, 31, 30);
            // Zero selected trigger bits gives UNSUPPORTED_TRIGGER_EVENT, and two or more give
            // MULTI_TRIGGER_EVENTS below. So only a count of exactly 1 passes.
            if (enabledEvents == 0) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.UNSUPPORTED_TRIGGER_EVENT,
                        "Only following trigger events are supported:" + Iterables.toString(
                                Lists.newArrayList("On Call Accepted", "On Call Disconnected", "On Preview",
                                        "On Warm Transfer Initiation", "On Call Dispositioned")));
            }
            if (enabledEvents > 1) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.MULTI_TRIGGER_EVENTS,
                        "Only one of following trigger events have to be selected:" + Iterables.toString(
                                Lists.newArrayList("On Call Accepted", "On Call Disconnected", "On Preview",
                                        "On Warm Transfer Initiation", "On Call Dispositioned")));
            }
            validateName(connector.getName());
            // The description is optional: null becomes the empty string, and only the 250-char
            // limit applies after trimming.
            if (!isShortStringValid(connector.getDescription(), false)) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_DESCRIPTION,
                        "Connector's descriptor should not exceed 250 characters");
            }
            if (settings == null) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.URL_IS_NOT_SPECIFIED,
                        "URL and other settings are not specified");
            }
            return validateAdvancedConnectorSettings(settings);
        } catch (ConnectorConfigurationException e) {
            logger.debug("Validation error " + e.getType() + " of " + connector);
            throw e;
        }
    }

    /**
     * Walks the URL path parts, query parameters, headers and body in that order. Each part is
     * validated, its UTF-8 size is added to totalRequestSize, and every variable reference is
     * recorded with whether it is in the body and which holder class it came from. The cavNames
     * list is handed to the builder before it is filled, so the built result sees every later
     * addition through the same list reference.
     */
    private ParsingResults validateAdvancedConnectorSettings(AdvancedConnectorSettings settings)
            throws ConnectorConfigurationException {
        int totalRequestSize = 0;
        ParsingResults.ParsingResultsBuilder parsingResult = ParsingResults.builder();
        List<Pair<String, Pair<Boolean, Class<?>>>> cavNames = new ArrayList<>();
        parsingResult.foundCavs(cavNames);
        // The bounds are inclusive: 1 and 60 pass, 0 and 61 fail.
        // convertClassicToAdvancedConnector uses 1, the lowest allowed value.
        if (settings.getFetchTimeout() < 1 || settings.getFetchTimeout() > 60) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.FETCH_TO_IS_NOT_IN_RANGE,
                    "Fetch timeout should be in range [1, 60] sec");
        }
        if (settings.getMethod() == null) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.METHOD_IS_NOT_SPECIFIED,
                    "HTTP method should be specified");
        }
        AdvancedConnectorSettings.Url url = settings.getUrl();
        List<AdvancedConnectorSettings.VarConstValue> pathParts;
        // Assigns pathParts inside the condition. A missing URL and a URL with no path parts both
        // give URL_IS_NOT_SPECIFIED.
        if (url == null || (pathParts = url.getPathParams()).isEmpty()) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.URL_IS_NOT_SPECIFIED,
                    "URL is not specified");
        }
        AdvancedConnectorSettings.VarConstValue firstUrlPart = pathParts.get(0);
        String urlHead;
        if (firstUrlPart == null ||
                StrUtils.isEmpty(urlHead = firstUrlPart.getConstant()) ||
                ( !StringUtils.startsWithIgnoreCase(urlHead, "http://") &&
                        !StringUtils.startsWithIgnoreCase(urlHead, "https://"))) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_PROTOCOL,
                    "Invalid protocol. Supported : HTTP:// or HTTPS://");
        }
        parsingResult.isSecureRequest(StringUtils.startsWithIgnoreCase(urlHead, "https://"));
        // The loop starts again from the first path part, so the scheme part is also checked for
        // var/constant exclusivity and counted in the size.
        for (AdvancedConnectorSettings.VarConstValue pathParam : url.getPathParams()) {
            validateVarConstValue(pathParam);
            collectCavFromVarConstValue(pathParam, false, AdvancedConnectorSettings.Url.class, cavNames);
            totalRequestSize += calcSize(pathParam, StandardCharsets.UTF_8);
        }
        for (AdvancedConnectorSettings.BasicParameter queryParam : url.getQueryParams()) {
            validateBasicParameter(queryParam);
            collectCavFromVarConstValues(queryParam.getValues(), false, AdvancedConnectorSettings.Url.class, cavNames);
            totalRequestSize += calcSize(queryParam, StandardCharsets.UTF_8);
        }
        AdvancedConnectorSettings.Headers headers = settings.getHeaders();
        AdvancedConnectorSettings.VarConstValue contentTypeValue = null;
        if (headers != null) {
            for (AdvancedConnectorSettings.BasicParameter header : headers.getHeaders()) {
                validateBasicParameter(header);
                collectCavFromVarConstValues(header.getValues(), false, AdvancedConnectorSettings.Headers.class,
                        cavNames);
                // The header name is matched ignoring case. Any Content-Type header marks the type
                // as specified, but only a header with exactly one value supplies
                // contentTypeValue. If several Content-Type headers exist, the last single-valued
                // one wins.
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    List<AdvancedConnectorSettings.VarConstValue> values;
                    if ((values = header.getValues()).size() == 1) {
                        contentTypeValue = values.get(0);
                    }
                    parsingResult.isContentTypeSpecified(true);
                }
                totalRequestSize += calcSize(header, StandardCharsets.UTF_8);
            }
        }
        ContentValidator.ContentType mimeType = null;
        // Only a constant value is parsed. A Content-Type given by a variable leaves mimeType
        // null, so no format check can run.
        if (contentTypeValue != null && !StrUtils.isEmpty(contentTypeValue.getConstant())) {
            StringTokenizer mimeTypeTokenizer = new StringTokenizer(contentTypeValue.getConstant(), ";");
            mimeType = knownMimeTypes.get(mimeTypeTokenizer.nextToken().toLowerCase());
        }
        parsingResult.knownMimeType(mimeType);
        // Starts as empty and is set to false by the first form parameter or text item. A body
        // whose lists are empty therefore still counts as empty and needs no Content-Type.
        parsingResult.isEmptyBody(true);
        AdvancedConnectorSettings.Body body = settings.getBody();
        if (body != null) {
            AdvancedConnectorSettings.FormBody form = body.getFormBody();
            AdvancedConnectorSettings.TextBody text = body.getTextBody();
            // Exactly one of form body and text body must be present. Both present, or a Body
            // object holding neither, gives AMBIGUOUS_ENTITY.
            if ((form == null) ^ (text == null)) { // xor
                if (form != null) {
                    for (AdvancedConnectorSettings.BasicParameter param : form.getParameters()) {
                        parsingResult.isEmptyBody(false);
                        validateBasicParameter(param);
                        collectCavFromVarConstValues(param.getValues(), true, AdvancedConnectorSettings.Body.class,
                                cavNames);
                        totalRequestSize += calcSize(param, StandardCharsets.UTF_8);
                    }
                }
                if (text != null) {
                    StringBuilder textConstContent = new StringBuilder();
                    for (AdvancedConnectorSettings.VarConstValue contentItem : text.getContent()) {
                        parsingResult.isEmptyBody(false);
                        validateVarConstValue(contentItem);
                        // Unlike checkWellFormOfAdvancedConnectorSettings, only constants are
                        // joined here. Variable items leave gaps in the text passed to the XML
                        // validator.
                        if (!StrUtils.isEmpty(contentItem.getConstant())) {
                            textConstContent.append(contentItem.getConstant());
                        }
                        collectCavFromVarConstValue(contentItem, true, AdvancedConnectorSettings.Body.class, cavNames);
                        totalRequestSize += calcSize(contentItem, StandardCharsets.UTF_8);
                    }
                    // At save time JSON text is not checked, and XML syntax errors are tolerated.
                    // Only an ELEMENT_IS_NOT_ALLOWED result aborts.
                    if (ContentValidator.ContentType.XML.equals(mimeType)) {
                        ValidationResult validationResult = XML_VALIDATOR.validate(textConstContent.toString());
                        if (!validationResult.isValid() && ValidationResult.ErrorCause.ELEMENT_IS_NOT_ALLOWED.equals(
                                validationResult.getErrorCause())) {
                            throw createConnectorConfigurationExceptionFromValidationResult(validationResult);
                        }
                    }
                }
            } else {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.AMBIGUOUS_ENTITY,
                        "Either raw body or form body should be filled");
            }
            // Reads the builder's fields directly, which Java allows because the builder is nested
            // inside this class. A non-empty body without any Content-Type header is rejected; an
            // empty body passes without one.
            if (!parsingResult.isContentTypeSpecified && !parsingResult.isEmptyBody) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONTENT_TYPE_IS_NOT_SPECIFIED,
                        "Content type is not specified", false);
            }
        }
        parsingResult.totalRequestSize(totalRequestSize);
        // Limit is MAX_REQUEST_SIZE (51200 bytes), counted as UTF-8 bytes
        // of names, constants and CAV names, not CAV values.
        if (totalRequestSize > MAX_REQUEST_SIZE) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.MAX_REQUEST_SIZE_EXCEEDED,
                    "Max request size (" + MAX_REQUEST_SIZE + " bytes) is exceeded", null,
                    MAX_REQUEST_SIZE);
        }
        return parsingResult.build();
    }

    /**
     * Size of a parameter: UTF-8 bytes of its name plus the sizes of its values. For example, name
     * "q" with the constant "é" gives 1 + 2 = 3.
     */
    private static int calcSize(AdvancedConnectorSettings.BasicParameter param, Charset charset) {
        return stringLength(param.getName(), charset) + calcSize(param.getValues(), charset);
    }

    private static int calcSize(List<AdvancedConnectorSettings.VarConstValue> values, Charset charset) {
        int total = 0;
        for (AdvancedConnectorSettings.VarConstValue value : values) {
            total += calcSize(value, charset);
        }
        return total;
    }

    /**
     * A value counts its constant when that is non-empty, and otherwise its variable name, so a
     * variable adds the length of its name and not of its runtime value.
     */
    private static int calcSize(AdvancedConnectorSettings.VarConstValue param, Charset charset) {
        String constant;
        if (!StrUtils.isEmpty(constant = param.getConstant())) {
            return stringLength(constant, charset);
        }
        return stringLength(param.getVarName(), charset);
    }

    /**
     * Counts encoded bytes by writing through an OutputStreamWriter into a counting stream that
     * discards its output, so no byte array of the whole string is built. The text is written in
     * 4096-char chunks, and the flush pushes any pending encoder output before the count is read.
     */
    private static int stringLength(final String string, final Charset charset) {
        final int charsStep = 4096;
        try (final NullOutputStream nullOut = new NullOutputStream();
             final CountingOutputStream countingOut = new CountingOutputStream(nullOut);
             final Writer writer = new OutputStreamWriter(countingOut, charset)) {
            for (int i = 0; i < string.length(); i += charsStep) {
                int end = Math.min(string.length(), i + charsStep);
                writer.write(string, i, end - i);
            }
            writer.flush();
            return countingOut.getCount();
        } catch (IOException e) {
            throw new IllegalStateException("Unexpected I/O.", e);
        }
    }

    /**
     * Maps a failed content validation to a ConnectorConfigurationException carrying the error
     * message and a (row, col) pair. ELEMENT_IS_NOT_ALLOWED becomes PROHIBITED_ENTITY_ITEMS with a
     * trailing false; every other cause becomes BAD_ENTITY_FORMAT with a trailing true.
     */
    private static ConnectorConfigurationException createConnectorConfigurationExceptionFromValidationResult(
            ValidationResult validationResult) {
        if (ValidationResult.ErrorCause.ELEMENT_IS_NOT_ALLOWED.equals(validationResult.getErrorCause())) {
            return new ConnectorConfigurationException(ConnectorConfigurationException.Type.PROHIBITED_ENTITY_ITEMS,
                    validationResult.getErrorMessage(), null, new Pair<>(validationResult.getRow(),
                    validationResult.getCol()), false);
        }
        return new ConnectorConfigurationException(ConnectorConfigurationException.Type.BAD_ENTITY_FORMAT,
                validationResult.getErrorMessage(), null, new Pair<>(validationResult.getRow(),
                validationResult.getCol()), true);
    }

    /**
     * null is treated as empty and the value is trimmed first. The length limit counts UTF-16
     * chars, not bytes. For example, "  " fails when required and passes when optional, and 251
     * chars fail either way.
     */
    private static boolean isShortStringValid(String param, boolean required) {
        String str = StrUtils.nonNullStr(param).trim();
        return (!required || !str.isEmpty()) && str.length() <= 250;
    }

    /**
     * Valid only when exactly one of two conditions holds: the variable name is non-blank, or the
     * constant is non-empty. Examples: variable "X" with a null constant is valid, both set is
     * invalid, and variable " " with constant "" is invalid because a blank name counts as unset.
     * A null value is invalid.
     */
    private static boolean isInvalidVarConstValue(AdvancedConnectorSettings.VarConstValue value) {
        return value == null || !(StrUtils.isBlank(value.getVarName()) ^ StrUtils.isEmpty(
                value.getConstant())); // xor
    }

    private void validateVarConstValue(AdvancedConnectorSettings.VarConstValue value) throws
            ConnectorConfigurationException {
        if (isInvalidVarConstValue(value)) {
            logger.debug("Validation error for " + value);
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_PARAM_VALUE,
                    "Either constant or variable should be set");
        }
    }

    private void validateVarConstValues(List<AdvancedConnectorSettings.VarConstValue> values) throws
            ConnectorConfigurationException {
        for (AdvancedConnectorSettings.VarConstValue value : values) {
            validateVarConstValue(value);
        }
    }

    /**
     * A parameter needs a non-empty name of at most 250 trimmed chars and at least one value, and
     * each value must pass validateVarConstValue.
     */
    private void validateBasicParameter(AdvancedConnectorSettings.BasicParameter parameter) throws
            ConnectorConfigurationException {
        if (!isShortStringValid(parameter.getName(), true)) {
            logger.debug("Validation error for " + parameter);
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_PARAM_NAME,
                    "Parameter's name should not be empty and should not exceed 250 characters");
        }
        if (parameter.getValues().isEmpty()) {
            logger.debug("Validation error of param '" + parameter.getName() + "': values are empty");
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_PARAM_VALUE,
                    "Either constants or variables should be set");
        }
        validateVarConstValues(parameter.getValues());
    }

    /**
     * Parses a "name=value&name=value" string into parameters. The '&' delimiters are returned as
     * tokens so empty pairs can be detected. For example, "a=1&&b=2" fails on the second '&' and
     * "&a=1" fails at once, while a single trailing '&' as in "a=1&" is accepted. Names are
     * URL-decoded, and values go through parseTemplate with only their constant parts decoded.
     */
    private List<AdvancedConnectorSettings.BasicParameter> parseParams(String solidQueryParams) throws
            ConnectorConfigurationException {
        boolean delimExpected = false;
        List<AdvancedConnectorSettings.BasicParameter> queryParams = new ArrayList<>();
        StringTokenizer pairTokenizer = new StringTokenizer(solidQueryParams, "&", true);
        while (pairTokenizer.hasMoreTokens()) {
            String pair = pairTokenizer.nextToken();
            // delimExpected alternates between pair and '&'. A '&' is consumed only when a pair
            // came just before; a '&' in any other place means an empty pair.
            if ("&".equals(pair) && delimExpected) {
                delimExpected = !delimExpected;
                continue;
            }
            if (!"&".equals(pair)) {
                delimExpected = !delimExpected;
            } else {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                        "Query/Form prameter cannot be empty and should look like this: '..&name=value&..'");
            }
            // '=' is also kept as a token. "=x" fails as an empty name, "a" fails for missing '=',
            // "a=" fails for an empty value, and "a=1=2" fails on the leftover tokens.
            StringTokenizer paramTokenizer = new StringTokenizer(pair, "=", true);
            String currentToken = paramTokenizer.nextToken();
            if ("=".equals(currentToken)) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_PARAM_NAME,
                        "Query/Form prameter have to contain non-empty name and should look like this: '..&name=value&..'");
            }
            String encodedName = currentToken;
            // Parameter names may not hold '@' placeholders, so only values can reference CAVs.
            if (encodedName.contains("@")) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                        encodedName + " contains CAVs placeholders");
            }
            String decodedName;
            try {
                // A malformed %-escape makes URLDecoder throw IllegalArgumentException, which is
                // not caught here and leaves this method unchecked.
                decodedName = URLDecoder.decode(encodedName, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                        "'" + encodedName + "' cannot be decoded");
            }
            AdvancedConnectorSettings.BasicParameter.BasicParameterBuilder bpBuilder =
                    AdvancedConnectorSettings.BasicParameter.builder().name(decodedName);
            if (!paramTokenizer.hasMoreTokens()) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                        "Query/Form prameter have to contain '=' and should look like this: '..&name=value&..'");
            } else {
                paramTokenizer.nextToken();
            }
            if (!paramTokenizer.hasMoreTokens()) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_PARAM_VALUE,
                        "Query/Form prameter have to contain non-empty value and should look like this: '..&name=value&..'");
            }
            String encodedValue = paramTokenizer.nextToken();
            List<AdvancedConnectorSettings.VarConstValue> values = parseTemplate(encodedValue);
            if (values.isEmpty()) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                        "Query/Form prameter's value have to be non empty");
            }
            for (AdvancedConnectorSettings.VarConstValue value : values) {
                // Variables keep their CAV name as-is; only constant segments are URL-decoded. For
                // example, "x%20@Foo@" (with Foo a known CAV) gives constant "x " and variable
                // Foo.
                if (!isVariable(value)) {
                    String decodedValue;
                    try {
                        decodedValue = URLDecoder.decode(value.getConstant(), StandardCharsets.UTF_8.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                                "'" + value.getConstant() + "' cannot be decoded");
                    }
                    value.setConstant(decodedValue);
                }
            }
            bpBuilder = bpBuilder.values(values);
            queryParams.add(bpBuilder.build());
            // This check runs after the parameter was added, but the throw discards the whole
            // list, so nothing partial is returned.
            if (paramTokenizer.hasMoreTokens()) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                        "Query/Form prameter have to contain only name and value and should look like this: '..&name=value&..'");
            }
        }
        return queryParams;
    }

    /**
     * Splits a value on '@' into constants and CAV variables. Text between two '@' becomes a
     * variable only when it exactly matches a cached CAV full name. For example, with Foo known,
     * "x@Foo@y" gives [const x, var Foo, const y], while "a@zz@b" with no CAV named zz stays the
     * single constant "a@zz@b". A lone or doubled '@' is kept as text.
     */
    private List<AdvancedConnectorSettings.VarConstValue> parseTemplate(String solidValue)
            throws ConnectorConfigurationException {
        List<AdvancedConnectorSettings.VarConstValue> varConstValues = new ArrayList<>();
        String foundCav = null;
        StringBuilder constValue = new StringBuilder();
        StringBuilder tmpValue = new StringBuilder();
        boolean cavHunting = false;
        // CAV placeholders are enclosed in '@' characters
        StringTokenizer pairTokenizer = new StringTokenizer(solidValue, "@", true);
        while (pairTokenizer.hasMoreTokens()) {
            String token = pairTokenizer.nextToken();
            // On '@', a pending matched name closes the variable: the collected constant is
            // emitted first, then the variable. Otherwise a new placeholder may start: earlier
            // held text moves into the constant and the '@' is held in tmpValue in case it turns
            // out to be literal.
            if ("@".equals(token)) {
                // The assignment also sets cavHunting to false after a variable closes, so the
                // text that follows a closing '@' is plain constant text.
                if (!(cavHunting = foundCav == null)) {
                    if (constValue.length() > 0) {
                        varConstValues.add(new AdvancedConnectorSettings.VarConstValue(constValue.toString(), null));
                    }
                    varConstValues.add(new AdvancedConnectorSettings.VarConstValue(null, foundCav));
                    foundCav = null;
                    constValue.setLength(0);
                    tmpValue.setLength(0);
                } else {
                    constValue.append(tmpValue);
                    tmpValue.setLength(0);
                    tmpValue.append(token);
                }
            } else if (cavHunting) {
                tmpValue.append(token);
                List<CAVFullValue> foundCavs = ccs.getObjectsManager().getCache().getCavs().select(
                        cav -> cav.getFullName().equals(token));
                // An unknown name is put back as literal text together with its leading '@', and
                // hunting continues, so a later '@' can still open a placeholder.
                if (foundCavs.isEmpty()) {
                    constValue.append(tmpValue);
                    tmpValue.setLength(0);
                } else {
                    foundCav = token;
                    // Uses the first cached CAV with that full name; a secure CAV aborts the whole
                    // parse with SECURE_CAVS_IS_PROHIBITED_HERE.
                    checkCavValidUsage(foundCavs.get(0));
                }
            } else {
                constValue.append(token);
            }
        }
        // Text left in tmpValue, such as a trailing "@abc" with no closing '@', is kept as part of
        // the final constant.
        constValue.append(tmpValue);
        if (constValue.length() > 0) {
            varConstValues.add(new AdvancedConnectorSettings.VarConstValue(constValue.toString(), null));
        }
        return varConstValues;
    }

    /**
     * Validates the advanced connector fully, then builds a classic value with the same id, name,
     * description and dispositions. The flags are copied with bit 47 cleared and bit 28 set from
     * the HTTP method. The URL is rebuilt from path and query, and a form body becomes the post
     * query together with bit 29; a text body produces no post query. Without a form body, bit 29
     * keeps its value from the advanced flags.
     */
    public ConnectorValue convertAdvancedToClassicConnector(AdvancedConnectorValue connector, String startingMessage)
            throws ConnectorConfigurationException, EmptyValueException,
            InvalidValueLengthException, InvalidCharactersException {
        AdvancedConnectorSettings settings = AdvancedConnectorSettings.fromJson(connector.getAdvancedSettings());
        validateAdvancedConnector(connector, settings);
        ConnectorValue classicConnector = new ConnectorValue();
        classicConnector.setFlags(FlagsUtil.unset(connector.getFlags(), 47));
        classicConnector.setDescription(connector.getDescription());
        classicConnector.setName(connector.getName());
        classicConnector.setId(connector.getId());
        classicConnector.getPDDispositions().set(connector.getPdDispositions().getValues());
        classicConnector.setStartingConnectorMessage(startingMessage);
        boolean getMethod = settings.getMethod().equals(AdvancedConnectorSettings.HttpMethod.HTTP_METHOD_GET);
        // bit 28 selects HTTP POST for classic connectors
        if (getMethod) {
            classicConnector.setFlags(FlagsUtil.unset(classicConnector.getFlags(), 28));
        } else {
            classicConnector.setFlags(FlagsUtil.set(classicConnector.getFlags(), 28));
        }
        StringBuilder urlBuilder = new StringBuilder();
        StringBuilder postBuilder = new StringBuilder();
        urlBuilder.append(varConstValuesToStr(settings.getUrl().getPathParams(), false));
        List<AdvancedConnectorSettings.BasicParameter> queryPrams = settings.getUrl().getQueryParams();
        if (!queryPrams.isEmpty()) {
            urlBuilder.append("?");
            List<CharSequence> encodedParams = new ArrayList<>();
            for (AdvancedConnectorSettings.BasicParameter param : queryPrams) {
                encodedParams.add(basicParameterToUrlEncodedStr(param));
            }
            // Query parameters are URL-encoded and joined by '&'. For example, name "a b" with
            // constant "x&y" becomes "a+b=x%26y", since URLEncoder writes a space as '+'.
            urlBuilder.append(encodedParams.stream().collect(Collectors.joining("&")));
        }
        classicConnector.setUrl(urlBuilder.toString());
        if (settings.getBody() != null && settings.getBody().getFormBody() != null) {
            AdvancedConnectorSettings.FormBody form = settings.getBody().getFormBody();
            List<CharSequence> encodedParams = new ArrayList<>();
            for (AdvancedConnectorSettings.BasicParameter param : form.getParameters()) {
                encodedParams.add(basicParameterToUrlEncodedStr(param));
            }
            postBuilder.append(encodedParams.stream().collect(Collectors.joining("&")));
            classicConnector.setPostQuery(postBuilder.toString());
            // bit 29 adds the worksheet to the POST body
            if (form.isAddWorksheet()) {
                classicConnector.setFlags(FlagsUtil.set(classicConnector.getFlags(), 29));
            } else {
                classicConnector.setFlags(FlagsUtil.unset(classicConnector.getFlags(), 29));
            }
        }
        return classicConnector;
    }

    /**
     * Encodes the name, then appends '=' and the values concatenated in order, with constants
     * encoded and variables written as unencoded CAV field holders.
     */
    private static CharSequence basicParameterToUrlEncodedStr(AdvancedConnectorSettings.BasicParameter bp) throws
            ConnectorConfigurationException {
        String encodedName;
        try {
            encodedName = URLEncoder.encode(bp.getName(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE,
                    "'" + bp.getName() + "' cannot be encoded");
        }
        return new StringBuilder(encodedName).append("=").append(varConstValuesToStr(bp.getValues(), true));
    }

    private static CharSequence varConstValuesToStr(List<AdvancedConnectorSettings.VarConstValue> lvs, boolean encode)
            throws ConnectorConfigurationException {
        StringBuilder builder = new StringBuilder();
        for (AdvancedConnectorSettings.VarConstValue lv : lvs) {
            builder.append(varConstValueToStr(lv, encode));
        }
        return builder.toString();
    }

    /**
     * isVariable wins whenever the variable name is non-empty. Otherwise the constant is returned,
     * encoded only when encode is true; path parts pass false, parameter values pass true.
     */
    private static CharSequence varConstValueToStr(AdvancedConnectorSettings.VarConstValue lv, boolean encode)
            throws ConnectorConfigurationException {
        if (isVariable(lv)) {
            return CAVFieldKeeper.getCAVFieldHolder(lv.getVarName());
        } else {
            String constVal = lv.getConstant();
            try {
                return encode ? URLEncoder.encode(constVal, StandardCharsets.UTF_8.name()) : constVal;
            } catch (UnsupportedEncodingException e) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CONVERTION_CANNOT_BE_MADE
                        , "'" + constVal + "' cannot be encoded");
            }
        }
    }

    /**
     * Builds advanced settings from a classic connector. Bit 47 is set, bit 28 gives POST or GET,
     * and the fetch timeout is 1. The URL is split at '?': the path goes through parseTemplate and
     * the query through parseParams. For POST, a form-urlencoded Content-Type header and a form
     * body parsed from the post query are added, with bit 29 as the worksheet switch. The result
     * is not rerun through validateAdvancedConnectorSettings here.
     */
    public AdvancedConnectorValue convertClassicToAdvancedConnector(ConnectorValue connector)
            throws ConnectorConfigurationException {
        // Rejects a connector that already has bit 47 set, or one with more than one
        // disposition-aware trigger bit set.
        validateClassicConnector(connector);
        AdvancedConnectorValue.AdvancedConnectorValueBuilder builder = AdvancedConnectorValue.builder();
        builder.flags(FlagsUtil.set(connector.getFlags(), 47));
        builder.description(connector.getDescription());
        builder.name(connector.getName());
        builder.id(connector.getId());

        AdvancedConnectorSettings.AdvancedConnectorSettingsBuilder advSettingsBuilder =
                AdvancedConnectorSettings.builder();
        final AdvancedConnectorSettings.HttpMethod method = FlagsUtil.isSet(connector.getFlags(),
                28) ? AdvancedConnectorSettings.HttpMethod.HTTP_METHOD_POST
                : AdvancedConnectorSettings.HttpMethod.HTTP_METHOD_GET;
        advSettingsBuilder.method(method);
        advSettingsBuilder.fetchTimeout(1);

        AdvancedConnectorSettings.Url.UrlBuilder urlBuilder = AdvancedConnectorSettings.Url.builder();
        // A blank URL leaves the Url builder without path or query parameters.
        if (!StringUtils.isBlank(connector.getUrl())) {
            String fullUrl = StrUtils.nonNullStr(connector.getUrl());
            StringTokenizer urlPartsTokenizer = new StringTokenizer(fullUrl, "?");
            String path = urlPartsTokenizer.nextToken();
            urlBuilder.pathParams(parseTemplate(path));
            if (urlPartsTokenizer.hasMoreTokens()) {
                String query = urlPartsTokenizer.nextToken();
                urlBuilder.queryParams(parseParams(query));
            } else {
                urlBuilder.queryParams(Collections.<AdvancedConnectorSettings.BasicParameter>emptyList());
            }
        }
        advSettingsBuilder.url(urlBuilder.build());

        // add form body parameters
        if (AdvancedConnectorSettings.HttpMethod.HTTP_METHOD_GET.equals(method)) {
            advSettingsBuilder.headers(null);
            advSettingsBuilder.body(null);
        } else {
            AdvancedConnectorSettings.BasicParameter contentTypeHeader = new AdvancedConnectorSettings.BasicParameter(
                    "Content-Type",
                    ImmutableList.<AdvancedConnectorSettings.VarConstValue>builder().add(AdvancedConnectorSettings.VarConstValue.builder()
                            .constant(ContentType.create("application/x-www-form-urlencoded").toString()).build()).build());
            AdvancedConnectorSettings.Headers headers = AdvancedConnectorSettings.Headers.builder().headers(
                    ImmutableList.<AdvancedConnectorSettings.BasicParameter>builder().add(contentTypeHeader).build())
                    .build();
            advSettingsBuilder.headers(headers);
            // A null post query becomes the empty string, which parseParams turns into an empty
            // parameter list.
            String postQuery = StrUtils.nonNullStr(connector.getPostQuery());
            boolean addWorksheet = FlagsUtil.isSet(connector.getFlags(), 29);
            // Checked before the body is built, so a POST classic connector with bit 29 set but
            // bit 24 clear cannot be converted.
            validateWorksheetUsage(addWorksheet, connector.getFlags());
            AdvancedConnectorSettings.Body body = AdvancedConnectorSettings.Body.builder().formBody(
                    AdvancedConnectorSettings.FormBody.builder().addWorksheet(addWorksheet).parameters(
                            parseParams(postQuery)).build()).build();
            advSettingsBuilder.body(body);
        }

        builder.advancedSettings(AdvancedConnectorSettings.toJson(advSettingsBuilder.build()));

        AdvancedConnectorValue result = builder.build();
        // Dispositions are copied into the built value afterwards because its disposition set is
        // reached through the built object.
        result.getPdDispositions().set(connector.getPDDispositions().getValues());
        return result;
    }

    private static void validateWorksheetUsage(boolean addWorksheet, long flags) throws
            ConnectorConfigurationException {
        // The worksheet is only allowed when bit 24 is set; with addWorksheet false this never
        // throws.
        if (addWorksheet && FlagsUtil.isNotSet(flags, 24)) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.WORKSHEET_IS_NOT_ALLOWED_WITH_SUCH_EVENT,
                    "Worksheet can be used with on disposition event only");
        }
    }

    /**
     * Checks each referenced CAV against the cache and returns the ids of the non-system ones. A
     * name is marked for the security check when the request is not HTTPS, or when throwWarning is
     * set and the reference lies outside the body. If a name appears more than once, the holder
     * class of the last occurrence is kept. create and save store the returned ids as the
     * connector's CAV ids, which checkIsObjectInUse later queries.
     */
    private Set<Long> validateAndGetCustomCavIds(ParsingResults parsingResults, boolean throwWarning)
            throws ConnectorConfigurationException {
        Set<String> foundCavs = new HashSet<>();
        Map<String, Class<?>> securityCheckFailedCavs = new HashMap<>();
        boolean isSecureRequest = parsingResults.isSecureRequest();
        for (Pair<String, Pair<Boolean, Class<?>>> pair : parsingResults.getFoundCavs()) {
            if (!isSecureRequest || (!pair.second.first && throwWarning)) {
                securityCheckFailedCavs.put(pair.first, pair.second.second);
            }
            foundCavs.add(pair.first);
        }
        // The predicate removes each matched name from foundCavs, so after select the set holds
        // exactly the names with no cached CAV, which are reported together in one CAV_NOT_FOUND.
        CAVFullValuePredicate finder = new CAVFullValuePredicate(foundCavs);
        List<CAVFullValue> foundCavValues = ccs.getObjectsManager().getCache().getCavs().select(finder);
        if (!finder.getNotFoundNames().isEmpty()) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.CAV_NOT_FOUND,
                    "System cannot find cav: " + Iterables.toString(finder.getNotFoundNames()));
        }
        Set<Long> customCavIds = new HashSet<>();
        for (CAVFullValue cav : foundCavValues) {
            checkCavValidUsage(cav);
            if (cav.isSecure() && securityCheckFailedCavs.containsKey(cav.getFullName())) {
                Class<?> cavPlaceInfo = securityCheckFailedCavs.get(cav.getFullName());
                throw new ConnectorConfigurationException(
                        ConnectorConfigurationException.Type.SECURE_CAVS_IS_PROHIBITED_HERE,
                        "Secure CAVs can be used only with HTTPS and in the payload(recommended) or headers and URL " +
                                "(not recommended)",
                        null, new Pair<>(cav.getFullName(), cavPlaceInfo), isSecureRequest && throwWarning);
            }
            // System CAVs are validated but not returned, so they are never recorded as connector
            // references and never block removal in checkIsObjectInUse.
            if (!cav.isSystem()) {
                customCavIds.add(cav.getId());
            }
        }
        return customCavIds;
    }

    /**
     * Shared by parseTemplate and validateAndGetCustomCavIds. Any secure CAV is refused, whatever
     * its position or the URL scheme.
     */
    private static void checkCavValidUsage(CAVFullValue cav) throws ConnectorConfigurationException {
        if (cav.isSecure()) {
            throw new ConnectorConfigurationException(
                    ConnectorConfigurationException.Type.SECURE_CAVS_IS_PROHIBITED_HERE,
                    "Secure CAVs cannot be used in advanced connectors");
        }
    }

    /**
     * Only ids missing from the disposition cache are collected, and all of them appear in one
     * exception message. An empty collection passes.
     */
    private void validateDispositions(Collection<Long> dispositionIds) throws ConnectorConfigurationException {
        List<Long> notFoundEntities = dispositionIds.stream()
                .filter(id -> ccs.getObjectsManager().getCache().getDispositions().findById(id) == null)
                .collect(Collectors.toList());
        if (!notFoundEntities.isEmpty()) {
            throw new ConnectorConfigurationException(
                    ConnectorConfigurationException.Type.DISPOSITION_NOT_FOUND,
                    "System cannot find dispo's: " + Iterables.toString(notFoundEntities));
        }
    }

    /**
     * A null id means no auth profile and always passes; a non-null id must exist in the cache.
     */
    private void validateAuthProfile(Long authProfileId) throws ConnectorConfigurationException {
        if (authProfileId != null &&
                ccs.getObjectsManager().getCache().getAuthProfiles().findById(authProfileId) == null) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.AUTH_PROFILE_NOT_FOUND,
                    "System cannot find auth profile: " + authProfileId);
        }
    }

    /**
     * A successful findByName means the name is taken, so CreateException is thrown.
     * ObjectNotFoundException is the normal outcome that lets creation go on.
     */
    private void checkDuplicateName(String connectorName) throws CreateException {
        try {
            connectorLH.findByName(domainId, connectorName);
            logger.warn("Cannot create " + connectorName + ", connector already exists");
            throw new CreateException(connectorName + " already exists in domain " + ccs.getDomainName());
        } catch (ObjectNotFoundException e) {
            //ignore - case OK. Connector with the same name does not exist in the domain.
        }
    }

    /**
     * Validates and parses the settings before taking the dependency lock. While the lock is held
     * it checks the name is free, replaces the CAV ids with the computed custom set, checks the
     * added dispositions and the auth profile, creates the entity, rereads its stored value and
     * updates the caches. The returned id comes from the stored value, not from the argument.
     */
    public long createAdvancedConnector(AdvancedConnectorValue connector) throws FinderException, CreateException,
            ConnectorConfigurationException, EmptyValueException, InvalidValueLengthException,
            InvalidCharactersException {
        logger.info("Attempting to createAdvancedConnector " + connector.getName());
        AdvancedConnectorSettings settings = AdvancedConnectorSettings.fromJson(connector.getAdvancedSettings());
        ParsingResults parsingResults = validateAdvancedConnector(connector, settings);
        String connectorName = connector.getName();
        ConnectorLocal connectorLocal;
        Releasable lock = ccs.getDependManager().lock(ObjectType.CONNECTOR,
                12);
        // Everything below runs while the lock is held; the finally releases it even when a check
        // or the create throws.
        try {
            checkDuplicateName(connectorName);
            // The caller's CAV ids are cleared and replaced by the set found in the settings, so
            // stale references are not persisted.
            connector.resetCavIds();
            connector.getCavIds().addAll(validateAndGetCustomCavIds(parsingResults, false));
            validateDispositions(connector.getPdDispositions().getAdded());
            validateAuthProfile(connector.getAuthProfileId());
            connectorLocal = connectorLH.createAdvanced(domainId, connector);
            connector = connectorLocal.getAdvancedConnectorValue();
            ConnectorLightValue light = ConnectorLightValue.fromAdvanced(connector);
            // The cache holds the stored value read back from the entity, so it includes the
            // assigned id.
            synchronized (connectorsLock) {
                updateCaches(light, connector);
            }
        } finally {
            lock.release();
        }

        logger.info("Created advanced connector " + connector);
        return connector.getId();
    }

    /**
     * Returns a copied list wrapped as unmodifiable. Later cache changes do not show in it, but
     * its elements are the cached objects themselves.
     */
    public Collection<ConnectorLightValue> getLightConnectors() {
        synchronized (connectorsLock) {
            return Collections.unmodifiableList(new ArrayList<>(connectors.values()));
        }
    }

    /**
     * Same locked sequence as the advanced create, but without settings, CAV, disposition or
     * auth-profile checks; only the name must be free.
     */
    public long createClassicConnector(ConnectorValue connector) throws FinderException, CreateException,
            ConnectorConfigurationException {
        logger.info("Attempting to createClassicConnector " + connector.getName());
        String connectorName = connector.getName();
        ConnectorLocal connectorLocal;
        Releasable lock = ccs.getDependManager().lock(ObjectType.CONNECTOR,
                12);
        try {
            checkDuplicateName(connectorName);
            connectorLocal = connectorLH.create(domainId, connector);
            connector = connectorLocal.getConnectorValue();
            ConnectorLightValue light = ConnectorLightValue.fromClassic(connector);

            synchronized (connectorsLock) {
                updateCaches(light, connector);
            }
        } finally {
            lock.release();
        }

        logger.info("Created classic connector " + connector);
        return connector.getId();
    }

    public Collection<AdvancedConnectorValue> getAdvancedConnectors() {
        synchronized (connectorsLock) {
            return Collections.unmodifiableList(new ArrayList<>(advancedConnectors.values()));
        }
    }

    /**
     * Polls the supplier through isAdvanced(), so calling this getter can, as a side effect,
     * notify subscriptions, the supervisor and the publishing service when the status has changed.
     */
    public boolean getAdvancedConnectorsFeatureStatus() {
        return isAdvanced();
    }

    @Nullable
    public ConnectorValue getClassicConnectorById(Long id) {
        synchronized (connectorsLock) {
            return classicConnectors.get(id);
        }
    }

    /**
     * Resolves the name through the light index, then the classic map. It returns null when the
     * name is unknown or belongs to an advanced connector.
     */
    @Nullable
    public ConnectorValue getClassicConnectorByName(String name) {
        synchronized (connectorsLock) {
            ConnectorLightValue light = connectorsByName.get(name);
            if (Objects.nonNull(light)) {
                return classicConnectors.get(light.getId());
            }
        }
        return null;
    }

    public Collection<ConnectorValue> getClassicConnectors() {
        synchronized (connectorsLock) {
            return Collections.unmodifiableList(new ArrayList<>(classicConnectors.values()));
        }
    }

    @Nullable
    public AdvancedConnectorValue getAdvancedConnectorById(long id) {
        synchronized (connectorsLock) {
            return advancedConnectors.get(id);
        }
    }

    /**
     * A new validator is built on each call, so it follows the current unicode setting of the
     * config manager.
     */
    private void validateName(String name) throws EmptyValueException, InvalidValueLengthException,
            InvalidCharactersException {
        ObjectNameValidator nameValidator = new ObjectNameValidator(ccs.getConfigManager().isUnicodeAllowed());
        nameValidator.validate(name);
    }

    /**
     * The new name is validated before the lock is taken. Under the lock, the cached light value
     * gives the connector's kind and old name, and an unknown id throws FinderException. A name
     * held by another connector throws NAME_ALREADY_EXISTS, while the same id means nothing to do.
     * Otherwise the entity is renamed, its value is reread by kind, and the caches are updated,
     * which also moves the name index key.
     */
    public void renameConnector(long id, String newName) throws FinderException, ConnectorConfigurationException,
            EmptyValueException, InvalidValueLengthException, InvalidCharactersException {
        logger.info("Attempting to renameConnector " + "id=" + id + " new name=" + newName);

        String oldName = null;
        validateName(newName);

        Releasable lock = ccs.getDependManager().lock(ObjectType.CONNECTOR, 14);
        try {

            boolean isClassic;
            synchronized (connectorsLock) {
                ConnectorLightValue light = connectors.get(id);
                if (light == null) {
                    String message = "Connector with id=" + id + " wasn't found";
                    logger.info(message);
                    throw new FinderException(message);
                }
                oldName = light.getName();
                isClassic = isClassic(light);
            }

            // Only FinderException is caught here, so the NAME_ALREADY_EXISTS exception thrown
            // inside this try still reaches the caller.
            try {
                ConnectorLocal local = connectorLH.findByName(domainId, newName);
                if (Objects.equals(id, local.getId())) {
                    logger.info("renameConnector to the same name. Skip rename.");
                    // Returning here still releases the lock through the finally but skips the
                    // final rename log.
                    return;
                }
                String message = "Cannot rename connector with " + newName + ", name already exists";
                logger.info(message);
                throw new ConnectorConfigurationException(
                        ConnectorConfigurationException.Type.NAME_ALREADY_EXISTS, message);
            } catch (FinderException e) {
                //Ignore. If a connector with this name does not exist - rename allowed
            }

            ConnectorLocal local = connectorLH.findByPrimaryKey(id);

            ConnectorValue classic;
            ConnectorLightValue light;
            AdvancedConnectorValue advConnectorValue;

            local.setName(newName);
            if (isClassic) {
                classic = local.getConnectorValue();
                light = ConnectorLightValue.fromClassic(classic);
                advConnectorValue = null;
            } else {
                advConnectorValue = local.getAdvancedConnectorValue();
                light = ConnectorLightValue.fromAdvanced(advConnectorValue);
                classic = null;
            }

            // isClassic was taken from the cache before the lock on the map was released; it
            // selects which updateCaches overload keeps the full value.
            synchronized (connectorsLock) {
                if (isClassic) {
                    updateCaches(light, classic);
                } else {
                    updateCaches(light, advConnectorValue);
                }
            }
        } finally {
            lock.release();
        }
        logger.info("Renamed connector [" + oldName + "]->[" + newName + "]");
    }

    /**
     * Both public remove methods delegate to the same removeConnector, which finds the connector
     * by name whatever its kind.
     */
    public void removeAdvancedConnector(String connectorName, RoledId roledId)
            throws FinderException, RemoveException, RemovingObjectIsInUseException {
        removeConnector(connectorName, roledId);
    }

    public void removeClassicConnector(String connectorName, RoledId roledId)
            throws FinderException, RemoveException, RemovingObjectIsInUseException {
        removeConnector(connectorName, roledId);
    }

    // bit 47 marks an advanced connector
    private static boolean isClassic(ConnectorLightValue connector) {
        return FlagsUtil.isNotSet(connector.getFlags(), 47);
    }

    private static boolean isClassic(long flags) {
        return FlagsUtil.isNotSet(flags, 47);
    }

    /**
     * Under the dependency lock, finds the connector by name, asks the config manager whether it
     * is still in use, removes the entity, and only then drops it from the caches. So a failed
     * remove leaves the caches unchanged. Lookup failures are logged as errors, remove and in-use
     * failures at info level, and a campaign-disposition in-use exception is turned into
     * IllegalStateException.
     */
    private void removeConnector(String connectorName, RoledId roledId)
            throws FinderException, RemoveException, RemovingObjectIsInUseException {
        logger.info("Attempting to removeConnector " + connectorName);
        Releasable lock = ccs.getDependManager().lock(ObjectType.CONNECTOR, 10);
        try {
            ConnectorLocal connectorLocal = connectorLH.findByName(domainId, connectorName);
            ConnectorLightValue cValue = connectorLocal.getConnectorLightValue();
            ccs.getConfigManager().checkIsObjectInUse(cValue);
            connectorLocal.remove();
            synchronized (connectorsLock) {
                cleanCaches(cValue);
            }

        } catch (FinderException fe) {
            logger.error("Error while removing connector " + connectorName, fe);
            throw fe;

        } catch (RemoveException | RemovingObjectIsInUseException re) {
            logger.info("Removing connector " + connectorName + " fails: " + re);
            throw re;
        } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
            logger.error("Unexpected exception: " + e.getMessage(), e);
            throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
        } finally {
            lock.release();
        }
        logger.info("Removed connector " + connectorName);
    }

    /**
     * Validates before taking the lock. If bit 24 is clear, all dispositions are dropped. The
     * connector is refused if any IVR script uses it. Then the CAV ids are recomputed, the added
     * dispositions and the auth profile are checked, the entity is updated and reread by id, and
     * the caches get the stored value.
     */
    public void saveAdvancedConnector(AdvancedConnectorValue connector) throws FinderException,
            ConnectorConfigurationException, EmptyValueException, InvalidValueLengthException,
            InvalidCharactersException {
        logger.info("Attempting to saveAdvancedConnector " + connector);
        AdvancedConnectorSettings settings = AdvancedConnectorSettings.fromJson(connector.getAdvancedSettings());
        ParsingResults parsingResults = validateAdvancedConnector(connector, settings);
        Releasable lock = ccs.getDependManager().lock(ObjectType.CONNECTOR, 14);
        try {
            if (!FlagsUtil.isSet(connector.getFlags(), 24)) {
                // The disposition ids are first copied into a separate list, and then each one is
                // removed from the connector's disposition set.
                Collection<Long> dispositionsToRemove = new ArrayList<>();
                dispositionsToRemove.addAll(connector.getPdDispositions().getValues());
                dispositionsToRemove.forEach(connector.getPdDispositions()::remove);
            }
            // Uses a light value built from the incoming connector; the usage lookup happens
            // before anything is written.
            List<Long> ivrs = ccs.getConfigManager().getScriptsObjectUsedIn(
                    ConnectorLightValue.fromAdvanced(connector));
            if (!ivrs.isEmpty()) {
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.ADVANCED_CONNECTOR_CANNOT_BE_USED_BY_IVR,
                        "Advanced connector cannot be used by IVR");
            }
            connector.resetCavIds();
            connector.getCavIds().addAll(validateAndGetCustomCavIds(parsingResults, false));
            validateDispositions(connector.getPdDispositions().getAdded());
            validateAuthProfile(connector.getAuthProfileId());
            try {
                connectorLH.updateAdvanced(domainId, connector);
                connector = connectorLH.findByPrimaryKey(connector.getId()).getAdvancedConnectorValue();

            } catch (FinderException fe) {
                logger.error("Error while saving dial connector " + connector);
                throw fe;
            }
            ConnectorLightValue light = ConnectorLightValue.fromAdvanced(connector);
            synchronized (connectorsLock) {
                updateCaches(light, connector);
            }
        } finally {
            lock.release();
        }
        logger.info("Saved advanced connector id=" + connector.getId());
    }

    private static void validateClassicConnector(ConnectorValue connector) throws ConnectorConfigurationException {
        if (!isClassic(connector.getFlags())) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.ILLEGAL_CONNECTOR_TYPE,
                    "Should be classic connector");
        }
        // Up to one of the disposition-aware bits may be set; zero is allowed for classic
        // connectors, unlike the exactly-one rule for advanced trigger bits.
        if (countEnabledFlags(connector.getFlags(), dispositionAwareFlags) > 1) {
            throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.MULTI_TRIGGER_EVENTS,
                    "The following trigger events are mutually exclusive:" + Iterables.toString(
                            Lists.newArrayList("On Call Dispositioned", "On Chat Dispositioned",
                                    "On Email Dispositioned")));
        }
    }

    /**
     * Validates type and trigger bits, then, under the lock, drops all dispositions when no
     * disposition-aware bit is set. The entity is then updated, reread by id and cached.
     */
    public void saveClassicConnector(ConnectorValue connector) throws FinderException,
            ConnectorConfigurationException {
        logger.info("Attempting to saveClassicConnector " + connector);
        validateClassicConnector(connector);
        Releasable lock = ccs.getDependManager().lock(ObjectType.CONNECTOR, 14);
        try {
            Collection<Long> dispositionsToRemove = new ArrayList<>();
            // Dispositions are collected first and removed in a second loop, so the loop that
            // reads getPDDispositions does not change it.
            if (!FlagsUtil.isSetAny(connector.getFlags(), dispositionAwareFlags)) {
                for(Long dispo : connector.getPDDispositions()) {
                    dispositionsToRemove.add(dispo);
                }
            }
            for (Long dispo : dispositionsToRemove) {
                connector.removePDDisposition(dispo);
            }
            try {
                connectorLH.update(domainId, connector);
                connector = connectorLH.findByPrimaryKey(connector.getId()).getConnectorValue();

            } catch (FinderException fe) {
                logger.error("Error while saving dial connector " + connector);
                throw fe;
            }
            ConnectorLightValue light = ConnectorLightValue.fromClassic(connector);
            synchronized (connectorsLock) {
                updateCaches(light, connector);
            }
        } finally {
            lock.release();
        }
        logger.info("Saved classic connector id=" + connector.getId());
    }

    /**
     * put returns the previous light value for the id. For example, if id 5 was "a" and is now
     * "b", key "a" is removed and "b" is added. For a new id, oldName equals the new name, so
     * nothing is removed.
     */
    private void updateLightCaches(ConnectorLightValue light) {
        ConnectorLightValue oldLight = connectors.put(light.getId(), light);

        String oldName;
        if (Objects.nonNull(oldLight)) {
            oldName = oldLight.getName();
        } else {
            oldName = light.getName(); //No such id has already registered
        }
        if (!Objects.equals(oldName, light.getName())) {
            logger.debug("Connector was renamed from " + oldName + " to " + light.getName());
            connectorsByName.remove(oldName);
        }
        connectorsByName.put(light.getName(), light);
    }

    /**
     * Called with connectorsLock held. If the id was advanced before, it is removed from
     * advancedConnectors and an advanced-removed event is posted first. Then the classic put
     * decides between a created and an updated event, by whether a value was already there. Events
     * are posted while the caller still holds connectorsLock.
     */
    private void updateCaches(ConnectorLightValue light, ConnectorValue connector) {
        updateLightCaches(light);

        AdvancedConnectorValue advanced = advancedConnectors.remove(connector.getId());
        if (advanced != null) {
            ccs.getEventBus().post(new AdvancedConnectorRemovedEvent(advanced));
        }
        if (classicConnectors.put(connector.getId(), connector) == null) {
            ccs.getEventBus().post(new ClassicConnectorCreatedEvent(connector));
        } else {
            ccs.getEventBus().post(new ClassicConnectorUpdatedEvent(connector));
        }
    }

    /**
     * Mirror of the classic overload: a classic entry with this id is removed with a
     * classic-removed event, then put decides between advanced-created and advanced-updated.
     */
    private void updateCaches(ConnectorLightValue light, AdvancedConnectorValue connector) {
        updateLightCaches(light);

        ConnectorValue ccv = classicConnectors.remove(connector.getId());
        if (ccv != null) {
            ccs.getEventBus().post(new ClassicConnectorRemovedEvent(ccv));
        }
        if (advancedConnectors.put(connector.getId(), connector) == null) {
            ccs.getEventBus().post(new AdvancedConnectorCreatedEvent(connector));
        } else {
            ccs.getEventBus().post(new AdvancedConnectorUpdatedEvent((connector)));
        }
    }

    /**
     * Removes the id and the name from all four maps. A classic-removed event is posted when the
     * classic map held the id, and otherwise an advanced-removed event with whatever the advanced
     * map held. The light value that was removed is returned.
     */
    private ConnectorLightValue cleanCaches(ConnectorLightValue connector) {
        ConnectorLightValue removed = connectors.remove(connector.getId());
        connectorsByName.remove(connector.getName());

        ConnectorValue classic = classicConnectors.remove(connector.getId());
        AdvancedConnectorValue advanced = advancedConnectors.remove(connector.getId());

        if (classic != null) {
            ccs.getEventBus().post(new ClassicConnectorRemovedEvent(classic));
        }  else {
            ccs.getEventBus().post(new AdvancedConnectorRemovedEvent(advanced));
        }

        return removed;
    }

    private boolean getFeatureStatus() {
        return advancedSettingsStatusSupplier.get();
    }

    /**
     * getAndSet swaps the stored status atomically, so when several threads see the same
     * transition only the one that gets the old value runs onFeatureStatusChanged. For example,
     * stored false and supplier true give one notification; the next call, true and true, gives
     * none.
     */
    private boolean isAdvanced() {
        boolean enabledNow = getFeatureStatus();
        boolean enabledPrev = isAdvanced.getAndSet(enabledNow);
        if (enabledPrev != enabledNow) {
            onFeatureStatusChanged(enabledNow);
        }
        return enabledNow;
    }

    /**
     * Forwards the new status to subscriptions and the supervisor, then publishes an admin message
     * with the status written as 1 for enabled and 0 for disabled.
     */
    private void onFeatureStatusChanged(boolean status) {
        logger.info("Advanced connectors are " + (status ? "enabled" : "disabled") + " now");
        subscriptions.onFeatureStatusChanged(status);
        subsSupervisor.onStatusChanged(status);
        ccs.getPublishingService().publishMessage(
                new AdminMessage(11, status ? 1 : 0));
    }

    /**
     * Types that ConfigurationRelations does not relate to CONNECTOR return at once. A non-system
     * CAV, or an auth profile, that any stored connector references blocks removal. The exception
     * carries the ids of the connectors that use it. System CAVs are never stored as references,
     * so they are not checked.
     */
    public void checkIsObjectInUse(NamedObject object) throws RemovingObjectIsInUseException {
        if (!ConfigurationRelations.isObjectChildOf(ObjectType.CONNECTOR, object)) {
            return;
        }
        if (object instanceof CAVFullValue && !(((CAVFullValue) object).isSystem())) {
            Set<Long> foundConnectors = connectorLH.findIdByCavId(((CAVFullValue) object).getId());
            if (!foundConnectors.isEmpty()) {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.CONNECTOR,
                        foundConnectors, ccs.getObjectsManager().getCache().getConnectors());
            }
        }
        if (object instanceof AuthProfileValue) {
            Set<Long> foundConnectors = connectorLH.findIdByAuthProfileId(((AuthProfileValue) object).getId());
            if (!foundConnectors.isEmpty()) {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.CONNECTOR,
                        foundConnectors, ccs.getObjectsManager().getCache().getConnectors());
            }
        }
    }

    /**
     * Records a non-blank variable name with a pair of its in-body flag and holder class;
     * constants add nothing. validateAndGetCustomCavIds reads these pairs for the security check.
     */
    private static void collectCavFromVarConstValue(AdvancedConnectorSettings.VarConstValue param, Boolean isBodyPart,
                                                    Class<?> cavHolder,
                                                    List<Pair<String, Pair<Boolean, Class<?>>>> cavNames) {
        String var;
        if (!StrUtils.isBlank(var = param.getVarName())) {
            cavNames.add(new Pair<>(var, new Pair<>(isBodyPart, cavHolder)));
        }
    }

    private static void collectCavFromVarConstValues(List<AdvancedConnectorSettings.VarConstValue> values,
                                                     Boolean isBodyPart, Class<?> cavHolder,
                                                     List<Pair<String, Pair<Boolean, Class<?>>>> cavNames) {
        for (AdvancedConnectorSettings.VarConstValue value : values) {
            collectCavFromVarConstValue(value, isBodyPart, cavHolder, cavNames);
        }
    }

    /**
     * A non-empty variable name makes the value a variable for conversion and decoding. This
     * differs slightly from the validation rule, where a blank name counts as unset.
     */
    private static boolean isVariable(AdvancedConnectorSettings.VarConstValue vcv) {
        return StrUtils.isNotEmpty(vcv.getVarName());
    }

    /**
     * Outcome of one validateAdvancedConnectorSettings pass. validateAndGetCustomCavIds reads it
     * for the CAV checks, and checkWellFormOfAdvancedConnectorSettings reads it for its body
     * checks. foundCavs is the same list the parser filled, not a copy.
     */
    private static class ParsingResults {
        private final boolean isSecureRequest;
        private final int totalRequestSize;
        private final boolean isContentTypeSpecified;
        private final ContentValidator.ContentType knownMimeType;
        /**
         * Each entry holds a CAV name and a pair of (is in body, holder class), where the holder
         * is the Url, Headers or Body settings class.
         */
        private final List<Pair<String, Pair<Boolean, Class<?>>>> foundCavs;
        private final boolean isEmptyBody;

        @Builder
        ParsingResults(boolean isSecureRequest, int totalRequestSize, boolean isContentTypeSpecified,
                       ContentValidator.ContentType knownMimeType, List<Pair<String, Pair<Boolean, Class<?>>>> foundCavs,
                       boolean isEmptyBody) {
            this.isSecureRequest = isSecureRequest;
            this.totalRequestSize = totalRequestSize;
            this.isContentTypeSpecified = isContentTypeSpecified;
            this.knownMimeType = knownMimeType;
            this.foundCavs = foundCavs;
            this.isEmptyBody = isEmptyBody;
        }

        public boolean isSecureRequest() {
            return isSecureRequest;
        }

        public int getTotalRequestSize() {
            return totalRequestSize;
        }

        public boolean isContentTypeSpecified() {
            return isContentTypeSpecified;
        }

        public ContentValidator.ContentType getKnownMimeType() {
            return knownMimeType;
        }

        public List<Pair<String, Pair<Boolean, Class<?>>>> getFoundCavs() {
            return foundCavs;
        }

        public boolean isEmptyBody() {
            return isEmptyBody;
        }
    }
    
    /**
     * Non-static so it can reach the outer subscriptions field. It maps the supervisor's activate
     * and deactivate calls onto manual activation of one subscription id.
     */
    private class SubscriptionSupervised implements SupervisedItem {

        private final String subId;

        public SubscriptionSupervised(String subId) {
            this.subId = subId;
        }

        @Override
        public void activate() {
            subscriptions.activateSubscriptionManually(subId);
        }

        @Override
        public void deactivate() {
            subscriptions.deactivateSubscriptionManually(subId);
        }
    }

    /**
     * Predicate with a side effect: evaluate removes a matched full name from the shared set. Each
     * name therefore matches at most one cached CAV, and the names left afterwards are the ones
     * not found. It changes the set passed to its constructor.
     */
    private static class CAVFullValuePredicate implements Predicate<CAVFullValue> {

        private final Set<String> fullNames;

        private CAVFullValuePredicate(Set<String> fullNames) {
            this.fullNames = fullNames;
        }

        @Override
        public boolean evaluate(CAVFullValue cav) {
            return fullNames.remove(cav.getFullName());
        }

        public Set<String> getNotFoundNames() {
            return fullNames;
        }
    }

}
