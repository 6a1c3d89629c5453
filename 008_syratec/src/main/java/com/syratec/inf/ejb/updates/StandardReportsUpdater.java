/*
 * Loads the standard report definitions bundled under /resources/report/standard_reports/ into a
 * domain's report tables. Each subfolder is sorted by its numeric name prefix and mapped to a
 * standard report folder, which is looked up or created. The .report59 files in each folder are
 * parsed into ReportValue objects and then created or updated by name. The chained setters narrow
 * a run to named reports, remove named reports, or remove whole folders; when no report names are
 * set, every report file is processed. With cleanOldReports, all standard reports of the domain
 * are removed first and everything is created again.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.Release;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;

import java.io.IOException;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.vfs.VirtualFile;
import org.jboss.vfs.VirtualFileFilter;

/**
 * Be really careful while updating standard reports in production!
 *
 */
public class StandardReportsUpdater extends LocalDomainUpdater
{
  private static final String RESOURCE_STANDARD_REPORTS = "/resources/report/standard_reports/";

  /**
   * The release stored on folders that createReportFolder makes.
   */
  private static final int RELEASE = Release.MAX.dbValue;

  private String[] reportsToUpdate = {};

  private String[] reportsToRemove = {};

  private String[] foldersToRemove = {};

  /**
   * The filters read the arrays when called, so setters used after construction take effect. A
   * file matches when its name contains any configured name as a substring, so Calls also matches
   * Calls_by_day.report59.
   */
  private final VirtualFileFilter reportsFileToUpdateFilter = (file -> Arrays.stream( reportsToUpdate ).anyMatch( file.getName()::contains ));
  private final VirtualFileFilter reportsFileToRemoveFilter = (file -> Arrays.stream( reportsToRemove ).anyMatch( file.getName()::contains ));
  /**
   * Only files ending in .report59 count when all reports are processed.
   */
  private final VirtualFileFilter allReportsFiles = (file -> file.getName().endsWith( ".report59" ));

  private static final Comparator<? super VirtualFile> REPORT_FOLDER_COMPARATOR = new Comparator<VirtualFile>()
  {
    @Override
    public int compare( final VirtualFile left, final VirtualFile right )
    {
      // Compare the folders by the numeric prefix before the first dot.
      final String a = left.getName();
      final String b = right.getName();

      try
      {
        // For example, 10.Agents and 2.Calls compare as 10 and 2, so 2.Calls comes first even
        // though 10 precedes 2 as text.
        final int aInt = Integer.parseInt( a.split( "\\." )[0] );
        final int bInt = Integer.parseInt( b.split( "\\." )[0] );

        return (aInt - bInt);
      }
      catch( final Exception e )
      {
        // Fall back to name order when a prefix is not numeric.
        return String.CASE_INSENSITIVE_ORDER.compare( a, b );
      }
    }
  };

  private final boolean cleanOldReports;

  public StandardReportsUpdater()
  {
    this( false );
  }

  public StandardReportsUpdater( boolean cleanOldReports )
  {
    super( false, true );

    runForNewDomain = true;

    this.cleanOldReports = cleanOldReports;
  }

  @Override
  public void run() throws Exception
  {
    if( cleanOldReports )
    {
      try
      {
        log.debug( "StandardReportsUpdater: removing all reports" );
        ReportDBUtil.removeStandardReports( domain.dbInfo );
      }
      catch( SQLException e )
      {
        log.error( "Cannot remove old standard reports", e );
        // Rethrown after logging, so no reports are loaded when the removal fails.
        throw e;
      }
    }

    final List<VirtualFile> folders = getVFSResourceFiles( RESOURCE_STANDARD_REPORTS, ListMode.ONLY_DIRS );
    Collections.sort( folders, REPORT_FOLDER_COMPARATOR );

    log.debug( "Found standard report folders: " + folders.toString() );

    for( String rf : foldersToRemove )
    {
      log.debug( "StandardReportsUpdater: removing report folder " + rf );
      // Removal in the database uses the parsed name; for example, 3.My_Folder becomes My Folder.
      ReportDBUtil.removeFolderAndReportsByFolderName( domain.dbInfo, parseFolderName( rf ) );
    }
    // This filter compares raw resource names such as 3.My_Folder, not parsed names.
    folders.removeIf( vf -> Arrays.asList( foldersToRemove ).contains( vf.getName() ) );

    for( VirtualFile folder : folders )
    {
      // When report names are set, a folder that contains none of them is skipped entirely.
      if( reportsToUpdate.length + reportsToRemove.length > 0 )
      {
        if( folder.getChildren( reportsFileToUpdateFilter ).isEmpty() && folder.getChildren( reportsFileToRemoveFilter ).isEmpty() )
        {
          log.debug( "StandardReportsUpdater: skipping folder " + folder.getName() );
          continue;
        }
      }

      final String folderName = parseFolderName( folder.getName() );
      boolean newFolder = false;
      ReportFolderValue folderValue;
      try
      {
        folderValue = getReportFolder( folderName );
      }
      catch( FinderException e )
      {
        // A FinderException means no standard folder has this name yet, so one is created and
        // marked as new.
        folderValue = createReportFolder( folderName );
        newFolder = true;
      }

      Long folderId = folderValue.getId();

      // A cleaned domain or a new folder holds no reports, so there is nothing to remove.
      if( !cleanOldReports && !newFolder )
      {
        for( VirtualFile report : folder.getChildren( reportsFileToRemoveFilter ) )
        {
          log.debug( "StandardReportsUpdater: removing report " + report.getName() );
          // The report name comes from the file name; for example, Calls_by_day.report59 becomes
          // Calls by day.
          ReportDBUtil.removeReport( domain.dbInfo, FilenameUtils.removeExtension( report.getName() ).replace( "_", " " ), folderId );
        }
      }

      // if reportsToUpdate and reportsToRemove are both empty => all reports will be updated
      final List<VirtualFile> reports = (reportsToUpdate.length + reportsToRemove.length > 0 && !newFolder) ? folder.getChildren( reportsFileToUpdateFilter ) : folder.getChildren( allReportsFiles );

      for( VirtualFile report : reports )
      {
        final String reportXml = IOUtils.toString( report.openStream() );
        final ReportValue reportValue = ReportUtil.getReportValue( reportXml );

        // In these cases no existing report can be found, so the lookup is skipped and the report
        // is created directly.
        if( cleanOldReports || newFolder )
        {
          createReport( reportValue, folderId );
        }
        else
        {
          try
          {
            // Existing reports are matched by the name parsed from the XML, not by the file name.
            final ReportValue existing = ReportDBUtil.findReportByNameAndFolderId( domain.dbInfo, reportValue.getName(), folderId );

            log.debug( "StandardReportsUpdater: updating report " + reportValue.getName() + " with id=" + existing.getId() + ", folder " + folderValue.getName() + " with Id=" + folderId );
            ReportDBUtil.updateReport( domain.dbInfo, existing.getId(), folderId, reportValue );
          }
          catch( FinderException e )
          {
            log.debug( "StandardReportsUpdater: " + reportValue.getName() + " is unavailable. Creating..." );
            // A report missing from the database is created, so update mode also adds reports that
            // are new in the resources.
            createReport( reportValue, folderId );
          }
        }
      }
    }
  }

  /**
   * Takes the second dot-separated piece and turns underscores into spaces, so 3.My_Folder becomes
   * My Folder. A name without a dot is used whole, so Misc_Items becomes Misc Items.
   */
  private static String parseFolderName( final String f5InfReport )
  {
    String folder;
    try
    {
      folder = f5InfReport.split( "\\." )[1];
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      folder = f5InfReport;
    }

    return folder.replace( "_", " " );
  }

  private void createReport( final ReportValue reportValue, final Long folderId ) throws CreateException
  {
    final ReportValue newReport = ReportDBUtil.createReport( domain.dbInfo, reportValue, folderId );
    log.debug( "new standard report has been created: " + newReport );
  }

  private ReportFolderValue getReportFolder( final String folderName ) throws FinderException
  {
    final ReportFolderValue folderValue = ReportDBUtil.getStandardFolderByName( domain.dbInfo, folderName );
    log.debug( "Standard folder " + folderName + " already exists (id=" + folderValue.getId() + ")" );

    return folderValue;
  }

  private ReportFolderValue createReportFolder( final String folderName ) throws CreateException
  {
    // New folders are of the standard-report type, with id 0, an empty description, user id 0 and
    // sharedFlag 1 passed in; callers use the value that createFolder returns.
    final int reportFolderType = ReportFolderType.StandardReports.getValueForDB();
    final String description = "";
    final Long userId = 0L;
    final int sharedFlag = 1;
    final ReportFolderValue folderValue = ReportDBUtil.createFolder( domain.dbInfo, new ReportFolderValue( Long.valueOf( 0 ), folderName, description, Integer.valueOf( reportFolderType ), userId, sharedFlag, RELEASE ) );

    log.debug( "Created new standard report folder: " + folderValue );
    return folderValue;
  }

  enum ListMode
  {
    ALL, ONLY_DIRS, ONLY_FILES;
  }

  public List<VirtualFile> getVFSResourceFiles( final String path, final ListMode mode ) throws IOException
  {
    final List<VirtualFile> result = new LinkedList<>();
    final URLConnection connection = getClass().getResource( path ).openConnection();
    // The content is cast to a JBoss VirtualFile, so the resource URL must be served through JBoss
    // VFS.
    final VirtualFile vf = (VirtualFile) connection.getContent();

    // A file resource is returned as a single entry; a directory yields its direct children
    // filtered by mode.
    if( vf.isFile() )
    {
      result.add( vf );
    }
    else if( vf.isDirectory() )
    {
      final VirtualFileFilter filter = new VirtualFileFilter()
      {
        @Override
        public boolean accepts( final VirtualFile file )
        {
          return mode == ListMode.ALL
              || (file.isDirectory() && mode == ListMode.ONLY_DIRS)
              || (file.isFile() && mode == ListMode.ONLY_FILES);
        }
      };

      result.addAll( vf.getChildren( filter ) );
    }
    return result;
  }

  /**
   * Returns this so that calls can be chained; each call replaces the previous array.
   */
  public StandardReportsUpdater setReportsToUpdate( String... names )
  {
    reportsToUpdate = names;
    return this;
  }

  public StandardReportsUpdater setReportsToRemove( String... names )
  {
    reportsToRemove = names;
    return this;
  }

  public StandardReportsUpdater setFoldersToRemove( String... names )
  {
    foldersToRemove = names;
    return this;
  }

}
