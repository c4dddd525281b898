/*
 * Chart tag whose definition is an OverlaidChartDefinition, which nested plot tags fill by calling
 * addPlot.
 */
package cn.rensaza.common.web.jchart.tag;

import cn.rensaza.common.web.jchart.chart.JChartDefinition;
import cn.rensaza.common.web.jchart.chart.OverlaidChartDefinition;
import cn.rensaza.common.web.jchart.chart.PlotContainer;
import cn.rensaza.common.web.jchart.chart.PlotDefinition;

/**
 * <p>Description: 多网格叠加报表标签，网格由嵌套的plot标签加入</p>
 */
public class OverlaidChartTag extends BaseChartTag implements PlotContainer {
	private static final long serialVersionUID = 2007052711010102082L;

	protected JChartDefinition createChartDefinition() {
		return new OverlaidChartDefinition();
	}

	/**
	 * The cast holds because createChartDefinition builds an OverlaidChartDefinition for this tag.
	 */
	public void addPlot(PlotDefinition pd) {
		((OverlaidChartDefinition) chartDefinition).addPlot(pd);
	}
}
