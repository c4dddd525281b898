/*
 * Describes a parsed DTD as a list of element descriptions, a root element, a file name and a
 * signature flag. Concrete parsing is left to the subclass that registers itself through the
 * plugin collection. getInstance(String) obtains an instance, runs parser, which sets the file
 * name and calls the subclass's parserFile, and then keeps the result in a static cache keyed by
 * file name. The cache is shared by all instances and is emptied whenever register is called.
 * Because setRootName resolves the root element from the current list, setElements must run before
 * it.
 */
package cn.rensaza.common.component.xml.dtd;

import java.util.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

import org.apache.log4j.Logger;

abstract public class DtdDocument implements Plugin{
	
	protected static Logger log = TxnLogger.getLogger(DtdDocument.class.getName());
	
	/**
	 * Parsed documents keyed by DTD file name, shared by every instance; filled by
	 * getInstance(String) and cleared by register.
	 */
	private static ConcurrentHashMap dtdFile = new ConcurrentHashMap();
	
	private String fileName = null;
	
	private boolean signature = false;
	
	private String rootName = null;
	
	private Element root = null;
	
	private Element[] elements = null;
	
	/**
	 * The registered subclass implements this to read the file named by getFileName and fill in
	 * elements, root name and signature; parser calls it only after the name is stored and checked
	 * for null.
	 */
	public abstract void parserFile() throws TxnException;
	
	public void register(String name, Class clazz) {
		dtdFile.clear();
		// The registry key is always this class's name, so each registration replaces the previous
		// one, and the cache was cleared first so documents built by the old class are not
		// returned again.
		PluginCollection.getInstance().register(DtdDocument.class.getName(), clazz);		
	}
	
	public static DtdDocument getInstance() throws TxnException {
		return (DtdDocument)PluginCollection.getObject(DtdDocument.class.getName());		
	}
	
	/**
	 * Returns the cached document for this name, or else obtains a fresh instance, parses the file
	 * and caches it; if parsing throws, nothing is cached for that name.
	 */
	public static DtdDocument getInstance(String fileName) throws TxnException {
		DtdDocument docType = (DtdDocument)dtdFile.get(fileName);
		if (docType == null) {
			docType = getInstance();
			docType.parser(fileName);
			dtdFile.put(fileName, docType);
		}
		return docType;
	}

	/**
	 * 取得文件名称
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 设置文件名称
	 * @param dtdName
	 */
	public void setFileName(String dtdName) {
		this.fileName = dtdName;
	}
	
	/**
	 * 判断DTD是否允许签名
	 * @return
	 */
	public boolean isSignature() {
		return signature;
	}

	/**
	 * 设置DTD签名标识
	 * @param signature
	 */
	public void setSignature(boolean signature) {
		this.signature = signature;
	}

	/**
	 * 取得根节点名称
	 * @return
	 */
	public String getRootName() {
		return rootName;
	}

	/**
	 * 设置根节点名称
	 * @param rootName
	 */
	public void setRootName(String rootName) {
		this.rootName = rootName;
		// The root is found by name among the current elements, so setElements must come first; if
		// no element has this name the root becomes null.
		root = getElement(rootName);
	}

	/**
	 * 取得根节点
	 * @return
	 */
	public Element getRoot() {
		return root;
	}

	/**
	 * 设置根节点
	 * @param root
	 */
	public void setRoot(Element root) {
		this.root = root;
	}

	/**
	 * 取得结点列表
	 * @return
	 */
	public Element[] getElements() {
		return elements;
	}

	/**
	 * 设置结点列表
	 * @param elements
	 */
	public void setElements(Element[] elements) {
		this.elements = elements;
	}
	
	/**
	 * 通过结点名称取得结点描述
	 * @param elementName
	 * @return
	 */
	public Element getElement(String elementName) {
		if (elements == null) {
			return null;
		}
		for (int ii = 0; ii < elements.length; ii ++) {
			// Exact-name linear scan that returns the first match, so with duplicate names the
			// later entries are never found.
			if (elements[ii].getName().compareTo(elementName) == 0) {
				return elements[ii];
			}
		}
		return null;
	}
	
	/**
	 * 解析DTD文件
	 * @param fileName
	 * @throws TxnException
	 */
	public void parser(String fileName) throws TxnException {
		// The name is stored before the null check, so a null name still replaces the earlier one
		// before the exception is thrown.
		setFileName(fileName);
		if (fileName == null) {
			throw new TxnDataException("FILE01:文件不存在", "DTD文件名称为空");
		}
		parserFile();
	}
	
}
