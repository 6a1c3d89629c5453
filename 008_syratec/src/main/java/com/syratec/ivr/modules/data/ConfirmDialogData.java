/*
 * Holds the settings for a confirmation step in a recognition dialog: whether confirmation is
 * needed, the confidence that triggers it, how many attempts are allowed, recognizer timing
 * values, which recognizer parameters are active, a main prompt and a list of recognition events
 * that each carry a prompt. JAXB reads and writes the fields directly, and Lombok generates the
 * accessors. validate runs its checks in a fixed order and returns early when confirmation is off.
 * The prompt-gathering methods combine the main prompt with the event prompts, and the copy
 * constructor builds an independent copy of the prompt, the events and the parameter set.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.PromptItem;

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

import lombok.Getter;
import lombok.Setter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter
@Setter
public class ConfirmDialogData implements RecognizeParametersHolder {

    /**
     * Default of 75, used as the starting value for both requiredConfidence and
     * confidenceTreshold.
     */
    public static final int DEFAULT_CONFIRMATION_CONFIDENCE_THRESHOLD = 75;
  
    public static final String DEF_confirmationMsg1="You entered: ";
    public static final String DEF_confirmationMsg2=". Say \"Yes\" or press \"1\" if this is correct. Otherwise say \"No\" or press \"2\"";
    public static final String DEF_confirmationMsg3=". Press \"1\" if this is correct. Otherwise press \"2\"";

    public static final int DEF_NO_INPUT_TIMEOUT = 3;
    
    /**
     * With this default, validate returns at once and skips every other check.
     */
    public ConfirmRequired confirmRequired = ConfirmRequired.NOT_REQUIRED;

    /**
     * When confirmRequired is IF_CONFIDENCE_LESS_THAN, validate rejects a value of 0.
     */
    public int requiredConfidence=DEFAULT_CONFIRMATION_CONFIDENCE_THRESHOLD;

    public int maxAttemptsToConfirm=3;
    
    
    /*  indicates when caller stops speaking or pressing keys.
        The Recognition engine stops listening for input once the caller has not input anything for period of noinput.
    */
    @Getter
    private int noInputTimeout = DEF_NO_INPUT_TIMEOUT;
 
    
    /*
        Maximum interval of speaking/pressing key for successfull input 
        Indicates the amount of time the Recognition engine listens for caller input once speech has been detected
     */
    @Getter
    private int maxTimeToEnter = 3;

    @Getter
    private int completeTimeout;
    
    /*
    Generally a number which indicates lowest confidence treshold for successfull recognition
     */
    @Getter
    private int confidenceTreshold = DEFAULT_CONFIRMATION_CONFIDENCE_THRESHOLD;

    /*
    Amount of surrounding sound the Recognition engine treats as caller input
     */
    @Getter
    private int sensitivity;
    
    @Getter
    private int incompleteTimeout;


    /*
    Indicates how much objects(utterances) the Recognition engine returns
     */
    @Getter
    private int swirecNbestListLength;
    

    /**
     * The empty set created here is replaced in both constructors: the no-arg constructor sets
     * three defaults, and the copy constructor copies the other object's set.
     */
    @XmlElementWrapper(name= "recognizeConfigParameters")
    @XmlElement(name = "recognizeConfigParameter")     
    private Set<RecognizeParameters.RecognizeParameter> recognizeConfigParameters = EnumSet.noneOf(RecognizeParameters.RecognizeParameter.class);
    
    /**
     * Both flags start true; the boolean constructor then sets the TTS enumeration flag on this
     * prompt.
     */
    public CompoundPrompt prompt = new CompoundPrompt(true, true);    
  
    /*  returned by recognition module when voice detected
        correspond to distinct sentences/phrases recognized - sent to components connected to the output port
    */
    public List<RecognitionEvent> recoEvents = new ArrayList<>();

    /**
     * Turns on only MAX_TIME_TO_ENTER, NO_INPUT_TIMEOUT and CONFIDENCE_TRESHOLD; any other
     * parameter stays inactive for isParameterActive until enableRecognizeParam adds it.
     */
    public ConfirmDialogData() 
    {
        recognizeConfigParameters = EnumSet.<RecognizeParameters.RecognizeParameter>of(
                RecognizeParameters.RecognizeParameter.MAX_TIME_TO_ENTER, 
                RecognizeParameters.RecognizeParameter.NO_INPUT_TIMEOUT,
                RecognizeParameters.RecognizeParameter.CONFIDENCE_TRESHOLD);

    }

    public ConfirmDialogData(boolean ttsEnumSupported) 
    {
        this();
        this.prompt.setTtsEnumed(ttsEnumSupported);
    }
    
    /**
     * Does not call this(), so the parameter set comes from other rather than from the defaults. A
     * null prompt stays null, a non-null prompt is deep-copied, and each event is rebuilt through
     * its own copy constructor, so edits to the copy do not reach other's prompt or events.
     */
    public ConfirmDialogData(ConfirmDialogData other)
    {        
        this.confirmRequired = other.confirmRequired;
        this.requiredConfidence=other.requiredConfidence;
        this.maxAttemptsToConfirm=other.maxAttemptsToConfirm;
        this.noInputTimeout = other.noInputTimeout;
        this.maxTimeToEnter = other.maxTimeToEnter;
        this.completeTimeout = other.completeTimeout;
        this.confidenceTreshold = other.confidenceTreshold;
        this.sensitivity = other.sensitivity;
        this.incompleteTimeout = other.incompleteTimeout;
        this.swirecNbestListLength = other.swirecNbestListLength;
        this.prompt= other.prompt == null ? null : other.prompt.getDeepCopy();
        
        this.recognizeConfigParameters = EnumSet.copyOf(other.recognizeConfigParameters);
        
        for (RecognitionEvent e : other.recoEvents) {
            recoEvents.add(new RecognitionEvent(e));
        }
    }

    /**
     * Replaces all current prompt items with the single given item; prompt must be non-null
     * because clear is called on it.
     */
    public void setDefaultPrompt(PromptItem promptItem) 
    {        
        setPrompt(promptItem);
    }
    
    private void setPrompt(PromptItem promptItem){
        prompt.clear();
        prompt.addItem(promptItem);
    }

    /**
     * Prints only some fields; maxTimeToEnter, the other timeouts, sensitivity and the parameter
     * set are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");        
        sb.append("confirmRequired=").append(confirmRequired);
        sb.append(", requiredConfidence=").append(requiredConfidence);
        sb.append(", maxAttemptsToConfirm=").append(maxAttemptsToConfirm);
        sb.append(", noInputTimeout=").append(noInputTimeout);                
        sb.append(", recoEvents=").append(recoEvents);
        sb.append(", prompt=").append(prompt);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Adding a parameter that is already active leaves the set unchanged.
     */
    public void enableRecognizeParam(RecognizeParameters.RecognizeParameter parameter) {
        recognizeConfigParameters.add(parameter);
    }

    public void disableRecognizeParam(RecognizeParameters.RecognizeParameter parameter) {

        recognizeConfigParameters.remove(parameter);
    }

    @Override
    public boolean isParameterActive(
            RecognizeParameters.RecognizeParameter parameter) {

        return recognizeConfigParameters.contains(parameter);
    }

    /**
     * Checks run in this order: confirmation off returns; IF_CONFIDENCE_LESS_THAN with
     * requiredConfidence 0 throws ConfidenceNotSpecifiedException; a null or empty prompt throws
     * NoPromptSelected; then the prompt's variables are checked against owner, and finally the
     * recognizer parameters. For example, REQUIRED with requiredConfidence 0 passes the second
     * check, because that check applies only to IF_CONFIDENCE_LESS_THAN.
     */
    public void validate(IVRScript owner) throws ModuleDataException {
        
        if (confirmRequired == ConfirmRequired.NOT_REQUIRED) {
            return;
        }

        if (confirmRequired == ConfirmRequired.IF_CONFIDENCE_LESS_THAN && requiredConfidence == 0) {
            throw new ConfidenceNotSpecifiedException();
        }

        if (prompt == null || prompt.getPromptSize() == 0){
            throw new NoPromptSelected();
        }
        
        //then check each prompt        
        ModuleData.checkPromptVariables(owner,prompt);

        RecognizeParameters.validate(this);
    }

    /**
     * Thrown by validate when confirmation is on but the main prompt is null or has no items.
     */
    public static class NoPromptSelected extends ModuleDataException{

    }
    
    public static class ConfidenceThresholdIsInvalid extends ModuleDataException {        
    }

    public static class ConfidenceNotSpecifiedException extends ModuleDataException {
    }

    /**
     * IF_CONFIDENCE_LESS_THAN is the only mode that validate pairs with requiredConfidence.
     */
    public enum ConfirmRequired {
        NOT_REQUIRED, REQUIRED, IF_CONFIDENCE_LESS_THAN
    };

    /**
     * Returns the main prompt first and then the event prompts in list order, leaving out any that
     * are null or have no items; getVariablesInUse builds on this list.
     */
    public List<CompoundPrompt> getPrompts(){
        List<CompoundPrompt> result = new ArrayList<>();
        
        //first add initial prompt
        if (prompt != null && prompt.getPromptSize() > 0) {
            result.add(prompt);
        }
        
        //and then add prompts from recognition events if existing
        for (RecognitionEvent re : recoEvents) {
            CompoundPrompt cp = re.getCompoundPrompt();
            if (cp != null && cp.getPromptSize() > 0) {
                result.add(cp);
            }
        }
        
        return result;
    }
    
    /**
     * The HashSet merges names, so a variable used in both the main prompt and an event prompt
     * appears once, and order is not kept.
     */
    public Collection<String> getVariablesInUse() {
        Set<String> result = new HashSet<>();
        for (CompoundPrompt cp : getPrompts()) {
            result.addAll(cp.getVariablesInUse());
        }
        return result;
    }

    /**
     * Takes from the main prompt and from each event prompt, with no size check, and keeps
     * duplicate entries because the result is a list.
     */
    public Collection<ExternalObject> getExternalPrompts() {
        Collection<ExternalObject> result = new ArrayList<>();
        result.addAll(prompt.getExternalPrompts());

        for (RecognitionEvent re : recoEvents) {
            result.addAll(re.getCompoundPrompt().getExternalPrompts());
        }

        return result;
    }     
    
    /**
     * Unlike getPrompts, adds the main prompt and every event prompt as they are, including empty
     * ones.
     */
    public Collection<CompoundPrompt> getCompoundPrompts() {
        Collection<CompoundPrompt> result = new ArrayList<>();
        result.add(prompt);

        for (RecognitionEvent re : recoEvents) {
            result.add(re.getCompoundPrompt());
        }

        return result;
    }
}
