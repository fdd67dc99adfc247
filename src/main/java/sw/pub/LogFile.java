package sw.pub;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * File logger with a level filter, also echoing each line to stdout. Every public entry holds the
 * static lock, since the file is opened and closed for each line.
 */
public class LogFile {
	/**Priority constant for the out method; use v. */
	public static final int VERBOSE = 0;
	/**Priority constant for the out method; use d. */
	public static final int DEBUG = 1;
	/**Priority constant for the out method; use i. */
	public static final int INFO = 2;
	/**Priority constant for the out method; use w. */
	public static final int WARN = 3;
	/**Priority constant for the out method; use e. */
	public static final int ERROR = 4;
	/**Priority constant for the out method; use assertLog. */
	public static final int ASSERT = 5;
	private static char levelChars[] = { 'v', 'd', 'i', 'w', 'e', 'a' };

	public static int out( int level, String tag, String msg ) {
		synchronized (lock) {
			// writeEntry rejects levels outside 0..5 and those below minLevel.
			return instance.writeEntry( level, tag, msg);
		}
	}

	private String filePath = null;
	private int    minLevel = INFO;
	private long   maxFileSize = 1024*1024*10;

	private static Object lock = new Object();
	/**
	 * By default writes to Android/swsdklog.txt under external storage at INFO and above, with a 5
	 * MB cap.
	 */
	private static LogFile instance = new LogFile( Environment.getExternalStorageDirectory().getPath() + "/Android/swsdklog.txt", INFO, 1024*1024*5 );

	/**Send a VERBOSE log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int v(String tag, String msg) {
		synchronized (lock) {
			return instance.writeEntry(VERBOSE, tag, msg);
		}
	}

	/**Send a DEBUG log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		synchronized (lock) {
			return instance.writeEntry( DEBUG, tag, msg);
		}
	}

	/**Send an INFO log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		synchronized (lock) {
			return instance.writeEntry( INFO,tag, msg );
		}
	}

	/**Send a WARN log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		synchronized (lock) {
			return instance.writeEntry(WARN, tag, msg);
		}
	}


	/**Send an ERROR log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		synchronized (lock) {
			return instance.writeEntry(ERROR, tag, msg);
		}
	}
	/**Send an ASSERT log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int assertLog( String tag, String msg ) {
		synchronized (lock) {
			return instance.writeEntry( ASSERT, tag, msg);
		}
	}

	public static String getFileName() {
		return instance.filePath;
	}

	private LogFile( String strFileName, int level, long fileSize ) {
		filePath = strFileName;
		minLevel = level;
		maxFileSize = fileSize;
		prepareFile();
	}

	private void prepareFile(){
		try {
			String sdStatus = Environment.getExternalStorageState();
			if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return;
			}

			File path = new File( Environment.getExternalStorageDirectory().getPath() + "/Android" );
			if ( !path.exists() ) {
				path.mkdir();
			}

			File file = new File( filePath );

			boolean bAppend = true;
			// An oversized file is truncated rather than rotated; earlier content is lost.
			if ( file.length() >= maxFileSize ) {
				/**<文件已超过最大尺寸,清空后,从头开始*/
				bAppend = false;
			}

			FileOutputStream ostrm = new FileOutputStream( file, bAppend );
			try {
				ostrm.write("====\r\n".getBytes());
			} finally {
				ostrm.close();
			}
		} catch (Exception ex) {
			System.err.println("LogFile exception|" + ex.toString());
		}
	}

	private int writeEntry( int level,String tag, String msg ) {
		int   writeLen = 0;

		if ( level< VERBOSE || level>ASSERT ) {
			return 0;
		}

		if ( level < minLevel ) {
			return 0;
		}

		System.out.println( tag + "|" + msg );

		Calendar cal = Calendar.getInstance();

		String strLine = "";
		Object objs[] = new Object[]{cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH)
				,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND),cal.get(Calendar.MILLISECOND)
				,levelChars[level],tag,msg};
		// Millisecond uses %3d, so it is padded with spaces, not zeros, e.g. "  7".
		strLine = String.format( "%04d/%02d/%02d %02d:%02d:%02d.%3d %c %s\t%s\r\n"
				,objs );

		try {
			File file = new File( filePath );

			boolean bAppend = true;
			// The size check runs before each write, so the file can grow past the cap by one
			// line.
			if ( file.length() >= maxFileSize ) {
				bAppend = false;
			}

			FileOutputStream ostrm = new FileOutputStream( file, bAppend );
			try {
				ostrm.write( strLine.getBytes() );
			} finally {
				ostrm.close();
			}

			writeLen = strLine.getBytes().length;
		} catch (Exception ex) {
			System.err.println("LogFile exception|" + ex.toString());
		}

		return writeLen;
	}

	/**初始化日志文件
	 * @param strFileName　带路径的文件名
	 * @param maxFileSize　指定要使用的文件最大尺寸
	 * */
	public static void init(String strFileName,int maxFileSize){
		synchronized (lock) {
			if(instance != null){
				// Replaces the instance under the lock, so logging calls wait for the new one.
				instance = null;
			}
			// The file name is relative to the Android folder; the level goes back to INFO.
			instance = new LogFile(Environment.getExternalStorageDirectory().getPath()+"/Android/"+strFileName, INFO, maxFileSize);
		}
	}

	public static void setLevel(int level){
		synchronized (lock) {
			if(level<VERBOSE || level>ASSERT){
				return;
			}
			// Levels outside VERBOSE..ASSERT are ignored.
			instance.minLevel =level ;
		}
	}
}
