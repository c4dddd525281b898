/*
 * Abstract base for a search index backend that plugs into the registry. Every subclass registers
 * under SearchEngine's own class name, so at most one implementation is active at a time.
 * getInstance creates a fresh instance of that class on each call and gives it a resolved index
 * directory. Subclasses supply node creation, index changes, lookup, scope updates and search.
 */
package cn.rensaza.common.component.search;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;

import org.apache.log4j.Logger;

/**
 * Search Index<br>
 */
public abstract class SearchEngine implements Plugin {

	protected static Logger log = TxnLogger.getLogger(SearchEngine.class
			.getName());

	private String path = null;

	/**
	 * Search Engine
	 * <p>
	 */
	public SearchEngine() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.rensaza.common.component.plugin.Plugin#register(java.lang.String,
	 *      java.lang.Class)
	 */
	public void register(String name, Class cls) {
		// The name argument is ignored. A later registration replaces any earlier engine class.
		PluginCollection
				.getInstance().register(SearchEngine.class.getName(), cls);
	}

	public static SearchEngine getInstance(String path) throws TxnException {
		// Throws if no engine has been registered. Otherwise it returns a new, separate object on
		// every call.
		SearchEngine index = (SearchEngine) PluginCollection
				.getObject(SearchEngine.class.getName());
		index.setPath(path);
		return index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) throws TxnException {
		// The resolved name is stored before it is checked. A failing call therefore leaves path
		// as null, even if a path was set earlier.
		this.path = FileUtil.getFullName(path);
		if (this.path == null) {
			log.error("应用作为WAR包发布，需要配置索引存放的目录");
			// The message reports the path the caller gave, not the resolved one.
			throw new TxnDataException("FILE12:创建目录时错误", "保存索引的目录[" + path + "]不存在");
		}
		log.debug("索引目录：" + this.path);
	}

	public abstract SearchNode newNode();

	public abstract void deleteIndex(SearchNode node) throws TxnException;

	public abstract void deleteIndex(String id) throws TxnException;

	public abstract void insertIndex(SearchNode node) throws TxnException;

	public abstract void updateIndex(SearchNode node) throws TxnException;

	public abstract SearchNode lookupIndex(String id) throws TxnException;

	public abstract void updateScope(String dir, String scope)
			throws TxnException;

	/**
	 * Search Index<br>
	 * <p>
	 * 
	 * @param context
	 * @param dir
	 * @param keyword
	 * @throws TxnException
	 */
	public abstract void search(TxnContext context, String dir, String keyword)
			throws TxnException;
}
