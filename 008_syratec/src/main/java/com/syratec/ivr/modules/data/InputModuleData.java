/*
 * Holds the settings of an input step: grammar, prompts, recognition events, a confirmation dialog
 * and recognition timing values, serialized to XML from its fields. The no-argument constructor
 * fills defaults, the copy constructor builds independent lists and nested objects, and
 * initDefaultPrompts rebuilds the event lists of both this step and its confirmation dialog from
 * predefined prompts. validate checks the confirmation threshold, the grammar's return variables,
 * prompts, events, recognize parameters and DTMF support. getPromptsUsedInModule gathers every
 * prompt, and getVariablesInUse reads variable names from those prompts and the grammar into one
 * set.
 */
package com.syratec.ivr.modules.data;

import static com.syratec.ivr.modules.data.RecognizeParameters.RecognizeParameter.CONFIDENCE_TRESHOLD;
import static com.syratec.ivr.modules.data.RecognizeParameters.RecognizeParameter.MAX_TIME_TO_ENTER;
import static com.syratec.ivr.modules.data.RecognizeParameters.RecognizeParameter.NO_INPUT_TIMEOUT;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.PredefinedMLDefaultPromptsInfo;
import com.syratec.ivr.common.PredefinedMandatoryPromptNotFoundException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPromptItem;
import com.syratec.ivr.common.speechreco.BuiltinGrammar;
import com.syratec.ivr.common.speechreco.ReturnValue;
import com.syratec.ivr.modules.RecognitionUtils;
import com.syratec.ivr.modules.data.ConfirmDialogData.ConfirmRequired;
import com.syratec.ivr.modules.data.RecognizeParameters.RecognizeParameter;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class InputModuleData extends ModuleData implements Interactive, RecognizeParametersHolder {
	/**
	 * Defaults applied only by the no-argument constructor; DEF_maxSilence goes into
	 * noInputTimeout and DEF_sensivity into sensitivity.
	 */
	public static final int DEF_maxTimeToEnter = 15;
	public static final int DEF_maxSilence = 5;
	public static final int DEF_maxAttempts = 3;
	public static final int DEF_confidenceTreshold = 5;
	public static final int DEF_nbestListLength = 2;
	public static final int DEF_completeTimeout = 0;
	public static final int DEF_incompleteTimeout = 2;
	public static final int DEF_sensivity = 50;

	/**
	 * The copy constructor and validate call methods on it without a null check, so those paths
	 * need it set.
	 */
	public BuiltinGrammar grammar;

	public List<RecognitionPrompt> prompts;
	public List<RecognitionEvent> recoEvents;
	public ConfirmDialogData confirmData;
	/**
	 * validate requires confirmData.requiredConfidence to be strictly greater than this when
	 * confirmation is IF_CONFIDENCE_LESS_THAN: with threshold 5, a required confidence of 5 throws
	 * and 6 passes.
	 */
	@Getter @Setter
	public int confidenceTreshold;
	@Getter @Setter
	public int maxTimeToEnter;
	@Getter @Setter
	public int noInputTimeout;
	@Getter @Setter
	public int sensitivity;
	@Getter @Setter
    public int incompleteTimeout;
	@Getter @Setter
	public int completeTimeout;
	@Getter @Setter
	public int swirecNbestListLength;
	/**
	 * Unlike the fields above, these two have no Lombok accessors; collapsible is read through
	 * isCollapsible.
	 */
	public int maxAttempts;
	public boolean collapsible;
	@Getter @Setter
	private boolean useSpeechRecognition;

	/**
	 * Recognize parameters that are enabled for this module.
	 */
	@XmlElementWrapper(name="recognizeConfigParameters")
	@XmlElement(name="recognizeConfigParameter")
	public EnumSet<RecognizeParameter> recognizeConfigParameters;

	/**
	 * XML property for dtmfHelpButton: writes the text "null" when no button is set, otherwise the
	 * single key character.
	 */
	@XmlElement(name = "dtmfHelpButton")
	private String getXmlDtmfHelpButton() {
		return dtmfHelpButton == null ? "null" : dtmfHelpButton.toString();
	}

	/**
	 * Reads the XML text back: "null" in any case, or a null value, clears the button. Otherwise
	 * only the first character is kept, so "12" gives '1'.
	 */
	private void setXmlDtmfHelpButton(String dtmfHelpButton) {
		if (dtmfHelpButton == null || dtmfHelpButton.equalsIgnoreCase("null")) {
			this.dtmfHelpButton = null;
		} else {
			this.dtmfHelpButton = dtmfHelpButton.charAt(0);
			// Digits, '#' and '*' are kept as read; any other first character, for example "A",
			// falls to the else branch and clears the button.
			if ((this.dtmfHelpButton >= '0' && this.dtmfHelpButton <= '9')
					|| this.dtmfHelpButton == '#' || this.dtmfHelpButton == '*') {

			} else {
				this.dtmfHelpButton = null;
			}
		}
	}

	/**
	 * Left out of field serialization so that only the getter and setter pair above writes and
	 * reads it; validate passes whether it is set into event validation.
	 */
	@XmlTransient
	public Character dtmfHelpButton = null;

	/**
	 * Flag specifies that input will be recorded.
	 */
	public boolean recordUserInput;


	/**
	 * Also prints the inherited vivrPrompts, vivrHeader and textChannelData, so nested objects
	 * appear through their own toString.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append("grammar=").append(grammar);
		sb.append(", confidenceTreshold=").append(confidenceTreshold);
		sb.append(", maxTimeToEnter=").append(maxTimeToEnter);
		sb.append(", noInputTimeout=").append(noInputTimeout);
		sb.append(", sensitivity=").append(sensitivity);
		sb.append(", incompleteTimeout=").append(incompleteTimeout);
		sb.append(", completeTimeout=").append(completeTimeout);
		sb.append(", swirecNbestListLength=").append(swirecNbestListLength);
		sb.append(", recognizeConfigParameters=").append(recognizeConfigParameters);
		sb.append(", maxAttempts=").append(maxAttempts);
		sb.append(", isCollapsible=").append(collapsible);
		sb.append(", dtmfHelpButton=").append(dtmfHelpButton);
		sb.append(", recordUserInput=").append(recordUserInput);
		sb.append(", prompts=").append(prompts);
		sb.append(", recoEvents=").append(recoEvents);
		sb.append(", confirmData=").append(confirmData);
		sb.append(", vivrPrompts=").append(vivrPrompts);
		sb.append(", vivrHeader=").append(vivrHeader);
		sb.append(", textChannelData=").append(textChannelData);
		sb.append(", useSpeechRecognition=").append(useSpeechRecognition);
		sb.append('}');
		return sb.toString();
	}

	
	
	/**
	 * Defaults: confirmation is REQUIRED, speech recognition is on, no DTMF help button, and three
	 * recognize parameters start enabled. dispo is set to an external object for a caller
	 * disconnect.
	 */
	public InputModuleData() {		
		dispo = new ExternalObject(-17L, "Caller Disconnected");
		grammar = BuiltinGrammar.getInitialGrammar();
		prompts = new ArrayList<RecognitionPrompt>();
		recoEvents = new ArrayList<RecognitionEvent>();
		confirmData = new ConfirmDialogData();
		confirmData.confirmRequired = ConfirmRequired.REQUIRED;
		maxTimeToEnter = DEF_maxTimeToEnter;
		noInputTimeout = DEF_maxSilence;
		maxAttempts = DEF_maxAttempts;
		confidenceTreshold = DEF_confidenceTreshold;
		sensitivity = DEF_sensivity;
		incompleteTimeout = DEF_incompleteTimeout;
		completeTimeout = DEF_completeTimeout;
		swirecNbestListLength = DEF_nbestListLength;
		recordUserInput = false;
		dtmfHelpButton = null;
		collapsible = false;
		useSpeechRecognition = true;
        recognizeConfigParameters = EnumSet.of(MAX_TIME_TO_ENTER, NO_INPUT_TIMEOUT, CONFIDENCE_TRESHOLD);
	}

	/**
	 * The source's grammar, prompts, recoEvents, confirmData and recognizeConfigParameters must be
	 * non-null, since each is read or iterated without a check.
	 */
	public InputModuleData(InputModuleData source) {
		super(source);
		this.grammar = source.grammar.copy();
		this.prompts = new ArrayList<RecognitionPrompt>();
		// deep cloning
		for (RecognitionPrompt recPrompt : source.prompts) {
			this.prompts.add(new RecognitionPrompt(recPrompt));
		}
		this.recoEvents = new ArrayList<RecognitionEvent>();
		// deep cloning
		for (RecognitionEvent event : source.recoEvents) {
			this.recoEvents.add(new RecognitionEvent(event));
		}
		this.confirmData = new ConfirmDialogData(source.confirmData);

		this.confidenceTreshold = source.confidenceTreshold;
		this.maxTimeToEnter = source.maxTimeToEnter;
		this.noInputTimeout = source.noInputTimeout;
		this.sensitivity = source.sensitivity;
		this.incompleteTimeout = source.incompleteTimeout;
		this.completeTimeout = source.completeTimeout;
		this.swirecNbestListLength = source.swirecNbestListLength;
		this.maxAttempts = source.maxAttempts;
		this.recordUserInput = source.recordUserInput;
		this.dtmfHelpButton = source.dtmfHelpButton;
		this.collapsible = source.collapsible;
		this.useSpeechRecognition = source.useSpeechRecognition;

		// A fresh set is filled so that enableRecognizeParam and disableRecognizeParam on the copy
		// do not change the source.
		this.recognizeConfigParameters = EnumSet.noneOf(RecognizeParameter.class);
		// deep cloning
		for (RecognizeParameter param : source.recognizeConfigParameters) {
			this.recognizeConfigParameters.add(param);
		}
	}
	
	/**
	 * Replaces recoEvents with one NO_MATCH event (CONTINUE) and one NO_INPUT event (REPROMPT),
	 * picks the confirmation prompt by the speech flag, and rebuilds the confirmation dialog's
	 * events. The prompts list is not touched. If a prompt lookup throws, recoEvents has already
	 * been cleared and may hold only part of the new events.
	 */
	public void initDefaultPrompts(Collection<MultiLanguagesPrompt> defaultPrompts,
			boolean isSpeechRecognitionEnabled) throws PredefinedMandatoryPromptNotFoundException {
		recoEvents.clear();

		// <NoMatchEvent>
		CompoundPrompt tmpPrompt = new CompoundPrompt();
		// The same noMatch and noInput items are reused for the confirmation dialog below; each
		// event gets its own new CompoundPrompt around them.
		MultiLanguagesPromptItem noMatch = PredefinedMLDefaultPromptsInfo.getPromptByName(defaultPrompts, "NoMatchPrompt");
		tmpPrompt.addItem(noMatch);
		recoEvents.add(new RecognitionEvent(tmpPrompt, 1, RecognitionEvent.EventType.NO_MATCH,
				RecognitionEvent.EventActionType.CONTINUE));
		// </NoMatchEvent>
		// <NoInputEvent>
		tmpPrompt = new CompoundPrompt();
		MultiLanguagesPromptItem noInput = PredefinedMLDefaultPromptsInfo.getPromptByName(defaultPrompts, "NoInputPrompt");
		tmpPrompt.addItem(noInput);
		recoEvents.add(new RecognitionEvent(tmpPrompt, 1, RecognitionEvent.EventType.NO_INPUT,
				RecognitionEvent.EventActionType.REPROMPT));
		// </NoInputEvent>
		if (isSpeechRecognitionEnabled) {
			MultiLanguagesPromptItem confirmPrompt = PredefinedMLDefaultPromptsInfo.getPromptByName(defaultPrompts,
					"ConfirmPrompt");
			confirmData.setDefaultPrompt(confirmPrompt);
		} else {
			MultiLanguagesPromptItem confirmPromptWithoutVSR = PredefinedMLDefaultPromptsInfo.getPromptByName(
					defaultPrompts,	"ConfirmPromptWithoutVSR");
			confirmData.setDefaultPrompt(confirmPromptWithoutVSR);
		}
		
		// <NoMatchEventForConfirmDialog>
		confirmData.recoEvents.clear();
		tmpPrompt = new CompoundPrompt();
		tmpPrompt.addItem(noMatch);
		// Here NO_MATCH uses REPROMPT, whereas the main step's NO_MATCH uses CONTINUE.
		confirmData.recoEvents.add(new RecognitionEvent(tmpPrompt, 1, RecognitionEvent.EventType.NO_MATCH,
				RecognitionEvent.EventActionType.REPROMPT));
		// </NoMatchEventForConfirmDialog>
		// <NoInputEventForConfirmDialog>
		tmpPrompt = new CompoundPrompt();
		tmpPrompt.addItem(noInput);
		confirmData.recoEvents.add(new RecognitionEvent(tmpPrompt, 1, RecognitionEvent.EventType.NO_INPUT,
				RecognitionEvent.EventActionType.REPROMPT));
		// </NoInputEventForConfirmDialog>
	}

	/**
	 * Validate module data. If owner is null then returnVariables validation
	 * will be skipped.
	 * 
	 * @param owner
	 * @throws ModuleDataException
	 */
	@Override
	public void validate(IVRScript owner) throws ModuleDataException {
		// The confirmation dialog is checked first, so its exception is reported before any check
		// on this step.
		confirmData.validate(owner);
		if (confirmData.confirmRequired == ConfirmRequired.IF_CONFIDENCE_LESS_THAN
				&& confirmData.requiredConfidence <= confidenceTreshold) {
			throw new ConfirmDialogData.ConfidenceThresholdIsInvalid();
		}
		// A null owner skips only the return-variable check; it is still passed on to prompt and
		// event validation.
		if (owner != null)
			checkReturnVars(owner);
		RecognitionUtils.validatePrompts(prompts, owner);
		RecognitionUtils.validateEvents(recoEvents, owner, dtmfHelpButton != null);
		RecognizeParameters.validate(this);

		// With speech recognition off, input can only come by DTMF, so the grammar must support
		// it.
		if (!useSpeechRecognition && !grammar.isDtmfSupported()) {
			throw new GrammarNotSupportInputUsingDtmf();
		}
	}

	/**
	 * A blank variable name means the value is not stored and is skipped. A stored value must
	 * match the variable's type, except that a STRING variable accepts any type; a failed lookup
	 * becomes VariableDoesNotExistException.
	 */
	private void checkReturnVariable(IVRScript script, ReturnValue rv) throws ModuleDataException {
		if (!StrUtils.isBlank(rv.getVarName())) {
			try {
				Variable var = script.getVariable(rv.getVarName());
				if (var.getType() != rv.getType() && var.getType() != Type.STRING)
					throw new ModuleData.VariableTypeMismatchException(var.getName(), var.getType(), rv.getType());
			} catch (VariableException e) {
				throw new ModuleData.VariableDoesNotExistException(rv.getVarName());
			}
		}
	}

	private void checkReturnVars(IVRScript script) throws ModuleDataException {
		// The main return value is checked first, then each additional one in order; the first
		// failure stops the check.
		checkReturnVariable(script, grammar.getMainReturnValue());
		for (ReturnValue rv : grammar.getAdditionalReturnValues())
			checkReturnVariable(script, rv);
	}

	@Override
	public Collection<CompoundPrompt> getPromptsUsedInModule() {
		// Duplicates are not removed here. The order is main prompts, event prompts, the optional
		// VIVR prompts and header, the confirmation prompts, then the text-channel prompts.
		Collection<CompoundPrompt> result = new ArrayList<>();
		for (RecognitionPrompt rp : prompts) {
			result.add(rp.getCompoundPrompt());
		}
		for (RecognitionEvent re : recoEvents) {
			result.add(re.getCompoundPrompt());
		}
		if (vivrPrompts != null)
			result.add(vivrPrompts);
		if (vivrHeader != null)
			result.add(vivrHeader);
		result.addAll(confirmData.getCompoundPrompts());
		if (textChannelData != null)
			result.add(textChannelData.getTextPrompts());
		return result;
	}

	@Override
	public Collection<String> getVariablesInUse() {
		// A set, so a variable used in several prompts is listed once.
		Set<String> result = new HashSet<>();
		for (CompoundPrompt cp : getPromptsUsedInModule()) {
			result.addAll(cp.getVariablesInUse());
		}
		if (grammar != null)
			result.addAll(grammar.getVariablesInUse());
		return result;
	}

	@Override
	public boolean isCollapsible() {
		return collapsible;
	}

	/**
	 * Adding an already enabled parameter changes nothing; EnumSet rejects null with a
	 * NullPointerException.
	 */
	public void enableRecognizeParam(RecognizeParameter param) {
		recognizeConfigParameters.add(param);
	}
	
	public void disableRecognizeParam(RecognizeParameter param) {
	    recognizeConfigParameters.remove(param);
	}

	@Override
	protected List<CompoundPrompt> getVoicePrompts() {
		List<CompoundPrompt> list = new ArrayList<>();
		for (RecognitionPrompt recPrompt : prompts) {
			list.add(recPrompt.getCompoundPrompt());
		}
		return list;
	}

	@Override
	public boolean isParameterActive(RecognizeParameter parameter) {
		return recognizeConfigParameters.contains(parameter);
	}

	/**
	 * Thrown by validate when speech recognition is off and the grammar does not support DTMF.
	 */
	public static class GrammarNotSupportInputUsingDtmf extends ModuleDataException {
	}

}
