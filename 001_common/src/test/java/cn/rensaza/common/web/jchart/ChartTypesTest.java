/*
 * Renders every chart type named in ChartTypes.typeNames from one recordset and checks each result
 * decodes as a 200-pixel-wide JPEG. Types starting with overlaid or combined get one plot
 * definition. Every other type is a simple chart whose x column is chosen by its group. The data
 * reaches the charts through the record node of a TxnContext.
 */
package cn.rensaza.common.web.jchart;

import static org.junit.Assert.assertEquals;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.chart.CombinedChartDefinition;
import cn.rensaza.common.web.jchart.chart.JChartDefinition;
import cn.rensaza.common.web.jchart.chart.OverlaidChartDefinition;
import cn.rensaza.common.web.jchart.chart.PlotDefinition;
import cn.rensaza.common.web.jchart.chart.SimpleChartDefinition;
import cn.rensaza.common.web.jchart.img.ChartImage;
import cn.rensaza.common.web.jchart.img.ChartImageDefinition;
import cn.rensaza.common.web.jchart.types.ChartTypes;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * <p>Description: ChartTypes中的每种报表都能由记录集(经DatasetProducer)画出</p>
 */
public class ChartTypesTest
{
	/**
	 * Types whose x values are plain numbers, taken from the x column.
	 */
	private static final List XY = Arrays.asList(new String[] { "areaxy", "scatter", "xy", "xystep", "xysteparea", "polar" });

	/**
	 * Types whose x values are taken from the month column.
	 */
	private static final List TIME = Arrays.asList(new String[] { "timeseries", "verticalxybar" });

	/**
	 * Pie-like types, which use the category column as x.
	 */
	private static final List PIE = Arrays.asList(new String[] { "pie", "pie3d", "ring" });

	@Test
	public void everyTypeRendersFromRecordset() throws Exception
	{
		TxnContext context = new TxnContext();
		Recordset set = new Recordset();
		// Six rows. Odd rows get series B and even rows series A, e.g. row 1 is B, C1, x 1, month
		// 202401, y 10.
		for (int ii = 1; ii <= 6; ii++) {
			DataBus row = new DataBus();
			row.setValue("series", ii % 2 == 0 ? "A" : "B");
			row.setValue("category", "C" + ii);
			row.setValue("x", String.valueOf(ii));
			row.setValue("month", "20240" + ii);
			row.setValue("y", String.valueOf(ii * 10));
			set.add(row);
		}
		context.put("record", set);

		for (int ii = 0; ii < ChartTypes.typeNames.length; ii++) {
			String type = ChartTypes.typeNames[ii];
			JChartDefinition chart;
			if (type.startsWith("overlaid") || type.startsWith("combined")) {
				// The xy suffix picks an xyline plot over the month column with axis type 0. Other
				// overlaid or combined types get a line plot over the series column with axis type
				// 2.
				boolean xy = type.endsWith("xy");
				chart = type.startsWith("overlaid") ? (JChartDefinition) new OverlaidChartDefinition() : new CombinedChartDefinition();
				chart.setXAxisType(xy ? 0 : 2);
				PlotDefinition plot = new PlotDefinition();
				plot.setType(xy ? "xyline" : "line");
				plot.setNodeName("record");
				plot.setXvalue(xy ? "month" : "series");
				plot.setYvalue("y");
				plot.setCategoryName("category");
				// addPlot is declared on each subclass separately, so the chart is cast to its own
				// type.
				if (chart instanceof OverlaidChartDefinition)
					((OverlaidChartDefinition) chart).addPlot(plot);
				else
					((CombinedChartDefinition) chart).addPlot(plot);
			} else {
				SimpleChartDefinition simple = new SimpleChartDefinition();
				simple.setNodeName("record");
				// Types in none of the three lists fall back to the series column.
				simple.setXvalue(XY.contains(type) ? "x" : TIME.contains(type) ? "month" : PIE.contains(type) ? "category" : "series");
				simple.setYvalue("y");
				simple.setCategoryName("category");
				chart = simple;
			}
			chart.setType(type);
			// A 200 by 150 JPEG is rendered from the context.
			byte[] jpeg = new ChartImageDefinition(chart, 200, 150, ChartImage.IMG_TYPE_CHART, "image/jpeg").getBytes(context);
			// Decoding the bytes and checking the width proves a real image was written. The type
			// name is the failure message.
			assertEquals(type, 200, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		}
	}
}
