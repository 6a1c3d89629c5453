/*
 * Moves TTS voices onto a separate language table. The constructor queues schema steps (a non-null
 * boolean default flag on tts_voice, a foreign key from it to tts_language, and unique indexes on
 * language name and code), then a data step on the main database. That step flags three voices as
 * defaults, adds a language row for each unknown voice code, and links each unlinked voice to the
 * row for its code.
 */
package com.syratec.inf.ejb.updates;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class TtsVoiceLanguageMigrationUpdater extends CompositeUpdater {
  public TtsVoiceLanguageMigrationUpdater() {
    this.add(new ColumnUpdater("tts_voice", "default_flag", ColType.BOOLEAN, AllowNull.NO, 0));
    this.add(new FKColumnUpdater("tts_voice", "tts_language_fk", "tts_language", "id"));
    this.add(new IndexUpdater("tts_language", "uk_tts_language_name", "unique", "`name`"));
    this.add(new IndexUpdater("tts_language", "uk_tts_language_code", "unique", "`code`"));
    this.add(new MainDBUpdater() {
      @Override
      public void run() throws Exception {
        // Only voices not yet linked are changed, so a rerun leaves voices that are already linked
        // alone.
        mainStmt.executeUpdate("UPDATE tts_voice SET default_flag=1 WHERE tts_language_fk IS NULL AND name='Jennifer' AND language_code='en-US'");
        mainStmt.executeUpdate("UPDATE tts_voice SET default_flag=1 WHERE tts_language_fk IS NULL AND name='Paulina' AND language_code='es-MX'");
        mainStmt.executeUpdate("UPDATE tts_voice SET default_flag=1 WHERE tts_language_fk IS NULL AND name='Emily' AND language_code='en-GB'");

        String	query = "SELECT language_code,language FROM tts_voice WHERE tts_language_fk IS NULL AND language_code NOT IN (SELECT code FROM tts_language)";
        // Insertion order plus putIfAbsent keeps the first name read for each code, so two en-US
        // rows yield one entry.
        Map<String,String>	langs = new LinkedHashMap<>();

        try	(ResultSet rs = mainStmt.executeQuery(query)) {
          while (rs.next()) {
            String	code = rs.getString(1);
            String	name = rs.getString(2);
            if (code != null) {
              langs.putIfAbsent(code, name);
            }
          }
        }
        if (!langs.isEmpty()) {
          final StringBuilder sb = new StringBuilder(1024);
          sb.append("INSERT IGNORE INTO tts_language (id,name,language_code) VALUES ");
          for (Map.Entry<String,String> entry : langs.entrySet()) {
            // INSERT IGNORE skips a row whose name or code breaks one of the unique indexes added
            // above.
            long id = getNextIdForTable("TtsLanguage");
            mainStmt.executeUpdate("INSERT IGNORE INTO tts_language (id,name,code) VALUES ("+id+",'"+sqlEscape(entry.getValue())+"','"+sqlEscape(entry.getKey())+"')");
          }

        }
        // Links every still-unlinked voice to the language row stored for its code, whether that
        // row was just inserted or already existed.
        mainStmt.executeUpdate("UPDATE tts_voice v JOIN tts_language l ON l.code=v.language_code SET v.tts_language_fk=l.id WHERE v.tts_language_fk IS NULL");
      }
    });
  }

  // Escapes a value for use inside a single-quoted SQL string literal
  private static String sqlEscape(String value) {
    if (value == null) {
      return "null";
    }
    // Backslashes are doubled before quotes, so O'Neil becomes O''Neil without its new quote being
    // escaped again.
    return value.replace("\\", "\\\\").replace("'", "''");
  }
}
