package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 *  <p>Description:集合列表</p>
 *  
 * 记录集的内部结构为动态的DataBus数组，算法同java.util.ArrayList<br>
 */

public class Recordset implements RandomAccess, Iterator, Cloneable, Serializable {
	/** 序列化版本号 **/
	private static final long serialVersionUID = 200511110101002002L; 
	/** 每次增加的记录数量 */
	private static final int CAPACITY = 20;
	/** 当前节点的索引，作为Iterator接口使用 */
	private int pos = 0;
	/** 当前记录集中有效数据的数量 */
	private int size = 0;
	/** 实际的数据空间，等同于一个数据项列表 */
	private transient DataBus elements[] = null;

	/**
	 * 初始化数据空间，一般作为输入/输出的缓存数据<br>
	 * 初始的elements[]可以放入20个DataBus对象
	 */
	public Recordset() {
		// Initial capacity is 20; growth adds 20 at a time, see ensureCapacity.
		elements = new DataBus[CAPACITY];
	}

	/**
	 * 返回该列表对象中包含的元素数
	 * 
	 * @return int
	 */
	public int size() {
		return size;
	}

	/**
	 * 判断该列表对象中是不是包含元素，即判断size()是否为0；
	 * 
	 * @return boolean 如果size()为0，则返回true，否则返回false;
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * 把列表里面放入的DataBus对象作为数组返回
	 * 
	 * @return DataBus[] 返回数组对象
	 */
	public DataBus[] toArray() {
		DataBus[] result = new DataBus[size];
		System.arraycopy(elements, 0, result, 0, size);
		return result;
	}

	/**
	 * 
	 * Returns an array containing all of the elements in this list in the
	 * correct order. If the list fits in the specified array, it is returned
	 * therein. Otherwise, a new DataBus array is allocated with the size of
	 * this list.
	 * 
	 * If the list fits in the specified array with room to spare (i.e., the
	 * array has more elements than the list), the element in the array
	 * immediately following the end of the collection is set to null. This is
	 * useful in determining the length of the list only if the caller knows
	 * that the list does not contain any null elements.
	 * 
	 * @param a
	 *            the array into which the elements of the list are to be
	 *            stored, if it is big enough; otherwise, a new array is
	 *            allocated for this purpose.
	 * @return an array containing the elements of the list.
	 * @throws NullPointerException
	 *             - if the specified array is null.
	 */
	public DataBus[] toArray(DataBus[] a) {
		// A caller array shorter than size is replaced, so always use the returned array rather
		// than the argument.
		if (a.length < size)
			a = (DataBus[]) Array.newInstance(DataBus.class, size);
		System.arraycopy(elements, 0, a, 0, size);
		// The slot right after the last element is nulled as an end marker, e.g. size 3 in a
		// length 5 array sets a[3] to null.
		if (a.length > size)
			a[size] = null;
		return a;
	}

	/**
	 * 判断DataBus对象是否存在于List中
	 * 
	 * @param elem
	 *            DataBus- 要在List中比对的数据节点的对象
	 * @return boolean true存在，false不存在
	 */
	public boolean contains(DataBus elem) {
		return indexOf(elem) >= 0;
	}

	/**
	 * 找出数据节点的行号
	 * 
	 * @param elem
	 *            DataBus - 要查找的数据节点对象
	 * @return int 返回数据节点的序号
	 */
	public int indexOf(DataBus elem) {
		if (elem == null) {
			for (int i = 0; i < this.size; i++)
				if (elements[i] == null)
					return i;
		} else {
			for (int i = 0; i < this.size; i++)
				if (elem.equals(elements[i]))
					return i;
		}
		return -1;
	}

	/**
	 * 返回指定数据 节点的最后一个出现的位置（序号），如果列表不包含此元素，则返回-1；
	 * 
	 * @param elem
	 *            DataBus 要查找的元素
	 * @return int 返回该数据节点的顺序值
	 */
	public int lastIndexOf(DataBus elem) {
		if (elem == null) {
			for (int i = size - 1; i >= 0; i--)
				if (elements[i] == null)
					return i;
		} else {
			for (int i = size - 1; i >= 0; i--)
				if (elem.equals(elements[i]))
					return i;
		}
		return -1;
	}

	/**
	 * 得到List中对应顺序值的数据节点的内容
	 * 
	 * @param index
	 *            int指定的数据节点的顺序值
	 * @return DataBus 数据节点
	 */
	public DataBus get(int index) {
		// Only the upper bound is checked; a negative index reaches the array and throws
		// ArrayIndexOutOfBoundsException instead.
		RangeCheck(index);
		return elements[index];
	}

	/**
	 * 用指定元素替换列表中指定位置的元素,并返回原有元素值，当记录超界时一般显示错误信息
	 * 
	 * @param index
	 *            要替换的位置(顺序值)
	 * @param element
	 *            数据对象DataBus
	 * @return DataBus 被替换的数据项的内容
	 */
	public DataBus set(int index, DataBus element) {
		RangeCheck(index);
		DataBus oldValue = elements[index];
		elements[index] = element;
		return oldValue;
	}

	/**
	 * 将某一数据项DataBus的数据内容添加到列表的尾部
	 * 
	 * @param record
	 *            DataBus 数据项
	 * @return boolean 处理结果
	 */
	public boolean add(DataBus record) {
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}

	/**
	 * 将DataBus[]数组的内容添加到列表的尾部
	 * 
	 * @param record
	 *            DataBus[] 数据项对象数组
	 * @return boolean 处理结果
	 */
	public boolean add(DataBus[] record) {
		int num = record.length;
		ensureCapacity(size + num);
		// A null array throws NullPointerException before any change; an empty one leaves the list
		// unchanged and returns false.
		System.arraycopy(record, 0, elements, size, num);
		size += num;

		return (num != 0);
	}

	/**
	 * 将指定的元素插入列表的指定位置，该位置原有元素和超过此位置的其余元素（如果有）向右移动。如果报index小于零或index 会大于该列表大小，一般显示错误信息
	 * 
	 * @param index
	 *            插入位置的顺序值
	 * @param record
	 *            要增加的数据项DataBus
	 */
	public void add(int index, DataBus record) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("记录越界，记录数量["
					+ String.valueOf(this.size) + "]，增加的记录编号："
					+ String.valueOf(index));

		ensureCapacity(size + 1);
		// Shifts the tail right by one; index equal to size moves nothing and appends.
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = record;
		size++;
	}

	/**
	 * 删除指定序号的data项，删除的data及以后各项上移(向小的序号)
	 * 
	 * @param index
	 *            欲删除的序号
	 * @return DataBus 被删除序号的存储对象
	 */
	public DataBus remove(int index) {
		RangeCheck(index);
		DataBus oldValue = elements[index];

		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		// Clearing the vacated slot drops the reference so the removed record can be garbage
		// collected.
		elements[--size] = null; // 清空最后一个对象

		return oldValue;
	}

	/**
	 * 删除第一条与指定对象相同的数据记录，记录为null或找不到时不做处理
	 * 
	 * @param record
	 *            DataBus 要删除的对象
	 */
	public void remove(DataBus record) {
		if (record == null)
			return;
		for (int ii = 0; ii < size; ii++) {
			if (record.equals(elements[ii])) {
				remove(ii);
				break;
			}
		}
	}

	/**
	 * 删除List中 指定范围 的元素,不推荐用
	 * 
	 * @param fromIndex
	 *            int开始行号
	 * @param toIndex
	 *            int结束行号
	 */
	protected void removeRange(int fromIndex, int toIndex) {
		// No bounds checks here; callers must pass 0 <= fromIndex <= toIndex <= size.
		int numMoved = size - toIndex;
		System.arraycopy(elements, toIndex, elements, fromIndex, numMoved);

		// Remove null as the elements from end
		int newSize = size - (toIndex - fromIndex);
		while (size != newSize)
			elements[--size] = null;
	}

	/**
	 * 对列表的容量进行调整，以适应当前列表的实际长度
	 */
	public void trimToSize() {
		int oldCapacity = elements.length;
		if (size < oldCapacity) {
			Object oldData[] = elements;
			elements = new DataBus[size];
			System.arraycopy(oldData, 0, elements, 0, size);
		}
	}

	/**
	 * 清除List<DataBus> 收集类别中的所有内容
	 */
	public void clear() {
		for (int i = 0; i < size; i++)
			elements[i] = null;
		size = 0;
	}

	/** 检查访问的index是否越界 */
	protected void RangeCheck(int index) {
		// Negative indexes are not rejected here.
		if (index >= size)
			throw new IndexOutOfBoundsException("记录越界，记录数量["
					+ String.valueOf(this.size) + "]，取记录的编号："
					+ String.valueOf(index));
	}

	/** 检测动态内存容量是否需要扩展，否则就新建新的较大空间 */
	protected void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			DataBus oldData[] = elements;
			// Growth is linear, not doubled: capacity 20 becomes 40, then 60, unless a bulk add
			// needs more.
			int newCapacity = (oldCapacity + CAPACITY);
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			elements = new DataBus[newCapacity];
			System.arraycopy(oldData, 0, elements, 0, this.size);
		}
	}

	/** 创建一个这个List收集类别中各个DataBus的复本 */
	public Object clone() {
		try {
			Recordset v = (Recordset) super.clone();
			// Each record is cloned, so the copy shares no DataBus with this list; a null element
			// throws NullPointerException. The pos cursor is copied as is.
			v.elements = new DataBus[size];
			for (int ii = 0; ii < size; ii++) {
				v.elements[ii] = (DataBus) elements[ii].clone();
			}
			return v;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	/**
	 * SAVE THE STATE OF THE RECORDSET INSTANCE TO A STREAM
	 * 
	 * @param s
	 *            java.io.ObjectOutputStream
	 */
	private void writeObject(ObjectOutputStream s)
			throws IOException {
		s.defaultWriteObject();
		// The capacity, not the size, is written, so the reader rebuilds an array of the same
		// length; only the first size elements follow.
		s.writeInt(elements.length);
		for (int i = 0; i < size; i++) {
			s.writeObject(elements[i]);
		}
	}

	/**
	 * RECONSTITUTE THE RECORDSET INSTANCE FROM A STREAM (THAT IS DESERIALIZE IT)
	 * 
	 * @param s
	 *            java.io.ObjectInputStream
	 */
	private void readObject(ObjectInputStream s)
			throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		int arrayLength = s.readInt();
		elements = new DataBus[arrayLength];
		// size was restored by defaultReadObject before this loop, so it matches the number of
		// records written.
		for (int i = 0; i < size; i++) {
			elements[i] = (DataBus) s.readObject();
		}
	}

	/**
	 * 查找并返回 指定内容 的Data Item(数据节点内容),比对的过程不考虑记录中数据的类别，转换成字符串后 比较内容是否相同
	 * 
	 * @param keyName
	 *            String
	 * @param keyValue
	 *            String
	 * @return DataBus
	 */
	public DataBus get(String keyName, String keyValue) throws TxnException {
		if (keyValue == null) {
			throw new TxnDataException("100104:关键字内容为空", "查询记录的关键字内容为空");
		}

		for (int ii = 0; ii < size; ii++) {
			// A null element in the list throws NullPointerException during any key search.
			String value = elements[ii].getValue(keyName);
			if (value != null && value.compareTo(keyValue) == 0) {
				return elements[ii];
			}
		}
		throw new TxnDataException("100103:数据项不存在", "没有找到记录[" + keyName
				+ "][" + keyValue + "]的内容");
	}

	/**
	 * 提取选定内容的Data Item(数据节点内容),并作为Recordset返回,比对的过程不考虑记录中数据的类别，转换成字符串后 比较内容是否相同
	 * 
	 * @param keyName
	 *            String
	 * @param keyValue
	 *            String
	 * @return Recordset
	 */
	public Recordset filter(String keyName, String keyValue)
			throws TxnException {
		if (keyValue == null) {
			throw new TxnDataException("100104:关键字内容为空", "查询记录的关键字内容为空");
		}

		Recordset result = new Recordset();
		for (int ii = 0; ii < size; ii++) {
			String value = elements[ii].getValue(keyName);
			if (value != null && value.compareTo(keyValue) == 0) {
				result.add(elements[ii]);
			}
		}
		return result;
	}

	/**
	 * 查找并返回 指定内容 的Data Item(数据节点内容)对应行号,比对的过程不考虑记录中数据的类别，转换成字符串后 比较内容是否相同
	 * 
	 * @param keyName
	 *            String
	 * @param keyValue
	 *            String
	 * @return int Data Item(数据节点内容)对应的行号
	 */
	public int indexOf(String keyName, String keyValue) throws TxnException {
		if (keyValue == null) {
			throw new TxnDataException("100104:关键字内容为空", "查询记录的关键字内容为空");
		}
		for (int ii = 0; ii < size; ii++) {
			String value = elements[ii].getValue(keyName);
			if (value != null && value.compareTo(keyValue) == 0) {
				return ii;
			}
		}
		throw new TxnDataException("100103:数据项不存在", "没有找到记录[" + keyName
				+ "][" + keyValue + "]的内容");
	}

	
	/**
	 * 查找指定<b>数据节点</b>，数据总线和其下属各级数据项集合的明细数据中找指定关键字的数据项<br>
	 * <b>只在指定数据节点中进行递归查找，其他数据节点不考虑</b>
	 * @param nodeName String    节点的名称
	 * @param keyName String     属性名
	 * @param keyValue String    属性的值
	 * @return Recordset         查找到的集合
	 */
	public Recordset get(String nodeName, String keyName, String keyValue) {
		DataBus node = null;
		Recordset rst = null;
		for (int ii = 0; ii < this.size; ii++) {
			node = this.elements[ii];
			String value = node.getValue(keyName);
			// A null keyValue throws NullPointerException here, unlike the other key searches that
			// raise TxnDataException.
			if (value != null && value.compareTo(keyValue) == 0) { // 找到
				rst = new Recordset();
				rst.add(node);
				return rst;
			}
			try {
				Recordset set = node.getRecordset(nodeName);
				// On a nested hit the parent is appended after the child's result, so the returned
				// set lists the match first and its ancestors outward.
				rst = set.get(nodeName, keyName, keyValue);
				if (rst != null) {
					rst.add(node);
					return rst;
				}
			} catch (TxnException e) {
			}
		}
		return null;
	}
	
	/**
	 * 使Recordset对象可以当做DataBus对象使用
	 * 取得列表中第一条记录的name属性的值
	 * @param name 属性名
	 * @return 第一条记录的属性值，列表为空时返回null
	 */
	public Object get(String name) {
		if(this.size==0) return null;
		return elements[0].getProperty(name);
	}

	/**
	 * @throws NoSuchElementException
	 * @see java.util.Iterator#next()
	 */
	public Object next() {
		if (pos < size)
			return elements[pos++];
		throw new NoSuchElementException("下标越界: " + pos + " / " + size);
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		// Returning false resets the cursor to 0, so a full hasNext()/next() loop can be repeated;
		// stopping early leaves pos mid-list.
		if (pos < size)
			return true;
		pos = 0;
		return false;
	}

	/**
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		// Removes the element last returned by next() and steps the cursor back onto its successor.
		if (pos > 0 && pos <= size) {
			remove(--pos);
			return;
		}
		throw new NoSuchElementException("下标越界: " + pos + " / " + size);
	}

	/**
	 * 按照指定属性内容 对列表内容进行排序操作，按字符串顺序比较
	 * 
	 * @param columnName
	 *            String 按列排序的列名，列名后加空格和desc时按降序排列，否则按升序排列
	 */
	public void sort(String columnName) {
		// aux starts as a copy of elements because the merge sort uses the two arrays alternately
		// as source and target.
		DataBus[] aux = new DataBus[size];
		System.arraycopy(elements, 0, aux, 0, size);
		boolean asc=true;
		columnName=columnName.trim();
		int ptr=columnName.indexOf(' ');
		// "name desc" sorts descending; any other suffix, such as "asc", sorts ascending. A name
		// with no space is always ascending.
		if(ptr>0){
			String t = columnName.substring(ptr+1).trim();
			if(t.compareTo("desc")==0) asc=false;
			columnName=columnName.substring(0,ptr);
		}

		if(asc)
			mergeSort_asc(aux, elements, 0, size, 0, columnName);
		else
			mergeSort_desc(aux, elements, 0, size, 0, columnName);
	}

	private void mergeSort_asc(DataBus[] src, DataBus[] dest, int low,
			int high, int off, String columnName) {
		// Below seven elements insertion sort is used directly on dest.
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low && compare(dest[j - 1], dest[j], columnName) > 0; j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int destLow = low;
		int destHigh = high;
		low += off;
		high += off;
		// off maps dest positions to src positions; it is 0 at the top call, so both arrays share
		// indexing.
		int mid = (low + high) >> 1;
		mergeSort_asc(dest, src, low, mid, -off, columnName);
		mergeSort_asc(dest, src, mid, high, -off, columnName);

		// If list is already sorted, just copy from src to dest. This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (compare(src[mid - 1], src[mid], columnName) <= 0) {
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		int p = low;
		int q = mid;

		for (int i = destLow; i < destHigh; i++) {
			// Strict > keeps the left element on ties, making the sort stable.
			if (q < high && (p >= mid || compare(src[p], src[q], columnName) > 0)) {
				dest[i] = src[q++];
			} else {
				dest[i] = src[p++];
			}
		}
	}

	private void mergeSort_desc(DataBus[] src, DataBus[] dest, int low,
			int high, int off, String columnName) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low && compare(dest[j - 1], dest[j], columnName) < 0; j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int destLow = low;
		int destHigh = high;
		low += off;
		high += off;
		int mid = (low + high) >> 1;
		mergeSort_desc(dest, src, low, mid, -off, columnName);
		mergeSort_desc(dest, src, mid, high, -off, columnName);

		// If list is already sorted, just copy from src to dest. This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (compare(src[mid - 1], src[mid], columnName) >= 0) {
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		int p = low;
		int q = mid;

		for (int i = destLow; i < destHigh; i++) {
			// Strict < keeps the left element on ties, so descending order is also stable.
			if (q < high && (p >= mid || compare(src[p], src[q], columnName) < 0)) {
				dest[i] = src[q++];
			} else {
				dest[i] = src[p++];
			}
		}
	}

	/**
	 * SWAPS X[A] WITH X[B].
	 */
	private void swap(Object x[], int a, int b) {
		Object t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	protected int compare(DataBus e1, DataBus e2, String columnName) {
		String v1 = e1.getValue(columnName);
		String v2 = e2.getValue(columnName);
		// A missing value sorts before any present value, so it comes first ascending and last
		// descending.
		if (v1 == null) {
			if (v2 == null)
				return 0;
			else
				return -1;
		} else {
			if (v2 == null)
				return 1;
		}

		return v1.compareTo(v2);
	}

	private static final int INSERTIONSORT_THRESHOLD = 7;
}
