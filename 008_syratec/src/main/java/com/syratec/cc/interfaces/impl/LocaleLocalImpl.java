/*
 * Exposes a Locale entity's locale id and, on removal, first runs two bulk updates that pass the
 * entity as the old locale and null as the new one, for users and user profiles, then deletes the
 * entity through the base class.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.LocaleLocal;
import com.syratec.datamodel.entities.customer.Locale;
import com.syratec.datamodel.impl.EntityLocalObject;

public class LocaleLocalImpl
	extends EntityLocalObject<Locale, LocaleLocal, Long>
	implements LocaleLocal
{
	public String getLocaleId()
	{
		return getEntity().getLocaleId();
	}

  public void remove()
  {
    // Held in a typed variable so the null bound to newLocale is a Locale.
    Locale newLocale = null;

    getNamedQuery( "User.UPDATE_LOCALE")
            .setParameter("oldLocale", getEntity())
            .setParameter("newLocale", newLocale)
            .executeUpdate();

    getNamedQuery( "UserProfile.UPDATE_USER_LOCALE")
            .setParameter("oldLocale", getEntity())
            .setParameter("newLocale", newLocale)
            .executeUpdate();

    // Runs only after both updates, so no user or profile keeps pointing at the locale being
    // removed.
    super.remove();
  }
}
