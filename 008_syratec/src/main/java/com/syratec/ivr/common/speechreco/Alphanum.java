/*
 * Describes a built-in grammar for alphanumeric strings whose ENTRIES property must be a file,
 * http or https URL, unless it is bound to a variable or entriesFromLocalStorage is set. validate
 * checks the literal property value at design time, and validatePropertiesValues checks the value
 * resolved through a PropertyValueProvider. DTMF is refused: parseDtmfInput always throws and
 * isDtmfSupported returns false.
 */
package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.variables.Type;
import com.syratec.util.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.validator.routines.UrlValidator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Alphanum extends BuiltinGrammar{

    private static final UrlValidator URL_VALIDATOR =
            new UrlValidator(new String[] {"file", "http", "https"});
    private static final Logger LOG = new Logger(Alphanum.class);

    @Getter @Setter
    private boolean entriesFromLocalStorage = false;

    Alphanum() {
        super(Type.STRING, "Alphanumeric strings", true);
        addProperty(PropertyType.ENTRIES, "", true);
    }

    /**
     * Copies the local-storage flag so that copy() keeps it along with the inherited state.
     */
    Alphanum(Alphanum alphanum) {
        super(alphanum);
        entriesFromLocalStorage = alphanum.entriesFromLocalStorage;
    }

    @Override
    public BuiltinGrammar copy() {
        return new Alphanum(this);
    }

    @Override
    public void validate() throws BuiltinGrammarException {
        // A variable-bound ENTRIES value is known only at run time, so its URL cannot be checked
        // here.
        boolean exist = null != getVariableForProperty(PropertyType.ENTRIES);
        if (exist || entriesFromLocalStorage) {
            return;
        }

        // Only reached for a literal ENTRIES value; the cast expects the property registered in
        // the constructor to be a StringProperty.
        StringProperty entries = (StringProperty) getProperty(PropertyType.ENTRIES);
        if (!URL_VALIDATOR.isValid(entries.getValue())) {
            throw new BuiltinGrammarException(
                    BuiltinGrammarException.Cause.INVALID_URI);
        }
    }

    @Override
    public void accept(GrammarVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public SecureValue parseDtmfInput(SecureValue digits, PropertyValueProvider propertyValueProvider)
            throws DtmfParseException {
        throw new DtmfParseException("Alphanum doesn't support dtmf input");
    }

    @Override
    public int getMaxDtmfDigits() {
        return 20;
    }

    @Override
    public void validatePropertiesValues(PropertyValueProvider propertyValueProvider) throws Exception {
        String entries = getPropertyValue(PropertyType.ENTRIES, propertyValueProvider);
        // The run-time check is skipped when entries come from local storage, so any resolved
        // string passes then.
        if (!entriesFromLocalStorage && !URL_VALIDATOR.isValid(entries)) {
            throw new Exception("Entries is invalid: " + entries);
        }
    }

    public boolean isDtmfSupported() {
        return false;
    }

    @Override
    public String getPropertyValue(PropertyType property, PropertyValueProvider values) {
        try {
            return super.getPropertyValue(property, values);
        } catch (DtmfParseException e) {
            LOG.warn("Failed to get value of property: " + property + ", error: " + e.getMessage());
            return "";
        }
    }
}
