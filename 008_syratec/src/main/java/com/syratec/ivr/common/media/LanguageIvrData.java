package com.syratec.ivr.common.media;

import com.syratec.util.FieldAppender;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Generated;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LanguageIvrData {
    private String lang;
    private String ttsLanguage;
    private String ttsVoice;

    public LanguageIvrData() {
    }

    public LanguageIvrData(String lang, String ttsLanguage, String ttsVoice) {
        this.lang = lang;
        this.ttsLanguage = ttsLanguage;
        this.ttsVoice = ttsVoice;
    }

    public String getLang() {
        return lang;
    }

    public String getTtsLanguage() {
        return ttsLanguage;
    }

    public String getTtsVoice() {
        return ttsVoice;
    }

    public String getLanguageAndVoice() {
        return String.format("%s:%s", ttsLanguage, ttsVoice);
    }

    @Override
    public String toString() {
        return FieldAppender.deepObjectToString(this);
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LanguageIvrData)) return false;
        LanguageIvrData other = (LanguageIvrData) o;
        if (!other.canEqual(this)) return false;
        Object this$lang = this.getLang();
        Object other$lang = other.getLang();
        if (this$lang == null ? other$lang != null : !this$lang.equals(other$lang)) return false;
        Object this$ttsLanguage = this.getTtsLanguage();
        Object other$ttsLanguage = other.getTtsLanguage();
        if (this$ttsLanguage == null ? other$ttsLanguage != null : !this$ttsLanguage.equals(other$ttsLanguage))
            return false;
        Object this$ttsVoice = this.getTtsVoice();
        Object other$ttsVoice = other.getTtsVoice();
        if (this$ttsVoice == null ? other$ttsVoice != null : !this$ttsVoice.equals(other$ttsVoice)) return false;
        return true;
    }

    @Generated
    protected boolean canEqual(Object other) {
        return other instanceof LanguageIvrData;
    }

    @Override
    @Generated
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $lang = this.getLang();
        result = result * PRIME + ($lang == null ? 43 : $lang.hashCode());
        Object $ttsLanguage = this.getTtsLanguage();
        result = result * PRIME + ($ttsLanguage == null ? 43 : $ttsLanguage.hashCode());
        Object $ttsVoice = this.getTtsVoice();
        result = result * PRIME + ($ttsVoice == null ? 43 : $ttsVoice.hashCode());
        return result;
    }
}
