package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}SkillList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}EmployeeList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}OrganizationList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}GroupList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}DataSourceList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}RoleList" minOccurs="0"/>
 *         &lt;element ref="{}SiteID" minOccurs="0"/>
 *         &lt;element ref="{}QMServerName" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="site_type" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"skillList", "employeeList", "organizationList", "groupList", "dataSourceList", "roleList", "siteID", "qmServerName"})
@XmlRootElement(name = "root")
public class Root {

	// The five list fields follow schema elements that may repeat, and propOrder fixes their
	// output order whatever order items are added in.
	@XmlElement(name = "SkillList")
	protected List<SkillList> skillList;
	@XmlElement(name = "EmployeeList")
	protected List<EmployeeList> employeeList;
	@XmlElement(name = "OrganizationList")
	protected List<OrganizationList> organizationList;
	@XmlElement(name = "GroupList")
	protected List<GroupList> groupList;
	@XmlElement(name = "DataSourceList")
	protected List<DataSourceList> dataSourceList;
	// RoleList occurs at most once, so it is a single nullable reference, not a list.
	@XmlElement(name = "RoleList")
	protected RoleList roleList;
	@XmlElement(name = "SiteID")
	protected String siteID;
	@XmlElement(name = "QMServerName")
	protected String qmServerName;
	// Attributes are not part of propOrder; site_type and version are written on the root element
	// itself and are left out when null.
	@XmlAttribute(name = "site_type")
	@XmlSchemaType(name = "anySimpleType")
	protected String siteType;
	@XmlAttribute(name = "version")
	@XmlSchemaType(name = "anySimpleType")
	protected String version;

	/**
	 * Gets the value of the skillList property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the skillList property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSkillList().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SkillList }
	 */
	public List<SkillList> getSkillList() {
		// Each list getter creates its list lazily, so it never returns null; elements absent from
		// the input give an empty list.
		if (skillList == null) {
			skillList = new ArrayList<>();
		}
		// A live reference; changing it changes what marshal writes.
		return this.skillList;
	}

	/**
	 * Gets the value of the employeeList property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the employeeList property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getEmployeeList().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EmployeeList }
	 */
	public List<EmployeeList> getEmployeeList() {
		// Same lazy creation as the other lists; an empty list writes no EmployeeList elements.
		if (employeeList == null) {
			employeeList = new ArrayList<>();
		}
		return this.employeeList;
	}

	/**
	 * Gets the value of the organizationList property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the organizationList property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getOrganizationList().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OrganizationList }
	 */
	public List<OrganizationList> getOrganizationList() {
		// Lazily created and never null once read.
		if (organizationList == null) {
			organizationList = new ArrayList<>();
		}
		return this.organizationList;
	}

	/**
	 * Gets the value of the groupList property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the groupList property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getGroupList().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link GroupList }
	 */
	public List<GroupList> getGroupList() {
		// Lazily created and never null once read.
		if (groupList == null) {
			groupList = new ArrayList<>();
		}
		return this.groupList;
	}

	/**
	 * Gets the value of the dataSourceList property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the dataSourceList property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getDataSourceList().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link DataSourceList }
	 */
	public List<DataSourceList> getDataSourceList() {
		// Lazily created and never null once read.
		if (dataSourceList == null) {
			dataSourceList = new ArrayList<>();
		}
		return this.dataSourceList;
	}

	/**
	 * Gets the value of the roleList property.
	 *
	 * @return possible object is
	 * {@link RoleList }
	 */
	public RoleList getRoleList() {
		// May be null when the input has no RoleList element.
		return roleList;
	}

	/**
	 * Sets the value of the roleList property.
	 *
	 * @param value allowed object is
	 *              {@link RoleList }
	 */
	public void setRoleList(RoleList value) {
		this.roleList = value;
	}

	/**
	 * Gets the value of the siteID property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getSiteID() {
		return siteID;
	}

	/**
	 * Sets the value of the siteID property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setSiteID(String value) {
		this.siteID = value;
	}

	/**
	 * Gets the value of the qmServerName property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getQMServerName() {
		// The accessor uses QM in upper case while the field does not; JAXB binds through the
		// field, so renaming the method does not change the XML.
		return qmServerName;
	}

	/**
	 * Sets the value of the qmServerName property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setQMServerName(String value) {
		this.qmServerName = value;
	}

	/**
	 * Gets the value of the siteType property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getSiteType() {
		return siteType;
	}

	/**
	 * Sets the value of the siteType property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setSiteType(String value) {
		this.siteType = value;
	}

	/**
	 * Gets the value of the version property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
