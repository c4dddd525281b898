/*
 * Describes a chart built from one dataset. The setters fill in the record-node name and the
 * category, x and y column names. prepareChart first calls getDataset, which passes these fields,
 * together with the inherited type and axis types, to DatasetProducer. It then gives the dataset
 * to JChartFactory and adjusts axis placement and date formatting on the resulting plot.
 */
package cn.rensaza.common.web.jchart.chart;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.dataset.DatasetProducer;
import cn.rensaza.common.web.jchart.types.ChartTypes;

import java.io.Serializable;
import java.text.DateFormat;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.Dataset;

public class SimpleChartDefinition extends JChartDefinition implements Serializable {
        private static final long serialVersionUID = 2007050501010102301L;

	private String legendTitle=null;    //图例的名称
	private String nodeName=null;       //数据集的节点
	private String xvalue=null;        //X轴字段
	private String yvalue=null;        //Y轴字段
	private String categoryName=null; //目录对应的字段（如饼图时使用）
	
	public String getLegendTitle() {
		return legendTitle;
	}

	public void setLegendTitle(String legendTitle) {
		this.legendTitle = legendTitle;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getXvalue() {
		return xvalue;
	}

	public void setXvalue(String xvalue) {
		this.xvalue = xvalue;
	}

	public String getYvalue() {
		return yvalue;
	}

	public void setYvalue(String yvalue) {
		this.yvalue = yvalue;
	}
	
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Only XY and category plots get axis adjustments; any other plot, such as a pie plot, is
	 * returned as the factory built it.
	 */
	protected JFreeChart prepareChart(TxnContext txnContext) throws TxnException{
		Dataset data =getDataset(txnContext);
		JFreeChart chart = JChartFactory.getChartInstance(type,title,xLabel,yLabel,data);
		Plot plot=chart.getPlot();
		if(plot instanceof XYPlot){
			XYPlot xyPlot =(XYPlot)plot;
			if(xAxisAlign==1) //位置相反
			   xyPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
			if(yAxisAlign==4) //位置相反
			   xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
			// A non-null format is applied by casting the domain axis to DateAxis, so whenever a
			// format is returned the domain axis must be a DateAxis or the cast throws
			// ClassCastException.
			DateFormat format = getDomainFormat(data,xyPlot);
			if(format!=null){
				DateAxis axis = (DateAxis)xyPlot.getDomainAxis();
				axis.setDateFormatOverride(format);
			}
		}else if(plot instanceof CategoryPlot){
			CategoryPlot cPlot=(CategoryPlot)plot;
			if(xAxisAlign==1) //位置相反
			   cPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
			if(yAxisAlign==4) //位置相反
			   cPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		}
		return chart;
	}
	
	/**
	 * 生成统计图的数据集
	 * @param txnContext:交易上下文，统计图的原始数据集在该上下文中获取
	 * @return:Dataset
	 * @throws TxnException
	 */
	public Dataset getDataset(TxnContext txnContext) throws TxnException {
		// The type string is first turned into the index that DatasetProducer switches on; the
		// result may be null, for instance when the record node holds no rows or the index has no
		// dataset builder.
		int chartTypeConst=ChartTypes.getChartTypeIndex(type);
		return DatasetProducer.getDataset(chartTypeConst,txnContext,nodeName,categoryName,xvalue,yvalue,xAxisType,yAxisType,legendTitle);
	}
}
