/*
 * Holds the arguments for one ZipOutputStream.addPath call: a path name, an optional filter,
 * whether subdirectories are included, and a base. Filter and base stay null unless a constructor
 * or setter supplies them.
 */
package cn.rensaza.common.component.util.zip;

public class ZipOutputItem
{
  private String fileName=null;
  private String filter=null;
  /**
   * Defaults to true; only the four-argument constructor or setIncludeSubDirectory changes it.
   */
  private boolean includeSubDirectory=true;
  private String base=null;

  public ZipOutputItem(String fileName)
  {
     this.fileName=fileName;
  }

  public ZipOutputItem(String fileName,String base)
  {
     this.fileName=fileName;
     this.base=base;
  }

  public ZipOutputItem(String fileName,String filter,boolean includeSubDirectory,String base)
  {
     this.fileName=fileName;
     this.filter=filter;
     this.includeSubDirectory=includeSubDirectory;
     this.base=base;
  }

  public String getBase()
  {
     return base;
  }

  public void setBase(String base)
  {
     this.base=base;
  }

  public String getFileName()
  {
     return fileName;
  }

  public void setFileName(String fileName)
  {
     this.fileName=fileName;
  }

  public String getFilter()
  {
     return filter;
  }

  public void setFilter(String filter)
  {
     this.filter=filter;
  }

  public boolean isIncludeSubDirectory()
  {
     return includeSubDirectory;
  }

  public void setIncludeSubDirectory(boolean includeSubDirectory)
  {
     this.includeSubDirectory=includeSubDirectory;
  }

}
