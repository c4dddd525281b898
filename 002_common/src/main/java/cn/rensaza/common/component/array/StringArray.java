package cn.rensaza.common.component.array;

import java.lang.reflect.Array;

/**
 * <p>Title: 字符串数组</p>
 */
public class StringArray extends ArrayBase{
	
	private static final long serialVersionUID = 200511110101002002L;
	
	/**
	 * 构造函数
	 */
	public StringArray() {
		super();
	}
	
	/**
	 * 返回记录数组
	 */
	public String[] toArray() {
		String[] result = new String[size];
		System.arraycopy(elements,0,result,0,size);
		return result;
	}
	
	/**
	 * 返回记录数组
	 */
	public String[] toArray(String a[]) {
		// When the caller's array is too short a new one of exactly size is built; otherwise the
		// caller's array is filled and returned.
		if (a.length < size)
			a = (String[])Array.newInstance(String.class, size);
		System.arraycopy(elements, 0, a, 0, size);
		// A null is written just past the last string so a caller reusing a longer array can find
		// where the data ends.
		if (a.length > size)
			a[size] = null;
		return a;
	}
	
	/**
	 * 返回指定位置的记录
	 */
	public String get(int index) {
		RangeCheck(index);

		return (String)elements[index];
	}
	
	/**
	 * 设置指定位置的记录
	 */
	public String set(int index, String element) {
		RangeCheck(index);

		String oldValue = (String)elements[index];
		elements[index] = element;
		return oldValue;
	}
	
	/**
	 * 增加记录到记录数组末尾
	 */
	public boolean add(String record) {
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}
	
	
	/**
	 * 将一个记录数组增加到记录数组末尾
	 */
	public boolean add(String[] record) {
		int num = record.length;
		ensureCapacity(size + num);

		System.arraycopy(record, 0, elements, size, num);
		size += num;
		return num != 0;
	}
	
	/**
	 * 将一个记录数组增加到记录数组末尾
	 */
	public boolean add(StringArray set) {
		// Reads set.size before growing, so adding an array to itself copies its original strings
		// once.
		int num = set.size;
		ensureCapacity(size + num);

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
	 * @param record String类型的记录
     */
    public void add(int index, String record) {
		// index may equal size, which appends at the end.
		if (index > size || index < 0)
	    	throw new IndexOutOfBoundsException("记录越界，记录数量[" + size + "]，增加的记录编号："+index);
	
		ensureCapacity(size+1);
		System.arraycopy(elements, index, elements, index + 1,
				 size - index);
		elements[index] = record;
		size++;
    }
	
	/**
	 * 从数组中删除指定位置上的记录
	 */
	public String remove(int index) {
		RangeCheck(index);
	
		String oldValue = (String)elements[index];
	
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index+1, elements, index, numMoved);
		elements[--size] = null; 	// Let gc do its work	
		return oldValue;
	}
	
	/**
	 * 删除指定的元素
	 */
	public void remove(String record) {
		if(record == null) return;
		for(int ii=0; ii < size; ii++) {
			// Only the first equal string is removed.
			if(record.equals(elements[ii])) {
				remove(ii);
				break;
			}
		}
	}
	
	/**
	 * 分割
	 */
	public void split(String src, String regex) {
		// Null or empty input adds nothing. Each piece is trimmed, for example "a, b" split on ","
		// gives "a" and "b".
		if(src == null || src.length() == 0)
			return;
		
		String[] list = src.split(regex);
		for(int ii=0; ii < list.length; ii++) {
			list[ii] = list[ii].trim();
		}
		
		add(list);	
	}
	
	/**
	 * 合并
	 */
	public String meger(String delim) {
		// An empty array yields null, not an empty string. With records a, b, c and delimiter ","
		// the result is "a,b,c".
		if(size == 0) return null;
		StringBuffer result = new StringBuffer();
		Object[] list = elements;
		result.append(list[0]);
		for(int ii=1; ii < size; ii++) {
			result.append(delim);
			result.append(list[ii]);
		}
		return result.toString();
	}
}
