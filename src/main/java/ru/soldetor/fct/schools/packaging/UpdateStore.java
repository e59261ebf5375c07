/*
 * Keeps unpacked update packages in a store directory and indexes them by version. readPackages
 * empties the store and unpacks each matching archive into a subfolder named after that archive.
 * It then rebuilds the version map by parsing those subfolder names. A package that fails to
 * unpack has its subfolder deleted, so it never enters the map.
 */
package ru.soldetor.fct.schools.packaging;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.soldetor.fct.schools.util.IOHelper;

public class UpdateStore {
    
    private File storeDirectory;
    /**
     * getAvailableUpdates returns this very map, so callers see later clear and readPackages
     * changes.
     */
    private Map<Version, File> availableUpdates = new HashMap<Version, File>();

    public UpdateStore() {
        storeDirectory = IOHelper.createTempDir(getClass().getCanonicalName());
    }

    /**
     * Indexes subfolders already in the given store without unpacking anything.
     */
    public UpdateStore(File storeDirectory) {
        this.storeDirectory = storeDirectory;
        readAvailableUpdates();
    }
    
    public void readPackages(File packageDirectory) {
        clear();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.matches(UpdatePackage.FILENAME_REGEXP);
            }
        };
        // The package folder must exist, since listFiles returns null otherwise.
        for (File file : packageDirectory.listFiles(filter)) {
            if (!file.isDirectory()) {
                Logger.getLogger(UpdateStore.class.getName()).log(Level.SEVERE, file.getAbsolutePath());
                File tmpDir = new File(storeDirectory, file.getName());
                tmpDir.mkdirs();
                try {
                    UpdatePackage pkg = new UpdatePackage(tmpDir);
                    pkg.unpack(file);
                } catch (Exception ex) {
                    Logger.getLogger(UpdateStore.class.getName()).log(Level.SEVERE, null, ex);
                    IOHelper.deleteDirectory(tmpDir);
                }
            }
        }
        
        // readAvailableUpdates only adds to the map, which is why clear ran before unpacking.
        readAvailableUpdates();
    }
    
    private void readAvailableUpdates() {
        Pattern pattern = Pattern.compile(UpdatePackage.FILENAME_REGEXP);
        File[] files = storeDirectory.listFiles();
        
        for (File file : files) {
            Matcher matcher = pattern.matcher(file.getName());
            // Only subfolders named like an archive, e.g. update-1.2.zip, are indexed; loose files
            // in the store are skipped.
            if (!file.isDirectory() || !matcher.matches() || matcher.groupCount() < 1) {
                continue;
            }
            Logger.getLogger(UpdateStore.class.getName()).log(Level.SEVERE, file.getAbsolutePath());
            Version version = Version.parse(matcher.group(1));
            if (version != null) {
                Logger.getLogger(UpdateStore.class.getName()).log(Level.SEVERE, String.valueOf(version));
                availableUpdates.put(version, file);
            }
        }
    }
    
    public void clear() {
        availableUpdates.clear();
        for (File file : storeDirectory.listFiles()) {
            if (file.isDirectory()) {
                IOHelper.deleteDirectory(file);
            } else {
                file.delete();
            }
        }
    }
    
    public void delete() {
        IOHelper.deleteDirectory(storeDirectory);
    }

    public File getStoreDirectory() {
        return storeDirectory;
    }
    
    public Map<Version, File> getAvailableUpdates() {
        return availableUpdates;
    }
    
    public boolean hasAvailableUpdates() {
        return !availableUpdates.isEmpty();
    }
    
    /**
     * Collections.max throws NoSuchElementException on an empty set, so check hasAvailableUpdates
     * first.
     */
    public Version getLatestVersion() {
        return Collections.max(availableUpdates.keySet());
    }
}
