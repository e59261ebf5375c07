/*
 * Tests UpdateStore on two packages built from the same source folder, update-1.9.zip and
 * update-1.10-rc.zip, holding a library jar, a migration script and a Cyrillic readme. Each test
 * starts from a fresh store and tearDown deletes it, so unpacked folders never outlive a test. The
 * tests cover reading packages and finding the newest, reopening a store from its directory,
 * passing over files it cannot use, and clear versus delete.
 */
package ru.soldetor.fct.schools.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.soldetor.fct.schools.TestFiles.read;
import static ru.soldetor.fct.schools.TestFiles.write;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateStoreTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File packages;
    private UpdateStore store;

    @Before
    public void setUp() throws Exception {
        File source = temp.newFolder("source");
        write(new File(source, "lib/app.jar"), "application");
        write(new File(source, "migrations/001.sql"), "create table school");
        write(new File(source, "readme.html"), "<p>Новая версия</p>");
        packages = temp.newFolder("packages");
        new UpdatePackage(source).pack(new File(packages, "update-1.9.zip"));
        new UpdatePackage(source).pack(new File(packages, "update-1.10-rc.zip"));
        store = new UpdateStore();
    }

    @After
    public void tearDown() {
        store.delete();
    }

    @Test
    public void readsPackagesAndOpensTheNewest() throws Exception {
        store.readPackages(packages);

        assertTrue(store.hasAvailableUpdates());
        // Versions come from the file names, so update-1.10-rc.zip gives 1.10-rc.
        assertEquals(set("1.9", "1.10-rc"), versions(store));
        // Minor 10 is greater than 9, so 1.10-rc is newest despite its suffix and text order.
        assertEquals("1.10-rc", store.getLatestVersion().toString());

        // A store opened on the existing directory must list the same versions without rereading
        // the packages, so the unpacked files persist on disk.
        UpdateStore reopened = new UpdateStore(store.getStoreDirectory());
        assertEquals(set("1.9", "1.10-rc"), versions(reopened));
        UpdatePackage latest = new UpdatePackage(reopened.getAvailableUpdates().get(reopened.getLatestVersion()));
        assertEquals("application", read(new File(latest.getLibraryFolder(), "app.jar")));
        assertEquals("create table school", read(new File(latest.getMigrationsFolder(), "001.sql")));
        assertEquals("<p>Новая версия</p>", read(latest.getDescription()));
    }

    @Test
    public void passesOverOtherFilesAndPackagesThatCannotBeDecrypted() throws Exception {
        // The test expects both files to be passed over: the renamed package would otherwise be
        // newest at 3.0, and notes.zip holds plain text.
        File renamed = new File(packages, "update-3.0.zip");
        new File(packages, "update-1.9.zip").renameTo(renamed);
        write(new File(packages, "notes.zip"), "not a package");

        store.readPackages(packages);

        assertEquals(set("1.10-rc"), versions(store));
        // Nothing from the rejected files may remain in the store directory.
        assertEquals(Arrays.asList("update-1.10-rc.zip"), Arrays.asList(store.getStoreDirectory().list()));
    }

    @Test
    public void clearEmptiesTheStoreAndDeleteRemovesIt() throws Exception {
        store.readPackages(packages);

        store.clear();

        assertFalse(store.hasAvailableUpdates());
        // clear empties the directory but keeps it; only delete removes it, and tearDown calls
        // delete a second time.
        assertEquals(0, store.getStoreDirectory().list().length);
        store.delete();
        assertFalse(store.getStoreDirectory().exists());
    }

    private static Set<String> set(String... texts) {
        // TreeSet sorts the texts, so comparisons ignore the map's iteration order.
        return new TreeSet<String>(Arrays.asList(texts));
    }

    private static Set<String> versions(UpdateStore store) {
        Set<String> result = new TreeSet<String>();
        for (Version version : store.getAvailableUpdates().keySet()) {
            result.add(version.toString());
        }
        return result;
    }
}
