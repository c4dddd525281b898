package cn.rensaza.common.web.config;

import cn.rensaza.common.context.DataBus;

import java.io.Serializable;

/**
* 交易容器定义：容器名称、类型、类路径、连接URL等
  */

public class TxnContainer implements Serializable{
    private static final long serialVersionUID = 200611110101001003L;
    // 容器名
	private String name = null;		
	// 容器类型名
	public static final String POJO_CONTAINER = "javabean";
	public static final String LOCAL_EJB_CONTAINER = "local-ejb";
	public static final String REMOTE_EJB_CONTAINER = "remote-ejb";
	public static final String JMS_CONTAINER = "jms";
	public static final String WEBSERVICE_CONTAINER = "webservice";
	public static final String WEB_CONTAINER = "servlet";
	private String type = null;
	// 容器类名
	private final static String DEFAULT_PROXY_CLASS = "cn.rensaza.common.txn.service.TxnBroker";
	private String clazz = null;	
	// 容器URL
	private String url = null;
	//容器用户名
	private String username = null;
	//容器密码
	private String password = null;


	/**
	 * 构造函数
	 * 
	 */
	public TxnContainer(DataBus data) {
	    // The setters run so that empty name, type and class values get their defaults even when
	    // the DataBus lacks them.
	    setName(data.getValue("name"));
	    setType(data.getValue("type"));
	    setClazz(data.getValue("clazz"));
	    setUrl(data.getValue("url"));
	    setUsername(data.getValue("username"));
	    setPassword(data.getValue("password"));
	}
	   
    /**
     * Builds a new DataBus holding the same keys the constructor reads, so the result can be fed
     * back into the constructor; the password is included as plain text.
     */
    public DataBus getContainer() {
        DataBus data = new DataBus();
        data.setValue("name", name);
        data.setValue("type", type);
        data.setValue("clazz", clazz);
        data.setValue("url", url);
        data.setValue("username", username);
        data.setValue("password", password);
        return data;
    }
	/**
	 * @return Returns the clazz.
	 */
	public String getClazz() {
		return clazz;
	}
	/**
	 * @param clazz The clazz to set.
	 */
	public void setClazz(String clazz) {
		// An empty class name, or the older name "cn.rensaza.common.txn.TxnBroker", is replaced by
		// DEFAULT_PROXY_CLASS.
		if (clazz == null || clazz.length() == 0
				|| clazz.compareTo("cn.rensaza.common.txn.TxnBroker") == 0)
			clazz = DEFAULT_PROXY_CLASS;
		this.clazz = clazz;
	}
	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		// Unnamed containers are called "default", which is the name TxnContainers uses to pick
		// its default container.
		if (name == null || name.length() == 0)
			name = "default";
		this.name = name;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		// Any value other than the five known container types, including an empty one, is treated
		// as a plain "javabean" container.
		if (type == null || type.length() == 0)
			type = POJO_CONTAINER;
		else {
			if (type.compareTo(LOCAL_EJB_CONTAINER) != 0
					&& type.compareTo(REMOTE_EJB_CONTAINER) != 0
					&& type.compareTo(JMS_CONTAINER) != 0
					&& type.compareTo(WEBSERVICE_CONTAINER) != 0
					&& type.compareTo(WEB_CONTAINER) != 0)
				type = POJO_CONTAINER;
		}
		this.type = type;
	}
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }


}
