/*
 * Test helpers for files: write creates any missing parent folders and stores the text as UTF-8,
 * and read decodes a whole file as UTF-8.
 */
package ru.soldetor.fct.schools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TestFiles {

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
