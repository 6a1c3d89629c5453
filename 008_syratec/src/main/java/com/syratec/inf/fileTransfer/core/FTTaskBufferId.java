package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

/**
 * Identifies a task buffer: where its tasks come from (access type), what it groups (a domain, a
 * campaign or a transfer line), the id of that group, the name of the group and the domain it
 * belongs to. The name is part of the identity: a buffer of a renamed campaign is another buffer.
 * <p>
 * A file request buffer is keyed by its transfer credentials and domain (see
 * {@link #getDBFileRequest(FTCredentials, Long)}): its id holds the database ids of the credentials
 * rows it serves, and every id built for equal credentials of the same domain finds that buffer.
 */
public class FTTaskBufferId implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Where the tasks of the buffer are kept.
	 */
	public enum AccessType {
		MEMORY,
		DB_RECORDINGS,
		DB_TRANSCRIPTS,
		DB_FILE_REQUEST,
		DB_FILE_REQUEST_BDC
	}

	/**
	 * What the buffer groups.
	 */
	public enum GroupType {
		DOMAIN,
		CAMPAIGN,
		FTLINE
	}

	private final AccessType accessType;
	private final GroupType groupType;
	private final Object id;
	/**
	 * Not final, yet part of equals and hashCode: renaming an id used as a map key makes it
	 * unfindable in that map.
	 */
	private String name;
	private final Long domainId;
	/** Set for file request buffers only, which are keyed by them instead of the id. */
	private final FTCredentials credentials;

	private FTTaskBufferId(AccessType accessType, GroupType groupType, Object id, String name, Long domainId,
			FTCredentials credentials) {
		this.accessType = accessType;
		this.groupType = groupType;
		this.id = id;
		this.name = name;
		this.domainId = domainId;
		this.credentials = credentials;
	}

	public FTTaskBufferId(AccessType accessType, GroupType groupType, Object id, String name, Long domainId) {
		this(accessType, groupType, id, name, domainId, null);
	}

	public FTTaskBufferId(AccessType accessType, GroupType groupType, Object id, String name) {
		this(accessType, groupType, id, name, null, null);
	}

	public FTTaskBufferId(AccessType accessType, GroupType groupType, Object id, Long domainId) {
		this(accessType, groupType, id, null, domainId, null);
	}

	/**
	 * The file request buffer of the domain for the given credentials; its id is the database id of
	 * the credentials.
	 */
	public static FTTaskBufferId getDBFileRequest(FTCredentials credentials, Long domainId) {
		// The id here is a single Long, while the other variant holds a Set. Both still compare
		// equal for equal credentials and domain, because both have a null name.
		return new FTTaskBufferId(AccessType.DB_FILE_REQUEST, GroupType.FTLINE, credentials.getId(), null, domainId,
				credentials);
	}

	/**
	 * The file request buffer of the domain for the given credentials, serving every credentials row
	 * of the slice (rows that hold equal credentials).
	 */
	public static FTTaskBufferId getDBFileRequest(FTCredentials credentials, Long domainId, Set<Long> credentialIds) {
		return new FTTaskBufferId(AccessType.DB_FILE_REQUEST, GroupType.FTLINE, credentialIds, null, domainId,
				credentials);
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public GroupType getGroupType() {
		return groupType;
	}

	/**
	 * @return the id of the group: a Long, a collection of credentials ids, the credentials of a
	 *         memory line or the replication buffer id of a BDC buffer
	 */
	public Object getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getDomainId() {
		return domainId;
	}

	/**
	 * File request buffers compare by credentials instead of id, so ids with different credential
	 * id sets for equal credentials are equal.
	 */
	private Object key() {
		return credentials != null ? credentials : id;
	}

	@Override
	public int hashCode() {
		// Uses key(), like equals, so equal ids hash alike.
		return Objects.hash(accessType, groupType, key(), name, domainId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so a subclass instance never equals a plain id.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FTTaskBufferId other = (FTTaskBufferId) obj;
		return accessType == other.accessType && groupType == other.groupType && Objects.equals(key(), other.key())
				&& Objects.equals(name, other.name) && Objects.equals(domainId, other.domainId);
	}

	@Override
	public String toString() {
		// Prints the id, although the credentials decide equality for file request buffers.
		return "FTTaskBufferId[" + accessType + "/" + groupType + ", id=" + id + ", name=" + name + ", domain#"
				+ domainId + "]";
	}
}
