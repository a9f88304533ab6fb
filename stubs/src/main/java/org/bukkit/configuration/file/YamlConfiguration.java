// Part of the stand-in for the Bukkit API: a YAML file as nested maps, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    /** A file that is missing or can't be read gives an empty configuration, as on a server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            // Malformed YAML throws here, unlike Bukkit, which logs it and returns an empty
            // configuration.
            Map<String, Object> loaded = new Yaml().load(reader);
            if (loaded != null) config.root = loaded;
        } catch (IOException e) {
            System.out.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) section.get(keys[i]);
        }
        // A null value stays as a key, unlike Bukkit, where set with null removes it.
        section.put(keys[keys.length - 1], value);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    /** Replaces the section at path with one holding the values, whose keys may be dotted paths. */
    public void createSection(String path, Map<String, Object> values) {
        set(path, new LinkedHashMap<String, Object>());
        values.forEach((key, value) -> set(path + "." + key, value));
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }
}
