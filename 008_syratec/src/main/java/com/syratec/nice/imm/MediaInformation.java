package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so the getters and setters play no part in marshalling and the
 * propOrder names must match the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaInformation", propOrder = {"mediaType", "netInfo", "gwInfo", "trunk",
        "uri", "cryptoInfo", "mediaData"})
public class MediaInformation {

    // Written as a plain schema string, so only the MediaType constant names are valid on input.
    @XmlSchemaType(name = "string")
    protected MediaType mediaType;
    protected List<NetworkInformation> netInfo;
    protected List<NetworkInformation> gwInfo;
    protected List<TrunkIdentifier> trunk;
    // Each entry is typed as an anyURI in the schema, but no format is checked on the Java side.
    @XmlSchemaType(name = "anyURI")
    protected List<String> uri;
    protected List<PrivateData> cryptoInfo;
    protected List<SpecificData> mediaData;
	
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType value) {
        this.mediaType = value;
    }

    /**
     * Gets the value of the netInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the netInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNetInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NetworkInformation }
     * 
     * 
     */
    public List<NetworkInformation> getNetInfo() {
        // Lists are created lazily, so a list that was never touched stays null and is left out of
        // the XML, while an empty list that was fetched is also written as no elements.
        if (netInfo == null) {
            netInfo = new ArrayList<NetworkInformation>();
        }
        return this.netInfo;
    }

    /**
     * Gets the value of the gwInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the gwInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGwInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NetworkInformation }
     * 
     * 
     */
    public List<NetworkInformation> getGwInfo() {
        // Same lazy creation as netInfo; calling the getter alone makes a mutable empty list.
        if (gwInfo == null) {
            gwInfo = new ArrayList<NetworkInformation>();
        }
        return this.gwInfo;
    }

    /**
     * Gets the value of the trunk property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trunk property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTrunk().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TrunkIdentifier }
     * 
     * 
     */
    public List<TrunkIdentifier> getTrunk() {
        if (trunk == null) {
            trunk = new ArrayList<TrunkIdentifier>();
        }
        return this.trunk;
    }

    /**
     * Gets the value of the uri property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the uri property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUri().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getUri() {
        // Same lazy creation; the getter never returns null.
        if (uri == null) {
            uri = new ArrayList<String>();
        }
        return this.uri;
    }

    /**
     * Gets the value of the cryptoInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cryptoInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCryptoInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PrivateData }
     * 
     * 
     */
    public List<PrivateData> getCryptoInfo() {
        if (cryptoInfo == null) {
            cryptoInfo = new ArrayList<PrivateData>();
        }
        return this.cryptoInfo;
    }

    /**
     * Gets the value of the mediaData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mediaData property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMediaData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SpecificData }
     * 
     * 
     */
    public List<SpecificData> getMediaData() {
        // Same lazy creation; callers add to the returned list because there is no setter.
        if (mediaData == null) {
            mediaData = new ArrayList<SpecificData>();
        }
        return this.mediaData;
    }

}
