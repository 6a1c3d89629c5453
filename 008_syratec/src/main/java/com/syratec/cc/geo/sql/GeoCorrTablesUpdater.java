package com.syratec.cc.geo.sql;

import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.SearchSchemaProvider;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.SqlUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

/**
 * Обёртки над "сырыми" запросами к таблицам корреляций для различных параметров (префиксы телефонов, регионы, почтовые индексы).
 * Даёт возможность добавления, обновления и удаления записей с поддержкой метатаблиц типов префиксов.
 */
public class GeoCorrTablesUpdater {
    private static final String PRIMARY_KEY = "id";
    private static final PhoneUtils.NumberFormat NPA_FORMAT = PhoneUtils.DEFAULT_FORMAT;

    /**
     * Flags passed to SearchSchemaProvider. ANY_NUMBER_FORMAT is used for region and postcode
     * schemas, where no phone format applies.
     */
    private static final boolean ANY_NUMBER_FORMAT = true;
    private static final boolean UTF8 = true;
    private static final boolean NO_UTF8 = false;
    private static final boolean E164 = true;
    private static final boolean NO_E164 = false;


    /**
     * Builds raw SQL strings. Table and column names come from the schemas, and values must be
     * pre-quoted by the caller.
     */
    private enum ModificationType {
        INSERT {
            @Override
            public String buildSql(String tableName, long id, Map<String, String> params) {
                // INSERT ... SET form. The primary key is written first, followed by the
                // column=value pairs, whose values arrive already quoted.
                return "INSERT INTO `" + tableName + "` SET "
                        + PRIMARY_KEY + '=' + id + ',' +
                        Joiner.on(',').withKeyValueSeparator("=").join(params);
            }
        },

        UPDATE {
            @Override
            public String buildSql(String tableName, long id, Map<String, String> params) {
                // A single UPDATE by primary key. If 'id' matches no row, nothing changes and no
                // error is raised here.
                return "UPDATE `" + tableName + "` SET "
                        + Joiner.on(',').withKeyValueSeparator("=").join(params) + ' '
                        + "WHERE " + PRIMARY_KEY + '=' + id;
            }
        };

        public abstract String buildSql(String tableName, long id, Map<String, String> params);
    }

    /**
     * Проверяет, содержит ли метатаблица запись версии 0 для типа префикса, соответствующего длине 'keyLength'.
     *
     * @param keyLength - длина префикса
     * @param schema    - описание текущей версии корреляций
     * @param stmt      - statement, с помощью которого будет осуществляться работа с БД
     * @return 'true', если таблица метаданных уже содержит запись для префикса с длиной 'keyLength'
     * @throws SQLException
     */
    private static boolean isMetadataExists(
            int keyLength,
            SearchSchema schema,
            Statement stmt) throws SQLException {
        Verify.verify(schema.hasMeta());
        Verify.verify(!schema.hasVersion());
        String query = "SELECT 1 FROM `" + schema.metaTable() + "` "
                + "WHERE version = " + 0L + ' '
                + "AND prefix_type = " + schema.getPrefixDbId(keyLength);
        try (ResultSet resultSet = stmt.executeQuery(query)) {
            // Any row means the meta entry exists, and the selected value itself is ignored.
            return resultSet.next();
        }
    }

    /**
     * Формирует запрос для добавления в метатаблицу записи о типе префикса с длиной 'keyLength'
     *
     * @param keyLength - длина префикса
     * @param schema    - описание текущей версии корреляций
     * @return запрос для добавления записи в метатаблицу
     */
    private static String buildInsertMeta(int keyLength, SearchSchema schema) {
        Verify.verify(schema.hasMeta());
        Verify.verify(!schema.hasVersion());
        // The meta row has only a version and a prefix type, one row per key length.
        return "INSERT INTO " + schema.metaTable() + " (version,prefix_type)"
                + " VALUES "
                + '(' + 0L + ',' + schema.getPrefixDbId(keyLength) + ')';
    }

    private static void addMeta(
            boolean needToAddMeta,
            String key,
            SearchSchema schema,
            Statement stmt
    ) throws SQLException {
        // The meta row for this key length must be absent exactly when needToAddMeta is true and
        // present when it is false, so callers run this only after inserting or updating the data
        // row. If the meta table is out of step with the data table, a VerifyException is thrown
        // instead of the insert running.
        Verify.verify(isMetadataExists(key.length(), schema, stmt) != needToAddMeta);
        if (needToAddMeta) {
            stmt.executeUpdate(buildInsertMeta(key.length(), schema));
        }
    }

    /**
     * Проверяет, есть ли в основной таблице хотя бы одна запись с ключом длины 'keyLength'
     *
     * @param keyLength - длина ключа
     * @param schema    - описание текущей версии корреляций
     * @param stmt      - statement, с помощью которого будет осуществляться работа с БД
     * @return 'true', если таблица уже содержит запись с ключом длины 'keyLength',
     * иначе - 'false'
     * @throws SQLException
     */
    private static boolean hasKeyWithSameLength(
            int keyLength,
            SearchSchema schema,
            Statement stmt) throws SQLException {
        String selectStmt = selectKeyWithLength(keyLength, schema);
        try (ResultSet resultSet = stmt.executeQuery(selectStmt)) {
            return resultSet.next();
        }
    }

    /**
     * Формирует запрос для проверки наличия хотя бы одной записи с ключом
     * длины 'keyLength'
     *
     * @param keyLength - длина ключа
     * @param schema    - описание текущей версии корреляций
     * @return запрос для проверки наличия хотя бы одной записи с ключом
     * длины 'keyLength'
     */
    private static String selectKeyWithLength(int keyLength, SearchSchema schema) {
        Verify.verify(schema.hasMeta());
        Verify.verify(!schema.hasVersion());
        return "SELECT 1 FROM " + schema.table() + ' '
                + "WHERE CHAR_LENGTH(" + schema.tableKey() + ")=" + keyLength + ' '
                + "LIMIT 1";
    }

    /**
     * Возвращает ключ записи с заданным 'id'.
     * Вызывается перед изменением или удалением записи; результат нужен для
     * последующего обновления метатаблиц по исходному ключу
     *
     * @param id     - идентификатор записи
     * @param schema - описание текущей версии корреляций
     * @param stmt   - statement, с помощью которого будет осуществляться работа с БД
     * @return ключ записи с заданным 'id'
     * @throws SQLException
     */
    private static String selectKey(long id, SearchSchema schema, Statement stmt) throws SQLException {
        String selectKeyStatement = "SELECT " + schema.tableKey() + ' '
                + "FROM " + schema.table() + ' '
                + "WHERE " + PRIMARY_KEY + '=' + id;
        try (ResultSet keyRS = stmt.executeQuery(selectKeyStatement)) {
            // The row with this 'id' must exist. Otherwise a VerifyException is thrown before any
            // data or meta row is changed.
            Verify.verify(keyRS.next());
            return keyRS.getString(1);
        }
    }

    /**
     * Формирует запрос для удаления из метатаблицы записи о типе префикса с длиной 'keyLength'
     *
     * @param keyLength - длина префикса
     * @param schema    - описание текущей версии корреляций
     * @return запрос для удаления записи из метатаблицы
     */
    private static String buildDeleteMeta(int keyLength, SearchSchema schema) {
        Verify.verify(schema.hasMeta());
        Verify.verify(!schema.hasVersion());
        return "DELETE FROM " + schema.metaTable() + ' '
                + "WHERE version=" + 0L + ' '
                + "AND prefix_type=" + schema.getPrefixDbId(keyLength);
    }

    private static void deleteMeta(
            boolean needToDeleteMeta,
            String key,
            SearchSchema schema,
            Statement stmt
    ) throws SQLException {
        // The meta row for this key length must exist even when needToDeleteMeta is false, because
        // at least one data row of that length was present before the change. If it is missing, a
        // VerifyException is thrown.
        Verify.verify(isMetadataExists(key.length(), schema, stmt));
        if (needToDeleteMeta) {
            stmt.executeUpdate(buildDeleteMeta(key.length(), schema));
        }
    }

    private static String buildModifyTzByPhone(
            ModificationType modification,
            long id,
            String e164PhonePrefix,
            String nanpPhonePrefix,
            long tzId) {
        // All four schemas describe columns of one row in the E.164 Unicode table. The other three
        // contribute only their column names.
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaE164Latin1 = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, NO_UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpLatin1 = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, NO_UTF8).corrSearchSchema();
        // The key and value columns are taken as unversioned, matching the version 0 used for meta
        // rows.
        Verify.verify(!schemaE164Unicode.hasVersion());

        return modification.buildSql(
                schemaE164Unicode.table(),
                id,
                ImmutableMap.of(
                        schemaE164Unicode.tableKey(), SqlUtil.quoteSQLString(e164PhonePrefix),
                        schemaE164Latin1.tableKey(), SqlUtil.quoteSQLString(e164PhonePrefix),
                        schemaNanpUnicode.tableKey(), SqlUtil.quoteSQLString(nanpPhonePrefix),
                        schemaNanpLatin1.tableKey(), SqlUtil.quoteSQLString(nanpPhonePrefix),
                        schemaE164Unicode.tableValue(), String.valueOf(tzId)));
    }

    private static String buildModifyRegionByPhone(
            ModificationType modification,
            long id,
            String e164PhonePrefix,
            String nanpPhonePrefix,
            String region) {
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaE164Latin1 = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, NO_UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpLatin1 = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, NO_UTF8).corrSearchSchema();
        Verify.verify(!schemaE164Unicode.hasVersion());

        return modification.buildSql(
                schemaE164Unicode.table(),
                id,
                ImmutableMap.<String, String>builder()
                        .put(schemaE164Unicode.tableKey(), SqlUtil.quoteSQLString(e164PhonePrefix))
                        .put(schemaE164Latin1.tableKey(), SqlUtil.quoteSQLString(e164PhonePrefix))
                        .put(schemaNanpUnicode.tableKey(), SqlUtil.quoteSQLString(nanpPhonePrefix))
                        .put(schemaNanpLatin1.tableKey(), SqlUtil.quoteSQLString(nanpPhonePrefix))
                        .put(schemaE164Unicode.tableValue(), SqlUtil.quoteSQLString(region))
                        .put(schemaE164Latin1.tableValue(), SqlUtil.quoteSQLString(region))
                        .build());
    }

    private static void create(
            long id,
            String key,
            String value,
            Collection<SearchSchema> schemas,
            Statement stmt) throws SQLException {
        // A null or empty schema collection is rejected with IllegalArgumentException.
        Preconditions.checkArgument(schemas != null && !schemas.isEmpty());
        // The first schema is the main one. Its table name and meta settings drive the whole
        // operation, and every schema in the collection only adds its key and value columns to
        // that same single row.
        SearchSchema mainSchema = schemas.iterator().next();
        if (mainSchema.hasMeta()) {
            // Runs before the INSERT on purpose. Once the new row is stored it matches its own
            // length, and the check would never report a new length.
            boolean needToAddMeta = !hasKeyWithSameLength(key.length(), mainSchema, stmt);
            stmt.executeUpdate(ModificationType.INSERT.buildSql(
                    mainSchema.table(),
                    id,
                    buildParams(key, value, schemas)));
            addMeta(
                    needToAddMeta,
                    key,
                    mainSchema,
                    stmt);
        } else {
            // Without meta there is no length bookkeeping, just the row insert.
            stmt.executeUpdate(ModificationType.INSERT.buildSql(
                    mainSchema.table(),
                    id,
                    buildParams(key, value, schemas)));
        }
    }

    private static void update(
            long id,
            String newKey,
            String newValue,
            Collection<SearchSchema> schemas,
            Statement stmt) throws SQLException {
        // Same requirement as in create: at least one schema is needed, and the first one is the
        // main one.
        Preconditions.checkArgument(schemas != null && !schemas.isEmpty());
        SearchSchema mainSchema = schemas.iterator().next();
        if (mainSchema.hasMeta()) {
            String oldKey = selectKey(id, mainSchema, stmt);
            boolean keyChanged = !newKey.equals(oldKey);
            boolean newKeyHasSameLength = newKey.length() == oldKey.length();
            // Meta rows track key lengths, not keys, so a new key of the same length needs no meta
            // change. For example, "+1408" to "+1650" changes nothing, while "+1408" to "+14085"
            // may add length 6 and drop length 5.
            boolean needToAddMeta = keyChanged && !newKeyHasSameLength
                    && !hasKeyWithSameLength(newKey.length(), mainSchema, stmt);

            stmt.executeUpdate(ModificationType.UPDATE.buildSql(
                    mainSchema.table(),
                    id,
                    buildParams(newKey, newValue, schemas)));
            addMeta(
                    needToAddMeta,
                    newKey,
                    mainSchema,
                    stmt);
            // Evaluated after the UPDATE, when the row under 'id' already carries the new key. So
            // only other rows can keep the old length alive, and the meta row for it is dropped
            // only when none of them do.
            boolean needToDeleteMeta = keyChanged && !newKeyHasSameLength
                    && !hasKeyWithSameLength(oldKey.length(), mainSchema, stmt);
            deleteMeta(
                    needToDeleteMeta,
                    oldKey,
                    mainSchema,
                    stmt);
        } else {
            // Without meta there is no need to read the old key.
            stmt.executeUpdate(ModificationType.UPDATE.buildSql(
                    mainSchema.table(),
                    id,
                    buildParams(newKey, newValue, schemas)));
        }
    }

    /**
     * The map has no fixed order, so the column order in the generated SQL varies. Schemas that
     * share a column name write the same value, and the later entry replaces the earlier one.
     */
    private static Map<String, String> buildParams(String newKey, String newValue, Iterable<SearchSchema> schemas) {
        Map<String, String> params = Maps.newHashMap();

        for (SearchSchema searchSchema : schemas) {
            // Keys and values are quoted as SQL strings even when the value is a numeric time-zone
            // id passed as text.
            params.put(searchSchema.tableKey(), SqlUtil.quoteSQLString(newKey));
            params.put(searchSchema.tableValue(), SqlUtil.quoteSQLString(newValue));
        }
        return params;
    }

    private static void delete(long id, SearchSchema schema, Statement stmt) throws SQLException {
        if (schema.hasMeta()) {
            String deletedKey = selectKey(id, schema, stmt);
            stmt.executeUpdate(buildDeleteRule(id, schema));
            // Runs after the row is deleted, so the deleted row no longer counts. The meta row
            // goes only if no other key of that length is left. For example, deleting the only
            // 5-character key removes the meta row for length 5.
            boolean needToDeleteMeta = !hasKeyWithSameLength(deletedKey.length(), schema, stmt);
            deleteMeta(
                    needToDeleteMeta,
                    deletedKey,
                    schema,
                    stmt);
        } else {
            stmt.executeUpdate(buildDeleteRule(id, schema));
        }
    }

    private static String buildDeleteRule(long id, SearchSchema schema) {
        return "DELETE FROM " + schema.table() + ' '
                + "WHERE " + PRIMARY_KEY + '=' + id;

    }

    /**
     * Добавляет запись с телефонным префиксом и
     * соответствующим ему часовым поясом.
     *
     * @param id              - идентификатор записи
     * @param e164PhonePrefix - телефонный префикс в формате e164
     * @param tzId            - идентификатор часового пояса, соответствующий
     *                        номерам с префиксом e164PhonePrefix
     * @param stmt            - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     * @throws IllegalArgumentException - если префикс не является номером местной страны
     */
    public static void addPhoneTz(
            long id,
            String e164PhonePrefix,
            long tzId,
            Statement stmt) throws SQLException {
        // Rejects prefixes that are not local-country numbers before anything is written. The same
        // check is not applied on delete.
        Preconditions.checkArgument(NPA_FORMAT.isLocalCountryNumber(e164PhonePrefix));
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        String nanpPhonePrefix = PhoneUtils.transformPlusToFixed(e164PhonePrefix);
        boolean needToAddMeta = !hasKeyWithSameLength(e164PhonePrefix.length(), schemaE164Unicode, stmt);
        String insertPhoneTz = buildModifyTzByPhone(ModificationType.INSERT, id, e164PhonePrefix, nanpPhonePrefix, tzId);
        stmt.executeUpdate(insertPhoneTz);
        addMeta(needToAddMeta,
                e164PhonePrefix,
                schemaE164Unicode,
                stmt);
        // Reuses the flag computed from the E.164 key's length, while the prefix type for the meta
        // row is taken from the NANP key's length under the NANP schema.
        addMeta(needToAddMeta,
                nanpPhonePrefix,
                schemaNanpUnicode,
                stmt);
    }

    /**
     * Заменяет информацию о часовом поясе для префикса телефонного номера с идентификатором 'id'.
     *
     * @param id                 - идентификатор обновляемой записи
     * @param newE164PhonePrefix - новый телефонный префикс в формате e164
     * @param newTzId            - идентификатор часового пояса, соответствующий
     *                           номерам с префиксом newE164PhonePrefix
     * @param stmt               - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     * @throws IllegalArgumentException - если переданный префикс 'newE164PhonePrefix'
     *                                  не является номером местной страны
     */
    public static void updatePhoneTz(
            long id,
            String newE164PhonePrefix,
            long newTzId,
            Statement stmt) throws SQLException {
        Preconditions.checkArgument(NPA_FORMAT.isLocalCountryNumber(newE164PhonePrefix));
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        String newNanpPhonePrefix = PhoneUtils.transformPlusToFixed(newE164PhonePrefix);
        // The old key is read from the E.164 column before the UPDATE overwrites it. The old NANP
        // key is derived from it rather than read from its own column.
        String oldE164PhonePrefix = selectKey(id, schemaE164Unicode, stmt);
        String oldNanpPhonePrefix = PhoneUtils.transformPlusToFixed(oldE164PhonePrefix);
        boolean keyChanged = !newE164PhonePrefix.equals(oldE164PhonePrefix);
        boolean newKeyHasSameLength = newE164PhonePrefix.length() == oldE164PhonePrefix.length();
        // Evaluated before the UPDATE, because afterwards the updated row itself would match the
        // new length.
        boolean needToAddMeta = keyChanged && !newKeyHasSameLength && !hasKeyWithSameLength(newE164PhonePrefix.length(), schemaE164Unicode, stmt);

        String insertPhoneTz = buildModifyTzByPhone(ModificationType.UPDATE, id, newE164PhonePrefix, newNanpPhonePrefix, newTzId);
        stmt.executeUpdate(insertPhoneTz);
        addMeta(needToAddMeta,
                newE164PhonePrefix,
                schemaE164Unicode,
                stmt);
        // Uses the same flag as the E.164 meta. The NANP meta follows the E.164 length checks
        // rather than its own.
        addMeta(needToAddMeta,
                newNanpPhonePrefix,
                schemaNanpUnicode,
                stmt);
        boolean needToDeleteMeta = keyChanged && !newKeyHasSameLength && !hasKeyWithSameLength(oldE164PhonePrefix.length(), schemaE164Unicode, stmt);
        deleteMeta(needToDeleteMeta,
                oldE164PhonePrefix,
                schemaE164Unicode,
                stmt);
        // Uses the flag computed for the old E.164 length and applies it to the NANP meta row for
        // the old NANP key.
        deleteMeta(needToDeleteMeta,
                oldNanpPhonePrefix,
                schemaNanpUnicode,
                stmt);
    }

    /**
     * Удаляет соответсвующий префиксу телефонного номера с идентификатором 'id'
     * часовой пояс. Если в БД больше нет ни одного префикса такой же длины,
     * то удаляется также запись из метатаблицы.
     *
     * @param id   - идентификатор удаяемого префикса телефонного номера
     * @param stmt - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void deletePhoneTz(long id, Statement stmt) throws SQLException {
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        String e164PhonePrefix = selectKey(id, schemaE164Unicode, stmt);
        String nanpPhonePrefix = PhoneUtils.transformPlusToFixed(e164PhonePrefix);
        String deletePhoneTz = buildDeleteRule(id, schemaE164Unicode);
        stmt.executeUpdate(deletePhoneTz);
        boolean needToDeleteMeta = !hasKeyWithSameLength(e164PhonePrefix.length(), schemaE164Unicode, stmt);
        deleteMeta(needToDeleteMeta,
                e164PhonePrefix,
                schemaE164Unicode,
                stmt);
        // Uses the flag computed from the E.164 key and applies it to the NANP meta row of the
        // derived NANP key.
        deleteMeta(needToDeleteMeta,
                nanpPhonePrefix,
                schemaNanpUnicode,
                stmt);
    }

    /**
     * Добавляет правило часового пояса для региона. Аналогична {@link #addPhoneTz},
     * но использует таблицы корреляций часовых поясов по регионам.
     *
     * @param id     - идентификатор правила
     * @param region - значение поля region
     * @param tzId   - часовой пояс, соответствующий этому региону
     * @param stmt   - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void addRegionTz(
            long id,
            String region,
            long tzId,
            Statement stmt
    ) throws SQLException {

        // The Unicode schema comes first, so it decides the table and meta handling used by
        // create.
        Collection<SearchSchema> schemas = ImmutableList.of(
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema(),
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, ANY_NUMBER_FORMAT, NO_UTF8).corrSearchSchema()
        );
        create(
                id,
                region,
                String.valueOf(tzId),
                schemas,
                stmt);
    }

    /**
     * Обновляет правило часового пояса для региона, идентифицируемое по id. Аналогична
     * {@link #updatePhoneTz}, но использует таблицы корреляций часовых поясов по регионам.
     *
     * @param id        - идентификатор обновляемого правила
     * @param newRegion - новое значение поля region
     * @param newTzId   - новый часовой пояс для этого региона
     * @param stmt      - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void updateRegionTz(
            long id,
            String newRegion,
            long newTzId,
            Statement stmt
    ) throws SQLException {
        Collection<SearchSchema> schemas = ImmutableList.of(
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema(),
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, ANY_NUMBER_FORMAT, NO_UTF8).corrSearchSchema()
        );
        update(
                id,
                newRegion,
                String.valueOf(newTzId),
                schemas,
                stmt
        );
    }

    /**
     * Удаляет соответсвующий заданному 'id' часовой пояс таблицы корреляций по регионам.
     * Данная функция аналогична {@link #deletePhoneTz}.
     *
     * @param id   - идентификатор удаляемого правила
     * @param stmt - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void deleteRegionTz(long id, Statement stmt) throws SQLException {
        // Only the Unicode schema is needed to locate and delete the row. Its other columns go
        // with the row.
        SearchSchema schema = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema();
        delete(id, schema, stmt);
    }

    /**
     * Добавляет правило часового пояса для почтового индекса.
     * Данная функция аналогична {@link #addPhoneTz}
     *
     * @param id       - идентификатор правила
     * @param postcode - значение поля {@code postcode}
     * @param tzId     - часовой пояс для этого почтового индекса
     * @param stmt     - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void addPostcodeTz(
            long id,
            String postcode,
            long tzId,
            Statement stmt
    ) throws SQLException {
        Collection<SearchSchema> schemas = ImmutableList.of(
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema(),
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, NO_UTF8).corrSearchSchema()
        );
        create(
                id,
                postcode,
                String.valueOf(tzId),
                schemas,
                stmt
        );
    }

    /**
     * Обновляет правило часового пояса для почтового индекса.
     * Данная функция аналогична {@link #updatePhoneTz}.
     *
     * @param id          - идентификатор обновляемого правила
     * @param newPostcode - новое значение поля {@code postcode}
     * @param newTzId     - новый часовой пояс для этого почтового индекса
     * @param stmt        - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void updatePostcodeTz(
            long id,
            String newPostcode,
            long newTzId,
            Statement stmt
    ) throws SQLException {

        Collection<SearchSchema> schemas = ImmutableList.of(
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema(),
                SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, NO_UTF8).corrSearchSchema()
        );
        update(
                id,
                newPostcode,
                String.valueOf(newTzId),
                schemas,
                stmt
        );
    }

    /**
     * Удаляет соответсвующий 'id' часовой пояс таблицы корреляций по почтовому индексу.
     * Данная функция аналогична {@link #deletePhoneTz}.
     *
     * @param id   - идентификатор удаляемого правила
     * @param stmt - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void deletePostcodeTz(
            long id,
            Statement stmt
    ) throws SQLException {
        SearchSchema schema = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema();
        delete(id, schema, stmt);
    }

    /**
     * Добавляет правило региона для почтового индекса.
     * Данная функция аналогична {@link #addPhoneRegion}
     *
     * @param id       - идентификатор правила
     * @param postcode - значение поля {@code postcode}
     * @param region   - регион, соответствующий этому почтовому индексу
     * @param stmt     - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void addPostcodeRegion(
            long id,
            String postcode,
            String region,
            Statement stmt
    ) throws SQLException {
        Collection<SearchSchema> schemas = ImmutableList.of(
                SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema(),
                SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, NO_UTF8).corrSearchSchema()
        );
        create(
                id,
                postcode,
                region,
                schemas,
                stmt
        );
    }

    /**
     * Обновляет правило региона для почтового индекса.
     * Данная функция аналогична {@link #updatePhoneRegion}.
     *
     * @param id          - идентификатор обновляемого правила
     * @param newPostcode - новое значение поля {@code postcode}
     * @param newRegion   - новый регион, соответствующий этому почтовому индексу
     * @param stmt        - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void updatePostcodeRegion(
            long id,
            String newPostcode,
            String newRegion,
            Statement stmt
    ) throws SQLException {
        Collection<SearchSchema> schemas = ImmutableList.of(
                SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema(),
                SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, NO_UTF8).corrSearchSchema()
        );
        update(
                id,
                newPostcode,
                newRegion,
                schemas,
                stmt
        );

    }

    /**
     * Удаляет соответсвующее 'id' правило таблицы корреляций
     * регионов по почтовому индексу.
     * Данная функция аналогична {@link #deletePhoneRegion}.
     *
     * @param id   - идентификатор удаляемого правила
     * @param stmt - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void deletePostcodeRegion(long id, Statement stmt) throws SQLException {
        SearchSchema schema = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, ANY_NUMBER_FORMAT, UTF8).corrSearchSchema();
        delete(id, schema, stmt);
    }

    /**
     * Добавляет запись с региональным правилом, соответствующую
     * телефонному префиксу в формате e164. Данная функция аналогична
     * {@link #addPhoneTz} с заменой таблицей корреляций по регионам.
     *
     * @param id              - идентификатор телофонного префикса
     * @param e164PhonePrefix - телефонный префикс в формате e164
     * @param region          - регион, соответствующий телефонному префиксу
     * @param stmt            - statement, с помощью которого будет осуществляться работа с БД
     */
    public static void addPhoneRegion(
            long id,
            String e164PhonePrefix,
            String region,
            Statement stmt
    ) throws SQLException {
        Preconditions.checkArgument(NPA_FORMAT.isLocalCountryNumber(e164PhonePrefix));
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        String nanpPhonePrefix = PhoneUtils.transformPlusToFixed(e164PhonePrefix);
        boolean needToAddMeta = !hasKeyWithSameLength(e164PhonePrefix.length(), schemaE164Unicode, stmt);
        String insertPhoneTz = buildModifyRegionByPhone(ModificationType.INSERT, id, e164PhonePrefix, nanpPhonePrefix, region);
        stmt.executeUpdate(insertPhoneTz);
        // The E.164 and NANP meta rows are added with the same flag, computed from the E.164 key
        // length.
        addMeta(needToAddMeta, e164PhonePrefix, schemaE164Unicode, stmt);
        addMeta(needToAddMeta, nanpPhonePrefix, schemaNanpUnicode, stmt);
    }

    /**
     * Обновляет информацию о регионе для префикса телефонного номера с идентификатором 'id'.
     * Функция по функционалу аналогична {@link #updatePhoneTz} с заменой таблицы тайм-зон
     * таблицей значений регионов.
     *
     * @param id                 - идентификатор обновляемого телофонного префикса
     * @param newE164PhonePrefix - новое значение телефонного префикса в формате e164
     * @param newRegion          - новый регион, соответствующий обновляемым телефонным префиксам
     * @param stmt               - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void updatePhoneRegion(
            long id,
            String newE164PhonePrefix,
            String newRegion,
            Statement stmt
    ) throws SQLException {
        Preconditions.checkArgument(NPA_FORMAT.isLocalCountryNumber(newE164PhonePrefix));
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        String newNanpPhonePrefix = PhoneUtils.transformPlusToFixed(newE164PhonePrefix);
        String oldE164PhonePrefix = selectKey(id, schemaE164Unicode, stmt);
        String oldNanpPhonePrefix = PhoneUtils.transformPlusToFixed(oldE164PhonePrefix);
        boolean keyChanged = !newE164PhonePrefix.equals(oldE164PhonePrefix);
        boolean newKeyHasSameLength = newE164PhonePrefix.length() == oldE164PhonePrefix.length();
        boolean needToAddMeta = keyChanged && !newKeyHasSameLength && !hasKeyWithSameLength(newE164PhonePrefix.length(), schemaE164Unicode, stmt);
        String insertPhoneTz = buildModifyRegionByPhone(ModificationType.UPDATE, id, newE164PhonePrefix, newNanpPhonePrefix, newRegion);
        stmt.executeUpdate(insertPhoneTz);
        addMeta(needToAddMeta, newE164PhonePrefix, schemaE164Unicode, stmt);
        addMeta(needToAddMeta, newNanpPhonePrefix, schemaNanpUnicode, stmt);
        // Evaluated after the UPDATE, so the updated row no longer counts toward the old length.
        boolean needToDeleteMeta = keyChanged && !newKeyHasSameLength && !hasKeyWithSameLength(oldE164PhonePrefix.length(), schemaE164Unicode, stmt);
        deleteMeta(needToDeleteMeta, oldE164PhonePrefix, schemaE164Unicode, stmt);
        deleteMeta(needToDeleteMeta, oldNanpPhonePrefix, schemaNanpUnicode, stmt);
    }

    /**
     * Удаляет запись по телефонному префиксу с идентификатором 'id'.
     * Функция идентична {@link #deletePhoneTz} с заменой таблицей корреляций по регионам.
     *
     * @param id   - идентификатор удаляемого телофонного префикса
     * @param stmt - statement, с помощью которого будет осуществляться работа с БД
     * @throws SQLException
     */
    public static void deletePhoneRegion(
            long id,
            Statement stmt
    ) throws SQLException {
        SearchSchema schemaE164Unicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, E164, UTF8).corrSearchSchema();
        SearchSchema schemaNanpUnicode = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, NO_E164, UTF8).corrSearchSchema();
        // The key is read before the row is deleted, because the meta cleanup needs its length
        // afterwards.
        String e164PhonePrefix = selectKey(id, schemaE164Unicode, stmt);
        String nanpPhonePrefix = PhoneUtils.transformPlusToFixed(e164PhonePrefix);
        String deletePhoneTz = buildDeleteRule(id, schemaE164Unicode);
        stmt.executeUpdate(deletePhoneTz);
        boolean needToDeleteMeta = !hasKeyWithSameLength(e164PhonePrefix.length(), schemaE164Unicode, stmt);
        deleteMeta(needToDeleteMeta, e164PhonePrefix, schemaE164Unicode, stmt);
        deleteMeta(needToDeleteMeta, nanpPhonePrefix, schemaNanpUnicode, stmt);
    }

}
