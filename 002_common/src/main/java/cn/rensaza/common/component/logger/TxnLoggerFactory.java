/*
 * Builds a log4j configuration from the LoggerConfig settings and passes it to
 * PropertyConfigurator. It is also the log4j LoggerFactory that creates TxnLogger instances at the
 * configured level. The constructor first turns the level, path, file size and backup count into
 * fields, then configures the root logger. Later per-name setup reuses those fields through
 * addLoggerAppender, initUserLogger and initLoggerAppend. Each configuration gives a logger a main
 * appender and, when a log path exists, a second appender that writes only ERROR and above as
 * HTML.
 */
package cn.rensaza.common.component.logger;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerFactory;

public class TxnLoggerFactory implements LoggerFactory{
  /**
   * Level names that the constructor matches exactly, and case-sensitively, against the configured
   * level string.
   */
  public final static String DEBUG_STRING = "DEBUG";
  public final static String INFO_STRING = "INFO";
  public final static String WARN_STRING = "WARN";
  public final static String ERROR_STRING = "ERROR";
  public final static String FATAL_STRING = "FATAL";
  public final static String TRACE_STRING = "TRACE";
  /**
   * 定义为运行状态(正式运行)
   */
  public final static int LOGFLAG_RUNTIME = 1;
  /**
   * 定义为开发状态
   */
  public final static int LOGFLAG_DEVELOPMENT = 0;
  /**
   * These file names are joined to logPath; for a per-name logger they are prefixed by the name
   * and a dot.
   */
  private final static String ERRLOGFILENAME = "rensaza.error.html";
  private final static String DEBUGLOGFILENAME = "rensaza.debug.log";
  private final static String DEFAULTLAYOUTPATTERN =
      "%-4r %-5p %14c %4L - %m%n";
  /**
   * These class names are written as appender and layout property values, so log4j loads the
   * classes by name.
   */
  private final static String DEBUGLAYOUT =
      "cn.rensaza.common.component.logger.TextLayout";
  private final static String ERRORLAYOUT = "org.apache.log4j.HTMLLayout";
  private final static String CONSOLEAPPEND =
      "org.apache.log4j.ConsoleAppender";
  private final static String ROLLAPPEND =
      "org.apache.log4j.RollingFileAppender";
  private final static String FILEAPPEND =
      "org.apache.log4j.FileAppender";

  /**
   * 记录TRACE日志
   */
  protected boolean traceFlag = false;
  /**
   * 日志记录级别
   */
  private Level logLevel = Level.DEBUG; //默认为最高的日志级别
  /**
   * 日志路径
   */
  private String logPath = null;
  /**
   * 标记日志为正式运行或者为开发过程
   */
  private int logFlag = LOGFLAG_RUNTIME;
  /**
   * 记录文件允许的最大字节数
   */
  private int maxFileSize = 1024 * 1024 * 10;
  /**
   * 记录文件保留的数量
   */
  private int maxBackupIndex = 10;
  /**
   * 记录所有进行过初始化的用户
   */
  private ConcurrentHashMap userList = null;

  /**
   * Field order matters: logPath, maxFileSize and maxBackupIndex must be set before
   * initLoggerAppend(null) reads them to configure the root logger.
   */
  public TxnLoggerFactory() {
    String value;
    LoggerConfig conf = LoggerConfig.getInstance();
    value = conf.getLogLevel();
    // TRACE maps to log4j DEBUG and also sets traceFlag; any string not listed, lower-case names
    // included, falls back to DEBUG.
    if (value.compareTo(TxnLoggerFactory.INFO_STRING) == 0)
      logLevel = Level.INFO;
    else if (value.compareTo(TxnLoggerFactory.WARN_STRING) == 0)
      logLevel = Level.WARN;
    else if (value.compareTo(TxnLoggerFactory.ERROR_STRING) == 0)
      logLevel = Level.ERROR;
    else if (value.compareTo(TxnLoggerFactory.FATAL_STRING) == 0)
      logLevel = Level.FATAL;
    else if (value.compareTo(TxnLoggerFactory.TRACE_STRING) == 0) {
      logLevel = Level.DEBUG;
      traceFlag = true;
    }
    else
      logLevel = Level.DEBUG;
    logPath = conf.getLogPath();
    try {
      value = conf.getLogMaxFileSize();
      // The last character selects the unit: "20M" gives 20*1024*1024 = 20971520 bytes, "512K"
      // gives 524288, and "4096" is taken as bytes.
      String ttype = value.substring(value.length() - 1);
      if (ttype.compareTo("M") == 0){
        value = value.substring(0, value.length() - 1);
        maxFileSize = Integer.parseInt(value) * 1024 * 1024;
      }
      else if (ttype.compareTo("K") == 0){
        value = value.substring(0, value.length() - 1);
        maxFileSize = Integer.parseInt(value) * 1024;
      }
      else
        maxFileSize = Integer.parseInt(value);
    }
    catch (Exception e) {
      // An empty value (substring index -1) or text parseInt rejects, such as "10m", ends here and
      // restores the 10 MB default of 10485760 bytes.
      maxFileSize = 1024 * 1024 * 10;
    }
    // The backup count is taken as given; a value of zero or less later makes both appenders plain
    // FileAppenders instead of rolling ones.
    maxBackupIndex = conf.getLogMaxBackupIndex();
    initLoggerAppend(null);
  }

  /**
   * 获取日志记录标记
   * @return int
   */
  public int getLogFlag() {
    return logFlag;
  }

  /**
   * 获取日志记录的级别
   * @return Level
   */
  public Level getLogLevel() {
    return logLevel;
  }

  /**
   * 为指定用户初始化日志，每个用户只初始化一次
   * @param userName String
   */
  private void initUserLogger(String userName) {
    // The map is created on first use, and a name already present returns early, so each name is
    // configured at most once. The first name skips the lookup because the new map is empty.
    if (userList == null) {
      userList = new ConcurrentHashMap();
    }
    else if (userList.get(userName) != null)
      return;
    userList.put(userName, "init");
    initLoggerAppend(userName);
  }

  /**
   * 配置日志的appender，用户名为空时配置根日志
   * @param userName String
   */
  private void initLoggerAppend(String userName) {
    String appender_1;
    String appender_2;
    String loggerName;
    String debugFileName = null;
    String errorFileName = null;
    // A null or empty name configures the root logger with appenders A1 and A2. Otherwise names
    // are prefixed: name "u1" with logPath "/logs" gives appenders u1A1 and u1A2, logger
    // log4j.logger.u1 and file /logs/u1.rensaza.debug.log.
    if ( (userName == null) || (userName.length() == 0)) {
      appender_1 = "A1";
      appender_2 = "A2";
      loggerName = "log4j.rootLogger";
      if (logPath != null) {
        debugFileName = logPath + "/" + DEBUGLOGFILENAME;
        errorFileName = logPath + "/" + ERRLOGFILENAME;
      }
    }
    else {
      appender_1 = userName + "A1";
      appender_2 = userName + "A2";
      loggerName = "log4j.logger." + userName;
      if (logPath != null) {
        debugFileName = logPath + "/" + userName + "." + DEBUGLOGFILENAME;
        errorFileName = logPath + "/" + userName + "." + ERRLOGFILENAME;
      }
    }
    Properties p = new Properties();
    // These properties set the logger level to INFO; A2 is attached only when a log path has
    // produced an error file name.
    if (errorFileName != null)
      p.setProperty(loggerName, "INFO, " + appender_1 + ", " + appender_2);
    else
      p.setProperty(loggerName, "INFO, " + appender_1);
    // Without a log path, A1 writes to the console and no File property is set.
    if (debugFileName == null)
      p.setProperty("log4j.appender." + appender_1, CONSOLEAPPEND);
    else {
      if (logFlag == LOGFLAG_RUNTIME) {
        // Rolling is chosen only in runtime mode with both limits positive; with the defaults each
        // file rolls at 10485760 bytes and ten backups are kept.
        if ( (maxBackupIndex > 0) && (maxFileSize > 0)) {
          p.setProperty("log4j.appender." + appender_1, ROLLAPPEND);
          p.setProperty("log4j.appender." + appender_1 + ".MaxFileSize",
                        String.valueOf(maxFileSize));
          p.setProperty("log4j.appender." + appender_1 + ".MaxBackupIndex",
                        String.valueOf(maxBackupIndex));
          p.setProperty("log4j.appender." + appender_1 + ".Append", "TRUE");
        }
        else
          p.setProperty("log4j.appender." + appender_1, FILEAPPEND);
      }
      else
        p.setProperty("log4j.appender." + appender_1, FILEAPPEND);
      p.setProperty("log4j.appender." + appender_1 + ".File", debugFileName);
    }
    // Encoding and layout are set on A1 in every case, console included.
    p.setProperty("log4j.appender." + appender_1 + ".encoding", "GBK");
    p.setProperty("log4j.appender." + appender_1 + ".layout.ConversionPattern",
                  DEFAULTLAYOUTPATTERN);
    p.setProperty("log4j.appender." + appender_1 + ".layout", DEBUGLAYOUT);
    if (errorFileName != null) {
      if (logFlag == LOGFLAG_RUNTIME) {
        if ( (maxBackupIndex > 0) && (maxFileSize > 0)) {
          p.setProperty("log4j.appender." + appender_2, ROLLAPPEND);
          p.setProperty("log4j.appender." + appender_2 + ".MaxFileSize",
                        String.valueOf(maxFileSize));
          p.setProperty("log4j.appender." + appender_2 + ".MaxBackupIndex",
                        String.valueOf(maxBackupIndex));
          p.setProperty("log4j.appender." + appender_2 + ".Append", "TRUE");
        }
        else
          p.setProperty("log4j.appender." + appender_2, FILEAPPEND);
      }
      else {
        p.setProperty("log4j.appender." + appender_2, FILEAPPEND);
      }
      p.setProperty("log4j.appender." + appender_2 + ".encoding", "GBK");
      p.setProperty("log4j.appender." + appender_2 + ".File", errorFileName);
      p.setProperty("log4j.appender." + appender_2 + ".layout", ERRORLAYOUT);
      // The ERROR threshold keeps DEBUG through WARN events out of the HTML file, so it holds
      // errors only.
      p.setProperty("log4j.appender." + appender_2 + ".threshold", "ERROR");
    }
    // Configuration runs while holding this factory's monitor, so concurrent calls on the same
    // factory apply their property sets one after another.
    synchronized (this) {
      PropertyConfigurator.configure(p);
    }
    return;
  }

  /**
   * 增加当前Logger的appender
   *
   * @param logName String
   */
  public void addLoggerAppender(String logName) {
    // Per-name appenders are added only outside runtime mode; logFlag starts as LOGFLAG_RUNTIME,
    // and with that value this returns at once.
    if (logFlag == LOGFLAG_RUNTIME)
      return;
    if ( (logName == null) || (logName.length() == 0))
      return;
    initUserLogger(logName);
    return;
  }

  /**
   * log4j calls this to create loggers through this factory; each new TxnLogger has its level set
   * to the one read in the constructor.
   */
  public Logger makeNewLoggerInstance(String name) {
    Logger log = new TxnLogger(name);
    log.setLevel(getLogLevel());
    return log;
  }
}
