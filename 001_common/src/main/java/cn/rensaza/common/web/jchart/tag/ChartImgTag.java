/*
 * JSP tag that renders a chart image, and optionally a client-side image map, from a ChartHolder
 * found in page scope under chartid. prepareElement_in builds a JPEG ChartImageDefinition at the
 * tag's width and height and saves it to a file. It then writes a <MAP> when onmapclick is set,
 * followed by an <img> element whose src points at the saved file under /jchart. For the map,
 * getDataset picks the plot's dataset and installs a MapGenerator matched to the plot kind; that
 * generator's tooltip and onclick text fill each <AREA>. The fields chartImage, mapGenerator and
 * onmapclick (which prepareMap may clear) carry state between these steps within one render.
 */
package cn.rensaza.common.web.jchart.tag;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.jchart.chart.ChartHolder;
import cn.rensaza.common.web.jchart.chart.map.CategoryMapGenerator;
import cn.rensaza.common.web.jchart.chart.map.MapGenerator;
import cn.rensaza.common.web.jchart.chart.map.PieMapGenerator;
import cn.rensaza.common.web.jchart.chart.map.XYMapGenerator;
import cn.rensaza.common.web.jchart.img.ChartImage;
import cn.rensaza.common.web.jchart.img.ChartImageDefinition;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.time.Year;

/**
 * 图形标签<br>
 * 
 */
public class ChartImgTag extends BaseFieldTag {
	private static final long serialVersionUID = 2007050501010102081L;

	/***************************************************************************
	 * 图形编号
	 */
	private String chartId = null;

	/***************************************************************************
	 * 垂直间距
	 */
	private String vspace = null;

	/***************************************************************************
	 * 水平间距
	 */
	private String hspace = null;

	/***************************************************************************
	 * 鼠标在图上的点击功能
	 */
	private String onmapclick = null;

	/***************************************************************************
	 * Chart的MAP生成器
	 */
	private MapGenerator mapGenerator = null;

	/***************************************************************************
	 * Chart 对象
	 */
	private ChartImageDefinition chartImage = null;

	/***************************************************************************
	 * Constructor.<br>
	 * 
	 */
	public ChartImgTag() {
		// Sets the inherited type to "image" at construction, before any attribute setter runs.
		setType("image");
	}

	// 属性 begin

  /**
	 * 返回图形编号
	 * 
	 * @return the chartid
	 */
	public String getChartid() {
		return chartId;
	}

	/**
	 * 设置图形编号
	 * 
	 * @param chartId
	 *            the chartId to set
	 */
	public void setChartid(String chartId) {
		this.chartId = chartId;
	}

	/**
	 * 返回鼠标在图上的点击功能
	 * 
	 * @return 鼠标在图上的点击功能
	 */
	public String getOnmapclick() {
		return onmapclick;
	}

	/**
	 * 设置鼠标在图上的点击功能
	 * 
	 * @param onmapclick
	 *            鼠标在图上的点击功能
	 */
	public void setOnmapclick(String onmapclick) {
		if (onmapclick != null) {
			// Only the function name is kept, so "showDetail(this)" becomes "showDetail", because
			// the map generators append their own argument list. A '(' at position 0 leaves the
			// text unchanged.
			int ptr = onmapclick.indexOf('(');
			if (ptr > 0) {
				onmapclick = onmapclick.substring(0, ptr);
			}
		}
		this.onmapclick = onmapclick;
	}

	/**
	 * 返回水平间距
	 * 
	 * @return 水平间距
	 */
	public String getHspace() {
		return hspace;
	}

	/**
	 * 设置水平间距
	 * 
	 * @param hspace
	 *            水平间距
	 */
	public void setHspace(String hspace) {
		this.hspace = hspace;
	}

	/**
	 * 取得垂直间距
	 * 
	 * @return 垂直间距
	 */
	public String getVspace() {
		return vspace;
	}

	/**
	 * 设置垂直间距
	 * 
	 * @param vspace
	 *            垂直间距
	 */
	public void setVspace(String vspace) {
		this.vspace = vspace;
	}
	// 属性 end

  /**
	 * 销毁<br>
	 */
	public void release() {
		// chartImage and mapGenerator are not cleared here. mapGenerator is always reassigned in a
		// render before prepareMap uses it.
		chartId = null;
		onmapclick = null;
		vspace = null;
		hspace = null;

		super.release();
	}

	/*
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// 绘图，同时生成地图
		createElement();

		return EVAL_PAGE;
	}

	/**
	 * 返回字段值，图形标签没有值<br>
	 */
	public String getItemValue(int index) throws JspException {
		// Returns an empty string for every index, since the tag has no value; prepareElement_in
		// ignores fieldValue.
		return "";
	}

	/**
	 * 在结尾生成需要加入的内容(需要自行增加标签)<br>
	 */
	protected void prepareElement_in(StringBuffer result, int index,
			String fieldValue) throws JspException {
		// 取得JFreeChart
		ChartHolder chartHolder = (ChartHolder) pageContext.getAttribute(
				chartId, PageContext.PAGE_SCOPE);

		// 宽
		int w = Integer.parseInt(width);
		// 高
		int h = Integer.parseInt(height);
		// 创建图形对象
		chartImage = new ChartImageDefinition(chartHolder, w, h,
				ChartImage.IMG_TYPE_CHART, "image/jpeg");

		// The width and height attributes parsed above must be plain integers such as "400"; a
		// value like "400px" or null throws NumberFormatException before any output is written.
		String fileName = null;
		try {
			// A failure is logged and rethrown as JspException, so neither the map nor the img
			// markup is written.
			fileName = chartImage.saveFile(getContext());
		} catch (TxnException e) {
			log.error("生成图形文件时错误", e);

			throw new JspException("生成图形文件时错误：" + e.getMessage(), e);
		}
		// The map, if any, comes before the <img>. prepareMap reads chartImage's rendering info,
		// so it must follow the ChartImageDefinition built and saved above.
		prepareMap(result);
		// ======图形
		result.append("<img");

		// name
		String name = getName();
		if (name != null) {
			result.append(" name='");
			result.append(name);
			result.append("' id='");
			result.append(name);
			result.append("'");
		}
		// USEMAP is written only while onmapclick is still set. prepareMap clears it for
		// unsupported plots, and the image then carries no map reference.
		if (onmapclick != null) {
			result.append(" USEMAP='#");
			result.append(chartId);
			result.append("'");
		}
		// border
		String border = getBorder();
		// Border settings are folded into the style through mergeStyle rather than written as
		// attributes; border "1px" with color "red" merges "border:1px solid red".
		if (border != null) {
			String s = "border:" + border;

			String bcolor = getBordercolor();
			if (bcolor != null)
				s += " solid " + bcolor;

			mergeStyle(s);
		}

		// alt
		if (getAlt() != null) {
			result.append(" alt='");
			result.append(getAlt());
			result.append("'");
		}

		// hint
		if (getHint() != null) {
			result.append(" longdesc='");
			result.append(getHint());
			result.append("'");
		}

		// width
		if (getWidth() != null) {
			result.append(" width='");
			result.append(getWidth());
			result.append("'");
		}

		// height
		if (getHeight() != null) {
			result.append(" height='");
			result.append(getHeight());
			result.append("'");
		}

		// vspace
		if (vspace != null) {
			result.append(" vspace='");
			result.append(vspace);
			result.append("'");
		}

		// hspace
		if (hspace != null) {
			result.append(" hspace='");
			result.append(hspace);
			result.append("'");
		}

		// A hidden tag stays in the page with display:none merged into its style, so this must run
		// before style is written below.
		if (!getVisible()) {
			mergeStyle("display:none");
		}

		// style
		if (style != null) {
			result.append(" style=\"");
			result.append(style);
			result.append("\"");
		}

		String c = getStyleClass();
		if (c != null) {
			result.append(" class=\"");
			result.append(c);
			result.append("\"");
		}

		// The saved file name follows /jchart directly, and no separator is added here.
		result.append(" src='/jchart");

		result.append(fileName);
		result.append("' ");
		/** 标准事件 */
		prepareMouseEvents(result);
		result.append(">\n");
	}

	/**
	 * 生成地图
	 */
	protected void prepareMap(StringBuffer result) {
		// 未设置Map，无须生成
		if (onmapclick == null)
			return;

		// Looks up the same ChartHolder as prepareElement_in, by chartid in page scope.
		ChartHolder chartHolder = (ChartHolder) pageContext.getAttribute(
				chartId, PageContext.PAGE_SCOPE);

		JFreeChart chart = chartHolder.getChart();

		// getDataset also installs the mapGenerator for the plot kind. A null result, either an
		// unsupported plot or no dataset, turns off both the map and the USEMAP attribute.
		Dataset dataset = getDataset(chart);

		// 不是支持的图形类型
		if (dataset == null) {
			onmapclick = null;
			return;
		}

		result.append("<MAP name='");
		result.append(chartId);
		result.append("'>\n");

		ChartRenderingInfo info = chartImage.getRenderingInfo();
		// Each entity from the rendering info becomes one AREA with its shape and coordinates,
		// legend entries included; legend entries get no tooltip or click.
		Iterator entities = info.getEntityCollection().iterator();
		while (entities.hasNext()) {
			ChartEntity ce = (ChartEntity) entities.next();

			result.append("<AREA shape='");
			result.append(ce.getShapeType());
			result.append("' ");

			result.append("COORDS='");
			result.append(ce.getShapeCoords());
			result.append("' ");

			// XY and category entities carry their own dataset, which replaces the current one for
			// this entity and later ones. Other entities, such as pie sections, reuse the plot
			// dataset.
			if (ce instanceof XYItemEntity) {
				dataset = ((XYItemEntity) ce).getDataset();
			} else if (ce instanceof CategoryItemEntity) {
				dataset = ((CategoryItemEntity) ce).getDataset();
			}

			// The tooltip is escaped for the single-quoted ALT. The onclick call is built from
			// escapeScript-encoded values and then escaped again for the double-quoted attribute.
			if (!(ce instanceof LegendItemEntity) && mapGenerator != null) {
				try {
					mapGenerator.init(dataset, ce);
					String toolTip = mapGenerator.getTooltip();
					if (null != toolTip) {
						result.append("ALT='");
						result.append(escapeAttribute(toolTip));
						result.append("' ");
					}
					String link = mapGenerator.getOnclick();
					if (null != link) {
						result.append("HREF='javascript:;' onclick=\"");
						result.append(escapeAttribute(link));
						result.append("\"");
					}
				} catch (Throwable t) {
					// 单个区域生成失败时忽略，继续生成其余区域
				}
			}

			// An error from one entity's generator leaves its AREA with only shape and
			// coordinates; the tag is still closed and the loop goes on to the next entity.
			result.append(">\n");
		}
		result.append("</MAP>\n");
	}

	/**
	 * Escapes the five HTML-significant characters for use inside a quoted attribute; for example,
	 * a<b becomes a&lt;b.
	 */
	private static String escapeAttribute(String s) {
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

	private static String escapeScript(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
					|| c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Chooses the dataset and map generator by plot type. A combined domain plot uses only its
	 * first subplot, and any other plot type returns null without installing a generator.
	 */
	private Dataset getDataset(JFreeChart chart) {
		Object o = null;

		Plot plot = chart.getPlot();
		if (plot instanceof CombinedDomainXYPlot) {
			CombinedDomainXYPlot xyPlot = (CombinedDomainXYPlot) plot;
			List list = xyPlot.getSubplots();
			if (list.size() > 0) {
				XYPlot p = (XYPlot) list.get(0);
				o = p.getDataset();
				initXYPlot((Dataset) o, p);
			}
		} else if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot) plot;
			o = xyPlot.getDataset();
			initXYPlot((Dataset) o, xyPlot);
		} else if (plot instanceof CategoryPlot) {
			CategoryPlot cPlot = (CategoryPlot) plot;
			o = cPlot.getDataset();
			initCategoryPlot();
		} else if (plot instanceof PiePlot) {
			PiePlot cPlot = (PiePlot) plot;
			o = cPlot.getDataset();
			initPiePlot();
		}

		return (Dataset) o;
	}

	/**
	 * Installs an XY generator whose tooltip is "series x y" and whose onclick calls the
	 * configured function with three escaped values, e.g. show('S1','10','5'). It also passes the
	 * domain period class from getXAxisClass to setXAxixClazz.
	 */
	protected void initXYPlot(Dataset data, XYPlot plot) {
		mapGenerator = new XYMapGenerator() {

			public String getTooltip() {
				StringBuffer result = new StringBuffer(64);

				result.append(serisName);
				result.append(" ");
				result.append(xValue);
				result.append(" ");
				result.append(yValue);

				return result.toString();
			}

			public String getOnclick() {
				StringBuffer result = new StringBuffer(64);

				result.append(onclick);
				result.append("('");
				result.append(escapeScript(serisName));
				result.append("','");
				result.append(escapeScript(xValue));
				result.append("','");
				result.append(escapeScript(yValue));
				result.append("')");

				return result.toString();
			}
		};
		mapGenerator.setOnclick(onmapclick);

		Class clazz = getXAxisClass(data, plot);
		((XYMapGenerator) mapGenerator).setXAxixClazz(clazz);
	}

	/**
	 * Pie version: the tooltip is "series value", and the click passes two escaped arguments,
	 * series then value.
	 */
	protected void initPiePlot() {
		mapGenerator = new PieMapGenerator() {

			public String getTooltip() {
				return new StringBuffer().append(seriesName).append(" ")
						.append(value).toString();
			}

			public String getOnclick() {
				StringBuffer result = new StringBuffer(64);

				result.append(onclick);
				result.append("('");
				result.append(escapeScript(seriesName));
				result.append("','");
				result.append(escapeScript(value));
				result.append("')");

				return result.toString();
			}
		};
		mapGenerator.setOnclick(onmapclick);
	}

	/**
	 * Category version: the tooltip lists category, series and value, while the click passes
	 * series, value, then category, an order the page function must match.
	 */
	protected void initCategoryPlot() {
		mapGenerator = new CategoryMapGenerator() {

			public String getTooltip() {
				StringBuffer result = new StringBuffer(64);

				result.append(categoryName);
				result.append(" ");
				result.append(seriesName);
				result.append(" ");
				result.append(value);

				return result.toString();
			}

			public String getOnclick() {
				StringBuffer result = new StringBuffer(64);

				result.append(onclick);
				result.append("('");
				result.append(escapeScript(seriesName));
				result.append("','");
				result.append(escapeScript(value));
				result.append("','");
				result.append(escapeScript(categoryName));
				result.append("')");

				return result.toString();
			}
		};
		mapGenerator.setOnclick(onmapclick);
	}

	/**
	 * Returns Day, Month or Year only when the domain axis is a DateAxis and the data is a
	 * non-empty TimeSeriesCollection. The period of the first item of the first series decides,
	 * and every other case returns null.
	 */
	protected Class getXAxisClass(Dataset data, XYPlot plot) {
		ValueAxis axis = plot.getDomainAxis();
		if (!(axis instanceof DateAxis))
			return null;

		if (data != null && (data instanceof TimeSeriesCollection)) {
			if (((TimeSeriesCollection) data).getSeriesCount() == 0)
				return null;
			TimeSeries item = ((TimeSeriesCollection) data).getSeries(0);
			if (item == null || item.getItemCount() == 0)
				return null;

			TimeSeriesDataItem d = item.getDataItem(0);
			if (d == null)
				return null;

			RegularTimePeriod p = d.getPeriod();
			if (p == null) {
				return null;
			}

			if (p instanceof Day) {
				return Day.class;
			} else if (p instanceof Month) {
				return Month.class;
			} else if (p instanceof Year) {
				return Year.class;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
