/*
 * Decides what to start at launch. It unpacks every update archive from the home folder's update
 * directory into a temporary store. If at least one update unpacked, it runs the updater from the
 * newest update; otherwise it runs the main application from the home lib folder. The home folder
 * comes from the fct.schools.home system property.
 */
package ru.soldetor.fct.schools.bootstrap;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import ru.soldetor.fct.schools.packaging.UpdateStore;
import ru.soldetor.fct.schools.packaging.Version;

public class Bootstrapper {
    
    /**
     * Only the presence of this property is checked, so any value, even an empty one, skips the
     * update.
     */
    public static final String SKIPUPDATE_PROPERTY = "fct.schools.skipUpdate";
    
    public static void main(String[] args) throws Exception {
        File homeFolder = new File(System.getProperty("fct.schools.home"));
        File updateFolder = new File(homeFolder, "update");
        UpdateStore store = new UpdateStore();
        // Packages are unpacked even when skipping, and the update folder must exist, because
        // readPackages lists it.
        store.readPackages(updateFolder);
        Map<Version, File> availableUpdates = store.getAvailableUpdates();
        
        boolean skipUpdate = System.getProperty(SKIPUPDATE_PROPERTY) != null;
        
        if (skipUpdate || availableUpdates.isEmpty()) {
            File libFolder = new File(homeFolder, "lib");
            Launcher.startApplication(libFolder);
        } else {
            // Collections.max orders by Version.compareTo, so with 1.9 and 1.10 unpacked the 1.10
            // folder is chosen.
            File updateBaseDir = availableUpdates.get(Collections.max(availableUpdates.keySet()));
            File updateLibDir = new File(updateBaseDir, "lib");
            String updateStore = store.getStoreDirectory().getAbsolutePath();
            Launcher.startUpdater(updateLibDir, new String[]{updateStore});            
        }
    }

}
