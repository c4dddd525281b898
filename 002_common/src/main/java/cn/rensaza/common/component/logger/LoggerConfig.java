/*
 * Reads log settings once, when the class is initialized, from an XML classpath resource chosen by
 * operating system. Defaults are level INFO, file size 10M, ten backups and no path. The
 * constructor picks the file, loadConfig parses it, and setLoggerConfig copies each known tag
 * through getNodeValue, while the getters repair missing or invalid values when they are read.
 * Failures are printed to standard output, and any values not yet read keep their defaults.
 */
package cn.rensaza.common.component.logger;

import java.io.File;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** 
 * 日志的配置文件读取
 */
public class LoggerConfig {
    /**
     * Built eagerly, so the resource lookup and parsing run during class initialization.
     */
    private static LoggerConfig instance = new LoggerConfig();

    /** 日志配置文件名称 */
    private static final String LOGGER_CONFIG_FILENAME = "/config/logger";
    
    /**
     * 日志级别
     * INFO: 提示信息
     * DEBUG: 调试信息
     * WARN: 警告信息
     * ERROR: 错误信息
     * FATAL: 致命错误
     */
    private String logLevel = "INFO";
    
    /** 日志文件路径 */
    private String logPath = null;

    /** 日志文件的最大大小 */
    private String logMaxFileSize = "10M";
    
    /** 最多控制文件的数量 */
    private int logMaxBackupIndex = 10;

    /**
     * 构造函数
     */
    private LoggerConfig() {
        InputStream is = null;
        // getOsType yields "windows" or "unix"; on Linux, for example, the first attempt is
        // /config/logger.unix.xml.
        String osType = getOsType();
        if (osType != null) {
            String fileName = new StringBuffer().append(LOGGER_CONFIG_FILENAME).append(".").append(osType).append(".xml").toString();
            is = getClass().getResourceAsStream(fileName);
        }
        
        // Falls back to the OS-neutral /config/logger.xml; if that is also absent, the constructor
        // returns and every default stays.
        if (is == null) {
            String fileName = new StringBuffer().append(LOGGER_CONFIG_FILENAME).append(".xml").toString();
            is = getClass().getResourceAsStream(fileName);
            if (is == null) {
                System.out.println(new StringBuffer().append("取Logger的配置文件时错误，没有找到文件:").append(fileName).toString());
                return;
            }
        }
        loadConfig(is);
    }
    
    /**
     * 取得当前的对象实例
     * @return LoggerConfig 日志的配置文件信息
     */
    public static LoggerConfig getInstance() {
        return instance;
    }
    
    /**
     * 取得日志级别
     * @return String 日志级别
     */
    public String getLogLevel() {
        // Only the exact upper-case names INFO, WARN, ERROR, FATAL and TRACE pass through; null,
        // "debug", "info" or any other text reads as DEBUG.
        if (logLevel == null) return "DEBUG";
        if (logLevel.compareTo("INFO") == 0) return logLevel;
        if (logLevel.compareTo("WARN") == 0) return logLevel;
        if (logLevel.compareTo("ERROR") == 0) return logLevel;
        if (logLevel.compareTo("FATAL") == 0) return logLevel;
        if (logLevel.compareTo("TRACE") == 0) return logLevel;
        return "DEBUG";
    }
    
    /**
     * 设置日志级别
     * @param logLevel 日志级别
     */
    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
    
    /** 
     * 取得日志文件路径 
     * @return String 日志文件的路径
     */
    public String getLogPath() {
        return logPath;
    }

    /**
     * 设置日志文件路径
     * @param logPath 日志文件的路径
     */
    public void setLogPath(String logPath) {
        // An empty path falls back to java.io.tmpdir. If that is also empty, it falls back to
        // "/tmp/" when os.name names a non-Windows system, and to "c:/temp/" otherwise, including
        // when os.name is missing.
        if (logPath == null || logPath.length() == 0) {
            logPath = System.getProperty( "java.io.tmpdir" );
            if (logPath == null || logPath.length() == 0) {
                String osName = System.getProperty("os.name");
                if (osName != null && osName.length() != 0 && osName.toLowerCase().startsWith("windows") == false)
                    logPath = "/tmp/";
                else 
                    logPath = "c:/temp/";
            }
        }
        else {
            // A given path is created along with its parents. The mkdirs result is ignored and an
            // exception is only printed, so the path is stored even if the directory cannot be
            // made.
            try {
                File fpath = new File(logPath);
                fpath.mkdirs();
            }
            catch(Exception e) {
                System.out.println(new StringBuffer().append("创建目录[").append(logPath).append("]时错误").toString());
            }
        }
        this.logPath = logPath;
    }

    /**
     * 取得日志文件的最大大小
     * @return String 日志文件的最大大小
     */
    public String getLogMaxFileSize() {
        // A null or empty size reads as the default 10M.
        if (logMaxFileSize == null || logMaxFileSize.length() == 0) return "10M";
        else return logMaxFileSize;
    }

    /**
     * 用于设置Logger的大小
     * @param logMaxFileSize 新的日志文件的最大大小
     */
    public void setLogMaxFileSize(String logMaxFileSize) {
        this.logMaxFileSize = logMaxFileSize;
    }

    /**
     * 取得日志备份的个数
     * @return int 日志备份的个数
     */
    public int getLogMaxBackupIndex() {
        // Zero or negative counts, for example from setLogMaxBackupIndex(0), read as 10.
        if (logMaxBackupIndex <= 0) return 10;
        else return logMaxBackupIndex;
    }

    /**
     * 设置日志备份的个数
     * @param logMaxBackupIndex 日志备份的个数
     */
    public void setLogMaxBackupIndex(int logMaxBackupIndex) {
        this.logMaxBackupIndex = logMaxBackupIndex;
    }

    /**
     * 取得当前的操作系统类型
     */
    public static String getOsType() {
        String osName = System.getProperty("os.name");
        // A missing os.name is treated as Windows; any name not starting with "windows" (case
        // ignored) counts as unix.
        if (osName == null || osName.length() == 0) {
            osName = "windows";
        }
        else {
            osName = osName.toLowerCase();
            if (osName.startsWith("windows")) osName = "windows";
            else osName = "unix";
        }
        return osName;
    }

    /**
     * 读取日志的配置文件
     * @param is InputStream 要读取的文件流
     */
    private void loadConfig(InputStream is) {
        try {
            InputSource sc = new InputSource(is);
            DOMParser proc = new DOMParser();
            // External general and parameter entities are switched off, so the parser does not
            // fetch entity content from outside the document.
            proc.setFeature("http://xml.org/sax/features/external-general-entities", false);
            proc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            proc.parse(sc);
            Document doc = proc.getDocument();
            if (doc != null && doc.hasChildNodes()) {
                setLoggerConfig(doc);
            }
            else {
                System.out.println("没有配置log4j");
            }
        }
        catch(Throwable e) {
            // Parse errors are only printed, and the fields keep their defaults.
            System.out.println("获取log4j的配置信息时错误");
            e.printStackTrace();
        }
    }
    
    /**
     * 根据配置文件设置日志参数
     * @param doc Document 解析xml文档的XML对象
     */
    private void setLoggerConfig(Document doc) {
        try {
            //日志级别
            String value = getNodeValue(doc, "logger-level");
            // The level is stored unchecked; getLogLevel filters it when it is read.
            if (value != null && value.length() != 0) this.logLevel = value;

            //日志路径
            value = getNodeValue(doc, "logger-path");
            if (value != null && value.length() != 0) {
                // A path without a trailing separator gets "/" appended, so "logs" becomes
                // "logs/", before setLogPath creates the directory.
                if (value.endsWith("/") == false && value.endsWith("\\") == false) value = new StringBuffer().append(value).append("/").toString();
                setLogPath(value);
            }
            
            //文件最大值
            value = getNodeValue(doc, "max-filesize");
            if (value != null && value.length() != 0) this.logMaxFileSize = value;
            
            //备份次数
            value = getNodeValue(doc, "max-backupindex");
            if (value != null && value.length() != 0) {
                try {
                    // A non-numeric value such as "ten" falls back to 10; a negative number is
                    // stored as is and turned into 10 by the getter.
                    this.logMaxBackupIndex = Integer.parseInt(value);
                }
                catch(java.lang.NumberFormatException e) {
                    System.out.println("数据格式错误，不能转换成整数");
                    this.logMaxBackupIndex = 10;
                }
                catch(java.lang.ClassCastException e) {
                    System.out.println(new StringBuffer().append("数据转换错误,类型=[").append(value.getClass().getName()).toString());
                    this.logMaxBackupIndex = 10;
                }
            }
        }
        catch(Throwable e) {
            // An exception while reading stops the remaining tags from being read; values already
            // copied are kept.
            System.out.println("没有配置Logger信息");
            e.printStackTrace();
        }
        
        // Prints the raw fields, so the level shown may differ from what getLogLevel returns.
        System.out.println(new StringBuffer().append("日志文件目录 = ").append(this.logPath).append("；日志级别：").append(this.logLevel).toString());
    }
    
    
    /**
     * 取某个标签名称的节点值
     * @param doc Document 解析xml文档的XML对象
     * @param nodeName String 节点的名称
     * @return String 某标签名的节点值
     */
    private String getNodeValue(Document doc, String nodeName) {
        String value = null;
        
        NodeList nodes = doc.getElementsByTagName(nodeName);
        if (nodes != null && nodes.getLength() > 0) {
            // Takes the text of the first child of the first element with this tag anywhere in the
            // document; an absent tag gives null.
            value = nodes.item(0).getChildNodes().item(0).getNodeValue();
        }
    
        return value;
    }
    
}
