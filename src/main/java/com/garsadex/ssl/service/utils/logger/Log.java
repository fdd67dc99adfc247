/*
 * Static logger that sends each message to Android logcat and, once init has opened a file in the
 * app's private storage, also buffers formatted lines and appends them to that file. Each level
 * method filters against LEVEL, decorates the message with caller file, line and thread id,
 * prefixes the tag with SFSDK_, then hands off to writeLog. writeLog appends to a shared
 * StringBuilder and flushes every 20 entries; flush and closeLogFile rotate the file to an old
 * copy once it reaches 128 KiB. The buffer, stream and size counter are shared across threads and
 * guarded by the Log class lock. packLogs zips both log files, a logcat dump and device details.
 */
package com.garsadex.ssl.service.utils.logger;

import android.content.Context;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志接口类
 * <p>
 *  TAG规则：“SFSDK_[模块名]”
 * 
 */
public class Log {
    
    /**
     * A message is kept only if its level is at least LEVEL; with the default LEVEL of INFO (2), a
     * DEBUG (1) call returns at once.
     */
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    
    /**
     * 日志级别
     */
    public static int LEVEL = INFO;
    
    /**
     * 是否记录模块及代码行
     */
    private static final boolean PRINT_FILE_LINE = true;
    
    /**
     *  是否记录线程id
     */
    private static final boolean PRINT_TID = true;
    
    /**
     *  日志文件名
     */
    private static final String LOG_FILE_NAME = "AndroidClient.log";
    /**
     *  旧日志文件名，日志文件达到最大值时，当前日志文件命名为旧日志文件名，产生新的日志文件
     */
    private static final String OLD_LOG_FILE_NAME = "AndroidClient.old.log";
    /**
     *  产生日志文件最大值，当日志文件达到128KB,保存至旧日志文件
     */
    private static final long LOG_SIZE_LIMIT = 128 * 1024;
    
    /**
     * Used for the logger's own diagnostics, which go straight to android.util.Log without the
     * SFSDK_ prefix and never into the file.
     */
    private static final String TAG = Log.class.getSimpleName();

    /**
     * 日志上下文
     */
    private static Context mContext;

    /**
     * 写日志缓存，日志达到上限写入文件
     */
    private static StringBuilder mLogBuffer;

    /**
     * 当前缓存日志条数
     */
    private static int mBufferCount;

    /**
     *  写日志缓存的上线
     */
    private static final int FLUSH_LOG_INTERVAL = 20;

    /**
     * 日志输出设备，包含文件流和文件句柄
     */
    private static FileOutputStream mLogFile = null;

    /**
     * 文件大小
     */
    private static long mLogFileSize = 0;

    /**
     *  日志时间格式
     */
    private static SimpleDateFormat mDateFormat;
    
    /**
     * 初始化日志模块
     * <p>
     *  初始化写日志缓存，文件大小，日志上下文，已经保存时间，日志文件写日志模块
     * @param context
     * @throws java.io.FileNotFoundException 
     */
    public static void init(Context context) throws FileNotFoundException {
    	// Only the first call sets things up; later calls, even with another context, keep the
    	// original context, stream and buffer.
    	if(mContext == null) {
    	    mContext = context;
    	    mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    	    mLogBuffer = new StringBuilder(512);
    	    mBufferCount = 0;
    	    // Opens in append mode, so entries from earlier runs are kept and the size counter
    	    // starts at the existing file length.
    	    openLogFile(LOG_FILE_NAME);
    	    // Goes through the normal info path, so it becomes the first buffered line; it is
    	    // dropped if LEVEL is above INFO.
    	    info(TAG, "Log module initialized.");
    	}
    }
    
    /**
     * 关闭日志文件，写入数据
     */
    public static void shutdown() {
        // Holding the class lock keeps writeLog from appending while the buffer is written out and
        // the stream closed; afterwards later messages reach logcat only.
        synchronized(Log.class) {
            closeLogFile();
        }
    }
    
    /**
     * 错误级别的日志,需要当前日志级别允许写错误日志
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        // Returns only when LEVEL is above 4, so every level is silenced only if LEVEL is set to 5
        // or more.
        if (ERROR < LEVEL)
            return;
        
        Throwable tr = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, tr.getStackTrace()[1].getFileName(), tr.getStackTrace()[1].getLineNumber()) : msg;
        // The thread id goes in front, giving for example "[tid=7] x {Foo.java:42}".
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;
        tag = "SFSDK_" + tag;
        android.util.Log.e(tag, msg);
        
        // The file copy uses the prefixed tag and the decorated message; writeLog adds the time
        // and level label.
        writeLog(LV_ERROR, tag, msg);
    }
    
    /**
     * 错误级别的日志,需要当前日志级别允许写错误日志
     * @param tag
     * @param msg
     * @param tr
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (ERROR < LEVEL)
            return;
        
        Throwable trace = new Throwable();
        // Frame index stays 1 because application code calls this overload directly, just as it
        // calls the two-argument one.
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, trace.getStackTrace()[1].getFileName(), trace.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;

        tag = "SFSDK_" + tag;        
        android.util.Log.e(tag, msg, tr);
        
        // Only the throwable's message goes to the file, e.g. "...:timeout"; the stack trace
        // reaches logcat only, and a null message is written as "null".
        writeLog(LV_ERROR, tag, msg + ':' + tr.getMessage());
    }
    
    /**
     * 警告级别的日志：需要当前日志级别允许写警告日志
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {
        // Skipped only when LEVEL is ERROR or higher.
        if (WARN < LEVEL)
            return;
        
        Throwable tr = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, tr.getStackTrace()[1].getFileName(), tr.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;
        tag = "SFSDK_" + tag;
        android.util.Log.w(tag, msg);
        
        writeLog(LV_WARN, tag, msg);
    }

    /**
     *  警告级别的日志，需要当前日志级别允许写警告日志
     * @param tag
     * @param msg
     * @param tr
     */
    public static void warn(String tag, String msg, Throwable tr) {
        if (WARN < LEVEL)
            return;
        
        Throwable trace = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, trace.getStackTrace()[1].getFileName(), trace.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;
 
        tag = "SFSDK_" + tag;
        android.util.Log.w(tag, msg, tr);
        
        // Same file format as the error overload: decorated message, a colon, then the throwable's
        // message.
        writeLog(LV_WARN, tag, msg + ':' + tr.getMessage());
    }
    
    /**
     *  信息级别的日志，需要当前日志级别允许写info日志
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        // At the default LEVEL of INFO this check passes, as do the checks for WARN and ERROR.
        if (INFO < LEVEL)
            return;
        
        Throwable tr = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, tr.getStackTrace()[1].getFileName(), tr.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;

        tag = "SFSDK_" + tag;        
        android.util.Log.i(tag, msg);
        
        writeLog(LV_INFO, tag, msg);
    }
    
    /**
     * 信息级别的日志,需要当前日志级别允许写INFO日志
     * @param tag
     * @param msg
     * @param tr
     */
    public static void info(String tag, String msg, Throwable tr) {
        if (INFO < LEVEL)
            return;
        
        Throwable trace = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, trace.getStackTrace()[1].getFileName(), trace.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;

        tag = "SFSDK_" + tag;        
        android.util.Log.i(tag, msg, tr);
        
        writeLog(LV_INFO, tag, msg + ':' + tr.getMessage());
    }
    
    /**
     * 调试级别的日志,需要当前日志级别允许写DEBUG日志
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {
        // Runs only when LEVEL has been lowered to DEBUG (1); at the default INFO it returns here.
        if (DEBUG < LEVEL)
            return;
        
        Throwable tr = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, tr.getStackTrace()[1].getFileName(), tr.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;
        
        tag = "SFSDK_" + tag;        
        android.util.Log.d(tag, msg);
        
        writeLog(LV_DEBUG, tag, msg);
    }
    
    /**
     * 调试级别的日志,需要当前日志级别允许写DEBUG日志
     * @param tag
     * @param msg
     * @param tr
     */
    public static void debug(String tag, String msg, Throwable tr) {
        if (DEBUG < LEVEL)
            return;
        
        Throwable trace = new Throwable();
        msg = PRINT_FILE_LINE ? String.format("%s {%s:%d}", msg, trace.getStackTrace()[1].getFileName(), trace.getStackTrace()[1].getLineNumber()) : msg;
        msg = PRINT_TID ? String.format("[tid=%d] %s", Thread.currentThread().getId(), msg) : msg;

        tag = "SFSDK_" + tag;        
        android.util.Log.d(tag, msg, tr);
        
        writeLog(LV_DEBUG, tag, msg + ':' + tr.getMessage());
    }
    
    /**
     * 将缓存数据写入都日志文件
     */
    public static void flush() {
        // The try surrounds the whole locked block, so an IOException from write, close or reopen
        // ends the flush with a logcat warning rather than reaching the caller.
        try {
            synchronized(Log.class) {
                // Before init or after shutdown there is no stream, and the buffer is left as it
                // is.
                if(mLogFile == null)
                    return;
                if(mLogBuffer.length() > 0) {
                    byte[] bytes = mLogBuffer.toString().getBytes();
                    mLogFile.write(bytes);
                    
                    // The running size grows by the buffer's character count instead of being
                    // re-read from disk, and this total drives rotation.
                    mLogFileSize += mLogBuffer.length();
                    mLogBuffer.setLength(0);
                    mBufferCount = 0;
                }
                
                mLogFile.flush();
                
                // Once the total reaches 128 * 1024 = 131072, the current file is closed, the
                // previous old log deleted, the current renamed to the old name and a fresh file
                // opened. Because openLogFile measures the now-missing current name, the counter
                // restarts at 0.
                if(mLogFileSize >= LOG_SIZE_LIMIT) {
                    //swap files
                    mLogFile.close();
                    // Deleted first so the rename has a free target name.
                    mContext.deleteFile(OLD_LOG_FILE_NAME);
                    
                    File oldLog = new File(mContext.getFilesDir(), OLD_LOG_FILE_NAME);
                    mContext.getFileStreamPath(LOG_FILE_NAME).renameTo(oldLog);
                    
                    openLogFile(LOG_FILE_NAME);
                }
            }
        } catch(IOException e) {
            android.util.Log.w(TAG, "Unable to flush log file!", e);
        }
    }
    
    private static void writeLog(CharSequence logLevel, String tag, String msg) {
    	// Checked before taking the lock, so before init messages go to logcat only and are not
    	// buffered.
    	if(mLogFile == null)
    		return;
    	
        synchronized(Log.class) {
            // SimpleDateFormat is not thread-safe, so formatting stays inside the lock; each line
            // reads "MM-dd HH:mm:ss [ INFO] [SFSDK_tag] msg".
            CharSequence currentTime = mDateFormat.format(new Date());
            mLogBuffer.append(currentTime).append(" [").
                append(logLevel).append("] [").
                append(tag).append("] ").append(msg).append('\n');
            
            ++mBufferCount;
            // Every 20th entry triggers flush, which takes the same lock again on this thread;
            // Java monitors are reentrant.
            if(mBufferCount >= FLUSH_LOG_INTERVAL)
                flush();
        }
    }
    
    /**
     * Runs logcat in dump mode (-d), which prints the current buffer and exits, so the read loop
     * ends at end of stream. Returns the text, or null if starting or reading the process fails.
     */
    public static String getLogcat() {
        // The 65 * 1024 character capacity only avoids early regrowth and does not cap the output.
        StringBuilder sb = new StringBuilder(65 * 1024);
        
        BufferedReader reader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            android.util.Log.e(TAG, "Unable to fetch system logcat!", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    android.util.Log.w(TAG, "Unable to close logcat stream!", e);
                }
            }
            // destroy ends the child process whether or not reading finished.
            if (process != null) {
                process.destroy();
            }
        }
        
        return sb.toString();
    }

    /**
     * Builds a fixed multi-line summary from android.os.Build fields; packLogs stores it as
     * DeviceInfo.log.
     */
    public static String getDeviceInfo() {
        return String.format(
                "Android version: %s(%s), API: %d\n" +
                "Manufacturer:    %s\n" +
                "Model:           %s\n" +
                "Product:         %s\n" +
                "ID:              %s\n" +
                "Board/CPU:       %s/%s\n",
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.PRODUCT,
                Build.ID,
                Build.BOARD, Build.CPU_ABI);
    }
    
    /**
     * Overwrites outputFile with a zip of up to four entries: the current log, the old log when
     * present, a logcat dump and device info. The class lock is held throughout, so no other
     * thread writes while the log file is closed. IOExceptions are logged and rethrown to the
     * caller.
     */
    public static void packLogs(File outputFile) throws IOException {
        ZipOutputStream out = null;
        FileInputStream in = null;

        // One 8 KiB buffer is reused by all three copy loops.
        byte[] buf = new byte[8192];
        int len;
        
        try {
            synchronized (Log.class) {
            	//close file, so we can get fully written data from file system
                closeLogFile();
                
                out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile, false)));
                
                //pack log file
                if (mContext.getFileStreamPath(LOG_FILE_NAME).exists()) {
                    out.putNextEntry(new ZipEntry(LOG_FILE_NAME));

                    in = mContext.openFileInput(LOG_FILE_NAME);
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.flush();
                    out.closeEntry();
                    // in is reassigned for the old log below; the finally block closes whichever
                    // stream in last held.
                    in.close();
                }

                //pack old log file
                if (mContext.getFileStreamPath(OLD_LOG_FILE_NAME).exists()) {
                    out.putNextEntry(new ZipEntry(OLD_LOG_FILE_NAME));

                    in = mContext.openFileInput(OLD_LOG_FILE_NAME);
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.flush();
                    out.closeEntry();
                    in.close();
                }

                //always fetch the latest system logcat
                Process process = null;
                InputStream logcatIn = null;
                // A logcat failure is only logged, so the zip is still finished with the other
                // entries.
                try {
                    process = Runtime.getRuntime().exec("logcat -d -v threadtime");
                    logcatIn = process.getInputStream();
                    
                    out.putNextEntry(new ZipEntry("logcat.log"));
                    while ((len = logcatIn.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.closeEntry();
                    
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Unable to get system logcat.", e);
                } finally {
                    if (logcatIn != null) {
                        try {
                            logcatIn.close();
                        } catch (IOException e) {
                            android.util.Log.w(TAG, "Unable to close logcat stream.", e);
                        }
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
                
                //pack device info
                String devInfo = getDeviceInfo();
                // String.format never yields null, so this entry is written on each successful
                // pack.
                if(devInfo != null) {
                    out.putNextEntry(new ZipEntry("DeviceInfo.log"));
                    out.write(devInfo.getBytes());
                    out.flush();
                    out.closeEntry();
                }
                
                // finish writes the zip's central directory, without which the archive cannot be
                // read.
                out.finish();
                out.close();
                
                // This is skipped when an IOException occurs; the finally block then reopens
                // the file.
                openLogFile(LOG_FILE_NAME);
            }
        } catch (IOException e) {
            android.util.Log.e(TAG, "Unable to pack log files!", e);
            throw e;
        } finally {
            // Reopens the log whenever the pack left it closed, including the error path, so later
            // messages keep reaching the file.
            synchronized (Log.class) {
                if (mLogFile == null) {
                    openLogFile(LOG_FILE_NAME);
                }
            }
            // Closes streams left open when an exception interrupted the pack.
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }
        }
    }
    
    private static void openLogFile(String fileName) throws FileNotFoundException {
        // The size is taken from disk so earlier runs count toward the 128 KiB limit; a missing
        // file reads as 0.
        mLogFileSize = mContext.getFileStreamPath(LOG_FILE_NAME).length();
        // MODE_APPEND keeps existing content instead of truncating it.
        mLogFile = mContext.openFileOutput(fileName, Context.MODE_APPEND);
    }
    
    private static void closeLogFile() {
        // Reached when no stream is open, e.g. shutdown before init or called twice; it only logs
        // a warning.
        if(mLogFile == null) {
            android.util.Log.w(TAG, "Trying to close file pointer null, not initialized?!");
            return;
        }
        
        try {
            // Pending entries are written before closing so none are lost.
            if(mLogBuffer.length() > 0) {
                byte[] bytes = mLogBuffer.toString().getBytes();
                mLogFile.write(bytes);
                
                mLogFileSize += mLogBuffer.length();
                mLogBuffer.setLength(0);
                mBufferCount = 0;
            }

            mLogFile.flush();
            mLogFile.close();
            // With the stream nulled, writeLog and flush skip file output until openLogFile runs
            // again.
            mLogFile = null;
        } catch (IOException e) {
            android.util.Log.w(TAG, "Unable to close log file!", e);
        }
        
        // Unlike flush, rotation here does not reopen; the next openLogFile starts a fresh file at
        // size 0 because the current name no longer exists.
        if(mLogFileSize >= LOG_SIZE_LIMIT) {
            //swap files
            mContext.deleteFile(OLD_LOG_FILE_NAME);
            mContext.getFileStreamPath(LOG_FILE_NAME).renameTo(
            		mContext.getFileStreamPath(OLD_LOG_FILE_NAME));
        }
    }
    
    /**
     * Each label is padded to five characters so the bracketed level column lines up in the file.
     */
    private static final CharSequence LV_ERROR = "ERROR"; // 5
    private static final CharSequence LV_WARN  = " WARN"; // 5
    private static final CharSequence LV_INFO  = " INFO"; // 5
    private static final CharSequence LV_DEBUG = "DEBUG"; // 5
    
    public static void SCOV() {}
}
