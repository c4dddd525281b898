/*
 * Turns a Java source file into HTML, colouring comments and literals and bolding keywords.
 * java2HTML reads the whole file in the given charset and walks TOKEN matches from left to right.
 * It escapes the text between matches and wraps each match in a font tag chosen by the group that
 * matched. The preview argument decides between a bare pre block and a full page.
 */
package cn.rensaza.common.component.util.plugin;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileConvert;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Description: 文件转换插件，把Java源文件转为HTML，注释、字符串和关键字分别着色</p>
 */
public class JavaFileConvert extends FileConvert {

	/** 1:注释 2:字符串或字符 3:关键字 */
	private static final Pattern TOKEN = Pattern.compile("(//[^\\n]*|/\\*.*?\\*/)"
			+ "|(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')"
			+ "|\\b(abstract|assert|boolean|break|byte|case|catch|char|class|const|continue|default|do|double"
			+ "|else|enum|extends|final|finally|float|for|goto|if|implements|import|instanceof|int|interface"
			+ "|long|native|new|package|private|protected|public|return|short|static|strictfp|super|switch"
			+ "|synchronized|this|throw|throws|transient|try|void|volatile|while|true|false|null)\\b",
			Pattern.DOTALL);

	/**
	 * Indexed by the TOKEN group that matched (1 to 3); slot 0 is unused because group numbers
	 * start at 1.
	 */
	private static final String[] COLORS = { null, "#3f7f5f", "#2a00ff", "#7f0055" };

	/**
	 * @param fileName Java源文件
	 * @param charset 源文件的字符集，空时用系统缺省字符集
	 * @param preview 为"true"时只返回嵌入页面预览的&lt;pre&gt;片段，否则返回完整的HTML页面
	 */
	public String java2HTML(String fileName, String charset, String preview) throws TxnException {
		if (charset == null || charset.length() == 0) {
			charset = TxnConstants.CHARSET_NAME;
		}
		String source;
		InputStream is = FileUtil.getResourceAsStream(fileName);
		try {
			source = new String(FileUtil.readFile(is), charset);
		} catch (UnsupportedEncodingException e) {
			throw new TxnDataException(ErrorConstant.CHARSET_ERROR, "不支持编码类型[" + charset + "]", e);
		} finally {
			FileUtil.closeInputStream(is);
		}
		StringBuffer html = new StringBuffer(source.length() * 2);
		// Only the exact string true selects preview; null or any other value gives a full page.
		boolean page = !"true".equals(preview);
		if (page) {
			html.append("<html><head><meta http-equiv='Content-Type' content='text/html; charset=").append(charset)
					.append("'><title>").append(StringUtil.filter(fileName)).append("</title></head><body>\n");
		}
		html.append("<pre>");
		// Comments are tried before strings, and strings before keywords, so quotes inside a
		// comment and keywords inside a string or comment are not coloured separately. DOTALL lets
		// a block comment span lines, while string literals stop at a newline.
		Matcher m = TOKEN.matcher(source);
		int last = 0;
		while (m.find()) {
			html.append(StringUtil.filter(source.substring(last, m.start())));
			int group = m.group(1) != null ? 1 : m.group(2) != null ? 2 : 3;
			html.append("<font color='").append(COLORS[group]).append("'>");
			// Keywords are plain letters and need no escaping. Comment and string text is escaped,
			// so "a<b" becomes &quot;a&lt;b&quot;.
			html.append(group == 3 ? "<b>" + m.group() + "</b>" : StringUtil.filter(m.group()));
			html.append("</font>");
			last = m.end();
		}
		// Text after the last match, or the whole source when nothing matched.
		html.append(StringUtil.filter(source.substring(last)));
		html.append("</pre>");
		if (page) {
			html.append("\n</body></html>");
		}
		return html.toString();
	}
}
