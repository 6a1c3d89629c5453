/*
 * Syncs one domain's users and skills to a workforce system by writing ASI XML files into a spool
 * folder. updateDBData reads the domain's account, customer database and Verint settings from the
 * application database into fields. getSpool then combines those fields with a NAS root or with
 * properties to build the spool path, and it also sets withOrg. userSync and skillSync check the
 * request, read one user or skill row from the customer database, build a JAXB Root, marshal it to
 * a DOM and write it through the spool's file interface before handing the file name to
 * sheduleWaitFile. getSpool and the builders read accountNum, accountName, wfmVerintCode and
 * nasPath, so updateDBData has to fill these fields first.
 */
package com.syratec.verint.adapters;

import com.syratec.storage.impl.NASValue;
import com.syratec.util.FlagsUtil;
import com.syratec.verint.VerintFileInterface;
import com.syratec.verint.VerintSyncException;
import com.syratec.verint.VerintSyncService;
import com.syratec.verint.asi.xsd.Employee;
import com.syratec.verint.asi.xsd.EmployeeList;
import com.syratec.verint.asi.xsd.Key;
import com.syratec.verint.asi.xsd.LookupKey;
import com.syratec.verint.asi.xsd.ObjectFactory;
import com.syratec.verint.asi.xsd.Root;
import com.syratec.verint.asi.xsd.Skill;
import com.syratec.verint.asi.xsd.SkillList;
import com.syratec.verint.asi.xsd.SyncMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;

public class VerintASIAdapter extends AbstractAdapter {

    /**
     * Shared prefix of every property key this adapter reads, such as the spool path, its
     * per-account variant and the withorg switch.
     */
    private static final String PROP_PREFIX = "com.syratec.verint.VerintSync.";
    private static final Logger LOG = Logger.getLogger(VerintASIAdapter.class);
    /**
     * These format strings take the numeric id first (%d) and the target file name second. Both
     * log messages and exception text use them, so each names the same file.
     */
    private static final String FORMAT_4_EXCEPTION_MSG_USER = "Exception in userSyncJAXB( userId=%d, asiFileName=%s )";
    private static final String FORMAT_4_EXCEPTION_MSG_SKILL = "Exception in skillSyncJAXB( skillId=%d, asiFileName=%s )";
    public static final String ARCHIVE = "archive";
    public static final String ERROR = "error";
    public static final String REPORT = "report";
    /**
     * Folder names returned by getSubfolders. The list comes from Arrays.asList, so it has a fixed
     * size and any add or remove call on it throws.
     */
    protected static final List<String> SUB_FOLDERS = Arrays.asList(
            ARCHIVE,
            ERROR,
            REPORT);
    public static final String SPOOL_PROPERTY = PROP_PREFIX + "spool";
    /**
     * Default timings in milliseconds: a 50 s ping interval, a 70 s ping and wait timeout, and a
     * 15 s wait interval.
     */
    private static final long PING_INTERVAL = TimeUnit.SECONDS.toMillis(50);
    private static final long PING_TIMEOUT = TimeUnit.SECONDS.toMillis(70);
    private static final long WAIT_INTERVAL = TimeUnit.SECONDS.toMillis(15);
    private static final String PING_CONTAINS_DEFAULT = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root></root>";
    /**
     * Reads the domain's account and tenant settings. The left join keeps the row when the domain
     * has no verint_env, and in that case asi_nas and env_enabled come back as SQL NULL.
     */
    private static final String GET_CONFIG_SQL
            = "select account.num, p.name as accountName, p.ds_name, p.db_name, "
            + "    trim(domain.wfm_verint_code) as wfm_verint_code,    domain.wfm_verint_flags, "
            + "    env.pdc_asi_nas_fk as asi_nas,      env.enabled as env_enabled, "
            + "    domain.asi_spool as asi_path "
            + "  from tenant p"
            + "    inner join account on p.account_fk=account.id"
            + "    inner join partition_domains on partition_domains.partition_fk=p.id"
            + "    inner join domain on partition_domains.domain_fk=domain.id"
            + "    left join verint_env env on domain.verint_env_fk=env.id"
            + "  where domain.id=?";
    /**
     * Same query as GET_CONFIG_SQL, except that asi_nas is taken from bdc_asi_nas_fk instead of
     * pdc_asi_nas_fk.
     */
    private static final String GET_CONFIG_SQL_BDC
            = "select account.num, p.name as accountName, p.ds_name, p.db_name, "
            + "    trim(domain.wfm_verint_code) as wfm_verint_code,    domain.wfm_verint_flags, "
            + "    env.bdc_asi_nas_fk as asi_nas,      env.enabled as env_enabled, "
            + "    domain.asi_spool as asi_path "
            + "  from tenant p"
            + "    inner join account on p.account_fk=account.id"
            + "    inner join partition_domains on partition_domains.partition_fk=p.id"
            + "    inner join domain on partition_domains.domain_fk=domain.id"
            + "    left join verint_env env on domain.verint_env_fk=env.id"
            + "  where domain.id=?";
    /**
     * Whether employee and skill lists carry an organization name. Each getSpool call sets it from
     * a per-account property.
     */
    private boolean withOrg = false;
    private String accountName,  accountNum;
    /**
     * Domain flag bits loaded by updateDBData; userSync tests bit 5 of this value.
     */
    private long wfmVerintFlags = 0;
    /**
     * Optional folder below the NAS root. When it is set, it replaces wfmVerintCode as the spool
     * subfolder.
     */
    private String nasPath;

    public VerintASIAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
        super(verintSyncService, executor, domainId);
    }

    /**
     * Cleans a value for the XML files in four steps: pad with '-' up to minSize, replace '&' with
     * " and ", strip [ ] < > " ! ? . , and cut to maxSize. A size of 0 or less switches that step
     * off. For example, "Smith & Co." with (1, 50) becomes "Smith  and  Co", and null with (1, 50)
     * becomes "-". Padding runs before the strip, so "A." with minSize 2 ends as "A". s must not
     * be null when minSize is 0, because replace is then called on it directly.
     */
    public static String verintQuote(String s, int minSize, int maxSize) {

        String tmp = s;
        if (minSize > 0) {
            StringBuilder filler = new StringBuilder();

            // A null value is turned into an empty string only on this padding path.
            if (tmp == null) {
                tmp = "";
            }
            int i = tmp.length();
            for (; i < minSize; i++) {
                filler.append("-");
            }

            tmp = tmp + filler.toString();
        }

        tmp = tmp.replace("&", " and ");
        tmp = tmp.replaceAll("[\\[\\]\\<\\>\\\"\\!\\?\\.\\,]", "");
        if (maxSize > 0 && tmp.length() > maxSize) {
            tmp = tmp.substring(0, maxSize);
        }

        return tmp;
    }

    protected Connection getAppConnection(boolean rw) throws NamingException, SQLException {
        return verintSyncService.getAppConnection(rw);
    }

    protected Connection getCustomerConnection() throws NamingException, SQLException {
        return verintSyncService.getCustomerConnection(dsName, dbName);
    }

    @Override
    protected String getSpool(NASValue newNasValue, Properties prop) {
        String spool = null;
        if (wfmVerintCode == null || wfmVerintCode.isEmpty()) {
            LOG.error("wfmVerintCode is missed for domainId=" + domainId);
        } else if (newNasValue != null) {
            spool = newNasValue.getRootPath();
            // Each join adds '/' only when the text does not already end with one, so the NAS
            // result ends with exactly one trailing separator after nasPath or the code.
            spool += (spool.endsWith("/") ? "" : "/") + ((nasPath != null && !nasPath.isEmpty()) ? nasPath : wfmVerintCode);
            spool += (spool.endsWith("/") ? "" : "/");
        } else if (prop.containsKey(SPOOL_PROPERTY + ("." + accountNum))) {
            // The per-account value is used as given after trimming; no code folder or trailing
            // '/' is added here.
            spool = prop.getProperty(SPOOL_PROPERTY + ("." + accountNum)).trim();
        } else if (prop.containsKey(SPOOL_PROPERTY)) {
            spool = prop.getProperty(SPOOL_PROPERTY).trim();
            spool += (spool.endsWith("/") ? "" : "/") + wfmVerintCode + "/";
        }
        // This runs whichever branch was taken. Boolean.parseBoolean gives false for a missing
        // key, so withOrg stays off unless the property is "true" in any letter case.
        withOrg = Boolean.parseBoolean(prop.getProperty(PROP_PREFIX + ("spool") + ("." + accountNum) + ".withorg"));
        return spool;
    }

    @Override
    protected void updateDBData() {
        try (Connection conn = getAppConnection(false)) {
            String sql = getASIConfigSql(conn);

            try (PreparedStatement st = conn.prepareStatement(sql)) {
                st.setLong(1, domainId);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        accountNum = rs.getString("num");
                        accountName = rs.getString("accountName");

                        dsName = rs.getString("ds_name");
                        dbName = rs.getString("db_name");
                        wfmVerintCode = rs.getString("wfm_verint_code");
                        wfmVerintFlags = rs.getLong("wfm_verint_flags");
                        // When the left join yields NULL, JDBC getLong and getBoolean read asi_nas
                        // and env_enabled as 0 and false.
                        nasId = rs.getLong("asi_nas");
                        nasPath = rs.getString("asi_path");
                        envEnabled = rs.getBoolean("env_enabled");
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("SQLException in refreshConfig(" + domainId + ")", e);
        }
    }

    /**
     * Chooses the PDC query when isPDC answers true or null, and the BDC query only when it
     * answers false.
     */
    private String getASIConfigSql(Connection conn) throws SQLException {
        Boolean isPdc = verintSyncService.isPDC(domainId, conn);

        return isPdc == null || isPdc ? GET_CONFIG_SQL : GET_CONFIG_SQL_BDC;
    }

    /**
     * формирует файл и заполнение файла данными
     *
     * @param fileInterface удаленный элемент файловой системы
     * @param source источник данных
     * @param asiFileName имя файла конечное
     * @return размер файла
     * @throws IOException
     * @throws TransformerException
     */
    private static long write(
            VerintFileInterface fileInterface,
            DOMSource source,
            String asiFileName) throws IOException, TransformerException {

        LOG.debug("write(..., asiFileName=" + asiFileName + ") entering");
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();

        // indent-amount is the key the JDK's bundled XSLT serializer reads for indent width; it
        // takes effect together with INDENT below.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

        // The content goes into a ".tmp" sibling first and is renamed afterwards. As a result, the
        // final file name appears in the spool only after the whole document has been written and
        // the stream closed.
        VerintFileInterface asiFileTmp = fileInterface.get(
                asiFileName + ".tmp");
        try (OutputStream outputStream = asiFileTmp.getOutputStream()) {
            StreamResult result = new StreamResult(outputStream);
            transformer.transform(source, result);
        }
        VerintFileInterface asiFile = fileInterface.get(asiFileName);
        asiFileTmp.renameTo(asiFile);
        LOG.debug("write(..., asiFileName=" + asiFileName + ") complete");
        // The length is read from the renamed file; the sync methods pass it on to
        // sheduleWaitFile.
        return asiFile.length();

    }

    /**
     * Builds a Root holding one EmployeeList with one Employee for the user and marshals it into a
     * DOM for write. A missing user, a database or naming error, and a marshalling error each end
     * in a VerintSyncException whose message carries the id and file name.
     */
    private DOMSource userSyncJAXB(final long userId, final String asiFileName, final boolean includeOrg) throws VerintSyncException {
        Root jaxbRoot = null;

        String organizationName = verintQuote(accountName + "_" + wfmVerintCode, 0, 43);
        String sql = "select u.id, u.name, u.first_name, u.last_name, u.flags"
                + " from user_cust u where u.id=?";
        try (Connection conn = getCustomerConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sql)) {
                st.setLong(1, userId);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {

                        jaxbRoot = new Root();

                        ObjectFactory factory = new ObjectFactory();

                        // Employee numbers are limited to 20 characters. "123_ABC" stays as it is.
                        // "1000000001_ABCDEFGHIJK" (22 characters) loses its first run of eight
                        // zeros and becomes "1-1_ABCDEFGHIJK". If that does not shorten it enough,
                        // the last 19 characters are kept behind '-', so "123456789012_ABCDEFGH"
                        // (21 characters) becomes "-3456789012_ABCDEFGH".
                        String employeeNumber = rs.getLong("id") + "_" + wfmVerintCode;
                        if (employeeNumber.length() > 20) {
                            employeeNumber = employeeNumber.replaceFirst("00000000", "-");
                        }
                        if (employeeNumber.length() > 20) {
                            employeeNumber = "-" + employeeNumber.substring(employeeNumber.length() - 19, employeeNumber.length());
                        }

                        Employee employee = new Employee();
                        employee.setEmployeeNumber(employeeNumber);

                        // A minimum size of 1 turns an empty or null name into "-", so first and
                        // last names are never empty.
                        employee.setFirstName(verintQuote(rs.getString("first_name"), 1, 50));
                        employee.setLastName(verintQuote(rs.getString("last_name"), 1, 50));
                        EmployeeList employeeList = new EmployeeList();
                        jaxbRoot.getEmployeeList().add(employeeList);
                        // The organization name is added only when getSpool switched withOrg on.
                        if (includeOrg) {
                            employeeList.setOrganizationName(organizationName);
                        }

                        SyncMethod syncMethod = new SyncMethod();
                        // The sync method is snapshot-without-delete, created with an empty value.
                        syncMethod.setCreateOrUpdateOrDelete(factory.createSyncMethodSnapshotWithoutDelete(""));
                        employeeList.setSyncMethod(syncMethod);

                        // Employees are matched on the EmployeeNumber key, so the number built
                        // above is what links repeated syncs of the same user.
                        LookupKey lookupKey = new LookupKey();
                        Key key = new Key();
                        key.setName("EmployeeNumber");
                        lookupKey.getKey().add(key);
                        employeeList.setLookupKey(lookupKey);

                        employeeList.getEmployee().add(employee);
                    }

                }
            }
        } catch (NamingException | SQLException e) {
            String msg = String.format(FORMAT_4_EXCEPTION_MSG_USER, userId, asiFileName);
            LOG.error(msg, e);
            throw new VerintSyncException(msg, e);
        }
        // jaxbRoot is still null only when the query returned no row.
        if (jaxbRoot == null) {
            throw new VerintSyncException(String.format(FORMAT_4_EXCEPTION_MSG_USER, userId, asiFileName) + " not found");
        }

        DOMSource domSource = null;
        try {
            // A new JAXBContext is created on each call; the DOM node it produces is what write
            // serializes.
            JAXBContext context = JAXBContext.newInstance(jaxbRoot.getClass());
            Marshaller marshaller = context.createMarshaller();
            DOMResult domResult = new DOMResult();
            marshaller.marshal(jaxbRoot, domResult);
            domSource = new DOMSource(domResult.getNode());
        } catch (JAXBException e) {
            String msg = String.format(FORMAT_4_EXCEPTION_MSG_USER, userId, asiFileName);
            LOG.error(msg, e);
            throw new VerintSyncException(msg, e);
        }
        return domSource;
    }

    public String userDelete(final long userId) {
        LOG.debug("userDelete(" + userId + ") TODO");

        return "Not implemented";
    }

    public String skillDelete(final long skillId, final String skillName) {
        LOG.debug("skillDelete(" + skillId + ", " + skillName + ") TODO");

        return "Not implemented";
    }

    /**
     * Same shape as userSyncJAXB, built from one user_group row: one SkillList with one Skill, the
     * same sync method and no lookup key.
     */
    private DOMSource skillSyncJAXB(long skillId, final String asiFileName, final boolean includeOrg) throws VerintSyncException {
        Root jaxbRoot = null;

        String organizationName = verintQuote(accountName + "_" + wfmVerintCode, 0, 43);
        // ifnull makes a missing description an empty string rather than null.
        String sql = "select user_group.name,"
                + "      ifnull(user_group.description,'') as description "
                + "   from user_group "
                + "   where user_group.id=?";
        try (Connection conn = getCustomerConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sql)) {
                st.setLong(1, skillId);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        jaxbRoot = new Root();

                        ObjectFactory factory = new ObjectFactory();

                        Skill skill = new Skill();
                        // The skill name carries the domain's code suffix and is cut to 49
                        // characters without padding. The description is passed through without
                        // verintQuote.
                        skill.setName(verintQuote(rs.getString("name") + "_" + wfmVerintCode, 0, 49));
                        skill.setDescription(rs.getString("description"));
                        SkillList skillList = new SkillList();
                        jaxbRoot.getSkillList().add(skillList);
                        if (includeOrg) {
                            skillList.setOrganizationName(organizationName);
                        }

                        SyncMethod syncMethod = new SyncMethod();
                        syncMethod.setCreateOrUpdateOrDelete(factory.createSyncMethodSnapshotWithoutDelete(""));
                        skillList.setSyncMethod(syncMethod);

                        skillList.getSkill().add(skill);
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            String msg = String.format(FORMAT_4_EXCEPTION_MSG_SKILL, skillId, asiFileName);
            LOG.error(msg, e);
            throw new VerintSyncException(msg, e);
        }
        if (jaxbRoot == null) {
            throw new VerintSyncException(String.format(FORMAT_4_EXCEPTION_MSG_SKILL, skillId, asiFileName) + " not found");
        }

        DOMSource domSource = null;
        try {
            JAXBContext context = JAXBContext.newInstance(jaxbRoot.getClass());
            Marshaller marshaller = context.createMarshaller();
            DOMResult domResult = new DOMResult();
            marshaller.marshal(jaxbRoot, domResult);
            domSource = new DOMSource(domResult.getNode());
        } catch (JAXBException e) {
            String msg = String.format(FORMAT_4_EXCEPTION_MSG_SKILL, skillId, asiFileName);
            LOG.error(msg, e);
            throw new VerintSyncException(msg, e);
        }
        return domSource;
    }

    /*
     * запись файла синхронизации в spool и ожидание его обработки
     */
    private String skillSync1(final String logPrefix, final long skillId, final String fileName) throws VerintSyncException {
        LOG.debug("skillSync1(" + skillId + "," + fileName + "," + withOrg + ",...) entering");
        // ts is taken before writing, so the wait and error handlers both get the start time of
        // this attempt. On success, the full path (spool plus file name) is returned.
        long ts = System.currentTimeMillis();
        try {
            long length = write(verintFileInterface, skillSyncJAXB(skillId, fileName, withOrg), fileName);
            sheduleWaitFile(fileName, length, ts, false);

            LOG.debug(logPrefix + " write completed ");
            return spool + fileName;
        } catch (Exception e) {
            LOG.error("Exception in skillSync1(" + skillId + "," + fileName + "," + withOrg + ",...)", e);
            // Any exception, including a VerintSyncException from the builder, is passed to
            // onError with length -1. It is then rethrown as status 500 with the original as
            // cause.
            onError(fileName, -1, ts, e.getMessage(), false);

            throw new VerintSyncException("Internal server error", e, 500);
        }
    }

    public String skillSync(final long skillId) throws VerintSyncException {
        String fileName, logPrefix = String.format("skillSync(skillId=%d)", skillId);
        LOG.debug(logPrefix + " entering ");
        // Returns "" without any check or write when spool is exactly "". A null spool does not
        // take this exit.
        if ("".equals(spool)) {
            return "";
        }

        commonCheck();

        // The name joins the domain, the skill id and the current milliseconds, for example
        // "D7-skill-12-" followed by the millis and ".xml". Two syncs of one skill therefore get
        // different names unless they fall in the same millisecond.
        fileName = "D" + domainId + "-skill-" + skillId + "-" + System.currentTimeMillis() + ".xml";
        LOG.debug("skillSync(" + skillId + ") fileName = " + fileName);

        return skillSync1(logPrefix, skillId, fileName);
    }

    /*
     * запись файла синхронизации в spool и ожидание его обработки
     */
    private String userSync1(final String logPrefix, final long userId, final String fileName) throws VerintSyncException {
        LOG.debug("userSync1(" + userId + "," + fileName + "," + withOrg + ",...) entering");
        long ts = System.currentTimeMillis();
        try {
            long length = write(verintFileInterface, userSyncJAXB(userId, fileName, withOrg), fileName);
            sheduleWaitFile(fileName, length, ts, false);

            LOG.debug(logPrefix + " write completed");
            return spool + fileName;
        } catch (Exception e) {
            LOG.error("Exception in userSync1(" + userId + "," + fileName + "," + withOrg + ",...)", e);
            onError(fileName, -1, ts, e.getMessage(), false);

            throw new VerintSyncException("Internal server error", e, 500);
        }
    }

    public String userSync(final long userId) throws VerintSyncException {
        String fileName, logPrefix = String.format("userSync(userId=%d)", userId);
        LOG.debug(logPrefix + " entering");

        if ("".equals(spool)) {
            return "";
        }

        // commonCheck runs before the permission lookup and before any file name is made.
        commonCheck();
        // check if user sync to verint is allowed
        boolean found = false;
        boolean sendToVerint = false;
        try (Connection conn = getCustomerConnection()) {
            try (PreparedStatement st = conn.prepareStatement(
                    "SELECT u.user_profile_fk, u.flags3, user_profile.flags FROM user_cust u "
                    + "LEFT JOIN user_profile ON user_profile.id=u.user_profile_fk "
                    + "WHERE u.id=?")) {
                st.setLong(1, userId);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        found = true;
                        // With a profile, bit 172 is read from the profile's flags string, parsed
                        // into 256 booleans. Without one (user_profile_fk is 0 or NULL), it is
                        // read from the user's own flags3 value.
                        if (rs.getLong("user_profile_fk") > 0) {
                            boolean[] flags = FlagsUtil.fromString(rs.getString("flags"), 256);
                            sendToVerint = FlagsUtil.isSet(flags, 172);
                        } else {
                            sendToVerint = FlagsUtil.isSet3(rs.getLong("flags3"), 172);
                        }
                    }
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error(logPrefix + " Exception", e);
            // Database and naming failures are reported as status 500 without the cause attached.
            // A missing user is reported as 404 below.
            throw new VerintSyncException("Bad Gateway", null, 500);
        }

        if (!found) {
            LOG.error(logPrefix + " user not found in user_cust");
            throw new VerintSyncException("Not found", null, 404);
        }

        // The user's flag matters only when domain flag bit 5 is set; then an unflagged user gets
        // an empty result and no file is written. With bit 5 clear, every found user is synced.
        if (FlagsUtil.isSet(wfmVerintFlags, 5) && !sendToVerint) {
            LOG.error(logPrefix + " send to verint is false");
            return "";
        }

        // User file names have no "-skill-" part, for example "D7-42-" followed by the millis and
        // ".xml".
        fileName = "D" + domainId + "-" + userId + "-" + System.currentTimeMillis() + ".xml";
        LOG.debug(logPrefix + " fileName = " + fileName);

        return userSync1(logPrefix, userId, fileName);
    }

    /**
     * @return папки для создания в nas
     */
    @Override
    protected List<String> getSubfolders() {
        // Returns the shared fixed-size SUB_FOLDERS list itself, not a copy.
        return SUB_FOLDERS;
    }

    /**
     * @return подпапка для ошибочных файлов
     */
    @Override
    protected String getErrorFolder() {
        return ERROR;
    }

    /**
     * @return подпапка для архивных файлов
     */
    @Override
    protected String getArhiveFolder() {
        return ARCHIVE;
    }

    @Override
    protected String getFileExtention() {
        return ".xml";
    }

    @Override
    public String getAdapterName() {
        return AdapterType.ASI.toString();
    }

    @Override
    public String getPropertiesPrefix() {
        return PROP_PREFIX;
    }

    @Override
    public Logger getLog() {
        return LOG;
    }

    @Override
    protected long getDefaultPingIntervalMs() {
        return PING_INTERVAL;
    }

    @Override
    protected long getDefaultPingTimeOutMs() {
        return PING_TIMEOUT;
    }

    @Override
    protected long getDefaultWaitTimeOutMs() {
        // The wait timeout default is the same 70 s value as the ping timeout.
        return PING_TIMEOUT;
    }

    @Override
    protected long getDefaultWaitIntervalMs() {
        return WAIT_INTERVAL;
    }

    @Override
    protected String getPingContainsDefault() {
        // Returns PING_CONTAINS_DEFAULT, which is an XML declaration followed by an empty root
        // element.
        return PING_CONTAINS_DEFAULT;
    }
}
