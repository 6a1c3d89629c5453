/*
 * Converts a stored IVR script value into the Avro IvrScript record. IVRSerializer first
 * unmarshalls the value, and the script's modules, user variables and audio multi-language prompts
 * are then mapped into Avro lists. Each module goes through its own ModuleVisitorImpl, which picks
 * the Avro Type and, for modules that carry prompts, builds the ModulePrompt list. Each prompt
 * item goes through its own PromptItemVisitorImpl, which records a file, pause or TTS simple
 * prompt, or a multi-language prompt id. Both visitors keep per-call state, so a new instance is
 * made for every module or item. Links between modules are kept as module ids rather than nested
 * records.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ivr.CompoundPrompt;
import com.syratec.avro.config.ivr.CompoundPromptType;
import com.syratec.avro.config.ivr.File;
import com.syratec.avro.config.ivr.IvrScript;
import com.syratec.avro.config.ivr.LanguagePrompt;
import com.syratec.avro.config.ivr.LanguagePromptItem;
import com.syratec.avro.config.ivr.Module;
import com.syratec.avro.config.ivr.ModulePrompt;
import com.syratec.avro.config.ivr.SimplePrompt;
import com.syratec.avro.config.ivr.SimplePromptType;
import com.syratec.avro.config.ivr.Type;
import com.syratec.avro.config.ivr.Variable;
import com.syratec.avro.config.ivr.VariableType;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.common.media.FilePrompt;
import com.syratec.ivr.common.media.FilePromptData;
import com.syratec.ivr.common.media.ImagePrompt;
import com.syratec.ivr.common.media.MultiLanguagesMenuChoiceItem;
import com.syratec.ivr.common.media.MultiLanguagesPromptItem;
import com.syratec.ivr.common.media.MultiLanguagesPromptType;
import com.syratec.ivr.common.media.PausePrompt;
import com.syratec.ivr.common.media.PromptItem;
import com.syratec.ivr.common.media.PromptItemVisitor;
import com.syratec.ivr.common.media.SimpleTextPromptItem;
import com.syratec.ivr.common.media.TTSPrompt;
import com.syratec.ivr.common.media.VivrPrompt;
import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.AnswerMachine;
import com.syratec.ivr.modules.CRMUpdate;
import com.syratec.ivr.modules.CampaignTransfer;
import com.syratec.ivr.modules.Case;
import com.syratec.ivr.modules.Conference;
import com.syratec.ivr.modules.ExtensionTransfer;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.Hangup;
import com.syratec.ivr.modules.IfElse;
import com.syratec.ivr.modules.IncomingCall;
import com.syratec.ivr.modules.Input;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.IvaTransfer;
import com.syratec.ivr.modules.Language;
import com.syratec.ivr.modules.LookupCRMRecord;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.Query;
import com.syratec.ivr.modules.Recording;
import com.syratec.ivr.modules.SetDNC;
import com.syratec.ivr.modules.SetVariable;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.StartOnHangup;
import com.syratec.ivr.modules.SystemInfo;
import com.syratec.ivr.modules.SystemUpdate;
import com.syratec.ivr.modules.ThirdPartyTransfer;
import com.syratec.ivr.modules.VoiceMailTransfer;
import com.syratec.ivr.modules.data.RecognitionPrompt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class IvrScriptsConverter
    extends ConfigChangeConverter<IvrScriptValue, IvrScript> {

  /**
   * The id is turned into a string with String.valueOf, so a numeric id such as 42 becomes "42".
   * An IllegalArgumentException thrown by PromptItemVisitorImpl for a non-voice prompt item is not
   * caught here and leaves this method.
   */
  @Override
  public IvrScript convert(
      @NonNull final IvrScriptValue ivrScript) {
    // The id check runs before unmarshalling, so a value without an id fails with this message
    // instead of being logged under "id=null".
    Objects.requireNonNull(ivrScript.getId(), "ivrScript.id is null");
    final IVRScript script;
    try {
      script = IVRSerializer.getInstance().unmarshall(ivrScript);
    } catch (final ScriptException e) {
      // Only ScriptException is handled. The caller still gets a record, but with just id and name
      // set and no modules, variables or language prompts.
      log.error(String.format("Failed to unmarshall ivrScript id=%s", ivrScript.getId()), e);
      return IvrScript.newBuilder()
          .setId(String.valueOf(ivrScript.getId()))
          .setName(ivrScript.getName())
          .build();
    }
    return IvrScript.newBuilder()
        .setId(String.valueOf(ivrScript.getId()))
        .setName(ivrScript.getName())
        .setModules(convertModules(script))
        .setUserVariables(convertUserVariables(script))
        .setLanguagePrompts(convertLanguagePrompts(script))
        .build();
  }

  /**
   * Only AUDIO multi-language prompts are kept. For each language, the prompt items become
   * SimplePrompts, and any item that leaves the type UNKNOWN is dropped, such as a nested
   * multi-language reference. For example, a prompt with languages "en" and "fr", where "en" holds
   * a file item and a multi-language item, yields an "en" entry with one FILE prompt.
   */
  private List<LanguagePrompt> convertLanguagePrompts(final IVRScript script) {
    return script.getMultiLanguagesPrompts().stream()
        .filter(mlPrompt -> mlPrompt.getType() == MultiLanguagesPromptType.AUDIO)
        .map(mlPrompt -> {
          final List<LanguagePromptItem> items = mlPrompt.getAllLanguages().stream()
              .map(lang -> {
                final List<SimplePrompt> simplePrompts = mlPrompt.getPrompts(lang).stream()
                    .map(IvrScriptsConverter::toSimplePrompt)
                    .filter(s -> s.getType() != SimplePromptType.UNKNOWN)
                    .collect(Collectors.toList());
                return LanguagePromptItem.newBuilder()
                    .setLanguage(lang)
                    .setSimplePrompts(simplePrompts)
                    .build();
              }).collect(Collectors.toList());
          return LanguagePrompt.newBuilder()
              .setId(mlPrompt.getPromptId())
              .setName(mlPrompt.getName())
              .setDescription(mlPrompt.getDescription())
              .setLanguagePromptItems(items)
              .build();
        }).collect(Collectors.toList());
  }

  private List<Variable> convertUserVariables(
      final IVRScript script) {
    // The Avro value is null whenever the script variable reports isNull(). Otherwise it is the
    // variable value's string form. The VariableType comes from toEnum applied to the variable's
    // own type.
    return script.getUserVariables().stream()
        .map(v -> Variable.newBuilder()
            .setName(v.getName())
            .setType(toEnum(VariableType.class, v.getType()))
            .setValue(v.isNull() ? null : v.getValue().convertToString())
            .build())
        .collect(Collectors.toList());
  }

  /**
   * Modules are converted one by one, with no state shared between them. Descendants and the
   * exceptional descendant are stored as module ids.
   */
  private static List<Module> convertModules(
      final IVRScript script) {
    return script.getAllModules().stream()
        .map(m -> {
          final ModuleVisitorImpl visitor = new ModuleVisitorImpl();
          m.accept(visitor);
          final Type type = visitor.getType();
          final List<ModulePrompt> prompts = visitor.getPrompts();
          return Module.newBuilder()
              .setName(m.getModuleName())
              .setId(m.getModuleId())
              .setDisposition(getDisposition(m))
              .setType(type)
              .setModulePrompts(prompts)
              .setDescendants(getDescendants(m))
              .setExceptionalDescendant(getExceptionalDescendant(m))
              .build();
        })
        .collect(Collectors.toList());
  }

  /**
   * Returns null when the module has no exceptional descendant.
   */
  private static String getExceptionalDescendant(final com.syratec.ivr.common.Module m) {
    return m.getExceptionalDescendant() != null ? m.getExceptionalDescendant().getModuleId()
        : null;
  }

  private static List<String> getDescendants(final com.syratec.ivr.common.Module module) {
    return module.getDescendants().stream()
        .map(com.syratec.ivr.common.Module::getModuleId)
        .collect(Collectors.toList());
  }

  /**
   * The visitor throws IllegalArgumentException for image, VIVR, simple text and menu-choice
   * items.
   */
  private static SimplePrompt toSimplePrompt(final PromptItem p) {
    final PromptItemVisitorImpl visitor = new PromptItemVisitorImpl();
    p.accept(visitor);
    return visitor.getSimplePrompt();
  }

  /**
   * The choice depends on whether the visitor set a simple type. A PausePrompt sets PAUSE, so it
   * is stored as SIMPLE. A MultiLanguagesPromptItem leaves the type UNKNOWN, so it is stored as
   * LANGUAGE with only its prompt id.
   */
  private static CompoundPrompt toCompoundPrompt(final PromptItem p) {
    final CompoundPrompt.Builder builder = CompoundPrompt.newBuilder();
    final PromptItemVisitorImpl visitor = new PromptItemVisitorImpl();
    p.accept(visitor);
    if (visitor.isSimplePrompt()) {
      builder.setSimplePrompt(visitor.getSimplePrompt());
      builder.setType(CompoundPromptType.SIMPLE);
    } else {
      builder.setLanguagePromptId(visitor.getLanguagePromptId());
      builder.setType(CompoundPromptType.LANGUAGE);
    }
    return builder.build();
  }

  /**
   * A null compound prompt gives an empty list, so modules whose prompt data exists but has no
   * compound prompt still produce a list.
   */
  private static List<CompoundPrompt> toCompoundPrompts(
      final com.syratec.ivr.common.media.CompoundPrompt prompt) {
    return prompt != null ? prompt.getItems().stream()
        .map(IvrScriptsConverter::toCompoundPrompt)
        .collect(Collectors.toList()) : Collections.emptyList();
  }

  /**
   * Returns null when the module has no data or no disposition. Otherwise it returns the
   * disposition's id.
   */
  private static Long getDisposition(final com.syratec.ivr.common.Module module) {
    return module.getData() != null && module.getData().dispo != null ?
        module.getData().dispo.getId() : null;
  }

  /**
   * The type starts as UNKNOWN, and prompts stays null unless a handler runs with non-null prompt
   * data. A module such as Hangup therefore keeps null prompts, while Play with a prompt gets a
   * one-element list.
   */
  @Getter
  private static class ModuleVisitorImpl implements ModuleVisitor {

    public Type type = Type.UNKNOWN;
    List<ModulePrompt> prompts;

    @Override
    public void visit(final AgentTransfer module) {
      type = Type.AGENT_TRANSFER;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final AnswerMachine module) {
      type = Type.ANSWER_MACHINE;
    }

    @Override
    public void visit(final Case module) {
      type = Type.CASE;
    }

    @Override
    public void visit(final CRMUpdate module) {
      type = Type.CRM_UPDATE;
    }

    @Override
    public void visit(final ExtensionTransfer module) {
      type = Type.EXTENSION_TRANSFER;
    }

    @Override
    public void visit(final ForeignScript module) {
      type = Type.FOREIGN_SCRIPT;
    }

    @Override
    public void visit(final GetDigits module) {
      type = Type.GET_DIGITS;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final Hangup module) {
      type = Type.HANGUP;
    }

    @Override
    public void visit(final IfElse module) {
      type = Type.IF_ELSE;
    }

    @Override
    public void visit(final IncomingCall module) {
      type = Type.INCOMING_CALL;
    }

    @Override
    public void visit(final Iterator module) {
      type = Type.ITERATOR;
    }

    @Override
    public void visit(final LookupCRMRecord module) {
      type = Type.LOOKUP_CRM_RECORD;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final Play module) {
      type = Type.PLAY;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final Query module) {
      type = Type.QUERY;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final SetDNC module) {
      type = Type.SET_DNC;
    }

    @Override
    public void visit(final SetVariable module) {
      type = Type.SET_VARIABLE;
    }

    @Override
    public void visit(final SkillTransfer module) {
      type = Type.SKILL_TRANSFER;
    }

    @Override
    public void visit(final StartOnHangup module) {
      type = Type.START_ON_HANGUP;
    }

    @Override
    public void visit(final ThirdPartyTransfer module) {
      type = Type.THIRD_PARTY_TRANSFER;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final VoiceMailTransfer module) {
      type = Type.VOICE_MAIL_TRANSFER;
    }

    @Override
    public void visit(final Input module) {
      type = Type.INPUT;
      handleRecognitionPrompts(module.getData().prompts);
    }

    @Override
    public void visit(final Menu module) {
      type = Type.MENU;
      handleRecognitionPrompts(module.getData().prompts);
    }

    @Override
    public void visit(final Recording module) {
      type = Type.RECORDING;
      handleRecognitionPrompts(module.getData().prompts);
    }

    @Override
    public void visit(final Conference module) {
      type = Type.CONFERENCE;
    }

    @Override
    public void visit(final SystemInfo module) {
      type = Type.SYSTEM_INFO;
      handleCompoundPrompt(module.getData().prompt);
    }

    @Override
    public void visit(final SystemUpdate module) {
      type = Type.SYSTEM_UPDATE;
    }

    /**
     * No type is set here, so CampaignTransfer modules go out with Type.UNKNOWN and null prompts.
     */
    @Override
    public void visit(final CampaignTransfer module) {
      // nop
    }

    @Override
    public void visit(final Language module) {
      type = Type.LANGUAGE;

      handleRecognitionPrompts(module.getData().prompts);
    }

    /**
     * Makes one ModulePrompt per recognition prompt and keeps each prompt's count. A null list
     * leaves prompts null, while an empty list gives an empty prompts list.
     */
    private void handleRecognitionPrompts(final List<RecognitionPrompt> modulePrompts) {
      if (modulePrompts != null) {
        prompts = new ArrayList<>();
        modulePrompts.forEach(p -> prompts.add(ModulePrompt.newBuilder()
            .setCompoundPrompts(toCompoundPrompts(p.getCompoundPrompt()))
            .setCount(p.getCount()).build()));
      }
    }

    @Override
    public void visit(final IvaTransfer module) {
      type = Type.IVA_TRANSFER;
    }

    /**
     * The whole compound prompt becomes one ModulePrompt with no count set, unlike the recognition
     * path.
     */
    private void handleCompoundPrompt(
        final com.syratec.ivr.common.media.CompoundPrompt prompt) {
      if (prompt != null) {
        prompts = Collections.singletonList(ModulePrompt.newBuilder().setCompoundPrompts(
            toCompoundPrompts( prompt )).build());
      }
    }

  }

  /**
   * Handles a single prompt item per instance. Only the fields for the visited kind are filled,
   * and the rest stay null. The type stays UNKNOWN for multi-language items, which is how callers
   * tell a reference apart from a simple prompt.
   */
  private static class PromptItemVisitorImpl
      implements PromptItemVisitor {

    private SimplePromptType type = SimplePromptType.UNKNOWN;
    private String tts;
    private File file;
    private Integer pause;
    @Getter
    private String languagePromptId;

    @Override
    public void visitFilePrompt(final FilePrompt filePrompt) {
      type = SimplePromptType.FILE;
      final File.Builder builder = File.newBuilder();
      final FilePromptData promptData = filePrompt.getPromptData();
      // A File is built even when promptData is null, and in that case it has no id, name or
      // variable set.
      if (promptData != null) {
        // A selected prompt is stored by id and name, and the id comes from the FilePrompt rather
        // than the data. Otherwise only the name of the variable holding the prompt is stored.
        if (promptData.isPromptSelected()) {
          builder.setId(filePrompt.getPromptId());
          builder.setName(promptData.getPrompt().getName());
        } else {
          builder.setVariable(promptData.getPromptVariableName());
        }
      }
      file = builder.build();
    }

    @Override
    public void visitImagePrompt(final ImagePrompt imagePrompt) {
      // Only voice prompt kinds are accepted. This item kind aborts the whole script conversion.
      throw new IllegalArgumentException("Voice prompt has inappropriate ImagePrompt");
    }

    @Override
    public void visitMultiLanguagePrompt(final MultiLanguagesPromptItem mlPrompt) {
      // Only the id is recorded, and the type stays UNKNOWN on purpose so that isSimplePrompt
      // returns false.
      languagePromptId = mlPrompt.getPromptId();
    }

    @Override
    public void visitMultiLanguageMenuItem(final MultiLanguagesMenuChoiceItem menuItem) {
      throw new IllegalArgumentException(
          "Voice prompt has inappropriate MultiLanguagesMenuChoiceItem");
    }

    @Override
    public void visitPausePrompt(final PausePrompt pausePrompt) {
      type = SimplePromptType.PAUSE;
      pause = pausePrompt.getTimeout();
    }

    @Override
    public void visitSimpleTextPromptItem(final SimpleTextPromptItem simpleTextPromptItem) {
      throw new IllegalArgumentException(
          "Voice prompt has inappropriate SimpleTextPromptItem");
    }

    @Override
    public void visitTTSPrompt(final TTSPrompt ttsPrompt) {
      type = SimplePromptType.TTS;
      tts = ttsPrompt.getXml();
    }

    @Override
    public void visitVivrPrompt(final VivrPrompt vivrPrompt) {
      throw new IllegalArgumentException("Voice prompt has inappropriate VivrPrompt");
    }

    /**
     * Always builds a record, even for UNKNOWN. Fields that were never visited are passed as null.
     */
    public SimplePrompt getSimplePrompt() {
      return SimplePrompt.newBuilder()
          .setType(type)
          .setFile(file)
          .setPause(pause)
          .setTts(tts)
          .build();
    }

    public boolean isSimplePrompt() {
      return type != SimplePromptType.UNKNOWN;
    }
  }
}
