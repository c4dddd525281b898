/*
 * Holds the single registry of transaction containers in an array that grows as needed. init turns
 * each Recordset row into a TxnContainer through addContainer. addContainer also remembers the
 * container named "default". Lookups are by name or by index, and getList turns the containers
 * back into rows.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.Serializable;

/**
* 交易容器列表
  */

public class TxnContainers implements Serializable{
    private static final long serialVersionUID = 200611110101001002L;
	private static TxnContainers instance = new TxnContainers();
	
	public static TxnContainers getInstance() {
		return instance;
	}

	/**初始容量及每次扩容的数量*/
	private static final int CAPACITY = 20;
	/**当前交易容器数量*/
	private static int size = 0;
	
	private TxnContainer[] containers = new TxnContainer[CAPACITY];
	private TxnContainer defaultContainer = null;
	
	private TxnContainers() {
	   super();
	}
	/**
	 * 获取交易容器数量
	 * @return
	 */
	public int size() {
		return size;
	}
	
	/**
	 * 增加一个交易容器
	 * @param container
	 */
	public void addContainer(TxnContainer container) {
		int minCapacity = size + 1;
		int oldCapacity = containers.length;
		// Growth happens in steps of CAPACITY. For example, adding a 21st container to a full
		// array of 20 allocates 40 slots and copies the 20 existing entries.
		if (minCapacity > oldCapacity) {
			Object[] oldData = containers;
			int newCapacity = oldCapacity + CAPACITY;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			containers = new TxnContainer[newCapacity];
			System.arraycopy(oldData, 0, containers, 0, size);
		}
		containers[size++] = container;
		// TxnContainer turns an empty name into "default". If several containers end up named
		// "default", the last one added becomes the default.
		if (container.getName().compareTo("default") == 0)
			this.defaultContainer = container;
	}

	/**
	 * 初始化交易容器信息
	 * 
	 */
	public void init(Recordset list) {
		if (list == null)
			return;
		for (int ii = 0; ii < list.size(); ii++) {
			DataBus data = list.get(ii);
			addContainer(data);
		}
	}
   /**
	 * 增加交易容器信息
	 * 
	 */
	public void addContainer(DataBus container) {
		addContainer(new TxnContainer(container));
	}
	
	/**
	 * 获取交易容器
	 * @param name
	 * @return
	 */
	public TxnContainer getContainer(String name) {
		// A null, empty or "default" name returns defaultContainer, which is null if no default
		// container was added.
		if (name == null || name.length() == 0
				|| name.compareTo("default") == 0)
			return defaultContainer;
		// A linear scan returns the first match, so on duplicate names the earliest one added
		// wins.
		for (int ii = 0; ii < size; ii++) {
			String containerName = containers[ii].getName();
			if (containerName.compareTo(name) == 0)
				return containers[ii];
		}
		return null;
	}

	/**
	 * 获取某个指定下标的交易容器
	 * @param index
	 * @return
	 */
	public TxnContainer getContainer(int index) {
		// There is no check against size. An index from size up to the array length returns null,
		// and a larger index throws ArrayIndexOutOfBoundsException.
		return containers[index];
	}
	
	 /**
     * 获取交易容器信息列表
     * 
     * @return Recordset
     */
    public Recordset getList() {
        // Returns null, not an empty Recordset, when no container is registered.
        if (size == 0) return null;
        Recordset list = new Recordset();
        for (int ii = 0; ii < size; ii++) {
            list.add(containers[ii].getContainer());
        }
        return list;
    }

}
