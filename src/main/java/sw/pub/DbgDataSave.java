/*
 * Writes raw debug bytes to named files in external storage, with one open stream per name kept in
 * a static map. newInstance opens the file and registers the saver, write appends through it, and
 * delInstance closes and unregisters it. Each saver stops itself once it reaches its write-count
 * or time limit, and write then drops it from the map.
 */
package sw.pub;

import android.os.Environment;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class DbgDataSave {
    private static final String tag = "DbgDataSave";
    private DataOutputStream stream;
    private long maxCount;
    private long maxDurationMs;
    private long startTime;
    private long writtenCount;
    /**
     * The name is taken as a path relative to the external storage root. round caps the number of
     * write calls, duration is given in seconds, and a value of 0 turns that limit off.
     */
    private DbgDataSave(String str, int round, int duration) throws FileNotFoundException {
        this.stream = null;
        this.maxCount = 0L;
        this.maxDurationMs = 0L;
        this.startTime = System.currentTimeMillis();
        this.writtenCount = 0L;
        File file = Environment.getExternalStorageDirectory();
        str = file.getPath() + "/" + str;
        this.stream = new DataOutputStream(new FileOutputStream(str));
        this.maxCount = ((long)round);
        this.maxDurationMs = ((long)(duration * 1000));
    }

    private static HashMap _mapSavers = new HashMap(32);

    private void closeStream() {
        if (this.stream != null) {
            try {
                this.stream.close();
                this.stream = null;
            } catch (IOException e) {
                Log.e(tag, e.toString());
            }
        }
    }

    private boolean writeData(byte[] array, int offset, int length) {
        boolean result = true;
        if (this.stream != null) {
            try {
                this.stream.write(array, offset, length);
            } catch (IOException e) {
                Log.e(tag, e.toString());
                result = false;
            }
            // The count grows per call, not per byte, and it also grows on a failed write. With
            // round 3, the third call writes its data, then closes the stream and returns false.
            this.writtenCount += 1L;
            if ((this.maxCount > 0L && this.writtenCount >= this.maxCount)
                    || (this.maxDurationMs > 0L && System.currentTimeMillis() - this.startTime >= this.maxDurationMs)) {
                try {
                    this.stream.close();
                    this.stream = null;
                } catch (IOException e) {
                    Log.e(tag, e.toString());
                }
                result = false;
            }
        }

        return result;
    }

    public static void delInstance(String name) {
        DbgDataSave obj = (DbgDataSave)_mapSavers.get(name);
        if (obj != null) {
            _mapSavers.remove(name);
            obj.closeStream();
        }
    }

    public static void newInstance(String name, int round, int duration) {
        try {
            DbgDataSave obj = new DbgDataSave(name, round, duration);
            // A second call with the same name replaces the old saver and closes its stream.
            DbgDataSave old = (DbgDataSave)_mapSavers.put(name, obj);
            if (old != null) {
                old.closeStream();
            }
        } catch (FileNotFoundException e) {
            Log.e(tag, e.toString());
            return;
        }
    }

    /**
     * Does nothing for an unknown name. A false result, from an I/O error or a reached limit,
     * removes the saver, so later writes under that name are ignored until newInstance runs again.
     */
    public static void write(String name, byte[] array, int offset, int length) {
        DbgDataSave obj = (DbgDataSave)_mapSavers.get(name);
        if (obj != null && !obj.writeData(array, offset, length)) {
            _mapSavers.remove(name);
            obj.closeStream();
            System.out.println(tag + "|结束存储数据");
            return;
        }
    }

}
