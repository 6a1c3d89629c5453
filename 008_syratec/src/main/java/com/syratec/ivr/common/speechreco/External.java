/*
 * Defines a speech grammar whose rule sits at an external URI, with a voice part and an optional
 * DTMF part, each described by a rule reference, a rule id and a variable id. validate checks the
 * configured properties and skips pattern checks on values bound to variables.
 * validatePropertiesValues repeats the checks at run time on values resolved through a
 * PropertyValueProvider. Both require at least one of the two rule references to be enabled, and
 * the two local-storage flags switch off URL checking for their part.
 */
package com.syratec.ivr.common.speechreco;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.speechreco.BuiltinGrammarException.Cause;
import com.syratec.ivr.variables.Type;
import com.syratec.util.Logger;

import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.validator.routines.UrlValidator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class External extends BuiltinGrammar
{
  /**
   * Format template with two %s slots, filled in order with the rule URI and the meaning
   * expression; the DTMF template below differs only by its mode attribute.
   */
  public static final String XML_PATTERN = "<?xml version='1.0' encoding='ISO-8859-1'?>" +
          "<grammar xml:lang=\"en-US\" version=\"1.0\" root=\"Five9Grammar\" tag-format=\"swi-semantics/1.0\" " +
          "xmlns=\"http://www.w3.org/2001/06/grammar\">" +
          "<meta name=\"swirec_enable_robust_compile\" content=\"1\"/>" +
          "<rule id=\"Five9Grammar\" scope=\"public\">" +
          "<ruleref uri=\"%s\"/>" +
          "<tag>MEANING=%s;</tag>" +
          "</rule>" +
          "</grammar>";

  public static final String XML_DTMF_PATTERN = "<?xml version='1.0' encoding='ISO-8859-1'?>" +
          "<grammar xml:lang=\"en-US\" version=\"1.0\" mode=\"dtmf\" root=\"Five9Grammar\" tag-format=\"swi-semantics/1.0\" " +
          "xmlns=\"http://www.w3.org/2001/06/grammar\">" +
          "<meta name=\"swirec_enable_robust_compile\" content=\"1\"/>" +
          "<rule id=\"Five9Grammar\" scope=\"public\">" +
          "<ruleref uri=\"%s\"/>" +
          "<tag>MEANING=%s;</tag>" +
          "</rule>" +
          "</grammar>";

  /**
   * Accepts only http and https URLs, so a rule reference with any other scheme fails validation
   * unless its local-storage flag is set.
   */
  private static final UrlValidator URL_VALIDATOR = new UrlValidator(new String[]{"http", "https"});
  /**
   * Used with matches(), so the whole value must be a letter followed by letters, digits or
   * underscores: "mainRule" passes, while "1rule" and "main-rule" fail.
   */
  private static final Pattern RULE_ID_PATTERN = Pattern.compile("^[a-zA-Z]\\w*");
  /**
   * Like the rule id pattern, but also allows dot-separated segments: "order.item_1" passes, while
   * "order." and ".order" fail.
   */
  private static final Pattern VARIABLE_PATTERN = Pattern.compile("^[a-zA-Z]\\w*(\\.\\w+)*");
  private static final Logger LOG = new Logger(External.class);

  /**
   * When true, the voice rule reference is not checked as a URL in either validation path.
   */
  @Setter
  @Getter
  private boolean voiceGrammarFromLocalStorage = false;
  @Setter
  @Getter
  private boolean dtmfGrammarFromLocalStorage = false;

  /**
   * All six properties start with empty values; the voice ones get true as the last argument and
   * the DTMF ones get false.
   */
  External()
  {
    super(Type.STRING, "External grammar", true);
    addProperty(PropertyType.RULEREF, "", true);
    addProperty(PropertyType.RULEID, "", true);
    addProperty(PropertyType.VARIABLEID, "", true);
    addProperty(PropertyType.RULEREF_DTMF, "", false);
    addProperty(PropertyType.RULEID_DTMF, "", false);
    addProperty(PropertyType.VARIABLEID_DTMF, "", false);
  }

  /**
   * The superclass copy constructor handles the properties, so only the two flags it does not know
   * are copied here.
   */
  External(External otherExternal)
  {
    super(otherExternal);
    this.voiceGrammarFromLocalStorage = otherExternal.voiceGrammarFromLocalStorage;
    this.dtmfGrammarFromLocalStorage = otherExternal.dtmfGrammarFromLocalStorage;
  }

  /**
   * Adds only the DTMF properties the instance lacks, using the same empty value and false flag as
   * the default constructor, so existing values are kept and a second call changes nothing.
   */
  public static void addMissedDtmfProperties(External external)
  {
    if (external.getProperty(PropertyType.RULEREF_DTMF) == null)
    {
      external.addProperty(PropertyType.RULEREF_DTMF, "", false);
    }

    if (external.getProperty(PropertyType.RULEID_DTMF) == null)
    {
      external.addProperty(PropertyType.RULEID_DTMF, "", false);
    }

    if (external.getProperty(PropertyType.VARIABLEID_DTMF) == null)
    {
      external.addProperty(PropertyType.VARIABLEID_DTMF, "", false);
    }
  }

  @Override
  public BuiltinGrammar copy()
  {
    return new External(this);
  }

  /**
   * Voice and DTMF checks run independently, each only when its rule reference is enabled, and the
   * first failure throws. The last check fires only when neither is enabled, so a grammar with
   * only DTMF enabled is accepted.
   */
  @Override
  public void validate() throws BuiltinGrammarException
  {
    StringProperty ruleUri = (StringProperty)getProperty(PropertyType.RULEREF);
    if (ruleUri.isEnabled())
    {
      validateRuleRef();
    }

    StringProperty ruleUriDtmf = (StringProperty)getProperty(PropertyType.RULEREF_DTMF);
    if (ruleUriDtmf.isEnabled())
    {
      validateRuleRefDtmf(ruleUriDtmf);
    }

    if (!ruleUri.isEnabled() && !ruleUriDtmf.isEnabled())
    {
      throw new BuiltinGrammarException(Cause.RULEREF_URI_NOT_SPECIFIED);
    }
  }

  private void validateRuleRef() throws BuiltinGrammarException
  {
    // A reference bound to a variable has no fixed value yet, so its URL check is left to
    // validatePropertiesValues.
    if (!voiceGrammarFromLocalStorage && null == getVariableForProperty(PropertyType.RULEREF))
    {
      StringProperty ruleuri = (StringProperty)getProperty(PropertyType.RULEREF);
      if (!URL_VALIDATOR.isValid(ruleuri.getValue()))
      {
        throw new BuiltinGrammarException(Cause.RULEREF_URI_INVALID);
      }
    }

    validateRuleId();
    validateProperty();
  }

  private void validateProperty() throws BuiltinGrammarException
  {
    validateProperty(PropertyType.VARIABLEID, Cause.VARIABLEID_NOT_SET,
            VARIABLE_PATTERN, Cause.VARIABLE_INVALID);
  }

  private void validateRuleId() throws BuiltinGrammarException
  {
    validateProperty(PropertyType.RULEID, Cause.RULEID_NOT_SET,
            RULE_ID_PATTERN, Cause.RULEID_INVALID);
  }

  private void validateRuleRefDtmf(StringProperty ruleUriDtmf) throws BuiltinGrammarException
  {
    // Same rule as the voice reference: a variable-bound value or local storage skips the URL
    // check.
    if (isPropertySetByValue(PropertyType.RULEREF_DTMF) &&
            !dtmfGrammarFromLocalStorage &&
            !URL_VALIDATOR.isValid(ruleUriDtmf.getValue()))
    {
      throw new BuiltinGrammarException(Cause.RULEREF_URI_DTMF_INVALID);
    }

    validateRuleIdDtmf();
    validateVariableIdDtmf();
  }

  /**
   * A disabled property throws caseNotSet. An enabled one bound to a variable passes without a
   * pattern check, because only a literal value can be matched here.
   */
  private void validateProperty(PropertyType type, Cause caseNotSet,
                                Pattern correctPattern, Cause causeInvalid) throws BuiltinGrammarException
  {
    StringProperty property = (StringProperty)getProperty(type);

    if (!property.isEnabled())
    {
      throw new BuiltinGrammarException(caseNotSet);
    }

    if (isPropertySetByValue(type) && !correctPattern.matcher(property.getValue()).matches())
    {
      throw new BuiltinGrammarException(causeInvalid);
    }
  }

  /**
   * True when no variable is bound to the property, so its own stored value is what counts.
   */
  private boolean isPropertySetByValue(PropertyType type)
  {
    return getVariableForProperty(type) == null;
  }

  private void validateRuleIdDtmf() throws BuiltinGrammarException
  {
    validateProperty(PropertyType.RULEID_DTMF, Cause.RULEID_DTMF_NOT_SET,
            RULE_ID_PATTERN, Cause.RULEID_DTMF_INVALID);
  }

  private void validateVariableIdDtmf() throws BuiltinGrammarException
  {
    validateProperty(PropertyType.VARIABLEID_DTMF, Cause.VARIABLEID_DTMF_NOT_SET,
            VARIABLE_PATTERN, Cause.VARIABLEID_DTMF_INVALID);
  }

  @Override
  public void accept(GrammarVisitor visitor)
  {
    visitor.visit(this);
  }

  /**
   * Always throws, so this grammar never turns digits into a value itself.
   */
  @Override
  public SecureValue parseDtmfInput(SecureValue digits, PropertyValueProvider provider)
          throws DtmfParseException
  {
    throw new DtmfParseException("External grammar doesn't support dtmf input");
  }

  @Override
  public int getMaxDtmfDigits()
  {
    return 256;
  }

  /**
   * Values come from the provider here, so variable-bound properties get checked too, and the id
   * patterns are applied without first testing whether those properties are enabled.
   */
  @Override
  public void validatePropertiesValues(PropertyValueProvider provider) throws Exception
  {
    StringProperty ruleUri = (StringProperty)getProperty(PropertyType.RULEREF);
    if (ruleUri.isEnabled())
    {
      validateRuleRefInExecution(provider);
    }

    StringProperty ruleUriDtmf = (StringProperty)getProperty(PropertyType.RULEREF_DTMF);
    if (ruleUriDtmf.isEnabled())
    {
      validateRuleRefDtmfInExecution(provider);
    }

    if (!ruleUri.isEnabled() && !ruleUriDtmf.isEnabled())
    {
      throw new BuiltinGrammarException(Cause.RULEREF_URI_NOT_SPECIFIED);
    }
  }

  private void validateRuleRefDtmfInExecution(PropertyValueProvider provider) throws Exception
  {
    String ruleuriDtmf = getPropertyValue(PropertyType.RULEREF_DTMF, provider);
    if (!dtmfGrammarFromLocalStorage && !URL_VALIDATOR.isValid(ruleuriDtmf))
    {
      throw new BuiltinGrammarException(Cause.RULEREF_URI_DTMF_INVALID);
    }

    String ruleidDtmf = getPropertyValue(PropertyType.RULEID_DTMF, provider);
    if (!RULE_ID_PATTERN.matcher(ruleidDtmf).matches())
    {
      throw new BuiltinGrammarException(Cause.RULEID_DTMF_INVALID);
    }

    String varIdDtmf = getPropertyValue(PropertyType.VARIABLEID_DTMF, provider);
    if (!VARIABLE_PATTERN.matcher(varIdDtmf).matches())
    {
      throw new BuiltinGrammarException(Cause.VARIABLEID_DTMF_INVALID);
    }
  }

  /**
   * A value that could not be resolved arrives as an empty string. It fails both id patterns,
   * since they need a leading letter, and it fails the URL check unless local storage is set.
   */
  private void validateRuleRefInExecution(PropertyValueProvider provider) throws Exception
  {
    String ruleuri = getPropertyValue(PropertyType.RULEREF, provider);
    if (!voiceGrammarFromLocalStorage && !URL_VALIDATOR.isValid(ruleuri))
    {
      throw new BuiltinGrammarException(Cause.RULEREF_URI_INVALID);
    }

    String ruleid = getPropertyValue(PropertyType.RULEID, provider);
    if (!RULE_ID_PATTERN.matcher(ruleid).matches())
    {
      throw new BuiltinGrammarException(Cause.RULEID_INVALID);
    }

    String var = getPropertyValue(PropertyType.VARIABLEID, provider);
    if (!VARIABLE_PATTERN.matcher(var).matches())
    {
      throw new BuiltinGrammarException(Cause.VARIABLE_INVALID);
    }
  }

  /**
   * Catches a DtmfParseException from the superclass, logs it and returns an empty string, so the
   * execution checks report an invalid-value cause instead of the parse error.
   */
  @Override
  public String getPropertyValue(PropertyType type, PropertyValueProvider provider)
  {
    try
    {
      return super.getPropertyValue(type, provider);
    }
    catch (DtmfParseException e)
    {
      LOG.warn("Failed to get value of property: " + type
          + ", error: " + e.getMessage());
      return "";
    }
  }
}
