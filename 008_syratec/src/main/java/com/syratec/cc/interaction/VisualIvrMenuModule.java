/*
 * Turns a menu's runtime items into the list of choices a visual or text channel can show, and,
 * when the menu is collapsible, recursively builds the nested menus its branches lead to. The
 * constructor keeps only branch items marked for visual display; a multi-language item becomes one
 * Choice per language or module-value row found by processMLChoices and createMLChoiceForLanguage.
 * Those helpers pick the prompt form from the session's media type and fill module-variable
 * placeholders in the prompt. A set of parent module ids shared by the whole recursion limits how
 * deep nested menus are expanded.
 */
package com.syratec.cc.interaction;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.iterable.IvrIteratorException;
import com.syratec.ivr.common.media.ModuleVariable;
import com.syratec.ivr.common.media.MultiLanguageMenuPrompt;
import com.syratec.ivr.common.media.MultiLanguagesMenuChoiceItem;
import com.syratec.ivr.common.media.VivrPrompt;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.data.MenuModuleData;
import com.syratec.ivr.modules.executors.MenuExecutor;
import com.syratec.ivr.modules.executors.MenuRuntimeItem;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.syratec.vivr.elements.Element;
import com.syratec.vivr.elements.TextElement;
import com.syratec.vivr.elements.VariableElement;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@EqualsAndHashCode(callSuper = true)
public class VisualIvrMenuModule extends VisualIvrModule {
    /**
     * Choices in runtime-item order; one multi-language item can add several entries that share
     * its groupId.
     */
    private final ArrayList<Choice> choices;
    private final String toVariable;

    /**
     * Nested menu built for a choice, keyed by the first choice whose branch name matches the
     * branch entry; empty unless the menu data is collapsible.
     */
    private final Map<Choice,VisualIvrMenuModule> descendants = new LinkedHashMap<>();

    public VisualIvrMenuModule(ModuleId moduleId, Map<VariableId, String> vars, IvrFSM fsm, List<MenuRuntimeItem> runtimeItems,
                               MenuModuleData menuModuleData, IvrExecutor owner) throws VariableException {
        this(new HashSet<>(), moduleId, vars, fsm, runtimeItems, menuModuleData, owner);
    }

    /**
     * The parents set is passed on to and grows through every recursive call and entries are never
     * removed, so a menu id recorded once is not expanded again anywhere below it; for A -> B -> A
     * the inner A is skipped because A was added before B was built.
     */
    private VisualIvrMenuModule(Set<String> parents, ModuleId moduleId, Map<VariableId, String> vars, IvrFSM fsm, List<MenuRuntimeItem> runtimeItems,
                                MenuModuleData menuModuleData, IvrExecutor owner) throws VariableException{
        super(moduleId, vars, fsm.getMark());
        choices = new ArrayList<>(runtimeItems.size());
        for (MenuRuntimeItem item : runtimeItems){
            // Items whose action is not a branch, or whose choice is hidden in the visual menu,
            // get no Choice at all.
            if (item.getItem().actionType.equals(MenuModuleData.ActionType.BRANCH) && item.getItem().choice.isShowInVivr() ) {
                String value = item.getValue();
                String branch = item.getItem().actionName;
                String thumbnail = item.getItem().thumbnail.value;
                if (item.getItem().choice.type == MenuModuleData.ChoiceType.ML_ITEM) {
                    List<Map<String,Pair<String, VivrPrompt>>> allChoices = processMLChoices(fsm,item,owner);
                    for(Map<String, Pair<String, VivrPrompt>> map : allChoices){
                        // Every Choice made from the same item carries the item's hashCode as
                        // groupId, so callers can tell they came from one menu entry.
                        choices.add(new Choice(value,branch, thumbnail,map, item.hashCode()));
                    }
                } else {
                    // A blank thumbnail is stored as null here, while the multi-language path
                    // above passes the thumbnail unchanged.
                    choices.add(new Choice(value,branch, StrUtils.isBlank(thumbnail) ? null :thumbnail, null,item.hashCode()));
                }
            }
        }
        if (menuModuleData.isCollapsible()){
            // make descendants
            for (Map.Entry<String,Branch> branchEntry: menuModuleData.branches.entrySet()){
                Module module = branchEntry.getValue().getDescendant();
                if (module instanceof Menu && !parents.contains(module.getModuleId())) {
                    Menu menu = (Menu) module;
                    Choice choice = findByBranch(branchEntry.getKey());
                    if (choice != null) {
                        // The current id is recorded before the recursive call, so a descendant
                        // that branches back to this menu finds it in parents and is not built
                        // again.
                        parents.add(moduleId.getModuleId());
                        descendants.put(choice, new VisualIvrMenuModule(parents,
                                new ModuleId(module.getModuleId(),fsm.getIvrExecutor().getId()),
                                vars, fsm, MenuExecutor.getRuntimeItems(fsm, menu, owner),
                                menu.getData(), owner));
                    }
                }
            }
        }

        // Assigned after the descendants are built; each nested module reads its own menu data for
        // this value.
        toVariable = menuModuleData.saveInput.getName();
    }

    /**
     * Returns one single-entry map (language to thumbnail and prompt pair) per language, or per
     * language and module-value row when the prompt uses module variables; languages or rows that
     * give no prompt for the current media type add nothing.
     */
    private List<Map<String, Pair<String, VivrPrompt>>> processMLChoices(IvrFSM fsm, MenuRuntimeItem runtimeItem, IvrExecutor owner) {
        List<Map<String,Pair<String, VivrPrompt>>> listOfMaps = new ArrayList<>();
        MultiLanguageMenuPrompt menuPrompt = runtimeItem.getItem().choice.getMLItem();
        // The same map object is passed to every createMLChoiceForLanguage call below, so module
        // values written into it by one row stay visible to later languages and rows until
        // overwritten.
        Map<String, Value> variableMaps = fsm.getVariables().getValues(219);
        MediaType currentMediaType = fsm.getSession().getMediaType();

        for (String lang : menuPrompt.getAllLanguages()){
            // An empty set means the prompt for this media type and language uses no module
            // variables, so the else branch builds the choice from the session variables alone.
            Set<ModuleVariable> moduleVariables = menuPrompt.getModuleVariablesUsedFor(currentMediaType, lang);
            if (!moduleVariables.isEmpty()) {
                try {
                    List<Map<ModuleVariable, String>> moduleValues = MenuExecutor.getValuesFromModule(fsm, menuPrompt.getModule(), moduleVariables, owner);
                    for (Map<ModuleVariable, String> moduleVariableMap : moduleValues) {
                        Map<String, Pair<String, VivrPrompt>> mlChoicesMap = createMLChoiceForLanguage(menuPrompt, variableMaps, moduleVariableMap, currentMediaType, lang);
                        if (!mlChoicesMap.isEmpty()){
                            listOfMaps.add(mlChoicesMap);
                        }
                    }
                } catch (IvrIteratorException e) {
                    e.printStackTrace();
                    fsm.getLogger().warn("can't get values from module variable", e);
                }
            }else {
                Map<String, Pair<String, VivrPrompt>> mlChoicesMap = createMLChoiceForLanguage(menuPrompt, variableMaps, Collections.emptyMap(), currentMediaType, lang);
                if (!mlChoicesMap.isEmpty()) {
                    listOfMaps.add(mlChoicesMap);
                }
            }
        }
        return listOfMaps;
    }

    private Map<String, Pair<String, VivrPrompt>> createMLChoiceForLanguage(MultiLanguageMenuPrompt menuPrompt,
                                                                            Map<String, Value> variableMaps,
                                                                            Map<ModuleVariable,String> moduleVariableMap,
                                                                            MediaType currentMediaType,
                                                                            String language
                                                                            ){
        // Holds at most one entry, keyed by language; an empty map tells processMLChoices to drop
        // this language or row.
        Map<String, Pair<String, VivrPrompt>> mapPrompts = new LinkedHashMap<>();
        String thumb = null;
        MultiLanguagesMenuChoiceItem choiceItem = menuPrompt.getMenuPromptForLanguage(language);
        // Writes each module value into variableMaps under the variable's full name as a
        // StringValue, so the voice text and thumbnail lookups below can resolve it like any other
        // variable.
        for (ModuleVariable varName : moduleVariableMap.keySet()) {
            variableMaps.put(varName.getFullName(), new StringValue(false,moduleVariableMap.get(varName)));
        }
        VivrPrompt vp = null;
        switch (currentMediaType){
            // Voice yields a plain text prompt from the text-to-speech string, and thumb stays
            // null.
            case VOICE:
                vp = getVivrPromptFromVoice(choiceItem,variableMaps);
                break;
            case VISUAL:
                // Without a visual choice defined for this language nothing is produced, so the
                // language is left out of the visual menu.
                if(choiceItem.hasVivrChoice()){
                    vp = getVivrPromptFromVisual(choiceItem,moduleVariableMap);
                    thumb = getThumbnailValue(choiceItem.getThumbnail(),variableMaps);
                }
                break;
            case CHAT:
            case EMAIL:
            case SMS:
            case CHAT_ONLINE_THIRD_PARTY:
            case EMAIL_OFFLINE_THIRD_PARTY:
            case CASE:
                // Text channels use the text prompt with &&name&& placeholders replaced by module
                // values.
                if (choiceItem.hasTextChoice()){
                    vp = new VivrPrompt();
                    vp.setRoot(new TextElement(replaceModulesVarInTextItem(choiceItem.getTextPrompt().getRoot(),moduleVariableMap)));
                }
                break;
            default:
                throw new IllegalArgumentException("MediaType " + currentMediaType + " is no supported");
        }
        if (vp != null){
            Pair<String,VivrPrompt> pair = Pair.make(thumb, vp);
            mapPrompts.put(language, pair);
        }
        return mapPrompts;
    }

    private VivrPrompt getVivrPromptFromVoice(MultiLanguagesMenuChoiceItem choiceItem,Map<String, Value> variableMaps){
        VivrPrompt vp = new VivrPrompt();
        vp.setRoot(new TextElement(choiceItem.getVoiceValue().buildTTSString(variableMaps)));
        return vp;
    }

    /**
     * Placeholder substitution runs on the element tree of the clone returned by clone(), and that
     * root is then set back on the clone that is returned.
     */
    private VivrPrompt getVivrPromptFromVisual(MultiLanguagesMenuChoiceItem choiceItem,Map<ModuleVariable,String> moduleVariableMap){
        VivrPrompt realPrompt = (VivrPrompt) choiceItem.getVivrValue().clone();
        Element root = realPrompt.getRoot();
        replaceModulesVarInVivr(root,moduleVariableMap);
        realPrompt.setRoot(root);
        return realPrompt;
    }

    /**
     * Walks the element tree depth first; each VariableElement whose name equals a module
     * variable's full name is replaced in its parent by a TextElement holding the value; recursion
     * descends into the element taken from the item list, not into the replacement.
     */
    private void replaceModulesVarInVivr(Element root, Map<ModuleVariable, String> moduleVariables) {
        if(root != null && !moduleVariables.isEmpty()){
            for (Element element : root.getItems()){
                if (element instanceof VariableElement){
                    String varName = ((VariableElement)element).getVariableName();
                    for (ModuleVariable moduleVar : moduleVariables.keySet()){
                        if (moduleVar.getFullName().equals(varName)){
                            root.substituteItem(element, new TextElement(moduleVariables.get(moduleVar)));
                        }
                    }
                }
                replaceModulesVarInVivr(element,moduleVariables);
            }
        }
    }

    /**
     * Placeholders take the form &&fullName&&; for example, with a variable whose full name is
     * acct.num mapped to "123", "Pay &&acct.num&& now" becomes "Pay 123 now"; a null source or an
     * empty map returns the source unchanged.
     */
    private String replaceModulesVarInTextItem(String source, Map<ModuleVariable, String> moduleVariables) {
        if(source != null && !moduleVariables.isEmpty()) {
            for (Map.Entry<ModuleVariable, String> entry : moduleVariables.entrySet()) {
                // replace matches and copies literally, so names or values with characters such as
                // $ or \ are kept as they are.
                source = source.replace("&&" + entry.getKey().getFullName() + "&&", entry.getValue());
            }
        }
        return source;
    }

    /**
     * Returns the live map, so changes made by the caller affect this module.
     */
    public Map<Choice, VisualIvrMenuModule> getDescendants() {
        return descendants;
    }

    /**
     * Returns the first matching choice, so when a multi-language item produced several choices on
     * one branch, only the first is linked to the nested menu.
     */
    private Choice findByBranch(String name){
        for (Choice choice: choices){
            if (choice.getBranch().equals(name))
                return choice;
        }
        return null;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public String getToVariable() {
        return toVariable;
    }

    /**
     * A VARIABLE thumbnail is resolved by its variable name from varMaps, which already holds the
     * current row's module values; any other type returns the stored literal; a null thumbnail
     * gives null.
     */
    private String getThumbnailValue(MenuModuleData.Choice thumbnail, Map<String, Value> varMaps) {
        if (thumbnail != null){
            if (thumbnail.type.equals(MenuModuleData.ChoiceType.VARIABLE)){
                return varMaps.get(thumbnail.varName).convertToString();
            } else {
                return thumbnail.value;
            }
        }
        return null;
    }

    @Getter
    @EqualsAndHashCode
    public static class Choice implements Serializable{
        private final String value;
        private final String branch;
        private final String thumbnail;
        /**
         * Language to prompt; stays null when the choice was built without language pairs.
         */
        private Map<String, VivrPrompt> mlValues;
        private final int groupId;
        @Setter
        private Map<String, String> mlThumbnail;



        /**
         * Splits each language pair into the two maps, e.g. {"en" -> ("t.png", p)} gives mlValues
         * {"en" -> p} and mlThumbnail {"en" -> "t.png"}; a null or empty pairValues leaves both
         * maps null.
         */
        public Choice(String value, String branch, String thumbnail, Map<String,Pair<String, VivrPrompt>> pairValues, int groupId) {
            this.value = value;
            this.branch = branch;
            this.thumbnail = thumbnail;
            if (pairValues != null && pairValues.size() > 0) {
                mlValues = new LinkedHashMap<>();
                mlThumbnail = new LinkedHashMap<>();
                for (String key : pairValues.keySet()) {
                    Pair<String, VivrPrompt> pair = pairValues.get(key);
                    mlValues.put(key, pair.second);
                    mlThumbnail.put(key, pair.first);
                }
            }
            this.groupId = groupId;
        }

    }
}
