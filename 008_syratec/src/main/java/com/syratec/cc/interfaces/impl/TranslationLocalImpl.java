/*
 * Local handle for one translation; it declares no members beyond those inherited from
 * EntityLocalObject.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.TranslationLocal;
import com.syratec.datamodel.entities.customer.Translation;
import com.syratec.datamodel.impl.EntityLocalObject;

public class TranslationLocalImpl extends EntityLocalObject<Translation, TranslationLocal, Long> implements TranslationLocal {
	
}
