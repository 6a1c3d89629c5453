/*
 * Serializable message type with no fields or methods.
 */
package com.syratec.ha.batchprocessing;

import java.io.Serializable;

public class UpdatePropertiesMsg implements Serializable {
}
