/*
 * Keeps an ordered, growable list of name/value pairs in the elements array and size count it
 * inherits, with index-based get, set, insert and remove plus lookup by name. Each append path
 * calls ensureCapacity before writing at position size and then advances size. Removals shift the
 * tail left and null the freed last slot. setParamValue and getParamValue scan from index 0 by
 * exact name comparison, so the first entry with a given name wins, and setParamValue appends a
 * new pair when no name matches.
 */
package cn.rensaza.common.component.array;

import java.lang.reflect.Array;

/**
 * <p>Title: 参数数组</p>
 */
public class ParamArray extends ArrayBase{
	
	private static final long serialVersionUID = 200511110101002003L;

	/**
	 * 构造函数
	 */
	public ParamArray() {
		super();
	}
	
	/**
	 * 返回记录数组
	 */
	public ParamValue[] toArray() {
		ParamValue[] result = new ParamValue[size];
		// Only the first size slots are copied, so spare capacity in elements never appears in the
		// result.
		System.arraycopy(elements,0,result,0,size);
		return result;
	}
	
	/**
	 * 返回记录数组
	 */
	public ParamValue[] toArray(ParamValue a[]) {
		// A too-short array is replaced by a new one of exactly size. A longer one gets a null
		// right after the last record: with size 2 and length 4, a[2] becomes null and a[3] is
		// left as it was.
		if (a.length < size)
			a = (ParamValue[])Array.newInstance(ParamValue.class, size);
		System.arraycopy(elements, 0, a, 0, size);
		if (a.length > size)
			a[size] = null;
		return a;
	}
	
	/**
	 * 返回指定位置的记录
	 */
	public ParamValue get(int index) {
		RangeCheck(index);

		return (ParamValue)elements[index];
	}
	
	/**
	 * 设置指定位置的记录
	 */
	public ParamValue set(int index, ParamValue element) {
		RangeCheck(index);

		ParamValue oldValue = (ParamValue)elements[index];
		elements[index] = element;
		return oldValue;
	}
	
	/**
	 * 增加记录到记录数组末尾
	 */
	public boolean add(ParamValue record) {
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}
	
	/**
	 * 增加记录到记录数组末尾
	 */
	public boolean add(String name,String value) {
		ensureCapacity(size + 1);
		elements[size++] = new ParamValue(name,value);
		return true;
	}
	
	/**
	 * 将一个记录数组增加到记录数组末尾
	 */
	public boolean add(ParamValue[] record) {
		// Returns false only when the given array was empty, meaning nothing was appended.
		int num = record.length;
		ensureCapacity(size + num);

		System.arraycopy(record, 0, elements, size, num);
		size += num;
		return num != 0;
	}
	
	/**
	 * 将一个记录数组增加到记录数组末尾
	 */
	public boolean add(ParamArray set) {
		int num = set.size;
		ensureCapacity(size + num);

		// Reads the other array's backing storage directly, up to its size, so both arrays then
		// hold the same ParamValue objects.
		System.arraycopy(set.elements, 0, elements, size, num);
		size += num;
		return num != 0;
	}
	
	  /**
     * Inserts the specified element at the specified position in this
     * array. Shifts the element currently at that position (if any) and
     * any subsequent elements to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted.
	 * @param record ParamValue类型的记录
     */
    public void add(int index, ParamValue record) {
	// An index equal to size is accepted and appends at the end.
	if (index > size || index < 0)
	    throw new IndexOutOfBoundsException("记录越界，记录数量[" + size + "]，增加的记录编号："+index);

	ensureCapacity(size+1);
	// Moves the size-index trailing records one slot right. With size 3 and index 1, slots 1 and 2
	// move to 2 and 3.
	System.arraycopy(elements, index, elements, index + 1,
			 size - index);
	elements[index] = record;
	size++;
    }
	
	/**
	 * 从数组中删除指定位置上的记录
	 */
	public ParamValue remove(int index) {
		RangeCheck(index);
		ParamValue oldValue = (ParamValue)elements[index];
		// Counts the records after index: with size 5 and index 1, three records shift left by
		// one.
		int numMoved = size - index - 1;
		if (numMoved > 0)
	    	System.arraycopy(elements, index+1, elements, index,
			     numMoved);
		elements[--size] = null; 	// Let gc do its work	
		return oldValue;
	}
	
	/**
	 * 删除指定的元素
	 */
	public void remove(ParamValue record) {
		if(record == null) return;
		for(int ii=0; ii < size; ii++) {
			// ParamValue.equals compares both name and value with compareTo, so both objects need
			// non-null names and values. Only the first match is removed.
			if(elements[ii] != null && record.equals((ParamValue)elements[ii])) {
				remove(ii);
				break;
			}
		}
	}
	
	
	
	/**
	 * 设置参数
	 */
	public void setParamValue(String name,String value) {
		if(name == null) return;
		
		for(int ii=0; ii < size; ii++) {
			ParamValue item = (ParamValue) elements[ii];
			// Each entry below size is expected to be non-null with a non-null name, since
			// compareTo is called on it.
			if(name.compareTo(item.getName()) == 0) {
				item.setValue(value);
				return;
			}
		}
		add(new ParamValue(name,value));
	}
	
	/**
	 * 取得指定参数的值
	 */
	public String getParamValue(String name) {
		if(name == null) return null;
		
		for(int ii=0; ii < size; ii++) {
			ParamValue item = (ParamValue) elements[ii];
			if(name.compareTo(item.getName()) == 0) {
				return item.getValue();
			}
		}
		return null;
	}
	
	/**
	 * 取得指定参数的值
	 */
	public String getParamValue(String name, String defaultValue) {
		String value = getParamValue(name);
		// An empty stored value is treated like a missing one, so the default is returned in both
		// cases.
		if(value == null || value.length() == 0)
			value = defaultValue;
		return value;
	}
}
