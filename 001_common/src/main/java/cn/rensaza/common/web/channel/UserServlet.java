/*
 * Base for hand-written request handlers that name their action, declare whether it is public and
 * serve the request directly. Helpers read parameters re-decoded as GBK and write text to the
 * response.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class UserServlet {

    protected static Logger log = TxnLogger.getLogger(UserServlet.class.getName());

    public abstract String getActionName();

    public abstract boolean isPublic();

    public abstract TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException;

    /**
     * The value's characters are encoded with the request's charset, or the configured default
     * when the request has none, and the bytes are read back as GBK. A charset already equal to
     * GBK (in any case) returns the value unchanged, and on a conversion error the value is
     * returned as read.
     */
    protected String getParameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        log.info("转换前 value=" + value);
        if (value == null) return null;
        String charsetName = request.getCharacterEncoding();
        if (charsetName == null) {
            charsetName = WebConfig.getInstance().getCharsetName();
        }
        // 转换成国标
        if (charsetName.compareToIgnoreCase("GBK") == 0) return value;
        try {
            value = new String(value.getBytes(charsetName), "GBK");
        } catch (Exception e) {
            // 假装没听见
        }
        log.info("转换后 value=" + value);
        return value;
    }

    protected String[] getParameterValues(HttpServletRequest request, String name) {
        String[] value = request.getParameterValues(name);
        if (value == null) return null;
        String charsetName = request.getCharacterEncoding();
        if (charsetName == null) {
            charsetName = WebConfig.getInstance().getCharsetName();
        }
        // 转换成国标
        if (charsetName.compareToIgnoreCase("GBK") == 0) return value;
        try {
            // Elements are converted in place in the array obtained from the request; if one
            // fails, the earlier ones stay converted and the rest do not.
            for (int ii = 0; ii < value.length; ii++) {
                value[ii] = new String(value[ii].getBytes(charsetName), "GBK");
            }
        } catch (Exception e) {
            // 假装没听见
        }
        return value;
    }

    /**
     * I/O failures on the writer surface as a WEB003 TxnDataException.
     */
    protected void print(HttpServletResponse response, String data) throws TxnException {
        try {
            response.getWriter().print(data);
        } catch (IOException e) {
            throw new TxnDataException("WEB003:向客户端发送数据时错误", "向客户端发送数据时错误", e);
        }
    }
}
