package com.syratec.scheduler;

import com.syratec.util.DocManager;
import com.syratec.util.ModifyDataException;
import com.syratec.util.ObtainDataException;
import com.syratec.util.ParseDataException;

import org.jboss.logging.Logger;

/**
 * Basic application data convertor using an XML representation.
 *
 * @param <AppAuxEntity> application's aux entity class
 * @param <AppTask> application's task class
 * @param <AppSchedule> application's schedule class
 */
public abstract class XmlAppConvertor
        <AppAuxEntity extends BaseAppClasses.BaseAppAuxEntity,
        AppTask extends BaseAppClasses.BaseAppTask<AppAuxEntity>,
        AppSchedule extends BaseAppClasses.BaseAppSchedule<AppAuxEntity, AppTask>>
        extends BaseAppConvertor<AppAuxEntity, AppTask, AppSchedule> {

    /**
     * These root tag names are used both when parsing incoming XML and when creating a fresh
     * document.
     */
    protected final String auxEntityDataRoot;
    protected final String taskDataRoot;
    protected final String scheduleDataRoot;
    protected final String scheduleParamsRoot;


    /**
     * Constructor
     * @param appType application type
     * @param auxEntityDataRoot root tag name for tags of data fields for AUX
     * @param taskDataRoot root tag name for tags of data fields for TaskData
     * @param scheduleDataRoot root tag name for tags of data fields for ScheduleData
     * @param scheduleParamsRoot root tag name for tags of parameter fields for the Schedule
     */
    public XmlAppConvertor(AppType appType,
                           String auxEntityDataRoot,
                           String taskDataRoot,
                           String scheduleDataRoot,
                           String scheduleParamsRoot) {
        super(appType);
        this.auxEntityDataRoot = auxEntityDataRoot;
        this.taskDataRoot = taskDataRoot;
        this.scheduleDataRoot = scheduleDataRoot;
        this.scheduleParamsRoot = scheduleParamsRoot;
    }

    /**
     * return a logger instance
     * @return logger
     */
    protected abstract Logger getLogger();

    /**
     * load the aux entity data from the source data representation.
     * @param source the source data representation
     * @param dest the aux entity object filling in process
     * @throws ObtainDataException in case of any error
     */
    protected abstract void loadAuxEntityData(DocManager source, AppAuxEntity dest)
            throws ObtainDataException;

    /**
     * save the aux entity data into the dest data representation.
     * @param dest the destination data representation.
     * @param source the aux entity object to be saved
     * @throws ModifyDataException in case of any error
     */
    protected abstract void saveAuxEntityData(DocManager dest, AppAuxEntity source)
            throws ModifyDataException;

    /**
     * load the task data from the source data representation.
     * @param source the source data representation
     * @param dest the task object filling in process
     * @throws ObtainDataException in case of any error
     */
    protected abstract void loadTaskData(DocManager source, AppTask dest)
        throws ObtainDataException;

    /**
     * save the task data into the dest data representation.
     * @param dest the destination data representation.
     * @param source the task object to be saved
     * @throws ModifyDataException in case of any error
     */
    protected abstract void saveTaskData(DocManager dest, AppTask source)
        throws ModifyDataException;

    /**
     * load the schedule data from the source data representation.
     * @param source the source data representation
     * @param dest the schedule object filling in process
     * @throws ObtainDataException in case of any error
     */
    protected abstract void loadScheduleData(DocManager source, AppSchedule dest)
        throws ObtainDataException;

    /**
     * save the schedule data into the dest data representation.
     * @param dest the destination data representation.
     * @param source the schedule object to be saved
     * @throws ModifyDataException in case of any error
     */
    protected abstract void saveScheduleData(DocManager dest, AppSchedule source)
        throws ModifyDataException;

    /**
     * load the schedule parameters from the source data representation.
     * @param source the source data representation
     * @param dest the schedule object filling in process
     * @throws ObtainDataException in case of any error
     */
    protected abstract void loadScheduleParams(DocManager source, AppSchedule dest)
        throws ObtainDataException;

    /**
     * save the schedule parameters into the dest data representation.
     * @param dest the destination data representation.
     * @param source the schedule object to be saved
     * @throws ModifyDataException in case of any error
     */
    protected abstract void saveScheduleParams(DocManager dest, AppSchedule source)
        throws ModifyDataException;

    /**
     * Load the aux entity data from the source data string.
     * The dest aux entity object is partially filled.
     *
     * @param sourceValue the source data string to be parsed as a XML document
     * @param dest the application object filling in process
     * @throws ObtainDataException in case of any error
     */
    @Override
    protected final void auxEntityDataFromString(String sourceValue, AppAuxEntity dest)
            throws ObtainDataException {
        // A parse failure is logged and thrown as ObtainDataException before any field of dest is
        // touched.
        DocManager dm = getToLoad(sourceValue, auxEntityDataRoot, getLogger());
        try {
            loadAuxEntityData(dm, dest);
        } catch (DocManager.DocManInvalidPathException e) {
            // The path exception is logged and then thrown again, so a bad path is never silently
            // ignored.
            handleInvalidPathException(dm, e, getLogger());
        }
    }

    /**
     * Save the aux entity data into the dest data string as a XML document.
     *
     * @param oldDestValue the previous value to be parsed as a XML document and used as
     *                    a base for the dest XML representation
     * @param source the source aux entity object to be saved
     * @throws ModifyDataException in case of any error
     * @return the back conversion result - a data string in a XML Document format containing
     *          the aux entity data
     */
    @Override
    protected final String auxEntityDataToString(String oldDestValue, AppAuxEntity source)
            throws ModifyDataException {
        // The old document is taken as the base, so any elements the save step does not write are
        // carried over as they were.
        DocManager dm = getToSave(oldDestValue, auxEntityDataRoot, getLogger());
        try {
            saveAuxEntityData(dm, source);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
        // This runs only when no path exception occurred, since handleInvalidPathException always
        // throws.
        return dm.saveDocument();
    }


    /**
     * Load the task data from the source data string.
     * The dest task object is partially filled.
     *
     * @param sourceValue the source data string to be parsed as a XML document
     * @param dest the application object filling in process
     * @throws ObtainDataException in case of any error
     */
    @Override
    protected final void taskDataFromString(String sourceValue, AppTask dest)
            throws ObtainDataException {
        DocManager dm = getToLoad(sourceValue, taskDataRoot, getLogger());
        try {
            loadTaskData(dm, dest);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
    }

    /**
     * Save the task data into the dest data string as a XML document.
     *
     * @param oldDestValue the previous value to be parsed as a XML document and used as
     *                    a base for the dest XML representation
     * @param source the source task object to be saved
     * @throws ModifyDataException in case of any error
     * @return the back conversion result - a data string in a XML Document format containing
     *          the task data
     */
    @Override
    protected final String taskDataToString(String oldDestValue, AppTask source)
            throws ModifyDataException {
        DocManager dm = getToSave(oldDestValue, taskDataRoot, getLogger());
        try {
            saveTaskData(dm, source);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
        return dm.saveDocument();
    }


    /**
     * Load the schedule data from the source data string.
     * The dest schedule object is partially filled.
     *
     * @param sourceValue the source data string to be parsed as a XML document
     * @param dest the application object filling in process
     * @throws ObtainDataException in case of any error
     */
    @Override
    protected final void scheduleDataFromString(String sourceValue, AppSchedule dest)
            throws ObtainDataException {
        DocManager dm = getToLoad(sourceValue, scheduleDataRoot, getLogger());
        try {
            loadScheduleData(dm, dest);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
    }

    /**
     * Save the schedule data into the dest data string as a XML document.
     *
     * @param oldDestValue the previous value to be parsed as a XML document and used as
     *                    a base for the dest XML representation
     * @param source the source schedule object to be saved
     * @throws ModifyDataException in case of any error
     * @return the back conversion result - a data string in a XML Document format containing
     *          the schedule data
     */
    @Override
    protected final String scheduleDataToString(String oldDestValue, AppSchedule source)
            throws ModifyDataException {
        DocManager dm = getToSave(oldDestValue, scheduleDataRoot, getLogger());
        try {
            saveScheduleData(dm, source);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
        return dm.saveDocument();
    }


    /**
     * Load the schedule parameters from the source data string.
     * The dest schedule object is partially filled.
     *
     * @param sourceValue the source data string to be parsed as a XML document
     * @param dest the application object filling in process
     * @throws ObtainDataException in case of any error
     */
    @Override
    protected final void scheduleParamsFromString(String sourceValue, AppSchedule dest)
            throws ObtainDataException {
        DocManager dm = getToLoad(sourceValue, scheduleParamsRoot, getLogger());
        try {
            loadScheduleParams(dm, dest);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
    }

    /**
     * Save the schedule parameters into the dest data string as a XML document.
     *
     * @param oldDestValue the previous value to be parsed as a XML document and used as
     *                    a base for the dest XML representation
     * @param source the source schedule object to be saved
     * @throws ModifyDataException in case of any error
     * @return the back conversion result - a data string in a XML Document format containing
     *          the schedule parameters
     */
    @Override
    protected final String scheduleParamsToString(
            String oldDestValue, AppSchedule source)
            throws ModifyDataException {
        DocManager dm = getToSave(oldDestValue, scheduleParamsRoot, getLogger());
        try {
            saveScheduleParams(dm, source);
        } catch (DocManager.DocManInvalidPathException e) {
            handleInvalidPathException(dm, e, getLogger());
        }
        return dm.saveDocument();
    }


    
    /**
     * A null or unparsable source fails the load outright; unlike getToSave, there is no fallback
     * to an empty document.
     */
    private static DocManager getToLoad(String xml, String rootTagName, Logger log)
            throws ObtainDataException {
        DocManager dm;
        try {
            dm = DocManager.parseXML(xml, rootTagName);
        } catch (ParseDataException e) {
            log.error(e);
            throw new ObtainDataException(e);
        }
        return dm;
    }

    private static DocManager getToSave(String currentXml, String rootTagName, Logger log)
            throws ModifyDataException {
        DocManager dm;
        dm = null;
        // Blank old data skips parsing and goes straight to a new document with the given root
        // tag.
        if (currentXml != null && !currentXml.trim().equals("")) {
            try {
                dm = DocManager.parseXML(currentXml, rootTagName);
            } catch (ParseDataException e) {
                // Old XML that cannot be parsed is only logged, and the save goes ahead on a fresh
                // document, so whatever the old XML held beyond the written fields is lost.
                log.error("Can't parse old XML. Using default document", e);
            }
        }

        // Only a failure to create the fresh document stops the save, and it surfaces as
        // ModifyDataException.
        if (dm == null) try {
            dm = DocManager.createXML(rootTagName);
        } catch (ParseDataException e) {
            log.error(e);
            throw new ModifyDataException(e);
        }
        return dm;
    }

    private static void handleInvalidPathException(
            DocManager dm, DocManager.DocManInvalidPathException e, Logger log) {
        log.error("Invalid XML path used" ,e);
        // This rethrows the same unchecked exception, so callers see the original path error after
        // it has been logged.
        throw e;
    }
}
