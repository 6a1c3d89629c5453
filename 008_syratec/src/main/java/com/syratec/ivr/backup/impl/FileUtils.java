/*
 * Writes and reads the IVR archive zip layout: scripts under SCRIPTS, prompt recordings under
 * PROMPTS (with a language folder for per-language recordings), icons under ICONS/<size>/<script>,
 * plus description.txt, description.xml and a signature entry. On the write side each add method
 * puts one entry and records a CRC32 of its bytes in an ArchiveDescriptor, which is later
 * marshalled with JAXB. On the read side unzipIvrArchive verifies the signature over
 * description.xml and unmarshals it. It then extracts the other entries next to the zip and checks
 * each CRC and the entry counts against the descriptor. The class also resolves NAS files for new
 * backups and deletes directory trees.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.ivr.common.IconSize;
import com.syratec.util.NASFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;

public class FileUtils {
    
    /**
     * Classes the JAXB context is built from, used both to marshal and to unmarshal the
     * descriptor.
     */
    private static final Class<?>[] CLASSES = {
        ArchiveDescriptor.class, PromptEntity.class, ScriptEntity.class
    };
    
    public static final String ARCHIVE_EXTENSION = ".zip";
    public static final String PROMPT_EXTENSION = ".wav";
    public static final String SCRIPTS= "SCRIPTS";
    public static final String PROMPTS = "PROMPTS";
    public static final String SCRIPT_EXTENSION = ".five9ivr";
    public static final String ICONS = "ICONS";
    private static final String ZIP_ENTRY_PATH_SEPARATOR = "/";    
        
    private FileUtils() {
    }
    
    public static void addToZipArchive(String fileName, String fileContent, ZipOutputStream out) throws IOException {
        addToZipArchive(fileName, fileContent.getBytes(Charset.forName("UTF-8")), out);
    }
    
    /**
     * The entry is closed even when the write throws, so the stream is never left inside an open
     * entry.
     */
    public static void addToZipArchive(String fileName, byte[] content, ZipOutputStream out) throws IOException {
        ZipEntry entry = new ZipEntry(fileName);
        out.putNextEntry(entry); 
        
        try {
            out.write(content);
        } finally {
            out.closeEntry();
        }
    }
    
    public static void addToZipArchive(IvrScriptValue script, ZipOutputStream out, 
    		ArchiveDescriptor descriptor) throws IOException {
        
        ZipEntry entry = new ZipEntry(SCRIPTS + File.separator + script.getName() + SCRIPT_EXTENSION);
        out.putNextEntry(entry);
        try {
            // The CRC is taken over the UTF-8 bytes actually written, so a CRC of the extracted
            // file on restore matches it.
            byte[] buff = script.getData1().getBytes(Charset.forName("UTF-8"));
            // Each script entity gets the descriptor's next counter value from incrementAndGet.
            descriptor.addScriptEntity(new ScriptEntity(
                    script.getName(), script.getDescription(), getCRC32(buff), descriptor.incrementAndGet()));
            out.write(buff);
        } finally {
            out.closeEntry();
        }
    }
    
    /**
     * Writes one entry per language recording and then the base recording, filling one
     * PromptEntity with the CRCs and TTS XML of each before adding it to the descriptor. A prompt
     * greet with languages en and fr becomes three entries: PROMPTS/en/greet.wav,
     * PROMPTS/fr/greet.wav and PROMPTS/greet.wav.
     */
    public static void addToZipArchive(PromptValue prompt, ZipOutputStream out, 
            PromptManager pm, ArchiveDescriptor descriptor) throws IOException {
        
        PromptEntity entity = new PromptEntity(prompt.getName());
        entity.setTtsXml(prompt.getTtsXml());
        entity.setDescription(prompt.getDescription());
        
        if (prompt.isMultilanguage()) {
            for(String lang: prompt.getLanguagePrompts().keySet()) {
                String zipEntry = PROMPTS + File.separator + lang + File.separator + prompt.getName() + PROMPT_EXTENSION;
                FileUtils.addPromptToZip(zipEntry, pm.getNasFile(prompt, lang).getFile(), out, lang, entity);
                entity.addTtsXml(lang, prompt.getLanguagePrompts().get(lang).getTtsXml());
            }
        }
        
        String zipEntry = PROMPTS + File.separator + prompt.getName() + PROMPT_EXTENSION;
        // The base recording is written for every prompt, whether it is multilanguage or not.
        addPromptToZip(zipEntry, pm.getNasFile(prompt).getFile(), out, null, entity);
        descriptor.addPromptEntity(entity);
    }
    
    private static void addPromptToZip(String zipEntry, File file, 
            ZipOutputStream out, String lang, PromptEntity entity) throws IOException {
        
        ZipEntry entry = new ZipEntry(zipEntry);
        out.putNextEntry(entry);
        
        try {
            // A null result from loadFile is treated as a read failure, which aborts the whole
            // archive in the caller.
            byte[] buff = com.syratec.util.FileUtils.loadFile(file);
            if (buff == null) {
                throw new IOException("Failed to load file " + file);
            }
            
            // A language recording stores its CRC under that language. The base recording (lang
            // null) sets the entity's own CRC.
            if (lang != null) {
                entity.addLanguage(lang, getCRC32(buff));
            } else {
                entity.setCrc(getCRC32(buff));
            }
            
            out.write(buff);
        } finally {
            out.closeEntry();
        }
    }
    
    private static long getCRC32(byte[] buff) {
        final CRC32 crcMaker = new CRC32();
        crcMaker.update(buff);
        
        return crcMaker.getValue();
    }

    /**
     * Resolves the path on the NAS chosen by getNasId and prepares it for a fresh write. An
     * existing file is deleted; otherwise any missing parent directories are created. If either
     * step fails it throws, so the caller only ever gets a path with no old file left at it.
     */
    public static NASFile getNasFile(CallCenterService ccs, String filePath) throws Exception {
        
        Long nasId = getNasId(ccs);
        NASFile file = new NASFile(nasId, filePath);
        
        if (file.getFile().exists()) {
            boolean result = file.getFile().delete();
            if (!result) {
                throw new Exception("Failed to delete old file: " + filePath + ", nasId=" + nasId);
            }
        } else if(!file.getFile().getParentFile().exists()) {
            if (!file.getFile().getParentFile().mkdirs()) {
                throw new Exception("Failed to create parent directory: " + filePath + ", nasId=" + nasId);
            }
        }
        
        return file;
    }
    
    private static Long getNasId(CallCenterService ccs) throws Exception {
        NASLocal resourcesNAS = null;
        
        // When this host is the backup host for the domain, the backup data center's prompts NAS
        // is used instead of the domain's own prompts NAS.
        if (ccs.getHAStatusBean().isHostBackupForDomain(ccs.getDomainLocal(), EJBUtils.getThisDomainHost(false))) {
            resourcesNAS = ccs.getDomainLocal().getBackupDataCenterPromptsNas();
        } else {
            resourcesNAS = ccs.getDomainLocal().getPromptsNas();
        }
        
        // A domain with no prompts NAS falls back to NASFile.defaultNas.
        return resourcesNAS != null ? resourcesNAS.getId() : NASFile.defaultNas;
    }

    /**
     * Writes the small, medium and large icons in that order, each as ICONS/<size name>/<script
     * name>. The script name carries no extension.
     */
    public static void addToZipArchive(String scriptName, IvrScriptIconValue iconValue, ZipOutputStream out)
            throws IOException {
        addIconToZipArchive(scriptName, IconSize.SMALL, iconValue.getSmallIcon(), out);
        addIconToZipArchive(scriptName, IconSize.MEDIUM, iconValue.getMediumIcon(), out);
        addIconToZipArchive(scriptName, IconSize.LARGE, iconValue.getLargeIcon(), out);
    }

    public static void addIconToZipArchive(String scriptName, IconSize iconSize, byte[] icon, ZipOutputStream out)
            throws IOException {
        ZipEntry entry = new ZipEntry(ICONS + File.separator + iconSize.name() + File.separator + scriptName);
        out.putNextEntry(entry);
        try {
            out.write(icon);
        } finally {
            out.closeEntry();
        }
    }

    /**
     * Extracts the archive next to itself, into the zip's path without ".zip", so /data/main.zip
     * unpacks into /data/main. The signature is checked before any entry is extracted. The archive
     * is accepted only if each extracted entry matches its descriptor CRC, the prompt and script
     * counts equal the descriptor's, and the descriptor's icon check passes.
     */
    public static ArchiveDescriptor unzipIvrArchive(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        String directory = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - ARCHIVE_EXTENSION.length());
        
        try {
            int promptCount = 0;
            int scriptCount = 0;
            ArchiveDescriptor desc = loadArchiveDescriptor(zip);
            
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                
                if (entry.isDirectory()) {
                    boolean result = new File(directory + File.separator + name).mkdirs();
                    if (!result) {
                        throw new Exception("Failed to create directory: " + 
                                                                    directory + File.separator + name);
                    }
                } else if (!"five9ivr.sign".equals(name) && !"description.xml".equals(name)
                           && !"description.txt".equals(name)) {
                    
                    // The three metadata entries are read by loadArchiveDescriptor and skipped
                    // here. Every other file entry is written to disk, and its CRC32 is taken from
                    // the bytes written.
                    long crc32 = unzipFile(zip, entry, directory);
                                        
                    if (isIconEntry(name)) {
                        // For ICONS/SMALL/main the parts are ICONS, SMALL and main, giving the
                        // icon size and the script name.
                        String[] parts = name.split(ZIP_ENTRY_PATH_SEPARATOR);
                        desc.addIconToScriptEntity(parts[2], getBytes(zip, entry), IconSize.getByName(parts[1]));
                    } else if (isPromptEntry(name)) {
                        if (!isPromptCrcValid(name, crc32, desc)) {
                            throw new Exception("prompt " + entry.getName() + " is invalid."); 
                        } else {
                            // Language recordings count too, so a prompt with two languages adds
                            // three to promptCount.
                            promptCount++;
                        }
                    } else if (isScriptEntry(name)) {
                        if (!isScriptCrcValid(name, crc32, desc)) {
                            throw new Exception("script " + entry.getName() + " is invalid.");
                        }
                        
                        scriptCount++;
                    } else {
                        throw new Exception("file " + entry.getName() + " is unexpected.");
                    }
                }
            }
            
            // The totals are compared only after the loop. A missing entry is caught here, while a
            // bad CRC already failed inside the loop.
            if (desc.getPromptsCount() != promptCount) {
                throw new Exception("IVR archive doesn't contain all required prompts.");
            }
            
            if (desc.getScriptsCount() != scriptCount) {
                throw new Exception("IVR archive doesn't contain all required scripts.");
            }
            
            desc.validateIcons();
            return desc;
        } finally {
            zip.close();
        }
    }
    
    /**
     * Both the signature and description.xml must be present, and the signature must verify over
     * the raw descriptor bytes before they are unmarshalled.
     */
    private static ArchiveDescriptor loadArchiveDescriptor(ZipFile zip) throws Exception {
        ZipEntry signEntry = zip.getEntry("five9ivr.sign");
        
        if (signEntry == null) {
            throw new Exception("failed to get a five9ivr.sign");
        }
        
        byte[] sign = getBytes(zip, signEntry);
        
        ZipEntry descriptionEntry = zip.getEntry("description.xml");
        
        if (descriptionEntry == null) {
            throw new Exception("failed to get a description.xml");
        }
        
        byte[] desc = getBytes(zip, descriptionEntry);
        
        boolean verified = false;
        
        try {
            verified = Verifier.verify(desc, sign);
        } catch (Exception e) {
            // Only the cause of the verifier's exception is kept as the cause of the new one.
            throw new Exception("IVR archive is invalid.", e.getCause());
        }
        
        if (!verified) {
            throw new Exception("IVR archive was corrupted.");
        }
                
        return unmarshalDescriptor(desc);
    }
    
    /**
     * Reads the whole entry into memory in 1024-byte chunks. The input stream is closed quietly
     * even when reading fails.
     */
    private static byte[] getBytes(ZipFile zip, ZipEntry entry) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        
        try {
            int number;
            in = new BufferedInputStream(zip.getInputStream(entry));
            while ((number = in.read(buffer)) != -1) {
                byteStream.write(buffer, 0, number);
            }
        } finally {
            FileUtils.close(in);
            byteStream.close();
        }
        
        return byteStream.toByteArray();
    }
    
    private static long unzipFile(ZipFile zip, ZipEntry entry, String directory) throws IOException {
        File file = new File(directory + File.separator + entry.getName());
        
        // Reject entries whose path escapes the extraction directory
        String root = new File(directory).getCanonicalPath() + File.separator;
        // Canonical paths resolve "..", so an entry such as ../x.wav falls outside root and is
        // refused before anything is written.
        if (!file.getCanonicalPath().startsWith(root)) {
            throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
        }
        
        if (!file.getParentFile().exists()) {
            boolean result = file.getParentFile().mkdirs();
            if (!result) {
                throw new IOException("Failed to create directories to file: " + file.getAbsolutePath());
            }
        }
        
        byte[] content = getBytes(zip, entry);
        FileOutputStream out = null;
        
        try {
            out = new FileOutputStream(file);
            out.write(content);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        
        // The CRC is taken over the bytes read from the zip, which are the same bytes just written
        // to disk.
        return getCRC32(content);
    }
    
    /**
     * A prompt path has two parts for a base recording (PROMPTS/greet.wav) or three for a language
     * recording (PROMPTS/en/greet.wav).
     */
    private static boolean isPromptEntry(String name) {
        String[] parts = name.split(ZIP_ENTRY_PATH_SEPARATOR);
        return ((parts.length == 2 || parts.length == 3) && PROMPTS.equals(parts[0]));
    }
    
    private static boolean isPromptCrcValid(String name, long crc32, ArchiveDescriptor desc) {
        String[] parts = name.split(ZIP_ENTRY_PATH_SEPARATOR);
                
        if (parts.length == 2) {
            return desc.checkPromptCrc32(parts[1], crc32);
        } else if (parts.length == 3) {
            // With three parts, parts[1] is the language and parts[2] the file name including its
            // extension.
            return desc.checkLangPromptCrc32(parts[1], parts[2], crc32);
        }
        
        return false;
    }
    
    private static boolean isScriptEntry(String name) {
        String[] parts = name.split(ZIP_ENTRY_PATH_SEPARATOR);
        return ((parts.length == 2) && SCRIPTS.equals(parts[0]));
    }
    
    /**
     * The middle part must name a known IconSize. ICONS/HUGE/x is therefore not an icon entry, and
     * with three parts it is not a script either, so it ends in the unexpected-file error.
     */
    private static boolean isIconEntry(String name) {
        String[] parts = name.split(ZIP_ENTRY_PATH_SEPARATOR);
        return ((parts.length == 3) && ICONS.equals(parts[0]) && IconSize.getByName(parts[1]) != null);
    }
    
    private static boolean isScriptCrcValid(String name, long crc32, ArchiveDescriptor desc) {
        String[] parts = name.split(ZIP_ENTRY_PATH_SEPARATOR);
        
        if (parts.length == 2) {
            return desc.checkScriptCrc32(parts[1], crc32);
        }
        
        return false;
    }
    
    public static ZipOutputStream createZipOutputStream(File file) throws FileNotFoundException {
        // Closing the returned ZipOutputStream also closes this file output.
        FileOutputStream fileOutput = new FileOutputStream(file, true);
        return new ZipOutputStream(fileOutput);
    }

    public static void close(Closeable stream) {
        IOUtils.closeQuietly(stream);
    }
    
    /**
     * The JAXB context is built from CLASSES on each call, and the descriptor is written as
     * indented XML. These bytes are the ones that get signed and stored.
     */
    public static byte[] marshalDescriptor(ArchiveDescriptor descriptor) throws Exception {
        ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
        
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CLASSES);
            
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();            
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            jaxbMarshaller.marshal(descriptor, outByteStream);
        } finally {
            outByteStream.close();
        }
        
        return outByteStream.toByteArray();
    }
    
    public static ArchiveDescriptor unmarshalDescriptor(byte[] bytes) throws Exception {
        JAXBContext jaxbContext = JAXBContext.newInstance(CLASSES);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        
        ByteArrayInputStream inByteStream = new ByteArrayInputStream(bytes);
        
        try {
            return (ArchiveDescriptor)jaxbUnmarshaller.unmarshal(inByteStream);
        } finally {
            inByteStream.close();
        }
    }
    
    /**
     * Deletes a file or a directory tree depth first and returns true only if everything was
     * deleted; a file that does not exist counts as removed. remove(...) is evaluated before "&&
     * result", so one failed child does not stop the remaining children from being tried.
     */
    public static boolean remove(File file) {
        if (!file.exists()) {
            return true;
        }
        
        if (!file.isDirectory()) {
            return file.delete();
        }
        
        String[] childs = file.list();
        
        // File.list returns null when the directory cannot be listed. That case is reported as
        // success without deleting the directory.
        if (null == childs) {
            return true;
        }
        
        boolean result = true;
        
        for (String child: childs) {
            result = remove(new File(file, child)) && result;
        }
        
        return file.delete() && result;
    }
}
