/*
 * Chart tag whose createChartDefinition yields a SimpleChartDefinition. Every setter, like
 * getProperty, casts the inherited chartDefinition to that class and reads or writes one attribute
 * directly on it, keeping no copy on the tag itself.
 */
package cn.rensaza.common.web.jchart.tag;

import cn.rensaza.common.web.jchart.chart.JChartDefinition;
import cn.rensaza.common.web.jchart.chart.SimpleChartDefinition;

public class SimpleChartTag extends BaseChartTag {
	private static final long serialVersionUID = 2007052711010102081L;

	public SimpleChartTag() {
        super();
    }

    /**
     * The casts below depend on this type: any other definition class held in chartDefinition
     * makes them fail with ClassCastException.
     */
    protected JChartDefinition createChartDefinition() {
        return new SimpleChartDefinition();
    }

    public void setLegendtitle(String legendTitle) {
        SimpleChartDefinition c = (SimpleChartDefinition) chartDefinition;
        c.setLegendTitle(legendTitle);
    }
    /**
     * The property attribute is stored as the definition's node name, so the getter reads it back
     * from there.
     */
    public String getProperty()
    {
        SimpleChartDefinition c = (SimpleChartDefinition) chartDefinition;
        return  c.getNodeName();        
    }
    public void setProperty(String property) {
        SimpleChartDefinition c = (SimpleChartDefinition) chartDefinition;
        c.setNodeName(property);
    }
    public void setXvalue(String xvalue) {
        SimpleChartDefinition c = (SimpleChartDefinition) chartDefinition;
        c.setXvalue(xvalue);
    }
    public void setYvalue(String yvalue) {
        SimpleChartDefinition c = (SimpleChartDefinition) chartDefinition;
        c.setYvalue(yvalue);
    }
    public void setCategory(String categoryName) {
        SimpleChartDefinition c = (SimpleChartDefinition) chartDefinition;
        c.setCategoryName(categoryName);
    }
}
