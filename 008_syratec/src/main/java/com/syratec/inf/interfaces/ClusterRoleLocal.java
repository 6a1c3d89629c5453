/*
 * EJB local view of a cluster role, exposing id, names, a load-balancing flag and role-membership
 * tests.
 */
package com.syratec.inf.interfaces;

public interface ClusterRoleLocal extends javax.ejb.EJBLocalObject, com.syratec.inf.interfaces.NamedObject {

    Long getId();

    String getName();

    String getShortName();

    boolean getExternalLoadBalanced();

    boolean isOf(ClusterRole clusterRole);

    boolean isOf(ClusterRole clusterRole1, ClusterRole clusterRole2);
}
