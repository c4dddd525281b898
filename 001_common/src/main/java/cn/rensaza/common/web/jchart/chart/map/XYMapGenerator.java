package cn.rensaza.common.web.jchart.chart.map;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.general.Dataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.xy.XYDataset;

/**
 * Base for image-map generators on XY charts. init fills serisName, xValue and yValue for one
 * item; with a time period class set, xValue is the period text in the format of the date axis.
 */
public abstract class XYMapGenerator implements MapGenerator {
	protected String onclick = null;
	protected String serisName = null;
	protected String xValue = null;
	protected String yValue = null;

	// 横坐标的时间周期类型（Day/Month/Year），非时间轴时为null
	private Class xAxixClazz = null;

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setXAxixClazz(Class xAxixClazz) {
		this.xAxixClazz = xAxixClazz;
	}

	/**
	 * The entity must be an XYItemEntity and the data an XYDataset, or the casts throw. A null
	 * y value becomes the text "null".
	 */
	public void init(Dataset data, ChartEntity ce) {
		XYItemEntity xyEnt = (XYItemEntity) ce;
		int series = xyEnt.getSeriesIndex();
		int item = xyEnt.getItem();
		XYDataset dataset = (XYDataset) data;
		serisName = dataset.getSeriesKey(series).toString();
		if (xAxixClazz == null) {
			// Uses the raw x value, with "null" for a null value.
			xValue = String.valueOf(dataset.getX(series, item));
		} else {
			// 时间轴的值是毫秒数，按周期类型显示，与JChartDefinition的坐标格式相同
			String pattern = xAxixClazz == Day.class ? "yyyy-MM-dd"
					: (xAxixClazz == Month.class ? "yyyy年MM月" : "yyyy年");
			// Fractional milliseconds are dropped. A new formatter is made per call with the
			// default time zone, so concurrent calls share no formatter state.
			long ms = (long) dataset.getXValue(series, item);
			xValue = new SimpleDateFormat(pattern).format(new Date(ms));
		}
		yValue = String.valueOf(dataset.getY(series, item));
	}
}
