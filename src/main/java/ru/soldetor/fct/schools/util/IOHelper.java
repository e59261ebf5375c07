package ru.soldetor.fct.schools.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class IOHelper {

    /**
     * Создаёт новую пустую папку во временной папке системы, имя которой начинается с prefix.
     */
    public static File createTempDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix).toFile();
        } catch (IOException ex) {
            // Wraps the checked IOException so callers need no throws clause.
            throw new IllegalStateException("Cannot create a temporary folder", ex);
        }
    }

    /**
     * Удаляет папку со всем её содержимым.
     */
    public static void deleteDirectory(File directory) {
        // listFiles gives null when the path is not a folder or cannot be read; then only the
        // delete below is tried.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        // Delete failures are ignored, and a file left behind keeps this folder from being
        // deleted.
        directory.delete();
    }
}
