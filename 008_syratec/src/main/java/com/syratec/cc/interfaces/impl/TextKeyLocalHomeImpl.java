/*
 * Stores translatable text keys and their per-locale translations, tied either to a configuration
 * object (object type, field and id) or to an application key. Creation builds a TextKey, attaches
 * one Translation per locale entry through createTranslation and persists the key. Updates change
 * existing translations in place and add any missing locales. The two remove methods open and
 * commit their own transaction on the current session, delete translations before their keys, and
 * roll back and rethrow on any runtime exception.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.I18nObjectField;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.TextKeyConfigValue;
import com.syratec.cc.interfaces.TextKeyLocal;
import com.syratec.cc.interfaces.TextKeyLocalHome;
import com.syratec.datamodel.entities.customer.DomainSettings;
import com.syratec.datamodel.entities.customer.I18nApp;
import com.syratec.datamodel.entities.customer.Locale;
import com.syratec.datamodel.entities.customer.TextKey;
import com.syratec.datamodel.entities.customer.Translation;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Closure;
import org.apache.commons.collections15.CollectionUtils;
import org.hibernate.Session;

public class TextKeyLocalHomeImpl extends EntityHomeObject<TextKey, TextKeyLocal, TextKeyLocalImpl, Long> implements
		TextKeyLocalHome {

	/**
	 * The result is keyed by object field; if two text keys share a field, the one later in query
	 * order replaces the earlier. No match gives an empty map.
	 */
	public Map<I18nObjectField, TextKeyConfigValue> findTextKeysForConfigObject(long domainId,
			I18nObjectType objectType, long objectId) {
		@SuppressWarnings("unchecked")
		Collection<TextKey> textKeys = getNamedQuery("TextKey.findTextKeysForConfigObject")
				.setParameter("domainId", domainId).setParameter("objectType", objectType)
				.setParameter("objectId", objectId).list();

		Map<I18nObjectField, TextKeyConfigValue> map = new HashMap<I18nObjectField, TextKeyConfigValue>();

		for (TextKey textKey : textKeys) {
			map.put(textKey.getObjectField(), textKey.getTextKeyConfigValue());
		}
		return map;
	}

	/**
	 * Returns null when nothing matches; more than one match makes uniqueResult throw.
	 */
	public TextKeyConfigValue findTextKeyByDomainIdAndObjectTypeAndObjectFieldAndObjectId(long domainId,
			I18nObjectType objectType, I18nObjectField objectField, long objectId) {

		TextKey textKey =
				(TextKey) getNamedQuery("TextKey.findTextKeyByDomainIdAndObjectTypeAndObjectFieldAndObjectId")
						.setParameter("domainId", domainId).setParameter("objectType", objectType)
						.setParameter("objectField", objectField).setParameter("objectId", objectId).uniqueResult();

		return textKey != null ? textKey.getTextKeyConfigValue() : null;
	}

	/**
	 * An existing translation for a listed locale keeps its old text as the previous value and
	 * takes the new one, and that locale is struck from updatedLocales. Every locale left over
	 * gets a new translation with no previous value. Example: a key with translations for locales
	 * 1 and 2 and the map {2:"b", 5:"e"} updates locale 2, adds one for locale 5 and leaves locale
	 * 1 unchanged.
	 */
	public void updateConfigValues(Long textKeyId, Map<Long, String> localesTranslations) {
		final Session session = getCurrentSession();
		final TextKey textKey = (TextKey) session.load(TextKey.class, textKeyId);

		// Copied so that removals made while walking the translations leave the caller's map
		// untouched.
		final Set<Long> updatedLocales = new HashSet<Long>(localesTranslations.keySet());

		CollectionUtils.forAllDo(textKey.getTranslations(), new Closure<Translation>() {
			public void execute(Translation translation) {
				// Each translation is loaded again by id through the session, and the loaded
				// object is the one that gets changed.
				Translation entity = (Translation) session.load(Translation.class, translation.getId());
				Long localeId = entity.getLocale().getId();
				if (updatedLocales.contains(localeId)) {
					entity.setPreviousValue(entity.getValue());
					entity.setValue(localesTranslations.get(localeId));
					updatedLocales.remove(localeId);
				}
			}
		});

		for (Long localId : updatedLocales) {
			createTranslation(session, textKey, localId, null, localesTranslations.get(localId));
		}
		session.persist(textKey);
	}

	/**
	 * Domain settings are attached through session.load, which may hand back a proxy without
	 * reading the row. The returned id is the one the key holds after persist.
	 */
	public long createConfigValues(long domainId, I18nObjectType objectType, I18nObjectField objectField, long objectId,
			Map<Long, String> localesTranslations) {
		Session session = getCurrentSession();

		TextKey textKey = new TextKey();
		textKey.setObjectType(objectType);
		textKey.setObjectField(objectField);
		textKey.setObjectId(objectId);
		textKey.setDomainSettings((DomainSettings) session.load(DomainSettings.class, domainId));

		appendConfigTranslations(session, textKey, localesTranslations);

		session.persist(textKey);
		return textKey.getId();
	}

	/**
	 * In each map entry, the Pair gives the previous value first and the current value second.
	 */
	public long createAppValues(long domainId, long appId, String appKey,
			Map<Long, Pair<String, String>> localesTranslations) {
		Session session = getCurrentSession();

		TextKey textKey = new TextKey();
		textKey.setUiKey(appKey);
		textKey.setApp((I18nApp) session.load(I18nApp.class, appId));
		textKey.setDomainSettings((DomainSettings) session.load(DomainSettings.class, domainId));

		appendAppTranslations(session, textKey, localesTranslations);

		session.persist(textKey);
		return textKey.getId();
	}

	/**
	 * Null or empty object ids return at once, without opening a transaction.
	 */
	public void removeConfigValues(long domainId, I18nObjectType objectType, Collection<Long> objectIds) {
		if ((objectIds != null) && !objectIds.isEmpty()) {
			Session session = getCurrentSession();
			try {
				session.beginTransaction();

				// The query yields ids of matching text keys; both deletes below are bulk
				// statements keyed by those ids.
				@SuppressWarnings("unchecked")
				List<Long> textKeyIds = getNamedQuery("TextKey.deleteTextKeysIdsForConfigObjects")
						.setParameter("domainId", domainId).setParameter("objectType", objectType)
						.setParameterList("objectIds", objectIds).list();
				if ((textKeyIds != null) && !textKeyIds.isEmpty()) {
					// Translations go first so that none is left pointing at a text key that was
					// already removed.
					getNamedQuery("Translation.deleteByTextKeyIds")
							.setParameterList("textKeyIds", textKeyIds).executeUpdate();
					getNamedQuery("TextKey.deleteTextKeysByIds")
							.setParameterList("textKeyIds", textKeyIds).executeUpdate();
				}

				session.getTransaction().commit();
			} catch (RuntimeException e) {
				session.getTransaction().rollback();
				throw e;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void removeAppValues(long domainId, I18nAppName app, Collection<String> appKeys) {
		// One id query runs per app key, and all ids are gathered before deleting, so both bulk
		// deletes work on the full set.
		if ((appKeys != null) && !appKeys.isEmpty()) {
			Session session = getCurrentSession();
			try {
				session.beginTransaction();

				List<Long> textKeyIds = new ArrayList<Long>();
				for (String appKey : appKeys) {
					textKeyIds.addAll((Collection<Long>) getNamedQuery("TextKey.findTextKeysIdsForAppObject")
							.setParameter("appName", app).setParameter("domainId", domainId)
							.setParameter("appKey", appKey).list());
				}

				if ((textKeyIds != null) && !textKeyIds.isEmpty()) {
					getNamedQuery("Translation.deleteByTextKeyIds")
							.setParameterList("textKeyIds", textKeyIds).executeUpdate();
					getNamedQuery("TextKey.deleteTextKeysByIds")
							.setParameterList("textKeyIds", textKeyIds).executeUpdate();
				}
				session.getTransaction().commit();
			} catch (RuntimeException e) {
				session.getTransaction().rollback();
				throw e;
			}
		}
	}

	private static void appendAppTranslations(Session session, TextKey textKey,
			Map<Long, Pair<String, String>> localesTranslations) {
		for (Map.Entry<Long, Pair<String, String>> entry : localesTranslations.entrySet()) {
			createTranslation(session, textKey, entry.getKey(), entry.getValue().first, entry.getValue().second);
		}
	}

	private static void appendConfigTranslations(Session session, TextKey textKey,
			Map<Long, String> localesTranslations) {
		for (Map.Entry<Long, String> entry : localesTranslations.entrySet()) {
			createTranslation(session, textKey, entry.getKey(), null, entry.getValue());
		}
	}

	/**
	 * Links both sides: the translation points at its key and is added to the key's collection.
	 * Nothing here calls persist; each caller persists the key afterwards.
	 */
	private static Translation createTranslation(Session session, TextKey textKey, long localeId, String previousValue,
			String value) {
		Translation translation = new Translation();
		translation.setLocale((Locale) session.load(Locale.class, localeId));
		translation.setValue(value);
		translation.setPreviousValue(previousValue);
		translation.setTextKey(textKey);
		textKey.getTranslations().add(translation);
		return translation;
	}
}
