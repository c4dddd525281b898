/*
 * Chart tag whose definition is a CombinedChartDefinition; nested plot tags pass their plots in
 * through addPlot, and setLayout decides how those plots are arranged.
 */
package cn.rensaza.common.web.jchart.tag;

import cn.rensaza.common.web.jchart.chart.CombinedChartDefinition;
import cn.rensaza.common.web.jchart.chart.JChartDefinition;
import cn.rensaza.common.web.jchart.chart.PlotContainer;
import cn.rensaza.common.web.jchart.chart.PlotDefinition;

/**
 * <p>Description: 组合网格报表标签，网格由嵌套的plot标签加入</p>
 */
public class CombinedChartTag extends BaseChartTag implements PlotContainer {
	private static final long serialVersionUID = 2007052711010102083L;

	protected JChartDefinition createChartDefinition() {
		return new CombinedChartDefinition();
	}

	/**
	 * The cast relies on createChartDefinition having made chartDefinition a
	 * CombinedChartDefinition.
	 */
	public void addPlot(PlotDefinition pd) {
		((CombinedChartDefinition) chartDefinition).addPlot(pd);
	}

	/**
	 * 设置布局
	 * @param layout vertical（上下排列，缺省）或horizontal（左右排列）
	 */
	public void setLayout(String layout) {
		((CombinedChartDefinition) chartDefinition).setLayout(layout);
	}
}
