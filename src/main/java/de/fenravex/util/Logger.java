package de.fenravex.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

/**
 * Implements a simple logger to log messages with different levels
 * to a log file, the console or both. This logger is implemented as 
 * a singleton.
 */
public class Logger {

	/**
	 * Defines the date format of the log file.
	 */
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");

	/**
	 * The singleton instance.
	 */
	private static Logger singleton;

	/**
	 * The maximum size of the log file in bytes
	 * (default is 1 MB).
	 */
	private long maxSize = 1024 * 1024; // 1MB

	/**
	 * The logging level for debugging.
	 */
	public static final int DEBUG = 0;
	
	/**
	 * The logging level for normal information.
	 */
	public static final int INFO = 1;
	
	/**
	 * The logging level for warnings.
	 */
	public static final int WARN = 2;
	
	/**
	 * The logging level for errors, that can be recovered.
	 */
	public static final int ERROR = 3;
	
	/**
	 * The logging level for fatal errors, that cannot be recovered.
	 */
	public static final int FATAL = 4;
	
	/**
	 * Maps the level id to string.
	 */
	private static final String[] LOG_LEVELS = {"DEBUG","INFO ","WARN ","ERROR","FATAL"};
	
	/**
	 * The file to log to. If null no log file is used.
	 */
	private static File logFile;

	/**
	 * The stream used to print log messages.
	 */
	private static PrintStream logStream;

	/**
	 * The current log level of the singleton.
	 */
	private int logLevel;
	
	/**
	 * Protected construction of the logger. 
	 */
	protected Logger(){
		// Console output starts on System.out. The log.level property must be an integer; a
		// non-number throws NumberFormatException, and when the property is absent the level is
		// DEBUG. This value is not range-checked, so 7 drops every message and -1 logs all.
		Logger.setLogStream(System.out);
		
		//determine the log level
		logLevel = Optional.ofNullable(System.getProperty("log.level"))
				.map(value -> Integer.parseInt(value))
				.orElse(DEBUG);
	}
	
	/**
	 * Gets the singleton instance.
	 * @return the singleton instance
	 */
	public static synchronized Logger getInstance(){
		// The method is synchronized so concurrent first calls create only one instance.
		if (singleton == null){
			singleton = new Logger();
		}
		return singleton;
	}

	/**
	 * Sets the level to log.
	 * @param logLevel the new log level
	 * @see #INFO
	 * @see #WARN
	 * @see #ERROR
	 * @see #FATAL
	 */
	public void setLogLevel(int logLevel){
		// Valid levels are 0 (DEBUG) through 4 (FATAL), bounded by the LOG_LEVELS length.
		if (logLevel < 0 || logLevel >= LOG_LEVELS.length){
			throw new IllegalArgumentException("Invalid log level "+logLevel);
		}
		this.logLevel = logLevel;
	}
	
	/**
	 * Gets the current log level.
	 * @return the current log level
	 * @see #INFO
	 * @see #WARN
	 * @see #ERROR
	 * @see #FATAL
	 */
	public int getLogLevel(){
		return logLevel;
	}
	
	/**
	 * Gets the file to log to or null if no log file
	 * is used.
	 * @return the file to log to or null if no log file
	 * is used
	 */
	public File getLogFile(){
		return logFile;
	}

	/**
	 * Sets the log file to the directory, where the Logger class 
	 * is located. The file error.log will be used. 
	 */
	public static void setLogFile(){
		setLogFile(Logger.class);
	}

	/**
	 * Sets the log file to the directory, where the given class 
	 * is located. The file error.log will be used. If 
	 * the directory cannot be determined, then no log file is used.
	 * @param fileClass the class determine the file
	 */
	public static void setLogFile(Class fileClass){
		 try {
			// If the directory cannot be determined, the stack trace is printed and the previous
			// log file stays in effect.
			setLogFile(new File(Files.getClassDirectory(fileClass)).getCanonicalFile());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets a file to log to or no log file is used if null.
	 * @param file sets the file to log to
	 */
	public static void setLogFile(File file){
		// A directory gets error.log inside it; any other path is used as the file itself; null
		// disables file logging.
		if (file != null && file.isDirectory()){
			logFile = new File(file,"error.log");
		} else {
			logFile = file;
		}
	}
	
	/**
	 * Sets a stream to print messages to the console.
	 * @param stream sets the stream used for console
	 */
	public static void setLogStream(PrintStream stream){
		// Null falls back to System.out, so logStream is never null after this call.
		logStream = stream == null?System.out:stream;
	}

	/**
	 * Gets the maximum size of the file to write.
	 * If the file is greater than this size it will be
	 * cleared before writing a log entry.
	 * 
	 * @return the maximum size in bytes
	 */
	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * Sets the maximum size of the file to write.
	 * If the file is greater than this size it will be
	 * cleared before writing a log entry.
	 * 
	 * @param maxSize the maximum size in bytes
	 */
	public void setMaxSize(long maxSize) {
		// Zero or negative sizes are rejected.
		if (maxSize<= 0){
			throw new IllegalArgumentException("Invalid maximum size "+maxSize);
		}
		this.maxSize = maxSize;
	}
	
	/**
	 * Write the message with level DEBUG to the error file.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 */
	public void debug(Object id,String message){
		debug(id,message,null);
	}
	
	/**
	 * Write the message with level DEBUG to the error file together with.
	 * some information of the given causedBy.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 * @param causedBy
	 *            the cause of the error will be logged, too.
	 */
	public void debug(Object id, String message, Throwable causedBy) {
		log(id,DEBUG,message,causedBy);
	}

	/**
	 * Write the message with level INFO to the error file.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 */
	public void info(Object id,String message){
		info(id,message,null);
	}
	
	/**
	 * Write the message with level INFO to the error file together with.
	 * some information of the given causedBy.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 * @param causedBy
	 *            the cause of the error will be logged, too.
	 */
	public void info(Object id, String message, Throwable causedBy) {
		log(id,INFO,message,causedBy);
	}
	
	/**
	 * Write the message with level WARN to the error file.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 */
	public void warn(Object id,String message){
		warn(id,message,null);
	}
	
	/**
	 * Write the message with level WARN to the error file together with.
	 * some information of the given causedBy.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 * @param causedBy
	 *            the cause of the error will be logged, too.
	 */
	public void warn(Object id, String message, Throwable causedBy) {
		log(id,WARN,message,causedBy);
	}
	
	/**
	 * Write the message with level ERROR to the error file.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 */
	public void error(Object id,String message){
		error(id,message,null);
	}
	
	/**
	 * Write the message with level ERROR to the error file together with.
	 * some information of the given causedBy.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 * @param causedBy
	 *            the cause of the error will be logged, too.
	 */
	public void error(Object id, String message, Throwable causedBy) {
		log(id,ERROR,message,causedBy);
	}
	
	/**
	 * Write the message with level FATAL to the error file.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 */
	public void fatal(Object id,String message){
		fatal(id,message,null);
	}
	
	/**
	 * Write the message with level FATAL to the error file together with.
	 * some information of the given causedBy.
	 * 
	 * @param id
	 *            the id used as additional information in the message
	 *            to identify the sender of the error
	 * @param message
	 *            the message to write
	 * @param causedBy
	 *            the cause of the error will be logged, too.
	 */
	public void fatal(Object id, String message,Throwable causedBy) {
		log(id,FATAL,message,causedBy);
	}

	
	private void log(Object id,int level,String message,Throwable causedBy){
        // Messages below the current level are dropped, e.g. at WARN (2) DEBUG and INFO are
        // skipped.
        if (level < logLevel){
            return;
        }
		try {
			if (id == null) {
				id = "<unknown>";
			} else {
				// A Class is named after itself; any other object after its runtime class. Only
				// the part after the last dot is kept, e.g. de.fenravex.util.Files gives "Files".
				String name = id instanceof Class?((Class)id).getName():id.getClass().getName(); 
				id = name.substring(name.lastIndexOf('.') + 1);
			}
			
			String date;
			// SimpleDateFormat keeps internal state while formatting, so calls from several
			// threads are serialized on the shared instance.
			synchronized (DATE_FORMAT) {
				date = Logger.DATE_FORMAT.format(new Date());
			}
			StringBuffer err = new StringBuffer();
			// Line layout is date, level, thread, id and message. The level names are padded to
			// five characters so the columns line up.
			err.append(date)
					.append(' ')
					.append(LOG_LEVELS[level])
					.append(' ')
					.append(Thread.currentThread().getName())
					.append(' ')
					.append(id)
					.append(' ')
					.append(message)
					.append('\n');
			
			Throwable cause = causedBy;
			// Walks the whole cause chain; each cause adds its class name, its message (printed as
			// "null" if absent) and its stack frames.
			while (cause != null) {
				//add the cause exception name and message
				err.append(cause.getClass().getName()).append('\n');
				err.append(cause.getMessage()).append('\n');
				StackTraceElement[] elements = cause.getStackTrace();
				for (int i=0;i<elements.length;i++){
					err.append("at ").append(elements[i]).append('\n');
				}
				// now let's add the cause cause
				cause = cause.getCause();
			}
			//write to the log stream
			logStream.print(err.toString());
			//write to log file
			synchronized (Logger.class) {
				// File writes happen under the class lock so entries from concurrent threads do
				// not interleave in the file.
				if (logFile != null) {
					RandomAccessFile fl = new RandomAccessFile(logFile, "rw");
					// Once the file has reached maxSize it is emptied before writing. It can
					// therefore exceed the limit by at most one entry.
					if (fl.length() >= maxSize) {
						fl.setLength(0);
					}
					fl.seek(fl.length());
					fl.writeBytes(err.toString());
					fl.close();
				}
			}
		} catch (IOException ex) {
			// A file error reaches the caller unchecked after the entry has already been printed
			// to the stream.
			throw new RuntimeException(ex);
		}
	}
	
}
