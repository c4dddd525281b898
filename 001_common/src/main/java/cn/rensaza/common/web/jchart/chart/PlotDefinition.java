/*
 * Holds the settings of one plot inside a combined or overlaid chart: plot type name, axis labels,
 * data node and field names, axis types and the chart's shared drawing supplier. JChartFactory
 * reads the type, labels, x type and supplier. getDataset passes the data fields to
 * DatasetProducer, which builds the dataset from the transaction context.
 */
package cn.rensaza.common.web.jchart.chart;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.dataset.DatasetProducer;
import cn.rensaza.common.web.jchart.types.PlotTypes;

import java.io.Serializable;

import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.data.general.Dataset;

/**
 * <p>Description: 网格定义，组合图和多网格图中的一个网格</p>
 * The axis types and the drawing supplier are set by the chart definition when the plot is added.
 */
public class PlotDefinition implements Serializable {
	private static final long serialVersionUID = 2007050501010102305L;

	/**
	 * Plot type name; PlotTypes turns it into an index both in getDataset and in JChartFactory's
	 * renderer choice.
	 */
	private String type; // 网格类型
	private String xaxislabel;
	private String yaxislabel;
	private String legendTitle = null; // 图例的名称
	/**
	 * This field and the three field-name fields after it are read only by getDataset, so they
	 * have setters but no getters.
	 */
	private String nodeName = null; // 数据集的节点
	private String xvalue = null; // X轴字段
	private String yvalue = null; // Y轴字段
	private String categoryName = null; // 目录对应的字段
	/**
	 * Both axis types keep 1 unless the chart definition sets them; JChartFactory passes xtype to
	 * getValueAxis, which accepts only the date and number axis constants.
	 */
	private int xtype = 1; // x轴的类型
	private int ytype = 1; // y轴的类型

	// 图表的配色方案，同一图表中的网格共用
	private DrawingSupplier drawingSupplier;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getXaxislabel() {
		return xaxislabel;
	}

	public void setXaxislabel(String xaxislabel) {
		this.xaxislabel = xaxislabel;
	}

	public String getYaxislabel() {
		return yaxislabel;
	}

	public void setYaxislabel(String yaxislabel) {
		this.yaxislabel = yaxislabel;
	}

	public void setLegendTitle(String legendTitle) {
		this.legendTitle = legendTitle;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setXvalue(String xvalue) {
		this.xvalue = xvalue;
	}

	public void setYvalue(String yvalue) {
		this.yvalue = yvalue;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getXtype() {
		return xtype;
	}

	public void setXtype(int xtype) {
		this.xtype = xtype;
	}

	public void setYtype(int ytype) {
		this.ytype = ytype;
	}

	public DrawingSupplier getDrawingSupplier() {
		return drawingSupplier;
	}

	public void setDrawingSupplier(DrawingSupplier drawingSupplier) {
		this.drawingSupplier = drawingSupplier;
	}

	/**
	 * 生成网格的数据集
	 * @param txnContext 交易上下文，网格的原始数据集在该上下文中获取
	 * @return 数据集，记录集为空时返回null
	 * @throws TxnException 网格类型错误或数据错误
	 */
	public Dataset getDataset(TxnContext txnContext) throws TxnException {
		// Nothing is cached: each call converts the type again and asks DatasetProducer for a
		// fresh result from the given context.
		int plotType = PlotTypes.getPlotTypeIndex(type);
		return DatasetProducer.getPlotDataset(plotType, txnContext, nodeName, categoryName,
				xvalue, yvalue, xtype, ytype, legendTitle);
	}
}
