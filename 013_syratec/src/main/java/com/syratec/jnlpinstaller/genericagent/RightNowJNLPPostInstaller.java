/*
 * Runs as a post-install step. It packs the installer DLL from the RightNow CTI folder into a zip
 * beside it, writes a marker file holding the RightNow version into the UAL folder, and then
 * starts the web service agent bridge. Both helpers log IO errors instead of throwing them, so
 * main reaches each later step even when an earlier one fails.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.PathUtils;
import com.syratec.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RightNowJNLPPostInstaller
{
    private static final Logger LOG = new Logger(RightNowJNLPPostInstaller.class);
    private static final String finishedFilename = "ualFinished";
    private static final String installerFilename = "Five9.RightNow.Installer.dll";
    private static final String installerZipFilename = "Five9.RightNow.Installer.zip";
		private static final String UalFolder = PathUtils.FIVE9_BASE_DIR + File.separator + "UAL";
		/**
		 * Ends with a separator, so file names are appended directly; the folder name embeds
		 * RIGHTNOW_VERSION and ends in "-13.0.70.jar".
		 */
		private static final String ctiFolder = UalFolder + File.separator + "Five9.RightNow.Cti-" + Version.RIGHTNOW_VERSION + ".jar" + File.separator;

    public static void main(String[] args)
    {
  		MakeZip(ctiFolder + installerZipFilename, new String[]{ctiFolder + installerFilename}, new String[]{installerFilename});
  		WriteFile(UalFolder + File.separator + finishedFilename, Version.RIGHTNOW_VERSION );
			InstallerUtils.startWebserviceAgentBridge();
    }

 
		/**
		 * FileWriter replaces any existing file, so the marker holds only the latest content.
		 */
		private static void WriteFile(String name,String content)
		{
			try{
				File file = new File(name);
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				output.write(content);
				output.close();
				LOG.trace(name + "file is created succesfuly");
			} catch (IOException ex) {
				LOG.error("ERROR creating " + name + " file: " + ex.getMessage()); 
			}		
		}
	
		/**
		 * files and filesInZip are parallel arrays: files[i] is read from disk and stored under
		 * the entry name filesInZip[i], so filesInZip needs at least files.length elements.
		 */
		private static void MakeZip(String zipfile,String[] files,String[] filesInZip)
		{
			try {
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));
			
				for(int i=0;i<files.length;i++)
				{
					try{
						// The input file is opened before its entry is added, so a missing file
						// leaves no empty entry; the error is logged and the loop moves on.
						FileInputStream in = new FileInputStream(files[i]);
						out.putNextEntry(new ZipEntry(filesInZip[i]));
						byte[] b = new byte[1024];
						int count;
						// read returns -1 at the end of the stream, which ends the copy.
						while ((count = in.read(b)) > 0) {
							out.write(b, 0, count);
						}
						in.close();
					} catch (IOException ex) {
						LOG.error("ERROR missing file: " + files[i] + ex.getMessage()); 
					}
				}
			out.close();
			} catch (IOException ex) {
				LOG.error("ERROR creating zip file: " + ex.getMessage()); 
			}
		}
}
