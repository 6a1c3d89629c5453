/*
 * Dialog that asks the agent for comments before a new CRM session is created for a given customer
 * record. A single General tab shows the record's description beside a customer icon, above a
 * multi-line comments area. The Create button stays disabled until the comments hold non-blank
 * text. Pressing it closes the dialog and hands the comments to the CreateCRMSessionCallback,
 * while Cancel only closes it. The default button is set again each time the dialog is shown.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.common.CRMRecordValueHelper;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.SimpleDocumentAdapter;
import com.syratec.ui.UIUtils;
import com.syratec.util.StrUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

public class CreateCRMSessionDialog extends JDialog {

  /**
   * Required; the constructor throws NullPointerException on null before anything is built.
   */
  private final CRMRecordValue crmV;
  private final CreateCRMSessionCallback callback;

  private JButton defaultButton;
  private JTextArea comments;

  /**
   * Constructor
   * 
   * @param owner
   * @param crmV CRM record that will be associated with new CRM session
   * @param callback
   * @param numberFormat used to format phone numbers
   */
  public CreateCRMSessionDialog(final Frame owner, final CRMRecordValue crmV,
      final CreateCRMSessionCallback callback, final PhoneUtils.NumberFormat numberFormat) {
    super(owner);

    if (crmV == null) {
      throw new NullPointerException("CRMRecordValue cannot be null");
    }

    this.crmV = crmV;
    // Not checked for null; a null callback would only fail when Create is pressed.
    this.callback = callback;

    setTitle(UIConstants.TITLE_CREATE_NEW_CRM_SESSION);

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    final JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(UIUtils.createEmptyDialogBorder());
    // The tab pane must be built before the button panel: createButtonPanel calls
    // updateButtonStates, which reads the comments area that createGeneralPanel creates.
    panel.add(createTabPane(numberFormat));
    panel.add(createButtonPanel(), BorderLayout.SOUTH);

    getContentPane().add(panel);
    // pack sizes the dialog to its contents first, so centering on the owner and the minimum size
    // both use the packed size, and the dialog cannot be resized smaller than that.
    pack();

    setLocationRelativeTo(owner);
    setMinimumSize(getPreferredSize());
    new WindowPersistence(this, CreateCRMSessionDialog.class, new IPersistentItem[0]);
  }

  @Override
  public void setVisible(final boolean visible) {
    if (visible) {
      // Queued with invokeLater, so the default button is applied after the current event-thread
      // work rather than inside this call; hiding the dialog queues nothing.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          getRootPane().setDefaultButton(defaultButton);
        }
      });
    }
    super.setVisible(visible);
  }

  /**
   * Creates tab pane
   * 
   * @return tab pane
   */
  private JTabbedPane createTabPane(final PhoneUtils.NumberFormat numberFormat) {
    final JTabbedPane tabPane = new JTabbedPane();
    tabPane.addTab(com.syratec.constants.client.UIConstants.TAB_GENERAL, createGeneralPanel(numberFormat));
    return tabPane;
  }

  /**
   * Creates general panel
   * 
   * @param numberFormat used to format phone numbers
   * @return panel
   */
  private JPanel createGeneralPanel(final PhoneUtils.NumberFormat numberFormat) {
    final GridBagLayout gridBag = new GridBagLayout();
    final GridBagConstraints c = new GridBagConstraints();
    final JPanel panel = new JPanel(gridBag);

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.gridwidth = 2;
    c.insets = com.syratec.ui.UIConstants.INSETS;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    // The description text is the record formatted with the given phone number format.
    final JLabel descriptionLabel = new JLabel(CRMRecordValueHelper.displayForRecord(crmV, numberFormat));
    descriptionLabel.setIcon(CCImageCache.getSingleton().getIcon("resources/images/customer.png"));
    descriptionLabel.setIconTextGap(10);
    gridBag.setConstraints(descriptionLabel, c);
    panel.add(descriptionLabel);
    // Single column: each component takes the next gridy row and spans two columns, with insets
    // narrowing from INSETS to SMALL_INSETS to LAST_INSETS down the column.
    c.gridy++;

    c.fill = GridBagConstraints.HORIZONTAL;
    final JSeparator sep = new JSeparator();
    sep.setForeground(Color.DARK_GRAY);
    gridBag.setConstraints(sep, c);
    panel.add(sep);
    c.gridy++;

    c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
    final JLabel label = new JLabel(UIConstants.LABEL_COMMENTS_COLUMN);
    gridBag.setConstraints(label, c);
    panel.add(label);
    c.gridy++;

    c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
    c.fill = GridBagConstraints.BOTH;
    // Only the comments scroll pane gets weighty 1 and fill BOTH, so it alone takes the extra
    // height when the dialog grows.
    c.weighty = 1;

    comments = UIUtils.createTextArea();
    comments.setRows(8);
    comments.setColumns(40);
    // Each document update re-evaluates whether Create is enabled.
    comments.getDocument().addDocumentListener(new SimpleDocumentAdapter() {
      @Override
      protected void update(final DocumentEvent e) {
        updateButtonStates();
      }
    });
    final JScrollPane scroll = new JScrollPane(comments);

    gridBag.setConstraints(scroll, c);
    panel.add(scroll);
    return panel;
  }

  /**
   * Creates button panel
   * 
   * @return panel
   */
  private JPanel createButtonPanel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

    defaultButton = new JButton(UIConstants.BUTTON_CREATE_SESSION);
    defaultButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // dispose runs first, so the dialog is closed before the callback runs; the text area
        // keeps its text after dispose, so getText still returns what was typed.
        dispose();
        callback.createSession(comments.getText());
      }
    });

    panel.add(defaultButton);

    final JButton button = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        dispose();
      }
    });
    panel.add(button);

    // Sets the initial enabled state from the comments text at build time; an empty area leaves
    // Create disabled.
    updateButtonStates();

    return panel;
  }

  /**
   * Adjusts enabled state of dialog buttons
   */
  private void updateButtonStates() {
    // Enabled only while the comments hold text that StrUtils.isBlank rejects as blank.
    defaultButton.setEnabled(!StrUtils.isBlank(comments.getText()));
  }

  /**
   * Defines callbacks required for the dialog work
   */
  public interface CreateCRMSessionCallback {

    /**
     * Creates new CRM session
     * 
     * @param comments session comments text
     */
    void createSession(String comments);

  }

}
