/*
 * Writes one business-log record per transaction to a file under the configured resource path,
 * appending each record as a tagged text block. The file is opened once in a static initializer
 * and shared by all instances. If opening fails, the stream stays null and writeLogger does
 * nothing. writeLogger builds the record with prepareLogger from the context's control and
 * operator data plus the given error code and description, and saveLogger then appends it encoded
 * as GBK.
 */
package cn.rensaza.common.txn.logger;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.proxy.config.TxnDefine;

import java.io.FileOutputStream;
import java.io.IOException;

public class LoggerFileService extends LoggerService {
  private static final String LOGGER_FILENAME = "/logger/rensaza.business.log";
  /**
   * Shared append stream for every instance; it stays null when the static open fails.
   */
  private static FileOutputStream logger = null;

  static {
    // Resolves the fixed relative log name against the resource path from Config.
    String fileName = Config.getInstance().getResourcePath() + LOGGER_FILENAME;

    try {
      logger = FileUtil.openAppendFile(fileName);
      System.out.println("业务日志记录到文件 : " + fileName);
    } catch (Throwable e) {
      // Any Throwable is caught, so a failed open does not stop the class from loading; only a
      // console message records it.
      System.out.println("打开业务日志文件[" + fileName + "]时错误");
    }
  }

  /**
   * <p>Method writeLogger.</p>
   * @param txnDefine TxnDefine
   * @param context TxnContext
   * @param errCode String
   * @param errDesc String
   * @throws TxnException
   */
  public void writeLogger(TxnDefine txnDefine, TxnContext context,
                          String errCode, String errDesc)
          throws TxnException {
    // Without an open file, logging is skipped silently rather than treated as an error.
    if (logger == null) return;

    String loggerData = prepareLogger(context, errCode, errDesc);
    saveLogger(loggerData);
  }

  /**
   * <p>Method prepareLogger.</p>
   * @param context TxnContext
   * @param errCode String
   * @param errDesc String
   * @return String
   */
  protected static synchronized String prepareLogger(TxnContext context,
                                                     String errCode,
                                                     String errDesc) {
    VoCtrl ctrl = context.getConttrolData();

    // Transactions without a flow id produce no record; the null return makes saveLogger write
    // nothing.
    if (ctrl.getFlowid() == null) return null;

    VoUser user = context.getOperData();

    // Each record is one logger element with child elements for flow id, date, time, code, name,
    // error code, error description and user name.
    StringBuffer result = new StringBuffer(512);

    result.append("<logger>\n");
    result.append("  <flow-id>");
    result.append(ctrl.getFlowid());
    result.append("</flow-id>\n");
    result.append("  <txn-date>");
    result.append(DateUtil.currentDate());
    result.append("</txn-date>\n");
    result.append("  <txn-time>");
    result.append(DateUtil.currentTime());
    result.append("</txn-time>\n");
    result.append("  <txn-code>");
    result.append(ctrl.getTxnCode());
    result.append("</txn-code>\n");
    result.append("  <txn-name>");
    result.append(ctrl.getTxnName());
    result.append("</txn-name>\n");
    result.append("  <err-code>");
    result.append(errCode);
    result.append("</err-code>\n");
    result.append("  <err-desc>");
    result.append(errDesc);
    result.append("</err-desc>\n");
    result.append("  <user-name>");
    result.append(user.getUserName());
    result.append("</user-name>\n");
    result.append("</logger>\n");

    return result.toString();
  }

  /**
   * <p>Method saveLogger.</p>
   * @param loggerData String
   * @throws TxnException
   */
  protected static void saveLogger(String loggerData) throws TxnException {
    try {
      // Appends the record as GBK bytes; an IOException is rethrown as TxnDataException FILE03
      // with the cause kept.
      if (loggerData != null) logger.write(loggerData.getBytes("GBK"));
    } catch (IOException e) {
      throw new TxnDataException("FILE03:写文件错误",
              "写业务日志时错误", e);
    }
  }
}
