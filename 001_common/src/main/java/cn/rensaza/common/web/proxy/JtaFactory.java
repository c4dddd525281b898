/*
 * Resolves a JTA UserTransaction through JNDI from configured settings, held in one eagerly built
 * shared instance. The constructor copies the provider URL, credentials and naming factory from
 * Config and picks the JNDI name from the application server type, but only when
 * Config.isSupportJAT() is true. lookup builds an InitialContext on first use and keeps it in
 * jtaContext. It then looks up the transaction by jndiName on every call. When JTA support is off
 * it returns null, which TxnClient treats as running without JTA.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

/**
 * 根据JTA配置信息，创建一个JTA对象,并缓存起来。
 * 
 */
public class JtaFactory
{
	protected static Logger log = TxnLogger.getLogger(JtaFactory.class.getName());
	
	//jndi server address 
	private String jtaProvider = null;
	//jndi username 
	private String jtaUsername = null;
	//jndi password 
	private String jtaPassword = null;
	//jndi naming factory 
	private String namingFactory = null;
	//jndi name
	private String jndiName = null;
	//jndi initial context 
	private Context jtaContext = null;
	//jta factory 
	private static JtaFactory instance = new JtaFactory();
	
	public static JtaFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * Private, so the static instance is the only one; with JTA support off every field stays
	 * null.
	 */
	private JtaFactory()
	{
		if (!Config.isSupportJAT())
		{
			return;
		}
		
		Config config = Config.getInstance();
		this.jtaProvider = config.getJtaProvider();
		
		this.jtaUsername = config.getJtaUsername();
		this.jtaPassword = config.getJtaPassword();
		this.namingFactory = Config.getNamingFactory();
		
		int appServerType = Config.getAppServerType();
		// Server type 2 selects "javax.transaction.UserTransaction" and type 1 selects
		// "java:comp/UserTransaction"; any other value leaves jndiName null unless setJndiName is
		// called.
		if (appServerType == 2)
		{
			jndiName = "javax.transaction.UserTransaction";
		}
		else if (appServerType == 1)
		{
			jndiName = "java:comp/UserTransaction";
		}
	}

	public String getJtaProvider()
	{
		return jtaProvider;
	}

	public void setJtaProvider(String jtaProvider)
	{
		this.jtaProvider = jtaProvider;
	}

	public String getJtaUsername()
	{
		return jtaUsername;
	}

	public void setJtaUsername(String jtaUsername)
	{
		this.jtaUsername = jtaUsername;
	}

	public String getJtaPassword()
	{
		return jtaPassword;
	}

	public void setJtaPassword(String jtaPassword)
	{
		this.jtaPassword = jtaPassword;
	}

	public String getNamingFactory()
	{
		return namingFactory;
	}

	public void setNamingFactory(String namingFactory)
	{
		this.namingFactory = namingFactory;
	}

	public String getJndiName()
	{
		return jndiName;
	}

	public void setJndiName(String jndiName)
	{
		this.jndiName = jndiName;
	}
	
	public UserTransaction lookup() throws TxnException
	{
		if (!Config.isSupportJAT())
		{
			return null;
		}
		
		//生成 JTA的上下文（context）信息
		if (jtaContext == null)
		{
			try
			{
				Properties jtaProperties = new Properties();
				jtaProperties.put(Context.INITIAL_CONTEXT_FACTORY, namingFactory);
			    // The provider URL and credentials are added only when non-empty, so the naming
			    // factory's defaults apply otherwise; a null password is stored back into the
			    // field as "".
			    if(null != jtaProvider && jtaProvider.length() != 0){
		    		jtaProperties.put(Context.PROVIDER_URL, jtaProvider);
		    	}
		    	if (jtaUsername != null && jtaUsername.length() != 0)
				{
					if (jtaPassword == null) {
						jtaPassword = "";
					}
					jtaProperties.put(Context.SECURITY_PRINCIPAL, jtaUsername);
					jtaProperties.put(Context.SECURITY_CREDENTIALS, jtaPassword);
				}
				jtaContext = new InitialContext(jtaProperties);
			}
			catch (Exception ex)
			{
				throw new TxnErrorException("102111:生成JTA的上下文时错误"
						,new StringBuffer().append("生成JTA[").append(this.jndiName).append("]的上下文信息时错误").toString(),ex);
			}
		}
		
		//如果上下文信息存在，则根据JNDI的名字查询相应的JTA
		try
		{
			// A new lookup is done on each call, and a failure becomes error 102112 with the cause
			// attached.
			return (UserTransaction) jtaContext.lookup(jndiName);
		}
		catch (Exception ex)
		{
			throw new TxnErrorException("102112:取JTA事务时错误"
					,new StringBuffer().append("取JTA[").append(this.jndiName).append("]事务时错误").toString()
					,ex);
		}
	}
}
