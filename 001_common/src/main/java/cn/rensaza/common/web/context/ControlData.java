/*
 * Keeps one user's control state in the HTTP session, where getControlData creates it on first
 * access and returns the same instance afterwards. setFlowNo remembers the last 16 form serial
 * numbers in a ring so that a resubmitted form can be detected. saveRequestData stores a cloned
 * snapshot of a transaction's data under its transaction code, and loadRequestData, getCacheData
 * and printRequestData read that snapshot back. saveMenuPath records the current menu and command
 * and also discards every cached snapshot, so cached request data lasts only until the next call
 * to it.
 */
package cn.rensaza.common.web.context;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.context.TxnContext;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 描述:应用控制数据，保存会话内的控制信息
 */
public class ControlData implements Serializable {
    private static final long serialVersionUID = 200511110101011001L;

    protected static Logger log = TxnLogger.getLogger(ControlData.class.getName());

    // 已提交表单流水号的循环队列
    private int lastFlowID = -1;
    /**
     * Only the 16 most recent serial numbers are compared, and the seventeenth insertion
     * overwrites the oldest slot.
     */
    private static final int HOLD_FLOW_COUNT = 16;
    /**
     * lastFlowID indexes the newest entry, and -1 means nothing has been stored yet.
     */
    private long[] flowList = new long[HOLD_FLOW_COUNT];
    // 请求数据的缓存，Key为交易码，Value为交易数据包
    private HashMap cacheRequestData = new HashMap();

    private String menuPath = null;
    private String cmdPath = null;

    private static final String CONTROL_DATA_NODE = "session.control.datanode";

    /**
     * 构造函数，初始化流水号队列
     */
    public ControlData() {
        // Slots start at 0, and the oldest-entry check in setFlowNo compares against these zeros
        // until the ring has wrapped once.
        for (int ii = 0; ii < HOLD_FLOW_COUNT; ii++) {
            flowList[ii] = 0;
        }
    }

    /**
     * 设置表单流水号
     *
     * @param flowId 表单流水号
     * @return 是否重复提交
     */
    public boolean setFlowNo(String flowId) {
        // A missing or empty id records nothing and counts as a first submission.
        if (flowId == null || flowId.length() == 0) {
            return false;
        }

        // 1、获取流水号值
        long flowNo;
        try {
            // Non-numeric text such as "abc" is handled the same way as an empty id: nothing is
            // stored and false is returned.
            flowNo = Long.parseLong(flowId);
        } catch (Exception e) {
            return false;
        }

        // 2、如果是第一次存储，存储流水号，返回
        if (lastFlowID == -1) {
            lastFlowID = 0;
            flowList[0] = flowNo;
            return false;
        }

        // 3、如果比队列最后的流水号大，放入队列
        if (flowList[lastFlowID] < flowNo) {
            for (int ii = 0; ii < HOLD_FLOW_COUNT; ii++) {
                if (flowList[ii] == flowNo) {
                    return true;
                }
            }
            // The index wraps from 15 back to 0.
            lastFlowID += 1;
            if (lastFlowID >= HOLD_FLOW_COUNT) {
                lastFlowID = 0;
            }
            flowList[lastFlowID] = flowNo;
            return false;
        }

        // 4、与队列中最早的流水号比较
        int id = (lastFlowID + 1) % HOLD_FLOW_COUNT;
        // Numbers older than the oldest held one are dropped and reported as not duplicate.
        if (flowList[id] > flowNo) {
            // 在队列前，抛弃
            return false;
        }

        // 5、在队列中，查找是否已经提交了
        for (int ii = 0; ii < HOLD_FLOW_COUNT; ii++) {
            if (flowList[ii] == flowNo) {
                return true;
            }
        }

        // 6、不在队列中，放入队列中
        lastFlowID += 1;
        if (lastFlowID >= HOLD_FLOW_COUNT) {
            lastFlowID = 0;
        }
        flowList[lastFlowID] = flowNo;
        return false;
    }

    /**
     * 将请求数据放到缓存中
     *
     * @param txnCode    交易码
     * @param txnContext 交易请求数据
     */
    public void saveRequestData(String txnCode, TxnContext txnContext) {
        // 1、获取请求数据包
        DataBus data = (DataBus) txnContext.clone();

        // 2、将数据包放入缓存
        cacheRequestData.put(txnCode, data);
    }

    /**
     * 恢复缓存的请求数据
     *
     * @param txnCode    交易码
     * @param txnContext 交易请求数据
     */
    public void loadRequestData(String txnCode, TxnContext txnContext) {
        // 1、获取缓存的数据包
        DataBus cacheData = (DataBus) cacheRequestData.get(txnCode);

        // 2、恢复数据包
        txnContext.restore(cacheData);
    }

    /**
     * 保存层次菜单路径及当前命令
     *
     * @param menuPath 菜单路径
     * @param cmdPath  命令
     */
    public void saveMenuPath(String menuPath, String cmdPath) {
        // The path is normalized to be empty or end in "/", so "sys/user" becomes "sys/user/" and
        // "sys/" is kept as it is.
        if (menuPath == null || menuPath.length() == 0) {
            this.menuPath = "";
        } else if (menuPath.endsWith("/")) {
            this.menuPath = menuPath;
        } else {
            this.menuPath = menuPath + "/";
        }

        // The command is stored unchanged and may be null.
        this.cmdPath = cmdPath;

        // 同时清空缓存的请求数据
        cacheRequestData = new HashMap();
    }

    /**
     * 打印请求数据包
     */
    public void printRequestData(String txnCode) {
        // 1、获取缓存的数据包
        DataBus cacheData = (DataBus) cacheRequestData.get(txnCode);
        // An unknown code prints nothing instead of failing.
        if (cacheData != null) {
            // 2、打印数据包
            new DataBusUtil(cacheData).print();
        }
    }

    /***********************************************************************
     * 下面是Web环境中使用的方法
     */
    /**
     * 从Session中获取控制数据包
     *
     * @param session 会话
     * @return 控制对象
     */
    public static ControlData getControlData(HttpSession session) {
        // Without a session, a new unstored instance is returned, so any state written to it is
        // lost after the call.
        if (session == null) {
            return new ControlData();
        }

        // 1、获取Session中的用户上下文数据
        ControlData ctrl = (ControlData) session.getAttribute(CONTROL_DATA_NODE);

        // 2、如果不存在，创建它，并存入Session
        if (ctrl == null) {
            ctrl = new ControlData();
            // Storing it under CONTROL_DATA_NODE lets later requests in the same session receive
            // this same instance.
            session.setAttribute(CONTROL_DATA_NODE, ctrl);
        }

        return ctrl;
    }

    public String getMenuPath() {
        return menuPath;
    }

    /**
     * Unlike saveMenuPath, this stores the value without adding a trailing slash and keeps the
     * request cache.
     */
    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }

    public String getCmdPath() {
        return cmdPath;
    }

    public DataBus getCacheData(String txnCode) throws TxnException {
        DataBus cacheData = (DataBus) cacheRequestData.get(txnCode);
        // A missing entry raises TxnDataException with the transaction code in the detail, whereas
        // printRequestData skips silently.
        if (cacheData == null) {
            throw new TxnDataException("100103:数据项不存在",
                    "没有找到交易码[" + txnCode + "]的缓存数据");
        }
        return cacheData;
    }

}
