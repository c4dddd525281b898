/*
 * Renders a read-only cell inside a grid frame. doEndTag refuses to run outside a frame, outputs
 * nothing for invisible fields and then builds the element through createElement.
 * prepareElement_in writes a span holding the formatted text with a computed inline style, and
 * adds a hidden input carrying the raw value when redisplay is on. formatValue either maps codes
 * to names through the record's value list, with name, code or mix display and comma-separated
 * multi-values, or formats the raw value by datatype using the user's locale. prepareCellStyle
 * turns the border, colour, height, alignment and custom style settings into one CSS string.
 */
package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.component.util.ChineseMoney;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.tag.util.BaseFieldTag;
import cn.rensaza.common.web.tag.util.ListItem;
import cn.rensaza.common.web.tag.util.TagHelp;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * <h1>单元格标签</h1>
 */
public class GcellTag extends BaseFieldTag {

	private static final long serialVersionUID = 2005050501010102260L;

	/**
	 * These datatype keys are the ones formatValue recognises; any other datatype leaves the value
	 * unchanged.
	 */
	private static final String CELLDATA_INT = "int";

	private static final String CELLDATA_DOUBLE = "double";

	private static final String CELLDATA_DATE = "date";

	private static final String CELLDATA_MONEY = "money";
	
	private static final String CELLDATA_TEXT = "text";

	private static final String CELLDATA_CHINESE_MONEY = "金额";

	private static final String CELLDATA_CHINESE_DATE = "日期";

	public GcellTag() {
		super();
		setType("cell");
	}

	// ------ 值列表
	private ListItem[] listValue = null;

	// ------ show值
	/**
	 * 显示类型： name=名字 ; code=代码; mix=代码+名称.默认显示名称
	 */
	protected String show = "name";

	public String getShow() {
		return show;
	}

	/**
	 * A null argument becomes "name"; other values are stored unchanged, and formatValue treats
	 * anything other than "code" or "mix" as name display.
	 */
	public void setShow(String show) {
		if (show == null) {
			show = "name";
		}

		this.show = show;
	}

	// ------ datatype值
	private String datatype = null;

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	// --------------------------------------------------------- Public Methods
	public void release() {
		show = "name";
		datatype = null;

		super.release();
	} // release

	public int doEndTag() throws JspException {
		// A null frame info means the tag is not nested in a frame, which is an error.
		if (getFrameInfo() == null) {
			throw new JspException("cell tag只能在GRID中使用");
		}

		// An invisible field emits no markup at all.
		if (!getVisible()) {
			// 当前template状态下，字段不可见，直接退出
			return EVAL_PAGE;
		}

		// 取得值列表
		listValue = getValueList(null);

		// The value list loaded just before uses a null record; formatValue looks up its own list
		// for each record.
		createElement();

		return EVAL_PAGE;
	} // doEndTag

	protected void prepareElement_in(StringBuffer buffer, int index, String fieldValue) throws JspException {

		buffer.append("<span id=\"span_");
		buffer.append(getFieldName());
		buffer.append("\"");
		String stlClass = getStyleClass();
		if (stlClass != null) {
			buffer.append(" class=\"");
			buffer.append(stlClass);
			buffer.append("\"");
		}

		// The style attribute is written only when prepareCellStyle returns non-null.
		String stl = prepareCellStyle();
		if (stl != null) {
			buffer.append(" style=\"");
			buffer.append(stl);
			buffer.append("\"");
		}

		buffer.append(">");
		// 取得显示参数
		String showText = formatValue(index, fieldValue);

		if (showText != null) {
			buffer.append(showText);
		}
		buffer.append("</span>");
		/** 把原值存到hidden里 */
		if ( getRedisplay() ) {
			// The raw, unformatted value is submitted under the field's name, and a null value
			// gives an empty value attribute.
			buffer.append("<input type='hidden' name='");
			buffer.append(getFieldName());
			buffer.append("' id='");
			buffer.append(getFieldName());
			buffer.append("' value='");
			if (fieldValue != null) {
				buffer.append(fieldValue);
			}
			buffer.append("'>");

		}
	}

	/**
	 * 格式化字段显示内容
	 * @param index (记录索引值)
	 * @param fieldValue（字段取值）
	 * @return 格式化后字段显示内容
	 * @throws JspException
	 */
	public String formatValue(int index, String fieldValue) throws JspException {
		// Null or empty input is returned as it is, before any list lookup or datatype formatting.
		String showText = fieldValue;
		// 如果没有值，直接退出
		if (fieldValue == null || fieldValue.length() == 0) {
			return showText;
		}
		// 如果定义了值列表，并且show不是code时，要显示其名字
		if (getValueset() != null && show.compareTo("code") != 0) {
			// 设定对应listValue的值
			DataBus record = getDataSource(index);
			// This local list is resolved for the record at index and shadows the field; with no
			// list the raw value is shown.
			ListItem[] listValue = getValueList(record);
			if (listValue == null)
				return showText;
			// 如果不带逗号
			if (fieldValue.indexOf(",") < 0){
				// Uses the first list item whose value equals the code exactly. With code "1" and
				// name "Yes", name display gives "Yes" and mix gives "1--Yes"; an unmatched code
				// is left raw.
				for (int i = 0; i < listValue.length; i++) {
					if (fieldValue.compareTo(listValue[i].getValue()) == 0) {
						if (show.compareTo("mix") == 0) {
							showText = new StringBuffer(String
									.valueOf(fieldValue)).append("--").append(
									escapeHtml(listValue[i].getName())).toString();
						} else {
							showText = escapeHtml(listValue[i].getName());
						}
						break;
					}
				}
			}
			else{
				// The outer loop walks the list, so the output follows list order, not input
				// order. Each list item matches at most once, codes are trimmed and unknown codes
				// are dropped. For example, "2, 1" with list [1:A, 2:B] gives "A, B", and no match
				// at all gives an empty string.
				boolean tmpFlag = false;//用于限制复选值的逗号
				StringBuffer result = new StringBuffer();
				for (int i = 0; i < listValue.length; i++) {
					String[] _fieldValues = fieldValue.split(",");
					for(int ii=0;ii<_fieldValues.length;ii++){
						if (_fieldValues[ii].trim().compareTo(listValue[i].getValue()) == 0) {
							if(tmpFlag){
								result.append(", ");
							}
							else{
								tmpFlag = true;
							}
							if (show.compareTo("mix") == 0) {
								result.append(new StringBuffer(String
										.valueOf(_fieldValues[ii].trim())).append("--").append(
										escapeHtml(listValue[i].getName())).toString());
							} else {
								result.append(escapeHtml(listValue[i].getName()));
							}
							break;
							
						}
					}
				}
				showText = result.toString();
			}

		} else {
			// Datatype formatting applies only when there is no value set or show is "code".
			if (datatype != null) {
				if (datatype.compareTo(CELLDATA_INT) == 0) {
					// 转换INT
					try {
						// If parsing fails the raw text stays. The locale format groups digits, so
						// "1234567" gives "1,234,567" in an English locale.
						Long d = new Long(fieldValue);
						Locale lc = TagHelp.getUserLocale(pageContext,
								getLocale());
						NumberFormat nf = NumberFormat.getNumberInstance(lc);
						showText = nf.format(d);
					} catch (Exception e) {
					}
				} else if (datatype.compareTo(CELLDATA_DOUBLE) == 0) {
					// 转换DOUBLE
					try {
						Double d = new Double(fieldValue);
						Locale lc = TagHelp.getUserLocale(pageContext,
								getLocale());
						NumberFormat nf = NumberFormat.getNumberInstance(lc);
						// Grouping is turned off, but the number instance still keeps at most
						// three fraction digits by default, so "1.23456" gives "1.235".
						nf.setGroupingUsed(false);
						showText = nf.format(d);
					} catch (Exception e) {
					}
				} else if (datatype.compareTo(CELLDATA_DATE) == 0) {
					// A null parse result leaves the raw text. The length of the input picks the
					// style: 14 characters gives date and time, 6 gives time only, and any other
					// length gives date only.
					Date dt = DateUtil.parse(fieldValue);
					// 转换日期
					if (dt != null) {
						Locale lc = TagHelp.getUserLocale(pageContext,
								getLocale());
						DateFormat df;
						if (fieldValue.length() == 14) {
							df = DateFormat.getDateTimeInstance(
									DateFormat.LONG, DateFormat.LONG, lc);
						} else if (fieldValue.length() == 6) {
							df = DateFormat.getTimeInstance(DateFormat.LONG,
									lc);
						} else {
							df = DateFormat.getDateInstance(DateFormat.LONG,
									lc);
						}
						showText = df.format(dt);
					}
				} else if (datatype.compareTo(CELLDATA_MONEY) == 0) {
					// 转换money
					try {
						// Uses the locale's currency format; a value that does not parse stays
						// raw.
						Double d = new Double(fieldValue);
						Locale lc = TagHelp.getUserLocale(pageContext,
								getLocale());
						NumberFormat nf = NumberFormat
								.getCurrencyInstance(lc);
						showText = nf.format(d);
					} catch (Exception e) {
					}
				} else if (datatype.compareTo(CELLDATA_CHINESE_MONEY) == 0) {
					// 转换成大写金额
					try {
						// When conversion fails the error is logged and the raw value is shown.
						showText = ChineseMoney.convert(fieldValue);
					} catch (Exception e) {
						log.error(new StringBuffer("金额[").append(fieldValue)
								.append("]转换成大写金额时错误").toString(), e);
					}
				} else if (datatype.compareTo(CELLDATA_CHINESE_DATE) == 0) {
					// 转换成中文日期
					try {
						showText = DateUtil.convertChineseDate(fieldValue);
					} catch (Exception e) {
						log.error(new StringBuffer("日期[").append(fieldValue)
								.append("]转换时错误").toString(), e);
					}
				} else if (datatype.compareTo(CELLDATA_TEXT) == 0) {
					// 换行转换成<br>
					return fieldValue.replaceAll("\n", "<br>");
				}
			}
		}
		// 字段值取来时已经转义(BaseFieldTag.getItemValue)，这里只转义值列表中的名称
		return showText;
	}

	/**
	 * Escapes the five HTML-special characters and passes null through; the extra capacity leaves
	 * room for entity expansion.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Border rules are added when either border or bordercolor is set, with width 1 and colour
	 * 808080 filling in whichever is missing, and a '#' is added when the colour lacks one. For
	 * example, border "2" alone gives "border: 2px solid #808080;" plus the padding rules.
	 */
	private String prepareCellStyle() {

		StringBuffer result = new StringBuffer();

		String bline = getBorder();
		String bcolor = getBordercolor();
		if (bline != null || bcolor != null) {
			if (bline == null || bline.length() == 0) {
				bline = "1";
			}
			if (bcolor == null || bcolor.length() == 0) {
				bcolor = "808080";
			}
			result.append("border: ").append(bline);
			if (bcolor.startsWith("#")) {
				result.append("px solid ").append(bcolor);
			} else {
				result.append("px solid #").append(bcolor);
			}
			result.append("; padding-left: 4px; padding-right: 3px;");
			result.append(" padding-top: 4px; padding-bottom: 2px;");
		}

		bcolor = getBgcolor();
		if (bcolor != null && bcolor.length() != 0) {
			if (bcolor.startsWith("#")) {
				result.append(" background-color: ").append(bcolor);
			} else {
				result.append(" background-color: #").append(bcolor);
			}
			result.append(";");
		}

		String h = getHeight();
		if (h != null && h.length() != 0) {
			result.append(" height: ").append(h);
			result.append(";");
		}

		String align = getAlign();
		if (align != null && align.length() != 0) {
			result.append(" text-align:").append(align);
			result.append(";");
		}

		// The custom style is appended last, with no separator added before it.
		String stl = getStyle();
		if (stl != null && stl.length() != 0) {
			result.append(stl);
		}

		stl = result.toString();
		// An empty result returns null, so the caller writes no style attribute.
		if (stl.length() == 0) {
			return null;
		} else {
			return stl;
		}
	} // prepareCellStyle

}
