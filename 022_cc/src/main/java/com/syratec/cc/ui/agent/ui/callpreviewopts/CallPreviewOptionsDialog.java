/*
 * Shows the call preview settings as two radio groups and a check box, all backed by a
 * CallPreviewOptionsModel built from the agent's permissions. The radio groups read and write the
 * model through Accessors, while the check box is wired in the button controller. Every model
 * change calls update, which re-syncs the controls and sets which are enabled from the permission.
 * OK saves the model's preferences and disposes the dialog. Cancel disposes without saving, so any
 * edits live only in this model instance.
 */
package com.syratec.cc.ui.agent.ui.callpreviewopts;

import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.RadioGroup;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.ui.mvc.ModelListener;
import com.syratec.util.Accessor;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CallPreviewOptionsDialog extends Five9Dialog2 {
  private CallPreviewOptionsModel model;

  private JRadioButton rbDisplayOnCenter;
  private JRadioButton rbDisplayOnRightCorder;
  private JRadioButton rbAppearAsNotification;
  private JRadioButton rbDoNotDisplay;

  private JRadioButton rbPreviewOnPhoneRinging;
  private JRadioButton rbPreviewOnCallConnected;

  private JCheckBox chActivateAgentOnCall;
  private RadioGroup<CallPreviewDisplayOption> rbgDisplayOptions;
  private RadioGroup<CallPreviewOccursOption> rbgOccursOptions;

  public CallPreviewOptionsDialog(Frame parent, AgentPermissions permissions) {
    super(parent, Strings.CAPTION_CALL_PREVIEW_OPTS_DIALOG);
    // The model loads its preferences and notifies listeners inside its own constructor, before
    // this dialog has registered a listener.
    model = new CallPreviewOptionsModel(permissions);
    init();
    setPreferredSize(getPreferredSize());
    setLocationRelativeTo(parent);
    model.addListener(new ModelListener() {
      @Override public void changed() {
        update();
      }
    });
    // This first update is what shows the loaded values, because the model's load notification
    // fired before the listener above existed. It reads the radio group fields, so the contents
    // must already be built.
    update();
    // Uses the same key as the model's PersistentItem and passes no extra persistent items.
    new WindowPersistence(this, CallPreviewOptionsDialog.class, CallPreviewOptionsModel.PERSISTENT_KEY, new IPersistentItem[0]);
  }

  private void update() {
    rbgDisplayOptions.update();
    rbgOccursOptions.update();

    boolean canChangePreviewPrefs = model.canChangePreviewPrefs();
    rbgDisplayOptions.setEnabled(canChangePreviewPrefs);
    // The occurs options can only be edited while a display option other than DO_NOT_DISPLAY is
    // selected and the permission allows changes.
    rbgOccursOptions.setEnabled(!rbDoNotDisplay.isSelected() && canChangePreviewPrefs);
    // The check box is not part of a RadioGroup, so it is copied from the model here by hand.
    chActivateAgentOnCall.setSelected(model.isActivateWindowOnCallOrVoicemail());
  }

  @Override
  protected Component createContentsComponent() {
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    JPanel panel = new JPanel(gridBag);

    // All rows span two columns in a single vertical stack. Each add is followed by gridy++,
    // headings use the block-begin insets and option rows use the small insets.
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.weighty = 0f;
    c.fill = GridBagConstraints.BOTH;
    c.insets = UIConstants.BLOCK_BEGIN_INSETS;
    panel.add(new JLabel(Translator.label(Strings.TEXT_CALL_PREVIEW_OPTS_DISPLAY)), c);
    c.gridy++;

    // The selected button maps to the model through this Accessor. With the permission denied, get
    // returns the default and set is ignored.
    rbgDisplayOptions = RadioGroup.create(new Accessor<CallPreviewDisplayOption>() {
      @Override public CallPreviewDisplayOption get() {
        return model.getDisplayOptions();
      }

      @Override public void set(CallPreviewDisplayOption value) {
        model.setDisplayOptions(value);
      }
    });

    rbDisplayOnCenter = rbgDisplayOptions.addButtonWithoutBorder(Strings.OPTION_CALL_PREVIEW_OPTS_DISPLAY_CENTER, CallPreviewDisplayOption.CENTER);

    c.insets = UIConstants.SMALL_INSETS;
    panel.add(rbDisplayOnCenter, c);
    c.gridy++;

    rbDisplayOnRightCorder = rbgDisplayOptions.addButtonWithoutBorder( Strings.OPTION_CALL_PREVIEW_OPTS_DISPLAY_RIGHT, CallPreviewDisplayOption.RIGHT_CORNER);
    panel.add(rbDisplayOnRightCorder, c);
    c.gridy++;

    rbAppearAsNotification = rbgDisplayOptions.addButtonWithoutBorder( Strings.OPTION_CALL_PREVIEW_OPTS_DISPLAY_NOTIFICATION, CallPreviewDisplayOption.NOTIFICATION);
    panel.add(rbAppearAsNotification, c);
    c.gridy++;

    rbDoNotDisplay = rbgDisplayOptions.addButtonWithoutBorder( Strings.OPTION_CALL_PREVIEW_OPTS_DO_NOT_DISPLAY, CallPreviewDisplayOption.DO_NOT_DISPLAY);
    panel.add(rbDoNotDisplay, c);
    c.gridy++;

    c.insets = UIConstants.BLOCK_BEGIN_INSETS;
    panel.add(new JLabel(Translator.label(Strings.TEXT_CALL_PREVIEW_OPTS_OCCURS)), c);
    c.gridy++;

    rbgOccursOptions = RadioGroup.create(new Accessor<CallPreviewOccursOption>() {
      @Override public CallPreviewOccursOption get() {
        return model.getOccursOptions();
      }

      @Override public void set(CallPreviewOccursOption value) {
        model.setOccursOptions(value);
      }
    });

    c.insets = UIConstants.SMALL_INSETS;
    rbPreviewOnPhoneRinging = rbgOccursOptions.addButtonWithoutBorder( Strings.OPTION_CALL_PREVIEW_OPTS_OCCURS_ON_RING, CallPreviewOccursOption.PHONE_RINGING);
    panel.add(rbPreviewOnPhoneRinging, c);
    c.gridy++;

    rbPreviewOnCallConnected = rbgOccursOptions.addButtonWithoutBorder(Strings.OPTION_CALL_PREVIEW_OPTS_OCCURS_ON_CONNECT, CallPreviewOccursOption.CALL_CONNECTED);
    panel.add(rbPreviewOnCallConnected, c);
    c.gridy++;

    c.insets = UIConstants.BLOCK_BEGIN_INSETS;
    chActivateAgentOnCall = UIUtils.createCheckBoxWithoutBorder( Strings.CHECK_CALL_PREVIEW_OPTS_ACTIVATE_ON_CALL);
    panel.add(chActivateAgentOnCall, c);
    c.gridy++;

    return panel;
  }

  @Override
  protected UIController getButtonController() {
    return new CallPreviewOptionsUIController();
  }

  /**
   * Its constructor attaches a listener to chActivateAgentOnCall, so the contents component must
   * exist before getButtonController is called.
   */
  private class CallPreviewOptionsUIController extends UIController {
    public CallPreviewOptionsUIController() {
      this.createActions();
    }

    protected void createActions() {
      new UIControllerAction(this, "CommandOK", com.syratec.constants.client.UIConstants.UI_OK, true) {
        public void actionPerformed(ActionEvent e) {
          // Writes the model's current values to Preferences. Because Cancel skips this step, a
          // later model rebuilt from Preferences will not see unsaved edits.
          model.savePreferences();
          CallPreviewOptionsDialog.this.dispose();
        }
      };
      new UIControllerAction(this, "CommandCancel", com.syratec.constants.client.UIConstants.UI_CANCEL) {
        public void actionPerformed(ActionEvent e) {
          CallPreviewOptionsDialog.this.dispose();
        }
      };

      chActivateAgentOnCall.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The model notifies only on a real change, and update then sets the check box to the
          // value it already has, so no loop occurs.
          model.setActivateWindowOnCallOrVoicemail(chActivateAgentOnCall.isSelected());
        }
      });

    }
  }

}
