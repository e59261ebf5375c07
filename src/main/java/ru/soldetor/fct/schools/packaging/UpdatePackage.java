/*
 * Turns a folder of update files into an encrypted zip archive and back. pack walks the folder
 * recursively, reads every file and hands the entries to ZipArchive with a Triple DES encrypting
 * cipher. unpack decrypts the entries of an archive and writes them under the folder, rejecting
 * the package if any entry fails.
 */
package ru.soldetor.fct.schools.packaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import ru.soldetor.fct.schools.util.ArchiveEntry;
import ru.soldetor.fct.schools.util.CipherGenerator;
import ru.soldetor.fct.schools.util.ZipArchive;

/**
 * Пакет обновления.
 * Представдяет папку с файлами обновления и позволяет её упаковкать во zip-архив и распаковывать из него.
 */
public class UpdatePackage {
    
    /**
     * Matches names such as update-1.2.zip or update-1.2-beta.zip; group 1 captures the whole
     * version text.
     */
    public static final String FILENAME_REGEXP = String.format("update-(%s).zip", Version.REGEXP);
    
    /**
     * Initialization vector shared by pack and unpack; both sides need the same eight bytes for
     * CBC decryption to succeed.
     */
    private static final byte[] iv = {(byte)0x5c, (byte)0x00, (byte)0x18, (byte)0x21, (byte)0x2d, (byte)0x43, (byte)0x89, (byte)0x36};
    private File packageDirectory;
    
    public UpdatePackage(File packageDirectory) {
        this.packageDirectory = packageDirectory;
    }
    
    public void pack(File archive) throws Exception {
        archive.delete();
        
        String innerPathsTruncatingString = packageDirectory.getAbsolutePath();        
        List<File> files = getFilesToPack(packageDirectory);
        List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
        
        for (File file : files) {
            // Stripping the folder's absolute path leaves a name with a leading slash. For
            // example, folder /tmp/pkg and file /tmp/pkg/lib/a.jar give /lib/a.jar. Backslashes
            // become slashes so Windows paths store the same way.
            String innerPath = file.getAbsolutePath().replace(innerPathsTruncatingString, "").replace("\\", "/");
            byte[] bytes = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            in.read(bytes);
            entries.add(new ArchiveEntry(innerPath, bytes));
        }        
        
        // The key is the archive's file name reversed, so an archive renamed after packing makes
        // unpack derive a different key and fail.
        Cipher cipher = CipherGenerator.createTripleDes(Cipher.ENCRYPT_MODE, getCipherKey(archive), iv);
        ZipArchive zipArchive = new ZipArchive();
        zipArchive.setCipher(cipher);
        FileOutputStream out = new FileOutputStream(archive, false);
        try {
            zipArchive.pack(out, entries.iterator());
        } finally {
            out.close();
        }
    }
    
    public void unpack(File zipFile) throws Exception {
        Cipher cipher = CipherGenerator.createTripleDes(Cipher.DECRYPT_MODE, getCipherKey(zipFile), iv);
        ZipArchive zipArchive = new ZipArchive();
        zipArchive.setCipher(cipher);
        
        FileInputStream in = new FileInputStream(zipFile);
        try {
            Iterator<ArchiveEntry> it = zipArchive.unpack(in);

            while (it.hasNext()) {
                ArchiveEntry entry = it.next();

                // A null entry means ZipArchive could not read or decrypt it, for instance after a
                // rename, so the whole package is refused.
                if (entry == null) {
                    throw new Exception("Некорректный пакет обновления");
                }            

                File tmpFile = new File(packageDirectory, entry.getName());
                // Canonical paths resolve .. segments, so an entry like ../x.jar that would land
                // outside the folder is refused. The appended separator also stops a sibling such
                // as pkg2 from passing for pkg.
                if (!tmpFile.getCanonicalPath().startsWith(packageDirectory.getCanonicalPath() + File.separator)) {
                    throw new Exception("Некорректный пакет обновления");
                }
                // Entry names carry subfolders such as /lib/a.jar, so parents are created first;
                // an existing file is overwritten.
                tmpFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(tmpFile, false);
                try {
                    out.write(entry.getBytes());
                } finally {
                    out.close();
                }                
            }
        } finally {
            in.close();
        }
    }

    public File getLibraryFolder() {
        return new File(packageDirectory, "lib");
    }
    
    public File getMigrationsFolder() {
        return new File(packageDirectory, "migrations");
    }
    
    public File getDescription() {
        return new File(packageDirectory, "readme.html");
    }
    
    private String getCipherKey(File zipFile) {
        return new StringBuffer(zipFile.getName()).reverse().toString();
    }
    
    /**
     * Returns only regular files, descending into subfolders; folders themselves, and so empty
     * ones, are never packed.
     */
    private List<File> getFilesToPack(File folder) {
        List<File> result = new ArrayList<File>();
        
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                result.addAll(getFilesToPack(file));
            } else {
                result.add(file);
            }
        }
        
        return result;
    }
    
    /**
     * Command-line packer: the first argument is the folder to pack, the second the archive path,
     * whose name fixes the cipher key.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            throw new Exception("Source folder and zip file name required");
        }
        
        File sourceFolder = new File(args[0]);
        if (!sourceFolder.exists() || !sourceFolder.isDirectory()) {
            throw new Exception("Invalid source folder: " + sourceFolder.getAbsolutePath());
        }
        
        File zipFile = new File(args[1]);
        
        new UpdatePackage(sourceFolder).pack(zipFile);
    }
    
}
