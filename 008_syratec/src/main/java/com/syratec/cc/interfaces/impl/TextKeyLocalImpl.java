/*
 * Local handle for a text key; it adds nothing beyond EntityLocalObject.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.TextKeyLocal;
import com.syratec.datamodel.entities.customer.TextKey;
import com.syratec.datamodel.impl.EntityLocalObject;

public class TextKeyLocalImpl extends EntityLocalObject<TextKey, TextKeyLocal, Long> implements TextKeyLocal {
}
