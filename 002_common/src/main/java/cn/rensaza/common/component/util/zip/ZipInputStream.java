/*
 * Abstract plugin base for reading zip archives: getInstance fetches the implementation registered
 * in PluginCollection under this class's name and calls init(filename) on it before returning it,
 * so callers get an archive that is already opened. Callers then step through entries with
 * getNextFile or unpack with extract, and call close when done.
 */
package cn.rensaza.common.component.util.zip;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

import org.apache.log4j.Logger;

public abstract class ZipInputStream implements Plugin
{
  protected static Logger log = TxnLogger.getLogger(ZipInputStream.class.getName());

  public void register(String key,Class classObject)
  {
    PluginCollection.getInstance().register(ZipInputStream.class.getName(),classObject);
  }
  
  public ZipInputStream()
  {
  }

  public static ZipInputStream getInstance(String filename)
  throws TxnException
  {
    ZipInputStream zis = (ZipInputStream)PluginCollection.getObject(ZipInputStream.class.getName());
    zis.init(filename);
    return zis;
  }

  protected abstract void init(String filename)
    throws TxnException;

  public abstract void extract(String path)
    throws TxnException;

  public abstract void close()
    throws TxnException ;

  public abstract ZipInputItem getNextFile()
    throws TxnException;

	    
}
