// Stand-in for MMKV (com.tencent.mmkv.MMKV): plain Java, no native library; values are kept for real in a file per id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * One store per id, kept in {@code <filesDir>/mmkv/<id>} (the real root dir) as a java.util.Properties
 * file that is rewritten on every write, so values survive the process. The crypt key is remembered
 * but the file is not encrypted. Like the real MMKV it is also a SharedPreferences and its own Editor:
 * every put is written at once, so commit() and apply() have nothing left to do.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    // Stored values carry a one-letter type tag: S string, L long/int, B boolean, F float, T string set.
    private static final char STRING = 'S';
    private static final char LONG = 'L';
    private static final char BOOL = 'B';
    private static final char FLOAT = 'F';
    private static final char SET = 'T';

    private static String rootDir;
    // Keyed by file path, so a new root dir (e.g. a new test's files dir) gets fresh stores.
    private static final Map<String, MMKV> INSTANCES = new HashMap<>();

    private final String mmapID;
    private final File file;
    private final Properties values = new Properties();
    private String cryptKey;

    private MMKV(String mmapID, File file, String cryptKey) {
        this.mmapID = mmapID;
        this.file = file;
        this.cryptKey = cryptKey;
        load();
    }

    /** Returns the root dir, {@code <filesDir>/mmkv}, as the real one does. */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create MMKV root dir " + dir);
        }
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null);
    }

    /** The same id (under the same root dir) gives the same instance; the mode is ignored (one process here). */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(rootDir, mmapID);
        MMKV kv = INSTANCES.get(file.getPath());
        if (kv == null) {
            kv = new MMKV(mmapID, file, cryptKey);
            INSTANCES.put(file.getPath(), kv);
        }
        return kv;
    }

    public synchronized boolean reKey(String cryptKey) {
        // Only stores the key; the real reKey re-encrypts the stored data, and a null key decrypts
        // it.
        this.cryptKey = cryptKey;
        return true;
    }

    // ---- encode ----

    public boolean encode(String key, boolean value) {
        return put(key, BOOL, Boolean.toString(value));
    }

    public boolean encode(String key, int value) {
        return put(key, LONG, Long.toString(value));
    }

    public boolean encode(String key, long value) {
        return put(key, LONG, Long.toString(value));
    }

    /** A null value removes the key, as in the real one. */
    public boolean encode(String key, String value) {
        return value == null ? delete(key) : put(key, STRING, value);
    }

    /** A null value removes the key, as in the real one. */
    public boolean encode(String key, Set<String> value) {
        return value == null ? delete(key) : put(key, SET, joinSet(value));
    }

    // ---- decode ----

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        String raw = values.getProperty(key);
        if (raw == null) {
            return defaultValue;
        }
        switch (raw.charAt(0)) {
            case BOOL:
                return Boolean.parseBoolean(raw.substring(1));
            case LONG:
                return Long.parseLong(raw.substring(1)) != 0L;
            default:
                return defaultValue;
        }
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public synchronized long decodeLong(String key, long defaultValue) {
        String raw = values.getProperty(key);
        if (raw == null) {
            return defaultValue;
        }
        switch (raw.charAt(0)) {
            case LONG:
                return Long.parseLong(raw.substring(1));
            case BOOL:
                return Boolean.parseBoolean(raw.substring(1)) ? 1L : 0L;
            default:
                return defaultValue;
        }
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        String raw = values.getProperty(key);
        return raw != null && raw.charAt(0) == STRING ? raw.substring(1) : defaultValue;
    }

    public Set<String> decodeStringSet(String key) {
        return decodeStringSet(key, null);
    }

    /** Hands out a fresh mutable set, so callers may add to it and encode it back. */
    public synchronized Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        String raw = values.getProperty(key);
        return raw != null && raw.charAt(0) == SET ? splitSet(raw.substring(1)) : defaultValue;
    }

    // ---- SharedPreferences ----

    /** Not supported, as in the real MMKV. */
    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException("Intentionally Not Supported. Use allKeys() instead.");
    }

    @Override
    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return decodeStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return (int) decodeLong(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return decodeLong(key, defValue);
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        String raw = values.getProperty(key);
        return raw != null && raw.charAt(0) == FLOAT ? Float.parseFloat(raw.substring(1)) : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return decodeBool(key, defValue);
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public SharedPreferences.Editor edit() {
        return this;
    }

    /** Not supported, as in the real MMKV. */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    /** Not supported, as in the real MMKV. */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    // ---- SharedPreferences.Editor: every put is written at once ----

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        encode(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        encode(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        encode(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        encode(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        put(key, FLOAT, Float.toString(value));
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        encode(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        delete(key);
        return this;
    }

    @Override
    public synchronized SharedPreferences.Editor clear() {
        values.clear();
        save();
        return this;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }

    // ---- storage ----

    private synchronized boolean put(String key, char type, String value) {
        values.setProperty(key, type + value);
        return save();
    }

    private synchronized boolean delete(String key) {
        if (values.remove(key) == null) {
            return true;
        }
        return save();
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read MMKV file " + file, e);
        }
    }

    /** Writes the whole store to a temp file, then moves it over the old one. */
    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(tmp)) {
                values.store(out, "MMKV stand-in store " + mmapID);
            }
            try {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailed) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Each element is written as {@code <length>:<text>}, so any text survives. */
    private static String joinSet(Set<String> set) {
        StringBuilder sb = new StringBuilder();
        for (String s : set) {
            String text = s == null ? "" : s;
            sb.append(text.length()).append(':').append(text);
        }
        return sb.toString();
    }

    private static Set<String> splitSet(String joined) {
        Set<String> set = new HashSet<>();
        int i = 0;
        while (i < joined.length()) {
            int colon = joined.indexOf(':', i);
            int len = Integer.parseInt(joined.substring(i, colon));
            set.add(joined.substring(colon + 1, colon + 1 + len));
            i = colon + 1 + len;
        }
        return set;
    }
}
