/*
 * JSP tag handler that builds one PlotDefinition from its attributes and hands it to the enclosing
 * PlotContainer tag when the tag ends. Each setter records the attribute value in a field and also
 * writes it into the current definition. After the definition is added, reset swaps in a new one
 * and replays the recorded values, so the next use of a reused handler starts from the same
 * attributes without altering the plot already handed over.
 */
package cn.rensaza.common.web.jchart.tag;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.jchart.chart.PlotContainer;
import cn.rensaza.common.web.jchart.chart.PlotDefinition;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class PlotTag extends TagSupport {
	private static final long serialVersionUID = 2007052701010102181L;
	protected static Logger log = TxnLogger.getLogger(PlotTag.class.getName());
    private PlotDefinition plotDefinition = new PlotDefinition();
    private String type, xLabel, yLabel, legendTitle, property, xvalue, yvalue, categoryName;

    public PlotTag() {
        super();
    }

    public int doStartTag() throws JspException {
        return (EVAL_BODY_INCLUDE);
    }

    public int doEndTag() throws JspException {

        // Searches the whole parent chain by class rather than taking the direct parent, so other
        // tags may sit between this one and the container; with no container in the chain the page
        // fails with a JspException.
        PlotContainer pc = (PlotContainer) findAncestorWithClass(this,PlotContainer.class );
        if (pc == null)
            throw new JspException(
                "&lt;plot&gt; must be nested in a PlotContainer tag like &lt;overlaid-chart&gt;");

        // 容器会重用标签，下次使用新的定义
        pc.addPlot(plotDefinition);
        reset();

        return EVAL_PAGE;
    }

    /**
     * Gives a fresh definition so a reused tag instance does not share state with a plot already
     * added; the attribute values already set on this tag are applied to it again.
     */
    public void reset() {
        plotDefinition = new PlotDefinition();
        applyAttributes();
    }

    /**
     * Copies only attributes that have been set, so a null field leaves the fresh definition's own
     * default in place instead of writing null into it.
     */
    private void applyAttributes() {
        if (type != null) plotDefinition.setType(type);
        if (xLabel != null) plotDefinition.setXaxislabel(xLabel);
        if (yLabel != null) plotDefinition.setYaxislabel(yLabel);
        if (legendTitle != null) plotDefinition.setLegendTitle(legendTitle);
        if (property != null) plotDefinition.setNodeName(property);
        if (xvalue != null) plotDefinition.setXvalue(xvalue);
        if (yvalue != null) plotDefinition.setYvalue(yvalue);
        if (categoryName != null) plotDefinition.setCategoryName(categoryName);
    }

    /**
     * Each setter keeps the value in a field as well as in the current definition; the field is
     * what survives reset and is replayed into the next definition.
     */
    public void setType(String type) {
        this.type = type;
        plotDefinition.setType(type);
    }

    public void setXlabel(String xLabel) {
        this.xLabel = xLabel;
        plotDefinition.setXaxislabel(xLabel);
    }

    public void setYlabel(String yLabel) {
        this.yLabel = yLabel;
        plotDefinition.setYaxislabel(yLabel);
    }

    public void setLegendtitle(String legendTitle) {
        this.legendTitle = legendTitle;
        plotDefinition.setLegendTitle(legendTitle);
    }

    public void setProperty(String property) {
        this.property = property;
        plotDefinition.setNodeName(property);
    }

    public void setXvalue(String xvalue) {
        this.xvalue = xvalue;
        plotDefinition.setXvalue(xvalue);
    }

    public void setYvalue(String yvalue) {
        this.yvalue = yvalue;
        plotDefinition.setYvalue(yvalue);
    }

    public void setCategory(String categoryName) {
        this.categoryName = categoryName;
        plotDefinition.setCategoryName(categoryName);
    }
}
