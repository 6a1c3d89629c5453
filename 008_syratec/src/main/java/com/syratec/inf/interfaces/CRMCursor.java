package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Position reached by a paged lookup; passed back to get the next page. Each kind of lookup has
 * its own kind of cursor.
 */
public interface CRMCursor extends Serializable {
}
