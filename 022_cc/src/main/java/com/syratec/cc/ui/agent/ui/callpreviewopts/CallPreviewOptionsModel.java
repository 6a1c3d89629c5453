/*
 * Holds three call preview settings, loaded from the user Preferences node for this package when
 * the model is built and saved on request through the inner PersistentItem. When the agent's
 * permissions deny changing preview preferences, the getters for the two enum settings return
 * their defaults and their setters ignore input, so a save then writes those defaults. Listeners
 * are notified on each real change and after every load.
 */
package com.syratec.cc.ui.agent.ui.callpreviewopts;

import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.ui.mvc.AbstractModel;

import java.util.prefs.Preferences;

public class CallPreviewOptionsModel extends AbstractModel {
  static final String PERSISTENT_KEY = "CallPreviewOptions";

  private CallPreviewDisplayOption displayOptions;
  private CallPreviewOccursOption occursOptions;
  private boolean activateWindowOnCallOrVoicemail;

  private final AgentPermissions permissions;
  private final PersistentItem persistentItem;
  /**
   * Field initializers run before the constructor body, so prefs is ready when the constructor
   * calls loadPreferences.
   */
  final Preferences prefs = Preferences.userNodeForPackage(this.getClass());

  public CallPreviewOptionsModel(AgentPermissions permissions) {
    this.permissions = permissions;
    this.persistentItem = new PersistentItem(PERSISTENT_KEY);
    loadPreferences();
  }

  public void loadPreferences() {
    // Defaults are set first because the enum setters reject values when the permission is denied.
    // Without this step those fields would stay null.
    setDefaults();
    persistentItem.load(prefs);
    notifyListeners();
  }

  void savePreferences() {
    persistentItem.save(prefs);
  }

  public CallPreviewDisplayOption getDisplayOptions() {
    if (!canChangePreviewPrefs()) {
      return CallPreviewDisplayOption.getDefault();
    }
    return displayOptions;
  }

  void setDisplayOptions(CallPreviewDisplayOption displayOptions) {
    // For example, setting CENTER while CENTER is already held, or setting anything without the
    // permission, changes nothing and fires no notification.
    if (this.displayOptions != displayOptions && canChangePreviewPrefs()) {
      this.displayOptions = displayOptions;
      notifyListeners();
    }
  }

  public CallPreviewOccursOption getOccursOptions() {
    if (!canChangePreviewPrefs()) {
      return CallPreviewOccursOption.getDefault();
    }
    return occursOptions;
  }

  void setOccursOptions(CallPreviewOccursOption occursOptions) {
    if (this.occursOptions != occursOptions && canChangePreviewPrefs()) {
      this.occursOptions = occursOptions;
      notifyListeners();
    }
  }

  void setActivateWindowOnCallOrVoicemail(boolean activateWindowOnCallOrVoicemail) {
    if (this.activateWindowOnCallOrVoicemail != activateWindowOnCallOrVoicemail) {
      this.activateWindowOnCallOrVoicemail = activateWindowOnCallOrVoicemail;
      notifyListeners();
    }
  }

  public boolean isActivateWindowOnCallOrVoicemail() {
    return this.activateWindowOnCallOrVoicemail;
  }

  boolean canChangePreviewPrefs() {
    // Read fresh on each call, so the getters and setters follow the current permission state.
    return permissions.canChangePreviewPrefs();
  }

  private void setDefaults() {
    this.displayOptions = CallPreviewDisplayOption.getDefault();
    this.occursOptions = CallPreviewOccursOption.getDefault();
    this.activateWindowOnCallOrVoicemail = false;
  }

  private class PersistentItem extends PersistentItemBase<CallPreviewOptionsModel> {
    private static final String ACTIVATE_WINDOW_ON_CALL_OR_VOICEMAIL = "ActivateWindowOnCallOrVoicemail";
    private static final String DISPLAY_OPTIONS = "DisplayOptions";
    private static final String OCCURS_OPTIONS = "OccursOptions";

    public PersistentItem(String key) {
      super(CallPreviewOptionsModel.this, key);
    }

    @Override
    protected void doLoad(CallPreviewOptionsModel options, Preferences prefs) {
      // The check box setting is not gated by the permission, unlike the two enum settings.
      options.setActivateWindowOnCallOrVoicemail(prefs.getBoolean(ACTIVATE_WINDOW_ON_CALL_OR_VOICEMAIL, false));
      // A missing key yields the default ordinal, and a stored out-of-range ordinal such as 9
      // falls back to CENTER through fromOrdinal.
      options.setDisplayOptions( CallPreviewDisplayOption.fromOrdinal(prefs.getInt(DISPLAY_OPTIONS, CallPreviewDisplayOption.getDefault().ordinal())));
      options.setOccursOptions( CallPreviewOccursOption.fromOrdinal(prefs.getInt(OCCURS_OPTIONS, CallPreviewOccursOption.getDefault().ordinal())));
    }

    @Override
    protected void doSave(CallPreviewOptionsModel options, Preferences prefs) {
      prefs.putBoolean(ACTIVATE_WINDOW_ON_CALL_OR_VOICEMAIL, options.isActivateWindowOnCallOrVoicemail());
      // Stores the getter results rather than the fields, so a user without the permission saves
      // the default ordinals.
      prefs.putInt(DISPLAY_OPTIONS, options.getDisplayOptions().ordinal());
      prefs.putInt(OCCURS_OPTIONS, options.getOccursOptions().ordinal());
    }
  }
}
