package cn.rensaza.common.component.template;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 模板引擎
 */
public abstract class TemplateEngine implements Plugin {

	protected static Logger log = TxnLogger.getLogger(TemplateEngine.class.getName());
	/**
	 * Holds the last engine whose init() succeeded; a later successful register() replaces it, and
	 * it stays null until one does.
	 */
	private static TemplateEngine instance = null;

	/** 返回注册的模板引擎
	  * @return 模板引擎
	  */
	public static TemplateEngine getInstance() {
		return instance;
	}

	/**
	 * @see cn.rensaza.common.component.plugin.Plugin#register(String, Class)
	 */
	public void register(String factoryClassName, Class factoryClass) {
		// init() runs before the instance is published, so an engine whose init() throws is logged
		// and never becomes visible through getInstance().
		try {
			this.init();
			log.info("注册模板引擎[" + factoryClassName + "] ==> [" + factoryClass.getName());
			instance = this;
		} catch (Exception e) {
			log.error("注册模板引擎[" + factoryClassName + "] ==> [" + factoryClass.getName() + "]时错误", e);
		}
	}

	/** 初始化
	  * @throws TxnException 本异常表示引擎初始化错误
	  */
	public abstract void init() throws TxnException;

	/** 根据数据合并模板
	  * @param dataBus 数据
	  * @param templateName 模板名称
	  * @return 生成的串
	  * @exception TxnException 本异常表示合并过程中的错误
	  */
	public abstract String merge(DataBus dataBus, String templateName)
		throws TxnException;

	/** 根据数据合并模板
	  * @param dataBus 数据
	  * @param inputStream 模板内容
	  * @return 生成的串
	  * @exception TxnException 本异常表示合并过程中的错误
	  */
	public abstract String merge(DataBus dataBus, InputStream inputStream)
		throws TxnException;
}
