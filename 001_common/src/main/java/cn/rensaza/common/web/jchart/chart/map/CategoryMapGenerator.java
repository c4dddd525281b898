/*
 * Abstract base for map generators over category charts: init caches the clicked item's series and
 * category indexes, their keys as text and the cell value, for subclasses that produce the onclick
 * and tooltip text.
 */
package cn.rensaza.common.web.jchart.chart.map;

import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

public abstract class CategoryMapGenerator implements MapGenerator{
    protected String onclick=null;
    protected CategoryDataset dataset=null;
    protected int series;
    protected int index;
    protected String seriesName=null;
    protected String categoryName=null;
    protected String value=null;    
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * Throws ClassCastException unless the entity is a CategoryItemEntity and the dataset a
	 * CategoryDataset; a missing cell value becomes the text "null".
	 */
	public  void init(Dataset data, ChartEntity ce) {
		CategoryItemEntity catEnt=(CategoryItemEntity) ce;
		series = catEnt.getSeries();
		index=catEnt.getCategoryIndex();
		dataset=(CategoryDataset) data;
		seriesName=dataset.getRowKey(series).toString();
		categoryName=dataset.getColumnKey(index).toString();
		value=String.valueOf(dataset.getValue(series,index));
		
	}
}
