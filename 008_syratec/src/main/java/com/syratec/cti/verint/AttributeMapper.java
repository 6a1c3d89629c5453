/*
 * Maps a CtiBusinessData name to the matching ris Attribute.
 */
package com.syratec.cti.verint;

import com.syratec.cti.verint.ris.Attribute;
import com.syratec.nice.cti.CtiBusinessData;

public interface AttributeMapper {

    Attribute fromNiceBusinessData(CtiBusinessData.Name attribute);

}
