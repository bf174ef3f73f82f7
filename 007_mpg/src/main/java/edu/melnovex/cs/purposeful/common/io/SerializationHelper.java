/*
 * Writes one Serializable object graph to a file with Java serialization and reads it back as a
 * plain Object that the caller must cast. Both directions buffer the file stream and turn any
 * IOException or SerializationException into a PurposefulBaseException, so callers handle a single
 * unchecked type.
 */
package edu.melnovex.cs.purposeful.common.io;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

/**
 * Java serialization to and from files.
 */
public final class SerializationHelper {

    private SerializationHelper() {
    }

    /**
     * Commons IO openOutputStream creates missing parent directories and overwrites an existing
     * file.
     */
    public static void serialize(Serializable object, File file) {
        try (OutputStream out = new BufferedOutputStream(FileUtils.openOutputStream(file))) {
            SerializationUtils.serialize(object, out);
        }
        catch (IOException | SerializationException e) {
            throw new PurposefulBaseException(e);
        }
    }

    public static Object deserialize(File file) {
        try (InputStream in = new BufferedInputStream(FileUtils.openInputStream(file))) {
            return SerializationUtils.deserialize(in);
        }
        catch (IOException | SerializationException e) {
            throw new PurposefulBaseException(e);
        }
    }

}
