package cn.rensaza.common.web.jchart.types;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.jchart.JChartConstants;

import java.util.Arrays;
import java.util.List;

/**
 * <p>Description: 网格类型名称与编号的对照</p>
 * The order of typeNames must stay in line with the PLOT_ constants in ChartConstants.
 */
public class PlotTypes {
	/**
	 * Positions are the PLOT_ numbers. "scatter" is 3 here but 6 as a chart type, so the same name
	 * means different numbers in the two lists.
	 */
	public static final String[] typeNames = { "xyarea", "xyline", "xyshapesandlines",
			"scatter", "xyverticalbar", "step", "candlestick", "highlow", "wind", "verticalbar",
			"area", "line", "shapesandlines" };

	public static final List typeList = Arrays.asList(typeNames);

	/**This class  is a Constants, make the Constructor private**/
	private PlotTypes() {
	}

	/**
	 * convert a String format plot type to an int
	 * @param type 网格类型名称，不区分大小写
	 * @return the index representing the type
	 * @throws TxnException 网格类型错误（CHT004）
	 */
	public static int getPlotTypeIndex(String type) throws TxnException {
		// "Line" is lowered to "line" and gives 11. type must not be null.
		int index = typeList.indexOf(type.toLowerCase());
		if (index < 0) {
			throw new TxnDataException(JChartConstants.CHART_PLOT_ERROR, "不支持网格类型：" + type);
		}
		return index;
	}
}
