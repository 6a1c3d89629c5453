/*
 * Reads and writes per-locale translations for configuration objects and application keys within a
 * domain. The finders run named queries and turn each Translation into a config or app value
 * object. The two update methods take a diff map and, entry by entry, change the matching
 * translation or create what is missing. Config updates go entirely through the text-key home for
 * this partition. App updates change a found translation directly and use that home only to create
 * new keys.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AppTranslationValue;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.TextKeyConfigValue;
import com.syratec.cc.interfaces.TextKeyLocalHome;
import com.syratec.cc.interfaces.TextKeyUtil;
import com.syratec.cc.interfaces.TranslationLocal;
import com.syratec.cc.interfaces.TranslationLocalHome;
import com.syratec.datamodel.entities.customer.Locale;
import com.syratec.datamodel.entities.customer.TextKey;
import com.syratec.datamodel.entities.customer.Translation;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.i18n.ObjectTextKey;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class TranslationLocalHomeImpl extends EntityHomeObject<Translation, TranslationLocal, TranslationLocalImpl, Long>
		implements TranslationLocalHome {

	/**
	 * No match gives an empty collection.
	 */
	@SuppressWarnings("unchecked")
	public Collection<ConfigTranslationValue> findConfigTranslationsByLocaleDomainIds(long domainId, long localeId) {
		Collection<ConfigTranslationValue> values = new ArrayList<ConfigTranslationValue>();
		Collection<Translation> translations = getNamedQuery("Translation.findConfigByLocaleIdDomainId")
				.setParameter("domainId", domainId).setParameter("localeId", localeId).list();
		for (Translation locale : translations) {
			values.add(locale.getConfigTranslationValue());
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<ConfigTranslationValue> findConfigTranslationsByLocaleDomainIdsObjectTypes(long domainId,
			long localeId, Set<I18nObjectType> objectTypes) {
		// A set of enum values whose size equals the number of constants holds every constant, so
		// the unfiltered query is used instead of passing the full list.
		if (I18nObjectType.values().length==objectTypes.size()) {
			return findConfigTranslationsByLocaleDomainIds(domainId, localeId);
		} else {

			Collection<Translation> translations = getNamedQuery("Translation.findConfigByLocaleIdDomainIdObjectTypes")
					.setParameter("domainId", domainId).setParameter("localeId", localeId)
					.setParameterList("objectTypes", objectTypes).list();
			Collection<ConfigTranslationValue> values = new ArrayList<ConfigTranslationValue>(translations.size());
			for (Translation locale : translations) {
				values.add(locale.getConfigTranslationValue());
			}
			return values;
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<AppTranslationValue> findAppTranslationsByLocaleDomainIds(long domainId, I18nAppName appName,
			long localeId) {
		Collection<AppTranslationValue> values = new ArrayList<AppTranslationValue>();
		Collection<Translation> translations = getNamedQuery("Translation.findAppByLocaleIdDomainId")
				.setParameter("appName", appName).setParameter("domainId", domainId).setParameter("localeId", localeId)
				.list();
		for (Translation locale : translations) {
			values.add(locale.getAppTranslationValue());
		}
		return values;
	}

	/**
	 * The locale and text key are set by reference through session.load, and no previous value is
	 * set. The returned id is the one the translation holds after persist.
	 */
	public long create(long textKeyId, long localeId, String value) {
		Translation translation = new Translation();
		translation.setValue(value);
		translation.setLocale((Locale) getCurrentSession().load(Locale.class, localeId));
		translation.setTextKey((TextKey) getCurrentSession().load(TextKey.class, textKeyId));
		getCurrentSession().persist(translation);
		return translation.getId();
	}

	/**
	 * Each diff entry touches one locale. For an existing text key, updateConfigValues replaces or
	 * adds its translation for localeId; a missing key is created with that single translation.
	 * Example: the entry key→"Hallo" with locale 3 passes the map {3:"Hallo"} on either path.
	 */
	public void updateConfigObjects(long domainId, long localeId, Map<ObjectTextKey, String> diff) {
		TextKeyLocalHome textKeyLocalHome = TextKeyUtil.getLocalHome(getPartitionId());
		for (Map.Entry<ObjectTextKey, String> entry : diff.entrySet()) {
			ObjectTextKey objectTextKey = entry.getKey();
			TextKeyConfigValue textKeyValue =
					textKeyLocalHome.findTextKeyByDomainIdAndObjectTypeAndObjectFieldAndObjectId(domainId, objectTextKey.getObjectType(), objectTextKey.getObjectField(),
							objectTextKey.getObjectId());
			if (textKeyValue != null) {
				textKeyLocalHome.updateConfigValues(textKeyValue.getId(), Collections.singletonMap(localeId, entry.getValue()));
			} else {
				textKeyLocalHome.createConfigValues(domainId, objectTextKey.getObjectType(), objectTextKey.getObjectField(), objectTextKey.getObjectId(),
						Collections.singletonMap(localeId, entry.getValue()));
			}
		}
	}

	/**
	 * A found translation is changed in place, with the Pair's first element stored as the
	 * previous value and the second as the value; no persist call follows. Otherwise a new text
	 * key for the app key is created, carrying one translation for this locale.
	 */
	public void updateAppTranslations(long domainId, I18nAppName appName, long localeId, Map<String, Pair<String, String>> diff) {
		for (Map.Entry<String, Pair<String, String>> entry : diff.entrySet()) {
			Translation translation = (Translation) getNamedQuery("Translation.findAppByLocaleIdDomainIdAppkey")
					.setParameter("domainId", domainId).setParameter("localeId", localeId).setParameter("appName", appName)
					.setParameter("appKey", entry.getKey()).uniqueResult();
			if (translation != null) {
				translation.setPreviousValue(entry.getValue().first);
				translation.setValue(entry.getValue().second);
			} else {
				TextKeyLocalHome textKeyLocalHome = TextKeyUtil.getLocalHome(getPartitionId());
				textKeyLocalHome.createAppValues(domainId, appName.getId(), entry.getKey(), Collections.singletonMap(localeId, entry.getValue()));
			}
		}
	}
}
