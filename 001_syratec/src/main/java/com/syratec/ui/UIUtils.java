/*
 * Static Swing helpers for the client UI. They build borders, panels, buttons, text areas, lists,
 * combo boxes and spinners, reorder list and table selections, and place windows and persist their
 * bounds. They also show error and message dialogs on the event thread, convert durations between
 * seconds, text and GMT dates, and export table models to CSV through a column-picking dialog
 * whose templates are saved and loaded with Java serialization. setDefaultLookAndFeel writes the
 * shared static state (isAQUA_LAF, isWindowsClassic_LAF, the LAF gap sizes and DEF_BACKGROUND)
 * that many other helpers read. It therefore has to run before those helpers if they are to
 * produce look-and-feel specific results. All helpers that create or change components are meant
 * to run on the event dispatch thread, and the dialog helpers route themselves there.
 */
package com.syratec.ui;

import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.db.CSVParser;
import com.syratec.i18n.Translator;
import com.syratec.ui.mvc.AbstractValueDialog;
import com.syratec.ui.mvc.AbstractValueDialogModel;
import com.syratec.ui.mvc.ExceptionHandler;
import com.syratec.ui.mvc.ModelException;
import com.syratec.ui.tables.Five9Table;
import com.syratec.ui.text.LimitedDocument;
import com.syratec.ui.text.LimitedTextArea;
import com.syratec.util.Getter;
import com.syratec.util.Logger;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.Collator;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.AbstractSpinnerModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicSeparatorUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

import org.apache.commons.lang.StringUtils;

/**
 * TODO: This class needs to be cleaned up!
 */
public final class UIUtils
{
	/**
	 * Shared logger used for method entry and exit traces in bounds adjustment, for zone lookup
	 * errors during class initialisation, for spinner debug output and for error text passed to
	 * displayError.
	 */
	private static final Logger LOG = new Logger(UIUtils.class);
	
	//Dimensions
	public static final int BORDER_PAD_X = 6;
	/**
	 * Vertical padding for createPadBorder and createVPadBorder; together with BORDER_PAD_X the
	 * pad border is 2 pixels top and bottom and 6 pixels left and right.
	 */
	public static final int BORDER_PAD_Y = 2;
	/**
	 * Uniform empty margin on all four sides of dialog content, applied by createEmptyDialogBorder
	 * and used around the export dialog's panel.
	 */
	public static final int DIALOG_PAD = 8;
	
	/**
	 * Pixels per header character in setPreferredTableColumnWidth, so a column named "Name" (4
	 * characters) gets a preferred width of 48.
	 */
	public static final int TABLE_COL_WIDTH_FACTOR = 12;

    /**
     * Thickness of the etched line panels from createLinePane; it is used as both the maximum and
     * preferred height so box layouts never stretch the line vertically.
     */
    public static final int LINE_HEIGHT = 2;

    /**
     * Progress bar colours installed into the look-and-feel defaults only when the Aqua look and
     * feel is active, through setDefaultProgressBarParameters.
     */
    private static final Color PROGRESSBAR_DARK_COLOR = new Color(10, 36, 106);
    private static final Color PROGRESSBAR_LIGHT_COLOR = new Color(212, 208, 200);

    //Background colors
    public static final Color INVALID_BACK_COLOR = new Color(255, 200, 200);

    //Icon names
    private static final String DOWN_ARROW_BLACK_ICON = "resources/images/downarrow-black.png";

    /**
     * Lower bound of createTimeSpinnerLocal, the epoch instant, which is 00:00 in GMT.
     */
    private static final int MIN_MS_IN_DAY = 0;
    /**
     * Upper bound of createTimeSpinnerLocal: 86,340 seconds is 23 hours 59 minutes, so in GMT the
     * spinner ranges over one day from 00:00 to 23:59.
     */
    private static final int MAX_MS_IN_DAY = 86340*1000;

    /**
     * MessageFormat pattern for toHtml: argument 0 is the font size percentage and argument 1 is
     * the text placed inside the paragraph.
     */
    private static final String HTML_FONT_SIZE_TMPL = "<html><p style=\"font-size:{0}%\">{1}</p></html>";

    static {
    	// Static initialisation resolves every zone ID the JVM reports into a local list and sorts
    	// it by ID.
    	String[]				ids = TimeZone.getAvailableIDs();
    	ArrayList<TimeZone>		timeZones = new ArrayList<TimeZone>(ids.length);
    	
    	// Each ID is resolved in its own try block, so a failing lookup is logged and skipped
    	// instead of aborting class initialisation.
    	for(String id: ids) {
    		try {
    			timeZones.add(TimeZone.getTimeZone(id));
    		} catch (Throwable e) {
    			LOG.error("TimeZoneID not found: " + id, e);
    		}
    	}
    	
    	// Sorts zones by their ID string in plain lexicographic order, independent of offset or
    	// locale.
    	Collections.sort(timeZones, new Comparator<TimeZone>() {
    		public int compare(TimeZone o1, TimeZone o2) {
    			return o1.getID().compareTo(o2.getID());
    		}
    	});
    }
    /**
     * Creates a new formatter each call so callers never share one mutable SimpleDateFormat. GMT
     * makes a Date holding N milliseconds format as elapsed time: 90,000 ms with "mm:ss" formats
     * as "01:30", whereas a local zone would shift the hour fields by its offset.
     */
    public static final SimpleDateFormat getDurationFormat(String format) {
        SimpleDateFormat result = new SimpleDateFormat(format);
        result.setTimeZone(TimeZone.getTimeZone("GMT"));
        return result;
    }

    /**
     * Handler whose getSourceActions returns NONE, so no drag or clipboard transfer can start from
     * a component that uses it; the lists from createList and the column-selection tables install
     * it.
     */
    public static final TransferHandler DUMMY_TRANSFER_HANDLER = new TransferHandler(){
        @Override
        public int getSourceActions(JComponent c)
        {
            return TransferHandler.NONE;
        }
    };

    /**
     * Shared default background. It starts as white and is replaced by
     * setDefaultBackgroundsForWindows when the desktop reports a frame colour;
     * markTextFieldValidity, doDisplayError, setDefaultBackground and
     * setScrollPaneDefaultBackground read it.
     */
    private static Color DEF_BACKGROUND = new ColorUIResource(Color.WHITE);	// will be initialized by setDefaultLookAndFeel()

    /**
     * Maps SimpleDateFormat pattern letters for year, month and day to their Calendar field
     * constants for createDateFromOriginalAndCalendar; lookup is case-sensitive, so "M" means
     * month and never minute.
     */
    private static final HashMap<String, Integer> calendarFieldsLetters = new HashMap<String, Integer>();
    static {
    	calendarFieldsLetters.put("y", 	Calendar.YEAR);
    	calendarFieldsLetters.put("M", 	Calendar.MONTH);
    	calendarFieldsLetters.put("d", 	Calendar.DAY_OF_MONTH);
    }

    /**
     * One shared lowered etched border instance; createLoweredEtchedBorder returns it directly and
     * the titled variants wrap it, so every caller shares this object.
     */
    private static final Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

    /**
     * Set by setDefaultLookAndFeel from the chosen class name; tuneFormattedTextField,
     * setComponentDefaultBackground and createTabbedPane branch on it, so before that call they
     * behave as for a non-Aqua look and feel.
     */
    public static boolean isAQUA_LAF = false;
    public static boolean isWindowsClassic_LAF = false;

    /**
     * Layout gaps that stay 0 unless setDefaultLookAndFeel detects Aqua, in which case they become
     * 10, 2 and 15 pixels respectively.
     */
    public static int LAF_DEPENDENT_HEIGHT_GAP = 0;
    public static int LAF_DEPENDENT_HEIGHT_GAP_SMALL = 0;
    public static int LAF_DEPENDENT_WIDTH_GAP = 0;

    private static final int COMPONENT_HEIGHT_GAP_DEFAULT_IN_AQUA = 10;
    private static final int COMPONENT_HEIGHT_GAP_SMALL_DEFAULT_IN_AQUA = 2;

    private static final int COMPONENT_WIDTH_GAP_DEFAULT_IN_AQUA = 15;

    /**
     * Do not applied any translation!!!
     */
	public static SimpleDateFormat createTimeFormat_MM_SS() {
        // Returns a fresh GMT "mm:ss" formatter on each call, so callers may change it freely; the
        // result is the same as createDurationFormat_MM_SS.
        SimpleDateFormat result = new SimpleDateFormat("mm:ss");
        result.setTimeZone(TimeZone.getTimeZone("GMT"));
        return result;
    }

	/**
	 * Fresh GMT "HH:mm" formatter; with GMT, 5,400,000 ms formats as "01:30".
	 */
	public static SimpleDateFormat createTimeFormat_HH_MM() {
        SimpleDateFormat result = new SimpleDateFormat("HH:mm");
        result.setTimeZone(TimeZone.getTimeZone("GMT"));
        return result;
    }

	/**
	 * Fresh GMT "HH:mm:ss" formatter; 3,725,000 ms formats as "01:02:05".
	 */
	public static SimpleDateFormat createTimeFormat_HH_MM_SEC() {
        SimpleDateFormat result = new SimpleDateFormat("HH:mm:ss");
        result.setTimeZone(TimeZone.getTimeZone("GMT"));
        return result;
    }

	public static SimpleDateFormat createDurationFormat_MM_SS() {
        return getDurationFormat("mm:ss");
    }

	public static SimpleDateFormat createDurationFormat_HH_MM() {
        return getDurationFormat("HH:mm");
    }

	public static SimpleDateFormat createDurationFormat_HH_MM_SEC() {
        return getDurationFormat("HH:mm:ss");
    }

	/**
	 * Keeps the time and any date fields that dateFormat shows from date, and copies year, month
	 * or day from calendar for each one whose letter is missing from the pattern. With "HH:mm",
	 * all three come from calendar; with "dd.MM" only the year does. The working calendar is
	 * non-lenient, so an impossible result fails instead of rolling over.
	 */
	public static Date createDateFromOriginalAndCalendar(Date date, String dateFormat, Calendar calendar) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setLenient(false);
		c.setTime(date);

		// HashMap iteration order is unspecified, but order does not matter here because a
		// non-lenient Calendar validates the fields only when the time is computed.
		for(String fieldLetter: calendarFieldsLetters.keySet()) {
			if(dateFormat.indexOf(fieldLetter) == -1) {
				int field = calendarFieldsLetters.get(fieldLetter);
				c.set(field, calendar.get(field));
			}
		}
		// Validation happens here: a date on the 31st combined with a calendar whose month is
		// February keeps day 31, so getTime throws IllegalArgumentException, which the method
		// passes to its caller.
		return c.getTime();
	}

	/**
	 * Invalid fields get the pink INVALID_BACK_COLOR; valid ones get the current shared default
	 * background, so calling this before setDefaultLookAndFeel restores white.
	 */
	public static void markTextFieldValidity(JTextField textField, boolean isValid) {
		textField.setBackground(isValid ? DEF_BACKGROUND : INVALID_BACK_COLOR);
	}

	/**
	 * Enables the component first, recurses into each child of a JComponent, and sets visibility
	 * last; children of plain AWT containers that are not JComponents are left untouched.
	 */
	public static void setActive(Component comp, boolean enabled, boolean visible) {
        comp.setEnabled(enabled);
        if (comp instanceof JComponent) {
            JComponent cont = (JComponent)comp;
            int count = cont.getComponentCount();
            for (int i = 0; i < count; i++) {
                setActive(cont.getComponent(i), enabled, visible);
            }
        }
        comp.setVisible(visible);
    }

    /**
     * Returns the shared instance rather than a new border, so no caller may assume it owns the
     * result.
     */
    public static Border createLoweredEtchedBorder() {
        return loweredetched;
    }

    public static Border createLoweredEtchedBorder(String title) {
    	return createLoweredEtchedBorder(title, TitledBorder.DEFAULT_JUSTIFICATION);
    }

    /**
     * A null title returns the shared untitled border; otherwise a new TitledBorder wraps the
     * shared etched border with the given justification.
     */
    public static Border createLoweredEtchedBorder(String title, int titleJustification) {
        if (title == null)
            return loweredetched;
        javax.swing.border.TitledBorder border = BorderFactory.createTitledBorder(loweredetched, title);
        border.setTitleJustification(titleJustification);
        return border;
    }

    public static Border createContentBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createLoweredBevelBorder());
    }

    public static Border createEmptyDialogBorder() {
        return BorderFactory.createEmptyBorder(DIALOG_PAD, DIALOG_PAD, DIALOG_PAD, DIALOG_PAD);
    }

    /**
     * BorderFactory takes top, left, bottom, right, which is the same order the Insets fields are
     * read in here, so the empty border matches the insets side for side.
     */
    public static Border createEmptyBorder(Insets insets) {
        return BorderFactory.createEmptyBorder(insets.top,insets.left, insets.bottom, insets.right);
    }

    public static Border createEmptyBorder() {
        return createEmptyBorder(UIConstants.INSETS);
    }

    /**
     * Thin lowered bevel outside with the default UIConstants insets as empty space inside, so
     * content sits away from the bevel line.
     */
    public static Border createPanelBorder() {
        return BorderFactory.createCompoundBorder(createThinBorder(), new EmptyBorder(UIConstants.INSETS));
    }

    public static Border createBorder() {
        return createBorder(null);
    }

    public static Border createPadBorder() {
        return BorderFactory.createEmptyBorder(BORDER_PAD_Y, BORDER_PAD_X, BORDER_PAD_Y, BORDER_PAD_X);
    }

    public static Border createHPadBorder() {
        return BorderFactory.createEmptyBorder(0, BORDER_PAD_X, 0, BORDER_PAD_X);
    }

    public static Border createVPadBorder() {
        return BorderFactory.createEmptyBorder(BORDER_PAD_Y, 0, BORDER_PAD_Y, 0);
    }

    public static Border createBorder(String name) {
        return createBorder(name, TitledBorder.CENTER);
    }

    /**
     * Builds a lowered bevel with the 2-by-6 pad border inside it; the title is only added for a
     * non-null name and then sits over the whole compound border at the default position.
     */
    public static Border createBorder(String name, int titleJustification) {
        Border outside = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        Border inside = createPadBorder();
        Border compound =  BorderFactory.createCompoundBorder(outside, inside);
        if (name == null)
            return compound;
        else
            return BorderFactory.createTitledBorder(compound, name, titleJustification, TitledBorder.DEFAULT_POSITION);
    }

    public static Border createEtchedBorder(String title) {
        return createEtchedBorder(title, null);
    }

    public static Border createEtchedBorder(String title, Color color) {
        return createEtchedBorder(title, TitledBorder.DEFAULT_JUSTIFICATION, color, UIConstants.INSETS);
    }

    /**
     * The title text first passes through Translator.spaceWrapped, then becomes a titled etched
     * border with the given justification and colour and the default font, and the given insets
     * are added inside as empty space.
     */
    public static Border createEtchedBorder(String title, int titleJustification, Color color, Insets insets) {
        TitledBorder outer = BorderFactory.createTitledBorder(new EtchedBorder(), Translator.spaceWrapped(title), titleJustification,
                TitledBorder.DEFAULT_POSITION, null, color);
        return BorderFactory.createCompoundBorder(outer, createEmptyBorder(insets));
    }

    public static Border createThinBorder() {
        return createThinBorder(null);
    }

    public static Border createThinBorder(String name) {
        return createThinBorder(name, TitledBorder.LEFT);
    }

    /**
     * Lowered bevel only, with no padding; a null name returns the bare bevel and otherwise the
     * title is placed at the default position.
     */
    public static Border createThinBorder(String name, int titleJustification) {
        Border outside = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        if (name == null)
            return outside;
        else
            return BorderFactory.createTitledBorder(outside, name, titleJustification, TitledBorder.DEFAULT_POSITION);
    }
  
    public static JPanel createLinePane() {
        return createLinePane(null);
    }

    /**
     * Separator line panel: the maximum width is unbounded so a box layout stretches it across the
     * container, and without a width argument the preferred width is also Integer.MAX_VALUE.
     */
    public static JPanel createLinePane(Integer prefferedWidth) {
        JPanel line = new JPanel();
        line.setBorder(BorderFactory.createEtchedBorder());
        line.setMaximumSize(new Dimension(Integer.MAX_VALUE, LINE_HEIGHT));
        line.setPreferredSize(new Dimension(prefferedWidth == null ? Integer.MAX_VALUE : prefferedWidth, LINE_HEIGHT));
        return line;
    }

    public static JPanel createIconPanel(Icon image, String title) {
        return createIconPanel(image, new JLabel(title), null);
    }

    public static JPanel createIconPanel(Icon image, JComponent component) {
        return createIconPanel(image, component, null);
    }

    /**
     * Places the icon in the first grid cell with a 10-pixel right gap and stretches the component
     * horizontally beside it, then stacks that row between 7-pixel vertical struts above a
     * separator line and a final strut; insets, when given, become an empty outer border.
     */
    public static JPanel createIconPanel(Icon image, JComponent component, Insets insets) {
        JPanel iconPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0,0,0,10);
        iconPanel.add(new JLabel(image), c);
        c.insets = new Insets(0,0,0,0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        iconPanel.add(component, c);
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
        if (insets != null)
            p.setBorder(new EmptyBorder(insets));
        p.add(Box.createVerticalStrut(7));
        p.add(iconPanel);
        p.add(Box.createVerticalStrut(7));
        p.add(createLinePane());
        p.add(Box.createVerticalStrut(7));
        return p;
    }

    /**
     * The pad border is the outer layer, so the 2-by-6 spacing surrounds the titled frame rather
     * than lying inside it.
     */
    public static JPanel createTitledGroupPane(String title) {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
		Border outside = BorderFactory.createTitledBorder(title);
        p.setBorder(new CompoundBorder(createPadBorder(), outside));
        return p;
    }

    public static Border createLineBorder() {
        return createLineBorder(Color.BLACK);
    }

    public static Border createLineBorder(Color color) {
        return BorderFactory.createLineBorder(color);
    }

    /**
     * Only a title is drawn over the pad border, with no frame line, centred at the default
     * position.
     */
    public static Border createTitle(String name) {
        Border inside = createPadBorder();
        return BorderFactory.createTitledBorder(inside, name, TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION);
    }

// Methods for working with swing components

    public static int makeFields(GridBagLayout gb, GridBagConstraints c, Container panel, int row, String[] fields, JTextComponent[] tc) {
        // fields holds alternating label and value entries, so the pair count is fields.length / 2
        // and an odd trailing entry is ignored. Each pair becomes one grid row starting at row: a
        // right-aligned label in column 0 and a horizontally stretching text field in column 1.
        // With row 2 and three pairs, rows 2 to 4 are filled and 5 is returned. The caller's
        // constraints object is changed and keeps the last row's settings.
        int max = fields.length / 2 + row;
        JComponent w;
        c.gridwidth = 1;
        c.gridheight = 1;
        int i;
        for (i = row; i < max; i++) {
            int fieldNameIndex = (i - row)*2;
            int fieldValueIndex = (i - row)*2 + 1;
            w = new JLabel(fields[fieldNameIndex],SwingConstants.CENTER);
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridx = 0;
            c.gridy = i;
            c.ipadx = 8;
            c.ipady = 8;
            gb.setConstraints(w, c);
            panel.add(w);

            // A null value entry yields an empty text field rather than one showing the text
            // "null".
            if (fields[fieldValueIndex] != null)
                w = new JTextField(fields[fieldValueIndex]);
            else
                w = new JTextField();

            // tc is optional, but when given it must have at least one slot per pair, filled in
            // pair order, otherwise an ArrayIndexOutOfBoundsException is thrown partway through
            // building.
            if (tc != null) {
                tc[i-row] = (JTextComponent) w;
            }

            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridx = 1;
            c.gridy = i;
            c.ipadx = 0;
            c.ipady = 0;
            gb.setConstraints(w, c);
            panel.add(w);
        }
        // Returns the first grid row after the added rows, so a caller can continue laying out
        // from there.
        return i;
    }

    /**
     * Sorts the elements in the model and displays them in the JList based on "ascending" flag.
     *
     * @param list JList which will be refreshed based on the values of the <i>model</i>
     * @param model Model where list of the elements sorted and readded. BEWARE! The model will be sorted too!
     * @param ascending Sets the order how to display the sorted list
     */
    public static void sortJList(JList list, DefaultListModel model, boolean ascending, Comparator comparator) {
        //Get elements
        List l = Arrays.asList(model.toArray());
        // The elements have already been copied into a fixed-size array-backed list, so the model
        // can be emptied before sorting; if sorting throws, for example on non-Comparable elements
        // without a comparator, the model stays empty.
        model.removeAllElements();
        //Invoke sorter
        if(comparator != null)
            Collections.sort(l, comparator);
        else
            Collections.sort(l);
        // Descending order is produced by reversing the ascending sort, so elements the comparator
        // treats as equal also appear in reverse order.
        if(!ascending) Collections.reverse(l);
        //Add back into the model
        for(ListIterator<?> i = l.listIterator(); i.hasNext();) {
            model.addElement(i.next());
        }
    }


    /**
     * Each column's preferred width is its header name length times 12; the column object is
     * looked up through the table by that name.
     */
    public static void setPreferredTableColumnWidth(JTable table) {
    	for (int i=0; i < table.getColumnCount(); i++) {
    		String 		colName = table.getColumnName(i);
    		TableColumn col = table.getColumn(colName);
    		col.setPreferredWidth(colName.length() * TABLE_COL_WIDTH_FACTOR);
    	}
    }

    /**
     * Moves every selected item of fromList into toList, keeping their order. They are inserted in
     * a block starting at the first selected index of toList, or appended when toList has no
     * selection. Afterwards both lists get a new selection and are scrolled to it.
     */
    public static void moveSelectedListValuesToOtherList(JList fromList, DefaultListModel fromModel, JList toList, DefaultListModel toModel) {
        int[] si            = fromList.getSelectedIndices();
        int[] toSI          = toList.getSelectedIndices();
        int   toIndex       = -1;
        Object o;

        // Only the first selected index of the target is used as the insertion point; the
        // remaining target selection is ignored.
        if( toSI != null && toSI.length > 0 && toSI[0] >= 0) {
            toIndex = toSI[0];
        }

        if (si != null && si.length > 0) {
            int[] newSI = new int[si.length];
            for (int i=0; i < si.length; i++) {
                // Selected indices come in ascending order and every removal shifts later items
                // down by one, so si[i] - i is the current position of the i-th selected item: a
                // selection of 1, 3, 4 removes positions 1, 2 and 2.
                o = fromModel.remove(si[i]-i);
                if(toIndex != -1) {
                    // Inserting at an increasing index keeps the moved items in their original
                    // relative order inside the target block.
                    toModel.add(toIndex, o);
                    newSI[i] = toIndex++;
                }
                else {
                    toModel.addElement(o);
                    newSI[i] = toModel.size() - 1;
                }
            }

            // The item that now occupies the first removed position, which is the one that
            // followed the moved block, becomes the new selection in the source list, unless the
            // block was at the end of the list.
            int fromIndex   = si[0];
            if( fromIndex < fromModel.size() ) {
                fromList.setSelectedValue(fromModel.getElementAt(fromIndex), true);
            }

            // Scrolling to the last and then to the first moved item brings as much of the block
            // into view as possible before all moved indices are selected.
            toList.setSelectedValue(toModel.getElementAt(newSI[newSI.length-1]), true);
            toList.setSelectedValue(toModel.getElementAt(newSI[0]), true);
            toList.setSelectedIndices(newSI);
        }
    }

    /**
     * Moves the selected block up by one. If the first selected item is already at index 0 nothing
     * moves, so the block keeps its shape.
     */
    public static void moveSelectedListValuesUp(JList list, DefaultListModel model) {
        int[] si        = list.getSelectedIndices();
        Object o;

        if (si != null && si.length > 0) {
            if( si[0] == 0 ) {
                return;
            }

            // Items are processed in ascending order, so each one moves into the slot just vacated
            // above it: a selection of 2 and 3 becomes 1 and 2, and si is updated in place to
            // those new indices.
            for (int i=0; i < si.length; i++) {
                o = model.remove(si[i]);
                model.add(--si[i], o);
            }
            list.setSelectedValue(model.getElementAt(si[0]), true);
            list.setSelectedIndices(si);
        }
    }

    /**
     * Moves the selected block down by one and does nothing when the last selected item is already
     * at the bottom.
     */
    public static void moveSelectedListValuesDown(JList list, DefaultListModel model) {
        int[] si        = list.getSelectedIndices();
        Object o;

        if (si != null && si.length > 0) {
            if( si[si.length - 1] == model.size() - 1 ) {
                return;
            }

            // Processed from the last selected index backwards so that moving a lower item does
            // not disturb the positions of items still waiting to move.
            for (int i = si.length-1; i >= 0; i--) {
                o = model.remove(si[i]);
                model.add(++si[i], o);
            }
            list.setSelectedValue(model.getElementAt(si[si.length - 1]), true);
            list.setSelectedIndices(si);
        }
    }

    /**
     * Selects every index from 0 to size - 1; with an empty model the array is empty and the
     * selection is cleared.
     */
    public static void selectAllInList(JList list, DefaultListModel model) {
        int[] si        = new int[model.size()];

        for( int i = 0; i < model.size(); i++) {
            si[i] = i;
        }
        list.setSelectedIndices(si);
    }

    /**
     * Table version of moving the block up: each selected row moves one row earlier through
     * moveRow, and the new row index is added to the table's row selection rather than replacing
     * the existing selection.
     */
    public static void moveSelectedTableValuesUp(JTable table, DefaultTableModel model) {
        int[] si        = table.getSelectedRows();

        if (si != null && si.length > 0) {
            if( si[0] == 0 ) {
                return;
            }
            for (int i = 0; i < si.length; i++) {
                // The pre-decrement changes si[i] before it is used as the target, so a row at
                // index 4 moves to 3 and index 3 is then added to the selection.
                model.moveRow(si[i], si[i], --si[i]);
                table.addRowSelectionInterval(si[i], si[i]);
            }
        }
    }

    /**
     * Rows are moved last-first so that rows below are shifted before rows above take their place;
     * nothing happens when the last selected row is already the last model row.
     */
    public static void moveSelectedTableValuesDown(JTable table, DefaultTableModel model) {
        int[] si        = table.getSelectedRows();

        if (si != null && si.length > 0) {
            if( si[si.length - 1] == model.getRowCount() - 1 ) {
                return;
            }
            for (int i = si.length - 1; i >= 0; i--) {
                model.moveRow(si[i], si[i], ++si[i]);
                table.addRowSelectionInterval(si[i], si[i]);
            }
        }
    }

    /**
     * Linear scan for the first row whose cell equals val; null cells are skipped, so searching
     * for null always gives -1.
     */
    public static int findRowForValue(Object val, DefaultTableModel model, int column) {
        Object obj;
        for(int i = 0; i < model.getRowCount(); i++) {
            obj = model.getValueAt(i, column);
            if(obj != null) {
                if(obj.equals(val)) return i;
            }
        }
        return -1;
    }
    
    /**
     * Clamps one coordinate so a window fits on screen: negative becomes 0, a window that fits is
     * unchanged, and an overflowing one is pulled back to screenSize - size but never below 0. For
     * position 1800, size 400 and screen 1920 the result is 1520; a window wider than the screen
     * gets 0.
     */
    private static int adjustPosition(int position, int size, int screenSize) {
        return position < 0 ? 0 :
            position + size <= screenSize ? position : Math.max(0, screenSize - size);
    }

    /**
     * This method takes in the window location, width and height and returns a rectangle object with the updated location if
     * the window is outside the bounds of any monitors.
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     * @return Rectangle
     */
    private static Rectangle adjustBounds(int x, int y, int width, int height) {
        // Uses the maximum window bounds, which exclude areas such as task bars, and changes only
        // the origin; width and height are passed through unchanged.
        LOG.entering("adjustBounds", x, y, width, height);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        
        int adjustedX = adjustPosition(x, width, ge.getMaximumWindowBounds().width);
        int adjustedY = adjustPosition(y, height, ge.getMaximumWindowBounds().height);
        
        Rectangle result = new Rectangle(adjustedX, adjustedY, width, height);
        LOG.exiting("adjustBounds", result);
        return result;
    }

    /**
     * Keeps the requested bounds when at least one screen device covers more than 10% of the
     * window's area; only otherwise are they clamped to the primary usable area. An 800x600 window
     * needs more than 48,000 overlapping pixels, for example an 800x61 strip, so a window fully on
     * a secondary monitor stays where it is.
     */
    public static Rectangle adjustBounds2(int x, int y, int width, int height) {
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle frameBounds = new Rectangle(x, y, width, height);
        boolean ownsBound = false;
        for (GraphicsDevice device : devices) {
            Rectangle rect = device.getDefaultConfiguration().getBounds().intersection(frameBounds);
            if (rect.width > 0 && rect.height > 0 && (rect.width * rect.height) > (0.1 * frameBounds.height * frameBounds.width)) {
                ownsBound = true;
                break;
            }
        }

        // Clamping only happens when no device qualified, so windows partly off screen but mostly
        // visible are not moved.
        if (!ownsBound) {
            frameBounds = adjustBounds(frameBounds.x, frameBounds.y, frameBounds.width, frameBounds.height);
        }
        
        return frameBounds;
    }
    
    /**
     * Default bounds centre the window on the screen: a 1920x1080 screen with an 800x600 default
     * gives (560, 240). Each stored preference falls back to its own default independently before
     * the result is checked against the screens.
     */
    public static void setFrameBounds(Window frameToSetBounds, Preferences userPrefs, int defaultWidth, int defaultHeight) {
    	Dimension screenRes = Toolkit.getDefaultToolkit().getScreenSize();
    	int defaultX = screenRes.width / 2 - defaultWidth / 2;
    	int defaultY = screenRes.height / 2 - defaultHeight / 2;

        Rectangle frameBounds = adjustBounds2(
    		userPrefs.getInt(GenericConstants.CON_FRAME_X_PROP, defaultX),
    		userPrefs.getInt(GenericConstants.CON_FRAME_Y_PROP, defaultY),
    		userPrefs.getInt(GenericConstants.CON_FRAME_WIDTH_PROP, defaultWidth),
    		userPrefs.getInt(GenericConstants.CON_FRAME_HEIGHT_PROP, defaultHeight));
    	
    	frameToSetBounds.setBounds(frameBounds);
    	frameToSetBounds.validate();
    }

    /**
     * Does nothing when the frame or the preferences node is null; the four bounds values are
     * written under the same keys that setFrameBounds reads.
     */
    public static void storeFrameBounds(JFrame storeBoundsOf, Preferences userPrefs) {
    	if(storeBoundsOf == null || userPrefs == null) return;

    	Rectangle frameBounds = storeBoundsOf.getBounds();
    	userPrefs.putInt(GenericConstants.CON_FRAME_X_PROP, frameBounds.x);
    	userPrefs.putInt(GenericConstants.CON_FRAME_Y_PROP, frameBounds.y);
    	userPrefs.putInt(GenericConstants.CON_FRAME_WIDTH_PROP, frameBounds.width);
    	userPrefs.putInt(GenericConstants.CON_FRAME_HEIGHT_PROP, frameBounds.height);
    	try {
    		// Flushing makes the values persist at once; a failure is printed to standard error
    		// and not thrown, so closing a window is never blocked by it.
    		userPrefs.flush();
    	} catch(Exception ioe) {
    		ioe.printStackTrace();
    	}
    }

    /**
     * Positions against the usable area's width and height only, so the window's lower right
     * corner meets the edge of the area that excludes task bars.
     */
    public static void setLocationBottomRight(Component c) {
        Dimension size = c.getSize();
        GraphicsEnvironment   env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle             bounds = env.getMaximumWindowBounds();
        c.setLocation(bounds.width - size.width, bounds.height - size.height);
    }

    /**
     * Uses the full screen size rather than the usable area, so the window may end up under a
     * bottom task bar.
     */
    public static void setLocationBottomLeft(Component c) {
        Dimension size = c.getSize();
        Dimension screenSize = c.getToolkit().getScreenSize();
        c.setLocation(0, screenSize.height - size.height);
    }

    public static void setLocationTopLeft(Component c) {
        c.setLocation(0, 0);
    }

    public static void setLocationTopRight(Component c) {
        Dimension size = c.getSize();
        Dimension screenSize = c.getToolkit().getScreenSize();
        c.setLocation(screenSize.width - size.width, 0);
    }

    /**
     * Searches by name for a component under the <i>searchThis</i> container
     * (includes <i>searchThis</i>) and returns the first match otherwise returns <code>null</code>.
     */
    public static Component searchForComponentByName(Container searchThis, String searchFor) {
        // Depth-first search by component name: the root is checked first, then each direct child
        // before its descendants; name comparison is exact and null names never match.
        if(searchThis.getName() != null && searchThis.getName().equals(searchFor)) return searchThis;
        Component[] components = searchThis.getComponents();
        for(Component component:components) {
            if(component.getName() != null && component.getName().equals(searchFor)) return component;
            if(component instanceof Container) {
                Component component2 = searchForComponentByName((Container)component, searchFor);
                if(component2 != null) return component2;
            }
        }
        return null;
    }

    /**
     * Returns null when the class loader or the path is null; otherwise the resource is loaded
     * relative to the class loader's root.
     */
    public static ImageIcon loadImageFromJar(ClassLoader cl, String imageFile) {
        LOG.entering("loadImageFromJar", cl, imageFile);

        if (cl != null && imageFile != null)
            return new ImageIcon(cl.getResource(imageFile));
        return null;
    }

    /**
     * The label is built even when the icon is null, giving a label with no image.
     */
    static JLabel createImageFromJar(ClassLoader cl, String imageFile) {
        return new JLabel(loadImageFromJar(cl, imageFile));
    }

    public static void configurePopupButton(final JButton button) {
        configurePopupButton(button, null, null);
    }

    /**
     * Shows the down-arrow icon to the right of the text with an 8-pixel gap; a null background
     * lets the parent's colour show through.
     */
    public static void configurePopupButton(final JButton button, final Component invoker, final JPopupMenu popupMenu) {
        button.setIcon(loadImageFromJar(UIUtils.class.getClassLoader(), DOWN_ARROW_BLACK_ICON));
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        button.setBackground(null);
        button.setIconTextGap(8);

        // The click handler is installed only when both an invoker and a menu are given; each
        // click places the menu just below the button at its current screen position before
        // showing it.
        if(invoker != null && popupMenu != null) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Point point = button.getLocationOnScreen();
                    popupMenu.setLocation(point.x, point.y + button.getHeight());
                    popupMenu.setInvoker(invoker);
                    popupMenu.setVisible(true);
                }
            });
        }
    }

    /**
     * Toolbar style: the border is painted only while the pointer is over an enabled button, and
     * the button cannot take keyboard focus, so clicking it leaves focus where it was.
     */
    public static void configureToolbarButton(final AbstractButton button) {
        button.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent e) {
                // The listener reads the button from the event rather than from the captured
                // parameter, so the same code works for whichever button raised the event.
                AbstractButton button = (AbstractButton)e.getComponent();
                if (button.isEnabled()) {
                    button.setBorderPainted(true);
                }
            }

            public void mouseExited(MouseEvent e) {
                AbstractButton button = (AbstractButton)e.getComponent();
                button.setBorderPainted(false);
            }
        });
        // The border starts hidden so the button looks flat until it is hovered.
        button.setBorderPainted(false);
        button.setFocusable(false);
    }

    public static AbstractButton createToolbarButton() {
    	return createToolbarButton(null, null, false);
    }


    public static AbstractButton createToolbarButton(String buttonText, Icon buttonIcon) {
    	return createToolbarButton(buttonText, buttonIcon, false);
    }
    
    /**
     * isToggle chooses a JToggleButton over a JButton; null text or icon leaves that property at
     * its default.
     */
    public static AbstractButton createToolbarButton(String buttonText, Icon buttonIcon, boolean isToggle) {
    	AbstractButton button = null;
    	if (isToggle) {
    		button = new JToggleButton();
    	} else {
    		button = new JButton();
    	}
    	
    	configureToolbarButton(button);
        
        if (buttonText != null) {
        	button.setText(buttonText);
        }        
        if (buttonIcon != null) {
        	button.setIcon(buttonIcon);
        }
        
        return button;
    }

    /**
     * Create JCheckBox without border.
     */
    public static JCheckBox createCheckBoxWithoutBorder(String text) {
        // An empty border removes the look and feel's default padding so the box lines up flush
        // with neighbouring components.
        JCheckBox checkBox = new JCheckBox(text);
        checkBox.setBorder(BorderFactory.createEmptyBorder());
        return checkBox;
    }

    /**
     * Create JRadioButton without border.
     */
    public static JRadioButton createRadioButtonWithoutBorder(String text) {
        // Same as the check box variant: an empty border makes the radio button align flush with
        // adjacent components.
        JRadioButton radioButton = new JRadioButton(text);
        radioButton.setBorder(BorderFactory.createEmptyBorder());
        return radioButton;
    }
    
    /**
     * Makes check boxes mutually exclusive: selecting one clears all the others. Unlike a
     * ButtonGroup, deselecting the selected box is still allowed, so all boxes can end up cleared.
     */
    public static void createRadioCheckBoxGroup(final JCheckBox... checkBoxes) {
    	ItemListener listener = new ItemListener() { 
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act; clearing the other boxes raises DESELECTED events,
				// which this listener ignores, so no loop occurs.
				if(e.getStateChange() == ItemEvent.SELECTED) {
					JCheckBox origin = (JCheckBox)e.getItemSelectable();
					for(JCheckBox box : checkBoxes) {
						if(box != origin) box.setSelected(false);
					}
				}				
			} 
		};		
		for(JCheckBox box : checkBoxes) box.addItemListener(listener);
    }

    public static JTextArea createTextArea() {
    	JTextArea textArea = new JTextArea();
    	tuneTextArea(textArea);
    	return textArea;
    }

    /**
     * Creates JTextArea, length of which is limited by the base value of LimitedTextArea
     */
    public static JTextArea createLimitedTextArea(Component parentComponent) {
    	// Limited areas get the same wrapping and minimum-font tuning as plain ones.
    	JTextArea textArea = new LimitedTextArea(parentComponent);
    	tuneTextArea(textArea);
    	return textArea;
    }

    /**
     * Creates JTextArea, length of which is limited by maxLength
     */
    public static JTextArea createLimitedTextArea(Component parentComponent, int maxLength) {
    	JTextArea textArea = new LimitedTextArea(parentComponent, maxLength);
    	tuneTextArea(textArea);
    	return textArea;
    }

    /**
     * Turns on line wrapping at word boundaries and raises the font to at least 12 points.
     */
    private static void tuneTextArea(JTextArea textArea) {
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        setMinFont(textArea);
    }

    public static JTextArea createOneLineLimitedTextArea(Component parentComponent) {
    	// Character.MAX_VALUE, 65,535, is used as the length limit when the caller gives none.
    	return createOneLineLimitedTextArea(parentComponent, Character.MAX_VALUE);
    }

    /**
     * The document strips carriage returns and line feeds so the text stays on one line.
     */
    public static JTextArea createOneLineLimitedTextArea(Component parentComponent, int maxLength) {
    	JTextArea textArea = new JTextArea();
    	textArea.setDocument(new LimitedDocumentWithoutEnters(parentComponent, maxLength));
    	tuneTextArea(textArea);
    	// Must come after tuneTextArea, which turns wrapping on; reversing the two lines would
    	// leave the one-line area wrapping.
    	textArea.setLineWrap(false);
    	return textArea;
    }

    /**
     * Creates JFormattedTextField.
     */
    public static JFormattedTextField createFormattedTextField() {
    	JFormattedTextField textField = new JFormattedTextField();
    	tuneFormattedTextField(textField);
    	return textField;
    }

    /**
     * Only under Aqua: installs a plain DefaultCaret that blinks every 500 ms in place of the look
     * and feel's own caret.
     */
    private static void tuneFormattedTextField(JFormattedTextField textField) {
        if(isAQUA_LAF) {
            textField.setCaret(new DefaultCaret());
            textField.getCaret().setBlinkRate(500);
        }
    }

    public static JList createList() {
    	JList list = new JList();
    	// Every list built here gets the no-transfer handler, so items cannot be dragged or copied
    	// out.
    	list.setTransferHandler(DUMMY_TRANSFER_HANDLER);
    	return list;
    }

    public static <T> JList<T> createList(ListModel<T> model) {
    	JList<T> list = new JList<T>(model);
    	list.setTransferHandler(DUMMY_TRANSFER_HANDLER);
    	return list;
    }

    public static <T> JList<T> createList(ListModel<T> model, ListCellRenderer<? super T> renderer) {
    	JList<T> list = createList(model);
    	list.setCellRenderer(renderer);
    	return list;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static JList createList(Object[] array) {
    	JList list = new JList(array);
    	list.setTransferHandler(DUMMY_TRANSFER_HANDLER);
    	return list;
    }

    /**
     * Only ever enlarges: an 11-point font becomes 12 points when the minimum is 12, and a
     * 14-point font is left alone.
     */
    public static void setMinFont(JTextComponent textComponent, float minFontSize) {
        Font font = textComponent.getFont();
        if(font.getSize() < minFontSize) {
            textComponent.setFont(font.deriveFont(minFontSize));
        }
    }

    public static void setMinFont(JTextComponent textComponent) {
        // 12 points is the minimum size that tuneTextArea applies to every text area it
        // configures.
        float MIN_FONT_SIZE = (float)12.0;
        setMinFont(textComponent, MIN_FONT_SIZE);
    }

    /**
     * Adds the increment to the integer point size; a negative increment shrinks the font.
     */
    public static void increaseFont(JTextComponent textComponent, int incrementInPoints) {
        Font font = textComponent.getFont();
        Font newFont = font.deriveFont((float)(font.getSize() + incrementInPoints));
        textComponent.setFont(newFont);
    }

    public static void setTextFieldText(JTextComponent tf, String value) {
        // Skips setText when StrUtils.equals reports the texts equal, which avoids document events
        // and caret movement for unchanged text; a null field is ignored.
        if( tf != null && !StrUtils.equals(tf.getText(), value) ) {
            tf.setText(value);
        }
    }

    public static void setTextClipped(JTextField tf, String value) {
        // The available area is the field size minus its insets; before the field is laid out its
        // width is 0, so the area is non-positive and the text is clipped heavily.
        Insets insets = tf.getInsets();

        final Rectangle viewR = new Rectangle(
        	0, 0, tf.getWidth() - insets.left - insets.right, tf.getHeight() - insets.top - insets.bottom);
        // layoutCompoundLabel returns the text shortened with a clip marker when it does not fit
        // the view rectangle; the two empty rectangles receive icon and text positions that are
        // not needed here.
        String valueClipped = SwingUtilities.layoutCompoundLabel(
        	tf.getFontMetrics(tf.getFont()), value, null, SwingConstants.CENTER, 
        	tf.getHorizontalAlignment(), SwingConstants.CENTER, SwingConstants.RIGHT, 
        	viewR, new Rectangle(), new Rectangle(), 0);
        
        tf.setText(valueClipped);
    }
    
    public static String getTextClipped(JComponent component, String value) {
        Insets insets = component.getInsets();

        final Rectangle viewR = new Rectangle(
        	0, 0, component.getWidth() - insets.left - insets.right, component.getHeight() - insets.top - insets.bottom);
        // Same clipping as setTextClipped but with left alignment and the shortened text returned
        // instead of stored.
        return SwingUtilities.layoutCompoundLabel(
        	component.getFontMetrics(component.getFont()), value, null, SwingConstants.CENTER, 
        	SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT, 
        	viewR, new Rectangle(), new Rectangle(), 0);
    }

    public static FontMetrics getFontMetrics(JComponent c, Graphics g) {
    	return getFontMetrics(c, g.getFont());
    }

    /**
     * TODO: Optimization here may be possible
     */
    public static FontMetrics getFontMetrics(JComponent c, Font font) {
        // Without a component the toolkit supplies metrics for the font, so callers without a
        // component can still measure text.
        if (c != null) {
            return c.getFontMetrics(font);
        } else {
            return Toolkit.getDefaultToolkit().getFontMetrics(font);
        }
	}

   /**
    * Calculates the specified string width
    *
    * @param fm         FontMetrics object
    * @param string     String to calculate it's width
    * @return           Minimal possible width of the string with given FontMetrics
    */
   public static int stringWidth( FontMetrics fm, String string ) {
       // Width in pixels of the string when drawn with these metrics.
       return fm.stringWidth(string);
   }

   /**
    * Calculates the specified string width
    *
    * @param c          Component object to calculate FontMetrics
    * @param string     String to calculate it's width
    * @return           Minimal possible width of the string with given FontMetrics
    */
   public static int stringWidth( Component c, String string ) {
       return c.getFontMetrics(c.getFont()).stringWidth(string);
   }

   /**
    * Modifies the string in such a way that it's width in pixels becomes less or
    * equal to <tt>pixels</tt> in the given Component
    *
    * @param jc         Component using to get string dimension and font
    * @param string     String to modify it's width
    * @param pixels     Desired width of the string in pixels
    * @return           Modified string with width less or equal to <tt>pixels</tt>
    */
   public static String adjustStringWidth( JComponent jc, String string, int pixels ) {
	   // Drops one character at a time from the end and appends LABEL_DOTS, measuring each
	   // candidate until it fits. The first candidate already has one character removed, so a
	   // trimmed result never contains the whole string. A string of n characters can take up to n
	   // measurements.
	   int len = string.length();
       int stringWidth = stringWidth( jc, string );

       while (stringWidth > pixels) {
    	   // Once no characters remain the dots alone are returned, even if the dots themselves
    	   // are wider than pixels.
    	   if (len == 0) {
    		   return com.syratec.constants.client.UIConstants.LABEL_DOTS;
    	   }
    	   
    	   // StringUtils.left takes the first len characters of the current string, which at this
    	   // point already ends with the dots from the previous round.
    	   string = new StringBuilder().append(StringUtils.left(string, --len)).
                   append(com.syratec.constants.client.UIConstants.LABEL_DOTS).toString();
    	   stringWidth = stringWidth( jc, string );
       }

       return string;
   }

   /**
    * Modifies the string in such a way that it's width in pixels becomes less or
    * equal to <tt>pixels</tt> in the given FontMetrics
    *
    * @param fm         FontMetrics object
    * @param string     String to modify it's width
    * @param pixels     Desired width of the string in pixels
    * @return           Modified string with width less or equal to <tt>pixels</tt>
    */
   public static String adjustStringWidth( FontMetrics fm, String string, int pixels ) {
	   // Same trimming loop as the component version, measuring with the given FontMetrics instead
	   // of a component's font.
	   int len = string.length();
       int stringWidth = stringWidth( fm, string );

       while (stringWidth > pixels) {
    	   if (len == 0) {
    		   return com.syratec.constants.client.UIConstants.LABEL_DOTS;
    	   }
    	   
    	   string = new StringBuilder().append(StringUtils.left(string, --len)).
                   append(com.syratec.constants.client.UIConstants.LABEL_DOTS).toString();
    	   stringWidth = stringWidth( fm, string );
       }

       return string;
   }

   /**
    * Shortens the texts of all menu items of the popup menu so that their width
    * becomes less or equal to <tt>pixels</tt>
    *
    * @param menu       Popup menu whose items are shortened
    * @param pixels     Desired width of the item texts in pixels
    */
   public static void limitPopupMenuWidth( JPopupMenu menu, int pixels ) {
       // Only direct children that are menu items are shortened here; limitMenuItemWidth then
       // descends into each item's own components.
       Component components[] = menu.getComponents();
           for (Component component : components) {
               if (component instanceof JMenuItem) {
                   limitMenuItemWidth((JMenuItem)component, pixels);
               }
           }
   }

   public static void limitMenuItemWidth( JMenuItem menu, int pixels ) {
       // Each item is measured with its own font, so items in different fonts are trimmed to the
       // same pixel width.
       menu.setText(UIUtils.adjustStringWidth(menu, menu.getText(), pixels));
       Component components[] = menu.getComponents();
           for (Component component : components) {
               if (component instanceof JMenuItem) {
                   limitMenuItemWidth((JMenuItem) component, pixels);
               }
           }
   }


    /**
     * A helper to display an error message.
     * @param parentComponent Where you want the dialog to be displayed. Null if you don't have a parent.
     * @param errorSource The component that caused the error.
     * @param msg The message to display
     * @param fmtArgs Message format args (if any)
     * @return false
     */
    public static boolean showErrorMessage(Component parentComponent, Component errorSource, String msg, Object... fmtArgs) {
        // Turns the source component pink and gives it focus while the message is shown; the
        // original background is restored once the dialog call returns.
        Color bgColor = errorSource.getBackground();
        errorSource.setBackground(Color.PINK);
        errorSource.requestFocus();
        showErrorMessage(parentComponent, msg, fmtArgs);
        // Always returns false so a validation method can end with return showErrorMessage(...).
        errorSource.setBackground(bgColor);
        return false;
    }

    public static boolean showErrorMessage(Component parentComponent, Throwable t) {
        // Errors caused by a UIClientSessionRemoteException, as judged by its isCauseOf, are only
        // logged at info level and no dialog appears.
        if(UIClientSessionRemoteException.isCauseOf(t)) {
            LOG.info("showErrorMessage() ignored due to UIClientSessionRemoteException cause: " + t);
        } else {
            // Falls back to the exception class name when the throwable has no message, so the
            // dialog is never empty.
            String msg = (t.getMessage() == null) ? t.getClass().getName() : t.getMessage();
            showErrorMessage(parentComponent, msg);
        }
        return false;
    }

    /**
     * Displays a formatted error message.
     * @param parentComponent Where you want the dialog to be displayed. Null if you don't have a parent.
     * @param msg Message / format for the message
     * @param fmtArgs Format args (can be none if msg is a standard msg)
     * @return false
     */
    public static boolean showErrorMessage(Component parentComponent, String msg, Object... fmtArgs) {
        // Calls with only a message resolve to the two-argument overload, so this one runs when
        // format arguments are passed. MessageFormat treats apostrophes as quotes, so "can't"
        // becomes "cant".
        return showErrorMessage(parentComponent, MessageFormat.format(msg, fmtArgs));
    }

    /**
     * Displays the msg in an error dialog.
     * @param parentComponent Where you want the dialog to be displayed. Null if you don't have a parent.
     * @param msg Message for the message
     * @return false
     */
    public static boolean showErrorMessage(Component parentComponent, String msg) {
        // Shows the message in a warning dialog through the option pane helper, with true as the
        // final flag.
        Five9OptionPane.showWarningDialog(parentComponent, msg, true);
        return false;
    }

    /**
     * Uses the throwable-to-text getter with centerAndOnTop false; the string overload reached
     * afterwards adds the "could not complete" prefix to the header.
     */
    public static void displayError(final Component parent, final String operation,
                                    final Throwable t, boolean modal) {
        displayError(parent, operation, t, THROWABLE_TO_STRING_GETTER, modal, false);
    }

    /**
     * Returns null for session-remote causes so that displayError skips the dialog; otherwise
     * returns the text built by getErrorString.
     */
    public static final Getter<Throwable,String> THROWABLE_TO_STRING_GETTER = new Getter<Throwable, String>() {
        public String get(Throwable t) throws RuntimeException {
            if(UIClientSessionRemoteException.isCauseOf(t)) {
                LOG.info("displayError() ignored due to UIClientSessionRemoteException cause: " + t);
                return null;
            }

            return getErrorString(t);
        }
    };
    
    public static <Error> void displayError(Component parent, String operation, Error error, Getter<Error,String> errorGetter, boolean modal, boolean centerAndOnTop) {
        // A null string from the getter suppresses the dialog.
        String errorString = errorGetter.get(error);
        if(errorString != null) displayError(parent, operation, errorString, modal, centerAndOnTop);
        // The error is logged in every case, including when the getter returned null and no dialog
        // was shown.
        LOG.error(operation + "\n" + errorString);
    }

    public static String getErrorString(Throwable t) {
        // A null throwable yields an empty string rather than an exception.
        if (t == null) return "";
        String errorString = t.toString();
        String errorMessage= t.getMessage();
        
        // A non-empty message wins; without one the cause chain is followed, so a wrapper with no
        // message around an IOException("disk full") gives "disk full".
        if( !StrUtils.isEmpty(errorMessage) ) {
            errorString = errorMessage;
        }
        else if( t.getCause() != null ) {
            // Without a message or cause, toString is used, which gives at least the class name.
            return getErrorString(t.getCause());
        }

        return errorString;
    }

    public static void displayError(Component parent, String operation, String error) {
        displayError(parent, operation, error, false);
    }

    public static void displayError(Component parent, String operation, String error, boolean modal) {
        displayError(parent, operation, error, modal, false);
    }

    public static void displayError(Component parent, String operation, String error, boolean modal, boolean centerAndOnTop) {
        displayError(parent, operation, error, modal, centerAndOnTop, true);
    }
    
    public static void displayError(Component parent, String operation, String error, boolean modal, boolean centerAndOnTop, boolean prefixForHeader) {
    	// With prefixForHeader, operation becomes argument 0 of
    	// MessageConstants.MSG_COULD_NOT_COMPLETE, so an operation containing apostrophes or
    	// braces is inserted as an argument, not parsed as pattern.
    	if(prefixForHeader) operation = MessageFormat.format(MessageConstants.MSG_COULD_NOT_COMPLETE, operation);
        doDisplayError(parent, com.syratec.constants.client.UIConstants.UI_WARNING, operation, error, modal, centerAndOnTop, JOptionPane.WARNING_MESSAGE);
    }

    /** Runs the task on the event thread: at once when already there, later otherwise. */
    public static void swingInvokeLater(Runnable task) {
        // On the event thread the task runs synchronously before this method returns; from other
        // threads it is queued and runs later.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /** Runs the task on the event thread and waits for it (at once when already there). */
    public static void swingInvokeAndWait(Runnable task) {
        // SwingUtilities.invokeAndWait refuses to run on the event thread itself, so the task runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers higher up can still see the interruption; the
            // task may not have run.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the task are logged with their real cause and not passed back
            // to the caller.
            LOG.error("", e.getCause());
        }
    }

    private static void doDisplayError(final Component parent, final String title, final String description, final String error, final boolean modal, final boolean centerAndOnTop, final int messageType) {
    	// Runs and waits on the event thread, so a caller on a worker thread is blocked until the
    	// dialog call returns.
    	swingInvokeAndWait(new Runnable() { public void run() {
    		JTextArea errorText = createTextArea();
    		errorText.setText(error);
    		errorText.setEditable(false);
    		errorText.setRows(7);
    		errorText.setColumns(40);
    		errorText.setBackground(DEF_BACKGROUND);

    		JScrollPane errorScroll = createScrollPane(errorText);

    		// The message array stacks the wrapped description, an empty string as spacing and the
    		// scrollable, read-only 7-row by 40-column error text.
    		Object[] msg = {
    				StrUtils.wrapText(description),
    				GenericConstants.CON_EMPTY_STRING,
    				errorScroll};

    		Five9OptionPane.showOptionDialog(
    				parent,
    				msg,
    				title,
    				JOptionPane.DEFAULT_OPTION,
    				messageType,
    				null,
    				null,
    				null,
    				modal,
    				centerAndOnTop);
    	}});	    	
    }

    public static void displayFatalErrorAndExit(final String error) {
        // Queued for the event thread so it works from any thread; inside, doDisplayError runs its
        // task directly because it is already on that thread.
        SwingUtilities.invokeLater(
            new Runnable() {public void run() {
                // Shown modal, centred and on top with the error icon.
                doDisplayError(null, com.syratec.constants.client.UIConstants.TITLE_FATAL_ERROR, MessageConstants.MSG_FATAL_ERROR, error, true, true, JOptionPane.ERROR_MESSAGE);
                // System.exit(1) follows the dialog call in the same task, so the process ends
                // after that call returns.
                System.exit(1);
            }}
        );
    }

    public static void displayErrorAndExit(final String operation, final String error) {
        SwingUtilities.invokeLater(
            new Runnable() {public void run() {
                // Goes through the standard displayError chain, modal and centred, with the "could
                // not complete" header prefix, before the exit.
                displayError(null, operation, error, true, true);
                System.exit(1);
            }}
        );
    }

    public static void showScrollableMessage(Component parent, String message) {
        showScrollableMessage(parent, com.syratec.constants.client.UIConstants.UI_MESSAGE, message);
    }

    public static void showScrollableMessage(Component parent, String title, String message) {
        // Non-modal information dialog; wide messages arrive here already wrapped in a scroll pane
        // by getScrollableMessage.
        Five9OptionPane.showOptionDialog(
            parent,
            getScrollableMessage(parent, message),
            title,
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE,
            null,
            null,
            null,
            false,
            false
        );
    }

    public static Object getScrollableMessage(Component parent, String message) {
        Object msg = null;

        // Wide messages get an HTML editor pane in a scroll pane; narrow ones are returned as the
        // plain string for the option pane to show.
        if(isTextWidthMoreThanHalfScreenSize(parent, message)) {
            JEditorPane ep = new JEditorPane();
            ep.setBorder(BorderFactory.createEmptyBorder());
            ep.setOpaque(false);
            ep.setEditable(false);
            ep.setFocusable(false);
            // The content is parsed as HTML, so plain-text line breaks collapse unless the message
            // uses HTML markup.
            ep.setContentType("text/html");
            UIUtils.setComponentDefaultBackground(ep);
            ep.setText(message);
            // Moving the caret to 0 keeps the view at the start of the message instead of the end
            // after setText.
            ep.setCaretPosition(0); //to show the beginning of the message by default

            // calculate preferredSize of pane
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Preferred size is a third of the screen width by a sixteenth of its height, for
            // example 640x67 on a 1920x1080 screen; the scroll pane handles anything longer.
            ep.setPreferredSize(new Dimension(screenSize.width / 3, screenSize.height / 16));

            // Makes the HTML pane use the component's font and colours instead of the HTML
            // defaults.
            ep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

            JScrollPane sp = new JScrollPane(ep);
            sp.setBorder(BorderFactory.createEmptyBorder());
            // One mouse wheel or arrow step scrolls by one text line.
            sp.getVerticalScrollBar().setUnitIncrement(ep.getFontMetrics(ep.getFont()).getHeight());
            UIUtils.setComponentDefaultBackground(sp);

            sp.getViewport().setOpaque(false);

            msg = sp;
        } else
            msg = message;

        return msg;
    }

    public static boolean isTextWidthMoreThanHalfScreenSize(Component owner, String text) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Compares against the screen width shifted right by two bits, so on a 1920-pixel screen
        // text wider than 480 pixels in the owner's font counts.
        return isTextWidthMoreThanSpecified(owner, text, (screenSize.width >> 2));
    }

    public static boolean isTextWidthMoreThanSpecified(Component owner, String text, int pixels) {
        return stringWidth(owner, text) > pixels;
    }

    public static void hideColumnInTable(String columnName, JTable table) {
    	// Max and min are set to 0 before preferred and actual width, so those clamp to 0, and
    	// resizing is disabled so the user cannot drag it open. The column stays in the model and
    	// column model, so its values remain readable.
    	TableColumn col = table.getColumn(columnName);
    	col.setMaxWidth(0);
    	col.setMinWidth(0);
    	col.setPreferredWidth(0);
    	col.setWidth(0);
    	col.setResizable(false);
    }

    public static void setColumnWidth(JTable table, int preferredWidth) {
    	// Gives every column the same preferred width, looking each one up by its name.
    	for (int i=0; i<table.getColumnCount(); i++) {
    		TableColumn col = table.getColumn(table.getColumnName(i));
    		col.setPreferredWidth(preferredWidth);
    	}
    }

    public static void setSpinnerEditable(final JSpinner spinner, final boolean editable) {
        // Requires a JSpinner.DefaultEditor; spinners whose editor is a plain formatted field,
        // such as the MMM:SS and MM:SS duration spinners here, throw ClassCastException.
        JFormattedTextField ftField = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
        ftField.setEditable(editable);
        // The editable background colour is copied even for non-editable fields, so read-only
        // spinners keep the normal field background.
        Color backgroundUIResource = UIManager.getColor("FormattedTextField.background");
        if(backgroundUIResource != null) {
            // Rebuilding the colour from its RGB value makes a plain Color, not a UIResource, so a
            // later look-and-feel update does not replace it.
            Color background = new Color(backgroundUIResource.getRGB(), true);
            ftField.setBackground(background);
        }
    }


    public static void setSpinnerAllowsInvalidInput(JSpinner spinner, boolean allows) {
        JFormattedTextField ftField = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
        // Requires the default formatter to be a DefaultFormatter; with allowsInvalid false, edits
        // that cannot be parsed are rejected as they are typed.
        DefaultFormatter formatter = (DefaultFormatter)((DefaultFormatterFactory)ftField.getFormatterFactory()).getDefaultFormatter();
        formatter.setAllowsInvalid(allows);
    }

    public static void setSpinnerFormat(JSpinner spinner, Format format) {
        JFormattedTextField ftField = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
        InternationalFormatter formatter = (InternationalFormatter)((DefaultFormatterFactory)ftField.getFormatterFactory()).getDefaultFormatter();
        // Requires the default formatter to be an InternationalFormatter, as the date and number
        // editors use; only its Format is swapped.
        formatter.setFormat(format);
        // Reinstalling the formatter makes the field redisplay its current value in the new format
        // immediately.
        formatter.install(ftField);
    }

    public static JSpinner createTimeSpinner(SpinnerDateModel model, DateFormat dateFormat, boolean editable) {
        JSpinner spinner = new JSpinner(model);
        // Editability is applied before the format.
        setSpinnerEditable(spinner, editable);
        setSpinnerFormat(spinner, dateFormat);
        return spinner;
    }

    public static JSpinner createTimeSpinner(Date init, Date min, Date max, DateFormat dateFormat, int calendarField) {
        // calendarField is the field the arrow buttons step by; min and max may be null for an
        // open range.
        SpinnerDateModel model = new SpinnerDateModel(init, min, max, calendarField);
        return createTimeSpinner(model, dateFormat, true);
    }

    public static JSpinner createTimeSpinner(Date init, Date min, Date max, DateFormat dateFormat) {
        return createTimeSpinner(init, min, max, dateFormat, Calendar.MINUTE);
    }

    public static JSpinner createTimeSpinner(Date min, Date max, DateFormat dateFormat) {
        // The initial value equals min.
        return createTimeSpinner(min, min, max, dateFormat);
    }

    public static JSpinner createTimeSpinner(DateFormat dateFormat, boolean editable) {
        // A default SpinnerDateModel starts at the current time with no bounds.
        return createTimeSpinner(new SpinnerDateModel(), dateFormat, editable);
    }

    public static JSpinner createDurationSpinner_MM_SS(boolean editable) {
        return createTimeSpinner(createDurationFormat_MM_SS(), editable);
    }

    /**
     * Creates spinner with custom model, which analise is seconds or minutes selected and do +/-1 accordingly.
     *
     * @return created spinner
     */
    public static JSpinner createDurationSpinner_MMM_SS() {
        // MMM:SS duration spinner whose value is the editor's text: a "###:##" mask guides input,
        // and the custom model steps minutes or seconds depending on the editor selection.
        JFormattedTextField editor = new JFormattedTextField(createFormatter());
        editor.setHorizontalAlignment(SwingConstants.RIGHT);
        // COMMIT on focus loss keeps whatever text was typed even when it does not match the mask.
        editor.setFocusLostBehavior(JFormattedTextField.COMMIT);
        JSpinner spinner=new JSpinner(new CustomSpinnerModel(editor));
        // The editor is a bare formatted field, not a DefaultEditor, so setSpinnerEditable and
        // setSpinnerFormat cannot be used on this spinner.
        spinner.setEditor(editor);
        return spinner;
    }

    /**
     * Creates formatter for duration spinner.
     *
     * @return instance of formatter according to pattern
     */
    private static MaskFormatter createFormatter(){
        MaskFormatter formatter=null;
        try{
            // If the mask were rejected the formatter stays null and the field is created without
            // one.
            formatter=new MaskFormatter("###:##");
        }catch(ParseException ex){
        }
        return formatter;
    }

    /**
     * Model of spinner for duration in minutes and seconds as MMM:SS.
     */

    private static class CustomSpinnerModel extends AbstractSpinnerModel{
        /**
         * The editor's text is the whole model state; there is no separate value field, so typing
         * and arrow steps both change the same string.
         */
        private final JFormattedTextField editor;

        /**
         * Constructs spinner model with given editor.
         *
         * @param editor to be used to controll
         */

        CustomSpinnerModel(JFormattedTextField editor){
            this.editor=editor;
            // Every document change, including typed input, raises a spinner change event, so
            // listeners see edits as well as arrow steps.
            this.editor.getDocument().addDocumentListener(new SimpleDocumentAdapter(){
                protected void update(DocumentEvent e){
                    fireStateChanged();
                }
            });
        }

        /*
         * @see javax.swing.SpinnerModel#getValue()
         */

        public Object getValue(){
            // The raw text is returned, which can be incomplete, such as mask placeholders before
            // the user has typed all digits.
            return editor.getText();
        }

        /*
         * @see javax.swing.SpinnerModel#setValue(java.lang.Object)
         */

        public void setValue(Object value){
            LOG.debug("setValue="+value);
            // The selection must be read before setText, which resets it; re-selecting characters
            // 0 to 3 after the update lets repeated arrow clicks keep stepping minutes.
            boolean isMinutesSelected=isMinutesSelected();
            editor.setText(String.valueOf(value));
            if(isMinutesSelected){
                // Characters 0 to 3 are the three minute digits of "MMM:SS".
                editor.setSelectionStart(0);
                editor.setSelectionEnd(3);
            }
            fireStateChanged();
        }

        /*
         * @see javax.swing.SpinnerModel#getNextValue()
         */

        public Object getNextValue(){
            String text=editor.getText();
            // Text that is not exactly three digits, a colon and two digits is returned unchanged,
            // so the arrows do nothing until the value is complete.
            if(text!=null&&isMatchFormat(text)){
                if(isMinutesSelected()){
                    return nextMinutesValue(1);
                }else{
                    return nextSecondsValue(1);
                }
            }else{
                // Returning the current text means the spinner sees no change.
                return text;
            }
        }

        /*
         * @see javax.swing.SpinnerModel#getPreviousValue()
         */

        public Object getPreviousValue(){
            String text=editor.getText();
            if(text!=null&&isMatchFormat(text)){
                if(isMinutesSelected()){
                    return nextMinutesValue(-1);
                }else{
                    return nextSecondsValue(-1);
                }
            }else{
                return text;
            }
        }

        /**
         * Returns true if minutes selected in editor, or false - if seconds.
         *
         * @return true - if minutes, false - if seconds
         */

        private boolean isMinutesSelected(){
            // Minutes count as selected only when exactly three characters are selected and the
            // caret is at 3, which matches the selection setValue makes; any other state,
            // including no selection, steps seconds.
            return editor.getSelectedText()!=null&&editor.getSelectedText().length()==3&&editor.getCaretPosition()==3;
        }

        /**
         * Returns next value for minutes when its value is modified by delta.
         *
         * @param delta value to modify minutes
         * @return modified value as string
         */

        private String nextMinutesValue(int delta){
            String value=editor.getText();
            String min=value.split(":")[0];
            String sec=value.split(":")[1];
            // Minutes wrap between 999 and 000 while seconds stay as they are; otherwise the value
            // changes by one and is zero-padded to three digits, so "042:30" plus 1 gives
            // "043:30".
            if(delta>0&&min.equals("999"))
                return "000:"+sec;
            else if(delta<0&&min.equals("000"))
                return "999:"+sec;
            else
                return String.format("%03d",Integer.parseInt(min)+delta)+":"+sec;
        }

        /**
         * Returns next value for seconds when its value is modified by delta.
         *
         * @param delta value to modify seconds
         * @return modified value as string
         */

        private String nextSecondsValue(int delta){
            String value=editor.getText();
            String min=value.split(":")[0];
            String sec=value.split(":")[1];
            // Seconds wrap between 99 and 00 with no carry into minutes, so "005:59" plus 1 gives
            // "005:60" and "005:99" plus 1 gives "005:00".
            if(delta>0&&sec.equals("99"))
                return min+":00";
            else if(delta<0&&sec.equals("00"))
                return min+":99";
            else
                return min+":"+String.format("%02d",Integer.parseInt(sec)+delta);
        }
    }

    /**
     * @param text String to check
     * @return true if passed text matches the pattern, otherwise false
     */

    private static boolean isMatchFormat(String text){
        // Exactly three digits, a colon and two digits, such as "120:05"; mask placeholders or a
        // missing digit fail the match.
        return Pattern.matches("\\d\\d\\d:\\d\\d",text);
    }

    /**
     * Returns String duration in seconds pass by parameter formatted as "MMM:SS".
     *
     * @param seconds duration in seconds
     * @return duration in format "MMM:SS"
     */

    public static String getDurationInMmmSs(int seconds){
        // Splits into whole minutes and remaining seconds.
        int min=seconds/60, sec=seconds%60;
        // Above 999 minutes one minute is moved into the seconds: 60,030 seconds gives 1000 min 30
        // s, which becomes "999:90".
        if(min>999){
            min--;
            sec+=60;
        }
        return String.format("%03d",min)+":"+String.format("%02d",sec);
    }

    /**
     * @param value Duration value in format "MMM:SS"
     * @return duration in seconds
     */

    public static int getDurationFromMmmSs(String value){
        if(value!=null&&isMatchFormat(value)){
            // Splits on the colon and converts both parts; seconds up to 99 are accepted, so
            // "002:30" gives 150 and "001:90" gives 150 as well.
            int min=Integer.parseInt(value.split(":")[0]);
            int sec=Integer.parseInt(value.split(":")[1]);
            return min*60+sec;
        }
        // -1 marks null or text that does not match the MMM:SS pattern.
        return -1;
    }

    /**
     * Creates spinner with custom model, which analise is seconds or minutes selected and do +/-1 accordingly.
     *
     * @return created spinner
     */
    public static JSpinner createExtendedDurationSpinnerMmSs(){
        MaskFormatter formatter=null;
        try{
            // Two-digit minute mask for the MM:SS spinner; if the mask were rejected the field is
            // built without a formatter.
            formatter=new MaskFormatter("##:##");
        }catch(ParseException ex){
        }
        
        JFormattedTextField editor = new JFormattedTextField(formatter);
        editor.setHorizontalAlignment(SwingConstants.RIGHT);
        editor.setFocusLostBehavior(JFormattedTextField.COMMIT);
        // As with the MMM:SS spinner, the editor is a plain formatted field and the model keeps
        // its value in the editor text.
        JSpinner spinner=new JSpinner(new ExtendedMmSsSpinnerModel(editor));
        spinner.setEditor(editor);
        return spinner;
    }


    /**
     * Model of spinner for duration in minutes and seconds with two digits for minutes as MM:SS.
     */
    private static class ExtendedMmSsSpinnerModel extends AbstractSpinnerModel{
        private static final long serialVersionUID = 1L;
        private final JFormattedTextField editor;

        /**
         * Constructs spinner model with given editor.
         *
         * @param editor to be used to controll
         */
        ExtendedMmSsSpinnerModel(JFormattedTextField editor){
            // Forwards every document change as a spinner state change, so typed edits reach
            // spinner listeners.
            this.editor=editor;
            this.editor.getDocument().addDocumentListener(new SimpleDocumentAdapter(){
                protected void update(DocumentEvent e){
                    fireStateChanged();
                }
            });
        }

        /*
         * @see javax.swing.SpinnerModel#getValue()
         */
        public Object getValue(){
            return editor.getText();
        }

        /*
         * @see javax.swing.SpinnerModel#setValue(java.lang.Object)
         */
        public void setValue(Object value){
            LOG.debug("setValue="+value);
            // The selection is read before setText clears it; when minutes were selected, the two
            // minute digits are selected again after the update.
            boolean isMinuteSleected=isMinutesSelected();
            editor.setText(String.valueOf(value));
            if(isMinuteSleected){
                editor.setSelectionStart(0);
                editor.setSelectionEnd(2);
            }
            fireStateChanged();
        }

        /*
         * @see javax.swing.SpinnerModel#getNextValue()
         */
        public Object getNextValue(){
            String text=editor.getText();
            if(text!=null&&isMatchFormat(text)){
                if(isMinutesSelected()){
                    return nextMinutesValue(1);
                }else{
                    return nextSecondsValue(1);
                }
            }else{
                return text;
            }
        }

        /*
         * @see javax.swing.SpinnerModel#getPreviousValue()
         */
        public Object getPreviousValue(){
            String text=editor.getText();
            if(text!=null&&isMatchFormat(text)){
                if(isMinutesSelected()){
                    return nextMinutesValue(-1);
                }else{
                    return nextSecondsValue(-1);
                }
            }else{
                return text;
            }
        }

        /**
         * Returns true if minutes selected in editor, or false - if seconds.
         *
         * @return true - if minutes, false - if seconds
         */
        private boolean isMinutesSelected(){
            // A caret at position 0 to 2, inside or just after the minute digits, steps minutes;
            // any later position steps seconds.
            return editor.getCaretPosition()<=2;
        }

        /**
         * Returns next value for minutes when its value is modified by delta.
         *
         * @param delta value to modify minutes
         * @return modified value as string
         */
        private String nextMinutesValue(int delta){
            int[] value=parseSpinnerValue(editor.getText());
            // Minutes wrap modulo 100: 99 plus 1 gives 0 and 0 minus 1 gives 99; adding 100 first
            // keeps the operand non-negative, since Java's % keeps the sign of a negative value.
            int min=(value[0]+delta+100)%100;
            int sec=value[1];
            return getFormattedValue(min,sec);
        }

        /**
         * @param value String representation of the spinner internals
         * @return spinner duration value as array of two integers: minutes and seconds. On error parsing it returns 00:00.
         */
        public static int[] parseSpinnerValue(String value){
            // Returns {0, 0} for null text or text without exactly one colon; parsing fills
            // minutes first.
            int[] mmss = new int[]{0, 0};
            if(value != null) {
                String[] timePart = value.split(":");
                if(timePart.length == 2) {
                    // If the seconds fail to parse after the minutes succeeded, the minutes are
                    // kept: "12: 5" gives 12 minutes and 0 seconds.
                    try {
                        mmss[0] = Integer.parseInt(timePart[0]);
                        mmss[1] = Integer.parseInt(timePart[1]);
                    } catch(NumberFormatException nfEx) {
                        //should never happen
                        LOG.debug("failed to parse spinner value "+ value);
                    }
                }
            }
            return mmss;
        }

        /**
         * Returns next value for seconds when its value is modified by delta.
         *
         * @param delta value to modify seconds
         * @return modified value as string
         */
        private String nextSecondsValue(int delta){
            int[] value=parseSpinnerValue(editor.getText());
            int min = value[0];
            // Seconds wrap within 0 to 59 without carrying into minutes, so "05:59" plus 1 gives
            // "05:00".
            int sec = (value[1]+delta+60)%60;
            return getFormattedValue(min,sec);
        }
        /**
         * @param text String to check
         * @return true if passed text matches the pattern, otherwise false
         */
        public static boolean isMatchFormat(String text){
            // Two digits, a colon, two digits; used by getExtendedDurationInMmSs to reject
            // incomplete text before parsing.
            return Pattern.matches("\\d\\d:\\d\\d",text);
        }

        /**
         * @param min minutes [0-99]
         * @param sec seconds [0-59]
         * @return "mm:ss" formatted string
         */
        public static String getFormattedValue(int min, int sec) {
            // No range check: a minute value of 100 or more formats with three digits.
            return String.format("%02d:%02d",min,sec);
        }
    }


    /**
     * Sets the spinner value
     * @param spinner extended duration spinner to set value
     * @param seconds duration in seconds
     */
    public static void setExtendedDurationInMmSs(JSpinner spinner,int seconds){
        if(spinner==null)
            return;
        int min=0,sec=0;
        // Zero and negative durations both become "00:00".
        if(seconds>0){
            // Minutes are taken modulo 100, so 3725 seconds gives "62:05" and 6000 seconds (100
            // minutes) gives "00:00".
            min=(seconds/60)%100;
            sec=seconds%60;
        }
        spinner.setValue(ExtendedMmSsSpinnerModel.getFormattedValue(min,sec));
    }

    /**
     *
     * @param spinner extended duration spinner to get value from
     * @return value as int in seconds
     */
    public static int getExtendedDurationInMmSs(JSpinner spinner){
        if(spinner==null)
            return 0;
        String value=String.valueOf(spinner.getValue());
        // A null spinner or text that is not in the MM:SS form gives 0 seconds.
        if(!ExtendedMmSsSpinnerModel.isMatchFormat(value))
            return 0;
        int[] mmss=ExtendedMmSsSpinnerModel.parseSpinnerValue(value);

        // "62:05" gives 62 × 60 + 5 = 3725 seconds.
        return mmss[0]*60+mmss[1];
    }



    public static JSpinner createDurationSpinner_HH_MM(boolean editable) {
        return createTimeSpinner(createDurationFormat_HH_MM(), editable);
    }

    public static JSpinner createDurationSpinner_HH_MM_SS(boolean editable) {
        return createTimeSpinner(createDurationFormat_HH_MM_SEC(), editable);
    }

    public static JSpinner createDHMSpinner(Date init, Date min, Date max) {
        SpinnerDateModel model = new SpinnerDateModel(init, min, max, Calendar.MINUTE);
        JSpinner spinner = new JSpinner(model);
        setSpinnerEditable(spinner, false);
        // "DD" is day of year; combined with the shifted calendar below and GMT, the spinner shows
        // elapsed days, hours and minutes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("DD:HH:mm");
        // day of year is shifted by one so that the day count starts from zero
        dateFormat.setCalendar(new GregorianCalendar() {
            // Reading day of year subtracts one, so the first day of the year formats as 00.
            public int get(int field) {
                int result = super.get(field);
                // A date 90,000,000 ms after the epoch is 2 January 01:00 GMT; day of year 2
                // becomes 1 and the text is "01:01:00".
                if (field == Calendar.DAY_OF_YEAR) result --;
                return result;
            }
            public void set(int field, int value) {
                // Parsing does the reverse, adding one before storing, so typed day counts map
                // back to the same instants.
                if (field == Calendar.DAY_OF_YEAR) value ++;
                super.set(field, value);
            }
        });
        
        // GMT keeps the zone offset out of the hour field, so the value reads as a duration.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        setSpinnerFormat(spinner, dateFormat);
        return spinner;
    }

    public static JSpinner createTimeSpinnerLocal(int style) {
    	SpinnerDateModel model = new SpinnerDateModel();
    	// The bounds cover one day from the epoch; in GMT that is 00:00 to 23:59.
    	model.setStart(new Date(MIN_MS_IN_DAY));
    	model.setEnd(new Date(MAX_MS_IN_DAY));
     	
    	JSpinner spinner = new JSpinner(model);
    	setSpinnerEditable(spinner, false);
    	// The time pattern follows the default locale for the given DateFormat style constant, so
    	// 12-hour or 24-hour display depends on the locale.
    	DateFormat format = DateFormat.getTimeInstance(style);
    	format.setTimeZone(TimeZone.getTimeZone("GMT"));
    	setSpinnerFormat(spinner, format);

    	return spinner;
    }

    public static Calendar createGmtCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    public static int getSecondsHMS(JSpinner spinner) {
        // A new GMT calendar per call, so repeated calls share no state.
        Calendar GMT = createGmtCalendar();
        GMT.setTime((Date)spinner.getValue());
        // Resetting year and day of year to the epoch day keeps only the time of day, so the
        // milliseconds below count from midnight.
        GMT.set(Calendar.YEAR, 1970);
        GMT.set(Calendar.DAY_OF_YEAR, 1);
        
        // The cast applies to the millisecond value, which for one day is at most 86,399,999 and
        // fits in an int; 01:30:15 gives 5415 seconds.
        return (int)GMT.getTimeInMillis() / 1000;
    }
    
    public static void setSecondsHMS(JSpinner spinner, int seconds) {
        Calendar GMT = createGmtCalendar();
        // seconds * 1000 is computed as an int; for times of day, up to 86,399 seconds, the
        // product stays within range.
        GMT.setTimeInMillis(seconds * 1000);
        spinner.setValue(GMT.getTime());
    }
    
    public static int getSecondsHM(JSpinner spinner) {
        Calendar GMT = createGmtCalendar();
        GMT.setTime((Date)spinner.getValue());
        GMT.set(Calendar.YEAR, 1970);
        GMT.set(Calendar.DAY_OF_YEAR, 1);
        // Seconds are cleared, so the result is always a whole number of minutes: 01:30:45 gives
        // 5400.
        GMT.set(Calendar.SECOND, 0);
        
        return (int)GMT.getTimeInMillis() / 1000;
    }

    public static void setSecondsMS(JSpinner spinner, int seconds) {
        Calendar GMT = createGmtCalendar();
        // The calendar starts at the current instant, so only minute and second are replaced;
        // hours, date and milliseconds keep the current values. 125 seconds sets minute 2 and
        // second 5; minutes above 59 roll into the hour.
        GMT.set(Calendar.MINUTE, seconds / 60);
        GMT.set(Calendar.SECOND, seconds % 60);
        spinner.setValue(GMT.getTime());
    }

    public static int getSecondsMS(JSpinner spinner) {
        Calendar GMT = createGmtCalendar();
        GMT.setTime((Date)spinner.getValue());
        // Reads only minute and second, so 01:02:05 gives 125 and values of an hour or more do not
        // round-trip through setSecondsMS.
        return GMT.get(Calendar.MINUTE) * 60 + GMT.get(Calendar.SECOND);
    }
    
    public static long getDayTime(JSpinner spinner) {
    	long ms = ((Date)spinner.getValue()).getTime();
    	
    	// Adds one day before the modulo so instants up to a day before the epoch map into 0 to
    	// 86,399,999: -3,600,000 ms gives 82,800,000, which is 23:00 UTC.
    	return (ms + 24*3600*1000) % (24*3600*1000);
    }

	public static void setCalendarFieldAdjustedWhenFocusIsGained(final JSpinner spinner, final int calendarField) {
		// Requires a DefaultEditor, as setSpinnerEditable does.
		JFormattedTextField ftf = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
		ftf.addFocusListener(
			new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// The selection is deferred until after the focus event has been fully
					// processed.
					SwingUtilities.invokeLater(
						new Runnable() {
							@Override
							public void run() {
								UIUtils.select(spinner, calendarField);
							}
						}
					);
				}
			}
		);

		// Applies the selection once immediately so the field is already marked before it first
		// gains focus.
		UIUtils.select(spinner, calendarField);
	}

	private static void select(JSpinner spinner, int calendarField) {
		JComponent editor = spinner.getEditor();
		
		// Only date editors are handled; for other editors nothing is selected.
		if (editor instanceof JSpinner.DateEditor) {
			JSpinner.DateEditor dateEditor = (JSpinner.DateEditor)editor;
			JFormattedTextField ftf = dateEditor.getTextField();
			Format format = dateEditor.getFormat();
			Object value;
			
			if ((format != null) && ((value = spinner.getValue()) != null)) {
				// Converts the Calendar constant to the matching formatter attribute; a field
				// without a mapping gives null and nothing is selected.
				DateFormat.Field field = DateFormat.Field.ofCalendarField(calendarField);

				if (field != null) {
					try {
						// Formatting the current value into an attributed iterator reveals which
						// character range each date field occupies.
						AttributedCharacterIterator iterator = format.formatToCharacterIterator(value);

						// The same calendar field can appear under a different attribute: for
						// example Calendar.HOUR maps to HOUR0, but a pattern using "h" marks its
						// hours as HOUR1, so that attribute is tried next.
						if(!select(ftf, iterator, field)) {
							if (field == DateFormat.Field.HOUR0) {
								select(ftf, iterator, DateFormat.Field.HOUR1);
							}
						}
					} catch (IllegalArgumentException arg) {
					}
				}
			}
		}
	}

	private static boolean select(
		JFormattedTextField ftf, AttributedCharacterIterator iterator, DateFormat.Field field) 
	{
		// Upper limit for the selection, so a range computed from the freshly formatted value is
		// never applied beyond the field's current text.
		int max = ftf.getDocument().getLength();

		for (iterator.first(); ; ) {
			Map<AttributedCharacterIterator.Attribute, Object> attrs = iterator.getAttributes();
			
			if (attrs != null) {
				// The first character carrying the attribute is found; its run start and limit
				// give the field's full character range.
				if (attrs.containsKey(field)) {
					int start = iterator.getRunStart(field);
					int end = iterator.getRunLimit(field);
					
					// Out-of-range positions are skipped, but the method still reports that the
					// field was found.
					if (start != -1 && end != -1 && start <= max && end <= max) { 
						ftf.select(start, end);
					}
					
					// True means the attribute appears in the formatted text, not necessarily that
					// a selection was made.
					return true;
				}
			}
		
			if (iterator.next() == CharacterIterator.DONE) break;			
		}
			
		return false;
	}

    /**
     * Creates a non-editable integer spinner limited by <code>min</code> and <code>max</code>.
     */
    public static JSpinner createIntegerSpinner(int min, int max) {
        // The model keeps its default value 0 and step 1, and setting minimum and maximum does not
        // move that value into the new range.
        SpinnerNumberModel numberModel = new SpinnerNumberModel();
        numberModel.setMinimum(Integer.valueOf(min));
        numberModel.setMaximum(Integer.valueOf(max));

        JSpinner spinner = new JSpinner(numberModel);
        setSpinnerEditable(spinner, false);
        return spinner;
    }

    public static void setInteger(JSpinner spinner, int value) {
        spinner.setValue(Integer.valueOf(value));
    }

    public static int getInteger(JSpinner spinner) {
        // Assumes the spinner's model holds Integer values, as createIntegerSpinner's does; other
        // value types throw ClassCastException.
        return ((Integer)spinner.getValue()).intValue();
    }

    /**
     * Creates the JFormattedTextField allowing to enter int in the form MM:SS and converting them
     * to Date instance in GMT time zone.
     */
    public static JFormattedTextField createGmtDateTextField_MIN_SEC() {
        // Parsing uses a GMT calendar, so entered minutes and seconds become a Date whose time
        // since the epoch equals the duration.
        SimpleDateFormat format = new SimpleDateFormat(UserFormatConstants.DEFAULT_MIN_SEC_FORMAT);
        format.setCalendar(UIUtils.createGmtCalendar());
        return new JFormattedTextField(format);
    }

    /**
     * Creates an instance of Date corresponding to the <code>duration</code> in GMT timezone.
     *
     * @param duration value of the duration expresses in milliseconds.
     */
    public static Date getGmtDate(long duration) {
        Calendar GMT = createGmtCalendar();
        // The duration is truncated to whole seconds: 125,500 ms becomes 125.
        int seconds = (int)(duration/1000);
        // Only minute and second are set on a calendar started at the current instant, so hour,
        // date and milliseconds come from the current time; 125 seconds sets minute 2 and second
        // 5.
        GMT.set(Calendar.MINUTE, seconds/60);
        GMT.set(Calendar.SECOND, seconds%60);
        return GMT.getTime();
    }

    /**
     * Sets to a given check box a reference at the component. According to this check box selection
     * state its component will enable/disable.
     */
    public static void setCheckBoxToComponent(final JCheckBox cb, final Component comp) {
        // Reacts only to action events such as clicks and doClick, not to setSelected calls, and
        // does not sync the component's initial state; the caller does that.
        cb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comp.setEnabled(cb.isSelected());
            }
        });
    }

    public static void addSeparator(GridBagLayout gridBag, GridBagConstraints constraints, JPanel addSeparatorTo) {
        // The caller's constraints are changed and stay at horizontal fill after the call.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        JSeparator separator = new JSeparator();
        gridBag.setConstraints(separator, constraints);
        addSeparatorTo.add(separator);
    }

    public static void addSeparator(Container addSeparatorTo, GridBagConstraints constraints) {
        constraints.fill = GridBagConstraints.HORIZONTAL;
        JSeparator separator = new JSeparator();
        addSeparatorTo.add(separator, constraints);
    }

    public static JSeparator createUnborderedSeparator(){
        JSeparator separator = new JSeparator();
        // A plain BasicSeparatorUI replaces the look and feel's separator painting.
        separator.setUI(new BasicSeparatorUI());
        return separator;
    }
 
    public static void createDialogHeader(GridBagLayout gridBag, GridBagConstraints constraints, JPanel generalPanel, Icon headerIcon, String headerText) {
        JLabel descriptionLabel;

        // The header label occupies row 0 across two columns, aligned west, with its icon 10
        // pixels from the text.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.gridwidth = 2;
        constraints.insets = UIConstants.INSETS;
        constraints.anchor = GridBagConstraints.WEST; 
        constraints.fill = GridBagConstraints.NONE;
        descriptionLabel = new JLabel(headerText);
        descriptionLabel.setIcon(headerIcon);
        descriptionLabel.setIconTextGap(10);
        gridBag.setConstraints(descriptionLabel, constraints);
        generalPanel.add(descriptionLabel);

        // The separator goes on the next row; afterwards the constraints stay at row 1, two
        // columns wide and filling horizontally, so the caller has to advance gridy before adding
        // more.
        constraints.gridx = 0;
        constraints.gridy++;
        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        // Add horizontal separator
        addSeparator(gridBag, constraints, generalPanel);
    }

    public static void addLabelToDialog(GridBagLayout gridBag, GridBagConstraints constraints, JPanel panel, JLabel label) {
        gridBag.setConstraints(label, constraints);
        panel.add(label);
    }

    public static void addTextFieldToDialog(GridBagLayout gridBag, GridBagConstraints constraints, JPanel panel, JTextField field) {
        // Fields added through this helper are 25 columns wide and read-only.
        field.setColumns(25);
        field.setEditable(false);
        gridBag.setConstraints(field, constraints);
        panel.add(field);
    }

    public static void addAcceleratorForButton(AbstractButton button, KeyStroke keyStroke) {
		ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// The source is cast to JButton, so this accelerator only works for JButton
				// instances even though the parameter accepts any AbstractButton; other types
				// throw ClassCastException on the key press.
				JButton button = (JButton)e.getSource();
				button.doClick();
			}
		};

        // Active whenever the button's window has focus, regardless of which component inside it
        // has focus.
        button.registerKeyboardAction(listener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void addAcceleratorForComponent(JComponent component, Action action, KeyStroke keyStroke, int condition) {
        // The keystroke's string form is the action key, so registering the same keystroke again
        // on this component replaces the earlier action.
        String actionName = keyStroke.toString();
        component.getInputMap(condition).put(keyStroke, actionName);
        component.getActionMap().put(actionName, action);
    }

    /**
     * Justifies size of the specified components. To this end, it finds the biggest width and height of the
     * specified components and then sets found sizes to the all components.
     * @param components to justify sizes
     */
    public static void justifyComponentsDimensions(Component... components) {
        // Takes the largest preferred width and the largest preferred height separately: 80x25 and
        // 100x22 both become 100x25.
        int maxw = 0;
        int maxh = 0;

        for(Component component:components) {
            Dimension d = component.getPreferredSize();
            int w = d.width;
            int h = d.height;
            if (w > maxw)
                maxw = w;
            if (h > maxh)
                maxh = h;
        }

        Dimension d = new Dimension(maxw, maxh);
        for(Component component:components) {
            // Both preferred and minimum sizes are set; the maximum is left alone.
            component.setPreferredSize(d);
            component.setMinimumSize(d);
        }
    }

    public static void makePreferredWidthAtLeast(Component component, int minPreferredWidth) {
    	Dimension preferredSize = component.getPreferredSize();
    	// Setting the preferred size fixes it, so the component no longer recomputes it when its
    	// content changes.
    	preferredSize.width = Math.max(preferredSize.width, minPreferredWidth);
    	component.setPreferredSize(preferredSize);
    }

    public static void makePreferredWidthLess(Component component, int minPreferredWidth) {
    	Dimension preferredSize = component.getPreferredSize();
    	// The argument acts as an upper bound: wider components are narrowed to it and narrower
    	// ones are unchanged.
    	preferredSize.width = Math.min(preferredSize.width, minPreferredWidth);
    	component.setPreferredSize(preferredSize);
    }

    public static void makePreferredHeightAtLeast(Component component, int minPreferredHeight) {
    	Dimension preferredSize = component.getPreferredSize();
    	preferredSize.height = Math.max(preferredSize.height, minPreferredHeight);
    	component.setPreferredSize(preferredSize);
    }

    public static void makePreferredSizeAtLeast(Component component, int minPreferredWidth, int minPreferredHeight) {
    	Dimension preferredSize = component.getPreferredSize();
    	preferredSize.width = Math.max(preferredSize.width, minPreferredWidth);
    	preferredSize.height = Math.max(preferredSize.height, minPreferredHeight);
    	component.setPreferredSize(preferredSize);
    }

    public static boolean showTextInputPane(Component parent, String title, String description, JTextArea text) {
        // Forces a 4-row, 35-column wrapped text area before showing it in a standard OK/Cancel
        // dialog.
        text.setRows(4);
        text.setColumns(35);
        tuneTextArea(text);
        JScrollPane textScroll = new JScrollPane(text);

        Object[] msg = {description, textScroll};

        boolean ok = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
        // OK with blank text, as judged by StrUtils.isBlank, shows a warning and returns false,
        // the same result as Cancel; the text area keeps its content for another try.
        if(ok && StrUtils.isBlank(text.getText())) {
            Five9OptionPane.showWarningDialog(parent, MessageConstants.MSG_NO_TEXT_ENTERED, true);
            return false;
        } else
            return ok;
    }

    public static void showWindowAnyway(Frame frame) {
        // Only the iconified bit is cleared and any other state bits such as maximized are kept,
        // then the frame is shown and raised.
        int state = frame.getExtendedState();
        if ((state & Frame.ICONIFIED) != 0) {
            // XOR here always clears the bit, because the branch only runs when the bit is set.
            state ^= Frame.ICONIFIED;
            frame.setExtendedState(state);
        }
        frame.setVisible(true);
        frame.toFront();
    }

    public static void activateApplication(Window mainWindow) {
        // Raises the main window only when no window of this application currently has focus.
        if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == null) {
            mainWindow.toFront();
        }
    }

    public static void clearPopups(Window window) {
        // Disposes every window owned by this one, such as open popups and dialogs.
        for(Window ownedWindow: window.getOwnedWindows()) {
            ownedWindow.dispose();
        }
    }

    public static void exportCSV(Collection<Integer> validColumns, TableModel tableModel, File exportTo,
                                 Component parent, boolean openViewer) throws IOException {
        // The file is created or truncated at once, before any data is written.
        FileOutputStream fos = new FileOutputStream(exportTo);
        PrintWriter pw = new PrintWriter(fos);
        // Vector capacity: the number of chosen columns, or all columns when validColumns is null.
        int capacity = (validColumns == null) ? tableModel.getColumnCount() : validColumns.size();
        CSVParser csvp = new CSVParser();
        Five9ProgressMonitor pm = new Five9ProgressMonitor(parent,
                MessageFormat.format(MessageConstants.MSG_EXPORTING_TO, exportTo),
                MessageConstants.MSG_WRITING_COLUMN, 0, tableModel.getRowCount());

        try {
            // The header row holds the column names in the order validColumns iterates, which is
            // also the order of the data columns below.
            Vector<String> row = new Vector<String>(capacity);
            if (validColumns != null) {
                for (Integer integer : validColumns) {
                    row.add(tableModel.getColumnName(integer));
                }
            } else {
                for (int i=0; i < tableModel.getColumnCount(); i++) {
                	row.add(tableModel.getColumnName(i));
                }
            }
            // The CSVParser writes each vector as one line of the file.
            csvp.writeCSVRow(row, pw);
            pm.setProgress(0);
            int recordsExported = 0;
            for (int i=0; i< tableModel.getRowCount(); i++) {
                // Cancelling stops the export: the finally block closes the file with the rows
                // written so far, and no message or viewer appears.
                if(pm.isCanceled()) return;
                Vector<Object> valueRow = new Vector<Object>(capacity);
                if (validColumns != null) {
                    for (Integer element : validColumns) {
                    	valueRow.add(tableModel.getValueAt(i, element));
                    }
                } else {
                    for (int y=0; y < tableModel.getColumnCount(); y++) {
                    	valueRow.add(tableModel.getValueAt(i, y));
                    }
                }
                csvp.writeCSVRow(valueRow, pw);
                // Progress counts the rows written so far, so the monitor reaches the full row
                // count after the last one.
                pm.setProgress(recordsExported = (i + 1));
                pm.setNote(recordsExported + MessageConstants.MSG_RECORD_EXPORTED);
            }
            // Closed before the confirmation so the file is complete before the viewer opens it;
            // closing again in finally has no further effect.
            pw.close();
            Five9OptionPane.showMessageDialog(parent,
                    MessageFormat.format(MessageConstants.MSG_EXPORTED_RECORD, String.valueOf(recordsExported), exportTo));
            // The system viewer is opened only when asked for and at least one data row was
            // written.
            if(openViewer && recordsExported > 0) {
                Desktop.getDesktop().open(exportTo);
            }
        }
        finally {
            // The monitor is closed on every exit path, including cancellation and write errors.
            pm.close();
            pw.close();
        }
    }
    
	/**
	 * Export dialog that remembers which table model and target file belong to it and runs the CSV
	 * export when the Export button is pressed.
	 */
	private static final class MyExportDialog extends ExportDialog {
		private final boolean viewer;
		private final DefaultTableModel colModel;
		private final TableModel tableModel;
		private final File to;
		private final Component parent;

		private MyExportDialog(Frame owner, Component c, boolean viewer, DefaultTableModel colModel, TableModel tableModel, File to, Component parent) { 
            super(owner, c);
            this.viewer = viewer;
            this.colModel = colModel;
            this.tableModel = tableModel;
            this.to = to;
            this.parent = parent;
        }
        
		private MyExportDialog(Dialog owner, Component c, boolean viewer, DefaultTableModel colModel, TableModel tableModel, File to, Component parent) { 
            super(owner, c);
            this.viewer = viewer;
            this.colModel = colModel;
            this.tableModel = tableModel;
            this.to = to;
            this.parent = parent;
        }
        
        @Override
        void export() {
            // The dialog closes before the export starts, so progress and result messages appear
            // without it.
            dispose();
            // Keys are consecutive counters, so the sorted map's values follow the order of rows
            // in the column table, which the user may have rearranged; if the rows are arranged as
            // model columns 2 then 0, column 2 is exported first.
            TreeMap<Integer, Integer> validColMap = new TreeMap<Integer, Integer>();
            for (int i=0; i < colModel.getRowCount(); i++) {
                boolean b = (Boolean)colModel.getValueAt(i, 0);
                if (b) {
                    Integer exportIndex = new Integer(validColMap.size());
                    // Column 2 of the row holds the column's original model index, which stays
                    // correct even after rows are moved.
                    validColMap.put(exportIndex, (Integer)colModel.getValueAt(i, 2));
                }
            }
            // Nothing is exported when no column is checked.
            if(!validColMap.isEmpty()) {
                try {
                    exportCSV(validColMap.values(), tableModel, to, parent, viewer);
                } catch(Exception e) {
                    // Any export failure, including I/O errors, is shown through displayError
                    // instead of being thrown.
                    displayError(parent, com.syratec.constants.client.UIConstants.UI_EXPORTDATA, e, false);
                }
            }
        }
	}
	
    /**
     * Non-modal dialog holding a content component above an Export and Cancel row; Export calls
     * export(), which subclasses override.
     */
    static class ExportDialog extends JDialog {
        JButton defaultButton = null;
        
        ExportDialog(Frame owner, Component c){
            super(owner);
            init(owner, c);
        }

		ExportDialog(Dialog owner, Component c){
            super(owner);
            init(owner, c);
        }
        
		/**
		 * Runs from the superclass constructor, before a subclass's own fields are assigned, so it
		 * must not rely on subclass state.
		 */
		void init(Component owner, Component c) {
            setTitle(com.syratec.constants.client.UIConstants.UI_EXPORT_DATA);
            // Non-modal, so showing it does not block the caller.
            setModal(false);
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(createEmptyDialogBorder());
            panel.add(c);
            panel.add(createButtonPanel(), BorderLayout.SOUTH);
            getContentPane().add(panel);
            pack();
            setLocationRelativeTo(owner);
        }

        /**
         * The default button is set on a later event-thread turn, after the dialog has been made
         * visible, so Enter then triggers Export.
         */
        public void setVisible(boolean b) {
            if (b) {
               SwingUtilities.invokeLater(new Runnable(){
                   public void run() {
                       getRootPane().setDefaultButton(defaultButton);
                   }
               });
            }
            super.setVisible(b);
        }

        JPanel createButtonPanel() {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            defaultButton = new JButton(com.syratec.constants.client.UIConstants.UI_EXPORT);
            defaultButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    export();
                }
            });
            panel.add(defaultButton);
            JButton button = new JButton(com.syratec.constants.client.UIConstants.UI_CANCEL);
            button.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            panel.add(button);
            return panel;
        }

        /**
         * Default export does nothing; only subclasses give the Export button an effect.
         */
        void export() { }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected static void loadTemplate(Component parent, JTable table, DefaultTableModel model) {
        //Load template
        JFileChooser fileChooser = new JFileChooser();
        // The chooser lists files whose names end in the template extension.
        fileChooser.setFileFilter(new RETFileFilter());
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            try{
                // The stream only resolves the classes listed in TEMPLATE_CLASSES, so a file
                // containing any other class is rejected with an error.
                ObjectInputStream ois = createTemplateInputStream(selectedFile);
                Map<String, Vector<?>> map = (Map)ois.readObject();
                ois.close();
                Vector cols = map.get(com.syratec.constants.client.UIConstants.UI_COLS);
                Vector data = map.get(com.syratec.constants.client.UIConstants.UI_DATA);
                // Replaces the whole table with the loaded rows and column names.
                model.setDataVector(data, cols);
                // The index column is hidden again because setDataVector rebuilds the table's
                // columns, which would show it.
                hideColumnInTable(com.syratec.constants.client.UIConstants.UI_INDEX, table);
                table.repaint();
                Five9OptionPane.showMessageDialog(parent, MessageFormat.format(MessageConstants.MSG_LOADED_TEMPL, selectedFile));
            } catch(Exception e) {
                displayError(parent, com.syratec.constants.client.nt.MessageConstants.MSG_LOADTEMP, e, false);
            }
        }
    }

    /**
     * Class names that a template file may contain: the Hashtable that saveTemplate writes, the
     * Vectors and the Object array inside a serialized Vector, and the cell types; Number is
     * included because it is Integer's superclass and is resolved along with it.
     */
    private static final List<String> TEMPLATE_CLASSES = Arrays.asList(
            "java.util.Hashtable", "java.util.Vector", "[Ljava.lang.Object;",
            "java.lang.String", "java.lang.Boolean", "java.lang.Integer", "java.lang.Number");

    private static ObjectInputStream createTemplateInputStream(File file) throws IOException {
        // Resolution happens for every class descriptor in the stream, superclasses included.
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Any other class name throws InvalidClassException before the class is resolved,
                // which aborts the read.
                if (!TEMPLATE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in template");
                }
                // Listed names are resolved through the standard loader lookup.
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Only values of the classes in TEMPLATE_CLASSES can later be read back by loadTemplate, so
     * the model must hold strings, booleans, integers and vectors of them.
     */
    protected static void saveTemplate(Component parent, DefaultTableModel model) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new RETFileFilter());
        if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            try {
                //Save template
                if (!selectedFile.toString().toLowerCase().endsWith(GenericConstants.CON_DOT_RET)) {
                    // The extension is appended when the chosen name lacks it; the check ignores
                    // case, so a name that already has the extension in upper case is kept.
                    selectedFile = new
                                File(selectedFile.toString() + GenericConstants.CON_DOT_RET);
                }
                // An existing file of that name is overwritten without asking.
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(selectedFile));
                Hashtable<String, Object> hash = new Hashtable<String, Object>();
                Vector<String> cols = new Vector<String>();
                for (int i=0; i < model.getColumnCount(); i++) {
                    cols.add(model.getColumnName(i));
                }
                hash.put(com.syratec.constants.client.UIConstants.UI_COLS, cols);
                // The model's own data vector is serialized, so the template stores the rows as
                // currently shown, including their order and check states.
                hash.put(com.syratec.constants.client.UIConstants.UI_DATA, model.getDataVector());
                // One Hashtable holds both the column names and the row data under the UI_COLS and
                // UI_DATA keys that loadTemplate reads.
                oos.writeObject(hash);
                oos.flush();
                oos.close();
                Five9OptionPane.showMessageDialog(parent,
                    MessageFormat.format(MessageConstants.MSG_SAVE, selectedFile));
            } catch(Exception e) {
                displayError(parent, com.syratec.constants.client.nt.MessageConstants.MSG_SAVE_TEMPL, e, false);
            }
        }
    }

    /**
     * File chooser filter for template files with a fixed description.
     */
    static class RETFileFilter extends FileFilter {
        public boolean accept(File pathname) {
            // Matching ignores case by lower-casing the whole path before the suffix check.
            return pathname.toString().toLowerCase().endsWith(GenericConstants.CON_DOT_RET);
        }

        public String getDescription() {
            return com.syratec.constants.client.UIConstants.UI_REPORT_TEMP;
        }
    }

    /**
     * Callback that can veto the number of selected columns before the selection dialog saves.
     */
    @FunctionalInterface
    public interface SelectedColumnsChecker {
    	/**
    	 * Throwing rejects the selection; the exception message is shown to the user and the
    	 * dialog stays open.
    	 */
    	void checkColumnCount(long columnCount) throws ExtraSelectColumnsException;
    }
    
    /**
     * Checked exception carrying the message shown when too many columns are selected.
     */
    public static class ExtraSelectColumnsException extends Exception {
		public ExtraSelectColumnsException(String message) {
			super(message);
		}
    }

    @SuppressWarnings("unchecked")
	public static Vector<String> selectColumns(Dialog parent, String title, List<String> columns, SelectedColumnsChecker columnsChecker) {
		// createNewValue returns the checked column names in table order, or null, which becomes
		// an empty vector.
		List<String> result = new SelectColumnsDialog(parent, title, columns, columnsChecker).createNewValue();
		// A new Vector is always returned, never null.
		return result == null ? new Vector<String>() : new Vector<String>(result);
    }
    
	/**
	 * Dialog model whose table has one row per column: a check box, the column name and the
	 * original index.
	 */
	private static class SelectColsDialogModel extends AbstractValueDialogModel<List<String>> {
		/**
		 * Only the check box column can be edited, and reporting Boolean as its class makes the
		 * table render and edit it as a check box.
		 */
		private final DefaultTableModel colModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int col) {
				return col == 0;
			}

			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : super.getColumnClass(column);
			}
		};

		public DefaultTableModel getTableModel() {
			return colModel;
		}

		protected SelectColsDialogModel(List<String> columns) {
			super(columns);

			colModel.addColumn(com.syratec.constants.client.UIConstants.UI_EXPORT);
			colModel.addColumn(com.syratec.constants.client.UIConstants.UI_COLUMN_NAME);
			colModel.addColumn(com.syratec.constants.client.UIConstants.UI_INDEX);

			// Every column starts checked, and its position in the incoming list is recorded as
			// its index.
			for (int i=0; i < columns.size(); i++) {
				colModel.addRow(new Object[] {Boolean.TRUE, columns.get(i), new Integer(i)});
			}
		}

		@Override
		protected List<String> createNewValue() throws ModelException {
			// Builds the result from the rows in their current order, so moving rows up or down
			// reorders the returned names.
			int count = colModel.getRowCount();
			List<String> list = new ArrayList<String>(count);
			
			for (int i=0; i < count; i++) {
				// Only checked rows are included; the name comes from column 1.
				if ((Boolean)colModel.getValueAt(i, 0)) {
					list.add((String)colModel.getValueAt(i, 1));
				}
			}
			
			return list;
		}
	}

	/**
	 * Column selection dialog that runs the checker on the number of checked rows before saving.
	 */
	private static class SelectColumnsDialog extends AbstractValueDialog<List<String>, SelectColsDialogModel> {
		UIUtils.SelectedColumnsChecker columnsChecker;

		public SelectColumnsDialog(Dialog parent, String title, List<String> columns, SelectedColumnsChecker columnsChecker) {
			super(parent, title, new SelectColsDialogModel(columns));
			// init() runs after the checker is stored.
			this.columnsChecker = columnsChecker;
			init();

			// Minimum size is half the preferred width plus 42 pixels by twice the preferred
			// height; it is computed after init so the preferred size reflects the built contents.
			setMinimumSize(new Dimension(getPreferredSize().width / 2 + 42, getPreferredSize().height * 2));
			setLocationRelativeTo(getParent());
		}

		@Override
		protected UIController getButtonController() {
			// Save first passes the checked count to the checker; saving continues only when no
			// exception is thrown.
			return new Five9Dialog2.Five9DlgUIController() {
				@Override
				protected boolean save() {
					try {
						// A null checker would throw NullPointerException when Save is pressed, so
						// callers must supply one.
						columnsChecker.checkColumnCount(getSelectedColumnsCount(SelectColumnsDialog.this.getModel().getTableModel()));
						return SelectColumnsDialog.this.saveDialog();
					} catch (ExtraSelectColumnsException e) {
						// The checker's message appears as a warning and false keeps the dialog
						// open.
						Five9OptionPane.showWarningDialog(SelectColumnsDialog.this, e.getMessage());
						return false;
					}
				}
			};
		}

		/**
		 * Counts rows whose check box in column 0 is true.
		 */
		private static long getSelectedColumnsCount(DefaultTableModel tableModel) {
			return IntStream.range(0, tableModel.getRowCount()).filter(i -> (Boolean) tableModel.getValueAt(i, 0)).count();
		}

		@Override
		protected JPanel createContentsPanel() {	    
			final DefaultTableModel tableModel = getModel().getTableModel();
			final JTable table = new Five9Table(tableModel);
			// A small 100x100 viewport size keeps the table from setting the dialog's preferred
			// size; the minimum size set later enlarges it.
			table.setPreferredScrollableViewportSize(new Dimension(100, 100));
			table.getColumnModel().getColumn(0).setPreferredWidth(50);
			table.getColumnModel().getColumn(1).setPreferredWidth(200);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Blocks drag and clipboard transfer out of the table.
			table.setTransferHandler(DUMMY_TRANSFER_HANDLER);
			// The index column stays in the model so createNewValue and the templates keep it, but
			// it is hidden from view.
			UIUtils.hideColumnInTable(com.syratec.constants.client.UIConstants.UI_INDEX, table);

			// Up and down move the selected rows in this dialog's model, which changes the order
			// of the result.
			UIAction upAction = new UIAction("CMD_UP", com.syratec.constants.client.UIConstants.UI_UP) {
				public void actionPerformed(ActionEvent e) {
					UIUtils.moveSelectedTableValuesUp(table, tableModel);
				}
			};

			UIAction downAction = new UIAction("CMD_DOWN", com.syratec.constants.client.UIConstants.UI_DOWN) {
				public void actionPerformed(ActionEvent e) {
					UIUtils.moveSelectedTableValuesDown(table, tableModel);
				}
			};

			// Templates are loaded into and saved from the same table model, so a template
			// restores both order and check states.
			UIAction loadAction = new UIAction("CMD_LOAD_TMPL", com.syratec.constants.client.UIConstants.UI_LOAD_TEMPL) {
				public void actionPerformed(ActionEvent e) {
					UIUtils.loadTemplate(SelectColumnsDialog.this, table, tableModel);
				}
			};

			UIAction saveAction = new UIAction("CMD_SAVE_TMPL", com.syratec.constants.client.UIConstants.UI_SAVE_TEMPL) {
				public void actionPerformed(ActionEvent e) {
					UIUtils.saveTemplate(SelectColumnsDialog.this, tableModel);
				}
			};

			// The panel shows the table with the four actions as its controls.
			return new ActionableTablePanel(com.syratec.constants.client.UIConstants.UI_SELECT_ARRANGE, table, upAction, downAction, loadAction, saveAction);
		}

		/**
		 * No exception handlers are supplied to the dialog framework.
		 */
		protected ExceptionHandler[] getHandlers() {return null;}

		/**
		 * Nothing needs refreshing when the model changes; the table reads the model directly.
		 */
		protected void update() {}
	}

	/**
	 * Builds a column-selection table from the model's columns, then opens a non-modal export
	 * dialog, so the method returns right after showing it and the export happens when Export is
	 * pressed.
	 */
	@Deprecated
    public static void exportTableModel(TableModel tableModel, File exportTo, Component parent, boolean openViewer) {
        final DefaultTableModel colModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int col) {
                return col==0?true:false;
            }
            public Class<?> getColumnClass(int column) {
                if (column == 0) {
                    return Boolean.class;
                } else
                    return super.getColumnClass(column);
            }
        };
        colModel.addColumn(com.syratec.constants.client.UIConstants.UI_EXPORT);
        colModel.addColumn(com.syratec.constants.client.UIConstants.UI_COLUMN_NAME);
        colModel.addColumn(com.syratec.constants.client.UIConstants.UI_INDEX);

        final JTable table = new Five9Table(colModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTransferHandler(DUMMY_TRANSFER_HANDLER);
        UIUtils.hideColumnInTable(com.syratec.constants.client.UIConstants.UI_INDEX, table);

        // One row per source column, all checked, each storing its original model index for the
        // later export.
        for (int i=0; i < tableModel.getColumnCount(); i++) {
            Object[] row = new Object[] {Boolean.TRUE, tableModel.getColumnName(i), new Integer(i)};
            colModel.addRow(row);
        }

        // Labels for the panel's buttons; they are also the action commands matched below.
        String[] btns = new String[] {
            com.syratec.constants.client.UIConstants.UI_UP, com.syratec.constants.client.UIConstants.UI_DOWN, null,
            com.syratec.constants.client.UIConstants.UI_LOAD_TEMPL, com.syratec.constants.client.UIConstants.UI_SAVE_TEMPL
        };
        // The panel reports button presses through its action listeners.
        ActionablePanel ap = new ActionablePanel(com.syratec.constants.client.UIConstants.UI_SELECT_ARRANGE, table, btns);
        ap.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Commands are compared against the button labels to pick the action.
                String cmd = e.getActionCommand();
                if (cmd.equals(com.syratec.constants.client.UIConstants.UI_UP)) {
                    UIUtils.moveSelectedTableValuesUp(table, colModel);
                } else if (cmd.equals(com.syratec.constants.client.UIConstants.UI_DOWN)) {
                    UIUtils.moveSelectedTableValuesDown(table, colModel);
                } else if (cmd.equals(com.syratec.constants.client.UIConstants.UI_LOAD_TEMPL)) {
                    loadTemplate(parent, table, colModel);
                } else if (cmd.equals(com.syratec.constants.client.UIConstants.UI_SAVE_TEMPL)) {
                    saveTemplate(parent, colModel);
                }
            }
        });

        ExportDialog ed = null; 
        // The parent must be a Frame or a Dialog; any other component throws ClassCastException
        // here.
        if(parent instanceof Frame) {
        	ed = new MyExportDialog((Frame)parent, ap, openViewer, colModel, tableModel, exportTo, parent);
        } else {
        	// Non-Frame parents are assumed to be dialogs.
        	ed = new MyExportDialog((Dialog)parent, ap, openViewer, colModel, tableModel, exportTo, parent);
        }
        
        // The dialog is shown non-modally and the method returns at once.
        ed.setVisible(true);
    }

    /**
     * Makes the label act like HTML is not allowed.
     * Useful for labels containing HTML code.
     */
    public static void makeNoHTML(JLabel label) {
        UIUtils.enableHTML(label, false);
    }

    /**
     * Enables/disables HTML for the JLabel.
     */
    public static void enableHTML(JLabel label, boolean enable) {
        // The "html.disable" client property, when true, makes the label show HTML markup as
        // literal text.
        label.putClientProperty("html.disable", Boolean.valueOf(!enable));
    }

    public static String makeBold(String str) {
        return str != null ? "<html><b>" + str + "</html></b>" : null;
    }

    public static void updateLessMoreTitle(JButton button, boolean visible) {
        // True shows the "less" label and false the "more" label.
        button.setText(visible ? Strings.LABEL_LESS : Strings.LABEL_MORE);
    }

    /**
     * Walks up the parent chain to the first Frame or Dialog; other window types are passed over
     * and null is returned when none is found.
     */
    public static Window getWindowForComponent(Component parentComponent) {
        if (parentComponent == null)
            return null;
        // A Frame or Dialog argument is returned as-is.
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
            return (Window) parentComponent;
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Depth-first search for a button whose action equals the given one; a button's own children
     * are not searched.
     */
    public static AbstractButton getButton(Container container, Action action) {
        for(Component component : container.getComponents()) {
            if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) component;
                // Action comparison uses equals on the given action, so a null action throws
                // NullPointerException if any button is found.
                if (action.equals(button.getAction())) {
                    return button;
                }
            } else if(component instanceof Container) {
                // Non-button containers are searched recursively, and the first match found in one
                // is returned.
                Container cont = (Container)component;
                AbstractButton button = getButton(cont, action);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
    
    /**
     * Finds a public constructor whose first parameter is Frame or Dialog, chosen by the owner
     * window's type, followed by the runtime classes of params. Because the lookup uses exact
     * classes, constructors declaring a superclass, interface or primitive type are not found, and
     * a null param throws NullPointerException.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T extends JDialog> T createDialog(Component parentComponent,
            Class<T> cls, Object... params) {
    	// When no window is found, Dialog.class is used as the first parameter type and null is
    	// passed as the owner.
    	Window window = getWindowForComponent(parentComponent);
        ArrayList<Class> paramClasses = new ArrayList<Class>();
        ArrayList<Object> paramsList = new ArrayList<Object>();
        try {
            if(window instanceof Frame)
                paramClasses.add(Frame.class);
            else
                paramClasses.add(Dialog.class);
            // Each argument's runtime class becomes a parameter type, in the order given.
            for(Object object: params) {
                paramClasses.add(object.getClass());
            }
            paramsList.add(window);
            paramsList.addAll(Arrays.asList(params));

            // Both the parameter types and the argument values are in the same order, with the
            // owner first.
            Constructor<T> constructor = cls.getConstructor(paramClasses.toArray(new Class[paramClasses.size()]));
            return constructor.newInstance(paramsList.toArray(new Object[paramsList.size()]));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Every reflection failure is printed and null returned, so callers have to check for
        // null.
        return null;
    }

    /**
     * The combo box shows the getter's text for each item while keeping the look and feel's own
     * renderer for colours and selection.
     */
    public static <E> JComboBox<E> createComboBox(E[] values, final Getter<E, String> displayString) {
        JComboBox<E> comboBox = new JComboBox<E>(values);
        // The look and feel's renderer is kept and called first; its component is assumed to be a
        // JLabel.
        final ListCellRenderer<? super E> defaultRenderer = comboBox.getRenderer();
        comboBox.setRenderer(new ListCellRenderer<E>() {
			public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
				// The default renderer prepares the colours and selection state; only the text is
				// replaced with the getter's result.
				Component c = defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				((JLabel)c).setText(displayString.get(value));
				return c;
			}
		});
        // At least 22 pixels high, whatever the renderer reports.
        makePreferredHeightAtLeast(comboBox, 22);
        return comboBox;
    }
    
    public static <E> JComboBox<E> createComboBox(Collection<E> values, final Getter<E, String> displayString) {
    	@SuppressWarnings("unchecked")
		E[] array = (E[])values.toArray();
        return createComboBox(array, displayString);
    }

    public static JComboBox createTimeZoneCombo() {
    	return createTimeZoneCombo(false);
    }
    
    /**
     * Optionally puts a null "default" entry first, then every available zone sorted by its offset
     * at one fixed instant captured at the start.
     */
    public static JComboBox createTimeZoneCombo(boolean defaultAvailable) {
        final long now = System.currentTimeMillis();
    	List<TimeZone> tzs = new ArrayList<TimeZone>();
    	
    	if(defaultAvailable) {
    		// The null entry stands for the default choice and is rendered with TEXT_DEFAULT.
    		tzs.add(null);
    	}
    	
        for (String id : TimeZone.getAvailableIDs()) {
            tzs.add(TimeZone.getTimeZone(id));
        }
        
        // The sort is stable, so zones with equal offsets stay in the order the IDs were reported.
        Collections.sort(tzs,
            new Comparator<TimeZone>() {
        		public int compare(TimeZone tz1, TimeZone tz2) {
                    // Null sorts before every zone; other zones compare by their current offset
                    // including daylight saving.
                    return tz1 == null ? -1 : tz2 == null ? 1 : tz1.getOffset(now) - tz2.getOffset(now);
        		}
            });

        JComboBox result = new JComboBox(tzs.toArray());
        result.setRenderer(new BasicComboBoxRenderer(){
            private static final long serialVersionUID = 1L;

			@Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,	boolean cellHasFocus)
            {
                TimeZone tz = (TimeZone)value;
                // Non-null entries are rendered as "(GMT±HH:MM) ID, short name".
                String tzStr = (tz == null) ? Strings.TEXT_DEFAULT : getTimeZoneString(tz);
                return super.getListCellRendererComponent(list, tzStr, index, isSelected, cellHasFocus);
            }
            
        });
        
        return result;
    }
    
    /**
     * Shows a zone's offset at the current instant, including daylight saving, with its ID and its
     * short display name for whether daylight saving is in effect now.
     */
    public static final String getTimeZoneString(TimeZone tz) {
        final long now = System.currentTimeMillis();
    	Date nowDate = new Date(now);
    	boolean dst = tz.inDaylightTime(nowDate);
    	int offset = tz.getOffset(now);

        // Integer division truncates toward zero, so -3:30 (-12,600,000 ms) gives -3 hours.
        int h =  offset / 3600000;
        // The absolute value keeps minutes positive: +5:30 (19,800,000 ms) gives 30, and -3:30
        // gives 30 as well.
        int m =  Math.abs(offset / 60000) % 60;

    	// %+03d always prints a sign and at least two digits, so 5 becomes "+05" and -3 becomes
    	// "-03".
    	return String.format("(GMT%+03d:%02d) %s, %s", 
    			h, 
    			m,
    			tz.getID(),
    			tz.getDisplayName(dst, TimeZone.SHORT));
    }
    
    /**
     * Creates JComboBox with list of language-country for current user's Locale. 
     * @param locales if null or empty, only the display locale is listed
     * @param displayLocale Locale the language and country names wille displayed by
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "serial" })
    public static JComboBox createLanguageCombo(List<Locale> locales, Locale displayLocale) {
    	// Without a display locale the default locale is used both for naming languages and as the
    	// only entry when the list is missing.
    	final Locale inLocale = (displayLocale == null) ? Locale.getDefault() : displayLocale;
    	final List<Locale> displayLocales;
    	
    	// The caller's list is used as-is and is sorted in place below.
    	if ((locales != null) && (!locales.isEmpty())) {
        	displayLocales = locales;    		
    	} else {
    		displayLocales = new ArrayList<Locale>();
        	displayLocales.add(inLocale);
    	}
    	
    	// Orders by display language name in inLocale followed by the country code; locales
    	// differing only in variant compare equal.
    	Comparator<Locale> localesComparator = new Comparator<Locale>() {
        	public int compare(Locale locale1, Locale locale2) {
        		String string1 = locale1.getDisplayLanguage(inLocale) + locale1.getCountry();
        		String string2 = locale2.getDisplayLanguage(inLocale) + locale2.getCountry();
        		
            	return string1.compareTo(string2);
        	}
        	
        };
        // Sorting changes the caller's list, which the combo box then keeps referring to.
        Collections.sort(displayLocales, localesComparator);

        // The combo box holds the sorted locales.
        JComboBox comboBox = new JComboBox(displayLocales.toArray(new Locale[displayLocales.size()])) {
        	@Override
			public void setSelectedItem(Object anObject) {
        		// Selection is by comparator rather than identity, so an equivalent Locale object
        		// selects the list's own instance; no match, or null, clears the selection.
        		if(anObject != null) {
        			for(Locale localeToSelect: displayLocales) {
        				if(localesComparator.compare((Locale)anObject, localeToSelect) == 0) {
        					super.setSelectedItem(localeToSelect);
        					return;
        				}
        			}
        		}
        		
        		// Clears the selection when nothing in the list matches.
        		super.setSelectedItem(null);
        	}
        };
        
        // A null item is shown as TEXT_DEFAULT.
        setComboBoxDisplayStringGetter(
        	comboBox, 
        	Strings.TEXT_DEFAULT,
        	new Getter<Locale, String>() {
        		public String get(Locale locale) {
        			String country = locale.getCountry();
        			
        			// Without a country only the language name appears; otherwise the country code
        			// follows in parentheses, as in "English (US)".
        			if (country == null || country.equals("")) {
        				return locale.getDisplayLanguage(inLocale);        				
        			} else {
        				return MessageFormat.format("{0} ({1})", locale.getDisplayLanguage(inLocale), country);
        			}
        		}
        	}
        );
           
        // The display locale is selected if it is in the list; otherwise nothing is selected.
        comboBox.setSelectedItem(inLocale);
        
        return comboBox;    
    }

    public static <TItem> void setComboBoxDisplayStringGetter(JComboBox comboBox, final Getter<TItem, String> getter) {
    	setComboBoxDisplayStringGetter(comboBox, null, getter);
    }

    public static <TItem> void setComboBoxDisplayStringGetter(JComboBox comboBox, String noSelectionDisplayString, final Getter<TItem, String> getter) {
        setComboBoxDisplayStringGetter(comboBox, noSelectionDisplayString, getter, null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static <TItem> void setComboBoxDisplayStringGetter(JComboBox comboBox, String noSelectionDisplayString, final Getter<TItem, String> getter, ImageIcon icon) {
        // The renderer and the keyboard selection manager are both built from the same getter.
        comboBox.setRenderer(new GettingComboBoxRenderer(noSelectionDisplayString, getter, icon));
        // Both the shown text and keyboard item lookup go through the getter.
        comboBox.setKeySelectionManager(new GettingKeySelectionManager(getter));
    }

    /**
     * Replaces the combo box model only when the items differ; an unchanged list keeps the
     * existing model and its selection.
     */
    public static <TItem> void setComboBoxItems(JComboBox comboBox, Collection<TItem> items) {
        boolean changed = false;

        // Different sizes always count as a change; equal sizes are compared item by item in
        // order.
        if (items.size() == comboBox.getItemCount()) {
            Iterator<TItem> iterator = items.iterator();
            int index = 0;
            
            while (iterator.hasNext()) {
            	TItem item1 = iterator.next();
            	Object item2 = comboBox.getItemAt(index);
            	
				// Null-safe equality: a null item equals only a null entry.
				if(item1 != null ? !item1.equals(item2) : item2 != null) {
                    changed = true;
                    break;
                }
                
                index++;
            }
        } else {
            changed = true;
        }
        
        // A new DefaultComboBoxModel selects the first item added, so after a change the selection
        // moves to the first item.
        if (changed) {
	        DefaultComboBoxModel model = new DefaultComboBoxModel();
	        
            for(TItem item : items) model.addElement(item);
            
            // The model is swapped as a whole rather than edited.
            comboBox.setModel(model);
        }
    }

    public static <TItem> void setComboBoxItemsSorted(JComboBox comboBox, Collection<TItem> items, Comparator<? super TItem> comparator) {
    	// Sorts a copy, so the caller's collection keeps its order.
    	Vector<TItem> itemsSorted = new Vector<TItem>(items);
    	Collections.sort(itemsSorted, comparator);

    	setComboBoxItems(comboBox, itemsSorted);
    }
    
    public static <TItem> void setComboBoxItemsSorted(JComboBox comboBox, Collection<String> items) {
    	// Case-insensitive order, so "apple" and "Banana" sort alphabetically regardless of case.
    	setComboBoxItemsSorted(comboBox, items, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Chooses whether labels are disabled along with the other components.
     */
    public enum EnableWithChildrenOption {SKIP_LABELS, INCLUDE_LABELS};

    public static void enableWithChildren(Component root, boolean enable) {
    	enableWithChildren(root, enable, EnableWithChildrenOption.SKIP_LABELS);
    }
    
    /**
     * Applies enable or disable to the root and all its descendants in any AWT container.
     */
    public static void enableWithChildren(Component root, boolean enable, EnableWithChildrenOption option) {
    	// With SKIP_LABELS, labels stay enabled when disabling so their text keeps normal
    	// colouring; with INCLUDE_LABELS they are disabled too.
    	root.setEnabled(enable || ((option == EnableWithChildrenOption.SKIP_LABELS) && (root instanceof JLabel)));
		
		// Every Container is descended into, not only Swing components.
		if(root instanceof Container) {
			Container container = (Container)root;
			int childComponentCount = container.getComponentCount(); 
			
			for(int i = 0; i < childComponentCount; i++) {
				enableWithChildren(container.getComponent(i), enable, option);
			}
		}
	}

    
    /**
     * Recursively sets tool tip text to the given component and all of its child components.
     */
    public static final void setToolTipTextWithChildren(JComponent root, String text) {
    	// Sets the same tooltip on the root and every Swing descendant.
    	root.setToolTipText(text);
    	
		for(int i = 0; i < root.getComponentCount(); i++) {
			Component c = root.getComponent(i);
			
			// Children that are not Swing components are skipped together with their subtrees.
			if(c instanceof JComponent) {
				setToolTipTextWithChildren((JComponent)c, text);
			}
		}
    }

    /**
     * Uncontrol scroll pane (makes it insensitive for mouse wheeling)
     * @param scrollPane to make uncontrol
     * @param enable
     */
    public static void setScrollPaneEnabled(JScrollPane scrollPane, boolean enable) {
        scrollPane.getHorizontalScrollBar().setEnabled(enable);
        scrollPane.getVerticalScrollBar().setEnabled(enable);
        scrollPane.setWheelScrollingEnabled(enable);
        // The viewport must have a view; an empty scroll pane throws NullPointerException here.
        scrollPane.getViewport().getView().setEnabled(enable);
    }

    /**
     * Enables or disables a table's header, selection and scroll pane. The table itself changes
     * only through the scroll pane recursion, so a table outside a scroll pane keeps its own
     * enabled state.
     */
    public static void setTableEnabled(JTable table, boolean enabled) {
    	table.getTableHeader().setEnabled(enabled);
    	table.getTableHeader().setFocusable(enabled);
        // Disabling clears the selection; enabling does not restore it.
        if(!enabled) {
            table.clearSelection();
        }
    	
    	Container p = table.getParent();
       
    	// Only the standard layout, with the table inside a viewport inside a scroll pane, is
    	// handled.
    	if(p instanceof JViewport) {
    	    Container gp = p.getParent();
    	    
    	    if(gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
    	        JViewport viewport = scrollPane.getViewport();
    	        
    	        if(viewport != null) {
                    // Recurses through the scroll pane, bars, viewport and table; labels stay
                    // enabled because of the default SKIP_LABELS option.
                    enableWithChildren(scrollPane, enabled);
    	            enableWithChildren(viewport, enabled);
    	            viewport.setFocusable(enabled);
    	        }
    	    }
    	}
    }

    /**
     * Spaces and hyphens are wrapped in apostrophes before collator comparison; "a-b" becomes
     * "a'-'b".
     */
    static final String[] forCollatorReplaceFrom = new String[] {" ", "-"};
    static final String[] forCollatorReplaceTo = new String[] {"' '", "'-'"};

    /**
     * Updates string before localized comparison.
     * @param str
     * @return new updated string
     */
    private static String updateStringForLocalizedComparision(String str) {
        // Replaces each space and hyphen with its apostrophe-wrapped form in one pass.
        return StringUtils.replaceEach(str, forCollatorReplaceFrom, forCollatorReplaceTo);
    }
    
    /**
     * Nulls first, then strings through the default-locale Collator after the replacements, and
     * any other type by its natural order.
     */
    public static <T extends Comparable<T>> int compare(T t1, T t2) {
    	if (t1 == null) {
    		return t2 == null ? 0 : -1;
    	}
    	
    	if (t2 == null) {
    		return 1;
    	}
    	// Only the first argument's type is checked; both arguments are cast to String when it is
    	// a string.
    	if (String.class.isInstance(t1)) {
    		// A new collator instance is fetched for the default locale on each comparison.
    		return Collator.getInstance().compare(updateStringForLocalizedComparision((String)t1), updateStringForLocalizedComparision((String)t2));
    	} else {
        	return t1.compareTo(t2);
    	}
    }
    
    /**
     * Nulls first, then case-insensitive order.
     */
    public static int compareIgnoreCase(String s1, String s2) {
       	if (s1 == null) {
    		return s2 == null ? 0 : -1;
    	}
    	
    	if (s2 == null) {
    		return 1;
    	}

    	return s1.compareToIgnoreCase(s2);
    }

    /**
     * Installs the look and feel, records which family it is, and sets the gap sizes, colours and
     * defaults that other helpers here rely on.
     */
    public static void setDefaultLookAndFeel() {
    	// The environment variable, when set to "true" in any letter case, selects Nimbus;
    	// otherwise the system look and feel is used.
    	String nimbus = System.getenv("FIVE9_NIMBUS_LAF");
    	
    	// Only the class name is chosen here; it is installed below.
    	String lafClassName = StringUtils.equalsIgnoreCase(nimbus, "true")
    		? "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel" : 
			UIManager.getSystemLookAndFeelClassName();

        // The flags come from this chosen class name, not from the swing.defaultlaf property,
        // which can override what is actually installed.
        isAQUA_LAF = lafClassName.equals("com.apple.laf.AquaLookAndFeel");

        // Flag for the Windows look and feel; it later controls the tree icon replacement.
        isWindowsClassic_LAF = lafClassName.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

        LOG.debug("Default LAF: " + UIManager.getSystemLookAndFeelClassName());
        LOG.debug("LAF class name: " + lafClassName);

        try {
            // A swing.defaultlaf system property takes precedence over the chosen class name.
            UIManager.setLookAndFeel(System.getProperty("swing.defaultlaf", lafClassName));

            // Backgrounds are applied once now and again whenever the desktop frame colour
            // changes.
            setDefaultBackgroundsForWindows();
            // On a colour change the shared background is recomputed and every frame's component
            // tree is updated so the new defaults show.
            Toolkit.getDefaultToolkit().addPropertyChangeListener("win.frame.backgroundColor",
            	new PropertyChangeListener() {
	        		public void propertyChange(PropertyChangeEvent evt) {
	        	        setDefaultBackgroundsForWindows();
	        			Frame[] frames = Frame.getFrames();
	        			
	        			for(Frame frame: frames) {
	        				SwingUtilities.updateComponentTreeUI(frame);
	        			}
	        		}
	        	}
            );
            
            // Aqua only: larger layout gaps, custom progress bar colours and a narrower caret.
            if(isAQUA_LAF) {
                LAF_DEPENDENT_HEIGHT_GAP = COMPONENT_HEIGHT_GAP_DEFAULT_IN_AQUA;
                LAF_DEPENDENT_HEIGHT_GAP_SMALL = COMPONENT_HEIGHT_GAP_SMALL_DEFAULT_IN_AQUA;         

                LAF_DEPENDENT_WIDTH_GAP = COMPONENT_WIDTH_GAP_DEFAULT_IN_AQUA; 

                setDefaultProgressBarParameters();
                // Sets the caret aspect ratio of formatted text fields to 0.5.
                UIManager.getLookAndFeelDefaults().put("FormattedTextField.caretAspectRatio", 0.5d);
            }
            
            // With the Windows look and feel, an active desktop theme replaces the tree expand and
            // collapse icons.
            if(isWindowsClassic_LAF) {
            	Toolkit toolkit = Toolkit.getDefaultToolkit();
            	Boolean themeActive = (Boolean)toolkit.getDesktopProperty("win.xpstyle.themeActive");
            	// Only the presence of the desktop property is tested, not its value.
            	boolean WinXPScheme =  themeActive != null;
            	
            	LOG.debug("WinXP scheme is " + (WinXPScheme ? "ON" : "OFF"));
            	
            	// The replacement icons are stored in the look-and-feel defaults, so only trees
            	// created afterwards use them.
            	if(WinXPScheme) {
					UIManager.getLookAndFeelDefaults().put("Tree.collapsedIcon", new ModifiedTreeCollapsedIcon());
					UIManager.getLookAndFeelDefaults().put("Tree.expandedIcon", new ModifiedTreeExpandedIcon());
            	}
            }        	
        } catch(Exception e) {
            // Any failure is logged as a warning; the flags set above stay as computed.
            LOG.warn("", e);
        }
    }
    
    /**
     * Only on that platform does the preferred width grow by the increment; elsewhere the
     * component is untouched.
     */
    public static void adjustPreferredWidthForMacOS(Component component, int widthIncrement) {
    	// 7 is the Mac OS platform id
    	if(Platform.is(7)) {
            // The current preferred size is read and written back, which fixes it from then on.
            Dimension d = component.getPreferredSize();
            d.setSize(d.width + widthIncrement, d.height);
            component.setPreferredSize(d);    		    		
    	}
    }
    
    /**
     * Puts the two progress bar colours into the current look-and-feel defaults.
     */
    private static void setDefaultProgressBarParameters() {
        UIManager.getLookAndFeelDefaults().put("ProgressBar.selectionBackground", PROGRESSBAR_DARK_COLOR);
        UIManager.getLookAndFeelDefaults().put("ProgressBar.selectionForeground", PROGRESSBAR_LIGHT_COLOR);
        UIManager.getLookAndFeelDefaults().put("ProgressBar.foreground", PROGRESSBAR_DARK_COLOR);
    }

    /**
     * Applies the desktop frame background colour, when the desktop reports one, to the shared
     * default and to text, password and file chooser list backgrounds.
     */
    private static void setDefaultBackgroundsForWindows() {
		// This desktop property is null on desktops that do not provide it, in which case nothing
		// changes.
		Color dbg = (Color)Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.backgroundColor");

		// Without the property, DEF_BACKGROUND keeps its previous value.
		if (dbg != null) {
			// Wrapped as a ColorUIResource, so a later look-and-feel update may replace it on
			// components that received it.
			DEF_BACKGROUND = new ColorUIResource(dbg);
			UIManager.getLookAndFeelDefaults().put("TextField.background",     DEF_BACKGROUND);
			UIManager.getLookAndFeelDefaults().put("PasswordField.background", DEF_BACKGROUND);
			UIManager.getLookAndFeelDefaults().put("FileChooser.listViewBackground", DEF_BACKGROUND);
		}
    }
    
    /**
     * Returns the current shared default, which is white until the desktop supplied a colour.
     */
    public static Color getDefaultBackgroundsForWindows() {
    	return DEF_BACKGROUND;
    }
    
    /**
     * Uses the shared default that setDefaultBackgroundsForWindows may have changed.
     */
    public static void setDefaultBackground(Component c) {
    	c.setBackground(DEF_BACKGROUND);
    }

    /**
     * Under Aqua the component becomes fully transparent; elsewhere a null background makes it use
     * its parent's colour.
     */
    public static void setComponentDefaultBackground(JComponent component) {
    	if(isAQUA_LAF) {
            // Non-opaque together with a colour whose alpha is 0, so nothing is painted behind the
            // component.
            component.setOpaque(false);
            component.setBackground(new Color(0, 0, 0, 0));
    	} else {
    		// A null background means the parent's background is inherited.
    		component.setBackground(null);    		
    	}
    }

    /**
     * Only the viewport gets the default background, not the scroll pane itself.
     */
    public static void setScrollPaneDefaultBackground(JScrollPane pane) {
    	setDefaultBackground(pane.getViewport());
    }
    
    /**
     * A null component gives an empty scroll pane.
     */
    public static JScrollPane createScrollPane(Component c) {
    	return adjustScrollPane(c == null ? new JScrollPane() : new JScrollPane(c));
    }
    
    /**
     * Preferred width in pixels used by adjustScrollPane when no width is given.
     */
    public static final int DEFAULT_SCROLLPANE_WIDTH = 300;
    
    public static JScrollPane adjustScrollPane(JScrollPane pane) {
    	return adjustScrollPane(pane, DEFAULT_SCROLLPANE_WIDTH);
    }
    
    /**
     * Fixes the preferred width while keeping the height computed at call time; later content
     * changes no longer affect the preferred size.
     */
    public static JScrollPane adjustScrollPane(JScrollPane pane, int width) {
        Dimension preferredSize = pane.getPreferredSize();
        // Only the width is overridden.
        preferredSize.width = width;
        pane.setPreferredSize(preferredSize);
        // The viewport gets the shared default background.
        setScrollPaneDefaultBackground(pane);
        
        return pane;
    }

    /**
     * Tabbed pane that greys out the text of disabled tabs; used only under Aqua.
     */
    private static class JColoredTabbedPane extends JTabbedPane {
    	private static final long serialVersionUID = 1L;
        private final Color disabledForegroundColor = Color.GRAY;

        public void setEnabledAt(int index, boolean enabled) {
            super.setEnabledAt(index, enabled);
            // Color.getColor reads a system property and gives null when it is unset, which resets
            // the tab to the pane's own foreground.
            setForegroundAt(index, enabled ? Color.getColor("TabbedPane.foreground") : disabledForegroundColor);
        }
    }

    /**
     * Plain tabbed pane except under Aqua, where disabled tab text is shown grey.
     */
    public static JTabbedPane createTabbedPane() {
    	return isAQUA_LAF ? new JColoredTabbedPane() : new JTabbedPane();
    }

    /**
     * Formats days numbered 1 (Sunday) to 7 (Saturday). Runs of three or more consecutive days
     * become a range joined by CON_DASH, shorter runs list each day, and all parts are joined by
     * CON_COMMA. The set 2, 3, 4, 6, 7 gives Mon–Wed, Fri, Sat with the configured separators.
     * Values outside 1 to 7 are ignored, and Saturday does not join Sunday.
     */
    public static String getDaysString(Collection<Integer> days) {
		// An empty collection gives an empty string.
		if(days.isEmpty()) return "";

		ArrayList<Integer> ints = new ArrayList<Integer>(days);
		Collections.sort(ints);

		ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
		ArrayList<Integer> group = new ArrayList<Integer>();
		
		// The week is scanned in fixed order, so the result is sorted by day whatever the input
		// order.
		for(int day = 1; day <= 7; day++) {
			// ints is sorted, but the lookup is a linear contains, so duplicates do not change the
			// result.
			if(ints.contains(day)) {
				group.add(day);
			} else if(!group.isEmpty()) {
				// A gap ends the current run, and a new run starts at the next included day.
				groups.add(group);
				group = new ArrayList<Integer>();
			}

			// At Saturday any open run is closed, since no later day could extend it.
			if(day == 7) {
				if(!group.isEmpty()) {
					groups.add(group);
				}

				break;
			}
		}
		
		String result = "";
		
		for(ArrayList<Integer> g: groups) {
			// Runs of one or two days are listed day by day: 1, 2 gives Sun, Mon rather than a
			// range.
			if(g.size() < 3) {
				for(Integer integer: g) {
					result += (result.equals("") ? "" : GenericConstants.CON_COMMA) + getShortDay(integer.intValue());
				}
				continue;
			}
			
			// The range uses the first and last day of the run.
			String range = getShortDay(g.get(0)) + GenericConstants.CON_DASH + getShortDay(g.get(g.size() - 1));
			result += (result.equals("") ? "" : GenericConstants.CON_COMMA) + range;
		}

		return result;
    }

    /**
     * Numbering matches the Calendar day-of-week constants, where Sunday is 1.
     */
    private static String getShortDay(int n) {
		switch(n) {
		case 1: return com.syratec.constants.client.UIConstants.UI_SUN;
		case 2: return com.syratec.constants.client.UIConstants.UI_MON;
		case 3: return com.syratec.constants.client.UIConstants.UI_TUE;
		case 4: return com.syratec.constants.client.UIConstants.UI_WED;
		case 5: return com.syratec.constants.client.UIConstants.UI_THU;
		case 6: return com.syratec.constants.client.UIConstants.UI_FRI;
		case 7: return com.syratec.constants.client.UIConstants.UI_SAT;
		}

		// Any number outside 1 to 7 throws, naming the bad value.
		throw new IndexOutOfBoundsException("Wrong index of day (should be between 1 and 7): " + n);
    }
    
    /**
     * Draws rect with using breakLen and spaceLen lengths of segments
     * @param g Graphics from Component
     * @param x start x
     * @param y start y
     * @param w width of rect
     * @param h height of rect
     * @param breakLen length of segment to be drawn
     * @param spaceLen length of space (undrawing area) between neighboring segments  
     * @param color color of segments
     */

    public static void drawRect(Graphics g, int x, int y, int w, int h, int breakLen, int spaceLen, Color color){
        // Delegates to RectDrawer, which builds the dashed edges and draws them in the given
        // colour.
        RectDrawer.draw(g, x, y, w, h, breakLen, spaceLen, color);
    }

    /**
     * Builds a dashed rectangle from four dashed edges; the right and bottom edges lie at x + w
     * and y + h, as in Graphics.drawRect.
     */
    private static class RectDrawer{

        /**
         * One dash segment from its begin point to its stop point.
         */
        private static class Line{
            int xb, yb; // xy begin
            int xs, ys; // xy stop
            Line(int xb, int yb, int xs, int ys){
                this.xb = xb;
                this.yb = yb;
                this.xs = xs;
                this.ys = ys;
            }
            void draw(Graphics g){
                g.drawLine(xb, yb, xs, ys);
            }
        }

        /**
         * Collects the dashes of all four edges first and then draws them in one pass.
         */
        public static void draw(Graphics g, int x, int y, int w, int h, int breakLen, int spaceLen, Color color){
            ArrayList<Line> list = new ArrayList<Line>();
            list.addAll(breakHorizontLine(x, y, w, breakLen, spaceLen));
            list.addAll(breakHorizontLine(x, y+h, w, breakLen, spaceLen));
            list.addAll(breakVerticalLine(x, y, h, breakLen, spaceLen));
            // The right edge is at x + w.
            list.addAll(breakVerticalLine(x+w, y, h, breakLen, spaceLen));
            // The caller's colour is saved and restored in finally, even if drawing throws.
            Color oldColor = g.getColor();
            try{
                g.setColor(color);
                for(Line line : list){
                    line.draw(g);
                }
            } finally {
                g.setColor(oldColor);
            }
        }

        /**
         * Horizontal dashes share y and take their x ranges from breakLine.
         */
        private static Collection<Line> breakHorizontLine(int x, int y, int w,int breakLen, int spaceLen){
            ArrayList<Pair<Integer, Integer>> lines = breakLine(x, w, breakLen, spaceLen);
            ArrayList<Line> list = new ArrayList<Line>();
            for(Pair<Integer, Integer> p : lines){
                list.add(new Line(p.first, y, p.second, y));
            }
            return list;
        }

        /**
         * Vertical dashes share x and take their y ranges from breakLine.
         */
        private static Collection<Line> breakVerticalLine(int x, int y, int h, int breakLen, int spaceLen){
            ArrayList<Pair<Integer, Integer>> lines = breakLine(y, h, breakLen, spaceLen);
            ArrayList<Line> list = new ArrayList<Line>();
            for(Pair<Integer, Integer> p : lines){
                list.add(new Line(x, p.first, x, p.second));
            }
            return list;
        }

        /**
         * Splits [coord, coord + length] into dashes breakLen long separated by spaceLen gaps,
         * clipping the last dash at the end. For coord 0, length 10, breakLen 4 and spaceLen 2 the
         * dashes are 0–4 and 6–10. breakLen + spaceLen must be positive; with both 0 the start
         * never advances and the loop never ends.
         */
        private static ArrayList<Pair<Integer, Integer>> breakLine(int coord, int length, int breakLen, int spaceLen){
            ArrayList<Pair<Integer, Integer>> lines = new ArrayList<Pair<Integer, Integer>>();

            int endCoord = coord+length;
            int startCoord = coord;
            int stopCoord;
            // Only dashes that end before the end point are added here; the last one is handled
            // after the loop.
            for(stopCoord = startCoord + breakLen ; stopCoord < endCoord ; stopCoord = startCoord + breakLen){
                lines.add(new Pair<Integer, Integer>(startCoord, stopCoord));
                startCoord += breakLen + spaceLen;
            }
            // A remaining start before the end produces a final, possibly shorter dash that ends
            // exactly at the end point.
            if(startCoord < endCoord) lines.add(new Pair<Integer, Integer>(startCoord, endCoord));

            return lines;
        }
    }
    
    /**
     * Document that removes carriage returns and line feeds from every insertion, including pasted
     * text, before the base class applies its length limit.
     */
    public static class LimitedDocumentWithoutEnters extends LimitedDocument {
        private static final long serialVersionUID = 1L;

        public LimitedDocumentWithoutEnters(Component parentComponent, int maxLength) {
            super(parentComponent, maxLength);
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        	// The removal happens before the length check, so pasted multi-line text counts only
        	// its remaining characters.
        	super.insertString(offs, str.replaceAll("[\\n\\r]", ""), a);
        }
    }

    /**
     * Read-only, wrapping text area that looks like a label: transparent, not focusable, and using
     * a label's font.
     */
    public static JTextArea createMultilineLabel(String label) {
    	JTextArea textArea = new JTextArea(label);

        textArea.setEditable(false);
        // A null cursor makes it use its parent's cursor instead of the text cursor.
        textArea.setCursor(null);
        textArea.setOpaque(false);
        textArea.setFocusable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Takes the font of a freshly made JLabel so the text matches labels under the current
        // look and feel.
        textArea.setFont(new JLabel().getFont());

        return textArea;
    }

    /**
     * True when any showing window of the application is a modal dialog, whichever window owns it.
     */
    public static boolean isModalDialogShowing() {
        Window[] windows = Window.getWindows();
        
        if(windows != null) {
            for (Window window: windows) {
                // Only dialogs that are both showing and modal count; hidden modal dialogs are
                // ignored.
                if(window.isShowing() && window instanceof Dialog && ((Dialog)window).isModal()) {
                	return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Keeps the label in step with the field's length: "n/max" in normalColor while within the
     * limit, and warningText in warningColor beyond it. With a limit of 10, 7 characters show
     * "7/10" and 12 show the warning.
     */
    public static void linkLengthTrackerToTextField(final JTextField field, final JLabel trackingLabel, final int maxLength, 
    	float minFontSize, final Color normalColor, final Color warningColor, final String warningText) 
    {
        Font font = trackingLabel.getFont();
        trackingLabel.setFont(font.deriveFont(minFontSize));        
        // Text length is read from the field on each change; the event argument is not used.
        SimpleDocumentAdapter listener = new SimpleDocumentAdapter() {
            protected void update(DocumentEvent e) {
            	int length = field.getText().length();
            	
            	// A length equal to the maximum still shows the count, not the warning.
            	trackingLabel.setText(
            			(length <= maxLength) ?
            	        MessageFormat.format("{0}/{1}", length, maxLength) : 
            	        warningText);
            	
            	// Colour and text switch on the same condition, so they always agree.
            	trackingLabel.setForeground((length <= maxLength) ? normalColor : warningColor);
            }
        };
       
        field.getDocument().addDocumentListener(listener);        
        // The immediate call with null sets the label for the field's current text before any
        // edit; update ignores its event argument, so null is accepted.
        listener.changedUpdate(null);    	
    }

    /**
     * The size is turned into a string first so MessageFormat does not add locale digit grouping,
     * which would turn 1000 into "1,000"; toHtml("Hi", 120) gives a paragraph with font-size 120%.
     * A null size throws NullPointerException.
     */
    public static String toHtml(String text, Integer sizeInPercent) {
        return MessageFormat.format(HTML_FONT_SIZE_TMPL, sizeInPercent.toString(), text);
    }
}
