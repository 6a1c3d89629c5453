/*
 * Fixed definition of a predefined field, stored in byte-sized form. Index and sequence order are
 * narrowed by cast, so values outside -128..127 wrap (200 becomes -56). The data type id is read
 * once at construction, so dataType must not be null. Flags are not stored; each getFlags call
 * computes them from the view type and mapped content type through CrmFieldInfoImpl.getFlags with
 * the last argument true.
 */
package com.syratec.inf.crm.structure;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CrmMappedContentType;

public class StaticFieldInfoImpl implements StaticFieldInfo{

    private final String name;
    private final byte index;
    private final byte sequenceOrder;
    private final CrmMappedContentType mappedContentType;
    private final CRMFieldViewType viewType;
    private final byte dataTypeId;
	
    public StaticFieldInfoImpl(String name, int index, int sequenceOrder, CrmMappedContentType mappedContentType, CRMFieldViewType viewType, CRMFieldDataType dataType){
    	this.name = name;
    	this.index = (byte)index;
    	this.sequenceOrder = (byte)sequenceOrder;
    	this.mappedContentType = mappedContentType;
    	this.viewType = viewType;
    	this.dataTypeId = dataType.getId();
    }
    
	@Override
	public long getFlags() {
		return CrmFieldInfoImpl.getFlags(viewType, mappedContentType, true);
	}

	@Override
	public byte getDataTypeId() {
		return dataTypeId;
	}

	@Override
	public byte getIndex() {
		return index;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public byte getSequenceOrder() {
		return sequenceOrder;
	}
	

}
