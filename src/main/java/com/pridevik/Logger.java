/*
 * Process-wide logger that sends tagged messages to Android's log and/or appends timestamped lines
 * to a file on external storage. The file is rotated at 20480 bytes into a single .backup file.
 * All static i/d/w/e calls go through one shared instance, and file output uses logFileObject,
 * which init sets up only when storage is mounted and file logging is on. Both output flags start
 * false, so the static block's init disables file logging and nothing is written until a caller
 * sets the public flags. File output also needs init to run again afterwards, for example through
 * setLogFileName.
 */
package com.pridevik;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class Logger{
	private static Logger logger = new Logger();
	static{
		logger.init();
	}

	/**
	 * Levels are not thresholds: a message passes only when the current level equals its own or is
	 * ALL.
	 */
	public final int ALL = 0;
	public final int INFO = 1;
	public final int DEBUG = 2;
	public final int WARNING = 3;
	public final int ERROR = 4;
	private int currentLogLevel = ALL;
	public boolean isConsoleLogEnabled = false;
	public boolean isFileLogEnabled = false;
	public boolean deleteOldLog = false;
	private String logFileName = "Recorder.html";
	private File logFileObject = null;
	private final long MAXFILE_SIZE = 20480;
	private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Logger() {}
	public static Logger getInstance() {
		return logger;
	}

	public void init() {
		if((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) && isFileLogEnabled ){
			logFileObject = new File(Environment.getExternalStorageDirectory(),logFileName);
			//deleting old log file
			if(deleteOldLog && logFileObject.exists()){
				System.out.println("Deletion status of old log file = "+logFileObject.delete());
			}else{
				saveLogOnSdCard("----------------------------New Launch of Application","-----------------------------------------------");
			}
			if(logFileObject!= null && ! logFileObject.exists()){
				try {
					logFileObject.createNewFile();
				} catch (IOException e) {
					System.out.println("Logger.init() : Problem in creating new file on sd card");
					e.printStackTrace();
					isFileLogEnabled = false;
				}
			}else if(logFileObject!= null && logFileObject.length() >= MAXFILE_SIZE){
				boolean flag = backupLogFile();
				if(!flag){
					System.out.println("Logger.static{} : Problem with backup log file");
					isFileLogEnabled = false;
				}
			}
		}else{
			System.out.println("Logger : init() :: File log is disabled or SD Card is not mounted");
			isFileLogEnabled = false;
		}
	}
	public static synchronized void i(String tag, String Msg){
		// With level WARNING, for example, i, d and e are all dropped and only w gets through.
		if(logger.currentLogLevel == logger.INFO || logger.currentLogLevel == logger.ALL){
			if(logger.isConsoleLogEnabled){
				Log.i(tag, Msg);
			}
			if(logger.isFileLogEnabled){
				logger.saveLogOnSdCard(" [INFO] "+tag, Msg);
			}
		}
	}
	public static synchronized void d(String tag, String Msg){
		if(logger.currentLogLevel == logger.DEBUG || logger.currentLogLevel == logger.ALL){
			if(logger.isConsoleLogEnabled){
				Log.d(tag, Msg);
			}
			if(logger.isFileLogEnabled){
				logger.saveLogOnSdCard(" [DEBUG] "+tag, Msg);
			}
		}
	}
	public static synchronized void w(String tag, String Msg){
		if(logger.currentLogLevel == logger.WARNING || logger.currentLogLevel == logger.ALL){
			if(logger.isConsoleLogEnabled){
				Log.w(tag, Msg);
			}
			if(logger.isFileLogEnabled){
				logger.saveLogOnSdCard(" [WARN] "+tag, Msg);
			}
		}
	}
	public static synchronized void e(String tag, String Msg){
		if(logger.currentLogLevel == logger.ERROR || logger.currentLogLevel == logger.ALL){
			if(logger.isConsoleLogEnabled){
				Log.e(tag, Msg);
			}
			if(logger.isFileLogEnabled){
				logger.saveLogOnSdCard(" [ERROR] "+tag, Msg);
			}
		}
	}

	public boolean close(){
		return false;
	}

	public static int getCurrentLogLevel() {
		return logger.currentLogLevel;
	}

	public static void setCurrentLogLevel(int currentLogLevel) {
		// Accepts only 0 (ALL) to 4 (ERROR).
		if(currentLogLevel<logger.ALL || currentLogLevel>logger.ERROR){
			throw new IllegalArgumentException("Log level is not valid");
		}
		logger.currentLogLevel = currentLogLevel;
	}

	public static String getLogFileName() {
		return logger.logFileName;
	}

	public static synchronized void setLogFileName(String logFileName) {
		if(logFileName == null || logFileName.trim().length() == 0){
			throw new IllegalArgumentException("Log file name is not valid");			
		}
		logger.logFileName = logFileName;
		// Re-running init points logFileObject at the new name and applies the mount, rotation and
		// creation checks to it.
		logger.init();
	}

	private synchronized void saveLogOnSdCard(String tag, String Msg){
		String timestr = fmt.format(System.currentTimeMillis());
		long threadId = Thread.currentThread().getId();
		BufferedWriter buf = null;
		try {
			String  logStr = "["+timestr+"] "+"["+threadId+"]  "+tag+"."+Msg;
			//decide whether to create a new file or update the current file
			if(logFileObject.length()>=MAXFILE_SIZE){
				boolean flag = backupLogFile();
				if(!flag){
					isFileLogEnabled = false;
					return;
				}
			}
			buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFileObject, true)));
			if(buf != null){
				buf.append(logStr);
				buf.newLine();
				buf.flush();
				buf.close();
			}
		} catch (Exception e) {
			System.out.println("saveLogOnSdCard(): Problem in writing to File on SD Card");
			e.printStackTrace();
			// Any write failure turns file logging off for the rest of the process unless the flag
			// is set again.
			isFileLogEnabled = false;
			if(buf != null){
				try {
					buf.close();
				} catch (IOException closeFailure) {
					closeFailure.printStackTrace();
				}
			}
		}
	}

	private synchronized boolean backupLogFile(){
		boolean result = false;
		try {
			// Only one backup is kept: the previous .backup is deleted, the current log renamed
			// onto it, and a fresh empty file created under the original name.
			String backupFileName = logFileName +".backup";
			File backUpFile = new File(Environment.getExternalStorageDirectory(),backupFileName);
			if(backUpFile.exists()){
				backUpFile.delete();
			}
			logFileObject.renameTo(backUpFile);
			logFileObject = new File(Environment.getExternalStorageDirectory(),logFileName);
			logFileObject.createNewFile();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			isFileLogEnabled =false;
		}
		return result;
	}
}
