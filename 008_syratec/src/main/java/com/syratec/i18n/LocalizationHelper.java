/*
 * Builds, for one object type, the list of translatable configuration texts taken from the call
 * center service's object cache. The constructor registers one translator per supported type, and
 * getConfigurationTranslations picks it by type. Each translator reads the current cached objects
 * on every call and emits one ConfigTranslationValue per translatable field, keyed by an
 * ObjectTextKey of type, field and object id. Most types give only the name, through
 * NameTranslator; connectors and dispositions also give a description, with a null description
 * sent as "".
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.I18nObjectField;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects translatable configuration values by object type
 */
class LocalizationHelper {
    
    /**
     * Filled only in the constructor with eight entries and never changed afterwards.
     */
    private final Map<I18nObjectType, ITranslator<?>> translators = new HashMap<I18nObjectType, ITranslator<?>>();
    /**
     * Every translator reads its objects through this service, so it must be set before the
     * translators are used.
     */
    private final CallCenterService ccs;
    
    LocalizationHelper(CallCenterService ccs) {
        this.ccs = ccs;
        
        // The translators are inner classes that reach ccs through the outer instance, which is
        // why ccs is assigned first.
        this.translators.put(I18nObjectType.CAMPAIGN,       new CampaignTranslator());
        this.translators.put(I18nObjectType.CONNECTOR,      new ConnectorTranslator());
        this.translators.put(I18nObjectType.CONTACT_FIELD,  new ContactFieldTranslator());
        this.translators.put(I18nObjectType.DISPOSITION,    new DispositionTranslator());
        this.translators.put(I18nObjectType.FIELD_VIEW,     new FieldViewTranslator());
        this.translators.put(I18nObjectType.REASON_CODE,    new ReasonCodeTranslator());
        this.translators.put(I18nObjectType.SKILL,          new SkillTranslator());
        this.translators.put(I18nObjectType.SPEED_DIAL,     new SpeedDialTranslator());
    }
    
    public Collection<ConfigTranslationValue> getConfigurationTranslations(I18nObjectType objectType) {
        ITranslator<?> translator = this.translators.get(objectType);
        // A type without a registered translator gives an empty immutable list rather than null or
        // an error.
        return translator == null ? Collections.<ConfigTranslationValue>emptyList() : translator.getConfigTranslationValues();
    }
    
    /**
     * getObjects supplies the objects and getConfigTranslationValues turns them into entries; the
     * bound guarantees that every object has a Long id and a name.
     */
    interface ITranslator<T extends NamedIdObject<Long>> {
        public Collection<T> getObjects();
        public Collection<ConfigTranslationValue> getConfigTranslationValues();
    }
    
    /**
     * Gives exactly one NAME entry per object, with the object's current name as the text.
     */
    private abstract class NameTranslator<T extends NamedIdObject<Long>> implements ITranslator<T> {
        
        private final I18nObjectType objectType;
        
        protected NameTranslator(I18nObjectType objectType) {
            this.objectType = objectType;
        }
        
        @Override
        public Collection<ConfigTranslationValue> getConfigTranslationValues() {
            
            Collection<ConfigTranslationValue> result = new ArrayList<ConfigTranslationValue>();
            
            // getObjects() runs on each call, so the result reflects the cache at that moment; for
            // example, three cached campaigns give three entries.
            for(T value : this.getObjects()) {
                // The first argument is null for every entry built here.
                result.add(new ConfigTranslationValue(null, 
                                new ObjectTextKey(this.objectType, I18nObjectField.NAME, value.getId()),
                                value.getName()));
            }
            
            return result;
        }
    }
    
    private class CampaignTranslator extends NameTranslator<PDCampaignValue> {
        
        CampaignTranslator() {
            super(I18nObjectType.CAMPAIGN);
        }

        @Override
        public Collection<PDCampaignValue> getObjects() {
            return ccs.getObjectsManager().getCache().getCampaigns().getValues();
        }
    }
    
    /**
     * Contact fields come from the CRM field cache.
     */
    private class ContactFieldTranslator extends NameTranslator<CRMFieldInfoLight> {
        
        ContactFieldTranslator() {
            super(I18nObjectType.CONTACT_FIELD);
        }

        @Override
        public Collection<CRMFieldInfoLight> getObjects() {
            return ccs.getObjectsManager().getCache().getCRMFields().getValues();
        }
    }
    
    /**
     * Collects field views from two sources instead of one cache list.
     */
    private class FieldViewTranslator extends NameTranslator<FieldViewFullValue> {
        
        FieldViewTranslator() {
            super(I18nObjectType.FIELD_VIEW);
        }

        @Override
        public Collection<FieldViewFullValue> getObjects() {
            // Nothing is deduplicated, so a field view reachable from several profiles appears
            // once per profile.
            Collection<FieldViewFullValue> result = new ArrayList<FieldViewFullValue>();
            
            // User profiles are read first, so their field views come before those of dial
            // profiles in the result.
            for(UserProfileFullValue value : ccs.getObjectsManager().getCache().getUserProfiles().getValues()) {
                result.addAll(value.getFieldViews().getValues());
            }
            
            // Dial profiles come from the cache's profile list.
            Collection<DialProfileFullValue> cp = ccs.getObjectsManager().getCache().getProfiles().getValues();
            for(DialProfileFullValue value : cp) {
                result.addAll(value.getFieldViews().getValues());
            }
            
            return result;
        }
    }
    
    private class ReasonCodeTranslator extends NameTranslator<ReasonCodeLightValue> {
        
        ReasonCodeTranslator() {
            super(I18nObjectType.REASON_CODE);
        }

        @Override
        public Collection<ReasonCodeLightValue> getObjects() {
            return ccs.getObjectsManager().getCache().getReasonCodes().getValues();
        }
    }
    
    /**
     * Skills are the cached skill values, typed as user groups.
     */
    private class SkillTranslator extends NameTranslator<UserGroupFullValue> {
        
        SkillTranslator() {
            super(I18nObjectType.SKILL);
        }

        @Override
        public Collection<UserGroupFullValue> getObjects() {
            return ccs.getObjectsManager().getCache().getSkills().getValues();
        }
    }
    
    private class SpeedDialTranslator extends NameTranslator<SpeedDialAdapter> {
        
        SpeedDialTranslator() {
            super(I18nObjectType.SPEED_DIAL);
        }

        @Override
        public Collection<SpeedDialAdapter> getObjects() {
            return ccs.getObjectsManager().getCache().getSpeedDials().getValues();
        }
    }
    
    /**
     * Gives two entries per connector, NAME then DESCRIPTION; for example, two connectors give
     * four values.
     */
    private class ConnectorTranslator implements ITranslator<ConnectorLightValue> {

        @Override
        public Collection<ConfigTranslationValue> getConfigTranslationValues() {

            Collection<ConfigTranslationValue> result = new ArrayList<ConfigTranslationValue>();
            
            for(ConnectorLightValue value : this.getObjects()) {
                result.add(new ConfigTranslationValue(null, 
                                new ObjectTextKey(I18nObjectType.CONNECTOR, I18nObjectField.NAME, value.getId()),
                                value.getName()));
                result.add(new ConfigTranslationValue(null, 
                                new ObjectTextKey(I18nObjectType.CONNECTOR, I18nObjectField.DESCRIPTION, value.getId()),
                                value.getDescription() == null ? "" : value.getDescription()));
            }
            
            return result;
        }

        @Override
        public Collection<ConnectorLightValue> getObjects() {
            return ccs.getObjectsManager().getCache().getConnectors().getValues();
        }
        
    }
    
    /**
     * Same pattern as connectors: NAME and DESCRIPTION entries for each cached disposition, in
     * that order.
     */
    private class DispositionTranslator implements ITranslator<PDDispositionFullValue> {

        @Override
        public Collection<ConfigTranslationValue> getConfigTranslationValues() {

            Collection<ConfigTranslationValue> result = new ArrayList<ConfigTranslationValue>();
            
            for(PDDispositionFullValue value : this.getObjects()) {
                result.add(new ConfigTranslationValue(null, 
                                new ObjectTextKey(I18nObjectType.DISPOSITION, I18nObjectField.NAME, value.getId()),
                                value.getName()));
                result.add(new ConfigTranslationValue(null, 
                                new ObjectTextKey(I18nObjectType.DISPOSITION, I18nObjectField.DESCRIPTION, value.getId()),
                                value.getDescription() == null ? "" : value.getDescription()));
            }
            
            return result;
        }

        @Override
        public Collection<PDDispositionFullValue> getObjects() {
            return ccs.getObjectsManager().getCache().getDispositions().getValues();
        }
        
    }
}
