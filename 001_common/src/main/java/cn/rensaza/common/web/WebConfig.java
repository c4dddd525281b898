/*
 * Loads web-tier settings from an XML file into one shared instance, and passes the database,
 * transaction-container, controller and code-management sections on to Config and TxnContainers.
 * The static instance is built when the class loads. Its constructor resolves an OS-specific file
 * path, opens the file if it exists, and hands the stream to initConfig, which parses it against
 * the bundled DTD and applies the sections in a fixed order. Each recordset lookup sits in its own
 * TxnException handler, so one absent section does not stop the rest. Page getters fall back to
 * built-in defaults whenever a page field is null.
 */
package cn.rensaza.common.web;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.config.TxnContainers;
import cn.rensaza.common.web.resource.MessageResources;
import cn.rensaza.common.web.resource.MessageResourcesFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class WebConfig implements Serializable 
{
    private static final long serialVersionUID = 200511110101001001L;

    protected Logger log = TxnLogger.getLogger(WebConfig.class.getName());
    
    public static final String DTD_RENSAZA_CONFIG = "/cn/rensaza/common/resource/rensaza-config.dtd";
    public static final String SYSTEM_CONFIGFILE = "/WEB-INF/rensaza-config";
    
    private static final String DEFAULT_ERRORPAGE  = "/welcome.jsp";
    private static final String DEFAULT_LOGINPAGE  = "/index.jsp";
    private static final String DEFAULT_LOGOUTPAGE = "/logout.jsp";

    private String contextName        = null;
    private String loginPage          = DEFAULT_LOGINPAGE;
    private String logoutPage         = DEFAULT_LOGOUTPAGE;
    private String errorPage          = DEFAULT_ERRORPAGE;
    private String homePage           = null;
    private HashMap userConfig        = new HashMap();
    private String charsetName        = "GBK";
    private String layout             = null;
    private HashMap messageResources  = new HashMap();
    
    /**
     * Created during class initialization. If Config.getRootPath() is still null at that moment,
     * the instance holds only defaults until initConfig is called on it.
     */
    private static WebConfig instance = new WebConfig();
    
    public WebConfig()
    {
        // Without a root path no file is read and every field keeps its initial value.
        if (Config.getRootPath() == null) return;
            
        // 读系统的配置项
        String fileName = getSystemConfigFileName();
            
        InputStream is = null;
        try
        {
            File fp = new File(fileName);
            // A missing file leaves is null, and the check below reports it. FileNotFoundException
            // is reached only if the existing file cannot be opened.
            if (fp.exists()){
                is = new FileInputStream(fp);
            }
        } 
        catch(FileNotFoundException e)
        {
            System.out.println("加载系统配置文件[" + fileName + "]时错误");
            e.printStackTrace();
            return;
        }

        if (is == null){
            System.out.println("系统配置文件[" + fileName + "]不存在");
            return;
        }
            
        // The return value is ignored. A parse failure has already printed its message and changed
        // no field.
        this.initConfig(is);
            
        // 关闭资源
        try {
            is.close();
        }
        catch(Exception e){
            System.out.println("关闭配置文件时产生异常错误");
        }
    }
    
    public static WebConfig getInstance()
    {
        return instance;
    }

    /**
     * 初始化配置信息
     */
    public boolean initConfig(InputStream is)
    {
        if (is == null) {
            System.out.println("输入的文件为空");
            return false;
        }
        
        // 解析配置文件
        DataBus result = null;
        try {
            // Any exception from the parser returns false before any field or Config setting is
            // touched.
            result = XmlParser.parserXmlFile(is, DTD_RENSAZA_CONFIG);
        }
        catch(Exception e){
            System.out.println("解析系统配置文件时错误");
            return false;
        }
        
        return this.initConfig(result);
    }
    
    /**
     * Applies the sections in order: connections and containers, pages, defaults, then controller
     * and cvs. It returns true whenever it completes, because each missing section is caught and
     * printed.
     */
    public boolean initConfig(DataBus conf)
    {
        this.setTxnContainer(conf);
        this.setPageConfig(conf);
        this.setDefaultConfig(conf);
        
        try {
            // Only the first record of the controller and cvs sections is used, and any further
            // records are ignored.
            DataBus subData = conf.getRecordset("controller").get(0);
            Config.getInstance().setControllerConfig(subData);
        }
        catch(TxnException e) {
            System.out.println("没有配置控制信息");
        }

        try {
            DataBus subData = conf.getRecordset("cvs").get(0);
            Config.getInstance().setCvsConfig(subData);
        }
        catch(TxnException e) {
            System.out.println("没有配置代码管理和编译信息");
        }
        
        return true;
    }

    private void setTxnContainer(DataBus conf)
    {
        try {
            DataBus subData = conf.getRecordset("jdbc").get(0);
            // The first jdbc record feeds the JTA settings, and its nested database records feed
            // the JDBC settings. If the second step throws, the JTA settings already applied stay
            // in place.
            Config.getInstance().setJtaConfig(subData);
            Config.getInstance().setJdbcConfig(subData.getRecordset("database"));
        }
        catch(TxnException e){
            System.out.println("没有配置数据库连接信息");
        }
        
        try {
            DataBus subData = conf.getRecordset("txn-containers").get(0);

            TxnContainers.getInstance().init(subData.getRecordset("container"));
        }
        catch(TxnException e){
            System.out.println("没有配置交易容器地址");
        }
    }

    private void setPageConfig(DataBus conf)
    {
        try {
            DataBus subData = conf.getRecordset("page").get(0);
            
            loginPage = subData.getValue("login-page");
            // An empty value becomes null, so getLoginPage returns DEFAULT_LOGINPAGE. Logout and
            // error pages work the same way. Home page has no default and stays null. If the page
            // section is absent, all four fields keep their current values.
            if (loginPage != null && loginPage.length() == 0)
                loginPage = null;
                
            logoutPage = subData.getValue("logout-page");
            if (logoutPage != null && logoutPage.length() == 0)
                logoutPage = null;
                
            errorPage = subData.getValue("error-page");
            if (errorPage != null && errorPage.length() == 0)
                errorPage = null;
            
            homePage = subData.getValue("home-page");
            if (homePage != null && homePage.length() == 0)
                homePage = null;
        }
        catch(TxnException e){
            System.out.println("没有配置缺省的页面信息");
        }        
    }
    
    private void setDefaultConfig(DataBus conf)
    {
        // 定义用户定制信息
        try {
            // The map is created before the lookup, and if user-config is absent it stays an
            // empty map, so getUserConfig and setUserConfig still work.
            userConfig = new HashMap();
            
            DataBus subData = conf.getRecordset("user-config").get(0);
            Recordset propList = subData.getRecordset("property");
            for (int ii = 0; ii < propList.size(); ii ++)
            {
                DataBus val = propList.get(ii);
                String name = val.getValue("name");
                String value = val.getValue("value");
            
                // Records with a null or empty name or a null value are skipped. A repeated name
                // keeps the last value read.
                if (name != null && name.length() != 0 && value != null)
                    userConfig.put(name, value);
            }
        }
        catch(TxnException e){
            // Replaces the map, so any properties stored before the exception are dropped and a
            // partly read section leaves none.
            userConfig = new HashMap();
        }
        
        
        // 定义字符集
        charsetName = conf.getValue("char-set");
        // A missing or empty char-set falls back to GBK, which matches the initial value and the
        // charset in WebConstants.CONTENT_TYPE.
        if (charsetName == null || charsetName.length() == 0)
            charsetName = "GBK";
        
        // 定义系统的布局模板
        layout = conf.getValue("layout-name");
        
        // 装载系统定义的资源信息
        try {
            // An absent section is ignored without a message. The map is not cleared first, so
            // resources from an earlier initConfig call stay unless the same key replaces them.
            Recordset resources = conf.getRecordset("message-resources");
            loadMessageResources(resources);
        }
        catch(TxnException e){
        }
    }
    
    private void loadMessageResources(Recordset resourcesList)
    {
        // One factory builds every resource listed in the section.
        MessageResourcesFactory factoryObject = MessageResourcesFactory.createFactory();

        for (int ii = 0; ii < resourcesList.size(); ii ++)
        {
            DataBus r = resourcesList.get(ii);
            String key = r.getValue("key");
            String parameter = r.getValue("parameter");

            // A blank key maps to MESSAGES_KEY, the same key that getMessageResources(null) reads.
            // Two records with one key leave only the later resource.
            if (key == null || key.compareTo("") == 0) {
                key = WebConstants.MESSAGES_KEY;
            }

            MessageResources resources = factoryObject.createResources(parameter);
            resources.setReturnNull(false);

            messageResources.put(key, resources);
        }
    }

    public String getContextName() {
        return contextName;
    }
    public void setContextName(String contextName) {
        this.contextName = contextName;
    }
    
    /**
     * A null field, whether from an empty config value or setLoginPage(null), yields
     * DEFAULT_LOGINPAGE.
     */
    public String getLoginPage() 
    {
        if (loginPage == null) {
            return DEFAULT_LOGINPAGE;
        }
        else {
            return loginPage;
        }
    }
    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }
    
    /**
     * Null falls back to DEFAULT_LOGOUTPAGE, the same way as the login page.
     */
    public String getLogoutPage() 
    {
        if (logoutPage == null) {
            return DEFAULT_LOGOUTPAGE;
        }
        else {
            return logoutPage;
        }
    }
    public void setLogoutPage(String logoutPage) {
        this.logoutPage = logoutPage;
    }
    
    /**
     * Null falls back to DEFAULT_ERRORPAGE, the same way as the login page.
     */
    public String getErrorPage() 
    {
        if (errorPage == null) {
            return DEFAULT_ERRORPAGE;
        }
        else {
            return errorPage;
        }
    }
    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }
    
    /**
     * Returns null when home-page was absent or empty, because no default exists.
     */
    public String getHomePage() {
        return homePage;
    }
    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }
    
    /**
     * Returns null for a name that was never stored.
     */
    public String getUserConfig(String name) throws TxnException{
        return (String)userConfig.get(name);
    }
    public void setUserConfig(String name, String value) {
        userConfig.put(name, value);
    }
    
    public MessageResources getMessageResources(String key)
    {
        // A null key selects the resource stored under MESSAGES_KEY. An unknown key returns null.
        if (key == null) {
            key = WebConstants.MESSAGES_KEY;
        }
        return (MessageResources)messageResources.get(key);
    }
    /**
     * Returns the live map itself, so changes the caller makes affect later lookups.
     */
    public HashMap getMessageResources() {
        return messageResources;
    }
    
    public String getCharsetName() {
        return charsetName;
    }
    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getLayout() {
        return layout;
    }
    public void setLayout(String layout) {
        this.layout = layout;
    }
    
    /**
     * 根据操作系统来判断配置的文件名
     */
    public static String getSystemConfigFileName()
    {
        // projPath may be null. In that case every returned path is SYSTEM_CONFIGFILE with a
        // suffix and no prefix.
        String projPath = Config.getInstance().getProjectPath();

        // 根据操作系统来判断配置的文件名
        String osName = System.getProperty("os.name");
        // Without an os.name property the generic .xml name is returned, with no existence check.
        if (osName == null || osName.length() == 0)
        {
            if (projPath == null) {
                return SYSTEM_CONFIGFILE + ".xml";
            }
            else {
                return projPath + SYSTEM_CONFIGFILE + ".xml";
            }
        }
        osName = osName.toLowerCase();
        // Example: os.name "Linux" with project path /app gives
        // /app/WEB-INF/rensaza-config.unix.xml. Any name that does not start with windows,
        // ignoring case, takes the unix suffix.
        if (osName.startsWith("windows")){
            osName = ".windows.xml";
        }
        else {
            osName = ".unix.xml";
        }
        
        String fileName = SYSTEM_CONFIGFILE + osName;
        if (projPath != null) {
            fileName = projPath + fileName;
        }
        
        File fp = new File(fileName);
        // If the OS-specific file is missing, the generic .xml name is used instead. That fallback
        // is not checked, so the constructor may still report it as missing.
        if (fp.exists() == false)
        {
            if (projPath != null) {
                fileName = projPath + SYSTEM_CONFIGFILE + ".xml";
            }
            else {
                fileName = SYSTEM_CONFIGFILE + ".xml";
            }
        }
        
        return fileName;
    }
}
