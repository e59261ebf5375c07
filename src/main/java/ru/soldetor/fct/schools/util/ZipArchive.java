/*
 * Writes and reads zip streams of named byte arrays, optionally passing each entry's whole content
 * through one Cipher. pack encrypts each entry with doFinal and writes it. unpack returns a lazy
 * iterator that reads and decrypts one entry per hasNext and next pair from the still-open stream.
 * One Cipher object serves every entry, because doFinal resets it to its initialized state.
 */
package ru.soldetor.fct.schools.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class ZipArchive {
    
    /**
     * With null, entries pass through unchanged; the cipher's mode must match the operation,
     * encrypt for pack and decrypt for unpack.
     */
    private Cipher cipher;

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }
       
    public void pack(OutputStream outputStream, Iterator<ArchiveEntry> entries) throws IOException {
        // Closing this ZipOutputStream at the end also closes the caller's stream.
        ZipOutputStream out = new ZipOutputStream(outputStream);
        try {
            while (entries.hasNext()) {
                ArchiveEntry entry = entries.next();
                ZipEntry ze = new ZipEntry(entry.getName());
                out.putNextEntry(ze);
                byte[] content = entry.getBytes();
                if (cipher != null) {
                    try {
                        // Each entry is padded on its own; with the 8-byte Triple DES block, a
                        // 10-byte file becomes 16 bytes.
                        content = cipher.doFinal(content);
                    } catch (IllegalBlockSizeException ex) {
                        Logger.getLogger(ZipArchive.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (BadPaddingException ex) {
                        Logger.getLogger(ZipArchive.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                out.write(content, 0, content.length);
                out.closeEntry();            
            }
        } finally {
            out.close();
        }
    }
    
    public Iterator<ArchiveEntry> unpack(InputStream inputStream) throws IOException {
        // The zip stream stays open for the iterator's whole life; the caller closes the
        // underlying stream after iterating.
        final ZipInputStream zipStream = new ZipInputStream(inputStream);
        
        return new Iterator<ArchiveEntry>() {
            private ZipEntry zipEntry;
            
            @Override
            public boolean hasNext() {
                try {
                    // Each call advances to the next entry, so hasNext must be called exactly once
                    // before each next, or an entry is skipped.
                    zipEntry = zipStream.getNextEntry();
                } catch (IOException ex) {
                    Logger.getLogger(ZipArchive.class.getName()).log(Level.SEVERE, null, ex);
                    // an entry that cannot be read is reported, and next() returns null for it
                    zipEntry = null;
                    return true;
                }
                return zipEntry != null;
            }

            @Override
            public ArchiveEntry next() {
                if (zipEntry == null) {
                    return null;
                }
                ArchiveEntry result = null;
                byte[] buffer = new byte[1024];
                int len;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        // Reads until the entry's end, signalled by -1; the whole entry is held in
                        // memory before decryption.
                        while ((len = zipStream.read(buffer, 0, buffer.length)) > -1) {
                            out.write(buffer, 0, len);
                        }

                        byte[] content = out.toByteArray();
                        if (cipher != null) {
                            // A wrong key typically fails here with BadPaddingException, a
                            // GeneralSecurityException, which makes next return null.
                            content = cipher.doFinal(content);
                        }
                        result = new ArchiveEntry(zipEntry.getName(), content);
                    } finally {
                        // closeEntry runs even on failure, so the next getNextEntry starts at the
                        // following entry.
                        zipStream.closeEntry();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(ZipArchive.class.getName()).log(Level.SEVERE, null, ex);
                } catch (GeneralSecurityException ex) {
                    Logger.getLogger(ZipArchive.class.getName()).log(Level.SEVERE, null, ex);
                }
                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    
}
