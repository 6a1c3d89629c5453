/*
 * Marker annotation with no elements, applied as a bare @SkipValueMapping.
 */
package com.syratec.datamodel;

public @interface SkipValueMapping {

}
