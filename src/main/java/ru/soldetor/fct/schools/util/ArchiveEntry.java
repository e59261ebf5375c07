package ru.soldetor.fct.schools.util;

/**
 * Элемент архива: имя файла внутри архива и его содержимое.
 */
public class ArchiveEntry {

    private String name;
    private byte[] bytes;

    /**
     * The array is kept as given, not copied, and getBytes returns that same array.
     */
    public ArchiveEntry(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
