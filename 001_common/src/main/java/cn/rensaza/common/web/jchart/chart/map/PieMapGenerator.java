/*
 * Abstract base for map generators over pie charts: init caches the clicked section's index, its
 * key as text and its value, for subclasses that build onclick and tooltip text.
 */
package cn.rensaza.common.web.jchart.chart.map;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

public abstract class PieMapGenerator implements MapGenerator{
	
    protected String onclick=null;
    protected PieDataset dataset=null;
    protected int index;
    protected String seriesName=null;
    protected String value=null;
    
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * Throws ClassCastException for an entity other than a PieSectionEntity or for a non-pie
	 * dataset.
	 */
	public  void init(Dataset data, ChartEntity ce) {
		PieSectionEntity pieEnt=(PieSectionEntity) ce;
		index=pieEnt.getSectionIndex();
		dataset=(PieDataset) data;
		seriesName=dataset.getKey(index).toString();
		value=String.valueOf(dataset.getValue(index));		
	}
	

}
