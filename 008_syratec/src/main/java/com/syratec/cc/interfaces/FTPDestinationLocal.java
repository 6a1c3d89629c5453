/*
 * Local entity view of one FTP destination, keyed by a Long id and exposing its value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.FTPDestinationValue;

public interface FTPDestinationLocal extends EntityLocal<Long> {
    Long getId();

    FTPDestinationValue getFTPDestinationValue();
    void setFTPDestinationValue(FTPDestinationValue value);

}
