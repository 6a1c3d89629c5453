/*
 * Local EJB view of a TTS voice entity. It exposes read-only id and entity version, editable
 * gender, name, description, default flag, language and providers, plus a TtsVoiceValue snapshot.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface TtsVoiceLocal extends EJBLocalObject, NamedObject {
    public Long getId();



    public String getEntityVersion();



    public String getGender();

    public void setGender(String gender);



    public String getName();

    public void setName(String name);



    public String getDescription();

    public void setDescription(String description);



    public boolean getDefaultFlag();

    public void setDefaultFlag(boolean defaultFlag);



    public TtsVoiceValue getTtsVoiceValue();



    public TtsLanguageLocal getTtsLanguage();

    public void setTtsLanguage(TtsLanguageLocal ttsLanguage);



    /**
     * Providers are passed as a raw, untyped Collection.
     */
    public Collection getProviders();

    public void setProviders(Collection providers);


}
