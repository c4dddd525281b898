/*
 * Base JSP tag that gathers chart settings from tag attributes into a JChartDefinition and
 * publishes it to the page. Attribute setters turn strings into values on the current definition:
 * axis types, alignments, legend position, legend sets and a background path. The body is included
 * before doEndTag runs. doEndTag then stores the definition in page scope under the tag id and
 * replaces it with a fresh one from createChartDefinition, so each reuse of a tag instance starts
 * from the subclass defaults.
 */
package cn.rensaza.common.web.jchart.tag;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.jchart.chart.JChartDefinition;
import cn.rensaza.common.web.jchart.types.AxisTypes;
import cn.rensaza.common.web.jchart.types.LegendConstants;
import cn.rensaza.common.web.tag.util.ListData;
import cn.rensaza.common.web.tag.util.ListItem;

import java.awt.Paint;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public abstract class BaseChartTag extends TagSupport implements LegendConstants {
	/** 信息输出 */
	protected static Logger log = TxnLogger.getLogger(BaseChartTag.class.getName());

	/** 定义信息 */
	protected JChartDefinition chartDefinition = createChartDefinition();

	
	/**
	 * 生成需要缺省的ChartDefinition
	 * @return
	 */
	abstract protected JChartDefinition createChartDefinition();
	

	/*
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() {
		// The enclosed body is processed before doEndTag publishes the definition.
		return EVAL_BODY_INCLUDE;
	}

	/*
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// 在PAGE中设置属性
		pageContext.setAttribute(getId(), chartDefinition, PageContext.PAGE_SCOPE);
		// 容器会重用标签，下次使用新的定义
		reset();

		return EVAL_PAGE;
	}

	public void reset() {
		chartDefinition = createChartDefinition();
	}

	public String getChartId() {
		return getId();
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *  
	 */
	public void setTitle(String title) {
		chartDefinition.setTitle(title);
	}

	/**
	 * 设置X轴的数据单位
	 * 
	 * @param xLabel
	 *  
	 */
	public void setXlabel(String xLabel) {
		chartDefinition.setXLabel(xLabel);
	}

	/**
	 * 设置Y轴的数据单位
	 * 
	 * @param yLabel
	 *  
	 */
	public void setYlabel(String yLabel) {
		chartDefinition.setYLabel(yLabel);
	}

	/**
	 * 设置X轴的类型
	 * @param xAxisType DATE , NUMBER , CATEGORY
	 */
	public void setXtype(String xAxisType) {
		// The axis name becomes an AxisTypes index here, so the definition only ever receives the
		// numeric constant.
		int xAxisTypeConst = AxisTypes.getAxisTypeIndex(xAxisType);
		chartDefinition.setXAxisType(xAxisTypeConst);
	}

	/**
	 * 设置Y轴的类型
	 * @param yAxisType DATE , NUMBER , CATEGORY
	 */
	public void setYtype(String yAxisType) {
		int yAxisTypeConst = AxisTypes.getAxisTypeIndex(yAxisType);
		chartDefinition.setYAxisType(yAxisTypeConst);
	}

	/**
	 * 设置X轴实际显示的对齐位置
	 * @param axisAlign
	 */
	public void setXalign(String axisAlign) {
		// The match is exact and case-sensitive: only "bottom" gives 2, and any other text, such
		// as "Bottom" or "top", gives 1. A null value throws NullPointerException from compareTo.
		if (axisAlign.compareTo("bottom") == 0) {
			chartDefinition.setXAxisAlign(2);
		} else {
			chartDefinition.setXAxisAlign(1);
		}
	}

	/**
	 * 设置Y轴实际显示的对齐位置
	 * @param axisAlign
	 */
	public void setYalign(String axisAlign) {
		// Same scheme as setXalign with its own codes: only "right" gives 4, and anything else
		// gives 3.
		if (axisAlign.compareTo("right") == 0) {
			chartDefinition.setYAxisAlign(4);
		} else {
			chartDefinition.setYAxisAlign(3);
		}
	}

	/**
	 * 设置背景图片地址
	 * 
	 * @param src
	 *  
	 */
	public void setBackground(String src) {
		// The attribute is a path inside the web application; getRealPath turns it into a
		// filesystem path before it reaches the definition.
		String srcFile = pageContext.getServletContext().getRealPath(src);
		chartDefinition.setBackground(srcFile);
	}

	/**
	 * 设置背景透明度
	 * @param alpha
	 */
	public void setBackgroundimagealpha(Float alpha) {
		chartDefinition.setBackgroundImageAlpha(alpha);
	}

	/**
	 * 设置是否设置为抗锯齿
	 * @param anti
	 */
	public void setAntialias(boolean anti) {
		chartDefinition.setAntialias(anti);
	}

	/**
	 * 设置图例集合：以#开头时按“;”拆分，每项形如“值=名称”；
	 * 否则按数据列表的名称取值
	 * @param legendSet
	 */
	public void setLegendset(String legendSet) {
		// 填写值
		ListItem[] listValue = null;
		// 直接定义
		if (legendSet.charAt(0) == '#') {
			// A leading '#' selects inline items, and an empty string throws at charAt(0). For
			// example, "#1=Male;2=Female" yields an item with name "Male" and value "1" and
			// another with name "Female" and value "2".
			String[] values = legendSet.substring(1).split(";");
			listValue = new ListItem[values.length];
			for (int ii = 0; ii < values.length; ii++) {
				// 名称
				String name = "";
				// 值
				String value = values[ii].trim();
				// 拆分
				if (value.length() > 0) {
					int ptr = value.indexOf('=');
					// An entry with no '=', or one starting with '=', keeps an empty name and the
					// whole trimmed text as its value, so "3" gives name "" and value "3". Only
					// the first '=' splits, so "a=b=c" gives value "a" and name "b=c".
					if (ptr > 0) {
						name = value.substring(ptr + 1);
						value = value.substring(0, ptr);
					}
				}
				listValue[ii] = new ListItem(name, value);
			}
		} else {
			/** 如果未直接定义，那么取数据列表的值 */
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// Otherwise the whole attribute is a list name, resolved through ListData against the
			// current request.
			listValue = ListData.getInstance().getParamList(legendSet, request);
		}
		chartDefinition.setLegendSet(listValue);
	}

	/**
	 * 设置图例的位置
	 * @param legend top left right bottom
	 */
	public void setLegend(String legend) {
		// Case-insensitive. Null or any other text gives no legend.
		if ("top".equalsIgnoreCase(legend)) {
			chartDefinition.setLegend(LEGEND_TOP);
		} else if ("bottom".equalsIgnoreCase(legend)) {
			chartDefinition.setLegend(LEGEND_BOTTOM);
		} else if ("left".equalsIgnoreCase(legend)) {
			chartDefinition.setLegend(LEGEND_LEFT);
		} else if ("right".equalsIgnoreCase(legend)) {
			chartDefinition.setLegend(LEGEND_RIGHT);
		} else {
			chartDefinition.setLegend(LEGEND_NONE);
		}
	}

	// 设置Java对象属性 begin
	/**
	 * 设置填充信息
	 * 
	 * @param paint
	 *  
	 */
	public void setPaint(Paint paint) {
		chartDefinition.setPaint(paint);
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param bgcolor
	 *  
	 */
	public void setBgcolor(String bgcolor) {
		chartDefinition.setBgcolor(bgcolor);
	}

	/**
	 * 设置前景颜色
	 * 
	 * @param color
	 *  
	 */
	public void setColor(String color) {
		chartDefinition.setColor(color);
	}

	/**
	 * 设置图的类型
	 * 
	 * @param type
	 */
	public void setType(String type) {
		chartDefinition.setType(type);
	}
	// 设置Java对象属性 end
}
