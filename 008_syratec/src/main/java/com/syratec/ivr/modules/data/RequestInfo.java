/*
 * Stores a request template with its variable placeholders taken out. The text is kept free of
 * markers, and each placeholder becomes a ReplacementInfo holding its insertion offset and
 * variable name. setReqTemplate parses the &&name&& form into that pair, getReqTemplate rebuilds
 * the marked form, and getRequest fills each offset with a variable's value. All output goes
 * through doReplace, which walks the replacements in order and asks a Replacer for each inserted
 * string.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.Base64MarshaledString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@lombok.EqualsAndHashCode
@lombok.ToString
public class RequestInfo {
    private static final String RCSID = "$Id$";
    public static final String MARKER = "&&";
    private Base64MarshaledString template;
    /**
     * Kept in ascending position order. Several entries may share one position when placeholders
     * sit next to each other.
     */
    private List<ReplacementInfo> replacements = new ArrayList<>();

    public RequestInfo() {
        template = new Base64MarshaledString("");
    }

    public RequestInfo(String template, List<ReplacementInfo> replacements) {
        this.template = new Base64MarshaledString(template);
        this.replacements.addAll(replacements);
    }

    public String getTemplate() {
        return template.getWrappedString();
    }

    /**
     * Returns a read-only view. setReqTemplate replaces the underlying list rather than changing
     * it.
     */
    public List<ReplacementInfo> getReplacements() {
        return Collections.unmodifiableList(replacements);
    }

    /**
     * Reads markers in pairs: the text between an opening and a closing && is a variable name. Its
     * recorded offset is the length of marker-free text built so far, so "Hi &&name&&!" becomes
     * "Hi !" with one replacement at 3 for name. An unclosed marker throws with the opening index,
     * and "&&&&" yields an empty name. The fields change only after the whole string parses.
     */
    public void setReqTemplate(String reqTemplate) throws QueryData.RequestTemplateInvalidException {
        int lastIdx = 0, idx;
        StringBuilder builder = new StringBuilder();
        List<ReplacementInfo> replacements = new ArrayList<>();
        while ((idx = reqTemplate.indexOf(MARKER, lastIdx)) >= 0) {
            int endIdx = reqTemplate.indexOf(MARKER, idx + MARKER.length());

            if (endIdx < 0) {
                throw new QueryData.RequestTemplateInvalidException("Marker is not closed", idx);
            }
            String varName = reqTemplate.substring(idx + MARKER.length(), endIdx);
            builder.append(reqTemplate.substring(lastIdx, idx));
            replacements.add(new ReplacementInfo(builder.length(), varName));

            lastIdx = endIdx + MARKER.length();
        }

        if (lastIdx < reqTemplate.length()) {
            builder.append(reqTemplate.substring(lastIdx));
        }

        this.template = new Base64MarshaledString(builder.toString());
        this.replacements = replacements;
    }

    /**
     * Reverses setReqTemplate: "Hi !" with (3, name) gives back "Hi &&name&&!".
     */
    public String getReqTemplate() {
        return doReplace(template.getWrappedString(), replacements, new Replacer() {

            @Override
            public String replace(String what) {
                return RequestInfo.MARKER + what + RequestInfo.MARKER;
            }
        });
    }

    public String getRequest(final Variables variables) throws VariableException {
        return getRequest(variables, new ValueEscapeStrategy() {

            @Override
            public String format(String str) {
                return str;
            }
        });
    }

    public String getRequest(final Variables variables, final ValueEscapeStrategy escapeStrategy) throws VariableException {
        return getRequest(new VarSubstituter(variables, escapeStrategy));
    }

    /**
     * VarSubstituter.replace can only throw unchecked exceptions, so a VariableException arrives
     * as the cause of a RuntimeException. It is unwrapped here to restore the checked type, and
     * any other runtime exception passes through unchanged.
     */
    public String getRequest(Replacer replacer) throws VariableException {
        try {
            return doReplace(template.getWrappedString(), replacements, replacer);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof VariableException) {
                throw (VariableException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * Copies the template up to each position, then appends the replacer's string. The index does
     * not move past any template text, because replacements insert rather than overwrite. A
     * position equal to the template length appends at the end. A larger position, or one below
     * the previous position, throws IllegalArgumentException.
     */
    static String doReplace(String template, List<ReplacementInfo> replacements, Replacer replacer) {
        StringBuilder builder = new StringBuilder();
        int idx = 0;
        for (ReplacementInfo replacement : replacements) {
            if (replacement.getPosition() > template.length()) {
                throw new IllegalArgumentException("Failed to find position "
                        + replacement.getPosition() + " in template. Template length: " + template.length());
            }

            if (replacement.getPosition() < idx) {
                throw new IllegalArgumentException("List of replacement must be sorted by position");
            }
            if (replacement.getPosition() > idx) {
                builder.append(template.substring(idx, replacement.getPosition()));
            }
            builder.append(replacer.replace(replacement.getVariableName()));
            idx = replacement.getPosition();
        }
        if (idx < template.length()) {
            builder.append(template.substring(idx));
        }
        return builder.toString();
    }

    public interface ValueEscapeStrategy {
        String format(String str);
    }
    public interface Replacer {
        String replace(String variable);
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @lombok.Getter
    @lombok.EqualsAndHashCode
    @lombok.ToString
    public static class ReplacementInfo {
        private int position;
        private String variableName;

        @SuppressWarnings("unused")
        private ReplacementInfo() {
        }

        public ReplacementInfo(int position, String variableName) {
            this.position = position;
            this.variableName = variableName;
        }
    }

    /**
     * Looks up each name in the variables. A null value becomes an empty string; otherwise the
     * value's string form passes through the escape strategy.
     */
    static class VarSubstituter implements Replacer {
        private final Variables variables;
        private final ValueEscapeStrategy escapeStrategy;

        VarSubstituter(Variables variables, ValueEscapeStrategy escapeStrategy) {
            this.variables = variables;
            this.escapeStrategy = escapeStrategy;
        }

        @Override
        public String replace(String what) {
            try {
                Value value = variables.getValue(what);
                return value == null ? "" : escapeStrategy.format(value.convertToString());
            } catch (VariableException e) {
                // Wrapped because Replacer.replace declares no checked exception; getRequest
                // unwraps it.
                throw new RuntimeException("Failed to substitute. Variable not found: " + what, e);
            }
        }
    }
}
