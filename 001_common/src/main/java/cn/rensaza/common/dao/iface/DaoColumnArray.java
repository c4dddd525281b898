/*
 * Growable array of DaoColumn objects built on SortArrayBase, which supplies elements, size,
 * ensureCapacity, RangeCheck and binarySearch. This class adds typed access, insertion and
 * removal, plus the two compare methods that order and search by column name. get(String) uses
 * binarySearch, so it finds a column reliably only when the elements are in name order. The add
 * methods append or insert at a given index without sorting, and remove(String) scans linearly.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.array.SortArrayBase;

import java.lang.reflect.Array;

/**
 * <p>
 * DaoColumn数组管理类：提供DaoColumn数组的管理（增加、删除等）
 * </p>
 */
public class DaoColumnArray extends SortArrayBase {
    /** 序列号 */
    private static final long serialVersionUID = 200511110101002002L;

    // 取数组的基本功能
    public DaoColumn[] toArray() {
        // Returns a copy holding exactly size elements, not the spare capacity of the backing
        // array.
        DaoColumn[] result = new DaoColumn[size];
        System.arraycopy(elements, 0, result, 0, size);
        return result;
    }

    public DaoColumn[] toArray(DaoColumn[] a) {
        // Follows the Collection.toArray contract: a too-small array is replaced by a new one, and
        // when a has room to spare, the slot after the last element is set to null.
        if (a.length < size) {
            a = (DaoColumn[]) Array.newInstance(DaoColumn.class, size);
        }
        System.arraycopy(elements, 0, a, 0, size);
        if (a.length > size)
            a[size] = null;
        return a;
    }

    public DaoColumn get(int index) {
        RangeCheck(index);
        return (DaoColumn) elements[index];
    }

    public DaoColumn set(int index, DaoColumn element) {
        RangeCheck(index);

        DaoColumn oldValue = (DaoColumn) elements[index];
        elements[index] = element;
        return oldValue;
    }

    // 增加数据的方法
    public boolean add(DaoColumn record) {
        ensureCapacity(size + 1);
        elements[size++] = record;
        return true;
    }

    public boolean add(DaoColumn[] record) {
        // Returns false when the array is empty; a null array throws NullPointerException at
        // record.length.
        int numNew = record.length;
        ensureCapacity(size + numNew);
        System.arraycopy(record, 0, elements, size, numNew);
        size += numNew;
        return numNew != 0;
    }

    public boolean add(DaoColumnArray set) {
        int numNew = set.size;
        ensureCapacity(size + numNew);
        // Copies from the other array's backing store, using only its first size slots.
        System.arraycopy(set.elements, 0, elements, size, numNew);
        size += numNew;
        return numNew != 0;
    }

    public void add(int index, DaoColumn record) {
        // An index equal to size is allowed and appends at the end.
        if ((index > size) || (index < 0)){
            throw new IndexOutOfBoundsException("记录越界，记录数量[" + String.valueOf(size) 
                    + "]，增加的记录编号：" + String.valueOf(index));
        }

        ensureCapacity(size + 1);
        // Shifts the elements from index onward up by one place; with size 3 and index 1, two
        // elements move.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = record;
        size++;
    }

    // 删除数据的函数
    public DaoColumn remove(int index) {
        RangeCheck(index);

        DaoColumn oldValue = (DaoColumn) elements[index];
        // Later elements shift down one place, and the freed last slot is set to null so the array
        // keeps no reference to the removed column.
        int numMoved = size - index - 1;
        if (numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved);
        elements[--size] = null;
        return oldValue;
    }

    public void remove(DaoColumn record) {
        if (record == null) return;

        for (int ii = 0; ii < size; ii++) {
            // Compares with equals and removes only the first match.
            if (record.equals(elements[ii])) {
                remove(ii);
                break;
            }
        }
    }

    /* 实现抽象部分的定义 */
    protected int compare(Object e1, Object e2) {
        String k1 = ((DaoColumn) e1).getColumnName();
        String k2 = ((DaoColumn) e2).getColumnName();
        // Ordering is by column name with String.compareTo, the order that get(String) expects.
        return k1.compareTo(k2);
    }

    protected int compare(Object e1, String key) {
        String k1 = ((DaoColumn) e1).getColumnName();
        return k1.compareTo(key);
    }

    /* 根据查询key提供的DaoColumn的函数 */
    public DaoColumn get(String columnName) {
        // A negative index from binarySearch means no match, which is returned as null.
        int ii = binarySearch(columnName);
        if (ii < 0) return null;

        return (DaoColumn) elements[ii];
    }

    public DaoColumn remove(String columnName) {
        // A linear scan, so it works whatever the order; it removes and returns the first column
        // whose name equals columnName.
        for (int ii = 0; ii < size; ii++) {
            DaoColumn column = (DaoColumn) elements[ii];
            String name = column.getColumnName();
            if (name.compareTo(columnName)==0){
                remove(ii);
                return column;
            }
        }
        
        return null;
    }
}
