/*
 * Holds the settings of a script module that sends an HTTP request and reads its reply: the target
 * built from a base URL plus URL parts, the method, parameters, headers, a raw body template with
 * variable replacements, an optional auth profile, and a list of response handling rules. validate
 * checks these settings in a fixed order and throws a ModuleDataException subclass for the first
 * failure; when a script is passed, it also checks that every referenced variable exists and runs
 * validateSecurity, which decides where secure variables may go based on the URL scheme.
 * getVariablesInUse reports the same variable references that validate checks. The copy
 * constructor makes an independent copy of the value holders, URL parts and response rules.
 */
package com.syratec.ivr.modules.data;

import com.syratec.cc.conf.auth.AuthType;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.ivr.IvrVariableUtils;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.helper.Function;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.modules.data.query.OAuth2TokenResponseProp;
import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.functions.Argument;
import com.syratec.ivr.variables.functions.JSFunction;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.NetUtils;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;

/**
 * With FIELD access, JAXB reads and writes the fields directly, so the private responseInfos and
 * save* fields are serialized too, and renaming a field changes the XML element name unless it
 * carries an XmlElement name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class QueryData extends ModuleData implements Interactive {

    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";

    /**
     * HTTP verbs the module can send; each constant states whether it may carry a body and
     * dispatches itself to the matching DataAccessMethodVisitor callback.
     */
    public enum DataAccessMethodType {

        GET("GET") {
            @Override
            public boolean isBodyAllowed() {
                return false;
            }

            @Override
            public void accept(DataAccessMethodVisitor visitor) {
                visitor.visitGet();
            }
        },

        POST("POST") {
            @Override
            public boolean isBodyAllowed() {
                return true;
            }

            @Override
            public void accept(DataAccessMethodVisitor visitor) {
                visitor.visitPost();
            }
        },

        PUT("PUT") {
            @Override
            public boolean isBodyAllowed() {
                return true;
            }

            @Override
            public void accept(DataAccessMethodVisitor visitor) {
                visitor.visitPut();
            }
        },

        DELETE("DELETE") {
            @Override
            public boolean isBodyAllowed() {
                return false;
            }

            @Override
            public void accept(DataAccessMethodVisitor visitor) {
                visitor.visitDelete();
            }
        },

        PATCH("PATCH") {
            @Override
            public boolean isBodyAllowed() {
                return true;
            }

            @Override
            public void accept(DataAccessMethodVisitor visitor) {
                visitor.visitPatch();
            }
        };

        /**
         * GET and DELETE return false, which limits them to URL_ENCODED parameters and makes
         * validateSecurity reject secure variables in their parameters even over HTTPS.
         */
        public abstract boolean isBodyAllowed();

        /**
         * Calls the one visitor method that matches this constant, so adding a constant needs a
         * new method on DataAccessMethodVisitor and in every implementation.
         */
        public abstract void accept(DataAccessMethodVisitor visitor);

        /**
         * Verb text for the request line; in all five constants it equals the constant's own name.
         */
        private final String methodName;

        DataAccessMethodType(String methodName) {
            this.methodName = methodName;
        }

        public String methodName() {
            return methodName;
        }

        /**
         * Example: POST, PUT and PATCH allow a body and get all three encodings, while GET and
         * DELETE get only {URL_ENCODED}; validate rejects any paramEncodingType outside this set.
         */
        public Set<ParamEncodingType> getSupportedParamEncodings() {
            return isBodyAllowed() ? EnumSet.allOf(ParamEncodingType.class) : EnumSet.of(ParamEncodingType.URL_ENCODED);
        }
    }

    /**
     * Callback per verb, used with accept so callers can branch on the method without a switch;
     * keep it in step with the enum constants.
     */
    public interface DataAccessMethodVisitor {
        void visitGet();
        void visitPost();
        void visitPut();
        void visitPatch();
        void visitDelete();
    }

    public static final DataAccessMethodType DEFAULT_METHOD = DataAccessMethodType.GET;
    /**
     * Upper bound on the raw body template length in chars, checked by validate whether or not a
     * script is given; 1048576 is 1024 × 1024.
     */
    public static final int REQUEST_LIMIT = 1048576; //1Mb

    /**
     * Upper bound on the string length of a constant header value; headers bound to a variable are
     * not measured because their value is unknown here.
     */
    public static final int MAX_HTTP_HEADER_VALUE_SIZE = 65536;

    /**
     * Upper bound on a response regexp's source length, checked before the pattern is compiled so
     * an oversized pattern is rejected without compiling it.
     */
    public static final int MAX_RESPONSE_REGEXP_SIZE = 16384;

    /**
     * Base URL; it may be empty when the first URL part supplies the scheme and host, as
     * isValidUrl allows.
     */
    public String url;
    public DataAccessMethodType method;
    /**
     * Fetch timeout, accepted only from 1 to 1000 inclusive by isQueryFetchTOValid; the
     * initializer sets 5.
     */
    public int fetchTimeout;
    /**
     * Request parameters keyed by name in sorted order; validate and getVariablesInUse look at
     * them only for URL_ENCODED and MULTIPART_FORM_DATA, but validateSecurity checks them for
     * every encoding.
     */
    public Map<String, ValueHolder> parameters = new TreeMap<String, ValueHolder>();
    /**
     * Path segments appended to url and joined with "/" when the URL is checked; a segment may be
     * a constant or a variable.
     */
    public List<UrlPart> urlParts = new ArrayList<UrlPart>();
    /**
     * Maps keys to variable names; its values are reported as used variables once per
     * XML_ATTR_BASED entry in responseInfos.
     */
    public Map<String, String> returnValues = new TreeMap<String, String>();
    /**
     * When true, validate requires a non-blank variableNameToStoreNumberOfArrayElements and, given
     * a script, that the variable exists.
     */
    public boolean storeNumberOfArrayElementsInVariable = false;
    public String variableNameToStoreNumberOfArrayElements = null;
    /**
     * Raw body template plus the variable replacements inserted into it; the replacements are
     * checked only when paramEncodingType is RAW.
     */
    public RequestInfo requestInfo = new RequestInfo();
    /**
     * Insertion order is kept, so headers stay in the order they were added.
     */
    public Map<String, ValueHolder> headers = new LinkedHashMap<String, ValueHolder>();
    public ResponseParseRegexpInfo responseParseRegexpInfo;
    public ResponseFunctionInfo responseFunctionInfo;
    public ResponseParsingMethod responseParsingMethod;
    /**
     * Stored in XML under requestBodyType, and each constant is written with its XmlEnumValue name
     * (for example URL_ENCODED as LIST).
     */
    @XmlElement(name = "requestBodyType")
    public ParamEncodingType paramEncodingType;
    /**
     * Either names an auth profile object directly or points to a variable that holds one; null
     * means no profile, and then no URL part may contain an OAuth2 placeholder.
     */
    public ExternalObjectHolder authProfileHolder;

    /**
     * Response handling rules; validateResponseInfos throws when this list is empty, so at least
     * one entry is required.
     */
    private List<ResponseInfo> responseInfos = new ArrayList<ResponseInfo>();

    /**
     * When true, saveStatusCodeVar must be non-empty and, given a script, must exist in it.
     */
    private boolean saveStatusCode;

    private String saveStatusCodeVar;

    /**
     * When true, saveReasonPhraseVar must be non-empty and, given a script, must exist in it.
     */
    private boolean saveReasonPhrase;

    private String saveReasonPhraseVar;

    {
        // The instance initializer runs before every constructor body, so the copy constructor
        // first gets these defaults and then overwrites them from the source.
        method = DEFAULT_METHOD;
        paramEncodingType = ParamEncodingType.URL_ENCODED;
        fetchTimeout = 5;
    }

    /**
     * No-argument constructor needed for JAXB; the object starts with the initializer defaults and
     * empty collections.
     */
    public QueryData() {
    }

    /**
     * Builds a copy whose value holders are cloned, URL parts and auth holder rebuilt, and
     * response rules copied through getCopy, so editing the copy's holders leaves the source
     * unchanged; copy.requestInfo must not be null.
     */
    public QueryData(QueryData copy) {
        super(copy);

        this.url = copy.url;
        this.method = copy.method;
        this.fetchTimeout = copy.fetchTimeout;
        this.storeNumberOfArrayElementsInVariable = copy.storeNumberOfArrayElementsInVariable;
        this.variableNameToStoreNumberOfArrayElements =
                copy.variableNameToStoreNumberOfArrayElements == null ? null
                : copy.variableNameToStoreNumberOfArrayElements;
        // returnValues maps String to String, so copying the entries gives an independent map.
        this.returnValues.putAll(copy.returnValues);
        for (Map.Entry<String, ValueHolder> entry : copy.parameters.entrySet()) {
            this.parameters.put(entry.getKey(), (ValueHolder) entry.getValue().clone());
        }
        for (Map.Entry<String, ValueHolder> entry : copy.headers.entrySet()) {
            this.headers.put(entry.getKey(), (ValueHolder) entry.getValue().clone());
        }
        for (UrlPart part : copy.urlParts) {
            this.urlParts.add(new UrlPart((ValueHolder) part.getHolder().clone(), part.getComment()));
        }
        // RequestInfo is rebuilt from the source's template and replacement list rather than
        // shared.
        this.requestInfo = new RequestInfo(copy.requestInfo.getTemplate(), copy.requestInfo.getReplacements());
        this.paramEncodingType = copy.paramEncodingType;
        // A missing auth profile stays null in the copy.
        if (copy.authProfileHolder != null) {
            this.authProfileHolder = new ExternalObjectHolder(copy.authProfileHolder);
        }

        for (ResponseInfo info : copy.responseInfos) {
            this.responseInfos.add(info.getCopy());
        }
        this.saveStatusCodeVar = copy.saveStatusCodeVar;
        this.saveStatusCode = copy.saveStatusCode;
        this.saveReasonPhraseVar = copy.saveReasonPhraseVar;
        this.saveReasonPhrase = copy.saveReasonPhrase;
    }

    /**
     * Checks run in this order and the first failure throws: URL, timeout, count variable,
     * encoding, save flags, then script-based existence and security checks, then template and
     * header sizes, auth profile and response rules. With a null owner, existence and security
     * checks are skipped but size, auth and response checks still run.
     */
    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        if (!isValidUrl()) {
            throw new InvalidUrlException();
        }
        if (!isQueryFetchTOValid(this.fetchTimeout)) {
            throw new InvalidFetchToException();
        }
        if (this.storeNumberOfArrayElementsInVariable && StrUtils.isBlank(this.variableNameToStoreNumberOfArrayElements)) {
            throw new VariableNameNotSpecifiedException();
        }

        // method must not be null here, since getSupportedParamEncodings is called on it.
        Set<ParamEncodingType> supportedParamEncodings = this.method.getSupportedParamEncodings();

        // Example: method GET with paramEncodingType RAW fails, and the exception carries RAW and
        // the supported set {URL_ENCODED}.
        if (!supportedParamEncodings.contains(this.paramEncodingType)) {
            throw new UnsupportedParamEncodingException(this.paramEncodingType, supportedParamEncodings);
        }

        if (saveStatusCode && StrUtils.isEmpty(saveStatusCodeVar)) {
            throw new StatusCodeVariableNotSpecifiedException();
        }

        if (saveReasonPhrase && StrUtils.isEmpty(saveReasonPhraseVar)) {
            throw new ReasonPhraseVariableNotSpecifiedException();
        }


        // Everything in this block needs the script to look up variable names, so it is skipped
        // when validating without a script.
        if (owner != null) {
            if (this.storeNumberOfArrayElementsInVariable && !owner.hasVariable(this.variableNameToStoreNumberOfArrayElements)) {
                throw new VariableDoesNotExistException(variableNameToStoreNumberOfArrayElements);
            }
            // Parameter variables only apply to form-style encodings; RAW bodies reference
            // variables through requestInfo replacements instead.
            if ((paramEncodingType == ParamEncodingType.URL_ENCODED || paramEncodingType == ParamEncodingType.MULTIPART_FORM_DATA) &&
                    parameters != null) {
                for (ValueHolder vh : this.parameters.values()) {
                    if (vh.isVariableSelected() && !owner.hasVariable(vh.getVariableName())) {
                        throw new VariableDoesNotExistException(vh.getVariableName());
                    }
                }
            }
            if (paramEncodingType == ParamEncodingType.RAW) {
                for (RequestInfo.ReplacementInfo ri : requestInfo.getReplacements()) {
                    // A replacement passes only if it has a name that exists in the script; a
                    // replacement with a null name throws VariableDoesNotExistException carrying
                    // null.
                    if (ri.getVariableName() != null && owner.hasVariable(ri.getVariableName())) continue;
                    throw new VariableDoesNotExistException(ri.getVariableName());
                }
            }
            if (headers != null) {
                for (ValueHolder vh : this.headers.values()) {
                    if (vh.isVariableSelected() && !owner.hasVariable(vh.getVariableName())) {
                        throw new VariableDoesNotExistException(vh.getVariableName());
                    }
                }
            }
            if (urlParts != null) {
                for (UrlPart part : urlParts) {
                    if (part.getHolder().isVariableSelected() && !owner.hasVariable(part.getHolder().getVariableName())) {
                        throw new VariableDoesNotExistException(part.getHolder().getVariableName());
                    }
                }
            }
            // Secure variable names come from the script's CAVs, so this security check runs only
            // when a script is given.
            validateSecurity(createSecureVarChecker(getSecureVarNames(owner)));
            super.checkPromptVariables(owner);
            if (saveStatusCode && !owner.hasVariable(saveStatusCodeVar)) {
                throw new VariableDoesNotExistException(saveStatusCodeVar);
            }
            if (saveReasonPhrase && !owner.hasVariable(saveReasonPhraseVar)) {
                throw new VariableDoesNotExistException(saveReasonPhraseVar);
            }
        }

        // requestInfo and its template must not be null; a template of 1048577 chars fails with
        // sizes 1048577 and 1048576.
        if (requestInfo.getTemplate().length() > REQUEST_LIMIT) {
            throw new RequestTemplateLengthOutOfRangeException(requestInfo.getTemplate().length(), REQUEST_LIMIT);
        }

        // Example: a constant header value of 70000 chars throws HttpHeaderTooBig with 70000 and
        // 65536, while a header bound to a variable is never measured here.
        for (Map.Entry<String, ValueHolder> entry : headers.entrySet()) {
            String headerName = entry.getKey();
            ValueHolder vh = entry.getValue();
            if (!vh.isVariableSelected() && vh.getConstantValue() != null) {
                int headerValueSize = vh.getConstantValue().convertToString().length();
                if (headerValueSize >MAX_HTTP_HEADER_VALUE_SIZE) {
                    throw new HttpHeaderTooBig(headerName, headerValueSize, MAX_HTTP_HEADER_VALUE_SIZE);
                }
            }
        }

        // In variable mode a variable name is required and, given a script, must exist; in object
        // mode the referenced object must have a non-empty name.
        if (authProfileHolder != null) {
            if (authProfileHolder.isVarSelected()) {
                if (authProfileHolder.getVariableName() == null) {
                    throw new AuthProfileVariableNotSpecifiedException();
                }
                if (owner != null && !owner.hasVariable(authProfileHolder.getVariableName())) {
                    throw new AuthProfileVariableDoesNotExistException(authProfileHolder.getVariableName());
                }
            } else if (StrUtils.isEmpty(authProfileHolder.getExtrnalObj().getName())) {
                throw new AuthProfileNameNotSpecifiedException();
            }
        } else {
            // Without a profile, any OAuth2 placeholder found in a constant URL part makes
            // validation fail and the exception lists every placeholder property found.
            final Set<OAuth2TokenResponseProp> illegalProps = getOauth2PropsInUrlParts();
            if (!illegalProps.isEmpty()) {
                throw new AuthProfileNotSelectedToUseOAuth2VariablesInUrlException(illegalProps);
            }
        }

        // Response rules are checked last and also run without a script, with only the existence
        // checks skipped.
        validateResponseInfos(owner);
    }

    /**
     * Collects the full names of the script's CAVs marked secure into a HashSet, so each lookup in
     * the checker is a hash lookup.
     */
    private static Collection<String> getSecureVarNames(IVRScript owner) {
        Collection<String> secureVarNames = new HashSet<String>();
        for (CAVFullValue cavFullValue : owner.getCavs()) {
            if (cavFullValue.isSecure()) {
                secureVarNames.add(cavFullValue.getFullName());
            }
        }
        return secureVarNames;
    }

    /**
     * Returns true only for a non-blank name found in the given collection, so null or blank
     * names, such as a replacement without a variable, never count as secure.
     */
    public static Function<String, Boolean, RuntimeException> createSecureVarChecker(
            final Collection<String> secureVarNames) {
        return new Function<String, Boolean, RuntimeException>() {
            @Override
            public Boolean apply(String varName) {
                return !StrUtils.isBlank(varName) && secureVarNames.contains(varName);
            }
        };
    }

    /**
     * Scans only constant URL parts, since a variable part's value is unknown until run time, and
     * tests each OAuth2 property's placeholder as a substring. The EnumSet drops duplicates, so a
     * placeholder used in two parts appears once; a null urlParts gives an empty set.
     */
    public Set<OAuth2TokenResponseProp> getOauth2PropsInUrlParts() {
        if (urlParts == null) {
            return Collections.emptySet();
        }
        Set<OAuth2TokenResponseProp> propsInUse = EnumSet.noneOf(OAuth2TokenResponseProp.class);
        for (UrlPart part : urlParts) {
            if (!part.getHolder().isVariableSelected()) {
                String urlConstant = part.getHolder().getConstantValue().convertToString();
                for (OAuth2TokenResponseProp oauth2Prop : OAuth2TokenResponseProp.values()) {
                    if (urlConstant.contains(oauth2Prop.getPlaceholder())) {
                        propsInUse.add(oauth2Prop);
                    }
                }
            }
        }
        return propsInUse;
    }

    /**
     * Only parameters that name a variable are checked; parameters with a null variable are
     * skipped. The caller passes a non-null owner.
     */
    private static void validateRegExpResponse(IVRScript owner, ResponseParseRegexpInfo responseParseRegexpInfo)
            throws ModuleDataException {
        for (RegexpParameter rp : responseParseRegexpInfo.getRegexpParameters()) {
            if (rp.getVariable() != null && !owner.hasVariable(rp.getVariable())) {
                throw new VariableDoesNotExistException(rp.getVariable());
            }
        }
    }

    /**
     * Requires a target variable that, given a script, exists; exactly one of a JS function or a
     * signature must be set; the argument values are then checked against it; and its first
     * argument must be of type STRING. owner may be null here.
     */
    private static void validateFunctionResponse(IVRScript owner, ResponseFunctionInfo responseFunctionInfo)
            throws ModuleDataException {
        if (responseFunctionInfo.getVariable() == null) {
            throw new VariableDoesNotExistException(responseFunctionInfo.getVariable());
        }

        if (owner != null && !owner.hasVariable(responseFunctionInfo.getVariable())) {
            throw new VariableDoesNotExistException(responseFunctionInfo.getVariable());
        }

        JSFunction function = responseFunctionInfo.getFunction();
        Signature signature = responseFunctionInfo.getSignature();
        // Example: both null, or both set, throws; only one being non-null passes.
        if (function == null && signature == null || function != null && signature != null) {
            throw new InvalidFunctionResponseException();
        }

        if (function != null) {
            checkFunction(responseFunctionInfo, owner);
        } else {
            checkSignature(responseFunctionInfo, owner);
        }

        if (function != null && (function.getArguments().isEmpty() || !function.getArguments().get(0).getType().equals(Type.STRING))) {
            throw new InvalidFunctionResponseException();
        }

        if (signature != null && (signature.getArguments().isEmpty() || !signature.getArguments().iterator().next().equals(Type.STRING))) {
            throw new InvalidFunctionResponseException();
        }
    }

    /**
     * The first signature argument must be STRING and is not among getFunctionArgs, which must
     * cover the rest. Example: a signature (STRING, A, B) needs exactly two argument holders,
     * matched to A and B.
     */
    private static void checkSignature(ResponseFunctionInfo info, IVRScript owner) throws ModuleDataException {
        List<Type> argTypes = new ArrayList<Type>(info.getSignature().getArguments());
        if (argTypes.isEmpty() || !argTypes.iterator().next().equals(Type.STRING)) {
            throw new InvalidFunctionResponseException();
        }

        List<ValueHolder> argValues = info.getFunctionArgs();
        if (argValues.size() != argTypes.size() - 1) {
            throw new InvalidFunctionResponseException();
        }

        checkArgValues(argTypes, argValues, owner);
    }

    /**
     * Holder i is matched to argument type i + 1 because type 0 is not among the holders. A
     * constant must have exactly that type; a variable needs a name and, given a script, must
     * exist, and its type is not compared.
     */
    private static void checkArgValues(List<Type> argTypes, List<ValueHolder> argValues, IVRScript owner) throws ModuleDataException {
        for (int i = 0; i < argValues.size(); i++) {
            ValueHolder holder = argValues.get(i);
            if (!holder.isVariableSelected()) {
                if (!holder.getConstantValue().getType().equals(argTypes.get(i + 1))) {
                    throw new InvalidArgumentTypeFunctionResponseException();
                }
            } else if (holder.getVariableName() == null || owner != null && !owner.hasVariable(holder.getVariableName())) {
                throw new VariableDoesNotExistException(holder.getVariableName());
            }
        }
    }

    /**
     * Same rules as checkSignature, but the types come from the JS function's declared Arguments
     * and are copied into a plain type list for checkArgValues.
     */
    private static void checkFunction(ResponseFunctionInfo info, IVRScript owner) throws ModuleDataException {
        List<Argument> argTypes = new ArrayList<Argument>(info.getFunction().getArguments());
        if (argTypes.isEmpty() || !argTypes.get(0).getType().equals(Type.STRING)) {
            throw new InvalidFunctionResponseException();
        }

        List<ValueHolder> argValues = info.getFunctionArgs();
        if (argValues.size() != argTypes.size() - 1) {
            throw new InvalidFunctionResponseException();
        }

        List<Type> types = new ArrayList<Type>();
        for (Argument arg : argTypes) {
            types.add(arg.getType());
        }
        checkArgValues(types, argValues, owner);
    }

    public boolean isValidUrl() {
        // With neither a base URL nor any parts there is nothing to send, so the URL is invalid.
        if (StrUtils.isEmpty(this.url) && urlParts.isEmpty()) {
            return false;
        }
        if (urlParts.isEmpty()) {
            return isValidUrl(url);
        } else {
            // A part counts as variable when it is bound to a variable or its constant is an
            // escaped value, as IsVariableUrlPart decides.
            boolean hasVariableUrlPart = CollectionUtils.exists(urlParts, IsVariableUrlPart.INSTANCE);
            if (StrUtils.isEmpty(url)) {
                if (hasVariableUrlPart) {
                    UrlPart firstUrlPart = urlParts.get(0);
                    // When the first part is itself variable it is accepted with no scheme check,
                    // since its value is unknown until run time.
                    return IsVariableUrlPart.INSTANCE.evaluate(firstUrlPart)
                            || isValidScheme(firstUrlPart.getHolder().getConstantValue().convertToString());
                }
                String concatenatedUrl = StrUtils.join(CollectionDecorator.create(urlParts,
                        new Getter<UrlPart, CharSequence>() {

                            @Override
                            public CharSequence get(final UrlPart obj) throws RuntimeException {
                                return obj.getHolder().getConstantValue().convertToString();
                            }

                        }
                ), "/");
                return isValidUrl(concatenatedUrl);
            } else {
                if (hasVariableUrlPart) {
                    return isValidScheme(url);
                }
                String concatenatedUrl = StringUtils.removeEnd(url, "/")
                        + "/"
                        + StrUtils.join(CollectionDecorator.create(urlParts, new Getter<UrlPart, CharSequence>() {

                            @Override
                            public CharSequence get(final UrlPart obj) throws RuntimeException {
                                return obj.getHolder().getConstantValue().convertToString();
                            }

                        }
                ), "/");
                return isValidUrl(concatenatedUrl);
            }
        }
    }

    /**
     * Requires a lowercase http or https prefix and also the commons-validator default
     * UrlValidator, so both checks must pass.
     */
    private static boolean isValidUrl(String url) {
        return isValidScheme(url) && UrlValidator.getInstance().isValid(url);
    }

    /**
     * url must not be null; the comparison is case-sensitive.
     */
    private static boolean isValidScheme(String url) {
        return url.startsWith(HTTP_PROTOCOL) || url.startsWith(HTTPS_PROTOCOL);
    }

    /**
     * Starts from the prompt variables and adds every variable this module references, following
     * the same rules as validate: parameters only for form encodings, replacements only for RAW,
     * and save variables only when their flag is set.
     */
    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = this.getVariablesInPrompts();
        if (this.storeNumberOfArrayElementsInVariable && variableNameToStoreNumberOfArrayElements != null) {
            result.add(variableNameToStoreNumberOfArrayElements);
        }
        if ((paramEncodingType == ParamEncodingType.URL_ENCODED || paramEncodingType == ParamEncodingType.MULTIPART_FORM_DATA) &&
                parameters != null) {
            for (ValueHolder vh : this.parameters.values()) {
                if (vh.isVariableSelected() && vh.getVariableName() != null) {
                    result.add(vh.getVariableName());
                }
            }
        }
        if (paramEncodingType == ParamEncodingType.RAW) {
            for (RequestInfo.ReplacementInfo ri : requestInfo.getReplacements()) {
                if (ri.getVariableName() != null) {
                    result.add(ri.getVariableName());
                }
            }
        }
        if (saveStatusCode && saveStatusCodeVar != null) {
            result.add(saveStatusCodeVar);
        }
        if (saveReasonPhrase && saveReasonPhraseVar != null) {
            result.add(saveReasonPhraseVar);
        }
        for (ResponseInfo info : responseInfos) {
            // info.getMethod() must not be null; switching on a null enum throws
            // NullPointerException.
            switch (info.getMethod()) {
                case XML_ATTR_BASED:
                    if (returnValues != null) {
                        result.addAll(returnValues.values());
                    }
                    break;
                case REG_EXP:
                    for (RegexpParameter rp : info.getRegexp().getRegexpParameters()) {
                        if (rp.getVariable() != null) {
                            result.add(rp.getVariable());
                        }
                    }
                    break;
                case FUNCTION:
                    // A FUNCTION rule adds its target variable whether it is bound to a JS
                    // function or a signature.
                    result.add(info.getFunc().getVariable());
                    break;

                default:
                    break;
            }
        }

        if (headers != null) {
            for (ValueHolder vh : this.headers.values()) {
                if (vh.isVariableSelected() && vh.getVariableName() != null) {
                    result.add(vh.getVariableName());
                }
            }
        }
        if (urlParts != null) {
            for (UrlPart part : urlParts) {
                if (part.getHolder().isVariableSelected() && part.getHolder().getVariableName() != null) {
                    result.add(part.getHolder().getVariableName());
                }
            }
        }

        if (authProfileHolder != null) {
            if (authProfileHolder.isVarSelected() && authProfileHolder.getVariableName() != null) {
                result.add(authProfileHolder.getVariableName());
            }
        }

        return result;
    }

    /**
     * True when any FUNCTION response rule is bound to a JS function with this id; rules that use
     * a signature never match. functionId must not be null.
     */
    @Override
    public boolean isFunctionInUse(String functionId) {
        for (ResponseInfo info : responseInfos) {
            if (info.getMethod() == ResponseParsingMethod.FUNCTION && info.getFunc().getFunction() != null &&
                    functionId.equals(info.getFunc().getFunction().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds are inclusive: 1 and 1000 pass, while 0 and 1001 fail.
     */
    public static boolean isQueryFetchTOValid(int fetchTO) {
        return fetchTO >= 1 && fetchTO <= 1000;
    }

    /**
     * Applies three rules in order: no URL part may hold a secure variable; over HTTPS, a
     * body-less method may not carry a secure variable in its parameters; and over anything else,
     * headers, parameters and body replacements may not hold a secure variable. Over HTTPS,
     * headers and body replacements are not restricted.
     */
    public void validateSecurity(final Function<String, Boolean, RuntimeException> secureVarChecker) throws ModuleDataException {
        Collection<ValueHolder> parameterHolders = parameters.values();
        Collection<ValueHolder> headerHolders = headers.values();
        // Wraps urlParts with a getter that returns each part's holder, so URL parts can go
        // through the same holder check as parameters and headers.
        Collection<ValueHolder> urlPartHolders = CollectionDecorator.create(urlParts, new Getter<UrlPart, ValueHolder>() {
            @Override
            public ValueHolder get(UrlPart obj) throws RuntimeException {
                return obj.getHolder();
            }
        });
        List<RequestInfo.ReplacementInfo> variablesFromBody = requestInfo.getReplacements();
        // With no parameters, headers, replacements or URL parts there is nothing a secure
        // variable could reach, so the scheme is not even examined.
        if (parameterHolders.isEmpty() &&
                headerHolders.isEmpty() &&
                variablesFromBody.isEmpty() &&
                urlPartHolders.isEmpty()) {
            return;
        }

        if (hasSecureVarInHolders(urlPartHolders, secureVarChecker)) {
            throw new SecureUrlPartException();
        }

        // Example: with url empty and a variable first part, isHttpsScheme returns true, so only
        // the body-less parameter rule applies.
        if (isHttpsScheme()) {
            if (!method.isBodyAllowed() && hasSecureVarInHolders(parameterHolders, secureVarChecker)) {
                throw new UrlEncodedMethodUsedException();
            }
        } else { // URL is not https
            // A URL that fails isValidUrl also fails isHttpsScheme and lands here, so it is
            // reported as invalid rather than as non-HTTPS.
            if (!isValidUrl()) {
                throw new InvalidUrlException();
            }

            if (hasSecureVarInHolders(headerHolders, secureVarChecker) ||
                    hasSecureVarInHolders(parameterHolders, secureVarChecker) ||
                    hasSecureVarInReplacements(variablesFromBody, secureVarChecker)) {
                throw new NonHttpsUsedException();
            }
        }
    }

    /**
     * Only holders bound to a variable are tested, and the loop stops at the first secure match.
     */
    public static boolean hasSecureVarInHolders(
            Iterable<ValueHolder> valueHolders,
            Function<String, Boolean, RuntimeException> secureVarChecker) {
        for (ValueHolder holder : valueHolders) {
            if (holder.isVariableSelected() && secureVarChecker.apply(holder.getVariableName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replacements are always variable references, so each name is tested as is; the checker
     * returns false for null or blank names.
     */
    public static boolean hasSecureVarInReplacements(
            Iterable<RequestInfo.ReplacementInfo> replacementInfos,
            Function<String, Boolean, RuntimeException> secureVarChecker) {
        for (RequestInfo.ReplacementInfo replacement : replacementInfos) {
            if (secureVarChecker.apply(replacement.getVariableName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty rules throw first. A REG_EXP rule checks its variables when a script is given, then
     * limits the pattern length and compiles it with its flags so a syntax error is reported now.
     * A FUNCTION rule is always validated, and XML_ATTR_BASED rules are not checked.
     */
    public void validateResponseInfos(IVRScript owner) throws ModuleDataException {
        if (responseInfos.isEmpty()) {
            throw new HttpStatusCodesEmptyException();
        }

        for (ResponseInfo info : responseInfos) {
            switch (info.getMethod()) {
                case REG_EXP:
                    if (owner != null) {
                        validateRegExpResponse(owner, info.getRegexp());
                    }
                    // An empty regexp skips both the size and the syntax checks; getRegexp() must
                    // not be null for a REG_EXP rule.
                    if (StrUtils.isNotEmpty(info.getRegexp().getRegexp())) {
                        if (info.getRegexp().getRegexp().length() > MAX_RESPONSE_REGEXP_SIZE) {
                            throw new RegexpTooBigException(info.getRegexp().getRegexp().length(), MAX_RESPONSE_REGEXP_SIZE);
                        }
                        try {
                            // The compiled pattern is discarded; compiling only proves the syntax,
                            // for example "(" raises PatternSyntaxException, which is wrapped in
                            // RegexpInvalidException.
                            Pattern.compile(info.getRegexp().getRegexp(), info.getRegexp().getRegexpFlags());
                        } catch (PatternSyntaxException e){
                            throw new RegexpInvalidException(e);
                        }
                    }
                    break;
                case FUNCTION:
                    validateFunctionResponse(owner, info.getFunc());
                    break;
            }
        }
    }

    /**
     * Extends the superclass restore with the auth profile when it is chosen directly by object; a
     * profile chosen through a variable has nothing to restore. If the restore fails, the
     * profile's name is recorded with type AUTH_PROFILE in the returned list.
     */
    @Override
    public Collection<Pair<String, ObjectType>> restoreExternalObjects(ObjectsCache cache,
            boolean isOriginalDomain) {
        Collection<Pair<String, ObjectType>> result = super.restoreExternalObjects(cache, isOriginalDomain);
        if (authProfileHolder != null && !authProfileHolder.isVarSelected()) {
            ExternalObject authProfile = authProfileHolder.getExtrnalObj();
            if (!restoreExternalObject(cache, ObjectType.AUTH_PROFILE, authProfile, isOriginalDomain)) {
                result = addObjectInfoToListHelper(result, authProfile.getName(), ObjectType.AUTH_PROFILE);
            }
        }
        return result;

    }

    /**
     * Returns the live list, so changes made through it change this module's rules.
     */
    public List<ResponseInfo> getResponseInfos() {
        return responseInfos;
    }

    /**
     * Stores the given list itself; it must not be null, since validateResponseInfos and
     * getVariablesInUse iterate it.
     */
    public void setResponseInfos(List<ResponseInfo> responseInfos) {
        this.responseInfos = responseInfos;
    }

    public String getSaveStatusCodeVar() {
        return saveStatusCodeVar;
    }

    public void setSaveStatusCodeVar(String saveStatusCodeVar) {
        this.saveStatusCodeVar = saveStatusCodeVar;
    }

    public boolean isSaveStatusCode() {
        return saveStatusCode;
    }

    public void setSaveStatusCode(boolean saveStatusCode) {
        this.saveStatusCode = saveStatusCode;
    }

    public String getSaveReasonPhraseVar() {
        return saveReasonPhraseVar;
    }

    public void setSaveReasonPhraseVar(String saveReasonPhraseVar) {
        this.saveReasonPhraseVar = saveReasonPhraseVar;
    }

    public boolean isSaveReasonPhrase() {
        return saveReasonPhrase;
    }

    public void setSaveReasonPhrase(boolean saveReasonPhrase) {
        this.saveReasonPhrase = saveReasonPhrase;
    }

    /**
     * The XML names LIST and XML_JSON differ from the Java names URL_ENCODED and RAW; the
     * XmlEnumValue strings are what stored XML must contain, so changing them stops existing XML
     * from mapping to these constants.
     */
    public static enum ParamEncodingType {
        @XmlEnumValue("LIST") URL_ENCODED {
            @Override
            public String getDefaultContentType() {
                return "application/x-www-form-urlencoded";
            }
        },
        @XmlEnumValue("MULTIPART_FORM_DATA") MULTIPART_FORM_DATA {
            @Override
            public String getDefaultContentType() {
                return "multipart/form-data";
            }
        },
        @XmlEnumValue("XML_JSON") RAW {
            @Override
            public String getDefaultContentType() {
                return "text/xml; charset=utf-8";
            }

        };

        /**
         * Content type used when none is given for the chosen encoding.
         */
        public abstract String getDefaultContentType();
    }

    /**
     * Returns false for any URL that fails isValidUrl. With a blank url, a variable first part
     * counts as HTTPS because it cannot be checked, and a constant first part is checked instead.
     * Any InvalidURLException from NetUtils.checkIfHttpsProtocol means not HTTPS.
     */
    private boolean isHttpsScheme() {
        // url may have UrlParts which can dynamically modify it and we don't know its value right now
        // so needs to check scheme value using UrlParts
        if (!isValidUrl()) {
            return false;
        }

        try {
            if (StrUtils.isBlank(url)) {
                // get(0) is safe because isValidUrl has passed, and with a blank url that requires
                // at least one part.
                UrlPart firstPart = urlParts.get(0);
                if (!IsVariableUrlPart.INSTANCE.evaluate(firstPart)) {
                    NetUtils.checkIfHttpsProtocol(firstPart.getHolder().getConstantValue().convertToString());
                }
            } else {
                NetUtils.checkIfHttpsProtocol(url);
            }
            return true;
        } catch (NetUtils.InvalidURLException e) {
           return false;
        }
    }

    /**
     * Lists every field, including constant header and parameter values.
     */
    @Override
    public String toString() {
        return "QueryData(url=" + url + ", method=" + method + ", fetchTimeout=" + fetchTimeout + ", parameters="
                + parameters + ", urlParts=" + urlParts + ", returnValues=" + returnValues
                + ", storeNumberOfArrayElementsInVariable=" + storeNumberOfArrayElementsInVariable
                + ", variableNameToStoreNumberOfArrayElements=" + variableNameToStoreNumberOfArrayElements
                + ", requestInfo=" + requestInfo + ", headers=" + headers + ", responseParseRegexpInfo="
                + responseParseRegexpInfo + ", responseFunctionInfo=" + responseFunctionInfo
                + ", responseParsingMethod=" + responseParsingMethod + ", paramEncodingType=" + paramEncodingType
                + ", authProfileHolder=" + authProfileHolder + ", responseInfos=" + this.getResponseInfos()
                + ", saveStatusCode=" + this.isSaveStatusCode() + ", saveStatusCodeVar=" + this.getSaveStatusCodeVar()
                + ", saveReasonPhrase=" + this.isSaveReasonPhrase() + ", saveReasonPhraseVar=" + this.getSaveReasonPhraseVar()
                + ")";
    }

    /**
     * Thrown by validateSecurity over HTTPS when a GET or DELETE parameter holds a secure
     * variable.
     */
    public static class UrlEncodedMethodUsedException extends ModuleDataException {
    }

    /**
     * Thrown by validate and by validateSecurity when isValidUrl is false.
     */
    public static class InvalidUrlException extends ModuleDataException {
    }

    /**
     * Thrown by validateSecurity when any URL part is bound to a secure variable, whatever the
     * scheme.
     */
    public static class SecureUrlPartException extends ModuleDataException {
    }

    /**
     * Thrown by validateSecurity when the URL is valid but not HTTPS and a header, parameter or
     * body replacement holds a secure variable.
     */
    public static class NonHttpsUsedException extends ModuleDataException {
    }

    /**
     * Thrown when storing the array element count is enabled without a non-blank variable name.
     */
    public static class VariableNameNotSpecifiedException extends ModuleDataException {
    }

    /**
     * Thrown when fetchTimeout is outside 1 to 1000.
     */
    public static class InvalidFetchToException extends ModuleDataException {
    }

    public static class StatusCodeVariableNotSpecifiedException extends ModuleDataException {
    }

    public static class ReasonPhraseVariableNotSpecifiedException extends ModuleDataException {
    }

    /**
     * Thrown by validateResponseInfos when no response rule is defined.
     */
    public static class HttpStatusCodesEmptyException extends ModuleDataException {
    }


    /**
     * Wraps the PatternSyntaxException from compiling a response regexp, keeping it as the cause.
     */
    public static class RegexpInvalidException extends ModuleDataException {
        
        public RegexpInvalidException() {
        }

        public RegexpInvalidException(Exception e) {
            super(e);
        }
    }

    /**
     * Carries the pattern length and the limit, both also written into the message.
     */
    public static class RegexpTooBigException extends ModuleDataException {
        private final int regexpSize;
        private final int maxSize;

        public RegexpTooBigException(int regexpSize, int maxSize) {
            super("rexep size is too big - " + regexpSize + " characters, must be no more than " + maxSize + " characters");
            this.regexpSize = regexpSize;
            this.maxSize = maxSize;
        }

        public int getRegexpSize() {
            return regexpSize;
        }

        public int getMaxSize() {
            return maxSize;
        }
    }

    /**
     * Thrown by checkArgValues when a constant argument's type differs from the declared type at
     * that position.
     */
    public static class InvalidArgumentTypeFunctionResponseException extends ModuleDataException {

        public InvalidArgumentTypeFunctionResponseException() {
        }

        public InvalidArgumentTypeFunctionResponseException(Exception cause) {
            super(cause);
        }
    }

    /**
     * Thrown when a function response has both or neither of function and signature, a wrong
     * argument count, or a first argument that is not STRING.
     */
    public static class InvalidFunctionResponseException extends ModuleDataException {

        public InvalidFunctionResponseException() {
        }

        public InvalidFunctionResponseException(Exception cause) {
            super(cause);
        }
    }

    /**
     * Carries the header name, its value length and the limit, all three also written into the
     * message.
     */
    public static class HttpHeaderTooBig extends ModuleDataException {
        private final String headerName;
        private final int headerValueSize;
        private final int maxSize;

        public HttpHeaderTooBig(String headerName, int headerValueSize, int maxSize) {
            super("http header '" + headerName + "' value is too big - " + headerValueSize + " characters, must be no more than " + maxSize + " characters");
            this.headerName = headerName;
            this.headerValueSize = headerValueSize;
            this.maxSize = maxSize;
        }

        public String getHeaderName() {
            return headerName;
        }

        public int getHeaderValueSize() {
            return headerValueSize;
        }

        public int getMaxSize() {
            return maxSize;
        }
    }

    /**
     * Carries the template length and the limit, both also written into the message.
     */
    public static class RequestTemplateLengthOutOfRangeException extends ModuleDataException {
        private final int requestSize;
        private final int maxSize;

        public RequestTemplateLengthOutOfRangeException(int requestSize, int maxSize) {
            super("request template is too big - " + requestSize + " characters, must be no more than " + maxSize + " characters");
            this.requestSize = requestSize;
            this.maxSize = maxSize;
        }

        public int getRequestSize() {
            return requestSize;
        }

        public int getMaxSize() {
            return maxSize;
        }
    }

    /**
     * Carries a message and an integer position given by the code that throws it.
     */
    public static class RequestTemplateInvalidException extends ModuleDataException {
        private final int position;

        public RequestTemplateInvalidException(String message, int position) {
            super(message);
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Keeps the message in its own details field instead of passing it to the superclass
     * constructor, so read it through getDetails together with the argument index.
     */
    public static class InvalidFunctionArgument extends ModuleDataException {
        private final String details;
        private final int index;

        public InvalidFunctionArgument(String message, int index) {
            this.details = message;
            this.index = index;
        }

        public String getDetails() {
            return details;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Thrown when a profile is chosen by object but the object's name is empty.
     */
    public static class AuthProfileNameNotSpecifiedException extends ModuleDataException {
    }

    /**
     * Thrown when the profile variable is not in the script; getMessage is built from the variable
     * name.
     */
    public static class AuthProfileVariableDoesNotExistException extends ModuleDataException {
        private final String varName;

        public AuthProfileVariableDoesNotExistException(String varName) {
            this.varName = varName;
        }

        @Override
        public String getMessage() {
            return "Variable " + varName + " which is used in module, does not exist in script";
        }

        /**
         * @return the varName
         */
        public String getVariableName() {
            return varName;
        }
    }

    /**
     * Thrown when variable mode is chosen for the profile but no variable name is set.
     */
    public static class AuthProfileVariableNotSpecifiedException extends ModuleDataException {

    }


    /**
     * Value-like exception whose equality and hash depend only on the profile name.
     */
    public static final class AuthProfileValueDoesNotExistException extends ModuleDataException {
        private final String authProfileName;

        public AuthProfileValueDoesNotExistException(String authProfileName) {
            this.authProfileName = authProfileName;
        }

        /**
         * @return the authProfileName
         */
        public String getAuthProfileName() {
            return authProfileName;
        }


        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof AuthProfileValueDoesNotExistException)) return false;
            AuthProfileValueDoesNotExistException other = (AuthProfileValueDoesNotExistException) o;
            // canEqual lets the other side decline the comparison, so equals stays symmetric.
            if (!other.canEqual(this)) return false;
            Object this$authProfileName = this.getAuthProfileName(), other$authProfileName = other.getAuthProfileName();
            if (this$authProfileName == null ? other$authProfileName != null : !this$authProfileName.equals(other$authProfileName)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof AuthProfileValueDoesNotExistException;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $authProfileName = this.getAuthProfileName();
            // Example: a null name gives 1 × 59 + 43 = 102; otherwise the result is 59 plus the
            // name's hash.
            result = result * PRIME + ($authProfileName == null ? 43 : $authProfileName.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "QueryData.AuthProfileValueDoesNotExistException(authProfileName=" + this.getAuthProfileName() + ")";
        }
    }

    public static class UnsupportedParamEncodingException extends ModuleDataException {
        private final ParamEncodingType unsupportedParamEncodingType;
        private final Set<ParamEncodingType> supportedParamEncodings;

        /**
         * EnumSet.copyOf needs a non-empty collection unless it is already an EnumSet; validate
         * passes the EnumSet from getSupportedParamEncodings, which always contains URL_ENCODED.
         */
        UnsupportedParamEncodingException(
                ParamEncodingType unsupportedParamEncodingType,
                Collection<ParamEncodingType> supportedParamEncodings) {
            this.unsupportedParamEncodingType = unsupportedParamEncodingType;
            this.supportedParamEncodings = EnumSet.copyOf(supportedParamEncodings);
        }

        /**
         * @return the unsupportedParamEncodingType
         */
        public ParamEncodingType getUnsupportedParamEncodingType() {
            return unsupportedParamEncodingType;
        }

        /**
         * @return the supportedParamEncodings
         */
        public Set<ParamEncodingType> getSupportedParamEncodings() {
            // Returns a read-only view, so callers cannot change the stored set.
            return Collections.unmodifiableSet(supportedParamEncodings);
        }
    }

    /**
     * One path segment of the request URL: a value holder plus a free-text comment; two parts are
     * equal when both holder and comment are equal.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement
    public static class UrlPart {
        private ValueHolder holder;
        private String comment;

        public ValueHolder getHolder() {
            return holder;
        }

        /**
         * Argument order is holder then comment, the reverse of the assignment order.
         */
        public UrlPart(ValueHolder holder, String comment) {
            this.comment = comment;
            this.holder = holder;
        }

        /**
         * No-argument constructor for JAXB; the holder stays null until set, and most URL checks
         * need a holder.
         */
        public UrlPart() {
        }

        public void setHolder(ValueHolder holder) {
            this.holder = holder;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        @Override
        public String toString() {
            return "QueryData.UrlPart(holder=" + this.getHolder() + ", comment=" + this.getComment() + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof UrlPart)) return false;
            UrlPart other = (UrlPart) o;
            if (!other.canEqual(this)) return false;
            Object this$holder = this.getHolder(), other$holder = other.getHolder();
            if (this$holder == null ? other$holder != null : !this$holder.equals(other$holder)) return false;
            Object this$comment = this.getComment(), other$comment = other.getComment();
            if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof UrlPart;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $holder = this.getHolder();
            // Each field adds 43 when null, otherwise its hash, after the running value is
            // multiplied by 59.
            result = result * PRIME + ($holder == null ? 43 : $holder.hashCode());
            Object $comment = this.getComment();
            result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
            return result;
        }
    }

    /**
     * Single-instance predicate used with CollectionUtils.exists. A part counts as variable when
     * bound to a variable or when its constant is an escaped value per IvrVariableUtils; the
     * constant must not be null.
     */
    private static enum IsVariableUrlPart implements Predicate<UrlPart> {
        INSTANCE;

        @Override
        public boolean evaluate(UrlPart object) {
            return object.getHolder().isVariableSelected()
                    || IvrVariableUtils.isEscapedValue(object.getHolder().getConstantValue().convertToString());
        }
    }

    /**
     * How a response rule reads the reply: XML_ATTR_BASED uses returnValues and is not validated,
     * REG_EXP uses a regexp rule, and FUNCTION uses a function or signature rule.
     */
    public static enum ResponseParsingMethod {
        XML_ATTR_BASED,
        REG_EXP,
        FUNCTION
    }

    /**
     * Carries the profile name, its auth type and the OAuth2 properties found in the URL; equality
     * and hash cover all three.
     */
    public static final class NonOAuth2ProfileUsesOAuth2VariablesInUrlException extends ModuleDataException {

        private final String authProfileName;
        private final AuthType authType;
        private final Collection<OAuth2TokenResponseProp> oauth2PropsInUse;

        public NonOAuth2ProfileUsesOAuth2VariablesInUrlException(
                String authProfileName,
                AuthType authType,
                Collection<OAuth2TokenResponseProp> oauth2PropsInUse) {
            this.authProfileName = authProfileName;
            this.authType = authType;
            this.oauth2PropsInUse = oauth2PropsInUse;
        }

        /**
         * @return the authProfileName
         */
        public String getAuthProfileName() {
            return authProfileName;
        }

        /**
         * @return the authType
         */
        public AuthType getAuthType() {
            return authType;
        }

        /**
         * @return the oauth2PropsInUse
         */
        public Collection<OAuth2TokenResponseProp> getOauth2PropsInUse() {
            return oauth2PropsInUse;
        }


        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof NonOAuth2ProfileUsesOAuth2VariablesInUrlException)) return false;
            NonOAuth2ProfileUsesOAuth2VariablesInUrlException other = (NonOAuth2ProfileUsesOAuth2VariablesInUrlException) o;
            if (!other.canEqual(this)) return false;
            Object this$authProfileName = this.getAuthProfileName(), other$authProfileName = other.getAuthProfileName();
            if (this$authProfileName == null ? other$authProfileName != null : !this$authProfileName.equals(other$authProfileName)) return false;
            Object this$authType = this.getAuthType(), other$authType = other.getAuthType();
            if (this$authType == null ? other$authType != null : !this$authType.equals(other$authType)) return false;
            Object this$oauth2PropsInUse = this.getOauth2PropsInUse(), other$oauth2PropsInUse = other.getOauth2PropsInUse();
            if (this$oauth2PropsInUse == null ? other$oauth2PropsInUse != null : !this$oauth2PropsInUse.equals(other$oauth2PropsInUse)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof NonOAuth2ProfileUsesOAuth2VariablesInUrlException;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $authProfileName = this.getAuthProfileName();
            result = result * PRIME + ($authProfileName == null ? 43 : $authProfileName.hashCode());
            Object $authType = this.getAuthType();
            result = result * PRIME + ($authType == null ? 43 : $authType.hashCode());
            Object $oauth2PropsInUse = this.getOauth2PropsInUse();
            result = result * PRIME + ($oauth2PropsInUse == null ? 43 : $oauth2PropsInUse.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "QueryData.NonOAuth2ProfileUsesOAuth2VariablesInUrlException(authProfileName=" + this.getAuthProfileName() + ", authType=" + this.getAuthType() + ", oauth2PropsInUse=" + this.getOauth2PropsInUse() + ")";
        }
    }

    /**
     * Thrown by validate when no auth profile is set but URL parts contain OAuth2 placeholders; it
     * carries the set returned by getOauth2PropsInUrlParts.
     */
    public static final class AuthProfileNotSelectedToUseOAuth2VariablesInUrlException extends ModuleDataException {

        private final Collection<OAuth2TokenResponseProp> oauth2PropsInUse;

        public AuthProfileNotSelectedToUseOAuth2VariablesInUrlException(Collection<OAuth2TokenResponseProp> oauth2PropsInUse) {
            this.oauth2PropsInUse = oauth2PropsInUse;
        }

        /**
         * @return the oauth2PropsInUse
         */
        public Collection<OAuth2TokenResponseProp> getOauth2PropsInUse() {
            return oauth2PropsInUse;
        }


        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof AuthProfileNotSelectedToUseOAuth2VariablesInUrlException)) return false;
            AuthProfileNotSelectedToUseOAuth2VariablesInUrlException other = (AuthProfileNotSelectedToUseOAuth2VariablesInUrlException) o;
            if (!other.canEqual(this)) return false;
            Object this$oauth2PropsInUse = this.getOauth2PropsInUse(), other$oauth2PropsInUse = other.getOauth2PropsInUse();
            if (this$oauth2PropsInUse == null ? other$oauth2PropsInUse != null : !this$oauth2PropsInUse.equals(other$oauth2PropsInUse)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof AuthProfileNotSelectedToUseOAuth2VariablesInUrlException;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $oauth2PropsInUse = this.getOauth2PropsInUse();
            result = result * PRIME + ($oauth2PropsInUse == null ? 43 : $oauth2PropsInUse.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "QueryData.AuthProfileNotSelectedToUseOAuth2VariablesInUrlException(oauth2PropsInUse=" + this.getOauth2PropsInUse() + ")";
        }
    }
}
