package cn.rensaza.common.web.auth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>
 * 标题：交易权限表<br>
 * 描述：维护一个已经排序的交易权限表<br>
 * </p>
 * <hr width="95%" size="1" noshade />
 */
public class TxnList implements Serializable {
	
    private static final long serialVersionUID = 200611110101001002L;

    private String[] txnList=null;

    /**
     * 构造函数<br>
     * 
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		new TxnList(new String[]{"100000","100001","200000"});
     		</code>
     * </dd>
     * </dl>
     * 
     * @param aList
     *            交易权限清单
     */
    public TxnList(String[] aList) {
		// The given array is sorted in place, so the caller's array is reordered too. A null array
		// or a null element throws here.
		txnList=aList;
		sort();
    }

    /**
     * 构造函数<br>
     * 
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		new TxnList("100000;100001;200000");
     		</code>
     * </dd>
     * </dl>
     * 
     * @param aList
     *            交易权限清单,以分号分隔
     */
    public TxnList(String aList) {
		// "100000;100001;200000" gives {"100000","100001","200000"}. Trailing empty entries are
		// dropped, but an empty string gives {""}.
		txnList=aList.split(";");
		sort();
    }

    /**
     * 对所有交易进行排序
     * 
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		sort();
     		</code>
     * </dd>
     * </dl>
     */
    private void sort() {
    	Arrays.sort(txnList);
    }

	public String[] getTxnList() {
		return txnList;
	}

	/**
	 * This does not sort. isExist only answers correctly if the array passed in is already sorted
	 * ascending.
	 */
	public void setTxnList(String[] txnList) {
		this.txnList = txnList;
	}

	/**
     * 判断指定的动作是否存在
     * 
     * <dl compact>
     * <dt>功能说明：</dt>
     * <dd>无</dd>
     * <dt>调用方法：</dt>
     * <dd><code> 
     		TxnList tt=new TxnList("100000;100001;200000");
     		if(tt.isExist("100000") == true) {
			}
     		</code>
     * </dd>
     * </dl>
     * 
     * @param txnCode
     *            要检查的交易代码
     * @return true,交易存在,false,交易没有配置给用户
     */
    public boolean isExist(String txnCode) {
		// binarySearch returns a negative value when the code is absent. Its result is only
		// defined on an array sorted the same way as sort() does.
		int i=Arrays.binarySearch(txnList,txnCode);
		if(i >= 0) {
			return true;
		}
		else {
			return false;
		}
    }
}
