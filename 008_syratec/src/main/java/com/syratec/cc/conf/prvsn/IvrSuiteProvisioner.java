/*
 * Provisions IVR scripts into one domain by copying them out of the shared provisioning tables and
 * keeping them in step with those tables. add reads a script from prvsn_ivr_script and rejects a
 * name already used in the domain. It then rewrites the script XML so that each foreign-script
 * reference points at the id that name has in this domain, and writes the ivr_script row, its
 * parent-child links and copies of its icon and ownership rows. The row in
 * domain_N_prvsn_applied_items maps the provisioning item id to the created script id, and remove
 * and update find the script only through that mapping. All SQL runs on one shared Statement.
 */
package com.syratec.cc.conf.prvsn;

import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.InfException;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.version.IvrUpdatesHolder;
import com.google.common.base.Objects;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

public class IvrSuiteProvisioner implements Provisioner {
    /**
     * Shared by every query and update here; JDBC allows one open ResultSet per Statement, so each
     * query closes its ResultSet before the next statement runs.
     */
    private final Statement stm;
    /**
     * Built from the DBInfo; every new script id comes from its "IvrScript" sequence.
     */
    private final IdGen ivrIdFactory;
    private final long domainId;
    private final Logger logger;
    private final boolean unicodeAllowed;

    IvrSuiteProvisioner(
            Statement stm,
            DBInfo dbInfo,
            long domainId,
            boolean unicodeAllowed,
            Logger parentLogger
    ) {
        this.stm = stm;
        this.ivrIdFactory = IdFactory.getFactoryForDB(dbInfo);
        this.domainId = domainId;
        this.unicodeAllowed = unicodeAllowed;
        // A child logger whose name is the parent's name with the "IVR" suffix appended.
        this.logger = Logger.getLogger(parentLogger.getName(), "IVR");
    }

    private long nextId() {
        return ivrIdFactory.getIdFor("IvrScript");
    }

    @Override
    public void add(long prvsnItemId) throws InfException {
        IvrScriptValue scriptValue;
        long ivrScriptId;
        try {
            scriptValue = fillIvrScriptValue(prvsnItemId);
            // Names are unique per domain, so the check is scoped by domain_fk.
            if (findIvrByName(scriptValue.getName())) {
                logger.warn(
                        "Cannot create " + scriptValue.getName() + ", ivr script already exists");
                throw InfException.withMessage(
                        "Ivr script already exists: " + scriptValue.getName());
            }
            ivrScriptId = nextId();
            // The id must be set before the steps below, because insertIvr and the child-link
            // inserts read it from scriptValue.
            scriptValue.setId(ivrScriptId);
            // Copies sys_name, entity_type and version from prvsn_items and stores the new script
            // id as entity_id; this row is the only link that remove and update later use to find
            // the script.
            stm.executeUpdate(String.format(
                    "INSERT INTO domain_%1$d_prvsn_applied_items " +
                            "SELECT pi.id, pi.sys_name, %2$d as entity_id, pi.entity_type, pi.version FROM prvsn_items pi " +
                            " WHERE pi.id = %3$d",
                    domainId, ivrScriptId, prvsnItemId)
            );
            // Must run before insertIvr, because it replaces data1 with the re-marshalled XML and
            // sets the version to be stored.
            adjustIvrScript(scriptValue);
            insertIvr(scriptValue);
            insertIvrRelationsToChildren(scriptValue);

            insertIvrStuff(prvsnItemId, ivrScriptId);
        } catch (SQLException e) {
            logger.debug("IVR suite [" + prvsnItemId + "] can not be added ", e);
            throw InfException.wrap(e);
        }
    }

    /**
     * The same marshalled text goes into both data1 and data, flags start at 0, strings are quoted
     * through SqlUtil.quoteSQLString and numbers are formatted with %d.
     */
    private void insertIvr(IvrScriptValue scriptValue) throws SQLException {
        stm.executeUpdate(String.format(
                "INSERT INTO ivr_script " +
                        "SET id=%1$d, name=%2$s, description=%3$s, data1=%4$s, data=%4$s, version=%5$d, domain_fk=%6$d, flags=0 ",
                scriptValue.getId(),
                SqlUtil.quoteSQLString(scriptValue.getName()),
                SqlUtil.quoteSQLString(scriptValue.getDescription()),
                SqlUtil.quoteSQLString(scriptValue.getData1()),
                scriptValue.getVersion(),
                domainId
        ));
    }

    private void insertIvrRelationsToChildren(long parentId, long childId) throws SQLException {
        stm.executeUpdate(String.format(
                "INSERT INTO ivrscript_ivrscript " +
                        "SET parent_script_fk= %1$d , child_script_fk= %2$d ",
                parentId, childId
        ));
    }

    /**
     * Writes one link per entry of getAddedIvrScripts; adjustIvrScript builds that list from a map
     * keyed by name, so two modules calling "Billing" give one link, not two.
     */
    private void insertIvrRelationsToChildren(IvrScriptValue scriptValue) throws SQLException {
        for (IvrScriptLightValue child : scriptValue.getAddedIvrScripts()) {
            insertIvrRelationsToChildren(scriptValue.getId(), child.getId());
        }
    }

    /**
     * Copies the icon, general ownership and IVR ownership rows kept under the provisioning item
     * id, with the new script id put in place of that id; if a source table has no matching rows,
     * nothing is copied from it.
     */
    private void insertIvrStuff(long prvsnItemId, long scriptId) throws SQLException {
        stm.executeUpdate(String.format(
                "INSERT INTO ivr_script_icon SELECT %1$d as ivr_script_id_fk, large_icon, medium_icon, small_icon " +
                        "FROM prvsn_ivr_script_icon pici WHERE pici.ivr_script_id_fk = %2$d",
                scriptId,
                prvsnItemId
        ));

        stm.executeUpdate(String.format(
                "INSERT INTO object_ownership " +
                        "SELECT %1$d as object_id, object_type, permission, user_alias, user_fk " +
                        "FROM prvsn_object_ownership poo WHERE poo.object_id = %2$d",
                scriptId,
                prvsnItemId
        ));
        stm.executeUpdate(String.format(
                "INSERT INTO ivr_script_ownership " +
                        "SELECT %1$d as object_id, object_type " +
                        "FROM prvsn_ivr_script_ownership piso WHERE piso.object_id = %2$d",
                scriptId,
                prvsnItemId
        ));
    }

    /**
     * Deletes in the reverse order of insertIvrStuff; the two ownership deletes match only rows
     * with object_type 1, while icon rows are matched by script id alone.
     */
    private void deleteIvrStuff(long scriptId) throws SQLException {
        stm.executeUpdate(String.format(
                "DELETE FROM ivr_script_ownership" +
                        " WHERE object_id = %1$d AND object_type = %2$d ",
                scriptId, 1
        ));
        stm.executeUpdate(String.format(
                "DELETE FROM object_ownership" +
                        " WHERE object_id = %1$d AND object_type = %2$d ",
                scriptId, 1
        ));
        stm.executeUpdate(String.format(
                "DELETE FROM ivr_script_icon" +
                        " WHERE ivr_script_id_fk = %1$d",
                scriptId
        ));
    }

    private void deleteIvr(long scriptId) throws SQLException {
        stm.executeUpdate(String.format(
                "DELETE FROM ivr_script" +
                        " WHERE id = %1$d",
                scriptId
        ));
    }

    /**
     * Removes only links where this script is the parent; links from other scripts to this one are
     * kept.
     */
    private void deleteIvrRelationsToChildren(long scriptId) throws SQLException {
        stm.executeUpdate(String.format(
                "DELETE FROM ivrscript_ivrscript " +
                        "WHERE parent_script_fk= %1$d ",
                scriptId
        ));
    }

    /**
     * Keyed by the provisioning item id, not by the script id stored in entity_id.
     */
    private void deleteAppliedPrvsnItem(long prvsnItemId) throws SQLException {
        stm.executeUpdate(String.format("DELETE FROM domain_%1$d_prvsn_applied_items WHERE id = %2$d",
                domainId,
                prvsnItemId));
    }

    /**
     * Mutates scriptValue in place: unmarshals data1, stamps the domain and the unicode setting,
     * and rebinds foreign-script references. It then records the resolved children, marshals the
     * XML back into data1 and sets the version. For example, an entry ("Billing", 42) becomes
     * IvrScriptLightValue(42, "Billing"). SQL, JAXB and script errors are logged and wrapped as
     * InfException.
     */
    private void adjustIvrScript(IvrScriptValue scriptValue) throws InfException {
        IVRSerializer serializer = IVRSerializer.getInstance();
        try {
            IVRScript ivrScript = serializer.unmarshall(scriptValue);
            ivrScript.setDomainId(domainId);
            ivrScript.setUnicodeEncoding(unicodeAllowed);
            Map<String, Long> children = resolveChildScripts(ivrScript);
            scriptValue.setAddedIvrScripts(children
                    .entrySet()
                    .stream()
                    .map(entry -> new IvrScriptLightValue(entry.getValue(), entry.getKey()))
                    .collect(Collectors.toList())
            );
            try {
                scriptValue.setData1(IVRSerializer.marshalScript(ivrScript));
            } catch (JAXBException e) {
                logger.debug("Can not be marshaled" + scriptValue.getName(), e);
                throw InfException.wrap(e);
            }
            // Replaces the VERSION_INITIAL set by fillIvrScriptValue, since the XML has just been
            // written by the current serializer.
            scriptValue.setVersion(IvrUpdatesHolder.LATEST_VERSION);
        } catch (SQLException e) {
            logger.debug(
                    "Relations to child scripts can not be resolved " + scriptValue.getName(), e);
            throw InfException.wrap(e);
        } catch (ScriptException e) {
            logger.debug("Can not be unmarshaled" + scriptValue.getName(), e);
            throw InfException.wrap(e);
        }
    }

    @Override
    public void remove(long prvsnItemId) throws InfException {
        long ivrId;
        try {
            ivrId = findIvrIdByPrvsnId(prvsnItemId);
            deleteIvrStuff(ivrId);
            deleteIvrRelationsToChildren(ivrId);
            deleteIvr(ivrId);
            deleteAppliedPrvsnItem(prvsnItemId);
        } catch (SQLException e) {
            logger.debug("IVR suite " + prvsnItemId + " can not be removed, check references", e);
            throw InfException.wrap(e);
        }
    }

    @Override
    public void update(long prvsnItemId) throws InfException {
        try {
            long ivrId = findIvrIdByPrvsnId(prvsnItemId);
            IvrScriptValue newScriptValue = fillIvrScriptValue(prvsnItemId);
            if (findIvrByNameExceptId(newScriptValue.getName(), ivrId)) {
                logger.warn("Cannot rename ivr script to " + newScriptValue.getName()
                        + ", such script already exists");
                throw InfException.withMessage(
                        "Ivr script already exists: " + newScriptValue.getName());
            }
            updatePrvsnAppliedItemVersion(prvsnItemId);
            newScriptValue.setId(ivrId);
            adjustIvrScript(newScriptValue);
            if (findIvrById(ivrId)) {
                // The flags expression clears bits 1 and 2 and keeps the others; for example,
                // flags 7 becomes 1.
                stm.executeUpdate(String.format(
                        "UPDATE ivr_script " +
                                " SET name=%2$s, description=%3$s, data1=%4$s, version=%5$d, flags=(flags & ~(1<<1) & ~(1<<2)) WHERE id = %1$d",
                        ivrId,
                        SqlUtil.quoteSQLString(newScriptValue.getName()),
                        SqlUtil.quoteSQLString(newScriptValue.getDescription()),
                        SqlUtil.quoteSQLString(newScriptValue.getData1()),
                        newScriptValue.getVersion()
                ));
                // Links, icons and ownership are deleted and then re-copied, so that repeated
                // updates replace these rows rather than adding duplicates.
                deleteIvrRelationsToChildren(ivrId);
                insertIvrRelationsToChildren(newScriptValue);
                deleteIvrStuff(newScriptValue.getId());
                insertIvrStuff(prvsnItemId, newScriptValue.getId());
            } else {
                insertIvr(newScriptValue);
                insertIvrRelationsToChildren(newScriptValue);
                insertIvrStuff(prvsnItemId, newScriptValue.getId());
            }
        } catch (SQLException e) {
            logger.debug("IVR suite [" + prvsnItemId + "] can not be added: ", e);
            throw InfException.wrap(e);
        }
    }

    /**
     * Copies the current prvsn_items version into the mapping row, and throws InfException if the
     * item is absent; note that the format arguments fill %3$d with the version and %2$d with the
     * item id.
     */
    private void updatePrvsnAppliedItemVersion(long prvsnItemId) throws InfException {
        try {
            long prvsnItemVersion;
            String query = "SELECT version FROM prvsn_items pi WHERE pi.id = " + prvsnItemId;
            try (ResultSet rs = stm.executeQuery(query)) {
                if (rs.next()) {
                    prvsnItemVersion = rs.getLong(1);
                } else {
                    throw InfException.withMessage("Could not find ivr suite in prvsn_items ["
                            + prvsnItemId
                            + "]");
                }
            }
            stm.executeUpdate(String.format(
                    "UPDATE domain_%1$d_prvsn_applied_items SET version= %3$d " +
                            " WHERE id = %2$d", domainId, prvsnItemId, prvsnItemVersion
            ));
        } catch (SQLException e) {
            logger.debug("Cannot update applied prvsn item version [" + prvsnItemId + "] ", e);
            throw InfException.wrap(e);
        }
    }

    private boolean findIvrByName(String name) throws SQLException {
        try (ResultSet rs = stm.executeQuery(String.format(
                "SELECT iscript.id FROM ivr_script as iscript WHERE iscript.name = %1$s AND domain_fk=%2$d",
                SqlUtil.quoteSQLString(name), domainId))) {
            return rs.next();
        }
    }

    /**
     * Builds a single IN list from the quoted names and returns name to id for the rows found;
     * missing names are simply absent from the map. The caller must pass at least one name,
     * because an empty list would produce "IN ( )"; resolveChildScripts skips the call when there
     * are no references.
     */
    private Map<String, Long> selectIvrsByNames(Stream<String> names) throws SQLException {
        final String formatedNames = names
                .map(SqlUtil::quoteSQLString)
                .collect(Collectors.joining(","));
        Map<String, Long> result = new HashMap<>();
        try (ResultSet rs = stm.executeQuery(String.format(
                "SELECT iscript.name, iscript.id FROM ivr_script as iscript WHERE iscript.name IN ( %1$s ) AND domain_fk=%2$d",
                formatedNames, domainId))) {
            while (rs.next()) {
                result.put(rs.getString(1), rs.getLong(2));
            }
        }
        return result;
    }

    /**
     * Same as findIvrByName, but ignores the row with the given id, so that a script can keep its
     * own name on update.
     */
    private boolean findIvrByNameExceptId(String name, long id) throws SQLException {
        try (ResultSet rs = stm.executeQuery(String.format(
                "SELECT iscript.id FROM ivr_script as iscript WHERE iscript.name = %1$s AND domain_fk=%2$d AND iscript.id <> %3$d ",
                SqlUtil.quoteSQLString(name), domainId, id))) {
            return rs.next();
        }
    }

    /**
     * Matches on id alone, with no domain filter.
     */
    private boolean findIvrById(long id) throws SQLException {
        try (ResultSet rs = stm.executeQuery(String.format(
                "SELECT iscript.id FROM ivr_script as iscript WHERE iscript.id = %1$d",
                id))) {
            return rs.next();
        }
    }

    /**
     * Returns the entity_id stored by add; a missing mapping row becomes an InfException with a
     * message, and SQL errors are wrapped.
     */
    private long findIvrIdByPrvsnId(long prvsnItemId) throws InfException {
        try (ResultSet rs = stm.executeQuery(String.format(
                "SELECT entity_id FROM domain_%1$d_prvsn_applied_items as pas WHERE pas.id = %2$d",
                domainId, prvsnItemId))) {
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                logger.warn("Cannot find prvsn_applied_items id : " + prvsnItemId);
                throw InfException.withMessage(
                        "Ivr script in prvsn_applied_items cannot be found. item id="
                                + prvsnItemId);
            }
        } catch (SQLException e) {
            logger.debug("Error on getting ivr id vy prvsn item id [" + prvsnItemId + "] ", e);
            throw InfException.wrap(e);
        }
    }

    /**
     * The id is left null for the caller to set, and the version starts as VERSION_INITIAL until
     * adjustIvrScript overwrites it.
     */
    private IvrScriptValue fillIvrScriptValue(long prvsnItemId) throws InfException {
        String query =
                "SELECT name, description, data1 FROM prvsn_ivr_script as pis WHERE pis.id = "
                        + prvsnItemId;
        try (ResultSet rs = stm.executeQuery(query)) {
            if (rs.next()) {
                String name = rs.getString(1);
                String desc = rs.getString(2);
                String data = rs.getString(3);

                return new IvrScriptValue(null, name, desc, data, IvrUpdatesHolder.VERSION_INITIAL);
            } else {
                throw InfException.withMessage("Could not find ivr suite in prvsn_ivr_script ["
                        + prvsnItemId
                        + "]");
            }
        } catch (SQLException e) {
            logger.debug("Cannot read ivr for prvsn item [" + prvsnItemId + "] ", e);
            throw InfException.wrap(e);
        }

    }

    /**
     * The first pass gathers the foreign-script references and looks all their names up in one
     * query. The second pass rewrites each reference's id to the one found in this domain and
     * throws on the first name that is not found. For example, a reference to "Billing" stored
     * with id 7, where this domain's Billing has id 42, is set to 42. The returned map holds every
     * name found.
     */
    private Map<String, Long> resolveChildScripts(IVRScript script) throws SQLException, InfException {
        final Set<ExternalObject> foreignScripts = script.getAllModules()
                .stream()
                .filter(module -> module instanceof ForeignScript)
                .map(module -> ((ForeignScript)module).getData().ivrScript)
                .collect(Collectors.toSet());
        final Map<String, Long> reslovedForeignScripts;
        if (foreignScripts.isEmpty()) {
            reslovedForeignScripts = Collections.emptyMap();
        } else {
            reslovedForeignScripts = selectIvrsByNames(foreignScripts.stream()
                    .map(externalObject -> externalObject.getName()));
        }
        for (Module module : script.getAllModules()) {
            if (module instanceof ForeignScript) {
                ExternalObject foreignScript = ((ForeignScript) module).getData().ivrScript;
                Long oldId = foreignScript.getId();
                String foreignScriptName = foreignScript.getName();
                Long id = reslovedForeignScripts.get(foreignScriptName);
                if (id == null) {
                    throw InfException.withMessage(
                            "Foreign script '" + foreignScriptName + "' cannot be found");
                }
                // Guava's Objects.equal handles a null oldId, so a reference with no stored id is
                // logged as changed rather than failing.
                if (!Objects.equal(id, oldId)) {
                    logger.debug("Fix a relation to foreign script '"
                            + foreignScriptName
                            + "', change id from "
                            + oldId
                            + " to " + id);
                }
                foreignScript.setId(id);
            }
        }
        return reslovedForeignScripts;
    }
}
