package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.variables.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * What an Input module listens for: one of the recognizer's built-in grammars, or an external
 * one. A grammar has properties (an address, a rule, a language...), each given directly or taken
 * at run time from a script variable, and gives back values: its meaning, the words recognized and
 * the confidence, each of which may be stored in a variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({Alphanum.class, External.class, Currency.class, Phone.class})
public abstract class BuiltinGrammar implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the value a grammar means. */
    public static final String MEANING = "MEANING";

    /** The name of the words the recognizer heard. */
    public static final String SWI_LITERAL = "SWI_literal";

    /** The name of the confidence of the recognition. */
    public static final String CONFIDENCE_LEVEL = "Confidence Level";

    // getProperty returns only the first property of a type, so a second property of the same type
    // is never used.
    public enum PropertyType {
        ENTRIES,
        RULEREF,
        RULEID,
        VARIABLEID,
        RULEREF_DTMF,
        RULEID_DTMF,
        VARIABLEID_DTMF,
        LANGUAGE,
    }

    /**
     * Gives the values of the script variables properties are taken from.
     */
    public interface PropertyValueProvider {
        /**
         * Any exception thrown here is wrapped by getPropertyValue in a DtmfParseException that
         * names the variable.
         */
        String getValue(String varName) throws Exception;
    }

    /**
     * A property of a grammar; a disabled property is not used.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlSeeAlso(StringProperty.class)
    public abstract static class Property implements Serializable {

        private static final long serialVersionUID = 1L;

        private PropertyType type;
        private boolean enabled;

        protected Property() {
        }

        protected Property(PropertyType type, boolean enabled) {
            this.type = type;
            this.enabled = enabled;
        }

        public PropertyType getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public abstract Object getValue();

        public abstract void setValue(String value);

        /**
         * The copy constructor of BuiltinGrammar uses this so a copy never shares property
         * objects.
         */
        protected abstract Property copy();
    }

    /**
     * A property whose value is text.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement
    public static class StringProperty extends Property {

        private static final long serialVersionUID = 1L;

        private String value;

        public StringProperty() {
        }

        public StringProperty(PropertyType type, String value, boolean enabled) {
            super(type, enabled);
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public void setValue(String value) {
            this.value = value;
        }

        @Override
        protected Property copy() {
            return new StringProperty(getType(), value, isEnabled());
        }

        @Override
        public String toString() {
            // For example: "LANGUAGE=en-US" or "LANGUAGE=en-US (disabled)".
            return getType() + "=" + value + (isEnabled() ? "" : " (disabled)");
        }
    }

    private Type returnType;
    private String description;

    @XmlElementWrapper
    @XmlElementRef
    private List<Property> properties = new ArrayList<Property>();

    // At most one variable per property type; when a variable is present, the property is read
    // from it at call time.
    private Map<PropertyType, String> propertyVariables = new EnumMap<PropertyType, String>(PropertyType.class);

    private ReturnValue mainReturnValue;

    @XmlElementWrapper
    private List<ReturnValue> additionalReturnValues = new ArrayList<ReturnValue>();

    protected BuiltinGrammar() {
    }

    /**
     * @param returnType the type of the value the grammar means
     * @param description what the grammar recognizes, for the script author
     * @param speechLiteral whether the words recognized are given back as well
     */
    protected BuiltinGrammar(Type returnType, String description, boolean speechLiteral) {
        this.returnType = returnType;
        this.description = description;
        // The meaning has the grammar's return type; the words are always text and the confidence
        // an integer.
        this.mainReturnValue = new ReturnValue(MEANING, returnType);
        if (speechLiteral) {
            // Additional values come in this order: the words recognized (when asked for), then
            // the confidence.
            additionalReturnValues.add(new ReturnValue(SWI_LITERAL, Type.STRING));
        }
        additionalReturnValues.add(new ReturnValue(CONFIDENCE_LEVEL, Type.INTEGER));
    }

    /**
     * A copy with its own properties, variables and return values.
     */
    protected BuiltinGrammar(BuiltinGrammar other) {
        this.returnType = other.returnType;
        this.description = other.description;
        // Properties and return values are copied one by one, so changing the copy leaves the
        // original as it was; variable names are Strings and are shared.
        for (Property p : other.properties) {
            this.properties.add(p.copy());
        }
        this.propertyVariables.putAll(other.propertyVariables);
        // A grammar read without a main return value is copied without one.
        this.mainReturnValue = other.mainReturnValue == null ? null : new ReturnValue(other.mainReturnValue);
        for (ReturnValue rv : other.additionalReturnValues) {
            this.additionalReturnValues.add(new ReturnValue(rv));
        }
    }

    /**
     * The grammar a new Input module starts with.
     */
    public static BuiltinGrammar getInitialGrammar() {
        return new Alphanum();
    }

    /**
     * A grammar for yes and no (or 1 and 2 on the keypad) in the given language.
     */
    public static BuiltinGrammar booleanGrammar(String language) {
        return new BooleanGrammar(language);
    }

    public abstract BuiltinGrammar copy();

    /**
     * Checks the settings of the grammar.
     */
    public abstract void validate() throws BuiltinGrammarException;

    public abstract void accept(GrammarVisitor visitor);

    /**
     * The value the keys pressed mean.
     */
    public abstract SecureValue parseDtmfInput(SecureValue digits, PropertyValueProvider provider)
            throws DtmfParseException;

    /**
     * The most keys an answer may take.
     */
    public abstract int getMaxDtmfDigits();

    /**
     * Checks the property values a call gives the grammar.
     */
    public abstract void validatePropertiesValues(PropertyValueProvider provider) throws Exception;

    /**
     * The address of the grammar to give the recognizer, for voice or for keys.
     */
    public String getGrammar(boolean dtmf, PropertyValueProvider provider) throws Exception {
        // For example, Currency for keys gives builtin:dtmf/currency; an enabled ENTRIES property
        // with the value 5 adds ?entries=5.
        String uri = "builtin:" + (dtmf ? "dtmf" : "grammar") + "/" + getBuiltinName();
        Property entries = getProperty(PropertyType.ENTRIES);
        if (entries != null && entries.isEnabled()) {
            // The value comes from the property's variable when one is set, else from the property
            // itself.
            uri += "?entries=" + getPropertyValue(PropertyType.ENTRIES, provider);
        }
        return uri;
    }

    /**
     * The name of the grammar among the recognizer's built-in grammars.
     */
    protected String getBuiltinName() {
        // Currency gives currency; a grammar whose class name differs from its built-in name
        // overrides this.
        return getClass().getSimpleName().toLowerCase();
    }

    public boolean isDtmfSupported() {
        return true;
    }

    /**
     * Whether the recognizer gave the answer a meaning.
     */
    public boolean isMeaningValid(SecureValue meaning) {
        // A null or blank meaning counts as no recognition.
        return !SecureValue.isBlank(meaning);
    }

    /**
     * The name the recognition result is filed under.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    public String getDescription() {
        return description;
    }

    public Type getReturnType() {
        return returnType;
    }

    protected void addProperty(PropertyType type, String value, boolean enabled) {
        properties.add(new StringProperty(type, value, enabled));
    }

    /**
     * The property of the type; null when the grammar has none.
     */
    public Property getProperty(PropertyType type) {
        for (Property p : properties) {
            if (p.getType() == type) {
                return p;
            }
        }
        return null;
    }

    public List<Property> getProperties() {
        // The list itself, not a copy: changes go straight into the grammar.
        return properties;
    }

    /**
     * The variable the property is taken from; null when it is given directly.
     */
    public String getVariableForProperty(PropertyType type) {
        return propertyVariables.get(type);
    }

    public void setVariableForProperty(PropertyType type, String varName) {
        // A null name makes the property given directly again.
        if (varName == null) {
            propertyVariables.remove(type);
        } else {
            propertyVariables.put(type, varName);
        }
    }

    public void removeVariableForProperty(PropertyType type) {
        propertyVariables.remove(type);
    }

    /**
     * The value of the property: the value of its variable, or the value given.
     *
     * @throws DtmfParseException when the grammar has no such property or its variable cannot be
     *         read
     */
    public String getPropertyValue(PropertyType type, PropertyValueProvider provider) throws DtmfParseException {
        // A variable set for the type wins even when the property is disabled or absent.
        String varName = getVariableForProperty(type);
        if (varName != null) {
            try {
                return provider.getValue(varName);
            } catch (Exception e) {
                throw new DtmfParseException("Cannot read variable " + varName + " of property " + type, e);
            }
        }
        Property property = getProperty(type);
        if (property == null) {
            throw new DtmfParseException("Grammar " + getName() + " has no property " + type);
        }
        Object value = property.getValue();
        // Null when the property holds no value.
        return value == null ? null : value.toString();
    }

    public ReturnValue getMainReturnValue() {
        return mainReturnValue;
    }

    public Collection<ReturnValue> getAdditionalReturnValues() {
        // A null list gives an empty collection rather than null.
        return additionalReturnValues == null ? Collections.<ReturnValue>emptyList() : additionalReturnValues;
    }

    /**
     * The named value as it is stored: the words recognized are given without the spaces the
     * recognizer puts around them.
     */
    public SecureValue correctReturnValue(String name, SecureValue value) {
        // For example, " four two " is stored as "four two"; other names and null values pass
        // unchanged, and a secure value stays secure.
        if (value != null && SWI_LITERAL.equals(name) && value.getValue() != null) {
            return SecureValue.create(value.isSecure(), value.getValue().trim());
        }
        return value;
    }

    /**
     * The variables the properties are taken from and the return values are stored in.
     */
    public Collection<String> getVariablesInUse() {
        // A set, so a variable used in several places is listed once, property variables first.
        Set<String> result = new LinkedHashSet<String>(propertyVariables.values());
        if (mainReturnValue != null && mainReturnValue.getVarName() != null) {
            result.add(mainReturnValue.getVarName());
        }
        for (ReturnValue rv : getAdditionalReturnValues()) {
            if (rv.getVarName() != null) {
                result.add(rv.getVarName());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return getName() + properties;
    }

    /**
     * Yes or no: "yes" on the keypad is 1, "no" is 2.
     */
    private static final class BooleanGrammar extends BuiltinGrammar {

        private static final long serialVersionUID = 1L;

        BooleanGrammar(String language) {
            super(Type.STRING, "Yes or no", true);
            addProperty(PropertyType.LANGUAGE, language, true);
        }

        BooleanGrammar(BooleanGrammar other) {
            super(other);
        }

        @Override
        public BuiltinGrammar copy() {
            return new BooleanGrammar(this);
        }

        @Override
        public void validate() {
        }

        @Override
        public void accept(GrammarVisitor visitor) {
        }

        @Override
        public SecureValue parseDtmfInput(SecureValue digits, PropertyValueProvider provider) throws DtmfParseException {
            // Only exactly "1" or "2" is accepted; any other input is rejected.
            String s = SecureValue.extract(digits);
            if ("1".equals(s)) {
                // The result is secure whenever the keys were.
                return SecureValue.create(SecureValue.isSecure(digits), "true");
            }
            if ("2".equals(s)) {
                return SecureValue.create(SecureValue.isSecure(digits), "false");
            }
            // A secure answer is masked so the keys do not appear in the message.
            throw new DtmfParseException("Expected 1 or 2, got " + (SecureValue.isSecure(digits) ? SecureValue.MASK : s));
        }

        @Override
        public int getMaxDtmfDigits() {
            return 1;
        }

        @Override
        public void validatePropertiesValues(PropertyValueProvider provider) {
        }

        @Override
        protected String getBuiltinName() {
            // Asks the recognizer for builtin:grammar/boolean, or builtin:dtmf/boolean for keys.
            return "boolean";
        }

        @Override
        public String getName() {
            return "Boolean";
        }
    }
}
