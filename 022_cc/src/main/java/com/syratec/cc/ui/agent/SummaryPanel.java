/*
 * Builds an agent's summary screen with three parts: a welcome header showing station, extension
 * and the time at build, a left column with one message area per skill, and a right column of
 * counters for callbacks, messages, voicemails and call results. createContentPanel lays
 * everything out, registers listeners on the agent data and the callback, skill and recordings
 * managers, then calls updateStats once to fill the counters. Each listener event re-queries its
 * source and rewrites only the matching counters, while skill events are batched into one later
 * rebuild of the skill column. The label and combo fields are created by the create* methods and
 * must exist before any update* method runs.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.NameByIdGetter;
import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.agent.model.CallbackListenerAdapter;
import com.syratec.cc.ui.agent.model.DataChangeEvent;
import com.syratec.cc.ui.agent.model.RecordingsListenerAdapter;
import com.syratec.cc.ui.agent.model.Skill;
import com.syratec.cc.ui.agent.model.SkillListenerAdapter;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.ui.common.DispositionUtils;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.ui.AlternatingColorPanel;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.NoHorizontalScrollingScrollPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class SummaryPanel extends AgentPanelBase {
  private static final Logger LOG = new Logger(SummaryPanel.class);

  private JLabel totalCallCountLabel;
  private JLabel xferCountLabel;
  private JComboBox dispositionCountCombo;
  private JLabel dispositionCountLabel;

  private JLabel sentLabel;
  private JLabel receivedLabel;

  private JLabel totalVoicemailCountLabel;
  private JLabel newVoicemailCountLabel;

  private JLabel totalCallbackCountLabel;
  private JLabel overdueCallbackCountLabel;
  private JLabel completedCallbackCountLabel;

  private JPanel skillsPanel;

  /**
   * Disposition ids already offered in the combo. addDisposition runs for every call result on
   * each recount, so this set keeps each id in the combo only once.
   */
  private final Set<Long> loadedDispositions = new HashSet<Long>();

  public SummaryPanel(AgentCallback callback) {
    super(callback);
  }

  private PersonalInfo getPersonalInfo() {
    return callback.getPersonalInfo();
  }

  /**
   * Only null is replaced by the placeholder. getStationName, by contrast, also replaces an empty
   * string.
   */
  private String getDomainName() {
    String result = getPersonalInfo().getDomainName();
    return result == null ? MessageConstants.MSG_NO_DOMAIN_STRING : result;
  }

  private String getStationName() {
    String result = getPersonalInfo().getStationName();
    return StringUtils.isEmpty(result) ? Strings.TEXT_NONE : result;
  }

  /**
   * Builds a three-column grid, reusing one constraints object throughout. Row 0 holds the welcome
   * line and row 1 holds station, extension and time. Row 2 is a separator, the center panel spans
   * rows 3 to 6 (gridheight 4), and the closing separator sits on row 7.
   */
  @Override
  protected Component createContentPanel() {
    AlternatingColorPanel contentPanel = new AlternatingColorPanel();
    contentPanel.setInterval(2);
    contentPanel.setLayout( new GridBagLayout() );

    GridBagConstraints c = new GridBagConstraints();

    UIUtils.setDefaultBackground(contentPanel);
    contentPanel.setBorder( UIUtils.createContentBorder() );

    // Welcome message
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(30, 5, 5, 10);
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 1d;
    c.gridwidth = 3;

    // Falls back to the login name when the full name is null or empty, so the welcome line always
    // names the user.
    String userName = getPersonalInfo().getFullName();
    if(StringUtils.isEmpty(userName)) {
      userName = getPersonalInfo().getUserName();
    }

    JLabel label = new JLabel(MessageFormat.format(UIConstants.LABEL_WELCOME_STRING, userName, getDomainName()));
    contentPanel.add(label, c);

    c.insets = new Insets(0, 5, 0, 10);
    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 1d;
    c.anchor = GridBagConstraints.WEST;
    
    label = new JLabel( MessageFormat.format(UIConstants.LABEL_STATION_STRING, getStationName()) );
    // Visibility of the station and extension labels is left to callback.showIfVoiceEnabled.
    callback.showIfVoiceEnabled(label);
    contentPanel.add(label, c);  
  
    c.gridx++;
    c.anchor = GridBagConstraints.CENTER;
    label = new JLabel(MessageFormat.format(UIConstants.LABEL_EXTENSION_STRING, getPersonalInfo().getExtension()));
    callback.showIfVoiceEnabled(label);
    contentPanel.add(label, c);  
  
    c.gridx++;
    c.gridwidth = 1;
    c.weightx = 1d;
    c.anchor = GridBagConstraints.EAST;
    // The time is formatted once, when the panel is built; nothing in this class refreshes this
    // label afterwards.
    Calendar cal = Calendar.getInstance();
    label = new JLabel(callback.getUserFormat().fmt( cal.getTime(), UserFormatConstants.TIME_STRING));
    contentPanel.add(label, c);

    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 3;
    c.insets = new Insets(0, 5, 0, 10);
    c.anchor = GridBagConstraints.NORTH;
    // fill stays HORIZONTAL for every later add until reset, because the same constraints object
    // is reused.
    c.fill = GridBagConstraints.HORIZONTAL;
    JSeparator sep = new JSeparator();
    sep.setForeground(Color.GRAY);
    contentPanel.add(sep, c);

    c.gridy++;
    c.gridwidth = 3;
    // The center panel spans four rows and takes weighty 2, so it absorbs the extra vertical
    // space. The next row therefore starts at gridy + 4.
    c.gridheight = 4;
    c.weightx = 1;
    c.weighty = 2;
    c.anchor = GridBagConstraints.NORTHEAST;
    c.fill = GridBagConstraints.BOTH;
    contentPanel.add(createCenterPanel(), c);

    c.gridx = 0;
    c.gridy += 4;
    c.gridwidth = 3;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 5, 5, 10);
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    sep = new JSeparator();
    sep.setForeground(Color.GRAY);
    contentPanel.add(sep, c);


    // Listeners are registered only after every counter label exists, because their callbacks
    // write straight to those fields.
    callback.getAgentData().addListener( new AgentDataListenerImpl() );
    callback.getCallbackManager().addListener( new CallbackListenerImpl() );
    callback.getSkillManager().addListener( new SkillListenerImpl() );
    callback.getRecordingsManager().addListener( new RecordingsListenerImpl() );

    // Fills the counters once at build time; after that, only listener events change them.
    updateStats();

    return new NoHorizontalScrollingScrollPane(contentPanel);
  }

  private JPanel createCenterPanel() {
    // A one-row, two-column GridLayout gives the skill column and the stats column equal widths.
    JPanel panel = new JPanel( new GridLayout(1, 2) );
    panel.setOpaque(false);

    panel.add( createSkillGroupMessagesPanel() );
    panel.add( createRightPanel() );

    return panel;
  }

  private JPanel createSkillGroupMessagesPanel() {
    skillsPanel = new JPanel( new GridBagLayout() );
    skillsPanel.setOpaque(false);

    fillSkills();

    return skillsPanel;
  }

  /**
   * Clears skillsPanel and rebuilds it. It adds a header, then a name label and a scrolling
   * message area per skill (or a single no-skills label), and finally a glue cell with weighty 1
   * that pushes the rows to the top. It runs at creation and again from updateSkills.
   */
  private void fillSkills() {

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.weightx = 1d;
    c.insets = com.syratec.ui.UIConstants.INSETS;
    c.fill = GridBagConstraints.HORIZONTAL;

    skillsPanel.removeAll();
      
    JLabel label = new JLabel(UIConstants.HTML_SKGROUP_MSG_STRING);
    label.setIcon(CCImageCache.getSingleton().getIcon("resources/images/skill-big.png"));
    skillsPanel.add( label, c );
    c.gridy++;

    // The skills are copied into a new list so that sorting does not reorder the manager's
    // collection.
    ArrayList<Skill> skills = new ArrayList<Skill>( callback.getSkillManager().getSkills() );
    final Collection<Long> activeSkills = callback.getSkillManager().getActiveSkills();
    // Active skills sort before inactive ones, and only two skills with the same active state fall
    // back to the inherited comparison. Example: with A active and B inactive, compare(B, A)
    // returns 1, so B is placed after A.
    Collections.sort( skills, new SelectSkillDialog.SkillComporator() {
      @Override
      public int compare(Skill s1, Skill s2) {
        if( !activeSkills.contains( s1.getId() ) && activeSkills.contains( s2.getId() ) ) {
          return 1;
        }

        if( activeSkills.contains( s1.getId() ) && !activeSkills.contains( s2.getId() ) ) {
          return -1;
        }

        return super.compare(s1, s2);
      }
    });
    
    // c.insets refers to the shared UIConstants.INSETS object, so it is cloned before changing
    // bottom or top. Editing it in place would change that constant for every other user.
    Insets labelInsets = (Insets) c.insets.clone();
    labelInsets.bottom = 0;

    Insets areaInsets = (Insets) c.insets.clone();
    areaInsets.top = 2;

    if( skills.size() > 0 ) {
      for( Skill skill : skills) {
        c.gridx = 0;
        c.insets = labelInsets;

        label = new JLabel( MessageFormat.format( UIConstants.HTML_LABEL_STRING, skill.getName() ) );
        skillsPanel.add( label, c );
        c.gridy++;

        // SpringTextArea caps how tall each message area asks to be, so a long message scrolls
        // instead of stretching the column.
        JTextArea motdArea = new SpringTextArea("");
        motdArea.setFont( new Font(GenericConstants.CON_SANSERIF_FONT, Font.PLAIN,  12) );
        motdArea.setBackground(SystemColor.window);
        motdArea.setEditable(false);
        motdArea.setLineWrap(true);
        motdArea.setWrapStyleWord(true);

        JScrollPane motdScroll = new JScrollPane(motdArea);

        c.insets = areaInsets;
        
        skillsPanel.add( motdScroll, c );
        c.gridy++;

        // An inactive skill gets a greyed label and a control-coloured area, and its message text
        // stays empty. Only active skills show their message.
        if( !activeSkills.contains( skill.getId() ) ) {   // Skill Group is deactivated ?
          label.setForeground(SystemColor.controlShadow);
          
          motdArea.setBackground(SystemColor.control);
        } else {
          motdArea.setText( skill.getMotd() );
        }
      }
    } else {
        label = new JLabel(UIConstants.LABEL_NO_SKILLS_ASSIGNED_STRING);
        skillsPanel.add( label, c );
        c.gridy++;
    }

    // The trailing glue takes all spare height, keeping the skill rows packed at the top.
    c.weighty = 1d;
    skillsPanel.add( Box.createGlue() , c);

    skillsPanel.doLayout();
  }

  private JPanel createRightPanel() {
    JPanel panel = new JPanel( new BorderLayout() );
    panel.setOpaque(false);

    JSeparator sep = new JSeparator( SwingConstants.VERTICAL);
    sep.setForeground(Color.GRAY);
    // "West" is the BorderLayout west constraint; the stats panel added next goes to the default
    // center.
    panel.add( "West", sep );

    panel.add( createStatsPanel() );

    return panel;
  }

  private JPanel createStatsPanel() {
    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setBorder( UIUtils.createEmptyBorder() );
    panel.setOpaque(false);

    GridBagConstraints c = new GridBagConstraints();
    // REMAINDER puts each section on its own row, and the bottom inset of 20 spaces the sections
    // apart.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 20, 0);

    panel.add(createCallbacksPanel(), c);
    panel.add(createMessagingPanel(), c);
    panel.add(createVoicemailsPanel(), c);
    panel.add(createSessionResultsPanel(), c);

    // Only the final glue gets weighty, so the four sections keep their natural heights and stay
    // at the top.
    c.weighty = 1;
    panel.add( Box.createGlue(), c );

    return panel;
  }

  /**
   * Adds a title, then total, overdue and completed rows, then a note line. The value labels stay
   * blank until updateCallbacksPanel sets them.
   */
  private JPanel createCallbacksPanel() {
    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setOpaque(false);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;

    JLabel label = new JLabel(UIConstants.HTML_CB_SUMMARY_STRING);
    label.setIcon( CCImageCache.getSingleton().getIcon("resources/images/callback.png") );
    panel.add(label, c);
    c.gridy++;

    // The left inset of 60 indents the counter rows under the titled header.
    c.insets = new Insets(5, 60, 5, 10);
    c.gridwidth = 1;
    c.weightx = 1;

    label = new JLabel(UIConstants.LABEL_TOTAL_STRING);
    panel.add( label, c );
    c.gridx++;
    // The value column gets weightx 0, so the caption column takes any extra width and the numbers
    // stay compact.
    c.weightx = 0;
    totalCallbackCountLabel = new JLabel();
    panel.add(totalCallbackCountLabel, c);
    c.gridy++;

    c.gridx = 0;
    label = new JLabel(UIConstants.LABEL_OVERDUE_STRING);
    panel.add( label, c );
    c.gridx++;
    overdueCallbackCountLabel = new JLabel();
    panel.add(overdueCallbackCountLabel, c);
    c.gridy++;

    c.gridx = 0;
    label = new JLabel(UIConstants.LABEL_COMPLETED_STRING);
    panel.add( label, c );
    c.gridx++;
    completedCallbackCountLabel = new JLabel();
    panel.add(completedCallbackCountLabel, c);
    c.gridy++;

    c.gridx = 0;
    c.gridwidth = 2;
    c.weightx = 1;
    c.anchor = GridBagConstraints.CENTER;
    label = new JLabel(UIConstants.HTML_CB_VALUES_SEL_STRING);
    panel.add(label, c);

    // Visibility of the whole callbacks section is left to showIfVoiceEnabled.
    callback.showIfVoiceEnabled(panel);

    return panel;
  }

  /**
   * Shows sent and received counts. Unlike the callbacks, voicemails and session sections, this
   * section is not passed to showIfVoiceEnabled.
   */
  private JPanel createMessagingPanel() {
    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setOpaque(false);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;

    JLabel label = new JLabel(UIConstants.HTML_MSGING_SUMMARY_STRING);
    label.setIcon( CCImageCache.getSingleton().getIcon("resources/images/messaging.png") );
    panel.add(label, c);
    c.gridy++;

    c.gridwidth = 1;
    c.insets = new Insets(5, 60, 5, 10);

    label = new JLabel(UIConstants.LABEL_SENT_STRING);
    panel.add( label, c );
    c.gridx++;
    c.weightx = 0;
    sentLabel = new JLabel();
    panel.add(sentLabel, c);
    c.gridy++;

    c.gridx = 0;
    label = new JLabel(UIConstants.LABEL_RECEIVED_STRING);
    panel.add( label, c );
    c.gridx++;
    receivedLabel = new JLabel();
    panel.add(receivedLabel, c);

    return panel;
  }
  
  /**
   * No fill is set here, so the header and counters keep their preferred widths
   * (GridBagConstraints default NONE).
   */
  private JPanel createVoicemailsPanel() {
    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setOpaque(false);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;

    JLabel label = new JLabel(UIConstants.HTML_VMAIL_SUMMARY_STRING);
    label.setIcon( CCImageCache.getSingleton().getIcon("resources/images/recordings.png") );
    panel.add(label, c);
    c.gridy++;

    c.gridwidth = 1;
    c.insets = new Insets(5, 60, 5, 10);

    label = new JLabel(UIConstants.LABEL_TOTAL_STRING);
    panel.add( label, c );
    c.gridx++;
    c.weightx = 0;
    totalVoicemailCountLabel = new JLabel();
    panel.add(totalVoicemailCountLabel, c);
    c.gridy++;

    c.gridx = 0;
    c.gridwidth = 1;
    label = new JLabel(UIConstants.LABEL_NEW_STRING);
    panel.add( label, c );
    c.gridx++;
    newVoicemailCountLabel = new JLabel();
    panel.add(newVoicemailCountLabel, c);

    callback.showIfVoiceEnabled(panel);

    return panel;
  }

  /**
   * Adds total-call and transferred rows, then a row where the combo chooses a disposition and the
   * label beside it shows how many call results carry it.
   */
  private JPanel createSessionResultsPanel() {
    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setOpaque(false);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;

    JLabel label = new JLabel(UIConstants.HTML_SESSION_SUMMARY_STRING);
    label.setIcon( CCImageCache.getSingleton().getIcon("resources/images/sessionhistory.png") );
    panel.add(label, c);
    c.gridy++;

    c.gridwidth = 1;
    c.weightx = 1;
    c.insets = new Insets(5, 60, 5, 10);

    label = new JLabel(UIConstants.LABEL_TOTAL_CALLS_STRING);
    panel.add( label, c );
    c.gridx++;
    c.weightx = 0;
    c.insets = new Insets(5, 10, 5, 10);
    totalCallCountLabel = new JLabel();
    panel.add(totalCallCountLabel, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 1;
    c.insets = new Insets(5, 60, 5, 10);
    label = new JLabel(UIConstants.LABEL_XFERRED_STRING);
    panel.add( label, c );
    c.gridx++;
    c.weightx = 0;
    c.insets = new Insets(5, 10, 5, 10);
    xferCountLabel = new JLabel();
    panel.add(xferCountLabel, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 1;
    c.insets = new Insets(5, 60, 5, 10);
    dispositionCountCombo = new JComboBox();
    // Seeds the combo first with the default disposition ids, then with ids already present in
    // call results. addDisposition drops duplicates. Each element is unboxed to long here, so a
    // null element would throw.
    for( long dispositionId : (Collection<Long>) (Collection) DispositionUtils.getDefaultDispositionIds(true, true, true) ) {
      addDisposition(dispositionId);
    }

    for( CallSession session : callback.getAgentData().getCallResults() ) {
      addDisposition(session.getDispositionId());
    }

    // The combo items are Long ids; the display-string getter shows each id's name by looking it
    // up in the cached dispositions.
    UIUtils.setComboBoxDisplayStringGetter(dispositionCountCombo, (Getter) new NameByIdGetter(callback.getObjectsCache().getDispositions()));
    // Each change of selection recounts the chosen disposition.
    dispositionCountCombo.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed( ActionEvent e) {
        updateDispositionCountLabel();
      }
    });
    panel.add(dispositionCountCombo, c);
    c.gridx++;
    c.weightx = 0;
    c.insets = new Insets(5, 10, 5, 10);
    dispositionCountLabel = new JLabel();
    panel.add(dispositionCountLabel, c);

    // Selecting index 0 fires the action listener, which fills the count label created just above.
    // JComboBox rejects index 0 when the list is empty, so at least one disposition must have been
    // added by this point.
    dispositionCountCombo.setSelectedIndex( 0 );

    callback.showIfVoiceEnabled(panel);

    return panel;
  }

  /**
   * Rewrites the total and transfer counts, then recounts the selected disposition against the
   * same call results.
   */
  private void updateCallPanel() {
    totalCallCountLabel.setText( Integer.toString( callback.getAgentData().getCallResults().size() ) );

    xferCountLabel.setText( Integer.toString( callback.getAgentData().getTransferCallCount() ) );

    updateDispositionCountLabel();
  }

  /**
   * Counts the call results whose disposition equals the selected id, and adds any unseen ids to
   * the combo along the way. Example: with results of 5, 5, 7 and 5 selected, the count is 2, and
   * 7 is appended if it was not yet loaded. With no selection the label shows 0.
   */
  private void updateDispositionCountLabel() {
    LOG.entering("updateDispositionCountLabel");
    int count = 0;
    Object selected = dispositionCountCombo.getSelectedItem();
    if( selected != null ) {
      long dispositionId = ((Long)selected).longValue();
      for(CallSession result : callback.getAgentData().getCallResults() ) {
        addDisposition(result.getDispositionId());

        if( result.getDispositionId() == dispositionId ) {
          count++;
        }
      }
    }

    dispositionCountLabel.setText( Integer.toString(count) );
  }

  /**
   * Records each id once. It appends the id to the combo only when the combo already exists.
   */
  private void addDisposition(Long id) {
    if( loadedDispositions.contains(id) == false) {
      loadedDispositions.add(id);
      if( dispositionCountCombo != null ) {
        dispositionCountCombo.addItem(id);
      }
    }
  }

  /**
   * The done and overdue checks are independent, so one callback can add to both counts. The total
   * is the size of the whole collection.
   */
  private void updateCallbacksPanel() {
    LOG.entering("updateCallbacksPanel");
    Collection<CallbackValue> callbacks = callback.getCallbackManager().getCallbacks();

    int complete = 0;
    int overdue = 0;

    // Inside this loop, callback names the CallbackValue and hides the AgentCallback field of the
    // same name.
    for( CallbackValue callback : callbacks ) {
      if( CCUtilsLight.isCallbackDone(callback) ) {
        complete++;
      }

      if( CCUtilsLight.isCallbackOverdue(callback) ) {
        overdue++;
      }
    }

    completedCallbackCountLabel.setText( Integer.toString( complete ) );
    overdueCallbackCountLabel.setText( Integer.toString( overdue ) );
    totalCallbackCountLabel.setText( Integer.toString( callbacks.size() ) );
  }

  /**
   * Both counts are the current sizes of the agent data's incoming and outgoing message
   * collections.
   */
  private void updateMessagesPanel() {
    LOG.entering("updateMessagePanel");

    receivedLabel.setText( Integer.toString( callback.getAgentData().getIncomingMessages().size() ) );
    sentLabel.setText( Integer.toString( callback.getAgentData().getOutcomingMessages().size() ) );
  }
  
  /**
   * Both voicemail counts are read directly from the recordings manager on each refresh.
   */
  private void updateVoicemailsPanel() {
    LOG.entering("updateVoicemailsPanel");

    newVoicemailCountLabel.setText( Integer.toString( callback.getRecordingsManager().getNewPersonalVoicemailCount()) );
    totalVoicemailCountLabel.setText( Integer.toString( callback.getRecordingsManager().getTotalPersonalVoicemailCount() ) );
  }

  /**
   * Refreshes every counter section. Each update writes to labels built in createContentPanel, so
   * this must not run before that method has built them.
   */
  private void updateStats() {
    updateCallbacksPanel();
    updateMessagesPanel();
    updateVoicemailsPanel();
    updateCallPanel();
  }

  /**
   * Rebuilds the skill rows, then revalidates the skills panel and repaints the content panel so
   * the new rows are laid out and drawn.
   */
  private void updateSkills() {
    fillSkills();

    getContentPanel().invalidate();
    skillsPanel.revalidate();
    getContentPanel().repaint();
  }

  /**
   * Maps agent data events to refreshes. Call results and transfer changes redraw the call
   * section, and message changes redraw the messaging counts.
   */
  private class AgentDataListenerImpl extends AgentDataListenerAdapter {
    @Override
    public void callResultsChanged(AgentData data) {
      LOG.entering("callResultsChanged", new Object[]{data});
      updateCallPanel();
    }

    @Override
    public void incomingMessagesChanged(DataChangeEvent event) {
      LOG.entering("incomingMessagesChanged", new Object[]{event});
      updateMessagesPanel();
    }

    @Override
    public void outcomingMessagesChanged(AgentData data) {
      LOG.entering("outcomingMessagesChanged", new Object[]{data});
      updateMessagesPanel();
    }

    public void transferCallCountChanged(DataChangeEvent event) {
      LOG.entering("transferCallCountChanged", new Object[]{event});
      updateCallPanel();
    }
  }

  /**
   * Any change to the callbacks recounts all three callback figures from scratch.
   */
  private class CallbackListenerImpl extends CallbackListenerAdapter {
    @Override
    public void callbacksChanged() {
      LOG.entering("callbacksChanged");
      updateCallbacksPanel();
    }
  }

  /**
   * Personal voicemail changes refresh the total and new voicemail counts.
   */
  private class RecordingsListenerImpl extends RecordingsListenerAdapter {
    @Override
    public void personalVoicemailsChanged() {
      LOG.entering("voicemailsChanged");
      updateVoicemailsPanel();
    }
  }

  /**
   * Sends skill-list and active-skill changes to a batched rebuild; a skill addition only shows a
   * dialog.
   */
  private class SkillListenerImpl extends SkillListenerAdapter {
    /**
     * True while a rebuild is queued on the event thread and has not started yet.
     */
    private final AtomicBoolean updateSkillsRequired = new AtomicBoolean(false);

    // Coalesces bursts of skill events into a single rebuild on the EDT
    private void scheduleUpdateSkills() {
      // Only the event that flips the flag from false to true queues a rebuild; later events see
      // true and do nothing. The flag is cleared before updateSkills runs, so an event arriving
      // during the rebuild queues one more.
      if( updateSkillsRequired.compareAndSet(false, true) ) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            LOG.entering("scheduleUpdateSkills");
            updateSkillsRequired.set(false);
            updateSkills();
          }
        });
      }
    }

    @Override
    public void skillsChanged() {
      scheduleUpdateSkills();
    }

    @Override
    public void activeSkillsChanged() {
      scheduleUpdateSkills();
    }

    @Override
    public void skillAdded(String name) {
      // Shows a message dialog naming the added skill over the content panel. This event does not
      // trigger a rebuild of the skill column.
      Five9OptionPane.showMessageDialog(getContentPanel(), MessageFormat.format( Messages.MSG_SKILL_ADDED, name ) );
    }
  } // private class SkillListenerImpl extends SkillListenerAdapter {

  /**
   * Limits the preferred viewport height to MAX_ROWS text rows plus insets, so the enclosing
   * scroll pane scrolls longer text.
   */
  private static class SpringTextArea extends JTextArea {
    private static final int MAX_ROWS = 10;

    SpringTextArea(String text) {
      super(text);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
      Dimension size = super.getPreferredScrollableViewportSize();
      Insets insets = getInsets();
      // Example: with a row height of 15 and top and bottom insets of 2 each, the cap is 2 + 2 +
      // 10 × 15 = 154 pixels. Shorter preferred heights are left unchanged.
      int maxHeight = insets.top + insets.bottom + MAX_ROWS * getRowHeight();

      if (size.height > maxHeight) {
        size.height = maxHeight;
      }

      return size;
    }
  }
  

} // public class SummaryPanel extends AgentPanelBase {
