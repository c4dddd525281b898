/*
 * Turns the rows stored under a node of the transaction context into JFreeChart datasets.
 * getDataset and getPlotDataset wrap private dispatchers that fetch the recordset, return null for
 * an empty one, default the legend title, and switch on a chart or plot type index to pick a
 * builder. Each builder reads columns by name from every DataBus row and produces XY, pie,
 * histogram, time-series or category data.
 */
package cn.rensaza.common.web.jchart.dataset;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.types.ChartConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class DatasetProducer implements ChartConstants {
	
	protected static  Logger log =TxnLogger.getLogger(DatasetProducer.class.getName());
	
	/**
	 * 生成统计图的数据集 
	 * @param chartType 统计图种类编号   参见Types
	 * @param txnContext 交易上下文
	 * @param nodeName   统计图的原始数据集在该上下文中获取的节点名称
	 * @param categoryName 目录对应的字段（如饼图时使用）
	 * @param xvalue 横轴字段
	 * @param yvalue 纵轴字段
	 * @param xtype  横轴字段类型   参见Types
	 * @param ytype  纵轴字段类型   参见Types
	 * @param legendTitle 图例的名称
	 * @return Dataset
	 * @throws TxnException 业务组件异常
	 */
	public static Dataset getDataset(int chartType,TxnContext txnContext,String nodeName,String categoryName,String xvalue,String yvalue,int xtype,int ytype,String legendTitle)throws TxnException{
		// A TxnException passes through unchanged; any other Throwable, such as a
		// NumberFormatException from a bad column value or a ClassCastException, is logged and
		// wrapped in a TxnDataException with code 999999.
		try{
			return getDataset1(chartType,txnContext,nodeName,categoryName,xvalue,yvalue,xtype,ytype,legendTitle);
		}catch(TxnException e){
			throw e;
		}catch(Throwable e){
			log.error("生成数据集时未知错误",e);
			throw new TxnDataException("999999:未知的错误","生成数据集时未知错误",e);
		}
	}
	private static Dataset getDataset1(int chartType,TxnContext txnContext,String nodeName,String categoryName,String xvalue,String yvalue,int xtype,int ytype,String legendTitle)throws TxnException{
		// An empty node yields null rather than an empty dataset, so callers must handle a null
		// result; the legend default is set before dispatch so builders that name a series by it
		// get a non-null key.
		Recordset set = txnContext.getRecordset(nodeName);
		if(set.size()<1)return null;
		if(legendTitle==null)legendTitle="Example";
		// Each chart-type index picks one of five builders; indexes 14, 15, 16 and 24, and every
		// index not listed (for example 17 or 26), return null.
		switch(chartType){
		case 0  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 1  : return getXYDataset(set,xvalue,yvalue,legendTitle);
		case 2  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 3  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 4  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 5  : return getPieDataset(set,xvalue,yvalue,legendTitle);
		case 6  : return getXYDataset(set,xvalue,yvalue,legendTitle);
		case 7  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 8  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 9  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 10  : return getTimesDataset(set,xvalue,yvalue,legendTitle);
		case 11  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 12  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 13  : return getXYDataset(set,xvalue,yvalue,legendTitle);
		case 14  : return null;
		case 15  : return null;
		case 16  : return null;
		case 18  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 19  : return getTimesDataset(set,xvalue,yvalue,legendTitle);
		case 20  : return getPieDataset(set,xvalue,yvalue,legendTitle);
		case 24  : return null;
		case 25  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 27  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 28  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 29  : return getPieDataset(set,xvalue,yvalue,legendTitle);
		case 30  : return getXYDataset(set,xvalue,yvalue,legendTitle);
		case 31  : return getIntervalXYDataset(set,xvalue,yvalue,legendTitle);
		case 32  : return getXYDataset(set,xvalue,yvalue,legendTitle);
		case 33  : return getXYDataset(set,xvalue,yvalue,legendTitle);
		case 34  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		default : return null;
		}
	}

	/**
	 * 生成plot的数据集
	 * @param plotType:plot类型参见Types
	 * @param txnContext交易上下文
	 * @param nodeName  plot的数据集在该上下文中获取的节点名称
	 * @param categoryName 目录对应的字段（如饼图时使用）
	 * @param xvalue  横轴字段
	 * @param yvalue  纵轴字段
	 * @param xtype  横轴字段类型   参见Types
	 * @param ytype  纵轴字段类型   参见Types
	 * @param legendTitle 图例的名称
	 * @return Dataset    plot的数据集
	 * @throws TxnException
	 */
	public static Dataset getPlotDataset(int plotType,TxnContext txnContext,String nodeName,String categoryName,String xvalue,String yvalue,int xtype,int ytype,String legendTitle)throws TxnException{
		try{
			return getPlotDataset1(plotType,txnContext,nodeName,categoryName,xvalue,yvalue,xtype,ytype,legendTitle);
		}catch(TxnException e){
			throw e;
		}catch(Throwable e){
			log.error("生成数据集时未知错误",e);
			throw new TxnDataException("999999:未知的错误","生成数据集时未知错误",e);
		}		
	}
    private static Dataset getPlotDataset1(int plotType,TxnContext txnContext,String nodeName,String categoryName,String xvalue,String yvalue,int xtype,int ytype,String legendTitle)throws TxnException{
		Recordset set = txnContext.getRecordset(nodeName);
		if(set.size()<1)return null;
		if(legendTitle==null)legendTitle="Example";
		// Indexes 0 to 3 and 5 go through getPlotXYDataset, which honours the x axis type; 4 goes
		// straight to getTimesDataset; 9 to 12 build category data; 6 to 8 and any other index
		// return null.
		switch(plotType){
		case 0 : return getPlotXYDataset(set,xvalue,yvalue,xtype,ytype,legendTitle);
		case 1  : return getPlotXYDataset(set,xvalue,yvalue,xtype,ytype,legendTitle);
		case 2  : return getPlotXYDataset(set,xvalue,yvalue,xtype,ytype,legendTitle);
		case 3 : return getPlotXYDataset(set,xvalue,yvalue,xtype,ytype,legendTitle);
		case 4  : return getTimesDataset(set,xvalue,yvalue,legendTitle);
		case 5  : return getPlotXYDataset(set,xvalue,yvalue,xtype,ytype,legendTitle);
		case 6  : return null;
		case 7  : return null;
		case 8  : return null;
		case 9  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 10  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 11  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		case 12  : return getCategoryDataset(set,categoryName,xvalue,yvalue,legendTitle);
		default : return null;
		}
	}	
    private static Dataset getXYDataset(Recordset set,String xvalue,String yvalue,String legendTitle)throws TxnException{
    	// All rows go into one series keyed by the legend title, with both columns read as
    	// doubles; an XYSeries created this way keeps points ordered by x and accepts repeated x
    	// values.
    	XYSeries xys = new XYSeries(legendTitle);
    	for(int ii=0;ii<set.size();ii++){
    		DataBus d = (DataBus)set.get(ii);
    		double x = d.getDouble(xvalue);
    		double y = d.getDouble(yvalue);
    		xys.add(x,y);
    	}
    	return new XYSeriesCollection(xys);
    }
    private static Dataset getPieDataset(Recordset set,String xvalue,String yvalue,String legendTitle)throws TxnException{
    	// Slices are keyed by the x column text and sized by the y column; when two rows share a
    	// name, setValue replaces the earlier value, so rows ("A",3) then ("A",5) leave a single
    	// slice A=5.
    	DefaultPieDataset ds = new DefaultPieDataset();
    	for(int ii=0;ii<set.size();ii++){
    		DataBus d = (DataBus)set.get(ii);
    		String name = d.getValue(xvalue);
    		double value = d.getDouble(yvalue);
    		ds.setValue(name,value);
    	}
    	return ds;
    }
    private static Dataset getIntervalXYDataset(Recordset set,String xvalue,String yvalue,String legendTitle)throws TxnException{
        // Rows are grouped by the x column: nameMap gives each distinct name its position in the
        // parallel lists names and values, in order of first appearance, and each values entry
        // collects that name's y values as text.
        StringArray names = new StringArray();
        HashMap nameMap=new HashMap();
        ArrayList values=new ArrayList();
    	for(int ii=0;ii<set.size();ii++){
    		DataBus d = (DataBus)set.get(ii);
    		String name = d.getValue(xvalue);
    		String value = d.getValue(yvalue);
    		Integer n = (Integer)nameMap.get(name);
    		StringArray data ;
    		if(n == null){
    			int id = names.size();
    			n =new Integer(id);
    			nameMap.put(name,n);
    			data = new  StringArray();
    			names.add(name);
    			values.add(data);
    		}else{
    			int id = n.intValue();
    			data = (StringArray)values.get(id);
    		}
   			data.add(value);
    	}
    	HistogramDataset h = new HistogramDataset();
    	for(int ii=0;ii<names.size();ii++){
    		String name=names.get(ii);
    		StringArray data=(StringArray)values.get(ii);
    		int bins=data.size();
    		double[] value=new double[bins];
    		for(int jj=0;jj<bins;jj++){
    			// Values are parsed only here, so a non-numeric y value surfaces as a
    			// NumberFormatException, which getDataset wraps.
    			value[jj]=Double.parseDouble(data.get(jj));
    		}
    		// The bin count equals the number of values but never drops below ten: a name with 3
    		// values gets 10 bins, and one with 15 values gets 15.
    		h.addSeries(name,value,bins<10?10:bins);
    	}
    	return h;
    }
    private static Dataset getTimesDataset(Recordset set,String xvalue,String yvalue,String legendTitle)throws TxnException{
    	TimeSeries ds ;
    	// Granularity is taken from the length of the first row's x value alone: 6 characters
    	// means year plus month, 8 means year, month and day, and 4 means year only; any other
    	// length returns null. Later rows must use the same layout, or parsing splits them wrongly
    	// or throws.
    	int len= set.get(0).getValue(xvalue).length();
    	if(len==6){
    		ds = new TimeSeries(legendTitle,Month.class);
        	for(int ii=0;ii<set.size();ii++){
        		DataBus d = (DataBus)set.get(ii);
        		String period = d.getValue(xvalue);
        		double value = d.getDouble(yvalue);
        		// The first four characters are the year and the remainder is the month, so a
        		// month outside 1 to 12 makes the Month constructor throw.
        		int y= Integer.parseInt(period.substring(0,4));
        		int m= Integer.parseInt(period.substring(4));
        		Month mm = new Month(m,y);
        		// Adding a second value for a period already in the series throws a
        		// SeriesException, here and in the branches below, so duplicate periods among the
        		// rows fail the whole call.
        		ds.add(mm,value);
        	}    		
    	}else if(len==8){
    		ds = new TimeSeries(legendTitle,Day.class);
        	for(int ii=0;ii<set.size();ii++){
        		DataBus d = (DataBus)set.get(ii);
        		String period = d.getValue(xvalue);
        		double value = d.getDouble(yvalue);
        		// Characters 0 to 3 are the year, 4 to 5 the month and 6 to 7 the day.
        		int y= Integer.parseInt(period.substring(0,4));
        		int m= Integer.parseInt(period.substring(4,6));
        		int dd= Integer.parseInt(period.substring(6));
        		ds.add(new Day(dd,m,y),value);
        	} 
    	}else if(len==4){
    		ds = new TimeSeries(legendTitle,Year.class);
        	for(int ii=0;ii<set.size();ii++){
        		DataBus d = (DataBus)set.get(ii);
        		String period = d.getValue(xvalue);
        		double value = d.getDouble(yvalue);
        		int y= Integer.parseInt(period);
        		ds.add(new Year(y),value);
        	} 
    	}else return null;
    	
    	return new TimeSeriesCollection(ds);
    }
   private static Dataset getCategoryDataset(Recordset set,String categoryName,String xvalue,String yvalue,String legendTitle) throws TxnException{
       // Each row adds one cell: the x column names the series (row key), the category column
       // names the column key, and y is the value. A repeated pair of series and category
       // overwrites the earlier cell, so the last row wins.
       DefaultCategoryDataset dataset = new DefaultCategoryDataset();
   	   for(int ii=0;ii<set.size();ii++){
           	DataBus d = (DataBus)set.get(ii);
           	String category=d.getValue(categoryName);	        	
           	String seriesName=d.getValue(xvalue);	        
           	double value=d.getDouble(yvalue);
           	dataset.addValue(value,seriesName,category);
	    	}	
       return  dataset;
    }    	

	private static Dataset getPlotXYDataset(Recordset set,String xvalue,String yvalue,int xtype,int ytype,String legendTitle)throws TxnException{
		// An x type of 0 sends the rows through the time-period parser, so the x column must then
		// hold 4-, 6- or 8-character period text; any other type builds a numeric XY series the
		// same way getXYDataset does.
		if(xtype==0){
			return getTimesDataset(set,xvalue,yvalue,legendTitle);
		}else{
		    	XYSeries xys = new XYSeries(legendTitle);
		    	for(int ii=0;ii<set.size();ii++){
		    		DataBus d = (DataBus)set.get(ii);
		    		double x = d.getDouble(xvalue);
		    		double y = d.getDouble(yvalue);
		    		xys.add(x,y);
		    	}
		    	return new XYSeriesCollection(xys);
		}
    }
}
