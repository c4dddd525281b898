/*
 * Adds sorting and binary search by string key on top of ArrayBase. Subclasses define how two
 * elements compare and how an element compares to a key, and binarySearch only gives correct
 * answers after sort has ordered elements consistently with both comparisons.
 */
package cn.rensaza.common.component.array;

import java.util.Arrays;
import java.util.Comparator;

/**
 * <p>Description: 可排序的动态数组，排序后可按关键字二分检索</p>
 */
public abstract class SortArrayBase extends ArrayBase {
	
	private static final long serialVersionUID = 200511110101002004L;
	
	/**
	 * 比较两个记录的大小
	 */
	protected abstract int compare(Object e1, Object e2);
	
	/**
	 * 比较记录与关键字的大小
	 */
	protected abstract int compare(Object e1, String key);
	
	/**
	 * 按compare(Object,Object)排序，相同的记录保持原有顺序
	 */
	public void sort() {
		// Sorts only the used range 0..size, leaving spare capacity untouched.
		Arrays.sort(elements, 0, size, new Comparator() {
			public int compare(Object e1, Object e2) {
				return SortArrayBase.this.compare(e1, e2);
			}
		});
	}
	
	/**
	 * 二分检索关键字，需要先排序
	 * @return 记录编号，没有找到时返回负数
	 */
	public int binarySearch(String key) {
		int low = 0;
		int high = size - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int cmp = compare(elements[mid], key);
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid;
		}
		// Not found returns -(insertion point + 1), so an empty array gives -1, and a key above
		// all of 3 elements gives -4.
		return -(low + 1);
	}
}
