/*
 * Reads the whole reply stream into memory and decodes it with the given charset into the
 * inherited response field. An unsupported charset is reported as a TxnDataException naming that
 * charset.
 */
package cn.rensaza.common.component.httpclient.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.httpclient.HttpResponse;
import cn.rensaza.common.component.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Description: 把应答内容按字符集读成文本</p>
 */
public class TextResponse extends HttpResponse
{
	public void doProcess(String character_set, InputStream is) throws TxnException
	{
		try {
			response = new String(FileUtil.readFile(is), character_set);
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.CHARSET_ERROR, "字符集[" + character_set + "]错误", e);
		}
	}
}
