/*
 * Base for path pieces that supplies text rendering and a UI conversion with no argument. It also
 * looks up the CDR session and CRM record cached in a recording's context variables. Missing
 * lookups fall back to shared placeholder values, so subclasses can read their fields without null
 * checks. The static handler lists give subclasses ready-made table sets to return from getTables.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jboss.logging.Logger;

@SuppressWarnings("unchecked")
public abstract class RecordingPathMatterCommonImpl implements
        RecordingPathMatter {
    private static final Logger log = Logger
            .getLogger(RecordingPathMatterCommonImpl.class);

    private final RecordingPathMatterId matterId;

    /**
     * Shared handler lists are built once at class load. Each longer list starts with the previous
     * list's contents, so a piece that needs CRM data also pulls in the CDR handler.
     */
    protected static final List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> NoneTables = new ArrayList<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>>();
    protected static final List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> Tables_R = new ArrayList<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>>();
    protected static final List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> Tables_R_CDRSESS = new ArrayList<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>>();
    protected static final List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> Tables_R_CDRSESS_CRM = new ArrayList<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>>();

    /**
     * Placeholder returned when a recording has no CDR session. It is built from zeros and an
     * empty string and shared by every instance.
     */
    protected static final SessionDBValue stub_CDRSession = new SessionDBValue(
            0L, 0L, "", 0, 0L);
    protected static final CRMRecordValue stub_CRM = new CRMRecordValue(0L);;

    /**
     * Keys in PathContext.variables that getCDRSession and getCRM read.
     */
    public static final String CDR_SESSION = "cdr_session";
    public static final String CRM = "crm";
    static {
        Tables_R_CDRSESS.addAll(Tables_R);
        Tables_R_CDRSESS.add(CDRTableHandler.getInstance());

        Tables_R_CDRSESS_CRM.addAll(Tables_R_CDRSESS);
        Tables_R_CDRSESS_CRM.add(CRMTableHandler.getInstance());
    }

    /**
     * Renders fetch's result with toString and turns null into an empty string. A missing value
     * therefore leaves its segment empty instead of printing "null" into the path.
     */
    public String fetchText(
            PathsContext<Long, RecordingValue, FTRemoteFile> context,
            PathContext<Long, RecordingValue, FTRemoteFile> recContext) {

        Object obj = fetch(context, recContext);
        return obj == null ? "" : obj.toString();
    }

    protected RecordingPathMatterCommonImpl(RecordingPathMatterId id) {
        this.matterId = id;

    }

    public RecordingPathMatterId getId() {
        return matterId;
    }

    /**
     * Default UI item carries only the id. The time zone parameter is ignored and both other
     * fields are null.
     */
    public RecordingFileNameItem getUIInstance(TimeZone timezone) {
        return new RecordingFileNameItem(getId(), null, null);
    }

    /**
     * No argument by default; toString still prints these null values.
     */
    public String getArgument() {
        return null;
    }

    public String getArgumentName() {
        return null;
    }

    /**
     * Returns the object stored under CDR_SESSION, or the shared stub when it is absent, so
     * callers never get null. A stored value of another type fails the cast with
     * ClassCastException.
     */
    protected SessionDBValue getCDRSession(
            PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
        Object result = recContext.variables.get(CDR_SESSION);
        if (result != null) {
            return (SessionDBValue) result;
        } else {
            return stub_CDRSession;
        }

    }

    /**
     * Prints the class name with the id and argument, for example "Foo [matterId=…,
     * getArgument()=null, getArgumentName()=null]" for a subclass with no argument.
     */
    @Override
    public String toString() {
        String className = this.getClass().getSimpleName();
        if (className == null) {
            className = this.getClass().toString();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(className);
        sb.append(" [matterId=")
                .append(matterId)
                .append(", getArgument()=")
                .append(getArgument())
                .append(", getArgumentName()=")
                .append(getArgumentName())
                .append("]");
        return sb.toString();
    }

    /**
     * Same lookup as getCDRSession, but under the CRM key, falling back to the stub CRM record
     * built from 0.
     */
    protected CRMRecordValue getCRM(
            PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
        Object result = recContext.variables.get(CRM);
        if (result != null) {
            return (CRMRecordValue) result;
        } else {
            return stub_CRM;
        }
    }
}
