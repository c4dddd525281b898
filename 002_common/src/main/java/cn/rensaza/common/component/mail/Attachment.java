/*
 * Describes one mail attachment, backed either by a file name resolved through FileUtil or by an
 * in-memory byte array. A separate display name can be given, and getShowFileName derives a
 * path-free name from whichever name is available. getInputStream picks the source: bytes when
 * there is no file name, otherwise the file.
 */
package cn.rensaza.common.component.mail;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class Attachment {
  protected static Logger log = TxnLogger.getLogger(Attachment.class.getName());
  // 本地文件名
  private String localFileName = null;
  // 显示的文件名
  private String showFileName = null;
  private byte[] data = null;
  /**
   * 实例化一个文件附件对象
   * @param fileName String 文件名
   */
  public Attachment(String fileName) {
    // One name serves as both the file to read and the shown name; getShowFileName later strips
    // its path.
    localFileName = fileName;
    showFileName = fileName;
    return;
  }

  /**
   * 实例化一个文件附件对象
   * @param localFileName String 实际存放的文件名,包括相对路径
   * @param showFileName String 显示的文件名称,不包括路径
   */
  public Attachment(String localFileName, String showFileName) {
    this.localFileName = localFileName;
    this.showFileName = showFileName;
    return;
  }

  /**
   * 实例化一个文件附件对象
   * @param data byte[] 要发送的附件数据
   * @param showFileName String 显示给用户的文件名
   */
  public Attachment(byte[] data, String showFileName) {
    // With this constructor localFileName stays null, which makes getInputStream read from data.
    this.showFileName = showFileName;
    this.data = data;
    return;
  }

  /**
   * 获取本地文件的名称
   * @return String
   */
  public String getLocalFileName() {
    return localFileName;
  }

  /**
   * 设定本地文件名称,包括相对路径
   * @param localFileName String
   */
  public void setLocalFileName(String localFileName) {
    this.localFileName = localFileName;
  }

  /**
   * 返回文件显示的名称，不包括路径
   * @return String
   */
  public String getShowFileName() {
    String name;
    // A null or empty display name falls back to the local file name, and with both null the
    // result is "untitle.bin".
    if (showFileName != null && showFileName.length() != 0) {
      name = showFileName;
    } else
      name = localFileName;
    if (name == null)
      return "untitle.bin";
    // Only forward slashes split the path: "docs/a.pdf" gives "a.pdf". A name starting with "/"
    // (index 0) is returned unchanged, and backslashes are not treated as separators here.
    int iptr = name.lastIndexOf("/");
    if (iptr > 0) {
      name = name.substring(iptr + 1);
    }
    return name;
  }

  /**
   * 设定显示的文件名称
   * @param showFileName String
   */
  public void setShowFileName(String showFileName) {
    this.showFileName = showFileName;
  }

  /**
   * 获取文件数据的byte数组
   * @return byte[]
   */
  public byte[] getData() {
    return data;
  }

  /**
   * 设定附件文件的byte数组
   * @param data byte[]
   */
  public void setData(byte[] data) {
    this.data = data;
  }

  public InputStream getInputStream() throws TxnException {
    // A file name takes priority over data whenever both are set.
    if (this.localFileName == null)
      return new ByteArrayInputStream(data);
    // This overwrites the stored field, so getLocalFileName afterwards returns the slash form,
    // e.g. "dir\a.txt" becomes "dir/a.txt".
    localFileName =  localFileName.replace('\\','/');
    try {
      return FileUtil.getResourceAsStream(localFileName);
    } catch (Exception e) {
      // Any failure from FileUtil is wrapped with code FILE05, and the message names the
      // normalised file.
      throw new TxnDataException("FILE05:下载文件错误",
                                    "打开文件[" + localFileName + "]时错误", e);
    }
  }
}
