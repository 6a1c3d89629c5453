/*
 * Lists audio files from a Callback, either in a combo box or in a two-column duration and name
 * table, with play, pause and stop buttons bound to the callback's actions. Selection flows both
 * ways: a user choice in either view is pushed to callback.setSelectedFile, and updateSelectedFile
 * pulls the callback's selection back into both views. updateFiles rebuilds both views from
 * callback.getFiles, setMode switches which view is visible, and focus targets the visible one. In
 * the table, a double-click or Enter fires the play action when it is enabled.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.NamedObjectKeySelectionManager;
import com.syratec.cc.ui.agent.model.AudioFile;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.tables.BaseListTableModelData;
import com.syratec.ui.tables.BaseStringListCellRenderer;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.ui.tables.Five9Table;
import com.syratec.ui.tables.TextColumnDescription;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Level;

public class AudioFilePanel extends JPanel {
    
    private static final Logger LOG = new Logger(AudioFilePanel.class);
    
    /**
     * Supplied by the owner of the panel. It provides the button actions, the file list and the
     * current selection. adjustAudioFilePanel is called back only when updatePlayAction swaps the
     * play button's action.
     */
    public static interface Callback {
        Action getPlayAction();
        Action getPauseAction();
        Action getStopAction();
        Collection<AudioFile> getFiles();
        void setSelectedFile(AudioFile file);
        AudioFile getSelectedFile();
        
        void adjustAudioFilePanel();
    }

    public static enum Mode {COMBOBOX, TABLE};

    /**
     * The scroll pane keeps this width. adjustFilesTableSize keeps its height between the minimum
     * and maximum below.
     */
    private static final int SCROLL_PANEL_PREF_WIDTH = 400;
    private static final int SCROLL_PANEL_MAX_HEIGHT = 600;
    private static final int SCROLL_PANEL_MIN_HEIGHT = 50;

    private final Callback callback;

    private final JScrollPane filesScrollPane;
    private final JComboBox cbFiles;
    private final JTable filesTable;
    private final TableModelData filesModel;
    private final JButton playButton;

    /**
     * Starts as COMBOBOX and is never null, because setMode rejects null.
     */
    private Mode mode;

    public AudioFilePanel(Callback callback) {
        super(new GridBagLayout());

        LOG.entering("<init>", callback);

        this.callback = callback;

        setBorder(BorderFactory.createTitledBorder(Strings.TEXT_PLAY_AUDIO_FILE));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;

        cbFiles = new JComboBox();
        // Each combo entry is drawn as the file's name together with its duration.
        cbFiles.setRenderer(new BaseStringListCellRenderer<AudioFile>(new Getter<AudioFile, String>() {
            public String get(AudioFile source) throws RuntimeException {
                return Utils.audioFileNameAndDuration(source.getName(), source.getDuration());
            }
        }));
        cbFiles.setKeySelectionManager(new NamedObjectKeySelectionManager());
        cbFiles.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are forwarded. The DESELECTED event for the previous item
                // is ignored, so one user change reaches the callback once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    callback.setSelectedFile((AudioFile)e.getItem());
                }
            }
        });
        // REMAINDER lets the combo span the whole first row, across all three button columns
        // below.
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(cbFiles, c);

        filesTable = new Five9Table();
        filesModel = new TableModelData(filesTable);
        // A row of -1 means nothing is selected and is sent as null. The cast relies on the value
        // in column 0 being the AudioFile for that row.
        filesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int row = filesTable.getSelectedRow();
                callback.setSelectedFile(row < 0 ? null : (AudioFile)filesTable.getValueAt(row, 0));
            }
        });
        filesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    performPlayAction();
                }
            }
        });
        filesTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    performPlayAction();
                    // Consuming Enter stops the table's own Enter binding from also running and
                    // moving the selection to the next row.
                    e.consume();
                }
            }
        });

        filesScrollPane = new JScrollPane(filesTable);
        // Starts at the minimum height until adjustFilesTableSize sizes it to the rows.
        filesScrollPane.setPreferredSize(new Dimension(SCROLL_PANEL_PREF_WIDTH, SCROLL_PANEL_MIN_HEIGHT));
        filesScrollPane.setBackground(filesTable.getBackground());
        // The table row takes all the vertical weight, so the list grows with the panel while the
        // buttons keep their height.
        c.gridy++;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(filesScrollPane, c);

        // The buttons go on row 2, one column each, with a 4-pixel gap above them.
        c.gridy++;
        c.gridwidth = 1;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 0, 0);
        // Kept in a field because updatePlayAction may replace its action later.
        add(playButton = new JButton(callback.getPlayAction()), c);
        c.gridx++;
        add(new JButton(callback.getPauseAction()), c);
        c.gridx++;
        add(new JButton(callback.getStopAction()), c);

        setMode(Mode.COMBOBOX);
    }

    /**
     * Both views always exist; only their visibility changes, so switching keeps their contents.
     */
    public void setMode(Mode mode) {
        LOG.entering("setMode", mode);

        if (mode == null)
            throw new IllegalArgumentException();

        this.mode = mode;

        cbFiles.setVisible(mode == Mode.COMBOBOX);
        filesScrollPane.setVisible(mode != Mode.COMBOBOX);
    }

    public void focus() {
        LOG.entering(Level.TRACE, "focus");

        switch (mode) {
            case COMBOBOX:
                cbFiles.requestFocusInWindow();
                break;

            case TABLE:
                filesTable.requestFocusInWindow();
                break;

            default:
                LOG.error("unexpected mode: " + mode);
        }
    }

    /**
     * The callback's selection is read before the rebuild and written back afterwards, because
     * refilling either view may fire the selection listeners above and overwrite it.
     */
    public void updateFiles() {
        LOG.entering("updateFiles");

        Collection<AudioFile> files = callback.getFiles();
        AudioFile selectedFile = callback.getSelectedFile();

        cbFiles.setModel(new DefaultComboBoxModel(files.toArray()));
        filesModel.updateValues(files);
        callback.setSelectedFile(selectedFile);
    }

    /**
     * Height is the header height plus the row height and margin for each row, clamped to 50..600.
     * For example, with row height 16, margin 1 and a 20-pixel header, 10 rows give 20 + 170 =
     * 190. Fifty rows give 870, which is cut to 600, and no rows give 20, which is raised to 50.
     * Only the preferred size changes here.
     */
    public void adjustFilesTableSize() {
        LOG.entering("adjustFilesTableSize");

        int itemHeight = filesTable.getRowHeight() + filesTable.getRowMargin();
        int tableHeight = (int)filesTable.getTableHeader().getPreferredSize().getHeight() + itemHeight*filesModel.getRowCount();
        Dimension d = new Dimension(SCROLL_PANEL_PREF_WIDTH, Math.max(SCROLL_PANEL_MIN_HEIGHT, Math.min(SCROLL_PANEL_MAX_HEIGHT, tableHeight)));

        LOG.trace("adjust filesScrollPane size: " + d);

        filesScrollPane.setPreferredSize(d);
    }

    /**
     * Actions are compared by identity, so the button is rebound, and the callback asked to adjust
     * the panel, only when the callback returns a different Action object.
     */
    public void updatePlayAction() {
        LOG.entering(Level.TRACE, "updatePlayAction");

        if (playButton.getAction() != callback.getPlayAction()) {
            playButton.setAction(callback.getPlayAction());
            callback.adjustAudioFilePanel();
        }
    }

    /**
     * Table rows are matched by id, not by object equality. A null file or a null id clears the
     * table selection. When no row matches, the table's previous selection stays as it was.
     * Selecting a row fires the table listener, which passes that row's file back to the callback.
     */
    public void updateSelectedFile() {
        AudioFile selectedFile = callback.getSelectedFile();

        cbFiles.setSelectedItem(selectedFile);

        if (selectedFile == null || selectedFile.getId() == null) {
            filesTable.clearSelection();
        } else {
            for (int row = 0; row < filesTable.getRowCount(); row++) {
                if (selectedFile.getId().equals(((AudioFile)filesTable.getValueAt(row, 0)).getId())) {
                    filesTable.setRowSelectionInterval(row, row);
                    break;
                }
            }
        }
    }

    /**
     * The play action is run directly with a null event, and only when it exists and is enabled.
     */
    private void performPlayAction() {
        LOG.entering("performPlayAction");

        Action action = callback.getPlayAction();
        if (action != null && action.isEnabled()) {
            action.actionPerformed(null);
        }
    }

    private static class TableModelData extends BaseListTableModelData<AudioFile> {
        public TableModelData(JTable table) {
            // Sets initial widths of 100 for the duration column and 400 for the name column.
            setup(table, new int[]{100, 400});
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public ColumnDescription<AudioFile> createColumnDescription(int column) {
            // Column 0 shows the formatted duration and column 1 the name. Any other index throws.
            switch (column) {
                case 0:
                    return new TextColumnDescription<AudioFile>(Strings.COLUMN_AUDIO_FILE_DURATION, new Getter<AudioFile, String>() {
                        public String get(AudioFile source) {
                            return Utils.audioFileDuration(source.getDuration());
                        }
                    });

                case 1:
                    return new TextColumnDescription<AudioFile>(Strings.COLUMN_AUDIO_FILE_NAME, new Getter<AudioFile, String>() {
                            public String get(AudioFile source) {
                                return source.getName();
                            }
                          });

                default:
                    throw new IndexOutOfBoundsException(String.valueOf(column));
            }
        }
    }

}
