/*
 * Numeric codes for chart types (0 to 34) and, in a separate numbering, for plot types (0 to 12).
 * The two ranges overlap: 0 means AREA as a chart type but PLOT_XY_AREA as a plot type, so a code
 * only has meaning once you know which kind it is.
 */
package cn.rensaza.common.web.jchart.types;

/**
 * <p>Description: 报表类型与网格类型常量</p>
 * The chart type values match the positions in ChartTypes.typeNames and the plot type values
 * the positions in PlotTypes.typeNames; DatasetProducer builds the dataset by these values.
 */
public interface ChartConstants {

	// 报表类型
	public static final int AREA = 0;

	public static final int AREA_XY = 1;

	public static final int HORIZONTAL_BAR = 2;

	public static final int HORIZONTAL_BAR_3D = 3;

	public static final int LINE = 4;

	public static final int PIE = 5;

	public static final int SCATTER = 6;

	public static final int STACKED_HORIZONTAL_BAR = 7;

	public static final int STACKED_VERTICAL_BAR = 8;

	public static final int STACKED_VERTICAL_BAR_3D = 9;

	public static final int TIME_SERIES = 10;

	public static final int VERTICAL_BAR = 11;

	public static final int VERTICAL_BAR_3D = 12;

	public static final int XY = 13;

	/**
	 * The same name can carry different codes in the two numberings: candlestick is 14 as a chart
	 * type but PLOT_CANDLESTICK is 6, and scatter is 6 against PLOT_SCATTER 3.
	 */
	public static final int CANDLE_STICK = 14;

	public static final int HIGH_LOW = 15;

	public static final int GANTT = 16;

	public static final int WIND = 17;

	public static final int STACKED_HORIZONTAL_BAR_3D = 18;

	public static final int VERTICAL_XY_BAR = 19;

	public static final int PIE_3D = 20;

	public static final int OVERLAID_XY = 21;

	public static final int OVERLAID_CATEGORY = 22;

	public static final int COMBINED_XY = 23;

	public static final int METER = 24;

	public static final int STACKED_AREA = 25;

	public static final int BUBBLE = 26;

	public static final int LINE_3D = 27;

	public static final int WATERFALL = 28;

	public static final int RING = 29;

	public static final int XY_STEP = 30;

	public static final int HISTOGRAM = 31;

	public static final int XY_STEP_AREA = 32;

	public static final int POLAR = 33;

	/**
	 * This is the last chart code, so a new chart type takes 35 and its name goes in as the 36th
	 * entry of the chart name list.
	 */
	public static final int MULTIPLE_PIE = 34;

	// 网格类型
	public static final int PLOT_XY_AREA = 0;

	public static final int PLOT_XY_LINE = 1;

	public static final int PLOT_XY_SHAPES_AND_LINES = 2;

	public static final int PLOT_SCATTER = 3;

	public static final int PLOT_XY_VERTICAL_BAR = 4;

	public static final int PLOT_STEP = 5;

	public static final int PLOT_CANDLESTICK = 6;

	public static final int PLOT_HIGH_LOW = 7;

	public static final int PLOT_WIND = 8;

	public static final int PLOT_VERTICAL_BAR = 9;

	public static final int PLOT_AREA = 10;

	public static final int PLOT_LINE = 11;

	/**
	 * This is the last plot code, so a new plot type takes 13.
	 */
	public static final int PLOT_SHAPES_AND_LINES = 12;

}
