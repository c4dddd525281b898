package cn.rensaza.common.web.jchart.chart.map;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.general.Dataset;

/**
 * Fills the click action and tooltip of each image-map area. init is called per entity, before
 * getOnclick and getTooltip.
 */
public interface MapGenerator {
	/**
	 * 设置map区域点击的操作
	 * @param OnClick：设置的动作
	 */
     public void setOnclick(String OnClick);

     /**
      * 在生成map图“onClick”属性前
      * 该方法为“onClick”传递相应的参数，以便再click
      * @param data：chart绘图区域的数据集
      * @param entity
      */
     public void init(Dataset data,ChartEntity entity);
 	 /**
 	 * 获取菜单的动作内容
 	 * @return
 	 */
 	public String getOnclick();

 	/**
 	 * 获取map区域的提示 
 	 * @return
 	 */
 	public String getTooltip();
 }
