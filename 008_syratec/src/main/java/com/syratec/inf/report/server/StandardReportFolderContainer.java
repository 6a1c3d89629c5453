/*
 * Pairs one folder with a list of report definitions that starts out empty; both fields are public
 * and mutable.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ReportDefinitionValue;

import java.util.ArrayList;
import java.util.List;

public class StandardReportFolderContainer 
{
    public ReportFolderDefImpl folder;
    public List<ReportDefinitionValue> reports = new ArrayList<ReportDefinitionValue>();
    
    public StandardReportFolderContainer(ReportFolderDefImpl folder)
    {
        this.folder = folder;
    }
}
