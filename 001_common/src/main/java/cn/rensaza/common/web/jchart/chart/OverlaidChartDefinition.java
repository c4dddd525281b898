/*
 * Combines several PlotDefinitions into one overlaid chart. addPlot copies the chart's axis types
 * and a single shared DrawingSupplier into each plot as it is added, so the axis types must be set
 * before any plot is added. prepareChart passes the plots to JChartFactory, then moves the axes
 * and sets a date format according to the plot kind.
 */
package cn.rensaza.common.web.jchart.chart;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.Dataset;

/**
 * 组合图的图表定义。
 * <p>注意，x、y轴类型是针对图表本身来说的，添加的每个Plot定义都使用图表的x、y轴类型。
 * 
 */
public class OverlaidChartDefinition extends JChartDefinition implements Serializable {
	private static final long serialVersionUID = 2007050501010102304L;
	/**
	 * Plot definitions kept in the order they were added; getDataset reads the first one.
	 */
	private List plotDefinitions = new ArrayList();
	/**
	 * One supplier instance is handed to every added plot.
	 */
	private DrawingSupplier drawingSupplier = new DefaultDrawingSupplier();

	public Dataset getDataset(TxnContext txnContext) throws TxnException {
		// Throws IndexOutOfBoundsException when no plot has been added.
		PlotDefinition plot = (PlotDefinition)plotDefinitions.get(0);
		return plot.getDataset(txnContext);
	}

	public void addPlot(PlotDefinition pd) {
		// The values are copied at the moment of adding, so a later setXAxisType or setYAxisType
		// does not update plots already in the list.
		pd.setXtype(this.xAxisType);
		pd.setYtype(this.yAxisType);
		pd.setDrawingSupplier(this.drawingSupplier);
		this.plotDefinitions.add(pd);
	}

	protected JFreeChart prepareChart(TxnContext txnContext) throws TxnException {
		JFreeChart chart = JChartFactory.getOverlaidChartInstance(this.type,
				this.title, this.xLabel, this.yLabel, this.xAxisType, this.yAxisType, txnContext,
				this.plotDefinitions);
		
		Plot plot = chart.getPlot();
		if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot)plot;
			// Code 1 is the top position and 4 the right one, per the base-class field comments.
			if (this.xAxisAlign == 1) {
				xyPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
			}
			if (this.yAxisAlign == 4) {
				xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
			}
			
		    // Reads the XY plot's primary dataset, so only that dataset decides the date pattern.
		    DateFormat format = this.getDomainFormat(xyPlot.getDataset(), xyPlot);
		    if(format!=null){
		        // The cast holds because getDomainFormat returns a format only when the domain
		        // axis is a DateAxis.
		        DateAxis axis = (DateAxis)xyPlot.getDomainAxis();
		        axis.setDateFormatOverride(format);
		    }
			
		} else if (plot instanceof CategoryPlot) {
			// Category plots only have their axes moved; no date format is applied.
			CategoryPlot cPlot = (CategoryPlot)plot;
			if (this.xAxisAlign == 1) {
				cPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
			}
			if (this.yAxisAlign == 4) {
				cPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
			}
		}

		return chart;
	}
}
