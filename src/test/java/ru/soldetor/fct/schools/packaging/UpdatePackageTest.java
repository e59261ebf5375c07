package ru.soldetor.fct.schools.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static ru.soldetor.fct.schools.TestFiles.write;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdatePackageTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void mainPacksEveryFileOfTheFolderEncrypted() throws Exception {
        File source = temp.newFolder("source");
        write(new File(source, "readme.html"), "<p>Version 1.1</p>");
        write(new File(source, "lib/app.jar"), "application");
        File zip = new File(temp.getRoot(), "update-1.1.zip");

        UpdatePackage.main(new String[]{source.getPath(), zip.getPath()});

        // triple DES pads each file of 18 and 11 bytes to whole 8-byte blocks
        Map<String, Long> expected = new HashMap<String, Long>();
        expected.put("/readme.html", 24L);
        expected.put("/lib/app.jar", 16L);
        Map<String, Long> sizes = new HashMap<String, Long>();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                sizes.put(entry.getName(), entry.getSize());
            }
        } finally {
            zipFile.close();
        }
        assertEquals(expected, sizes);
    }

    @Test
    public void mainRefusesMissingArgumentsAndFolders() throws Exception {
        File zip = new File(temp.getRoot(), "update-1.1.zip");
        try {
            UpdatePackage.main(new String[]{temp.getRoot().getPath()});
            fail();
        } catch (Exception ex) {
            assertEquals("Source folder and zip file name required", ex.getMessage());
        }
        File missing = new File(temp.getRoot(), "missing");
        try {
            UpdatePackage.main(new String[]{missing.getPath(), zip.getPath()});
            fail();
        } catch (Exception ex) {
            assertEquals("Invalid source folder: " + missing.getAbsolutePath(), ex.getMessage());
        }
        assertFalse(zip.exists());
    }

    @Test
    public void unpackRefusesEntriesOutsideTheFolderAndTruncatedPackages() throws Exception {
        File source = temp.newFolder("source");
        write(new File(source, "xx/app.jar"), "application");
        write(new File(source, "readme.html"), "<p>Version 1.1</p>");
        File zip = new File(temp.getRoot(), "update-1.1.zip");
        new UpdatePackage(source).pack(zip);
        String bytes = new String(Files.readAllBytes(zip.toPath()), "ISO-8859-1");
        File target = temp.newFolder("target");

        // the entry /xx/app.jar renamed to /../app.jar; the package cut inside the name of its second entry
        for (String broken : new String[]{bytes.replace("/xx/", "/../"), bytes.substring(0, bytes.indexOf("PK\u0003\u0004", 4) + 32)}) {
            Files.write(zip.toPath(), broken.getBytes("ISO-8859-1"));
            try {
                new UpdatePackage(target).unpack(zip);
                fail();
            } catch (Exception ex) {
                assertEquals("Некорректный пакет обновления", ex.getMessage());
            }
        }
        assertFalse(new File(temp.getRoot(), "app.jar").exists());
    }
}
