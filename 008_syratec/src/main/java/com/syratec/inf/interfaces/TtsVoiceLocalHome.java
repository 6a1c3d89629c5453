/*
 * Local EJB home for TTS voices, with a factory method that sets every editable field and finders
 * by name, primary key and language id. Callers look it up under COMP_NAME or JNDI_NAME.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TtsVoiceLocalHome extends EJBLocalHome, com.syratec.inf.interfaces.QLExecutor {
    /**
     * Constant concatenation, so this folds at compile time to "java:comp/env/ejb/TtsVoiceLocal".
     */
    String COMP_NAME = "java:comp/env" + "/ejb/TtsVoiceLocal";

    String JNDI_NAME = "ejb/five9/TtsVoiceLocal";

    public TtsVoiceLocal create(String gender, String name, String description, boolean defaultFlag, TtsLanguageLocal ttsLanguage) throws CreateException;
    public TtsVoiceLocal findByName(String name) throws FinderException;
    public TtsVoiceLocal findByPrimaryKey(Long key) throws FinderException;
    public TtsVoiceLocal lookupDefaultByLanguageId(Long languageId) throws FinderException;
}
