/*
 * Maps per-user heartbeat settings to the user_heartbeat_config table. A row holds a generated id,
 * a lazy link to its user through user_cust_fk, a pong timeout in milliseconds, a flag for whether
 * to check pongs, and a flag for whether the configuration has high priority. All fields use
 * wrapper types, so each setting can be null when unset. The class only holds values and applies
 * no rules or defaults.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.GenericGenerator;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="user_heartbeat_config")
public class UserHeartbeatConfig implements Serializable {

    private Long id;
    private User user;
    private Long heartbeatPongTimeoutMSec;
    private Boolean checkHeartbeatPong;
    private Boolean vccConfigHasHighPriority;

    public UserHeartbeatConfig() {
    }

    /**
     * The id is assigned by the custom generator strategy named here through GenericGenerator when
     * the row is first persisted, so it stays null until then.
     */
    @Id
    @GeneratedValue(generator="five9")
    @GenericGenerator(name="five9",strategy="com.syratec.datamodel.EntityIdentifierGenerator")
    @Column(name="id",nullable=false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The relation is many-to-one and the join column is nullable, so several config rows may
     * point at one user, and a row may exist without a user.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="user_cust_fk")
    @ForeignKey(name="heartbeat_config_user_cust")
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Column(name="heartbeat_pong_timeout_msec")
    public Long getHeartbeatPongTimeoutMSec() {
        return heartbeatPongTimeoutMSec;
    }

    public void setHeartbeatPongTimeoutMSec(Long heartbeatPongTimeoutMSec) {
        this.heartbeatPongTimeoutMSec = heartbeatPongTimeoutMSec;
    }
    
    @Column(name="check_heartbeat_pong")
    public Boolean getCheckHeartbeatPong() {
        return checkHeartbeatPong;
    }

    public void setCheckHeartbeatPong(Boolean checkHeartbeatPong) {
        this.checkHeartbeatPong = checkHeartbeatPong;
    }

    @Column(name="vcc_conf_high_priority")
    public Boolean getVccConfigHasHighPriority() {
        return vccConfigHasHighPriority;
    }

    public void setVccConfigHasHighPriority(Boolean vccConfigHasHighPriority) {
        this.vccConfigHasHighPriority = vccConfigHasHighPriority;
    }
}
