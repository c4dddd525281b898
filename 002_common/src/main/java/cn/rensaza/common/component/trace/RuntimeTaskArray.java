package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.array.ArrayBase;

import java.lang.reflect.Array;

/**
 * 此类用于存放交易跟踪数据
 */
public class RuntimeTaskArray extends ArrayBase {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 200611110101002002L;

	/** 构造器
	 */
	public RuntimeTaskArray() {
		super();
	}

	/** 返回交易跟踪对象数组
	 * @return 交易跟踪对象数组
	 */
	public RuntimeTaskData[] toArray() {
		RuntimeTaskData[] result = new RuntimeTaskData[size];
		// The copy holds exactly size entries, so unused capacity is never exposed.
		System.arraycopy(elements, 0, result, 0, size);
		return result;
	}

	/** 返回交易跟踪对象数组
	 * @param a 对象数组
	 * @return RuntimeTaskData 交易跟踪对象数组
	 */
	public RuntimeTaskData[] toArray(RuntimeTaskData[] a) {
		if (a.length < size) {
			a = (RuntimeTaskData[]) Array.newInstance(RuntimeTaskData.class, size);
		}
        System.arraycopy(elements, 0, a, 0, size);
        // Sets the slot right after the data to null when the caller's array is larger, the same
        // convention java.util.List.toArray uses.
        if (a.length > size) {
        	a[size] = null;
        }
        return a;
	}

	/** 返回交易跟踪对象
	 * @param index 记录号
	 * @return RuntimeTaskData 交易跟踪对象
	 */
	public RuntimeTaskData get(int index) {
		RangeCheck(index);
		return (RuntimeTaskData) elements[index];
	}

	/** 返回最后一个交易跟踪对象，没有时返回null
	 * @return RuntimeTaskData 交易跟踪对象
	 */
	public RuntimeTaskData getLastTask() {
		try {
			// With an empty array, size - 1 is -1; the resulting exception is caught and null is
			// returned instead.
			return (RuntimeTaskData) elements[size - 1];
		} catch(Throwable e) {
			return null;
		}
	}

	/** 设置交易跟踪对象
	 * @param index 记录号
	 * @param element 交易跟踪对象
	 * @return 原来的交易跟踪对象
	 */
	public RuntimeTaskData set(int index, RuntimeTaskData element) {
		RangeCheck(index);
		RuntimeTaskData oldValue = (RuntimeTaskData) elements[index];
		elements[index] = element;
		return oldValue;
	}

	/** 增加交易跟踪对象
	 * @param record 交易跟踪对象
	 * @return boolean
	 */
	public boolean add(RuntimeTaskData record) {
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}

	/** 增加交易跟踪对象 
	 * @param index 记录号
	 * @param record 交易跟踪对象
	 */
	public void add(int index, RuntimeTaskData record) {
		if (index > size || index < 0) {
			throw new IndexOutOfBoundsException(
				"记录越界，记录数量["
					+ String.valueOf(size)
					+ "]，增加的记录编号："
					+ String.valueOf(index));
		}
		// Capacity is grown before the shift so the copy by one place has room.
		ensureCapacity(size + 1);
		System.arraycopy(
			elements,
			index,
			elements,
			index + 1,
			size - index);
		elements[index] = record;
		size++;
	}

	/** 删除交易跟踪对象
	 * @param index 记录号
	 * @return 被删除的交易跟踪对象
	 */
	public RuntimeTaskData remove(int index) {
		RangeCheck(index);
		RuntimeTaskData oldValue = (RuntimeTaskData) elements[index];
		// The number of entries after index that have to move left by one; it is 0 when the last
		// entry is removed.
		int numMoved = size - index - 1;
		if (numMoved > 0) {
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		}
		// Clears the freed last slot so the removed object is no longer referenced.
		elements[--size] = null;
		return oldValue;
	}

}
