package com.syratec.cc.connectors;

import com.syratec.cc.cav.CAVFieldKeeper;
import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.Worksheet;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.FlagsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jboss.logging.Logger;

/**
 * Runs the classic connectors that answer to an event of a call, on the server and on the agent
 * desktop alike.
 * <p>
 * A connector answers to an event when its flags hold the bit of the event; for the disposition
 * triggers (bits 24, 48, 49) a connector with a list of dispositions only answers to those
 * dispositions. The URL and the form body of the connector hold the call variables as
 * {@code @Group.name@} placeholders; each one that names a call variable of the domain is replaced
 * by the URL-encoded value the call has (phone numbers in the number format of the context), any
 * other text stays as it is. With flag bit 29 the worksheet answers are added to the form body.
 * Every connector is run through the executor, and what came of all of them is reported to the
 * executor at the end.
 */
public class ConnectorEventHandler {

    private static final Logger LOG = Logger.getLogger(ConnectorEventHandler.class);

    /** The triggers that may be limited to some dispositions. */
    private static final int[] DISPOSITION_TRIGGERS = {24, 48, 49};
    /** Adds the worksheet answers to the form body. */
    private static final int ADD_WORKSHEET_FLAG = 29;
    private static final String PLACEHOLDER_DELIMITER = "@";

    private final ConnectorExecutor executor;
    private final PhoneUtils.NumberFormat numberFormat;

    public ConnectorEventHandler(ConnectorExecutor executor, PhoneUtils.NumberFormat numberFormat) {
        this.executor = executor;
        this.numberFormat = numberFormat;
    }

    /**
     * Whether a connector of these flags and dispositions answers to the event.
     */
    public static boolean doesProcessingNeeded(long flags, Collection<Long> pdDispositions, ConnectorEvent event) {
        int trigger = event.getEventType();
        // A trigger outside 0..63 cannot be a bit of the long flags, so it never matches.
        if (trigger < 0 || trigger > 63 || !FlagsUtil.isSet(flags, trigger)) {
            return false;
        }
        // A null or empty list means every disposition. For other triggers the list is ignored. A
        // limited connector is skipped when the call has no disposition.
        if (isDispositionTrigger(trigger) && pdDispositions != null && !pdDispositions.isEmpty()) {
            Long dispositionId = event.getDispositionId();
            return dispositionId != null && pdDispositions.contains(dispositionId);
        }
        return true;
    }

    private static boolean isDispositionTrigger(int trigger) {
        for (int bit : DISPOSITION_TRIGGERS) {
            if (bit == trigger) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the connectors that answer to the event and reports the result; connectors that do not
     * answer are skipped, and nothing is reported when none answers. A failure of one connector
     * does not stop the others.
     */
    public void processConnectors(Collection<? extends ConnectorExecutorData.ConnectorItem> connectors,
                                  ConnectorEventContext context, ConnectorEvent event) {
        List<Integer> failures = new ArrayList<Integer>();
        int executed = 0;
        // The resolver is built once, only if some connector answers, and is shared by all
        // connectors of the event.
        ValueResolver resolver = null;
        for (ConnectorExecutorData.ConnectorItem connector : connectors) {
            if (!doesProcessingNeeded(connector.getFlags(), connector.getPDDispositions(), event)) {
                continue;
            }
            if (resolver == null) {
                resolver = new ValueResolver(context, event);
            }
            // Counts every connector tried, including those that fail.
            executed++;
            int status;
            try {
                String url = substitute(connector.getUrl(), resolver);
                String body = substitute(connector.getPostQuery(), resolver);
                if (FlagsUtil.isSet(connector.getFlags(), ADD_WORKSHEET_FLAG)) {
                    // Answers are added after substitution, so they are never scanned for
                    // placeholders. The URL never gets them.
                    body = appendWorksheet(body, context.getWorksheet(), event.getWorksheetAnswers());
                }
                status = executor.execute(new ConnectorExecutorData(connector, event, url, body));
            } catch (RuntimeException e) {
                LOG.warn("Connector " + connector.getId() + " failed for call " + event.getCallSessionId(), e);
                status = ConnectorExecutionUtil.REASON_GENERAL_FAILURE;
            }
            // Failure statuses are kept in connector order, duplicates included.
            if (!ConnectorExecutionUtil.isSuccess(status)) {
                failures.add(status);
            }
        }
        // When no connector answered, complete is never called.
        if (executed == 0) {
            return;
        }
        ConnectorExecutionResultInfo.ResultCode code = failures.isEmpty()
                ? ConnectorExecutionResultInfo.ResultCode.SUCCESS : ConnectorExecutionResultInfo.ResultCode.FAILED;
        executor.complete(new ConnectorExecutionResultInfo(event.getCallSessionId(), code, failures));
    }

    /**
     * Replaces the placeholders that name a call variable; an '@' that opens no known name stays
     * in the text, e.g. "a@X@b" gives "a" + value of X + "b" when X is a call variable, and stays
     * "a@X@b" otherwise.
     */
    String substitute(String template, ValueResolver resolver) {
        // A connector with no URL or body sends an empty string.
        if (template == null || template.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder(template.length());
        // Holds the opening '@' and the candidate name until a closing '@' decides whether it was
        // a placeholder.
        StringBuilder pending = new StringBuilder();
        String foundName = null;
        boolean hunting = false;
        // With delimiters returned as tokens, two names can never come in a row. A found name is
        // always followed by '@' or by the end.
        StringTokenizer tokens = new StringTokenizer(template, PLACEHOLDER_DELIMITER, true);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (PLACEHOLDER_DELIMITER.equals(token)) {
                // The value replaces both '@' and the name, so none of them reach the output.
                if (foundName != null) {
                    // closes the placeholder of a known name
                    result.append(resolver.getEncodedValue(foundName));
                    foundName = null;
                    pending.setLength(0);
                    hunting = false;
                } else {
                    // Flushes an earlier '@' that opened nothing. For example, "a@@X@" gives "a@"
                    // + value of X.
                    result.append(pending);
                    pending.setLength(0);
                    pending.append(token);
                    hunting = true;
                }
            } else if (hunting) {
                pending.append(token);
                // The text between the '@' must equal a full name exactly. Part of a name is not
                // matched.
                if (resolver.isKnown(token)) {
                    foundName = token;
                } else {
                    // The opening '@' and the text go out as is, and the next '@' may open a
                    // placeholder. For example, "m@host@X@" gives "m@host" + value of X.
                    result.append(pending);
                    pending.setLength(0);
                    hunting = false;
                }
            } else {
                result.append(token);
            }
        }
        // A trailing '@' or an unclosed known name stays in the output as text.
        result.append(pending);
        return result.toString();
    }

    private static String appendWorksheet(String body, Worksheet worksheet, Map<Long, String> answers) {
        // The answers map is never null here (the getter gives an empty map). Without a worksheet
        // or answers the body is unchanged.
        if (worksheet == null || worksheet.getQuestions() == null || answers.isEmpty()) {
            return body;
        }
        StringBuilder result = new StringBuilder(body);
        for (PDQuestionValue question : worksheet.getQuestions()) {
            // Questions without an answer are skipped. Order follows the worksheet, not the
            // answers map.
            String answer = answers.get(question.getId());
            if (answer == null) {
                continue;
            }
            // '&' goes only between pairs, so an empty body gets no leading '&'.
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(question.getName())).append('=').append(encode(answer));
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            // This is form encoding, so a space becomes '+'. Java always supports UTF-8, so the
            // catch cannot be reached in practice.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The values of the call variables of one event, by full name.
     */
    final class ValueResolver {
        private final Map<String, CAVFullValue> cavsByName = new HashMap<String, CAVFullValue>();
        private final CAVFieldKeeper keeper;

        ValueResolver(ConnectorEventContext context, ConnectorEvent event) {
            // With no variables, no placeholder is known and templates pass through as text.
            Collection<CAVFullValue> cavs = context.getCavs() != null ? context.getCavs()
                    : Collections.<CAVFullValue>emptyList();
            for (CAVFullValue cav : cavs) {
                // When full names repeat, the later variable wins.
                cavsByName.put(cav.getFullName(), cav);
            }
            Map<Long, SecureValue> data = event.getCavAccessor() != null
                    ? event.getCavAccessor().getUnmodifableCAVs() : Collections.<Long, SecureValue>emptyMap();
            keeper = new CAVFieldKeeper(cavs, data, event.getCrmRecord(), new CAVFieldKeeper.CAVFieldFormatter() {
                @Override
                public String format(String dbValue, CAVValue cav) {
                    // Only phone values are converted, and only when a number format is set. All
                    // other values go out as stored.
                    if (cav.getType() == CRMFieldDataType.PHONE && numberFormat != null) {
                        return PhoneUtils.e164ToLocalizedTry(dbValue, numberFormat);
                    }
                    return dbValue;
                }
            });
        }

        boolean isKnown(String fullName) {
            return cavsByName.containsKey(fullName);
        }

        /** The URL-encoded value; empty when the call has none. */
        String getEncodedValue(String fullName) {
            String value = keeper.getValue(cavsByName.get(fullName));
            // A variable with no value removes the placeholder. Encoding comes after formatting.
            return value == null ? "" : encode(value);
        }
    }
}
