package com.syratec.cc.ui.print;

import com.syratec.util.Logger;

import java.awt.print.PrinterException;

import javax.swing.table.AbstractTableModel;

import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.TableDataFactory;
import org.pentaho.reporting.engine.classic.core.elementfactory.TextFieldElementFactory;
import org.pentaho.reporting.engine.classic.core.modules.gui.print.PrintUtil;
import org.pentaho.reporting.libraries.base.util.FloatDimension;

public class PrintUtils {
    private static final Logger LOG = new Logger(PrintUtils.class);

    /**
     * This must match the table model's column name, or the report field finds no value.
     */
    private static final String FIELD_NAME = "text";
    /**
     * This gives lines of an empty string a visible height, so blank lines still take space in the
     * print.
     */
    private static final int EMPTY_LINE_HEIGHT = 10;

    public static class PrintException extends Exception {
        private static final long serialVersionUID = 1L;

        PrintException(Throwable e) {
            super(e.getMessage(), e);
        }
    }

    /**
     * Volatile so the unsynchronized first check in initJFree sees a completed initialization.
     */
    private static volatile boolean isJFreeInitialized = false;

    private PrintUtils() {
        // utility class
    }

    /**
     * textToPrint must not be null, because its length is logged and then split. Each line becomes
     * one report row. Printer and report failures are wrapped in PrintException.
     */
    public static void printText(String jobName, String textToPrint) throws PrintException {
        LOG.entering("printText", new Object[]{jobName, Integer.valueOf(textToPrint.length())});
        LOG.trace("text to print:\n" + textToPrint);

        // Initialize JFree report library
        initJFree();

        // Create master report and set the name

        MasterReport report = new MasterReport();
        report.setName(jobName); // Print job name

        // Set band
        // Band is a logical "part" of the report - header, body, footer, etc.

        // The text field takes its value from the FIELD_NAME column of the table model
        TextFieldElementFactory elementFactory = new TextFieldElementFactory();

        elementFactory.setFieldname(FIELD_NAME); // This is a pointer to a value location.
        elementFactory.setDynamicHeight(Boolean.TRUE); // Allow multiline texts

        // This is a very large minimum width. The field keeps this width no matter what each line
        // holds.
        float lineWidth = 2.1474836E09F; // Minimum width of the field
        elementFactory.setMinimumSize(new FloatDimension(lineWidth, EMPTY_LINE_HEIGHT)); // Minimum height for empty lines

        report.getItemBand().addElement(elementFactory.createElement()); // Create element by factory and put element in band

        // Set data factory
        report.setDataFactory(new TableDataFactory("default", new TextTableModel(textToPrint)));

        // Print document
        try {
            PrintUtil.print(report);
        } catch (PrinterException e) {
            throw new PrintException(e);
        } catch (ReportProcessingException e) {
            throw new PrintException(e);
        }
    }

    /**
     * Double-checked locking, so the engine boots at most once even with concurrent print calls.
     * The flag is set only after start() returns.
     */
    private static void initJFree() {
        if (isJFreeInitialized) {
            return;
        }

        synchronized (PrintUtils.class) {
            if (isJFreeInitialized) {
                return;
            }
            LOG.trace("going to initialize JFreeReport library");
            ClassicEngineBoot.getInstance().start();
            LOG.trace("JFreeReport library has been initialized");
            isJFreeInitialized = true;
        }
    }

    private static class TextTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;
        private final String[] lines;

        public TextTableModel(String textToPrint) {
            // Splitting on "\n" alone keeps any "\r" from CRLF text. Trailing empty lines are
            // dropped, and empty text still yields one empty row.
            lines = textToPrint.split("\n");
        }

        @Override
        public int getColumnCount() {
            return 1; // One column for field 'text'
        }

        @Override
        public int getRowCount() {
            return lines.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return FIELD_NAME;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return lines[rowIndex];
        }
    }
}
