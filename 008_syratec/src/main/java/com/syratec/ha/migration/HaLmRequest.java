/*
 * Packages migration parameters as a JSON string that travels inside a serializable request
 * object. The static create method turns a Params bean into JSON through init, writing fixed keys
 * from Attributes plus generated keys for each Time/DC/Nas combination. An instance stores only
 * that string and parses it into a transient JSONObject the first time any getter needs it, so a
 * deserialized copy parses again on first use. The set methods compare NEW against OLD ids to
 * decide which NAS hosts must be synced or awaited, while the static function maps pick the
 * matching DomainLocal accessor for each data center and NAS kind.
 */
package com.syratec.ha.migration;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NASLocal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.LongConsumer;

import lombok.Data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HaLmRequest implements Serializable {

    /**
     * Each constant's name() is the literal JSON key, so renaming a constant changes the key and
     * strings written under the old name are no longer read back.
     */
    public enum Attributes {
        DOMAIN_ID,
        ANNOUNCEMENT_SEC,
        MAX_TIME_MIN,
        MAX_NAS_SYNC_TIME_SEC,
        REMOTE_HOST_NAME,
        REMOTE_HOST_ID,
        TARGET_HOST_ID,
        TARGET_HOST_NAME,
        TARGET_FARM_ID,
        TARGET_PDC_NVOIP_FARM_ID,
        TARGET_BDC_NVOIP_FARM_ID,
        BATCH_ID,
        MIGR_ID,
    }


    /**
     * Time, DC and Nas combine into generated keys, e.g. NEW plus PRIM gives NEW_PRIM_HOST_ID.
     */
    public enum Time {OLD, NEW}

    public enum DC {PRIM, BACK}

    public enum Nas {
        RECORDING(16),
        PROMPT(17),
        RESOURCE(18),
        ATTACHMENT(21); // the same as RESOURCE
        private final int flag;

        Nas(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }

    /**
     * Lets lambdas throw a checked exception type E, which the compiler infers, so nasMapSupl can
     * pass that exception on to its caller instead of wrapping it.
     */
    @FunctionalInterface
    public interface ThreeFunctionEx<X, Y, Z, R, E extends Throwable> {
        R apply(X first, Y second, Z third) throws E;
    }

    @FunctionalInterface
    public interface BiFunctionEx<X, Y, R, E extends Throwable> {
        R apply(X first, Y second) throws E;
    }

    /**
     * Used by handleNases and handleDomainHosts so their lambdas may call JSONObject.put, which
     * declares JSONException.
     */
    @FunctionalInterface
    private interface ThreeConsumerEx<X, Y, Z, E extends Throwable> {
        void accept(X first, Y second, Z third) throws E;
    }

    @FunctionalInterface
    private interface BiConsumerEx<X, Y, E extends Throwable> {
        void accept(X first, Y second) throws E;
    }

    @Data
    public static class NamedHost {
        private Long hostId;
        private String hostName;
    }

    public static NamedHost getNamedHost(Long id, String name) {
        NamedHost namedHost = new NamedHost();
        namedHost.setHostId(id);
        namedHost.setHostName(name);
        return namedHost;
    }

    /**
     * Calls func once per combination, 2 times by 2 data centers by 4 kinds, giving 16 leaves in
     * the same shape init reads with get(time).get(dc).get(nas); any exception from func ends the
     * build and no map is returned.
     */
    public static <E extends Throwable> Map<Time, Map<DC, Map<Nas, Long>>> nasMapSupl(ThreeFunctionEx<Time, DC, Nas, Long, E> func) throws E {
        Map<Time, Map<DC, Map<Nas, Long>>> timeMap = new HashMap<>(2);
        for (Time time : Time.values()) {
            Map<DC, Map<Nas, Long>> dcMap = new HashMap<>(2);
            for (DC dc : DC.values()) {
                Map<Nas, Long> nasMap = new HashMap<>(4);
                for (Nas nas : Nas.values()) {
                    nasMap.put(nas, func.apply(time, dc, nas));
                }
                dcMap.put(dc, nasMap);
            }
            timeMap.put(time, dcMap);
        }
        return timeMap;
    }

    /**
     * Produces the 2 by 2 map, four leaves, that init expects in Params.domainHostsIds.
     */
    public static <E extends Throwable> Map<Time, Map<DC, Long>> domainHostMapSupl(BiFunctionEx<Time, DC, Long, E> func) throws E {
        Map<Time, Map<DC, Long>> timeMap = new HashMap<>(2);
        for (Time time : Time.values()) {
            Map<DC, Long> dcMap = new HashMap<>(2);
            for (DC dc : DC.values()) {
                dcMap.put(dc, func.apply(time, dc));
            }
            timeMap.put(time, dcMap);
        }
        return timeMap;
    }

    /**
     * init dereferences remoteHost, targetHost, both id maps and the remote host id directly, so
     * those must be set before create is called.
     */
    @Data
    public static class Params {
        private long domainId;
        private int maxTimeNasSync;
        private int announcementSec;
        private int maxTime;
        private NamedHost remoteHost;
        private NamedHost targetHost;
        private Map<Time, Map<DC, Long>> domainHostsIds;
        private Map<Time, Map<DC, Map<Nas, Long>>> nasesIds;
        private Long targetFarmId;
        private Long targetPdcNvoipFarmId;
        private Long targetBdcNvoipFarmId;
        private Long batchId;
        private Long migrId;
    }

    public static final Map<DC, Map<Nas, Function<DomainLocal, NASLocal>>> nasFuncMap = initNasFuncMap();

    public static final Map<DC, Function<DomainLocal, DomainHostLocal>> domainHostFuncMap = initDomainHostFuncMap();


    private static final long serialVersionUID = 1L;
    /**
     * The only non-transient instance state, so serialization carries just this string.
     */
    final String json;

    /**
     * init runs inside a Callable so its checked JSONException is handed to
     * HaLmUtils.wrapException instead of being declared here.
     */
    public static HaLmRequest create(Params params) {
        Callable<String> call = () -> {
            return HaLmRequest.init(params);
        };
        String json = HaLmUtils.wrapException(call);
        return new HaLmRequest(json);
    }

    /**
     * putOpt skips a null batch id, and org.json's put removes a key when given null, so a null
     * migration id or null map leaf leaves that key absent and the getters later report it as
     * empty or null.
     */
    private static String init(Params params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject
                .put(Attributes.DOMAIN_ID.name(), params.getDomainId())
                .put(Attributes.MAX_NAS_SYNC_TIME_SEC.name(), params.getMaxTimeNasSync())
                .put(Attributes.ANNOUNCEMENT_SEC.name(), params.getAnnouncementSec())
                .put(Attributes.MAX_TIME_MIN.name(), params.getMaxTime())
                .put(Attributes.REMOTE_HOST_NAME.name(), params.getRemoteHost().getHostName())
                .put(Attributes.REMOTE_HOST_ID.name(), params.getRemoteHost().getHostId().longValue())
                .put(Attributes.TARGET_HOST_ID.name(), params.getTargetHost().getHostId())
                .put(Attributes.TARGET_HOST_NAME.name(), params.getTargetHost().getHostName())
                .putOpt(Attributes.BATCH_ID.name(), params.getBatchId())
                .put(Attributes.MIGR_ID.name(), params.getMigrId());

        // Writes four keys; for example NEW and PRIM are stored under NEW_PRIM_HOST_ID.
        handleDomainHosts((time, dc) ->
                jsonObject.put(HaLmRequest.getDomaiHostAtr(time, dc), params.getDomainHostsIds().get(time).get(dc)));
        // Writes sixteen keys named by getNasAtr from the matching leaf of nasesIds.
        handleNases((time, dc, nas) ->
                jsonObject.put(HaLmRequest.getNasAtr(time, dc, nas), params.getNasesIds().get(time).get(dc).get(nas)));
        setLong(jsonObject, Attributes.TARGET_FARM_ID, params.getTargetFarmId());
        setLong(jsonObject, Attributes.TARGET_PDC_NVOIP_FARM_ID, params.getTargetPdcNvoipFarmId());
        setLong(jsonObject, Attributes.TARGET_BDC_NVOIP_FARM_ID, params.getTargetBdcNvoipFarmId());
        return jsonObject.toString();
    }

    /**
     * Writes the attribute only for a non-null value, so a missing farm id stays absent instead of
     * being stored.
     */
    private static void setLong(JSONObject jsonObject, Attributes attribute, Long value) throws JSONException {
        if (value != null) {
            jsonObject.put(attribute.name(), value);
        }
    }

    /**
     * For example OLD, BACK, RECORDING yields OLD_BACK_RECORDING_NAS_HOST_ID; init and the getters
     * both build keys here, so writing and reading stay in step.
     */
    private static String getNasAtr(Time time, DC dc, Nas nas) {
        return new StringBuilder().append(time.name()).append("_").append(dc.name())
                .append("_").append(nas.name()).append("_NAS_HOST_ID").toString();
    }

    private static String getDomaiHostAtr(Time time, DC dc) {
        return new StringBuilder().append(time.name()).append("_").append(dc.name()).append("_HOST_ID").toString();
    }

    private static void handleNases(ThreeConsumerEx<Time, DC, Nas, JSONException> consumer) throws JSONException {
        for (Time time : Time.values()) {
            for (DC dc : DC.values()) {
                for (Nas nas : Nas.values()) {
                    consumer.accept(time, dc, nas);
                }
            }
        }
    }

    private static void handleDomainHosts(BiConsumerEx<Time, DC, JSONException> consumer) throws JSONException {
        for (Time time : Time.values()) {
            for (DC dc : DC.values()) {
                consumer.accept(time, dc);
            }
        }
    }

    /**
     * Transient, so it is null after deserialization and obj() parses json again.
     */
    private transient JSONObject obj = null;

    private JSONObject obj() {
        if (obj == null) {
            obj = HaLmUtils.wrapException(() -> {
                return new JSONObject(new JSONTokener(json));
            });
        }
        return obj;
    }

    /**
     * Takes the string without checking it; malformed JSON shows up only when obj() first parses
     * it.
     */
    HaLmRequest(String json) {
        this.json = json;
    }

    /**
     * optInt yields 0 when the key is missing, as do the other int and long getters below.
     */
    public int getAnnouncementSec() {
        return obj().optInt(Attributes.ANNOUNCEMENT_SEC.name());
    }

    /**
     * A missing key reads as -1; any value of 0 or below is reported as null, so a stored batch id
     * of 0 comes back as null.
     */
    public Long getBatchId() {
        long id = obj().optLong(Attributes.BATCH_ID.name(), -1);
        return id > 0 ? id : null;
    }

    public int getMaxSwitchoverTimeMins() {
        return obj().optInt(Attributes.MAX_TIME_MIN.name());
    }

    public long getDomainId() {
        return obj().optLong(Attributes.DOMAIN_ID.name());
    }

    public String getRemoteHostName() {
        return obj().optString(Attributes.REMOTE_HOST_NAME.name());
    }

    public int getMaxTimeNasSync() {
        return obj().optInt(Attributes.MAX_NAS_SYNC_TIME_SEC.name());
    }

    public long getRemoteHostId() {
        return obj().optLong(Attributes.REMOTE_HOST_ID.name());
    }

    public Long getMigrId() {
        return getLong(Attributes.MIGR_ID);
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, and either gives an
     * empty result; otherwise the value is read with optLong.
     */
    private OptionalLong getLongValue(Attributes atr) {
        if (obj().isNull(atr.name())) {
            return OptionalLong.empty();
        } else {
            return OptionalLong.of(obj().optLong(atr.name()));
        }
    }

    private OptionalLong getLongValue(String atr) {
        if (obj().isNull(atr)) {
            return OptionalLong.empty();
        } else {
            return OptionalLong.of(obj().optLong(atr));
        }
    }

    /**
     * getAsLong throws NoSuchElementException when TARGET_HOST_ID is missing or null.
     */
    public long getTargetHostId() {
        return getLongValue(Attributes.TARGET_HOST_ID).getAsLong();
    }

    /**
     * opt returns null for a missing key; the cast assumes the value was stored as a string.
     */
    public String getTargetHostName() {
        return (String) obj().opt(Attributes.TARGET_HOST_NAME.name());
    }

    public OptionalLong getDomainHostId(Time time, DC dc) {
        return getLongValue(getDomaiHostAtr(time, dc));
    }

    public OptionalLong getNasHostId(Time time, DC dc, Nas nas) {
        return getLongValue(getNasAtr(time, dc, nas));
    }

    public Long getTargetFarmId() {
        return getLong(Attributes.TARGET_FARM_ID);
    }

    public Long getTargetPdcNvoipFarmId() {
        return getLong(Attributes.TARGET_PDC_NVOIP_FARM_ID);
    }

    public Long getTargetBdcNvoipFarmId() {
        return getLong(Attributes.TARGET_BDC_NVOIP_FARM_ID);
    }

    /**
     * Turns the OptionalLong into a nullable Long for the public getters.
     */
    private Long getLong(Attributes atr) {
        OptionalLong optValue = getLongValue(atr);
        if (optValue.isPresent()) {
            return optValue.getAsLong();
        } else {
            return null;
        }
    }

    /**
     * Picks PRIM only when the NEW primary domain host id exists and equals the target host id;
     * e.g. target 7 with NEW_PRIM 7 gives PRIM, while NEW_PRIM 9 or a missing NEW_PRIM gives BACK.
     */
    private DC getDCForMigr() {
        OptionalLong newPrimDomHostOpt = getDomainHostId(Time.NEW, DC.PRIM);
        if (newPrimDomHostOpt.isPresent() && newPrimDomHostOpt.getAsLong() == getTargetHostId()) {
            return DC.PRIM;
        } else {
            return DC.BACK;
        }
    }

    /**
     * Writes eight brace pairs for one Time, each a key followed by OptionalLong's text, such as
     * OptionalLong[5] or OptionalLong.empty.
     */
    private String printNases(Time time) {
        StringBuilder result = new StringBuilder();
        result.append("{");

        for (DC dc : DC.values()) {
            for (Nas nas : Nas.values()) {
                result.append("{");
                result.append(getNasAtr(time, dc, nas)).append(":").append(getNasHostId(time, dc, nas));
                result.append("}");
            }
        }
        result.append("}");
        return result.toString();
    }

    public String printOldNases() {
        return printNases(Time.OLD);
    }

    public String printNewNases() {
        return printNases(Time.NEW);
    }

    /**
     * Checks all eight DC and kind pairs; e.g. NEW 12 against OLD 10 adds 12, equal ids add
     * nothing, and a missing NEW id adds nothing because ifPresent skips it. The set merges ids
     * shared by several pairs.
     */
    public Set<Long> getNasesToSync() {
        Set<Long> nases = new HashSet<>();
        LongConsumer addNas = newNasId -> nases.add(newNasId);
        for (DC dc : DC.values()) {
            for (Nas nas : Nas.values()) {
                newNasNotEqualOld(getNasHostId(Time.NEW, dc, nas), getNasHostId(Time.OLD, dc, nas))
                        .ifPresent(addNas);
            }
        }
        return nases;
    }

    /**
     * Limits the check to the prompt and resource NAS of the data center picked by getDCForMigr.
     */
    public Set<Long> getNasesToWait() {
        Set<Long> nases = new HashSet<>();
        LongConsumer addNas = newNasId -> nases.add(newNasId);
        DC dc = getDCForMigr();
        for (Nas nas : Arrays.asList(Nas.PROMPT, Nas.RESOURCE)) {
            newNasNotEqualOld(getNasHostId(Time.NEW, dc, nas), getNasHostId(Time.OLD, dc, nas))
                    .ifPresent(addNas);
        }
        return nases;
    }

    /**
     * OptionalLong equality compares presence and value, so two empty values count as equal and an
     * empty NEW id returns empty.
     */
    private static OptionalLong newNasNotEqualOld(OptionalLong newNas, OptionalLong oldNas) {
        if (newNas.equals(oldNas)) {
            return OptionalLong.empty();
        } else {
            return newNas;
        }
    }

    /**
     * In the primary data center ATTACHMENT resolves to the resources NAS, while the backup data
     * center has its own attachments accessor.
     */
    private static Map<DC, Map<Nas, Function<DomainLocal, NASLocal>>> initNasFuncMap() {
        Map<DC, Map<Nas, Function<DomainLocal, NASLocal>>> dcMap = new HashMap<>(2);
        Map<Nas, Function<DomainLocal, NASLocal>> primDcMap = new HashMap<>(4);
        primDcMap.put(Nas.RECORDING, d -> d.getRecordingsNas());
        primDcMap.put(Nas.PROMPT, d -> d.getPromptsNas());
        primDcMap.put(Nas.RESOURCE, d -> d.getResourcesNas());
        primDcMap.put(Nas.ATTACHMENT, d -> d.getResourcesNas());
        Map<Nas, Function<DomainLocal, NASLocal>> backDcMap = new HashMap<>(4);
        backDcMap.put(Nas.RECORDING, d -> d.getBackupDataCenterRecordingsNas());
        backDcMap.put(Nas.PROMPT, d -> d.getBackupDataCenterPromptsNas());
        backDcMap.put(Nas.RESOURCE, d -> d.getBackupDataCenterResourcesNas());
        backDcMap.put(Nas.ATTACHMENT, d -> d.getBackupDataCenterAttachmentsNas());
        dcMap.put(DC.PRIM, primDcMap);
        dcMap.put(DC.BACK, backDcMap);
        return dcMap;
    }

    /**
     * PRIM maps to the domain host and BACK to the backup data center domain host.
     */
    private static Map<DC, Function<DomainLocal, DomainHostLocal>> initDomainHostFuncMap() {
        Map<DC, Function<DomainLocal, DomainHostLocal>> dcMap = new HashMap<>(2);
        dcMap.put(DC.PRIM, d -> d.getDomainHost());
        dcMap.put(DC.BACK, d -> d.getBackupDCDomainHost());
        return dcMap;
    }

    /**
     * Returns the raw JSON, which the package-private constructor can turn back into an equal
     * request.
     */
    @Override
    public String toString() {
        return json;
    }

}
