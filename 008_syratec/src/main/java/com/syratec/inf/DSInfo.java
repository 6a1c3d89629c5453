package com.syratec.inf;

import java.io.Serializable;
import java.util.Objects;

/**
 * The data sources of a partition: the primary one, the alternative one and the data center that
 * serves the alternative one, together with the data center of the host that built the value.
 * Which name applies is left to the reader (see ReplicationUtils).
 */
public class DSInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String dsName;
	private final String altDsName;
	private final Long thisDcId;
	private final Long altDcId;

	/**
	 * Only the primary name is set; the alternative name and both data centers stay null.
	 */
	public DSInfo(String dsName) {
		this(dsName, null, null, null);
	}

	public DSInfo(String dsName, String altDsName, Long thisDcId, Long altDcId) {
		this.dsName = dsName;
		this.altDsName = altDsName;
		this.thisDcId = thisDcId;
		this.altDcId = altDcId;
	}

	public String getDsName() {
		return dsName;
	}

	public String getAltDsName() {
		return altDsName;
	}

	public Long getThisDcId() {
		return thisDcId;
	}

	public Long getAltDcId() {
		return altDcId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DSInfo)) {
			return false;
		}
		DSInfo other = (DSInfo) o;
		// All four fields count, so values for one data source built on hosts in different data
		// centers are unequal.
		return Objects.equals(dsName, other.dsName) && Objects.equals(altDsName, other.altDsName)
				&& Objects.equals(thisDcId, other.thisDcId) && Objects.equals(altDcId, other.altDcId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dsName, altDsName, thisDcId, altDcId);
	}

	@Override
	public String toString() {
		return "DSInfo[dsName=" + dsName + ", altDsName=" + altDsName + ", thisDcId=" + thisDcId + ", altDcId=" + altDcId + "]";
	}
}
