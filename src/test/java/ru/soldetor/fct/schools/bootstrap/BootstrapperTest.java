/*
 * Runs Bootstrapper.main against a temporary home folder and checks which class it starts by what
 * that class prints. setUp puts a jar with MainWindow into home/lib, creates an empty home/update
 * folder, names the home in the fct.schools.home property and redirects System.out into a buffer;
 * tearDown undoes all of it. Tests add encrypted packages to the update folder with pack, so the
 * expected outcome depends only on which packages exist and on the skip property.
 */
package ru.soldetor.fct.schools.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.soldetor.fct.schools.TestFiles.write;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.soldetor.fct.schools.packaging.UpdatePackage;
import ru.soldetor.fct.schools.packaging.UpdateStore;

public class BootstrapperTest {

    /**
     * jarOf copies each named class from the test classpath into a jar, so these compiled classes
     * must exist there.
     */
    private static final String MAIN_WINDOW = "ru.soldetor.fct.schools.MainWindow";
    private static final String UPDATER_WINDOW = "ru.soldetor.fct.schools.update.UpdaterWindow";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File updateFolder;
    private PrintStream systemOut;
    /**
     * Collects what the started class prints, read back as UTF-8 by every test.
     */
    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        File home = temp.newFolder("home");
        jarOf(MAIN_WINDOW, new File(home, "lib/app.jar"));
        updateFolder = new File(home, "update");
        updateFolder.mkdirs();
        System.setProperty("fct.schools.home", home.getPath());
        systemOut = System.out;
        // Autoflush makes each println reach the buffer before main returns and the assertion
        // reads it.
        System.setOut(new PrintStream(output, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        // System properties and System.out are shared by the whole JVM, so both must be reset or
        // the next test would inherit them.
        System.setOut(systemOut);
        System.clearProperty("fct.schools.home");
        System.clearProperty(Bootstrapper.SKIPUPDATE_PROPERTY);
    }

    @Test
    public void startsTheApplicationWithoutUpdates() throws Exception {
        Bootstrapper.main(new String[0]);

        assertEquals("MainWindow started with arguments []", output.toString("UTF-8").trim());
    }

    @Test
    public void startsTheApplicationWhenUpdatesAreSkipped() throws Exception {
        pack("update-1.2.zip", UPDATER_WINDOW);
        // Only the presence of the property matters to this test: a package exists, yet MainWindow
        // is expected to start.
        System.setProperty(Bootstrapper.SKIPUPDATE_PROPERTY, "");

        Bootstrapper.main(new String[0]);

        assertEquals("MainWindow started with arguments []", output.toString("UTF-8").trim());
    }

    @Test
    public void handsOverToTheNewestUpdate() throws Exception {
        // As text, "1.10" sorts before "1.2", but with a numeric minor part 10 beats 2, so the
        // package holding UpdaterWindow is the newest and must be the one started.
        pack("update-1.2.zip", MAIN_WINDOW);
        pack("update-1.10.zip", UPDATER_WINDOW);

        Bootstrapper.main(new String[0]);

        String printed = output.toString("UTF-8").trim();
        // UpdaterWindow is expected to receive one argument, the store directory path; group 1
        // captures it to reopen the store.
        Matcher matcher = Pattern.compile("UpdaterWindow started with arguments \\[(.+)\\]").matcher(printed);
        assertTrue(printed, matcher.matches());
        UpdateStore store = new UpdateStore(new File(matcher.group(1)));
        try {
            String[] unpacked = store.getStoreDirectory().list();
            Arrays.sort(unpacked);
            // Both packages, not just the newest, are unpacked, each into a folder named after its
            // zip file.
            assertEquals(Arrays.asList("update-1.10.zip", "update-1.2.zip"), Arrays.asList(unpacked));
            assertTrue(new File(store.getStoreDirectory(), "update-1.10.zip/lib/updater.jar").isFile());
        } finally {
            // The store is created by Bootstrapper, not inside the temporary folder rule, so it
            // must be deleted here.
            store.delete();
        }
    }

    /**
     * Builds a source folder with lib/updater.jar holding the given class and a readme.html
     * containing the package name, then packs it under the update folder with that name.
     */
    private void pack(String name, String className) throws Exception {
        File source = temp.newFolder(name + "-source");
        jarOf(className, new File(source, "lib/updater.jar"));
        write(new File(source, "readme.html"), name);
        new UpdatePackage(source).pack(new File(updateFolder, name));
    }

    private static void jarOf(String className, File jar) throws Exception {
        // For example "ru.soldetor.fct.schools.MainWindow" becomes
        // "ru/soldetor/fct/schools/MainWindow.class", used both as the jar entry and as the
        // classpath resource.
        String entry = className.replace('.', '/') + ".class";
        jar.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        try {
            out.putNextEntry(new JarEntry(entry));
            Files.copy(Paths.get(BootstrapperTest.class.getResource("/" + entry).toURI()), out);
        } finally {
            out.close();
        }
    }
}
