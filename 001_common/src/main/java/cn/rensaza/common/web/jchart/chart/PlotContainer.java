package cn.rensaza.common.web.jchart.chart;

/**
 * Plot容器接口。
 * 
 */
public interface PlotContainer {
	/**
	 * 添加Plot定义。
	 */
	public void addPlot(PlotDefinition pd);
}
