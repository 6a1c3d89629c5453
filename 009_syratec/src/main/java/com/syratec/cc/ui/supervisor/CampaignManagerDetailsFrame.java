/*
 * Exports the campaign details frame's data to an Excel workbook through the JExcel classes. After
 * the user picks a file, it creates a workbook, saves it to that path, replaces the default sheets
 * with a list-status sheet and a list-details sheet, fills them and saves again. The list-status
 * sheet is a grid of list names against campaign-list gauges read from the shared Storage; the
 * list-details sheet copies the inherited listDetailsTableModelData table. A ProgressMonitor
 * reports progress and is polled for cancel between columns, and a finally block closes the
 * workbook and the application and drives the monitor to 100.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.Five9FileChooser;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.util.Logger;
import com.jniwrapper.win32.jexcel.Application;
import com.jniwrapper.win32.jexcel.Cell;
import com.jniwrapper.win32.jexcel.ExcelException;
import com.jniwrapper.win32.jexcel.FileFormat;
import com.jniwrapper.win32.jexcel.Workbook;
import com.jniwrapper.win32.jexcel.Worksheet;
import com.jniwrapper.win32.jexcel.format.TextAlignment;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

public class CampaignManagerDetailsFrame extends CampaignManagerDetailsFrameBase {
    private static final long serialVersionUID = -3829226942485992581L;

    public CampaignManagerDetailsFrame (JFrame parent, Long campaignId, UserFormat uf, SupervisorObjectsCache objectsCache,
            CampaignManagerDetailsCallback callback) {
        super(parent, campaignId, uf, objectsCache, callback);
    }
    private static final Logger LOG = new Logger(CampaignManagerDetailsFrame.class);

    @Override
    protected void exportWorksheet () {
        JFileChooser fileChooser = new Five9FileChooser("xls", "", true);
        int returnVal = fileChooser.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The range is 0 to 100, so progress is reported as a percentage; setting it to 100 in
            // the finally block closes the monitor.
            ProgressMonitor pm = new ProgressMonitor(this, Strings.CAPTION_PROGRESS_MONITOR, null, 0, 100);

            File fileToWriteTo = fileChooser.getSelectedFile();

            Application app = null;
            Workbook workbook = null;
            try {
                app = new Application();
                workbook = app.createWorkbook(getTitle());
                // Saving right away gives the workbook its path, so the later argument-free
                // workbook.save() writes to the chosen file.
                workbook.saveAs(fileToWriteTo, FileFormat.WORKBOOKNORMAL, true);
                // The default sheets are captured before the two new ones are added and removed
                // only afterwards, so the workbook always keeps at least one sheet.
                List<Worksheet> defaultWorksheets = workbook.getWorksheets();
                Worksheet listDetailsWorksheet = workbook.addWorksheet(Strings.CAPTION_LIST_DETAILS_WORKSHEET);
                Worksheet listStatusWorksheet = workbook.addWorksheet(Strings.CAPTION_LIST_STATUS_WORKSHEET);
                for (Worksheet worksheet : defaultWorksheets) {
                    workbook.removeWorksheet(worksheet);
                }

                // list_status worksheet set up
                List<Gauge> gauges = new ArrayList<Gauge>(GaugesManager.getInstance().getGauges(GaugeGroup.CAMPAIGN_LIST_STATS).values());

                // sizes to compute pm progress
                int overallOperationsCount = gauges.size() + listDetailsTableModelData.getColumnCount() + 1;
                int overallOperationsCompleted = 0;

                // gauge titles are in row #1
                int row = 1;
                // gauge columns start from #2
                int col = 2;

                for (Gauge gauge : gauges) {
                    String title = Translator.getInstance().translateGauge(gauge);
                    LOG.debug("\ttitle: " + title + " column: " + col);
                    Cell cell = listStatusWorksheet.getCell(row, col++);
                    cell.setValue(title);
                    // Width grows with the title length; a 10-character title gives 11.5.
                    cell.setColumnWidth(title.length() * 0.8 + 3.5);
                    cell.setHorizontalAlignment(TextAlignment.RIGHT);
                }

                Cell listNameCell = listStatusWorksheet.getCell(1, 1);
                listNameCell.setValue(Strings.TEXT_LIST_NAME);
                listNameCell.setHorizontalAlignment(TextAlignment.RIGHT);

                pm.setNote(MessageFormat.format(Strings.TEXT_FILLING_SMTH, Strings.CAPTION_LIST_STATUS_WORKSHEET));
                // fill list names
                row = 2;
                col = 1;
                // Names go down column 1 from row 2 in getOwners() order. The value loop below
                // walks the owners in the same order, so each value lands on its list's row.
                for (GaugeOwner owner : listStatusData.getOwners()) {
                    Cell cell = listStatusWorksheet.getCell(row++, col);
                    cell.setValue(listStatusData.getOwnerName(owner));
                    cell.setHorizontalAlignment(TextAlignment.RIGHT);
                }

                // fill list_status values
                row = 2;
                col = 2;
                // Fills one gauge column at a time, resetting row to 2 after each column and
                // checking for cancel before each one.
                for (Gauge gauge : gauges) {
                    if (pm.isCanceled()) {
                        // Returning here skips the final save, but the finally block still closes
                        // the workbook and the application.
                        return;
                    }

                    for (GaugeOwner owner : listStatusData.getOwners()) {
                        StorageItem item = Storage.getInstance().getValue(owner, gauge);
                        if (item == null) {
                            // keep the row of this owner empty so later values stay aligned with their names
                            row++;
                            continue;
                        }
                        Cell cell = listStatusWorksheet.getCell(row++, col);
                        // A stored item with a null value shows the not-accessible abbreviation. A
                        // non-null value is formatted by a ValueToString visitor chosen by the
                        // gauge's value type.
                        if (item.getValue() != null) {
                            ValueToString vts = new ValueToString(item.getValue(), new ValueToStringSettings());
                            gauge.getValueType().visit(vts);
                            cell.setValue(vts.getString());
                        } else {
                            cell.setValue(com.syratec.cc.ui.i18n.common.Strings.ABBREVIATURE_NOT_ACCESSIBLE);
                        }
                        cell.setHorizontalAlignment(TextAlignment.RIGHT);
                    }
                    col++;
                    row = 2;
                    ++overallOperationsCompleted;
                    pm.setProgress(overallOperationsCompleted * 100 / overallOperationsCount);
                }

                // list_details worksheet set up
                pm.setNote(MessageFormat.format(Strings.TEXT_FILLING_SMTH, Strings.CAPTION_LIST_DETAILS_WORKSHEET));

                // column names are in row #1
                row = 1;
                // values start from #1
                col = 1;

                // Sheet columns are 1-based, so sheet column col holds model column col - 1.
                // Widths use 0.85 per character plus 4.2.
                for (col = 1; col < listDetailsTableModelData.getColumnCount() + 1; col++) {
                    String title = listDetailsTableModelData.getColumnedTableModel().getColumnDescription(col - 1).getTitle();
                    LOG.debug("\ttitle: " + title + " column: " + col);
                    Cell cell = listDetailsWorksheet.getCell(row, col);
                    cell.setValue(title);
                    cell.setColumnWidth(title.length() * 0.85 + 4.2);
                    cell.setHorizontalAlignment(TextAlignment.RIGHT);
                }

                // fill list_detail values
                for (col = 1; col <= listDetailsTableModelData.getColumnCount(); col++) {
                    if (pm.isCanceled()) {
                        return;
                    }

                    // Data starts in row 2 under the header, so sheet row r reads model row r - 2;
                    // for example, model row 0 goes to row 2 and the last of n rows to row n + 1.
                    for (row = 2; row <= listDetailsTableModelData.getRowCount() + 1; row++) {
                        Cell cell = listDetailsWorksheet.getCell(row, col);
                        DefaultColumnDescription columnDescription = (DefaultColumnDescription) listDetailsTableModelData.getColumnedTableModel().
                                getColumnDescription(col - 1);
                        // first of all, convert value from table model to its string representation according to column content type
                        // second, use string representation of the value to store it in the cell
                        cell.setValue(columnDescription.translate(listDetailsTableModelData.getValueAt(row - 2, col - 1)).toString());
                        cell.setHorizontalAlignment(TextAlignment.RIGHT);
                    }
                    ++overallOperationsCompleted;
                    pm.setProgress(overallOperationsCompleted * 100 / overallOperationsCount);
                }

                if (pm.isCanceled()) {
                    return;
                }

                pm.setNote(Strings.TEXT_SAVING_WORKBOOK);
                // Writes to the path set by saveAs at the start.
                workbook.save();

            } catch (IOException e) {
                UIUtils.displayError(this, Messages.ERR_SAVING_EXCEL_FILE, e, false);
            } catch (ExcelException e) {
                UIUtils.displayError(this, Messages.ERR_OPENING_EXCEL_FILE, e, false);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                UIUtils.displayError(this, Messages.ERR_EXPORTING_INFO, e, false);
            } finally {
                // Runs on success, failure and cancel alike; the note shows whether the user
                // cancelled.
                if (pm.isCanceled()) {
                    pm.setNote(Strings.TEXT_CANCELLING);
                } else {
                    pm.setNote(Strings.TEXT_FINALIZING);
                }

                // The null checks cover failures that happen before the application or workbook
                // was created.
                if (workbook != null) {
                    workbook.close(false);
                }
                if (app != null) {
                    app.close();
                }

                // Reaching the monitor's maximum closes it, whether or not the export finished.
                pm.setProgress(100);
            }
        }
    }
}
