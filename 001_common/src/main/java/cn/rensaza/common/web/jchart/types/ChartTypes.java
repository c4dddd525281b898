package cn.rensaza.common.web.jchart.types;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.jchart.JChartConstants;

import java.util.Arrays;
import java.util.List;

/**
 * <p>Description: 报表类型名称与编号的对照</p>
 * The order of typeNames must stay in line with the chart type constants in ChartConstants.
 */
public class ChartTypes {
	/**
	 * The position of each name is its chart type number. Names may only be appended, never
	 * reordered or removed.
	 */
	public static final String[] typeNames = { "area", "areaxy", "horizontalbar",
			"horizontalbar3d", "line", "pie", "scatter", "stackedhorizontalbar",
			"stackedverticalbar", "stackedverticalbar3d", "timeseries", "verticalbar",
			"verticalbar3d", "xy", "candlestick", "highlow", "gantt", "wind",
			"stackedhorizontalbar3d", "verticalxybar", "pie3d", "overlaidxy", "overlaidcategory",
			"combinedxy", "meter", "stackedarea", "bubble", "line3d", "waterfall", "ring",
			"xystep", "histogram", "xysteparea", "polar", "multiplepie" };

	/**
	 * A fixed-size list view backed by typeNames, used for the index lookup.
	 */
	public static final List typeList = Arrays.asList(typeNames);

	/**This class  is a Constants, make the Constructor private**/
	private ChartTypes() {
	}

	/**
	 * convert a String format chart type to an int
	 * @param type 报表类型名称，不区分大小写
	 * @return the index representing the type
	 * @throws TxnException 不支持的报表类型（CHT001）
	 */
	public static int getChartTypeIndex(String type) throws TxnException {
		// Matching is done in lower case, so "VerticalBar" gives 11. type must not be null.
		int index = typeList.indexOf(type.toLowerCase());
		if (index < 0) {
			throw new TxnDataException(JChartConstants.CHART_NOT_SUPPORT, "不支持报表类型：" + type);
		}
		return index;
	}
}
