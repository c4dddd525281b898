/*
 * Eager singleton that collects the contents of module files: class bytes, dao, txn, init and
 * resource files, and accumulated init-data text. loadModule asks each ModuleFile from the
 * ModuleList to load, then builds a fresh ModuleClassLoader. That loader defines every class in
 * clazzList and hands plugin and InitModule classes to the ModuleRegister. reloadModule does the
 * same for modified modules only. Both then swap in the new loader and release the old one, and
 * class lookups go through whichever loader is current.
 */
package cn.rensaza.common.component.module;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ModuleConfig 
{
	protected static Logger log = TxnLogger.getLogger( ModuleConfig.class.getName());
	/**
	 * ModuleClassLoader reads class bytes from this instance, so module data must be added here
	 * and not to a separately constructed ModuleConfig.
	 */
	private static ModuleConfig instance=new ModuleConfig();
	
	private ModuleList moduleList=null;
	private ArrayList daoList=new ArrayList();
	private ArrayList txnList=new ArrayList();
    private ArrayList initList=new ArrayList();
    
	private ArrayList resourceList=new ArrayList();
    private String initData="";
	/**
	 * Maps a class name to the ModuleDataFile holding its bytecode.
	 */
	private HashMap clazzList=new HashMap();
	/**
	 * The current loader; it stays null until the first successful loadModule.
	 */
	private ModuleClassLoader loader=null;
	private ModuleRegister moduleRegister=null;
	public ModuleConfig()
		{
		moduleList=new ModuleList();
		}
	public static ModuleConfig getInstance()
		{
		return instance;
		}
	public void loadModule(ClassLoader parent)throws TxnException
		{
		ArrayList modules=moduleList.getModuleList();

		for(int i=0;i<modules.size();i++)
			{
				ModuleFile file=(ModuleFile)modules.get(i);
				file.loadModule();
			}
		loadAllClasses(parent);
		}
	/**
	 * Returns false when getModifiedModules returns null. An empty but non-null list still
	 * rebuilds the loader and returns true. loader must already be set, so loadModule has to run
	 * first. System.gc follows the swap so the released loader and its classes can be collected.
	 */
	public boolean reloadModule()throws TxnException
		{
		ArrayList modifiedModules=moduleList.getModifiedModules();
		boolean reloaded=false;
		if(modifiedModules!=null)
			{
				for(int i=0;i<modifiedModules.size();i++)
				{
					ModuleFile file=(ModuleFile)modifiedModules.get(i);
					file.setModifyFlag(true);
					file.loadModule();
				}
				loadAllClasses(loader.getParent());
				System.gc();
				reloaded=true;
			}
		return reloaded;
		}
	/**
	 * A ModuleRegisterImpl is created on first use unless setModuleRegister supplied one. Any
	 * Throwable is logged and wrapped as error 101009. Because this happens before the swap, a
	 * failed load leaves the previous loader in place.
	 */
	private void loadAllClasses(ClassLoader parent)throws TxnException
		{
			ModuleClassLoader cl=null;
			if(moduleRegister==null)
				{
				moduleRegister=new ModuleRegisterImpl();
				}
			try
				{
					cl=new ModuleClassLoader(parent);
					cl.loadAllClasses(moduleRegister);
				}
			catch(Throwable e)
				{
					log.error("加载模块中定义的类时错误",e);
					throw new TxnErrorException("101009:加载类时错误","加载模块中定义的类时错误",e);
				}
			// The new loader is installed before the old one is released, so lookups never see a
			// null loader.
			ModuleClassLoader old=loader;
			loader=cl;
			if(old!=null)
				old.release();
		}
	/**
	 * Searches only the classes the current loader has defined, never its parent, and needs
	 * loadModule to have completed.
	 */
	public Class findClass(String className)throws ClassNotFoundException
		{
		HashMap loadedClass=loader.getLoadedClass();
		Class clazz=(Class)loadedClass.get(className);
		if(clazz==null)
			{
				throw new ClassNotFoundException("没有找到类："+className);
			}
		return clazz;
		}
	/**
	 * @param moduleRegister The moduleRegister to set.
	 */
	public void setModuleRegister(ModuleRegister moduleRegister)
	{
		this.moduleRegister = moduleRegister;
	}
	/**
	 * @return Returns the moduleList.
	 */
	public ModuleList getModuleList()
	{
		return moduleList;
	}
	/**
	 * @return Returns the daoList.
	 */
	public ArrayList getDaoList()
	{
		return daoList;
	}
	/**
	 * @return Returns the initList.
	 */
	public ArrayList getInitList()
	{
		return initList;
	}
	/**
	 * @return Returns the txnList.
	 */
	public ArrayList getTxnList()
	{
		return txnList;
	}
	/**
	 * @return Returns the clazzList.
	 */
	public HashMap getClazzList()
	{
		return clazzList;
	}
	/**
	 * @return Returns the initData.
	 */
	public String getInitData()
	{
		return initData;
	}
    /**
     * 返回包含在模块中的资源文件内容
     * @param fileName 文件名
     * @return 资源文件内容
     */
	public byte[] getResourceFile(String fileName)
	{
		
		// fileName must be non-empty; one leading slash is removed and the rest must equal a
		// stored name exactly.
		if(fileName.charAt(0)=='/')fileName=fileName.substring(1);
		for(int i=0;i<resourceList.size();i++)
			{
				ModuleDataFile file=(ModuleDataFile)resourceList.get(i);
				if(file.getFileName().compareTo(fileName)==0)
					return file.getData(); 
			}
		return null;
	}
    /**
     * 返回包含在模块中的交易配置文件内容
     * @param fileName 文件名
     * @return 交易配置文件内容
     */
	public byte[] getTxnFile(String fileName)
	{
		if(txnList==null||txnList.size()==0)return null;
		// Keeps only the last path segment and prefixes the folder, for example "a/b/x.xml" gives
		// ptr 3 and then "txn-config/x.xml". A slash only at index 0 gives ptr 0, so the name is
		// left as is.
		int ptr=fileName.lastIndexOf("/");
		if(ptr>0)fileName=fileName.substring(ptr+1);
		fileName="txn-config"+"/"+fileName;
		for(int i=0;i<txnList.size();i++)
			{
				ModuleDataFile file=(ModuleDataFile)txnList.get(i);
				if(file.getFileName().compareTo(fileName)==0)
					return file.getData(); 
			}
		return null;
	}
    /**
     * 返回包含在模块中的dao配置文件内容
     * @param fileName 文件名
     * @return dao配置文件内容
     */
	public byte[] getDaoFile(String fileName)
	{
		if(daoList==null||daoList.size()==0)return null;
		// Same rule as getTxnFile, with the "dao-config" folder.
		int ptr=fileName.lastIndexOf("/");
		if(ptr>0)fileName=fileName.substring(ptr+1);
		fileName="dao-config"+"/"+fileName;
		for(int i=0;i<daoList.size();i++)
			{
				ModuleDataFile file=(ModuleDataFile)daoList.get(i);
				if(file.getFileName().compareTo(fileName)==0)
					return file.getData(); 
			}
		return null;
	}
    /**
     * Adds a file or replaces an existing one by exact name. A replaced entry keeps the modifyFlag
     * it was first added with.
     */
    public void addDaoFile(String fileName,byte []data,boolean modifyFlag)
    {
        for(int i=0;i<daoList.size();i++)
        {
            ModuleDataFile file=(ModuleDataFile)daoList.get(i);
            if(file.getFileName().compareTo(fileName)==0)
                {
                file.setData(data);
                return;
                }
        }
        ModuleDataFile file=new ModuleDataFile(fileName,data,modifyFlag);
        daoList.add(file);
    }
    public void addTxnFile(String fileName,byte []data,boolean modifyFlag)
    {
        for(int i=0;i<txnList.size();i++)
        {
            ModuleDataFile file=(ModuleDataFile)txnList.get(i);
            if(file.getFileName().compareTo(fileName)==0)
                {
                file.setData(data);
                return;
                }
        }
        ModuleDataFile file=new ModuleDataFile(fileName,data,modifyFlag);
        txnList.add(file);
    }
    public void addInitFile(String fileName,byte []data,boolean modifyFlag)
    {
        for(int i=0;i<initList.size();i++)
        {
            ModuleDataFile file=(ModuleDataFile)initList.get(i);
            if(file.getFileName().compareTo(fileName)==0)
                {
                file.setData(data);
                return;
                }
        }
        ModuleDataFile file=new ModuleDataFile(fileName,data,modifyFlag);
        initList.add(file);
    }
	public void addResourceFile(String fileName,byte []data,boolean modifyFlag)
	{
		for(int i=0;i<resourceList.size();i++)
			{
				ModuleDataFile file=(ModuleDataFile)resourceList.get(i);
				if(file.getFileName().compareTo(fileName)==0)
                    {
                    file.setData(data);
                    return;
                    }
			}
        ModuleDataFile file=new ModuleDataFile(fileName,data,modifyFlag);
        resourceList.add(file);
	}
	/**
	 * Same replace-or-add rule, keyed by class name in clazzList.
	 */
	public void addClazzData(String clazzName,byte []data,boolean modifyFlag)
		{
		ModuleDataFile clazz=(ModuleDataFile)clazzList.get(clazzName);
		if(clazz!=null)
            {
            clazz.setData(data);
            }
		else
            {
            clazz=new ModuleDataFile(clazzName,data,modifyFlag);
		    clazzList.put(clazzName,clazz);
            }
		}
	public void addInitData(String fileName,String data)
		{
			initData+="\n/* "+fileName +"的初始化数据 */\n"+data;
		}
}
