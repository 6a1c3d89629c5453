/*
 * Maps the user_cust table onto User125 and adds nothing.
 */
package com.syratec.datamodel.entities.customer;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "user_cust")
public class SatUser125 extends User125 {

}
