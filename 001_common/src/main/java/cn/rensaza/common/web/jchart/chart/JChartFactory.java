/*
 * Builds JFreeChart objects from a chart type name in three ways. getChartInstance maps each
 * single-dataset type to the matching ChartFactory call. getCombinedChartInstance stacks XY
 * subplots that share one axis. getOverlaidChartInstance draws several datasets on a single plot.
 * The multi-plot builders ask each PlotDefinition for its dataset from the TxnContext and pick a
 * renderer from its plot type, then finish through createChart, which applies the current theme
 * and then the first entry's drawing supplier.
 */
package cn.rensaza.common.web.jchart.chart;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.JChartConstants;
import cn.rensaza.common.web.jchart.types.AxisConstants;
import cn.rensaza.common.web.jchart.types.ChartConstants;
import cn.rensaza.common.web.jchart.types.ChartTypes;
import cn.rensaza.common.web.jchart.types.LayoutConstants;
import cn.rensaza.common.web.jchart.types.LayoutTypes;
import cn.rensaza.common.web.jchart.types.PlotTypes;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.chart.renderer.xy.HighLowRenderer;
import org.jfree.chart.renderer.xy.WindItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.WindDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.util.TableOrder;

/**
 * <p>Description: 按报表类型生成JFreeChart报表</p>
 * Every chart is made with a legend, because JChartDefinition positions it without a null check.
 */
public class JChartFactory implements ChartConstants, AxisConstants, LayoutConstants {

	/**
	 * Orientation shorthands for the switch below; only the four horizontal bar variants use H,
	 * every other oriented chart uses V.
	 */
	private static final PlotOrientation V = PlotOrientation.VERTICAL;

	private static final PlotOrientation H = PlotOrientation.HORIZONTAL;

	/**
	 * Not instantiable; every entry point is static.
	 */
	private JChartFactory() {
	}

	/**
	 * 生成单网格报表
	 * @param type 报表类型名称，见ChartTypes
	 * @param data 由DatasetProducer按报表类型生成的数据集，可以为null
	 * @throws TxnException 不支持的报表类型（含多网格类型）
	 */
	public static JFreeChart getChartInstance(String type, String title, String xLabel,
			String yLabel, Dataset data) throws TxnException {
		// ChartTypes turns the name into an index, and the dataset is cast to the interface that
		// the chart kind needs. A dataset of another kind fails with ClassCastException, while
		// null passes any cast. The trailing booleans turn on the legend and turn off tooltips and
		// URLs.
		switch (ChartTypes.getChartTypeIndex(type)) {
		case AREA:
			return ChartFactory.createAreaChart(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case AREA_XY:
			return ChartFactory.createXYAreaChart(title, xLabel, yLabel, (XYDataset) data, V, true, false, false);
		case HORIZONTAL_BAR:
			return ChartFactory.createBarChart(title, xLabel, yLabel, (CategoryDataset) data, H, true, false, false);
		case HORIZONTAL_BAR_3D:
			return ChartFactory.createBarChart3D(title, xLabel, yLabel, (CategoryDataset) data, H, true, false, false);
		case LINE:
			return ChartFactory.createLineChart(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case PIE:
			return ChartFactory.createPieChart(title, (PieDataset) data, true, false, false);
		case SCATTER:
			return ChartFactory.createScatterPlot(title, xLabel, yLabel, (XYDataset) data, V, true, false, false);
		case STACKED_HORIZONTAL_BAR:
			return ChartFactory.createStackedBarChart(title, xLabel, yLabel, (CategoryDataset) data, H, true, false, false);
		case STACKED_VERTICAL_BAR:
			return ChartFactory.createStackedBarChart(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case STACKED_VERTICAL_BAR_3D:
			return ChartFactory.createStackedBarChart3D(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case TIME_SERIES:
			return ChartFactory.createTimeSeriesChart(title, xLabel, yLabel, (XYDataset) data, true, false, false);
		case VERTICAL_BAR:
			return ChartFactory.createBarChart(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case VERTICAL_BAR_3D:
			return ChartFactory.createBarChart3D(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case XY:
			return ChartFactory.createXYLineChart(title, xLabel, yLabel, (XYDataset) data, V, true, false, false);
		// ChartFactory's candlestick and high-low builders take only the legend flag, so no
		// tooltip or URL switches are passed.
		case CANDLE_STICK:
			return ChartFactory.createCandlestickChart(title, xLabel, yLabel, (OHLCDataset) data, true);
		case HIGH_LOW:
			return ChartFactory.createHighLowChart(title, xLabel, yLabel, (OHLCDataset) data, true);
		case GANTT:
			return ChartFactory.createGanttChart(title, xLabel, yLabel, (IntervalCategoryDataset) data, true, false, false);
		case WIND:
			return ChartFactory.createWindPlot(title, xLabel, yLabel, (WindDataset) data, true, false, false);
		case STACKED_HORIZONTAL_BAR_3D:
			return ChartFactory.createStackedBarChart3D(title, xLabel, yLabel, (CategoryDataset) data, H, true, false, false);
		// The boolean after xLabel marks the domain axis of this XY bar chart as a date axis.
		case VERTICAL_XY_BAR:
			return ChartFactory.createXYBarChart(title, xLabel, true, yLabel, (IntervalXYDataset) data, V, true, false, false);
		case PIE_3D:
			return ChartFactory.createPieChart3D(title, (PieDataset) data, true, false, false);
		// The meter plot is built directly and handed to createChart without a drawing supplier,
		// so the theme's colours stay.
		case METER:
			return createChart(title, new MeterPlot((ValueDataset) data), null);
		case STACKED_AREA:
			return ChartFactory.createStackedAreaChart(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case BUBBLE:
			return ChartFactory.createBubbleChart(title, xLabel, yLabel, (XYZDataset) data, V, true, false, false);
		case LINE_3D:
			return ChartFactory.createLineChart3D(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case WATERFALL:
			return ChartFactory.createWaterfallChart(title, xLabel, yLabel, (CategoryDataset) data, V, true, false, false);
		case RING:
			return ChartFactory.createRingChart(title, (PieDataset) data, true, false, false);
		case XY_STEP:
			return ChartFactory.createXYStepChart(title, xLabel, yLabel, (XYDataset) data, V, true, false, false);
		case HISTOGRAM:
			return ChartFactory.createHistogram(title, xLabel, yLabel, (IntervalXYDataset) data, V, true, false, false);
		case XY_STEP_AREA:
			return ChartFactory.createXYStepAreaChart(title, xLabel, yLabel, (XYDataset) data, V, true, false, false);
		case POLAR:
			return ChartFactory.createPolarChart(title, (XYDataset) data, true, false, false);
		// BY_ROW draws one pie for each row of the category dataset.
		case MULTIPLE_PIE:
			return ChartFactory.createMultiplePieChart(title, (CategoryDataset) data, TableOrder.BY_ROW, true, false, false);
		default:
			// overlaidxy, overlaidcategory, combinedxy: 数据来自网格定义
			throw new TxnDataException(JChartConstants.CHART_NOT_SUPPORT, "报表类型[" + type + "]需要网格定义");
		}
	}

	/**
	 * 生成组合网格报表（combinedxy）：vertical时各网格共用横坐标、上下排列，
	 * horizontal时各网格共用纵坐标、左右排列
	 * @param plotDefinitions PlotDefinition列表，只能是XY类型的网格
	 */
	public static JFreeChart getCombinedChartInstance(String type, String title, String xLabel,
			String yLabel, TxnContext txnContext, List plotDefinitions, String layout)
			throws TxnException {
		// Only COMBINED_XY is accepted; the layout name then decides which axis the subplots
		// share.
		if (ChartTypes.getChartTypeIndex(type) != COMBINED_XY) {
			throw new TxnDataException(JChartConstants.CHART_NOT_SUPPORT, "组合网格报表不支持类型：" + type);
		}
		int layoutType = LayoutTypes.getLayoutTypeIndex(layout);

		XYPlot plot;
		// Any layout index other than DOMAIN takes the shared-range branch below.
		if (layoutType == DOMAIN) {
			// 横坐标的类型取第一个网格的类型（各网格相同，由报表定义复制）
			int xtype = plotDefinitions.isEmpty() ? AXIS_TYPE_NUMBER
					: ((PlotDefinition) plotDefinitions.get(0)).getXtype();
			// The shared domain axis comes from getValueAxis, so a category x type throws here. An
			// empty list falls back to a number axis and yields a chart with no subplots.
			CombinedDomainXYPlot cPlot = new CombinedDomainXYPlot(getValueAxis(xtype, xLabel));
			for (int ii = 0; ii < plotDefinitions.size(); ii++) {
				PlotDefinition pd = (PlotDefinition) plotDefinitions.get(ii);
				// Each subplot gets a null domain axis, since the combined plot supplies the
				// shared one, and its own number axis labelled with the entry's y label.
				cPlot.add(createXYPlot(pd, txnContext, null, new NumberAxis(pd.getYaxislabel())));
			}
			plot = cPlot;
		} else {
			// The shared range axis is a number axis with the chart's y label; each subplot builds
			// its own domain axis from its x type and x label, so a category x type fails on that
			// entry.
			CombinedRangeXYPlot cPlot = new CombinedRangeXYPlot(new NumberAxis(yLabel));
			for (int ii = 0; ii < plotDefinitions.size(); ii++) {
				PlotDefinition pd = (PlotDefinition) plotDefinitions.get(ii);
				cPlot.add(createXYPlot(pd, txnContext, getValueAxis(pd.getXtype(), pd.getXaxislabel()), null));
			}
			plot = cPlot;
		}
		// Colours come from the first entry only; an empty list leaves the theme's supplier in
		// place.
		return createChart(title, plot, getDrawingSupplier(plotDefinitions));
	}

	/**
	 * 生成多网格叠加报表：overlaidxy的各网格画在同一XY网格上（横坐标为日期或数值），
	 * overlaidcategory的各网格画在同一类别网格上；后加的网格画在上层
	 * @param plotDefinitions PlotDefinition列表
	 * @throws TxnException 报表类型、网格类型或坐标类型错误
	 */
	public static JFreeChart getOverlaidChartInstance(String type, String title, String xLabel,
			String yLabel, int xAxisType, int yAxisType, TxnContext txnContext,
			List plotDefinitions) throws TxnException {
		int chartType = ChartTypes.getChartTypeIndex(type);
		// The y-axis check runs before the type check, so a category y axis is reported even for
		// an unsupported chart type.
		if (yAxisType == AXIS_TYPE_CATEGORY) {
			throw new TxnDataException(JChartConstants.CHART_AXIS_ERROR, "纵坐标不能是类别轴");
		}

		Plot plot;
		if (chartType == OVERLAID_XY) {
			// 日期型在y轴也是数值型的
			XYPlot xyPlot = new XYPlot(null, getValueAxis(xAxisType, xLabel), new NumberAxis(yLabel), null);
			for (int ii = 0; ii < plotDefinitions.size(); ii++) {
				PlotDefinition pd = (PlotDefinition) plotDefinitions.get(ii);
				// The renderer is chosen before the dataset is fetched, so an unsuitable plot type
				// fails without reading any data.
				XYItemRenderer renderer = getXYRenderer(pd);
				xyPlot.setDataset(ii, (XYDataset) pd.getDataset(txnContext));
				xyPlot.setRenderer(ii, renderer);
			}
			// FORWARD paints slot 0 first: with entries [bars, line] the line is drawn over the
			// bars.
			xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			plot = xyPlot;
		} else if (chartType == OVERLAID_CATEGORY) {
			// The category x axis is fixed here, so xAxisType is not consulted in this branch.
			CategoryPlot cPlot = new CategoryPlot(null, new CategoryAxis(xLabel), new NumberAxis(yLabel), null);
			for (int ii = 0; ii < plotDefinitions.size(); ii++) {
				PlotDefinition pd = (PlotDefinition) plotDefinitions.get(ii);
				CategoryItemRenderer renderer = getCategoryRenderer(pd);
				cPlot.setDataset(ii, (CategoryDataset) pd.getDataset(txnContext));
				cPlot.setRenderer(ii, renderer);
			}
			cPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			plot = cPlot;
		} else {
			// Every other type, including all single-grid types, is rejected.
			throw new TxnDataException(JChartConstants.CHART_NOT_SUPPORT, "多网格报表不支持类型：" + type);
		}
		return createChart(title, plot, getDrawingSupplier(plotDefinitions));
	}

	/**
	 * 生成组合网格中的一个XY网格，共用的坐标轴传null
	 */
	private static XYPlot createXYPlot(PlotDefinition pd, TxnContext txnContext,
			ValueAxis domainAxis, ValueAxis rangeAxis) throws TxnException {
		// The renderer is resolved first, so an unsuitable plot type throws before the dataset is
		// produced.
		XYItemRenderer renderer = getXYRenderer(pd);
		return new XYPlot((XYDataset) pd.getDataset(txnContext), domainAxis, rangeAxis, renderer);
	}

	/**
	 * 日期型为时间轴，数值型为数值轴，类别型不能用于XY网格
	 */
	private static ValueAxis getValueAxis(int axisType, String label) throws TxnException {
		// Only the date and number constants map to axes; any other value, category included,
		// throws. Both combined and overlaid XY charts rely on this to reject a category x axis.
		switch (axisType) {
		case AXIS_TYPE_DATE:
			return new DateAxis(label);
		case AXIS_TYPE_NUMBER:
			return new NumberAxis(label);
		default:
			throw new TxnDataException(JChartConstants.CHART_AXIS_ERROR, "XY网格的横坐标不能是类别轴");
		}
	}

	private static XYItemRenderer getXYRenderer(PlotDefinition pd) throws TxnException {
		// Line, shapes-and-lines and scatter all use XYLineAndShapeRenderer and differ only in its
		// (lines, shapes) flags: (true, false), (true, true) and (false, true). Each call returns
		// a new renderer, so entries never share one.
		switch (PlotTypes.getPlotTypeIndex(pd.getType())) {
		case PLOT_XY_AREA:
			return new XYAreaRenderer();
		case PLOT_XY_LINE:
			return new XYLineAndShapeRenderer(true, false);
		case PLOT_XY_SHAPES_AND_LINES:
			return new XYLineAndShapeRenderer(true, true);
		case PLOT_SCATTER:
			return new XYLineAndShapeRenderer(false, true);
		case PLOT_XY_VERTICAL_BAR:
			return new XYBarRenderer();
		case PLOT_STEP:
			return new XYStepRenderer();
		case PLOT_CANDLESTICK:
			return new CandlestickRenderer();
		case PLOT_HIGH_LOW:
			return new HighLowRenderer();
		case PLOT_WIND:
			return new WindItemRenderer();
		default:
			throw new TxnDataException(JChartConstants.CHART_PLOT_ERROR, "网格类型[" + pd.getType() + "]不能用于XY报表");
		}
	}

	private static CategoryItemRenderer getCategoryRenderer(PlotDefinition pd) throws TxnException {
		// Only the four category plot types are accepted; XY plot types such as step or
		// candlestick throw here.
		switch (PlotTypes.getPlotTypeIndex(pd.getType())) {
		case PLOT_VERTICAL_BAR:
			return new BarRenderer();
		case PLOT_AREA:
			return new AreaRenderer();
		case PLOT_LINE:
			return new LineAndShapeRenderer(true, false);
		case PLOT_SHAPES_AND_LINES:
			return new LineAndShapeRenderer(true, true);
		default:
			throw new TxnDataException(JChartConstants.CHART_PLOT_ERROR, "网格类型[" + pd.getType() + "]不能用于类别报表");
		}
	}

	/**
	 * 各网格共用报表定义的配色方案，取第一个网格的
	 */
	private static DrawingSupplier getDrawingSupplier(List plotDefinitions) {
		// Null for an empty list, which createChart treats as keeping the theme's supplier.
		return plotDefinitions.isEmpty() ? null
				: ((PlotDefinition) plotDefinitions.get(0)).getDrawingSupplier();
	}

	/**
	 * 按ChartFactory的方式生成带图例的报表；配色方案在套用主题之后设置，否则会被主题替换
	 */
	private static JFreeChart createChart(String title, Plot plot, DrawingSupplier supplier) {
		// The final true adds a legend, matching the legend flag passed to every ChartFactory call
		// above.
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		ChartFactory.getChartTheme().apply(chart);
		if (supplier != null) {
			plot.setDrawingSupplier(supplier);
		}
		return chart;
	}
}
