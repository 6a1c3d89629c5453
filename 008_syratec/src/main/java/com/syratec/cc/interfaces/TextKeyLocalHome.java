/*
 * Declares lookups and bulk writes for text keys within a domain id: configuration keys are
 * addressed by object type, field and object id, application keys by app name and string key.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.Map;

public interface TextKeyLocalHome extends EntityHome<Long> {

  /**
   * Gathers the keys of every field of one configuration object into a map keyed by field, so one
   * call covers the whole object.
   */
  Map<I18nObjectField, TextKeyConfigValue> findTextKeysForConfigObject(long domainId, I18nObjectType objectType, long objectId);

  TextKeyConfigValue findTextKeyByDomainIdAndObjectTypeAndObjectFieldAndObjectId(long domainId, I18nObjectType objectType, I18nObjectField objectField,
                                                                                 long objectId);

  /**
   * Returns a primitive long, while updateConfigValues takes its id as a boxed Long.
   */
  long createConfigValues(long domainId, I18nObjectType objectType, I18nObjectField objectField, long objectId, Map<Long, String> values);

  void updateConfigValues(Long id, Map<Long, String> values);

  void removeConfigValues(long domainId, I18nObjectType objectType, Collection<Long> ids);

  long createAppValues(long domainId, long appId, String appName, Map<Long, Pair<String, String>> values);

  void removeAppValues(long domainId, I18nAppName appName, Collection<String> keys);
}
