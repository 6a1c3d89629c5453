/*
 * Named object that also exposes a meta name, an identifier kept apart from the display name.
 */
package com.syratec.logging;

import com.syratec.inf.interfaces.NamedObject;

public interface MetaElement extends NamedObject {

    String getMetaName();

}
