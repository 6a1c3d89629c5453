/*
 * Runs after installation and packs the installer DLL from the versioned CTI folder into a zip
 * beside it. It then writes a marker file holding the version string into the UAL folder and calls
 * InstallerUtils.startWebserviceAgentBridge(). The zip and marker steps catch and log their own IO
 * errors, so a failure there does not stop the later steps.
 */
package com.syratec.jnlpinstaller.genericagent;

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

public class RightNowJNLPPostInstaller {
	private final static Logger LOG = new Logger(
			RightNowJNLPPostInstaller.class);
	private static final String finishedFilename = "ualFinished";
	private static final String installerFilename ="Five9.RightNow.Installer.dll";
	private static final String installerZipFilename ="Five9.RightNow.Installer.zip";
	private static final String UalFolder = PathUtils.FIVE9_BASE_DIR
	+ File.separator + "UAL";
/**
 * The path ends with a separator so that file names can be appended directly, as main does.
 */
private static final String ctiFolder = UalFolder
	+ File.separator
	+ "Five9.RightNow.Cti-"
	+ "13.0.72"
	+ ".jar"
	+ File.separator;

	
	
	public static void main(String[] args) {
		MakeZip(ctiFolder + installerZipFilename, new String[]{ctiFolder+installerFilename}, new String[]{installerFilename});
		WriteFile(UalFolder + File.separator + finishedFilename, "13.0.72");
		InstallerUtils.startWebserviceAgentBridge();
	}

	/**
	 * FileWriter creates or overwrites the file in the platform default charset. An IOException is
	 * only logged, so callers cannot tell whether the marker was written.
	 */
	private static void WriteFile(String name, String content) {
		try
		{
	    // Create file 
	    File file = new File(name);
	    	    BufferedWriter output = new BufferedWriter (new FileWriter(file));
	    output.write(content);
	    output.close();
	    LOG.trace(name +"file is created succesfuly");
	    }
		catch (IOException exception)
		{
		      LOG.error("ERROR creating " + name + " file: " + exception.getMessage());
		}
	}

	/**
	 * files and filesInZip are parallel arrays: entry i copies files[i] and stores it under the
	 * name filesInZip[i]. An unreadable input fails before its entry is opened, so it is logged
	 * and the zip simply lacks it. A failure to create the zip itself is logged and ends the
	 * method.
	 */
	private static void MakeZip(String zipFile, String[] files, String[] filesInZip)
	{
		try {

			// create byte buffer

			byte[] buffer = new byte[1024];

			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));

 

			for (int i=0; i < files.length; i++) {
				try
				{
				FileInputStream in = new FileInputStream(files[i]);
				out.putNextEntry(new ZipEntry(filesInZip[i]));
				int len;
				// read returns -1 at end of file, which ends the loop; the 1024-byte buffer is
				// reused for every chunk and every entry.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}

				in.close();
				}
				catch(IOException exception)
				{
					LOG.error("ERROR missing file: " + files[i] + exception.getMessage());
				}

			}
			out.close();
			}	 catch (IOException exception) {
					LOG.error("ERROR creating zip file: " + exception.getMessage());
				}
	}
	}
