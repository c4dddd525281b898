/*
 * Base for growable arrays. It holds an Object[] and a count of used slots, grows in steps of 20,
 * and gives subclasses lookup, an upper-bound check and shallow cloning, so they only add typed
 * access to elements.
 */
package cn.rensaza.common.component.array;

import java.io.Serializable;

/**
 * <p>Description: 动态数组基类，算法同java.util.ArrayList，子类按类型存取elements</p>
 */
public abstract class ArrayBase implements Cloneable, Serializable {
	
	private static final long serialVersionUID = 200511110101002001L;
	
	/** 每次增加的记录数量 */
	private static final int CAPACITY = 20;
	
	/** 实际的数据空间 */
	protected Object[] elements = null;
	
	/** 有效数据的数量 */
	protected int size = 0;
	
	/**
	 * 构造函数
	 */
	public ArrayBase() {
		elements = new Object[CAPACITY];
	}
	
	/**
	 * 返回记录数量
	 */
	public int size() {
		return size;
	}
	
	/**
	 * 判断是否没有记录
	 */
	public boolean isEmpty() {
		return size == 0;
	}
	
	/**
	 * 找出记录的位置，没有时返回-1
	 */
	public int indexOf(Object elem) {
		for (int ii = 0; ii < size; ii++) {
			if (elem == null ? elements[ii] == null : elem.equals(elements[ii]))
				return ii;
		}
		return -1;
	}
	
	/**
	 * 检查记录编号是否越界
	 */
	protected void RangeCheck(int index) {
		// Only the upper bound is checked here, so a negative index is not rejected by this
		// method.
		if (index >= size)
			throw new IndexOutOfBoundsException("记录越界，记录数量[" + size + "]，取记录的编号：" + index);
	}
	
	/**
	 * 检测容量是否需要扩展，需要时新建较大的空间并复制原有记录
	 */
	protected void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			Object oldData[] = elements;
			// Grows by a fixed 20 slots, or straight to minCapacity when that is larger. With 20
			// slots, asking for 25 gives 40 and asking for 70 gives 70.
			int newCapacity = oldCapacity + CAPACITY;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			elements = new Object[newCapacity];
			// Only the first size slots are copied, since slots beyond size hold no records.
			System.arraycopy(oldData, 0, elements, 0, size);
		}
	}
	
	/**
	 * 复制数组，记录本身不复制
	 */
	public Object clone() {
		try {
			ArrayBase v = (ArrayBase) super.clone();
			// The array is copied so the clone can add and remove on its own, but both arrays
			// refer to the same element objects.
			v.elements = (Object[]) elements.clone();
			return v;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
