package cn.rensaza.common.web.config;

import java.util.Comparator;

/**
 * 页面属性排序的比较类
 */
public class PropertySort implements Comparator {
	/**
	 * 属性值比较的方法
	 * 
	 * @param obj1
	 *            待比较的属性1
	 * @param obj2
	 *            待比较的属性2
	 * @return 比较的结果
	 */
	public int compare(Object obj1, Object obj2) {
		FormProperty prop1 = (FormProperty) obj1;
		FormProperty prop2 = (FormProperty) obj2;
		String prefix1 = prop1.getPrefix();
		String prefix2 = prop2.getPrefix();

		// A null prefix sorts before any non-null prefix. Names are compared only when the
		// prefixes are equal.
		if (prefix1 == null) {
			if (prefix2 != null) {
				return -1;
			}
		} else {
			if (prefix2 == null) {
				return 1;
			} else {
				int cmp = prefix1.compareTo(prefix2);
				if (cmp != 0)
					return cmp;
			}
		}

		// if the prefixes are the same, compare names
		String name1 = prop1.getName();
		// Names are assumed non-null, which holds for the DataBus constructor but not after
		// setName(null).
		String name2 = prop2.getName();

		return name1.compareTo(name2);
	}
}
