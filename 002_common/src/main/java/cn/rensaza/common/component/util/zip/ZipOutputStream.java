/*
 * Abstract plugin base for writing zip archives. Each getInstance fetches the implementation
 * registered in PluginCollection under this class's name and calls the matching init, for a file
 * name or for an existing OutputStream, before returning it. Entries are then added as named
 * files, as streams or as whole paths, and close is called at the end. The concrete addFile,
 * addPath and addPaths methods only unpack their arguments and forward them to the abstract ones.
 */
package cn.rensaza.common.component.util.zip;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public abstract class ZipOutputStream implements Plugin
{
  protected static Logger log = TxnLogger.getLogger(ZipOutputStream.class.getName());

  public void register(String key,Class classObject)
  {
    PluginCollection.getInstance().register(ZipOutputStream.class.getName(),classObject);
  }

  public ZipOutputStream()
  {
  }

  public static ZipOutputStream getInstance(String filename)
  throws TxnException
  {
    ZipOutputStream zos = (ZipOutputStream)PluginCollection.getObject(ZipOutputStream.class.getName());
    zos.init(filename);
    return zos;
  }

  public static ZipOutputStream getInstance(OutputStream os)
  throws TxnException
  {
    ZipOutputStream zos = (ZipOutputStream)PluginCollection.getObject(ZipOutputStream.class.getName());
    zos.init(os);
    return zos;
  }

  protected abstract void init(String filename)
    throws TxnException;

  protected abstract void init(OutputStream os)
    throws TxnException;

  public abstract void close()
    throws TxnException ;


  public void addFile(String fileName)
    throws TxnException
  {
    // Forwards with a null base.
    addFile(fileName,null);
  }

  public abstract void addFile(String fileName,String base)
    throws TxnException;

  public abstract void addPath(String pathName,String filter,boolean includeSubDirectory,String base)
    throws TxnException;

  public abstract void addFile(InputStream is,String fileName)
    throws TxnException;

  public void addPath(ZipOutputItem item)
    throws TxnException
  {
    addPath(item.getFileName(), item.getFilter(), item.isIncludeSubDirectory(), item.getBase());
  }

  public void addPaths(ZipOutputItem items[])
    throws TxnException
  {
    // A null array adds nothing; each item is forwarded exactly as addPath(ZipOutputItem) does.
    if (items != null) {
      for (int ii=0; ii<items.length; ii++) {
        ZipOutputItem item = items[ii];
        addPath(item.getFileName(), item.getFilter(), item.isIncludeSubDirectory(), item.getBase());
      }
    }
  }
}
