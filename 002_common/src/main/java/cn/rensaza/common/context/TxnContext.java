/*
 * Extends DataBus into a transaction bus that keeps operator, customer and control records under
 * fixed node names, plus a map of string attributes stored as a property. Each of the three
 * records is read lazily into a cached VoUser, VoCust or VoCtrl, and an empty one is created and
 * stored when the node cannot be read. clear, clone, restore and setResult save or reset these
 * records and caches around the base operation. clear, restore and setResult also drop the
 * attribute map.
 */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.context.vo.VoCust;
import cn.rensaza.common.context.vo.VoUser;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 交易数据总线。
 * 交易数据总线模型：由一系列数据集组成。
 *
 */
public class TxnContext extends DataBus
{
	private static final long serialVersionUID=200511110101002003L;
	/**
	 * 日志组件。
	 */
	protected static Logger log = TxnLogger.getLogger(TxnContext.class.getName());
	/**
	 * 操作员输入及信息。
	 */
	public static final String OPER_DATA_NODE = "oper-data";
	/**
	 * 客户输入及信息。
	 */
	public static final String CUST_DATA_NODE = "cust-data";
	/**
	 * 交易控制节点。
	 */
	private static final String CONTROL_DATA_NODE = "control-node";
	/**
	 * 自由属性节点。
	 */
	private static final String ATTRIBUTE_NODE = "attribute-node";
	/**
	 * 交易异常。
	 */
	private TxnException txnException=null;
	/**
	 * 当前用户。
	 */
	private VoUser currUser=null;
	/**
	 * 当前客户。
	 */
	private VoCust currCust=null;
	/**
	 * 当前控制信息。
	 */
	private VoCtrl currCtrl=null;
	/**
	 * 自由属性。
	 */
	private HashMap itemAttr=null;
	//---------------------------------------------------------
	// 构造函数
	//---------------------------------------------------------
	/**
	 * 构造一个空交易数据总线。
	 */
	public TxnContext()
	{
	}
	/**
	 * 构造一个交易数据总线。
	 * @param data 数据对象。
	 */
	public TxnContext(ValueObject data)
	{
		setData(data);
	}
	//---------------------------------------------------------
	// 读取节点元素的接口函数
	//---------------------------------------------------------
	/**
	 * 读取操作员输入的数据。
	 * @return 数据对象。
	 */
	public VoUser getOperData()
	{
		// The cached object is reused once set, so a node replaced directly on the bus is not seen
		// here until setOperData changes the cache.
		if (currUser==null)
		{
			try
			{
				// The base getRecord throws TxnException when the node cannot be read, which leads
				// to the fallback below.
				DataBus value = (DataBus) super.getRecord(OPER_DATA_NODE);
				currUser = new VoUser(value);
			}
			catch(TxnException e)
			{
				// An empty VoUser is stored under the node, so the next lookup finds it instead of
				// failing again.
				currUser = new VoUser();
				this.setValue(OPER_DATA_NODE, currUser);
			}
		}
		return currUser;
	}
	/**
	 * 设置操作员输入。
	 * @param operData 操作员输入的数据。
	 */
	public void setOperData(VoUser operData)
	{
		// Passing null removes the operator node and clears the cache, so the next getOperData
		// creates an empty one.
		if (operData!=null)
		{
			this.setValue( OPER_DATA_NODE, operData);
			currUser = operData;
		}
		else
		{
			this.remove( OPER_DATA_NODE);
			currUser = null;
		}
	}
	/**
	 * 读取客户输入的数据。
	 * @return 数据对象。
	 */
	public VoCust getCustData()
	{
		// Follows the same read-or-create pattern as getOperData, for the customer node.
		if (currCust==null)
		{
			try
			{
				DataBus value = (DataBus) super.getRecord(CUST_DATA_NODE);
				currCust = new VoCust(value);
			}
			catch(TxnException e)
			{
				currCust = new VoCust();
				setValue(CUST_DATA_NODE, currCust);
			}
		}
		return currCust;
	}
	/**
	 * 设置客户输入。
	 * @param custData 客户输入的数据。
	 */
	public void setCustData(VoCust custData)
	{
		if (custData!=null)
		{
			this.setValue( CUST_DATA_NODE, custData);
			currCust = custData;
		}
		else
		{
			this.remove( CUST_DATA_NODE);
			currCust = null;
		}
	}
	/**
	 * 读取控制信息。
	 * @return 数据对象。
	 */
	public VoCtrl getConttrolData()
	{
		// Follows the same read-or-create pattern, for the control node.
		if (currCtrl==null)
		{
			try
			{
				DataBus value = (DataBus) super.getRecord(CONTROL_DATA_NODE);
				currCtrl = new VoCtrl(value);
			}
			catch(TxnException e)
			{
				currCtrl = new VoCtrl();
				setValue(CONTROL_DATA_NODE, currCtrl);
			}
		}
		return currCtrl;
	}
	/**
	 * 设置控制信息。
	 * @param ctrlData 控制信息数据。
	 */
	public void setControlData(VoCtrl ctrlData)
	{
		if (ctrlData!=null)
		{
			this.setValue( CONTROL_DATA_NODE, ctrlData);
			currCtrl = ctrlData;
		}
		else
		{
			this.remove( CONTROL_DATA_NODE);
			currCtrl = null;
		}
	}
	/**
	 * 读取一条记录集。
	 * @param nodeName 节点名称。
	 * @return 数据对象。
	 */
	public DataBus getRecord(String nodeName)
	{
		// Unlike the base getRecord used by the getters above, which throws on an unreadable node,
		// this override declares no TxnException and delegates to getOrAddRecord.
		return super.getOrAddRecord(nodeName);
	}
	/**
	 * 设置自由数据。
	 * @param name 数据项前缀名称。
	 * @param attr 数据项属性。
	 * @param value 数据项属性值。
	 */
	@SuppressWarnings("unchecked")
	public void setAttribute(String name, String attr, String value)
	{
		// 检测数据项名称的合法性。
		String attrName;
		// A name adds a prefix: name "cust" with attr "age" gives the key "cust_age". A null name
		// uses attr alone.
		if (name==null)
			attrName = attr;
		else
			attrName = name + "_" + attr;
		// 检测自由数据区是否存在。
		if (itemAttr==null)
		{
			// Whatever object sits under ATTRIBUTE_NODE is converted to a HashMap and written
			// back, so later calls find a HashMap directly.
			Object obj = this.getProperty(ATTRIBUTE_NODE);
			if (obj==null)
			{
				itemAttr = new HashMap(32, 0.75f);
				this.setProperty(ATTRIBUTE_NODE, itemAttr);
			}
			else if (obj instanceof HashMap)
			{
				itemAttr = (HashMap )obj;
			}
			else if (obj instanceof DataBus)
			{
				// A DataBus here is replaced by its backing map, because getProperty(null) returns
				// the whole storage map.
				itemAttr = (HashMap )((DataBus)obj).getProperty(null);
				this.setProperty(ATTRIBUTE_NODE, itemAttr);
			}
			else if (obj instanceof Recordset)
			{
				Recordset r = (Recordset)obj;
				if (r.size()>0)
				{
					// For a record set, the first record's map becomes the attribute area. An
					// empty set gets a new map.
					itemAttr = (HashMap )r.get(0).getProperty(null);
					this.setProperty(ATTRIBUTE_NODE, itemAttr);
				}
				else
				{
					itemAttr = new HashMap(32, 0.75f);
					this.setProperty(ATTRIBUTE_NODE, itemAttr);
				}
			}
			else
			{
				// Any other type is overwritten with an empty map, and its old value is lost.
				itemAttr = new HashMap(32, 0.75f);
				this.setProperty(ATTRIBUTE_NODE, itemAttr);
			}
		}
		// 将新属性置入自由数据区中。
		if (value==null)
			itemAttr.remove(attrName);
		else
			itemAttr.put(attrName, value);
	}
	/**
	 * 读取自由数据。
	 * @param name 数据项前缀名称。
	 * @param attr 数据项属性。
	 * @return 自由属性值；没有找到返回 null。
	 */
	public String getAttribute(String name, String attr)
	{
		// 检测数据项名称的合法性。
		String attrName;
		// Uses the same key rule as setAttribute, so both methods address the same entry.
		if (name==null)
			attrName = attr;
		else
			attrName = name + "_" + attr;
		// 检测自由数据区是否存在。
		if (itemAttr==null)
		{
			Object obj = this.getProperty(ATTRIBUTE_NODE);
			if (obj==null)
			{
				itemAttr = new HashMap(32, 0.75f);
				this.setProperty(ATTRIBUTE_NODE, itemAttr);
				// A newly created map cannot hold the key, so null is returned at once. The map is
				// still stored for later setAttribute calls.
				return null;
			}
			else if (obj instanceof HashMap)
			{
				itemAttr = (HashMap )obj;
			}
			else if (obj instanceof DataBus)
			{
				itemAttr = (HashMap )((DataBus)obj).getProperty(null);
				this.setProperty(ATTRIBUTE_NODE, itemAttr);
			}
			else if (obj instanceof Recordset)
			{
				Recordset r = (Recordset)obj;
				if (r.size()>0)
				{
					itemAttr = (HashMap )r.get(0).getProperty(null);
					this.setProperty(ATTRIBUTE_NODE, itemAttr);
				}
				else
				{
					itemAttr = new HashMap(32, 0.75f);
					this.setProperty(ATTRIBUTE_NODE, itemAttr);
					return null;
				}
			}
			else
			{
				itemAttr = new HashMap(32, 0.75f);
				this.setProperty(ATTRIBUTE_NODE, itemAttr);
				return null;
			}
		}
		// 读取自由数据区的值。
		return (String)itemAttr.get(attrName);
	}
	/**
	 * 获取指定数据集处理的记录方法。
	 * 数据集节点不存在或为空集合时，返回一条空记录。
	 * @param inputNode 数据集节点名称；为空采用本数据总线。
	 * @return 数据对象列表。
	 * @throws TxnException 交易异常。
	 */
	public DataBus[] getInputData(String inputNode) throws TxnException
	{
		DataBus[] inputData;
		// 未指定节点时使用本数据总线。
		if (inputNode==null || inputNode.length()==0)
		{
			// With no node name, the whole bus is the single input record.
			inputData = new DataBus[1];
			inputData[0] = this;
		}
		else
		{
			Recordset list=null;
			try
			{
				// A missing node throws TxnException. Both that case and an empty set yield one
				// new empty DataBus, so callers always get at least one element.
				list = this.getRecordset(inputNode);
				if (list.size()==0)
				{
					inputData = new DataBus[1];
					inputData[0] = new DataBus();
				}
				else
				{
					inputData = list.toArray();
				}
			}
			catch(TxnException e)
			{
				inputData = new DataBus[1];
				inputData[0] = new DataBus();
			}
		}
		return inputData;
	}
	/**
	 * 设置交易异常信息，实现异常的传递。
	 * @param txnException 交易异常信息。
	 */
	public void setTxnException(TxnException txnException)
	{
		this.txnException = txnException;
	}
	/**
	 * 获取交易异常信息。
	 * @return 交易异常信息。
	 */
	public TxnException getTxnException()
	{
		return txnException;
	}
	//---------------------------------------------------------
	// 数据总线处理：清除数据，重置输入，改变结果
	//---------------------------------------------------------
	/**
	 * 清除数据，清除交易数据总线中的数据，保留操作员输入、
	 * 客户输入和控制信息。
	 */
	public void clear()
	{
		// The three records are saved before the base clear and put back after it, so only other
		// data is wiped. itemAttr is dropped so the next attribute call reads ATTRIBUTE_NODE
		// again.
		VoUser oper = this.getOperData();
		VoCust cust = this.getCustData();
		VoCtrl ctrl = this.getConttrolData();
		super.clear();
		this.setOperData(oper);
		this.setCustData(cust);
		this.setControlData(ctrl);
		itemAttr = null;
	}
	/**
	 * 克隆一个数据总线副本。克隆出来的新副本不具备操作
	 * 员输入、客户输入和控制信息，其他信息与原有数据一致。
	 * @return TxnContext 交易数据总线。
	 */
	public Object clone()
	{
		// The three nodes are removed before super.clone so the copy lacks them, and they are put
		// back on this bus afterwards. The copy's caches are nulled, so its getters create empty
		// records on first use.
		VoUser oper = this.getOperData();
		VoCust cust = this.getCustData();
		VoCtrl ctrl = this.getConttrolData();
		this.remove( OPER_DATA_NODE);
		this.remove( CUST_DATA_NODE);
		this.remove( CONTROL_DATA_NODE);
		TxnContext v = (TxnContext)super.clone();
		v.currUser = null;
		v.currCust = null;
		v.currCtrl = null;
		v.itemAttr = null;
		this.setOperData(oper);
		this.setCustData(cust);
		this.setControlData(ctrl);
		return v;
	}
	/**
	 * 重置数据总线。实现处理后输入和输出数据状态的重置，实际
	 * 是用输入的数据替换了总线上的原有数据。
	 * 注意：该处理克隆了输入数据，使得数据总线数据与输入数据
	 * 脱离引用关系。
	 * @param input 输入的数据。
	 */
	public void restore(DataBus input)
	{
		if (input != null)
		{
			VoUser oper = this.getOperData();
			VoCust cust = this.getCustData();
			VoCtrl ctrl = this.getConttrolData();
			// The input is cloned before being installed, so later changes to input do not reach
			// this bus. The saved records then overwrite whatever the input held under those
			// nodes.
			DataBus value = (DataBus) input.clone();
	        super.setData(value);
			this.setOperData(oper);
			this.setCustData(cust);
			this.setControlData(ctrl);
			itemAttr = null;
		}
	}
	/**
	 * 将处理结果更新回交易数据总线。该方法需要输入参数对象的正确性。
	 * @param result 结果对象。
	 */
	public void setResult(TxnContext result)
	{
		// Operator and customer objects are fetched from this bus before super.setData replaces
		// its storage. They then take the result's contents, so objects callers already hold from
		// the getters reflect the result.
		currUser = this.getOperData();
		VoUser resultOper = result.getOperData();
		currUser.setData(resultOper);
		currCust = this.getCustData();
		VoCust resultCust = result.getCustData();
		currCust.setData(resultCust);
        super.setData(result);
        // 重置当前控制信息和自由数据区。
        currCtrl = null;
        // Control data and attributes are not copied over. Resetting their caches makes the next
        // getter read them from the new data.
        itemAttr = null;
        // 传递交易异常信息。
        txnException = result.txnException;
	}
}
