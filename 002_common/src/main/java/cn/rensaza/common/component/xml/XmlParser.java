/*
 * Loads XML (or HTML/JSP when the file name says so) into a single DataBus owned by each parser
 * instance, resolving an optional DTD from the classpath first. Every entry point, whether a
 * classpath name, URL, File, raw text or stream, ends in parser(InputStream) or parser(byte[]).
 * Those two fetch an XmlSource plugin, give it the current fileType, and hand it the shared
 * DataBus and DTD location. The static parserXmlFile helpers build a fresh parser per call and
 * return its DataBus, or null for empty input.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 类功能描述：<code>XmlParser</code> 定义了解析xml文件的工具类
 * XmlParser类能够将Xml文件解析成DataBus
 * 
 */

public class XmlParser { 
	
	protected   static  Logger log = TxnLogger.getLogger(XmlParser.class.getName());

    /**
     * Created once per instance and passed to the driver on every parse call, so several parses on
     * one parser all write into this same DataBus.
     */
    private DataBus data = null;
    /**
     * Either the string form of a classpath resource URL or null; parse calls pass it on unchanged
     * as the doctype argument.
     */
    private String dtdFile = null;

    /**
     * Null until the first parse; afterwards it holds the XmlSource used by the most recent parse.
     */
    private XmlSource driver = null;

    /**
     * Copied into the driver before each parse. Once parserFile(String) switches it to "html",
     * only setFileType changes it back.
     */
    protected String fileType = "xml";

    public XmlParser() {
        data =  new DataBus();
    }

    public XmlParser(String dtd) {
        data =  new DataBus();
        setDtdFile(dtd);
    }

    /**
     * 描述：设置dtd文件的文件名
     */
    public void setDtdFile(String dtd) {
        if(dtd == null || dtd.length() == 0) {
            dtdFile = null;
        } else {
            // Class.getResource resolves a name without a leading "/" against this class's
            // package. A name that does not resolve leaves dtdFile null without any error.
            URL u = getClass().getResource(dtd);
            if(u != null) {
                dtdFile = u.toString();
            } else {
                dtdFile = null;
            }
        }
    }

    public String getDtdFile() {
        return dtdFile;
    }

    public void setFileType(String type) {
        fileType = type;
    }

    public DataBus getDataBus() {
        return data;
    }

    public XmlSource getXmlSource() {
        return driver;
    }

    /**
     * 功能：解析XML文件数据到DataBus数据结构中
     * 描述：当解析文件出错时，则抛出TxnException异常。
     * @param fileName :
     *         文件名，可以携带相对路径
     * @throws TxnException
     */
    public void parserFile(String fileName) throws TxnException {
        // The extension check only switches the mode to html and never back, so a later .xml file
        // on the same instance is still parsed as html.
        if( fileName.endsWith(".html")
            || fileName.endsWith(".htm")
            || fileName.endsWith(".jsp") ) {
            fileType = "html";
        }
        InputStream is = null;
        try {
        	is = FileUtil.getResourceAsStream(fileName);            
            // A missing resource comes back as null rather than an exception, so it is turned into
            // a FILE01 error here.
            if (is == null) {   
            	throw new TxnDataException("FILE01:文件不存在", "文件[" + fileName + "]不存在");
            }
        } catch (TxnException e) {
        	e.addMessage("解析文件["+fileName+"]时错误");
        	throw e;
        }
        
        try {       	
            parser(is);  
        } catch (TxnException e) {
            e.addMessage("解析文件["+fileName+"]时错误");
            throw e;
        } finally {                    	  
        	// A failure while closing is reported as FILE09, and that exception takes the place of
        	// any parse exception already propagating.
        	try {
        		if (is != null) {
        		    is.close();	
        		}        		  
            } catch (Exception e) { 
            	throw new TxnDataException("FILE09:读取文件错误", "解析文件["+fileName+"]时错误:关闭文件错误",e);    
            }
        }
    } 

    /**
     * 功能：解析XML文件数据到DataBus数据结构中
     * 描述：当解析文件出错时，则抛出TxnException异常。
     * @param fileName :文件名
     *        可以这样表示，file:///d:/xml.xml
     * @throws TxnException
     */
    public void parserFile(URL fileName) throws TxnException {
        try {
            // File(URI) accepts only absolute file: URIs; other schemes raise
            // IllegalArgumentException, which is not caught here.
            URI uri = new URI(fileName.toString());
            File f = new File(uri);
            parser(f);
            uri = null;
            f = null;
        } catch (URISyntaxException ex) {
            throw new TxnDataException("105001:解析XML文档时错误","没有找到文件["+fileName.toString()+"]");
        } catch (TxnException e) {
            e.addMessage("解析文件["+fileName.toString()+"]时错误");
            throw e;
        }
    }

    public void parserUrlFile(String filename) throws TxnException {
        // Resolved relative to this class's package unless the name starts with "/", in which case
        // it resolves from the classpath root.
        URL file = getClass().getResource(filename);
        if(file == null) {
            // The root URL is looked up only to build a readable path in the error message.
            file = getClass().getResource("/");
            throw new TxnDataException("105001:解析XML文档时错误","没有找到文件[" + file.getFile() + filename + "]");
        }

        try {
            URI uri = new URI(file.toString());
            // file: URLs are read through File, while other schemes such as jar: entries are read
            // through the URL's own stream.
            if ("file".equals(uri.getScheme())) {
                File f = new File(uri);
                parser(f);
                f = null;
            } else {
                InputStream is = null;
                try {
                    is = file.openStream();
                    parser(is);
                } catch (IOException ex) {
                    throw new TxnDataException("105001:解析XML文档时错误","没有找到配置文件[" + file.toString() + "]", ex);
                } finally {
                    // Errors on close are ignored here, unlike in parser(File).
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
            file = null;
            uri = null;
        } catch (URISyntaxException ex) {
            throw new TxnDataException("105001:解析XML文档时错误","没有找到配置文件[" + file.toString() + "]");
        } catch (TxnException e) {
            e.addMessage("解析文件["+filename+"]时错误");
            throw e;
        }
    }

    /**
     * 功能：解析XML数据到DataBus数据结构中
     * 描述：当解析文件出错时，则抛出TxnException异常。
     * @param doc
     *
     * @throws TxnException
     */
    public void parser(String doc) throws TxnException {
        if(doc == null) {
            return;
        }
        // Short strings ending in a known extension are treated as file names, e.g.
        // "conf/menu.xml" (13 chars). A path of 128 or more characters is encoded and parsed as if
        // it were the document text.
        if(doc.length() < 128
           && (doc.endsWith(".xml")
               || doc.endsWith(".html")
               || doc.endsWith(".htm")
               || doc.endsWith(".jsp"))
        ) {
        	
            parserFile(doc);
        } else {
            try {
                // Text documents are always encoded as GBK before reaching the driver.
                byte[] val = doc.getBytes("GBK");
                parser(val);
            } catch (UnsupportedEncodingException ex) {
                throw new TxnDataException("100201:不支持此编码类型","不支持编码类型[GBK]", ex);
            }
        }
    }

    /**
     * 功能：解析XML文档数据到DataBus数据结构中
     * 描述：当解析文件出错时，则抛出TxnException异常。
     * @param doc
     *
     * @throws TxnException
     */
    public void parser(File doc) throws TxnException {
        InputStream is = null;
        try {
            is = new FileInputStream(doc);
        } catch (FileNotFoundException ex) {
            throw new TxnDataException("105001:解析XML文档时错误","文件["+doc.getName()+"]不存在",ex);
        }
        try {
            parser(is);
        } catch (Throwable e) {
            // The stream is closed before the original error is rethrown; a failure to close
            // replaces that error.
            try {
                is.close();
            } catch (Exception ex) {
                throw new TxnDataException("105001:解析XML文档时错误","关闭文件["+ doc.getName() +"]时误",ex);
            }
            throw e;
        } 
        try {
            is.close();
        } catch (Exception ex) {
            throw new TxnDataException("105001:解析XML文档时错误","关闭文件["+ doc.getName() +"]时误", ex);
        }
    }

    public void parser(InputStream is) throws TxnException {
        if(is == null) {
            throw new TxnDataException("105001:解析XML文档时错误","输入的内容为空");
        }
        // A driver is fetched again on every call, so registering a different plugin takes effect
        // on the next parse.
        driver = XmlSource.getInstnace();
        driver.setFileType(fileType);
        driver.parser(data, is, dtdFile);
    }

    public void parser(byte[] doc) throws TxnException {

            driver = XmlSource.getInstnace();
            driver.setFileType(fileType);
            driver.parser(data, doc, dtdFile);
    }

    /**
     * 功能：解析XML文档数据到DataBus数据结构中
     */
    public static DataBus parserXmlFile(String filename) throws TxnException {
        // Empty or null names yield null instead of an exception, so callers must check the
        // result.
        if(filename == null || filename.length() == 0) {
            return null;
        }
        XmlParser xp = new XmlParser();
        xp.parserFile(filename);
        return xp.getDataBus();
    }

    public static DataBus parserXmlFile(String filename, String dtd) throws TxnException {
        if(filename == null || filename.length() == 0) {
            return null;
        }
        XmlParser xp = new XmlParser(dtd);
        xp.parserFile(filename);
        return xp.getDataBus();
    }

    public static DataBus parserXmlFile(InputStream is, String dtd) throws TxnException {
        if(is == null) {
            return null;
        }
        XmlParser xp = new XmlParser(dtd);
        xp.parser(is);
        return xp.getDataBus();
    }
}
