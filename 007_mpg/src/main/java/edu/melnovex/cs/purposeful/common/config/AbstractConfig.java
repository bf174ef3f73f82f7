/*
 * Loads one properties file for a configuration subclass: a regular file of that name in the
 * working directory takes precedence, otherwise the classpath root is used. Typed getters read
 * from the loaded Properties, trim the value, and turn a missing key or an unparsable value into a
 * PurposefulBaseException naming the key and the resource.
 */
package edu.melnovex.cs.purposeful.common.config;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base of the configuration classes: reads one properties file, from the working directory when a
 * file of that name exists there, otherwise from the classpath root. A missing file or key throws.
 */
public abstract class AbstractConfig {

    private final String resourceName;
    private final Properties properties = new Properties();

    protected AbstractConfig(String resourceName) {
        this.resourceName = resourceName;

        File file = new File(resourceName);
        // getResourceAsStream gives null when the resource is absent, which the check below turns
        // into an exception.
        try (InputStream in = file.isFile() ? new FileInputStream(file) : getClass().getClassLoader().getResourceAsStream(resourceName)) {
            if (in == null) {
                throw new PurposefulBaseException(new StringBuilder("Configuration file not found: ").append(resourceName).toString());
            }
            // Properties.load on a stream reads the text as ISO 8859-1.
            properties.load(in);
        }
        catch (IOException e) {
            // I/O failures are wrapped, so constructors throw no checked exception.
            throw new PurposefulBaseException(e);
        }
    }

    public String getStringValue(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            throw new PurposefulBaseException(new StringBuilder("Missing key [").append(key).append("] in ").append(resourceName).toString());
        }
        // Properties.load keeps trailing spaces, and trim removes them, so "42 " gives "42".
        return value.trim();
    }

    public double getDoubleValue(String key) {
        String value = getStringValue(key);
        try {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
            throw new PurposefulBaseException(badValue(key, value), e);
        }
    }

    public int getIntValue(String key) {
        String value = getStringValue(key);
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            throw new PurposefulBaseException(badValue(key, value), e);
        }
    }

    public boolean getBooleanValue(String key) {
        String value = getStringValue(key);
        // Only "true" or "false" in any letter case; values such as "yes" or "1" throw.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new PurposefulBaseException(badValue(key, value));
    }

    private String badValue(String key, String value) {
        return new StringBuilder("Bad value [").append(value).append("] for key [").append(key).append("] in ").append(resourceName).toString();
    }

}
