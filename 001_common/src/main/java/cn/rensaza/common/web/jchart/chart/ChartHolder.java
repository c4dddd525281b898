package cn.rensaza.common.web.jchart.chart;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

import org.jfree.chart.JFreeChart;
import org.jfree.data.general.Dataset;

/**
 * 描述:报表生成、访问接口
 */
public interface ChartHolder {
    /**
     * 获取报表
     *
     * @return 报表对象
     * @throws TxnException 交易异常
     */
    public JFreeChart getChart(TxnContext txnContext) throws TxnException;

    /**
     * 获取报表
     *
     * @return 获取已生成的报表
     */
    public JFreeChart getChart();

    /**
     * 报表的记录集
     */
    public Dataset getDataset(TxnContext txnContext) throws TxnException;
}
