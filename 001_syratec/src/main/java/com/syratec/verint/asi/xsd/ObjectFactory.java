/*
 * Registry that JAXB consults when it builds a context for this package. The plain create methods
 * return new instances of the bound classes, and the annotated create methods declare small local
 * elements whose content is a single Boolean or String. Each element declaration pairs one of the
 * static QName constants with a value type and a scope class, which ties a local name to the
 * enclosing type it appears in. The class holds no instance state, so one factory can be reused
 * for any number of calls, and it never links objects to one another; building the object tree is
 * left to the caller.
 */
package com.syratec.verint.asi.xsd;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName uses the empty namespace URI, so its element is written and matched unqualified,
     * with no prefix; the local part must match the XML element name exactly, including case, as
     * with reserve1 here.
     */
    private final static QName _SkillClassificationReserve1_QNAME = new QName("", "reserve1");
    private final static QName _SkillClassificationReserve2_QNAME = new QName("", "reserve2");
    private final static QName _SkillClassificationPrimary_QNAME = new QName("", "primary");
    private final static QName _SyncMethodCreate_QNAME = new QName("", "create");
    private final static QName _SyncMethodUpdate_QNAME = new QName("", "update");
    /**
     * The local part keeps its underscores, so the XML element is snapshot_without_delete even
     * though the Java method that uses this constant is camel-cased.
     */
    private final static QName _SyncMethodSnapshotWithoutDelete_QNAME = new QName("", "snapshot_without_delete");
    private final static QName _SyncMethodDelete_QNAME = new QName("", "delete");
    private final static QName _SyncMethodSnapshot_QNAME = new QName("", "snapshot");
    /**
     * These eight names all belong to the Boolean-valued EmployeeFilterType scope; declaring CD2
     * before CD1 is only the order of the static fields and has no effect on how elements are
     * matched.
     */
    private final static QName _EmployeeFilterTypeCD2_QNAME = new QName("", "CD2");
    private final static QName _EmployeeFilterTypeCD1_QNAME = new QName("", "CD1");
    private final static QName _EmployeeFilterTypeCD3_QNAME = new QName("", "CD3");
    private final static QName _EmployeeFilterTypeCHANNEL_QNAME = new QName("", "CHANNEL");
    private final static QName _EmployeeFilterTypeDNIS_QNAME = new QName("", "DNIS");
    private final static QName _EmployeeFilterTypePBXID_QNAME = new QName("", "PBXID");
    private final static QName _EmployeeFilterTypeEXTENSION_QNAME = new QName("", "EXTENSION");
    private final static QName _EmployeeFilterTypeANI_QNAME = new QName("", "ANI");
    /**
     * The Scope names start with a capital letter while the SyncMethod and ContactType names are
     * lower-case; because matching is case-sensitive, an element written as group would not be
     * bound by createScopeGroup.
     */
    private final static QName _ScopeGroup_QNAME = new QName("", "Group");
    private final static QName _ScopeOrganization_QNAME = new QName("", "Organization");
    private final static QName _ScopeCampaign_QNAME = new QName("", "Campaign");
    private final static QName _ContactTypeHomephone_QNAME = new QName("", "homephone");
    private final static QName _ContactTypePhone_QNAME = new QName("", "phone");
    private final static QName _ContactTypeWorkphone_QNAME = new QName("", "workphone");
    private final static QName _ContactTypeMobilephone_QNAME = new QName("", "mobilephone");
    private final static QName _ContactTypePopupaddress_QNAME = new QName("", "popupaddress");
    private final static QName _ContactTypeEmail_QNAME = new QName("", "email");
    /**
     * eLearning keeps its upper-case L, so the Java method createGroupTypeELearning differs in
     * case from the element it declares.
     */
    private final static QName _GroupTypeQm_QNAME = new QName("", "qm");
    private final static QName _GroupTypeELearning_QNAME = new QName("", "eLearning");
    private final static QName _GroupTypeUnknown_QNAME = new QName("", "unknown");

    /**
     * JAXB and callers create the factory through this no-argument constructor; it sets nothing
     * because every method below builds its result from its argument and the static constants
     * alone.
     */
    public ObjectFactory() {
    }

    /**
     * Each plain create method calls the class's no-argument constructor, so repeated calls never
     * return the same object, and nothing is filled in here.
     */
    public EmployeeTimeOff createEmployeeTimeOff() {
        return new EmployeeTimeOff();
    }

    public EmployeeRole createEmployeeRole() {
        return new EmployeeRole();
    }

    public ContactType createContactType() {
        return new ContactType();
    }

    public DataSourceList createDataSourceList() {
        return new DataSourceList();
    }

    public SyncMethod createSyncMethod() {
        return new SyncMethod();
    }

    public DataSource createDataSource() {
        return new DataSource();
    }

    public IDMap createIDMap() {
        return new IDMap();
    }

    public ParentIDMap createParentIDMap() {
        return new ParentIDMap();
    }

    public EmployeeUserProperty createEmployeeUserProperty() {
        return new EmployeeUserProperty();
    }

    public EmployeeJobTitle createEmployeeJobTitle() {
        return new EmployeeJobTitle();
    }

    public GroupList createGroupList() {
        return new GroupList();
    }

    public Group createGroup() {
        return new Group();
    }

    public GroupType createGroupType() {
        return new GroupType();
    }

    public RoleInfo createRoleInfo() {
        return new RoleInfo();
    }

    public WorkPatternAssignment createWorkPatternAssignment() {
        return new WorkPatternAssignment();
    }

    public EffectiveDate createEffectiveDate() {
        return new EffectiveDate();
    }

    public TeamLead createTeamLead() {
        return new TeamLead();
    }

    public SkillAssignment createSkillAssignment() {
        return new SkillAssignment();
    }

    public SkillClassification createSkillClassification() {
        return new SkillClassification();
    }

    public AdditionalInfo createAdditionalInfo() {
        return new AdditionalInfo();
    }

    /**
     * For the classes shown in this package, such as Person and Organization, the new instance has
     * every field null until a setter or list getter is used.
     */
    public Person createPerson() {
        return new Person();
    }

    public PersonAddress createPersonAddress() {
        return new PersonAddress();
    }

    public PersonContact createPersonContact() {
        return new PersonContact();
    }

    public EmployeeDataSource createEmployeeDataSource() {
        return new EmployeeDataSource();
    }

    public EmployeeDataSourceList createEmployeeDataSourceList() {
        return new EmployeeDataSourceList();
    }

    public EmployeeDataSourceInfo createEmployeeDataSourceInfo() {
        return new EmployeeDataSourceInfo();
    }

    /**
     * HoursPerYear is created without any EmployeeTimeOff instance, as the qualified new
     * expression requires of a static nested class; the method name joins the outer and inner
     * names.
     */
    public EmployeeTimeOff.HoursPerYear createEmployeeTimeOffHoursPerYear() {
        return new EmployeeTimeOff.HoursPerYear();
    }

    public EmployeeUserPropertyNameValue createEmployeeUserPropertyNameValue() {
        return new EmployeeUserPropertyNameValue();
    }

    public UserDefine createUserDefine() {
        return new UserDefine();
    }

    public EmployeeWage createEmployeeWage() {
        return new EmployeeWage();
    }

    public EmployeeSupervisor createEmployeeSupervisor() {
        return new EmployeeSupervisor();
    }

    public Key createKey() {
        return new Key();
    }

    /**
     * Role is likewise created on its own; attaching it to an EmployeeRole is left to the caller.
     */
    public EmployeeRole.Role createEmployeeRoleRole() {
        return new EmployeeRole.Role();
    }

    public EmployeeQM createEmployeeQM() {
        return new EmployeeQM();
    }

    public EmployeeCCD createEmployeeCCD() {
        return new EmployeeCCD();
    }

    public EmployeeFilter createEmployeeFilter() {
        return new EmployeeFilter();
    }

    public EmployeeFilterType createEmployeeFilterType() {
        return new EmployeeFilterType();
    }

    public EmployeeGroup createEmployeeGroup() {
        return new EmployeeGroup();
    }

    public EmployeeGroupList createEmployeeGroupList() {
        return new EmployeeGroupList();
    }

    public EmployeeEffectiveDateInfo createEmployeeEffectiveDateInfo() {
        return new EmployeeEffectiveDateInfo();
    }

    public RoleList createRoleList() {
        return new RoleList();
    }

    public OrganizationQM createOrganizationQM() {
        return new OrganizationQM();
    }

    /**
     * An OrganizationList made here starts with no SyncMethod and no Organization entries; both
     * must be supplied before marshalling if those required elements are to appear.
     */
    public OrganizationList createOrganizationList() {
        return new OrganizationList();
    }

    public Organization createOrganization() {
        return new Organization();
    }

    public Employee createEmployee() {
        return new Employee();
    }

    public EmployeeList createEmployeeList() {
        return new EmployeeList();
    }

    public LookupKey createLookupKey() {
        return new LookupKey();
    }

    /**
     * Root is created like any other class here; since the factory never nests objects, building
     * anything under Root is the caller's job.
     */
    public Root createRoot() {
        return new Root();
    }

    public SkillList createSkillList() {
        return new SkillList();
    }

    public Skill createSkill() {
        return new Skill();
    }

    public Scope createScope() {
        return new Scope();
    }

    /**
     * The three SkillClassification declarations wrap a Boolean in a JAXBElement whose scope is
     * SkillClassification, so reserve1 is recognised as a child of that type only; the same name
     * inside another type would need its own declaration. The element name always comes from the
     * shared constant, never from the argument.
     */
    @XmlElementDecl(namespace = "", name = "reserve1", scope = SkillClassification.class)
    public JAXBElement<Boolean> createSkillClassificationReserve1(Boolean value) {
        return new JAXBElement<>(_SkillClassificationReserve1_QNAME, Boolean.class, SkillClassification.class, value);
    }

    @XmlElementDecl(namespace = "", name = "reserve2", scope = SkillClassification.class)
    public JAXBElement<Boolean> createSkillClassificationReserve2(Boolean value) {
        return new JAXBElement<>(_SkillClassificationReserve2_QNAME, Boolean.class, SkillClassification.class, value);
    }

    @XmlElementDecl(namespace = "", name = "primary", scope = SkillClassification.class)
    public JAXBElement<Boolean> createSkillClassificationPrimary(Boolean value) {
        return new JAXBElement<>(_SkillClassificationPrimary_QNAME, Boolean.class, SkillClassification.class, value);
    }

    /**
     * SyncMethod's five declarations carry String rather than Boolean content: create, update,
     * snapshot, snapshot_without_delete and delete each wrap whatever text is passed, so
     * createSyncMethodDelete called with the string x yields an element named delete whose text is
     * x.
     */
    @XmlElementDecl(namespace = "", name = "create", scope = SyncMethod.class)
    public JAXBElement<String> createSyncMethodCreate(String value) {
        return new JAXBElement<>(_SyncMethodCreate_QNAME, String.class, SyncMethod.class, value);
    }

    @XmlElementDecl(namespace = "", name = "update", scope = SyncMethod.class)
    public JAXBElement<String> createSyncMethodUpdate(String value) {
        return new JAXBElement<>(_SyncMethodUpdate_QNAME, String.class, SyncMethod.class, value);
    }

    @XmlElementDecl(namespace = "", name = "snapshot_without_delete", scope = SyncMethod.class)
    public JAXBElement<String> createSyncMethodSnapshotWithoutDelete(String value) {
        return new JAXBElement<>(_SyncMethodSnapshotWithoutDelete_QNAME, String.class, SyncMethod.class, value);
    }

    @XmlElementDecl(namespace = "", name = "delete", scope = SyncMethod.class)
    public JAXBElement<String> createSyncMethodDelete(String value) {
        return new JAXBElement<>(_SyncMethodDelete_QNAME, String.class, SyncMethod.class, value);
    }

    @XmlElementDecl(namespace = "", name = "snapshot", scope = SyncMethod.class)
    public JAXBElement<String> createSyncMethodSnapshot(String value) {
        return new JAXBElement<>(_SyncMethodSnapshot_QNAME, String.class, SyncMethod.class, value);
    }

    /**
     * EmployeeFilterType's eight declarations follow the Boolean pattern; for example,
     * createEmployeeFilterTypeANI(Boolean.TRUE) builds an element named ANI, scoped to
     * EmployeeFilterType, whose value is written as the xs:boolean text true.
     */
    @XmlElementDecl(namespace = "", name = "CD2", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeCD2(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeCD2_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "CD1", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeCD1(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeCD1_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "CD3", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeCD3(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeCD3_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "CHANNEL", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeCHANNEL(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeCHANNEL_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "DNIS", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeDNIS(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeDNIS_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "PBXID", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypePBXID(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypePBXID_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "EXTENSION", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeEXTENSION(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeEXTENSION_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "ANI", scope = EmployeeFilterType.class)
    public JAXBElement<Boolean> createEmployeeFilterTypeANI(Boolean value) {
        return new JAXBElement<>(_EmployeeFilterTypeANI_QNAME, Boolean.class, EmployeeFilterType.class, value);
    }

    /**
     * Scope's three declarations take String content. Organization is also the root element name
     * of the Organization class, but because this declaration is scoped to Scope, an Organization
     * child inside a Scope maps to plain text rather than to an Organization object.
     */
    @XmlElementDecl(namespace = "", name = "Group", scope = Scope.class)
    public JAXBElement<String> createScopeGroup(String value) {
        return new JAXBElement<>(_ScopeGroup_QNAME, String.class, Scope.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Organization", scope = Scope.class)
    public JAXBElement<String> createScopeOrganization(String value) {
        return new JAXBElement<>(_ScopeOrganization_QNAME, String.class, Scope.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Campaign", scope = Scope.class)
    public JAXBElement<String> createScopeCampaign(String value) {
        return new JAXBElement<>(_ScopeCampaign_QNAME, String.class, Scope.class, value);
    }

    /**
     * ContactType's six declarations are Boolean-valued like SkillClassification's; each method
     * differs only in the QName constant it passes, so a new contact kind needs both a new
     * constant and a new annotated method whose name attribute matches that constant's local part.
     */
    @XmlElementDecl(namespace = "", name = "homephone", scope = ContactType.class)
    public JAXBElement<Boolean> createContactTypeHomephone(Boolean value) {
        return new JAXBElement<>(_ContactTypeHomephone_QNAME, Boolean.class, ContactType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "phone", scope = ContactType.class)
    public JAXBElement<Boolean> createContactTypePhone(Boolean value) {
        return new JAXBElement<>(_ContactTypePhone_QNAME, Boolean.class, ContactType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "workphone", scope = ContactType.class)
    public JAXBElement<Boolean> createContactTypeWorkphone(Boolean value) {
        return new JAXBElement<>(_ContactTypeWorkphone_QNAME, Boolean.class, ContactType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "mobilephone", scope = ContactType.class)
    public JAXBElement<Boolean> createContactTypeMobilephone(Boolean value) {
        return new JAXBElement<>(_ContactTypeMobilephone_QNAME, Boolean.class, ContactType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "popupaddress", scope = ContactType.class)
    public JAXBElement<Boolean> createContactTypePopupaddress(Boolean value) {
        return new JAXBElement<>(_ContactTypePopupaddress_QNAME, Boolean.class, ContactType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "email", scope = ContactType.class)
    public JAXBElement<Boolean> createContactTypeEmail(Boolean value) {
        return new JAXBElement<>(_ContactTypeEmail_QNAME, Boolean.class, ContactType.class, value);
    }

    /**
     * GroupType's three declarations complete the set; like every method here they build a new
     * JAXBElement on each call, so changing one returned element's value does not affect another.
     */
    @XmlElementDecl(namespace = "", name = "qm", scope = GroupType.class)
    public JAXBElement<Boolean> createGroupTypeQm(Boolean value) {
        return new JAXBElement<>(_GroupTypeQm_QNAME, Boolean.class, GroupType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "eLearning", scope = GroupType.class)
    public JAXBElement<Boolean> createGroupTypeELearning(Boolean value) {
        return new JAXBElement<>(_GroupTypeELearning_QNAME, Boolean.class, GroupType.class, value);
    }

    /**
     * unknown is an ordinary element name here, declared and matched exactly like qm and
     * eLearning.
     */
    @XmlElementDecl(namespace = "", name = "unknown", scope = GroupType.class)
    public JAXBElement<Boolean> createGroupTypeUnknown(Boolean value) {
        return new JAXBElement<>(_GroupTypeUnknown_QNAME, Boolean.class, GroupType.class, value);
    }
}
