/*
 * Stand-in for java.security.acl.Group, which left the JDK in Java 14: no registry serves it. The
 * JAAS login modules of the application server library (org.jboss.security.auth.spi) and of this
 * project still name it for the role sets of a subject. It is compiled into java.base with
 * --patch-module java.base=<this folder> and opened to the class path with
 * --add-exports java.base/java.security.acl=ALL-UNNAMED (see the README).
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A group of principals (here: the roles of a subject), itself a principal.
 */
public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
