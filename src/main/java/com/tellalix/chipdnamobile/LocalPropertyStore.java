/*
 * Keeps one process-wide store whose committed map is serialized whole, with Java object
 * serialization, into a single file in the configured directory. Properties and installed files
 * share that map: properties sit under "group/name" keys, and files sit under
 * "file/category/type/name" keys as StoredFile objects. setDirectory drops the instance, so the
 * next getInstance reloads from the new directory, while code still holding the old instance keeps
 * using it. Each save, setFile and removeFile rewrites the whole map to disk.
 */
package com.tellalix.chipdnamobile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The library's persistent store of properties and installed files. Properties are written as a
 * batch: setProperty stages a value, save commits the staged values and writes the store file,
 * and clear or close drop what was staged but not saved. Reads see staged values first. Files
 * are written to the store at once. Without a directory the store lives in memory only.
 */
class LocalPropertyStore {
    /**
     * Name of the single serialized file inside directory.
     */
    private static final String STORE_FILE = "chipdnamobile.store";
    /**
     * The address-vector overloads store their value under this fixed name inside the given group,
     * so each group holds at most one address list.
     */
    private static final String ADDRESS_KEY = "merchantAddressLines";
    private static LocalPropertyStore instance;
    /**
     * When null, nothing is read from or written to disk, and write returns without doing
     * anything.
     */
    private static File directory;

    /**
     * Not final, because getInstance replaces it with the map read from disk.
     */
    private HashMap<String, Object> committed = new HashMap<>();
    /**
     * Staged values waiting for save; this map is never written to disk itself.
     */
    private final HashMap<String, Object> pending = new HashMap<>();

    /**
     * Serializable, so it can be written inside the committed map; data holds the raw file bytes.
     */
    private static class StoredFile implements Serializable {
        byte[] data;
        String signature;
        String version;
    }

    static synchronized void setDirectory(File dir) {
        directory = dir;
        instance = null;
    }

    @SuppressWarnings("unchecked")
    static synchronized LocalPropertyStore getInstance() {
        if (instance == null) {
            instance = new LocalPropertyStore();
            // A missing file leaves the committed map empty. A read failure is only logged, so the
            // store starts empty and the next write replaces the unreadable file.
            if (directory != null && new File(directory, STORE_FILE).exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(directory, STORE_FILE)))) {
                    instance.committed = (HashMap<String, Object>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    timber.log.Timber.w(e, "Failed to read the property store");
                }
            }
        }
        return instance;
    }

    private static String key(String group, String name) {
        return group + "/" + name;
    }

    synchronized Object getProperty(String group, String name) {
        String key = key(group, name);
        // Testing containsKey rather than null lets a staged null hide the committed value until
        // save or clear.
        return pending.containsKey(key) ? pending.get(key) : committed.get(key);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String group, String name, T defaultValue) {
        Object value = getProperty(group, name);
        // A stored null, whether staged or committed, returns the default. The cast is unchecked,
        // so a stored value of another type raises ClassCastException in the typed overload that
        // called this method.
        return value == null ? defaultValue : (T) value;
    }

    String getProperty(String group, String name, String defaultValue) {
        return get(group, name, defaultValue);
    }

    boolean getProperty(String group, String name, boolean defaultValue) {
        return get(group, name, defaultValue);
    }

    int getProperty(String group, String name, int defaultValue) {
        return get(group, name, defaultValue);
    }

    Currency getProperty(String group, String name, Currency defaultValue) {
        return get(group, name, defaultValue);
    }

    Vector<String> getProperty(String group, Vector<String> defaultValue) {
        return get(group, ADDRESS_KEY, defaultValue);
    }

    synchronized void setProperty(String group, String name, Object value) {
        pending.put(key(group, name), value);
    }

    void setProperty(String group, String name, boolean value) {
        setProperty(group, name, (Object) value);
    }

    void setProperty(String group, String name, int value) {
        setProperty(group, name, (Object) value);
    }

    void setProperty(String group, Vector<String> value) {
        setProperty(group, ADDRESS_KEY, (Object) value);
    }

    synchronized void clear() {
        pending.clear();
    }

    synchronized void save() throws ChipDnaMobileException {
        // Staged values overwrite committed ones before the write. If the write then throws, the
        // in-memory committed map already holds them and pending is already empty.
        committed.putAll(pending);
        pending.clear();
        write();
    }

    synchronized void close() {
        pending.clear();
    }

    private void write() throws ChipDnaMobileException {
        if (directory == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(directory, STORE_FILE)))) {
            out.writeObject(committed);
        } catch (IOException e) {
            throw new ChipDnaMobileException(ChipDnaMobileErrorCode.FailedToWrite, e);
        }
    }

    /**
     * The trailing slash stops one pad type's prefix from matching keys of a longer type name that
     * starts the same way.
     */
    private static String fileKey(ChipDnaMobileProperties.FileCategory category, ChipDnaMobileProperties.PINPadType type) {
        return "file/" + category + "/" + type + "/";
    }

    synchronized void setFile(String fileName, ChipDnaMobileProperties.FileCategory category, byte[] data, String signature,
                              String version, ChipDnaMobileProperties.PINPadType type) throws ChipDnaMobileException {
        StoredFile file = new StoredFile();
        file.data = data;
        file.signature = signature;
        file.version = version;
        // Files bypass staging and go straight into committed before the whole map is written;
        // properties staged but not saved are not included.
        committed.put(fileKey(category, type) + fileName, file);
        write();
    }

    synchronized boolean hasFile(String fileName, ChipDnaMobileProperties.FileCategory category, ChipDnaMobileProperties.PINPadType type) {
        return committed.containsKey(fileKey(category, type) + fileName);
    }

    synchronized void removeFile(String fileName, ChipDnaMobileProperties.FileCategory category, ChipDnaMobileProperties.PINPadType type) throws ChipDnaMobileException {
        committed.remove(fileKey(category, type) + fileName);
        write();
    }

    /**
     * The file's data, or that of schemeFileName when the file itself is not installed.
     */
    synchronized byte[] readFile(String fileName, ChipDnaMobileProperties.FileCategory category, String schemeFileName,
                                 ChipDnaMobileProperties.PINPadType type) {
        StoredFile file = (StoredFile) committed.get(fileKey(category, type) + fileName);
        // The scheme file is used only when the named file is absent, and it is looked up under
        // the same category and pad type.
        if (file == null && schemeFileName != null) {
            file = (StoredFile) committed.get(fileKey(category, type) + schemeFileName);
        }
        return file == null ? null : file.data;
    }

    /**
     * Installed file names of a category, each with its version.
     */
    HashMap<String, String> listFileNames(ChipDnaMobileProperties.FileCategory category, ChipDnaMobileProperties.PINPadType type) {
        return listFiles(category, type, false);
    }

    /**
     * Installed file names of a category, each with "version,signature".
     */
    HashMap<String, String> listFileDetails(ChipDnaMobileProperties.FileCategory category, ChipDnaMobileProperties.PINPadType type) {
        return listFiles(category, type, true);
    }

    private synchronized HashMap<String, String> listFiles(ChipDnaMobileProperties.FileCategory category,
                                                           ChipDnaMobileProperties.PINPadType type, boolean details) {
        HashMap<String, String> names = new HashMap<>();
        String prefix = fileKey(category, type);
        // Example: with prefix "file/C/T/", a key "file/C/T/app.bin" holding version "2" and
        // signature "s" yields app.bin mapped to "2", or to "2,s" when details is set.
        for (Map.Entry<String, Object> entry : committed.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                StoredFile file = (StoredFile) entry.getValue();
                names.put(entry.getKey().substring(prefix.length()), details ? file.version + "," + file.signature : file.version);
            }
        }
        return names;
    }

    /**
     * A stored file read as text, or null when it is not installed.
     */
    String readFileValue(String fileName, ChipDnaMobileProperties.FileCategory category, ChipDnaMobileProperties.PINPadType type,
                         String schemeFileName) {
        byte[] data = readFile(fileName, category, schemeFileName, type);
        // Decoded with the platform default charset.
        return data == null ? null : new String(data);
    }
}
