// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file read into nested maps, addressed by dotted paths. A path that is not set reads its
 * default; saving with copyDefaults writes the defaults that are not set.
 */
public class FileConfiguration {

    private final File file;
    private final Map<String, Object> root;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    @SuppressWarnings("unchecked")
    public FileConfiguration(File file) {
        this.file = file;
        Map<String, Object> read = null;
        if (file.exists()) {
            try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                read = new Yaml().load(r);
            } catch (IOException e) {
                // A file that cannot be read throws here, while Bukkit's
                // YamlConfiguration.loadConfiguration logs the error and gives back an empty
                // configuration.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        root = read == null ? new LinkedHashMap<>() : read;
    }

    public FileConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public boolean isSet(String path) {
        return find(path) != null;
    }

    public Object get(String path) {
        Object v = find(path);
        return v != null ? v : defaults.get(path);
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : Boolean.TRUE.equals(defaults.get(path));
    }

    public List<String> getStringList(String path) {
        List<String> l = new ArrayList<>();
        Object v = get(path);
        if (v instanceof List) for (Object o : (List<?>) v) l.add(String.valueOf(o));
        return l;
    }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object at = root;
        for (String key : path.split("\\.")) {
            if (!(at instanceof Map)) return null;
            at = ((Map<String, Object>) at).get(key);
        }
        return at;
    }

    // Arrays are kept as lists, as YAML writes them
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = at.get(keys[i]);
            if (!(next instanceof Map)) at.put(keys[i], next = new LinkedHashMap<String, Object>());
            at = (Map<String, Object>) next;
        }
        at.put(keys[keys.length - 1], value instanceof Object[] ? new ArrayList<>(Arrays.asList((Object[]) value)) : value);
    }

    public void save() {
        if (options.copyDefaults()) defaults.forEach((p, v) -> {
            if (!isSet(p)) set(p, v);
        });
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(o).dump(root, w);
        } catch (IOException e) {
            // Bukkit's save(File) lets the IOException itself reach the caller rather than
            // wrapping it in an unchecked exception.
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
