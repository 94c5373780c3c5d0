// Stand-in for the host emulator's configuration: key=value lines read from a file such as config.ini.
package com.eu.habbo;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigurationManager extends Properties {
    public ConfigurationManager(Path file) {
        if (Files.exists(file)) try (Reader in = Files.newBufferedReader(file)) { load(in); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String getValue(String key, String defaultValue) { return getProperty(key, defaultValue).trim(); }
}
