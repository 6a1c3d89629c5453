package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * This object specifies the parameter values, including scope and role, for a specific employee (user account). You can associate
 * multiple roles with each employee.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"syncMethod", "userName", "role", "statusCode"})
@XmlRootElement(name = "EmployeeRole")
public class EmployeeRole {

    /**
     * Specifies the operation to perform on the roles.
     */
    @XmlElement(name = "SyncMethod")
    protected SyncMethod syncMethod;

    /**
     * Specifies the user name.
     */
    @XmlElement(name = "UserName", required = true)
    protected String userName;

    /**
     * Specifies the roles of the employee.
     */
    @XmlElement(name = "Role")
    protected List<Role> role;

    /**
     * Status code of the operation.
     */
    @XmlElement(name = "StatusCode")
    protected String statusCode;

    /**
     * Gets the value of the syncMethod property.
     *
     * @return possible object is {@link SyncMethod }
     */
    public SyncMethod getSyncMethod() {
        // Null omits the SyncMethod element; unlike GroupList, this element is optional here.
        return syncMethod;
    }

    /**
     * Sets the value of the syncMethod property.
     *
     * @param value allowed object is {@link SyncMethod }
     */
    public void setSyncMethod(SyncMethod value) {
        // Null removes the SyncMethod element from the marshalled output.
        syncMethod = value;
    }

    /**
     * Gets the value of the userName property.
     *
     * @return possible object is {@link String }
     */
    public String getUserName() {
        // The element is required, yet it is still null on an object built in code until it is
        // set.
        return userName;
    }

    /**
     * Sets the value of the userName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUserName(String value) {
        // Passing null leaves the required UserName element out, which yields XML that does not
        // match the required element.
        userName = value;
    }

    /**
     * Gets the value of the role property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the role property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getRole().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Role }
     */
    public List<Role> getRole() {
        // Lazily created so that an employee with no Role elements gives an empty list; elements
        // are written in list order.
        if (role == null) {
            role = new ArrayList<>();
        }
        return role;
    }

    /**
     * Gets the value of the statusCode property.
     *
     * @return possible object is {@link String }
     */
    public String getStatusCode() {
        // Null when the StatusCode element was absent.
        return statusCode;
    }

    /**
     * Sets the value of the statusCode property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStatusCode(String value) {
        // Null omits the StatusCode element.
        statusCode = value;
    }

    /**
     * <p>
     * A role assigned to the employee, with its name, scopes and ID map.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"name", "scope", "idMap"})
    public static class Role {

        /**
         * Specifies the role name.
         */
        @XmlElement(name = "Name", required = true)
        protected String name;

        /**
         * Specifies the scope of the role.
         */
        @XmlElement(name = "Scope")
        protected List<Scope> scope;

        /**
         * Specifies the IDMap object associated with the Role.
         */
        @XmlElement(name = "IDMap")
        protected IDMap idMap;

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         */
        public String getName() {
            // The element is required but stays null until set, so check it before marshalling.
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value allowed object is {@link String }
         */
        public void setName(String value) {
            // Null leaves the required Name element out of the output.
            name = value;
        }

        /**
         * Gets the value of the scope property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned
         * list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the scope property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getScope().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list {@link Scope }
         */
        public List<Scope> getScope() {
            // Lazily created; an empty list writes no Scope elements at all.
            if (scope == null) {
                scope = new ArrayList<>();
            }
            return scope;
        }

        /**
         * Gets the value of the idMap property.
         *
         * @return possible object is {@link IDMap }
         */
        public IDMap getIDMap() {
            // Null when the role carries no IDMap element.
            return idMap;
        }

        /**
         * Sets the value of the idMap property.
         *
         * @param value allowed object is {@link IDMap }
         */
        public void setIDMap(IDMap value) {
            // Null omits the IDMap element for this role.
            idMap = value;
        }
    }
}
