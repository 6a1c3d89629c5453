/*
 * Describes one network endpoint as an address, a port and a media direction, and is used in
 * MediaInformation's netInfo and gwInfo lists.
 */
package com.syratec.nice.imm;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NetworkInformation", propOrder = {"ip", "port", "direction"})
public class NetworkInformation {

    // The required flag only shapes the schema, so both the setter and unmarshalling with no
    // schema set can still leave ip null.
    @XmlElement(required = true)
    protected String ip;
    // Nothing here checks the range, so any integer, including a negative one, is kept as given.
    protected BigInteger port;
    @XmlSchemaType(name = "string")
    protected MediaDirection direction;

    public String getIp() {
        return ip;
    }

    public void setIp(String value) {
        this.ip = value;
    }

    public BigInteger getPort() {
        return port;
    }

    public void setPort(BigInteger value) {
        this.port = value;
    }

    public MediaDirection getDirection() {
        return direction;
    }

    public void setDirection(MediaDirection value) {
        this.direction = value;
    }

}
