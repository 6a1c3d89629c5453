/*
 * Detached value object that carries a TTS voice's data outside the entity bean. Each property has
 * a paired HasBeenSet flag that the constructors and setters raise, so callers can tell assigned
 * values, including an assigned null, from untouched ones. The primary key pk mirrors id. Equality
 * needs identity (a set id) on both sides, then compares id and every data field, and hashCode
 * hashes those same fields.
 */
package com.syratec.inf.interfaces;

public class TtsVoiceValue extends NamedValue implements NamedIdObject<Long> {
    
    
    private Long id;
    /**
     * Becomes true on any assignment, even setId(null), and is never reset.
     */
    private boolean idHasBeenSet = false;
    
    
    private String gender;
    private boolean genderHasBeenSet = false;
    
    
    private String name;
    private boolean nameHasBeenSet = false;
    
    
    private String description;
    private boolean descriptionHasBeenSet = false;
    
    
    private boolean defaultFlag;
    private boolean defaultFlagHasBeenSet = false;
    
    
    /**
     * The five-argument constructor does not assign this field, so its flag stays false there, and
     * toString omits it.
     */
    private TtsLanguageValue TtsLanguage;
    private boolean TtsLanguageHasBeenSet = false;
    
    /**
     * Kept in step with id: setId writes both, and setPrimaryKey routes through setId.
     */
    private Long pk;
    
    public TtsVoiceValue() {
    }
    
    /**
     * Marks every flag except TtsLanguage's as set, then copies id into pk.
     */
    public TtsVoiceValue(
            Long id, String gender, String name, String description, boolean defaultFlag) {
        this.id= id;
        idHasBeenSet = true;
        this.gender= gender;
        genderHasBeenSet = true;
        this.name= name;
        nameHasBeenSet = true;
        this.description= description;
        descriptionHasBeenSet = true;
        this.defaultFlag= defaultFlag;
        defaultFlagHasBeenSet = true;
        pk = getId();
    }
    
    /**
     * Copies field references and marks all six flags true, whatever the source's flags were. A
     * null otherValue throws NullPointerException.
     */
    public TtsVoiceValue(TtsVoiceValue otherValue) {
        this.id= otherValue.id;
        idHasBeenSet = true;
        this.gender= otherValue.gender;
        genderHasBeenSet = true;
        this.name= otherValue.name;
        nameHasBeenSet = true;
        this.description= otherValue.description;
        descriptionHasBeenSet = true;
        this.defaultFlag= otherValue.defaultFlag;
        defaultFlagHasBeenSet = true;
        this.TtsLanguage= otherValue.TtsLanguage;
        TtsLanguageHasBeenSet = true;
        pk = getId();
    }
    
    
    public Long getPrimaryKey() {
        return pk;
    }
    
    /**
     * setId also assigns pk, so the first assignment is repeated. It also raises idHasBeenSet,
     * which gives the value identity for equals.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = (pk);
        setId(pk);
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(Long id) {
        this.id = id;
        idHasBeenSet = true;
        this.pk = id;
    }
    
    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public String getGender() {
        return this.gender;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
        genderHasBeenSet = true;
    }
    
    public boolean genderHasBeenSet() {
        return genderHasBeenSet;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
        nameHasBeenSet = true;
    }
    
    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
        descriptionHasBeenSet = true;
    }
    
    public boolean descriptionHasBeenSet() {
        return descriptionHasBeenSet;
    }
    
    public boolean getDefaultFlag() {
        return this.defaultFlag;
    }
    
    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
        defaultFlagHasBeenSet = true;
    }
    
    public boolean defaultFlagHasBeenSet() {
        return defaultFlagHasBeenSet;
    }
    
    public TtsLanguageValue getTtsLanguage() {
        return this.TtsLanguage;
    }
    
    public void setTtsLanguage(TtsLanguageValue TtsLanguage) {
        this.TtsLanguage = TtsLanguage;
        TtsLanguageHasBeenSet = true;
    }
    
        
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " gender=" + getGender() + " name=" + getName()+ " description=" + getDescription()+ " defaultFlag=" + getDefaultFlag());
        str.append('}');
        return(str.toString());
    }
    
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }
    
    /**
     * The same instance always matches. Otherwise both sides need idHasBeenSet; for example, two
     * distinct objects from the no-argument constructor are never equal. Ids then compare with
     * null matching null, and isIdentical checks the remaining fields.
     */
    public boolean equals(Object other) {
        if(this == other) return true;
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof TtsVoiceValue) {
            TtsVoiceValue that = (TtsVoiceValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            {
                if(this.id == null) {
                    lEquals = lEquals && that.id == null;
                } else {
                    lEquals = lEquals && this.id.equals( that.id );
                }
            }
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return(false);
        }
    }
    
    /**
     * Compares gender, name, description, defaultFlag and TtsLanguage, with a null on one side
     * matching only a null on the other. It ignores id and all flags, so values with different ids
     * can be identical.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof TtsVoiceValue) {
            TtsVoiceValue that = (TtsVoiceValue) other;
            boolean lEquals = true;
            {
                if(this.gender == null) {
                    lEquals = lEquals && that.gender == null;
                } else {
                    lEquals = lEquals && this.gender.equals( that.gender );
                }
            }
            {
                if(this.name == null) {
                    lEquals = lEquals && that.name == null;
                } else {
                    lEquals = lEquals && this.name.equals( that.name );
                }
            }
            {
                if(this.description == null) {
                    lEquals = lEquals && that.description == null;
                } else {
                    lEquals = lEquals && this.description.equals( that.description );
                }
            }
            lEquals = lEquals && (this.defaultFlag == that.defaultFlag);
            {
                if(this.TtsLanguage == null) {
                    lEquals = lEquals && that.TtsLanguage == null;
                } else {
                    lEquals = lEquals && this.TtsLanguage.equals( that.TtsLanguage );
                }
            }
            return lEquals;
        } else {
            return(false);
        }
    }
    
    /**
     * Hashes id plus every field that isIdentical compares, so equal values always hash alike. The
     * fold is 37 * previous + field hash, starting at 17, and int overflow wraps silently.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 37 * result + (this.gender != null ? this.gender.hashCode() : 0);
        result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 37 * result + (this.description != null ? this.description.hashCode() : 0);
        // Maps true to 0 and false to 1.
        result = 37 * result + (this.defaultFlag ? 0 : 1);
        result = 37 * result + (this.TtsLanguage != null ? this.TtsLanguage.hashCode() : 0);
        return result;
    }
}
