/*
 * Mutable holder of the settings shared by import schedules: id and name, import target, schedule
 * type, the target object, one mode per kind of import operation, the user id and a set of flags.
 * Objects are filled either through the full constructor or through the no-argument constructor
 * followed by setters, and no value is checked or defaulted. toString delegates to a StringFrom
 * built for this class, created lazily through a nested holder class.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.ScheduleType;
import com.syratec.scheduler.info.StringFrom;

import java.util.EnumSet;

class CommonInfo {

    /**
     * Identity of the schedule; both stay null until set.
     */
    Long id;
    String name;

    /**
     * Kind of import this schedule performs, alongside the schedule type used by the scheduler.
     */
    SumAppClasses.SumImportType target;
    ScheduleType type;

    // target object attributes
    Long objectId;
    /**
     * Name and caption of the object identified by objectId.
     */
    String objectName;
    String objectCaption;

    // import modes
    SumAppClasses.CrmAddMode crmAddMode;
    SumAppClasses.CrmUpdMode crmUpdMode;
    SumAppClasses.CrmDelMode crmDelMode;
    SumAppClasses.ListAddMode listAddMode;
    SumAppClasses.ListDelMode listDelMode;
    SumAppClasses.DispUpdMode dispUpdMode;
    SumAppClasses.DncImportMode dncImportMode;

    /**
     * Stored as given; this class does not look the user up.
     */
    Long userId;
    /**
     * May be null; the set is stored and returned by reference, so adding a flag through getFlags
     * changes this object.
     */
    EnumSet<CommonFlags> flags;

    /*************************************************************************
     *
     * String representation
     *
     *************************************************************************/

    @Override
    public String toString() {
        // The first call loads Holder and creates its StringFrom; later calls reuse that instance.
        return Holder.instance.toString(this);
    }

    /*************************************************************************
     *
     * Getters/setters
     *
     *************************************************************************/

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SumAppClasses.SumImportType getTarget() {
        return target;
    }

    public ScheduleType getType() {
        return type;
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectCaption() {
        return objectCaption;
    }

    public SumAppClasses.CrmAddMode getCrmAddMode() {
        return crmAddMode;
    }

    public SumAppClasses.CrmUpdMode getCrmUpdMode() {
        return crmUpdMode;
    }

    public SumAppClasses.CrmDelMode getCrmDelMode() {
        return crmDelMode;
    }

    public SumAppClasses.ListAddMode getListAddMode() {
        return listAddMode;
    }

    public SumAppClasses.ListDelMode getListDelMode() {
        return listDelMode;
    }

    public SumAppClasses.DispUpdMode getDispUpdMode() {
        return dispUpdMode;
    }

    public SumAppClasses.DncImportMode getDncImportMode() {
        return dncImportMode;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public EnumSet<CommonFlags> getFlags() {
        return flags;
    }

    /*************************************************************************
     *
     * Getters/setters
     *
     *************************************************************************/

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTarget(SumAppClasses.SumImportType target) {
        this.target = target;
    }

    public void setType(ScheduleType type) {
        this.type = type;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectCaption(String objectCaption) {
        this.objectCaption = objectCaption;
    }

    public void setCrmAddMode(SumAppClasses.CrmAddMode crmAddMode) {
        this.crmAddMode = crmAddMode;
    }

    public void setCrmUpdMode(SumAppClasses.CrmUpdMode crmUpdMode) {
        this.crmUpdMode = crmUpdMode;
    }

    public void setCrmDelMode(SumAppClasses.CrmDelMode crmDelMode) {
        this.crmDelMode = crmDelMode;
    }

    public void setListAddMode(SumAppClasses.ListAddMode listAddMode) {
        this.listAddMode = listAddMode;
    }

    public void setListDelMode(SumAppClasses.ListDelMode listDelMode) {
        this.listDelMode = listDelMode;
    }

    public void setDispUpdMode(SumAppClasses.DispUpdMode dispUpdMode) {
        this.dispUpdMode = dispUpdMode;
    }

    public void setDncImportMode(SumAppClasses.DncImportMode dncImportMode) {
        this.dncImportMode = dncImportMode;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Keeps the caller's set; later changes the caller makes to it show up here.
     */
    public void setFlags(EnumSet<CommonFlags> flags) {
        this.flags = flags;
    }


    /*************************************************************************
     *
     * Constructors
     *
     *************************************************************************/

    public CommonInfo() {
    }

    /**
     * Assigns all sixteen fields in declaration order without checks, so any argument may be null.
     */
    public CommonInfo(Long id, String name, SumAppClasses.SumImportType target, ScheduleType type, Long objectId, String objectName, String objectCaption, SumAppClasses.CrmAddMode crmAddMode, SumAppClasses.CrmUpdMode crmUpdMode, SumAppClasses.CrmDelMode crmDelMode, SumAppClasses.ListAddMode listAddMode, SumAppClasses.ListDelMode listDelMode, SumAppClasses.DispUpdMode dispUpdMode, SumAppClasses.DncImportMode dncImportMode, Long userId, EnumSet<CommonFlags> flags) {
        this.id = id;
        this.name = name;
        this.target = target;
        this.type = type;

        this.objectId = objectId;
        this.objectName = objectName;
        this.objectCaption = objectCaption;

        this.crmAddMode = crmAddMode;
        this.crmUpdMode = crmUpdMode;
        this.crmDelMode = crmDelMode;
        this.listAddMode = listAddMode;
        this.listDelMode = listDelMode;
        this.dispUpdMode = dispUpdMode;
        this.dncImportMode = dncImportMode;

        this.userId = userId;
        this.flags = flags;
    }

    /*************************************************************************
     *
     * Holder
     *
     *************************************************************************/

    private static class Holder {

        /**
         * Class initialization of Holder runs on the first toString, and the JVM runs it at most
         * once even when several threads call toString together.
         */
        private static final StringFrom<CommonInfo> instance = new StringFrom<>(CommonInfo.class);

    }
}
