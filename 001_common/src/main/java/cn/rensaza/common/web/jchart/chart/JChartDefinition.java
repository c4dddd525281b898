/*
 * Holds a chart's display settings and builds the JFreeChart lazily. The first call to
 * getChart(txnContext) asks the subclass's prepareChart for the chart, then applies antialiasing,
 * the background image and colour, and the legend position with optional relabelling, and caches
 * the result. Settings changed after that first build do not reach the cached chart. getLegend and
 * removeLegend read the cached chart, so they need it to have been built first. getDomainFormat is
 * a helper that subclasses use to choose a date pattern for a date domain axis.
 */
package cn.rensaza.common.web.jchart.chart;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.types.LegendConstants;
import cn.rensaza.common.web.jchart.util.ImageHelper;
import cn.rensaza.common.web.tag.util.ListItem;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.CenterArrangement;
import org.jfree.chart.block.ColumnArrangement;
import org.jfree.chart.block.FlowArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.chart.title.LegendItemBlockContainer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.general.Dataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.time.Year;
import org.jfree.ui.RectangleEdge;

/**
 * 图表定义。
 * <p>此类中的显示值，可以静态指定，也可以通过设值方法动态设置。
 * 
 */
public abstract class JChartDefinition implements ChartHolder, LegendConstants {
	/**
	 * Shared by every instance; getColor logs colour strings it cannot parse here.
	 */
	protected static Logger log = TxnLogger.getLogger(JChartDefinition.class.getName());

	protected String title;
	protected String xLabel;
	protected String yLabel;

	protected String type; // 图表类型

	protected int xAxisType = 1; // x轴的类型（日期/数值/类别轴/引用外表数据）
	protected int yAxisType = 1; // y轴的类型（数值/类别轴/引用外表数据），日期型在y轴也是数值型的
	protected int xAxisAlign = 2; // x轴位置（1上/2下）
	protected int yAxisAlign = 3; // y轴位置（3左/4右）

	
	
	private boolean antialias = true; //  是否可抗锯齿
	private String background; // 背景图片
	private float backgroundImageAlpha = 1.0f; // 背景图片alpha值
	
	private Paint paint; // 颜色（使用者指定）

	/**
	 * Hex colour string, with or without a leading '#', parsed by getColor when the chart is
	 * built.
	 */
	private String bgcolor = null; // 背景颜色
	private String color = null; // 字体颜色
	private int legend = LegendConstants.LEGEND_BOTTOM; // 图例位置（0无/1上/2下/3左/4右）
	/**
	 * Pairs whose value is a series label and whose name is the text to show instead; when null,
	 * JFreeChart's own legend items are kept unchanged.
	 */
	private ListItem[] legendSet = null;

	private JFreeChart chart;

	
	public void setAntialias(boolean antialias) {
		this.antialias = antialias;
	}

	
	public boolean isAntialias() {
		return antialias;
	}

	
	public void setBackground(String background) {
		this.background = background;
	}

	
	public String getBackground() {
		return this.background;
	}

	
	public void setBackgroundImageAlpha(float imageAlpha) {
		this.backgroundImageAlpha = imageAlpha;
	}

	
	public float getBackgroundImageAlpha() {
		return this.backgroundImageAlpha;
	}

	
	public String getBgcolor() {
		return bgcolor;
	}

	
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	
	public String getColor() {
		return color;
	}

	
	public void setColor(String color) {
		this.color = color;
	}

	
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	
	public Paint getPaint() {
		return this.paint;
	}
	
	
	public void setLegend(int legend) {
		this.legend = legend;
	}
	
	
	public void setLegendSet(ListItem[] legendSet) {
		this.legendSet = legendSet;
	}
	

	public void setTitle(String title) {
		this.title = title;
	}

	
	public String getTitle() {
		return title;
	}

	
	public void setType(String type) {
		this.type = type;
	}

	
	public String getType() {
		return this.type;
	}

	
	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	
	public String getXLabel() {
		return xLabel;
	}

	
	public void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	
	public String getYLabel() {
		return yLabel;
	}

	
	public void setXAxisType(int xAxisType) {
		this.xAxisType = xAxisType;
	}

	
	public void setYAxisType(int yAxisType) {
		this.yAxisType = yAxisType;
	}

	
	public void setXAxisAlign(int axisAlign) {
		this.xAxisAlign = axisAlign;
	}

	
	public void setYAxisAlign(int axisAlign) {
		this.yAxisAlign = axisAlign;
	}

	
	/**
	 * Returns the cached chart, which is null until getChart(txnContext) has built it.
	 */
	public JFreeChart getChart() {
		return this.chart;
	}

	
	public JFreeChart getChart(TxnContext txnContext) throws TxnException {
		// The chart is built only once, so setter calls made after the first build have no effect
		// on it.
		if (null == this.chart) {
			this.chart = this.prepareChart(txnContext);
			// Settings are applied after prepareChart, so they override whatever the subclass set
			// on the same properties.
			this.chart.setAntiAlias(this.antialias);

			// 背景图片
			if (null != this.background) {
				Image image = ImageHelper.loadImage(this.background);
				this.chart.setBackgroundImage(image);
				this.chart.setBackgroundImageAlpha(this.backgroundImageAlpha);
			}

			// 背景颜色
			Paint bg = getColor(this.bgcolor);
			if (null != bg) {
				this.chart.setBackgroundPaint(bg);
			}

			// 图例设置
			if (this.legend != LegendConstants.LEGEND_NONE) {
				// Assumes prepareChart created the chart with a LegendTitle subtitle, since the
				// result is used without a null check.
				LegendTitle legendTitle = this.getLegend();

				switch (this.legend) {
				case LegendConstants.LEGEND_TOP:
					legendTitle.setPosition(RectangleEdge.TOP);
					break;
				case LegendConstants.LEGEND_LEFT:
					legendTitle.setPosition(RectangleEdge.LEFT);
					break;
				case LegendConstants.LEGEND_RIGHT:
					legendTitle.setPosition(RectangleEdge.RIGHT);
					break;
				// Covers LEGEND_BOTTOM and any unrecognised code.
				default:
						legendTitle.setPosition(RectangleEdge.BOTTOM);
					break;
				}
				
				// Runs after the position is set because modifyLegendTitle picks its layout from
				// that position.
				if(this.legendSet!=null){
					this.modifyLegendTitle(txnContext,legendTitle);
				} 

			} else {
				this.removeLegend();
			}
		}

		return this.chart;
	}
	
	/**
	 * Builds a replacement block container that holds one block per legend item, with labels
	 * translated through legendSet, and installs it with setWrapper so the title draws these
	 * blocks.
	 */
	private void modifyLegendTitle(TxnContext txnContext,LegendTitle legendTitle){
		BlockContainer wrapper = new BlockContainer();
		
		RectangleEdge p = legendTitle.getPosition();
        // A top or bottom legend lays its items out in a horizontal flow; a left or right legend
        // stacks them in a column.
        if (RectangleEdge.isTopOrBottom(p)) {
            wrapper.setArrangement(new FlowArrangement());
        }
        else {
            wrapper.setArrangement(new ColumnArrangement());
        }

        LegendItemSource[] legendItemSourceList = legendTitle.getSources();
        for(int ii=0;ii<legendItemSourceList.length;ii++){
        	LegendItemSource li = legendItemSourceList[ii];
        	LegendItemCollection items = li.getLegendItems();
        	
        	// Items are walked from last to first, so a source with items A, B, C adds blocks C,
        	// B, A to the wrapper.
        	for(int jj=items.getItemCount()-1;jj>=0;jj--){
            	LegendItem item = items.get(jj);
            	String label = item.getLabel();
            	
        		// 按legendSet把图例值替换为显示名
        		for(int i=0;i<this.legendSet.length;i++){
        			// Only an exact match replaces the label, and the first matching entry wins;
        			// for example, value "s1" with name "Sales" shows "Sales", while a label with
        			// no matching entry is shown as it is.
        			if(label.compareTo(this.legendSet[i].getValue())==0){
        				label = this.legendSet[i].getName();
        				break;
        			} 
        		}
        		Block block = this.createLegendItemBlock(legendTitle,item,label);
        		wrapper.add(block);
            }
        }

        legendTitle.setWrapper(wrapper);
	}
	
	/**
	 * Rebuilds the graphic a legend item would normally get by copying the item's shape, line and
	 * outline attributes and the title's graphic and label styling, but with the supplied label
	 * text; subclasses may override it to change how an entry looks.
	 */
	protected Block createLegendItemBlock(LegendTitle legendTitle, LegendItem item,
			String label) {
		BlockContainer result = null;
		LegendGraphic lg = new LegendGraphic(item.getShape(), item.getFillPaint());
		lg.setFillPaintTransformer(item.getFillPaintTransformer());
		lg.setShapeFilled(item.isShapeFilled());
		lg.setLine(item.getLine());
		lg.setLineStroke(item.getLineStroke());
		lg.setLinePaint(item.getLinePaint());
		lg.setLineVisible(item.isLineVisible());
		lg.setShapeVisible(item.isShapeVisible());
		lg.setShapeOutlineVisible(item.isShapeOutlineVisible());
		lg.setOutlinePaint(item.getOutlinePaint());
		lg.setOutlineStroke(item.getOutlineStroke());
		lg.setPadding(legendTitle.getLegendItemGraphicPadding());
		// Keeps the dataset and series indexes so the entry still refers to its series.
		LegendItemBlockContainer legendItem = new LegendItemBlockContainer(
				new BorderArrangement(), item.getDatasetIndex(), 
				item.getSeriesIndex());
		lg.setShapeAnchor(legendTitle.getLegendItemGraphicAnchor());
		lg.setShapeLocation(legendTitle.getLegendItemGraphicLocation());
		legendItem.add(lg, legendTitle.getLegendItemGraphicEdge());
		LabelBlock labelBlock = new LabelBlock(label, legendTitle.getItemFont(),
				legendTitle.getItemPaint());
		labelBlock.setPadding(legendTitle.getItemLabelPadding());
		legendItem.add(labelBlock);
		legendItem.setToolTipText(item.getToolTipText());
		legendItem.setURLText(item.getURLText());
		// The item is wrapped in a centring container, so it sits in the middle of the space the
		// arrangement gives it.
		result = new BlockContainer(new CenterArrangement());
		result.add(legendItem);
		return result;
	}
	
	/**
	 * Returns the first LegendTitle among the chart's subtitles, or null if there is none.
	 */
	public LegendTitle getLegend() {
		LegendTitle legend = null;
		List subTitles = this.chart.getSubtitles();
		Iterator iter = subTitles.iterator();

		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof LegendTitle) {
				legend = (LegendTitle) o;
				break;
			}
		}

		return legend;
	}

	
	/**
	 * Removes only the first LegendTitle found; any further legend subtitles stay.
	 */
	public void removeLegend() {
		List subTitles = this.chart.getSubtitles();
		Iterator iter = subTitles.iterator();

		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof LegendTitle) {
				iter.remove();
				break;
			}
		}
	}

	
	// 由子类来实现
	protected abstract JFreeChart prepareChart(TxnContext txnContext) throws TxnException;


	/**
	 * Returns a date pattern only when the domain axis is a DateAxis and the data is a
	 * TimeSeriesCollection. The pattern is chosen from the period type of the first item of series
	 * 0, and every other case returns null, which leaves the axis's automatic date format in
	 * place.
	 */
	protected DateFormat getDomainFormat(Dataset data, XYPlot xyPlot) {
		ValueAxis axis = xyPlot.getDomainAxis();
		
		if (!(axis instanceof DateAxis)) {
			return null;
		}
		
		if((data!=null) && (data instanceof TimeSeriesCollection)){
			TimeSeriesCollection timeCollection = (TimeSeriesCollection)data;
			if(timeCollection.getSeriesCount()==0) return null;
			TimeSeries item = timeCollection.getSeries(0);
			if(item==null || item.getItemCount()==0) return null;
			
			TimeSeriesDataItem d = item.getDataItem(0);
			if(d==null) return null;
			
			RegularTimePeriod p = d.getPeriod();
			if(p==null) return null;
			
			// A Day period gives year-month-day digits, a Month gives year and month with Chinese
			// unit characters, and a Year gives the year alone; any other period type falls
			// through to null.
			if(p instanceof Day){
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				return f;
			} else if(p instanceof Month){
				SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月");
				return f;
			} else if(p instanceof Year){
				SimpleDateFormat f = new SimpleDateFormat("yyyy年");
				return f;
			}
		}
		
		return null;
	}
	
	/**
	 * After an optional leading '#', exactly six hex digits are read as red, green and blue pairs;
	 * for example, "#FF8000" gives 255, 128, 0. Any other length gives null.
	 */
	private Color getColor(String color) {
		try {
			if (null == color) {
				return null;
			}

			if (color.charAt(0) == '#') {
				color = color.substring(1);
			}

			if (color.length() != 6) {
				return null;

			} else {
				int red = Integer.parseInt(color.substring(0, 2), 16);
				int green = Integer.parseInt(color.substring(2, 4), 16);
				int blue = Integer.parseInt(color.substring(4), 16);

				return new Color(red, green, blue);
			}

		} catch (Throwable e) {
			log.error("颜色错误：" + color, e);

			return null;
		}
	}
}
