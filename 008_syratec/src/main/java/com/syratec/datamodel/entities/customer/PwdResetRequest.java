/*
 * Maps a password-reset request: a request hash and an expiration time, keyed to one user. The
 * primary key is the user's own id, so the table holds at most one request per user. The named
 * query finds a request by its hash within one domain.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name="pwd_reset_request")
@NamedQueries(
        {
                // Joins through the user association, so a hash matches only when the owning
                // user's domainId equals :domainId. The same hash under another domain returns no
                // row.
                @NamedQuery(
                        name = PwdResetRequest.FIND_BY_REQUEST_HASH_DOMAINID,
                        query = "SELECT o FROM PwdResetRequest o WHERE o.requestHash = :hash AND " +
                                "o.user.domainId = :domainId"
                )
        }
)
public class PwdResetRequest implements Serializable {

    public static final String FIND_BY_REQUEST_HASH_DOMAINID = "PwdResetRequest.findByRequestHashDomainId";

	private Long id;
    private User user;
	private String requestHash;
	private long expirationTime;

    @Column(name="id", nullable=false)
    @Id
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	// MapsId takes this entity's id from the associated user, so the user must be set before
	// persisting. The id column is both the primary key and the foreign key.
	@MapsId
	@ManyToOne(fetch= FetchType.LAZY)
	@JoinColumn(name="id")
    @ForeignKey(name = "fk_pwd_reset_request_user_cust")
	public User getUser() {
		return this.user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Column(name="request_hash", nullable=false)
	@Index(name="request_hash_index")
	public String getRequestHash() {
		return this.requestHash;
	}

	public void setRequestHash(String requestHash) {
		this.requestHash = requestHash;
	}

	@Column(name="expiration_time", nullable=false)
	@Index(name="expiration_time_index")
	public long getExpirationTime() {
		return this.expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
}
