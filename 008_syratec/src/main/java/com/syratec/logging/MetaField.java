/*
 * Meta element that can return its backing MetaFieldLocal entity.
 */
package com.syratec.logging;

import com.syratec.logging.interfaces.MetaFieldLocal;

public interface MetaField<T> extends MetaElement {

    MetaFieldLocal getEJBMetaField();

}
