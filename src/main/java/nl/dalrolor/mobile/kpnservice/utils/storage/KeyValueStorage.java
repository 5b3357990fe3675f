package nl.dalrolor.mobile.kpnservice.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import nl.dalrolor.mobile.kpnservice.Consts;

/**
 * A named key-value store: one SharedPreferences file per name, called
 * Consts.PREFFERENSE_FILE_PREFIX + name (e.g. "com.edsson.kpnservice.bookmarks"). Every write
 * commits synchronously.
 */
public class KeyValueStorage {

    private SharedPreferences mPrefs;

    public KeyValueStorage(Context context, String name) {
        // The same name always opens the same file, so separate instances with one name share
        // their data.
        mPrefs = context.getSharedPreferences(Consts.PREFFERENSE_FILE_PREFIX + name, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }

    /**
     * @return the stored text, or null when the key is absent
     */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the value is written, so a read right after it
        // sees the new value.
        editor.commit();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * @return the stored number, or -1 when the key is absent
     */
    public int getInt(String key) {
        // -1 also means "absent", so a stored -1 cannot be told apart from a missing key.
        return mPrefs.getInt(key, -1);
    }
}
