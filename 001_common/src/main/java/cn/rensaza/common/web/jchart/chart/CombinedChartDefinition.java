/*
 * Defines a chart made of several plots that share the x and y axis types and one drawing
 * supplier, and addPlot must be called before getDataset or prepareChart. prepareChart passes the
 * plot list and the layout to JChartFactory.getCombinedChartInstance. It then moves the axes
 * according to xAxisAlign and yAxisAlign, choosing the handling by the kind of plot returned.
 * getDataset reads only the first plot's data.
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
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.Dataset;

/**
 * 描述:定义组合网格类型的报表
 */
public class CombinedChartDefinition extends JChartDefinition implements Serializable {
    private static final long serialVersionUID = 2007050501010102306L;
    // 布局类型
    private String layout = "vertical";

    // 网格描述
    private List plotDefinitions = new ArrayList();

    // 多网格中图表的生成器
    private DrawingSupplier drawingSupplier = new DefaultDrawingSupplier();

    /**
     * 设置布局类型
     *
     * @param layout 布局常量类型
     */
    public void setLayout(String layout) {
        // The layout string is passed unchanged to the factory, and the default is "vertical".
        this.layout = layout;
    }

    /**
     * 组合网格取第一个网格的数据
     */
    public Dataset getDataset(TxnContext txnContext) throws TxnException {
        // With no plots added, ArrayList.get(0) throws IndexOutOfBoundsException.
        PlotDefinition plot = (PlotDefinition) plotDefinitions.get(0);
        return plot.getDataset(txnContext);
    }


    /***************************************************************************
     * 相关构造报表的方法
     **************************************************************************/
    /**
     * 增加一个网格
     *
     * @param pd 网格描述
     */
    public void addPlot(PlotDefinition pd) {
        // The axis types are passed as they stand at this call, so set them on this definition
        // before adding plots.
        pd.setXtype(xAxisType);
        pd.setYtype(yAxisType);

        // 设置配色方案
        pd.setDrawingSupplier(drawingSupplier);

        plotDefinitions.add(pd);
    }

    /**
     * 准备报表绘制信息
     *
     * @param txnContext 交易数据包
     * @return 报表对象
     * @throws TxnException 交易异常
     */
    protected JFreeChart prepareChart(TxnContext txnContext) throws TxnException {
        JFreeChart chart = JChartFactory.getCombinedChartInstance(
                type, title, xLabel, yLabel, txnContext, plotDefinitions, layout);

        Plot plot = chart.getPlot();

        // CombinedDomainXYPlot extends XYPlot, so this test must come before the XYPlot branch, or
        // combined plots would skip their per-subplot handling.
        if (plot instanceof CombinedDomainXYPlot) {
            // 1、组合XY网格
            CombinedDomainXYPlot xyPlot = (CombinedDomainXYPlot) plot;
            List list = xyPlot.getSubplots();
            // 1.1 横坐标轴的位置
            if (xAxisAlign == 1) {
                xyPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
            }
            // 1.2 设置纵坐标轴的位置
            if (yAxisAlign == 4) {
                // Each subplot has its own range axis, so every subplot is moved individually.
                for (int ii = list.size() - 1; ii >= 0; ii--) {
                    XYPlot p = (XYPlot) list.get(ii);
                    p.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
                }
            }
            // 1.3 设置时间显示格式
            if (list.size() > 0) {
                XYPlot p = (XYPlot) list.get(0);
                // The date format is derived from the first subplot only and applied to the shared
                // domain axis.
                DateFormat format = getDomainFormat(p.getDataset(), p);
                if (format != null) {
                    // The cast assumes that the domain axis is a DateAxis whenever a format was
                    // found.
                    DateAxis axis = (DateAxis) xyPlot.getDomainAxis();
                    axis.setDateFormatOverride(format);
                }
            }
        } else if (plot instanceof XYPlot) {
            // 2、设置横坐标轴的位置
            XYPlot xyPlot = (XYPlot) plot;
            if (xAxisAlign == 1) {
                xyPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
            }
            // 2.2 设置纵坐标轴的位置
            if (yAxisAlign == 4) {
                xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
            }
        } else if (plot instanceof CategoryPlot) {
            // 3、设置横坐标轴的位置
            CategoryPlot cPlot = (CategoryPlot) plot;
            if (xAxisAlign == 1) {
                cPlot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
            }
            // 3.2 设置纵坐标轴的位置
            if (yAxisAlign == 4) {
                cPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
            }
        }

        return chart;
    }

}
