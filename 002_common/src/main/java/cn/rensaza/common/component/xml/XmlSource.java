/*
 * Abstract base for pluggable XML engines that fill a DataBus from bytes or a stream, and write a
 * DataBus back out against a DtdDocument. getInstnace returns the plugin registered under this
 * class's name, or an XmlPlugin when the lookup fails. fileType is set by callers before parsing.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.plugin.XmlPlugin;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * <code>XmlSource</code>定义了XML源码处理类。Xml源码是提供解析xml文档，并转换为dataBus及将Xml源码和dataBus转换为html或xml的对象
 *抽象基类，不同的xml处理插件需继承该类。
 * 
 */
public abstract class XmlSource implements Plugin {

	protected static Logger log = TxnLogger.getLogger(XmlSource.class.getName());
	
    protected String fileType = "xml";

    /**
     * The name argument is not used; every registration goes under the XmlSource class name.
     */
    public void register(String name, Class clazz) {
        PluginCollection.getInstance().register(XmlSource.class.getName(), clazz);
    }

    public static XmlSource getInstnace() {
        try {
            return (XmlSource) PluginCollection.getObject(
            		XmlSource.class.getName());
        } catch (TxnException e) {
            // Any lookup failure, including no registration, falls back to the built-in XmlPlugin.
            return new XmlPlugin();
        }
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public abstract void parser(DataBus data, byte[] doc, String doctype)
            throws TxnException;

    public abstract void parser(DataBus data, InputStream is, String doctype)
            throws TxnException;

    public abstract void create(StringBuffer outStr, DtdDocument doc,
            DataBus data, String encode) throws TxnException;
}
