/*
 * Builds a recording's storage path from an ordered list of path pieces: delimiter pieces become
 * '/' and every other piece contributes its text. A pattern can be built from UI items and turned
 * back into them, and it carries one time zone for its pieces. It also reports the union of table
 * handlers its pieces need. generatePathsByRecordingValues drives a whole batch: it fills patterns
 * first, then loads CDR and CRM data only if the first context's pattern needs them. It then names
 * each context that has no error.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.core.FTRemoteFileImpl;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.jboss.logging.Logger;

public class RecordingPathPattern implements
        PathsContext.PathPattern<Long, RecordingValue, FTRemoteFile>
{
    private static final Logger log = Logger
            .getLogger(RecordingPathPattern.class);
    /**
     * Default layout is recordings/<owner>/<created date>/<number> by <agent> @ <created time><IVR
     * module>.wav. It uses the JVM default time zone read at class load.
     */
    public final static RecordingPathPattern defaultPattern;

    public final static String domainPath = "domain_customizable_path_pattern";
    static
    {
        defaultPattern = new RecordingPathPattern();
        defaultPattern.add(new PathMatterConstant("recordings"));

        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.DirectoryDelimiter));
        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.Recording_Owner));

        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.DirectoryDelimiter));
        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.Recording_Created_Date));

        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.DirectoryDelimiter));
        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.Recording_Number));
        defaultPattern.add(new PathMatterConstant(" by "));
        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.Recording_AgentName));

        defaultPattern.add(new PathMatterConstant(" @ "));
        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.Recording_Created_Time));
        defaultPattern.add(RecordingPathVariables.getMatterById(RecordingPathMatterId.Recording__IVRModule));
        defaultPattern.add(new PathMatterConstant(".wav"));

        defaultPattern.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Null until set, or until the first read through getTimeZone, which then pins it to the JVM
     * default.
     */
    private TimeZone timezone;
    /**
     * The list order is the order of the pieces in the generated path.
     */
    private List<RecordingPathMatter> matters = new ArrayList<RecordingPathMatter>();

    public RecordingPathPattern() {
    }

    /**
     * Converts UI items in order and skips items with no matching piece. The first non-null item
     * time zone becomes the pattern's; a later, different zone is only logged and the first one is
     * kept. If no item has a time zone, the field stays null until getTimeZone defaults it.
     */
    public RecordingPathPattern(List<RecordingFileNameItem> filenamePart)
            throws Exception
    {
        for (RecordingFileNameItem part : filenamePart)
        {
            RecordingPathMatter pathMatter = RecordingPathVariables.getMatterByUI(part);
            if (part.getTimeZone() != null)
            {
                if (timezone == null)
                {
                    timezone = part.getTimeZone();
                    log.info("read timezone for pattern: '" + timezone.getID()
                            + "'");
                }
                else if (!timezone.equals(part.getTimeZone()))
                {
                    log.error("there are two different timezones in the single pattern: '"
                            + timezone + "' and '" + part.getTimeZone() + "'");
                }
            }
            log.debug("converted: " + part + " to " + pathMatter);
            if (pathMatter != null)
            {
                add(pathMatter);
            }
        }

    }

    /**
     * Inverse of the UI constructor: each piece renders with the pattern's time zone, which is
     * defaulted if unset. Null items are dropped, so the list can be shorter than the number of
     * pieces.
     */
    public List<RecordingFileNameItem> getPatternAsList()
    {
        List<RecordingFileNameItem> parts = new ArrayList<RecordingFileNameItem>(
                matters.size());

        for (RecordingPathMatter matter : matters)
        {
            RecordingFileNameItem part = matter.getUIInstance(getTimeZone());
            if (part != null)
                parts.add(part);
        }
        return parts;
    }

    

    /**
     * Appends pieces in order. Delimiters are detected by type and always write '/'; the rest call
     * fetchText, which yields an empty string for a missing value. For example, pieces [constant
     * "a", delimiter, constant "b.wav"] give "a/b.wav". An empty pattern throws
     * IllegalStateException.
     */
    @Override
    public FTRemoteFile getName(
            PathsContext<Long, RecordingValue, FTRemoteFile> contexts,
            PathContext<Long, RecordingValue, FTRemoteFile> pathContext )
    {
        if (matters.size() < 1)
            throw new IllegalStateException("the empty pattern is wrong");
        StringBuilder sbDir = new StringBuilder(100);

        // convert pattern variables into text
        for (RecordingPathMatter matter : matters)
        {
            if (matter instanceof PathDirectoryDelimiter)
            {
                sbDir.append('/');
            }
            else
            {
                String text = matter.fetchText(contexts, pathContext);
                sbDir.append(text);
            }
        }

        return new FTRemoteFileImpl(sbDir.toString());
    }

    @Override
    public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables()
    {
        // The set merges handlers that several pieces list, so each handler appears once, but the
        // returned list has no defined order. generatePathsByRecordingValues checks only
        // membership.
        Set<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> tables =
                new HashSet<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>>();

        for (RecordingPathMatter matter : matters)
        {
            tables.addAll(matter.getTables());
        }
        return new ArrayList<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>>(
                tables);
    }

    /**
     * A null piece is dropped with only a warning, so a failed lookup leaves a gap in the path
     * instead of failing the whole pattern.
     */
    public void add(RecordingPathMatter matter)
    {
        if (matter != null)
            this.matters.add(matter);
        else
        {
            try
            {
                throw new Exception("trying to add null matter!!");
            }
            catch (Exception e)
            {
                log.warn("trying to add <null> matter! see trace for details");
            }
        }

    }

    /**
     * Returns the live list, so changes made through it alter this pattern.
     */
    public List<RecordingPathMatter> getMatters()
    {
        return matters;
    }

    /**
     * Reading has a side effect: an unset zone is fixed to the JVM default at that moment. A later
     * change of the default no longer applies to this pattern.
     */
    public TimeZone getTimeZone()
    {
        if (timezone == null)
        {
            timezone = TimeZone.getDefault();
        }
        return timezone;
    }

    public void setTimeZone(TimeZone tz)
    {
        timezone = tz;
    }

    private static void fetchDataFromTable(
            PathsContext<Long, RecordingValue, FTRemoteFile> contexts,
            PathsContext<Long, RecordingValue, FTRemoteFile> workContexts,
            PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile> tableFetcher )
            throws Exception
    {
        tableFetcher.handle(workContexts);
    }

    /**
     * key fucntion of this system it is enter to generating paths Generate new
     * path based on RecordingValuePath - filename of recording might be changed
     * from config file and those names of files to be collected from the db
     * <p>
     * this funciton need to collect all data from db (customer_db) tables under
     * the pram recContext to resolve actual string values
     *
     * @param contexts
     * @throws Exception
     */
    @SuppressWarnings(
        { "rawtypes", "unchecked", "unused" })
    public static void generatePathsByRecordingValues(
            PathsContext<Long, RecordingValue, FTRemoteFile> contexts )
            throws Exception
    {
        // An empty batch does nothing. This check also keeps iterator().next() below from throwing
        // NoSuchElementException.
        if (contexts.contexts.size() < 1)
        {
            log.debug("zero contexts - return");
            return;
        }
        log.debug("fill patterns");

        // Runs first, before pathPattern is read from the contexts below.
        PathPatternGetter.getInstance().handle(contexts);

        log.debug("going to gather tables");
        {
            // Only the first context's pattern is consulted. The tables fetched and the names
            // built for the whole batch all follow that one pattern.
            PathsContext.PathPattern<Long, RecordingValue, FTRemoteFile> pathPattern = contexts.contexts.iterator().next().pathPattern;
            List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> tables = pathPattern.getTables();

            // Each table is queried once for the whole batch, and only if some piece needs it. CDR
            // runs before CRM.
            if (tables.contains(CDRTableHandler.getInstance()))
            {
                log.debug("going to fetch data from the table CDR");
                CDRTableHandler.getInstance().handle(contexts);
            }
            if (tables.contains(CRMTableHandler.getInstance()))
            {
                log.debug("going to fetch data from the table CRM");
                CRMTableHandler.getInstance().handle(contexts);
            }

            log.debug("going to generate Paths");
            // Contexts already marked with an error keep their previous objName; all others get a
            // path from the shared pattern.
            for (PathContext<Long, RecordingValue, FTRemoteFile> context : contexts.contexts)
            {
                if (false == context.hasError())
                    context.objName = pathPattern.getName(contexts, context);
            }

        }

    }

    /**
     * Because getTimeZone defaults an unset zone, the timezone part is always printed, and
     * printing also pins the zone.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("RecordingPathPattern [");
        if (this.getTimeZone() != null)
            sb.append("timezone=").append(this.getTimeZone()).append(", ");

        for (RecordingPathMatter matter : this.matters)
        {
            sb.append(matter).append(" ,");
        }
        sb.append("]");

        return sb.toString();
    }

}
