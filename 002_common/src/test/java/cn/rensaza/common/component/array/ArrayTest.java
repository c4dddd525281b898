/*
 * Tests the array classes of this package: StringArray growth, lookup, split, meger and clone;
 * ParamArray name-keyed values; and sorting and binary search in SortArrayBase through a small
 * string subclass.
 */
package cn.rensaza.common.component.array;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayTest {

	/** 按字符串排序的数组，同DaoColumnArray的用法 */
	static class NameArray extends SortArrayBase {
		/**
		 * Relies on the elements and size fields inherited from SortArrayBase; ensureCapacity must
		 * run first so the write stays in bounds.
		 */
		void add(String s) {
			ensureCapacity(size + 1);
			elements[size++] = s;
		}
		protected int compare(Object e1, Object e2) {
			return ((String) e1).compareTo((String) e2);
		}
		protected int compare(Object e1, String key) {
			return ((String) e1).compareTo(key);
		}
	}

	@Test
	public void stringArrayGrowsSplitsAndMegers() {
		StringArray list = new StringArray();
		for (int ii = 0; ii < 45; ii++)
			list.add("s" + ii);
		assertEquals(45, list.size());
		assertEquals("s44", list.get(44));
		assertEquals(44, list.indexOf("s44"));

		StringArray parts = new StringArray();
		// The expected "a;b;c" shows that split trims the spaces around each part.
		parts.split("a, b ,c", ",");
		// meger on the Object[] storage
		assertEquals("a;b;c", parts.meger(";"));
		// The clone must not share storage: removing "b" from the copy leaves the original with
		// three entries.
		StringArray copy = (StringArray) parts.clone();
		copy.remove("b");
		assertEquals("a;c", copy.meger(";"));
		assertEquals(3, parts.size());
	}

	@Test
	public void paramArraySetsByName() {
		ParamArray params = new ParamArray();
		params.setParamValue("x", "1");
		params.setParamValue("x", "2");
		assertEquals(1, params.size());
		assertEquals("2", params.getParamValue("x"));
		assertEquals("d", params.getParamValue("y", "d"));
		// 按名称和值删除：传入的是新的对象
		params.remove(new ParamValue("x", "2"));
		assertEquals(0, params.size());
	}

	@Test
	public void sortAndBinarySearch() {
		NameArray names = new NameArray();
		String[] src = { "m", "c", "x", "a", "k" };
		for (int ii = 0; ii < src.length; ii++)
			names.add(src[ii]);
		names.sort();
		assertEquals(0, names.binarySearch("a"));
		assertEquals(4, names.binarySearch("x"));
		// A missing key gives a negative result, not an index.
		assertTrue(names.binarySearch("b") < 0);
	}
}
