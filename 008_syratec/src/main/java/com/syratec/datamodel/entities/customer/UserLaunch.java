/*
 * Maps one row of the user_launch table, tying a software name, an integer type and an optional
 * launch time to a required user. Mapping annotations sit on the getters, so persistence reads and
 * writes through them. The user is loaded lazily, and the transient getUserId/setUserId pair lets
 * callers work with the user's id alone.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "user_launch")
@org.hibernate.annotations.Table(appliesTo = "user_launch", indexes = {
        @Index(name = "type_user_software_index", columnNames = {"type", "user_fk", "software_name"}),
        @Index(name = "type_launchtime_index", columnNames = {"type", "launch_time"})}
)
public class UserLaunch implements Serializable {
    private String id;
    private String softwareName;
    private int type;
    private Date launchTime;
    private User user;

    public UserLaunch() {
    }

    public UserLaunch(String id) {
        this.id = id;
    }

    // No generator is declared, so the caller must set the 40-character id before the row is
    // saved, either through the one-argument constructor or through setId.
    @Id
    @Column(name = "id", nullable = false, length = 40, columnDefinition = "CHAR(40) NOT NULL")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "software_name", length = 32)
    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    @Column(name = "type", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Column(name = "launch_time", columnDefinition = "DATETIME DEFAULT NULL")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(Date launchTime) {
        this.launchTime = launchTime;
    }

    // Every launch needs a user, since user_fk is not nullable; the lazy fetch leaves the User
    // unloaded until it is first used.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_fk", nullable = false)
    @ForeignKey(name = "fk_user_launch_user_cust")
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Transient
    public Long getUserId() {
        User relation = getUser();
        return (relation != null ? relation.getId() : null);
    }

    // A non-null id is wrapped in a fresh User that carries only that id, which is enough to fill
    // user_fk. A null id clears the link, and user_fk does not allow that when the row is saved.
    @Transient
    public void setUserId(Long userId) {
        setUser(userId != null ? new User(userId) : null);
    }
}
