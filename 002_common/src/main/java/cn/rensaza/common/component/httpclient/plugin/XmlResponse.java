/*
 * Keeps the reply text through TextResponse and also parses the same bytes as a DOM document. The
 * first error-code and error-desc elements are read into the response's error fields.
 */
package cn.rensaza.common.component.httpclient.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>Description: 解析XML或SOAP应答：保存应答文本，从第一个error-code和error-desc元素
 * 取出错误代码和错误描述(与ResponseUtil生成的应答一致)。</p>
 */
public class XmlResponse extends TextResponse
{
	public void doProcess(String character_set, InputStream is) throws TxnException
	{
		// The stream can be read only once, so it is buffered and given to both the text decoder
		// and the parser.
		byte[] data = FileUtil.readFile(is);
		super.doProcess(character_set, new ByteArrayInputStream(data));
		Document doc;
		try {
			DOMParser proc = new DOMParser();
			// External entities and external DTDs are turned off so parsing never loads outside
			// content.
			proc.setFeature("http://xml.org/sax/features/external-general-entities", false);
			proc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			proc.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The parser reads raw bytes, so the document's own XML declaration decides the
			// encoding, not character_set.
			proc.parse(new InputSource(new ByteArrayInputStream(data)));
			doc = proc.getDocument();
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.XML_PARSER_ERROR, "解析应答数据时错误", e);
		}
		String code = getText(doc, "error-code");
		// Without an error-code element the error fields are left untouched. The description is
		// read only for a code other than the success code, and is null when there is no
		// error-desc.
		if (code != null) {
			setErrorCode(code);
			if (code.compareTo(ErrorConstant.ECODE_SUCCESS) != 0) {
				setErrorDesc(getText(doc, "error-desc"));
			}
		}
	}

	private static String getText(Document doc, String name)
	{
		NodeList list = doc.getElementsByTagName(name);
		return (list.getLength() == 0) ? null : list.item(0).getTextContent();
	}
}
