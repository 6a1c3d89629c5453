package com.syratec.cc.ui.supervisor.column.editor;

import com.syratec.cc.prefs.PreferencesManager;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.EditorDialog;
import com.syratec.ui.EditorDialogListener;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * The ShownColumnsEditor is the main visual component for the column preference manager. 
 * Editor which allows to select/deselect columns, which should be shown in the statistics.
 *
 */
public class ShownColumnsEditor extends EditorDialog implements EditorDialogListener
{

    private static final long serialVersionUID = -4924981061888621670L;

    private static final Logger LOG = Logger.getLogger(ShownColumnsEditor.class);

    /**
     * At most one editor is open; showEditor reuses it until apply or close clears it.
     */
    private static ShownColumnsEditor instance = null;

    private ShownColumnsModel scpModel = null;
    private ShownColumnsController scpController = null;

    /**
     * Prevents instance creation
     */
    private ShownColumnsEditor()
    {
        // init the edit dialog
        setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png"));
        setTitle(UIConstants.COL_PREFS_WINDOW_TITLE);
        getContent().setLayout(new BorderLayout());

        // init an options panel
        ShownColumnsPanel scp = new ShownColumnsPanel();
        // The controller needs the model before subscribing, and preferences are loaded only after
        // the panel is wired to both.
        scpModel = new ShownColumnsModel();
        scpController = new ShownColumnsController(scp, scpModel);
        scpController.subscribe();

        scp.setModel(scpModel);
        scp.setController(scpController);
        scpController.loadPreferences();

        // add the options panel to the edit dialog
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.add(UIConstants.COL_PREFS_TAB_TITLE, scp);
        getContent().add(tabPane);

        setListener(this);

        // setup window persistence
        pack();
        // Restores the saved size and position; 600x400 is used when nothing is stored.
        new WindowPersistence(this, this.getTitle(), new Dimension(600, 400), new IPersistentItem[0]);

        setLocationRelativeTo(null);
    }

    @Override
    public boolean apply()
    {
        // A save failure closes the dialog rather than leaving it open, and apply still reports
        // success.
        try
        {
            scpController.savePreferences();
        }
        catch (Exception e)
        {
            // exception occurred while saving preferences - close the dialog
            LOG.warn("Exception occured while saving column preferences", e);
            dispose();
        }

        // Clearing the instance makes the next showEditor build a fresh editor with freshly loaded
        // preferences.
        forget();
        return true;
    }

    @Override
    public void closed()
    {
        forget();
    }

    /**
     * Unsubscribes and forgets the current editor instance. This method is synchronized.
     */
    private synchronized static void forget()
    {
        if (instance != null)
        {
            instance.scpController.unsubscribe();
        }
        instance = null;
    }

    /**
     * Shows preferences in a modeless dialog. This method is synchronized.
     */
    public synchronized static void showEditor()
    {
        if (instance == null)
            instance = new ShownColumnsEditor();
        UIUtils.showWindowAnyway(instance);
    }

    /**
     * Disposes the editor dialog, if shown. This method is synchronized.
     */
    public synchronized static void hideEditor()
    {
        if (instance != null)
        {
            instance.dispose();
        }
    }

    /**
     * Opens the editor standalone.
     * 
     * @param args
     *            ignored
     */
    public static void main(String[] args) throws UnsupportedLookAndFeelException, InstantiationException,
            ClassNotFoundException, IllegalAccessException
    {
        // Standalone launch needs blank preferences in place before the editor loads column
        // preferences.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        PreferencesManager.init();
        PreferencesManager.getInstance().createBlankPreferences();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ShownColumnsEditor.showEditor();
            }
        });
    }
}
