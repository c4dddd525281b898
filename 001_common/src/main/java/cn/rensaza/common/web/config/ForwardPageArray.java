package cn.rensaza.common.web.config;

import cn.rensaza.common.component.array.ArrayBase;

import java.lang.reflect.Array;

/**
 * ForwardPage的可变长数组。
 */

public class ForwardPageArray extends ArrayBase {
	private static final long serialVersionUID = 200511110101002003L;

	/**
	 * 构造ForwardPageArray对象
	 */
	public ForwardPageArray() {
	}

	/**
	 * 将ForwardPageArray对象输出为ForwardPage数组
	 */
	public ForwardPage[] toArray() {
		ForwardPage[] result = new ForwardPage[size];
		System.arraycopy(elements, 0, result, 0, size);
		return result;
	} // End of toArray()

	/**
	 * 将ForwardPageArray对象输出为ForwardPage数组
	 */
	public ForwardPage[] toArray(ForwardPage[] a) {
		// A new array is created only when the supplied one is too small. If it is larger, the
		// slot after the last element is set to null as an end marker.
		if (a.length < size)
			a = (ForwardPage[]) Array.newInstance(
					ForwardPage.class,
					size);
		System.arraycopy(elements, 0, a, 0, size);
		if (a.length > size) {
			a[size] = null;
		}
		return a;
	} // End of toArray(ForwardPage[])

	/**
	 * 取一个ForwardPage对象
	 * 
	 * @param index
	 *            要取出的对象所在的位置
	 * @return ForwardPage对象
	 */
	public ForwardPage get(int index) {
		RangeCheck(index);
		return (ForwardPage) elements[index];
	} // End of get(int)

	/**
	 * 设置一个ForwardPage对象
	 * 
	 * @param index
	 *            要设置对象所在的位置
	 * @param element
	 *            设置一个新的ForwardPage对象
	 * @return ForwardPage对象，但是未设置前的
	 */
	public ForwardPage set(int index, ForwardPage element) {
		RangeCheck(index);

		ForwardPage oldValue = (ForwardPage) elements[index];
		elements[index] = element;
		return oldValue;
	} // End of set(int, ForwardPage)

	/**
	 * 往数组中增加一个ForwardPage对象，错误码越长的越靠前
	 * 
	 * @param record
	 *            要增加的ForwardPage对象
	 * @return 总是true
	 */
	public boolean add(ForwardPage record) {
		// Entries stay sorted by descending errCode length, and a new entry goes after existing
		// ones of the same length. This makes get(String) match the longest prefix first; for
		// example, "1004" is tried before "10".
		ensureCapacity(size + 1);
		String errCode = record.getErrCode();
		int index = 0;
		for (index = 0; index < size; index++) {
			ForwardPage page = (ForwardPage) elements[index];
			if (page.getErrCode().length() < errCode.length()) {
				break;
			}
		}
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = record;
		size++;
		return true;
	} // End of add(ForwardPage)

	/**
	 * 往数组中增加一组ForwardPage对象
	 * 
	 * @param record
	 *            要增加的ForwardPage对象数组
	 * @return 是false则不成功，否则成功
	 */
	public boolean add(ForwardPage[] record) {
		// Unlike add(ForwardPage), this appends without sorting, which can break the length order
		// that prefix lookup depends on. It returns false for an empty array.
		int num = record.length;
		ensureCapacity(size + num);
		System.arraycopy(record, 0, elements, size, num);
		size += num;
		return num != 0;
	} // End of add(ForwardPage[])

	/**
	 * 往数组中增加另一个数组中的ForwardPage对象
	 * 
	 * @param set
	 *            要增加的ForwardPageArray对象
	 * @return 是false则不成功，否则成功
	 */
	public boolean add(ForwardPageArray set) {
		// This also appends unsorted. It returns false when the other array is empty.
		int num = set.size;
		ensureCapacity(size + num);
		System.arraycopy(set.elements, 0, elements, size, num);
		size += num;
		return num != 0;
	} // End of add(ForwardPageArray)

	/**
	 * 将一个ForwardPage对象加到ForwardPageArray对象中去
	 * 
	 * @param index
	 *            要增加的ForwardPage位置
	 * @param record
	 *            要增加的ForwardPage
	 */
	public void add(int index, ForwardPage record) {
		// An index equal to size is allowed and means append. This insert bypasses the errCode
		// ordering.
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException(
					new StringBuffer().append("记录越界，记录数量[").append(String.valueOf(size)).append("]，增加的记录编号：").append(String.valueOf(index))
							.toString());

		ensureCapacity(size + 1);
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = record;
		size++;
	} // End of add(int, ForwardPage)

	/**
	 * 将一个位置的对象移出掉
	 * 
	 * @param index
	 *            要移出掉的ForwardPage位置
	 * @return 被移出的ForwardPage
	 */
	public ForwardPage remove(int index) {
		RangeCheck(index);

		ForwardPage oldValue = (ForwardPage) elements[index];
		int numMoved = size - index - 1;
		if (numMoved > 0) {
			System.arraycopy(elements, index + 1, elements, index, numMoved);
		}
		elements[--size] = null; // Let gc do its work
		return oldValue;
	} // End of remove(int)

	/**
	 * 将一个对象移出掉
	 * 
	 * @param record
	 *            要移出掉的ForwardPage
	 */
	public void remove(ForwardPage record) {
		if (record == null) {
			return;
		}
		// Only the first equal element is removed. Equality is ForwardPage's equals, which is
		// identity unless overridden.
		for (int i = 0; i < size; i++) {
			if (record.equals(elements[i])) {
				remove(i);
				break;
			}
		}
	} // End of remove(ForwardPage)

	/**
	 * 根据错误码取ForwardPage对象
	 * 
	 * @param errCode
	 *            查找指定的错误码的页面
	 * @return ForwardPage对象
	 */
	public ForwardPage get(String errCode) {
		// This is a prefix match, not an exact match: the first stored code that begins errCode
		// wins. Because entries are kept longest first, the most specific code matches.
		for (int i = 0; i < size; i++) {
			ForwardPage page = (ForwardPage) elements[i];
			String code = page.getErrCode();
			if (errCode.startsWith(code)) {
				return page;
			}
		}
		return null;
	} // End of get(String)


} // End of ForwardPageArray
