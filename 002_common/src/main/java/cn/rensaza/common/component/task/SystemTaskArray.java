/*
 * Growable array of SystemTaskObject built on ArrayBase's elements buffer, size counter,
 * ensureCapacity and RangeCheck. Adding calls ensureCapacity before copying into elements, and
 * removing shifts the tail left and clears the freed slot. Together these keep the used slots at
 * indices 0 to size-1, contiguous and in insertion order.
 */
package cn.rensaza.common.component.task;

import cn.rensaza.common.component.array.ArrayBase;

import java.lang.reflect.Array;

public class SystemTaskArray extends ArrayBase{
    private static final long serialVersionUID = 200704290101002003L;

    public SystemTaskObject[] toArray(){
        SystemTaskObject[] result = new SystemTaskObject[size];
        System.arraycopy(elements, 0, result, 0, size);
        return result;
    }

    /**
     * When the given array is large enough it is filled in place, and the slot right after the
     * last task is set to null to mark the end.
     */
    public SystemTaskObject[] toArray(SystemTaskObject[] a){
        if (a.length < size){
            a = (SystemTaskObject[])Array.newInstance(
                SystemTaskObject.class, size);
        }
        System.arraycopy(elements, 0, a, 0, size);
        if (a.length > size){
            a[size] = null;
        }
        return a;
    }

    public SystemTaskObject get(int index){
        RangeCheck(index);
        return (SystemTaskObject)elements[index];
    }

    public SystemTaskObject set(int index, SystemTaskObject element){
        RangeCheck(index);
        SystemTaskObject oldValue = (SystemTaskObject)elements[index];
        elements[index] = element;
        return oldValue;
    }

    public boolean add(SystemTaskObject task){
        ensureCapacity(size + 1);
        elements[size++] = task;
        return true;
    }

    /**
     * Returns true only when at least one task was appended; an empty array leaves the list
     * unchanged and returns false.
     */
    public boolean add(SystemTaskObject[] record){
        int num = record.length;
        ensureCapacity(size + num);
        System.arraycopy(record, 0, elements, size, num);
        size += num;
        return num != 0;
    }

    public boolean add(SystemTaskArray set){
        int num = set.size;
        ensureCapacity(size + num);
        // Copies straight from the other array's buffer, taking only its first size slots.
        System.arraycopy(set.elements, 0, this.elements, this.size, num);
        this.size += num;
        return num != 0;
    }

    public void add(int index, SystemTaskObject task){
        // index equal to size is allowed and appends at the end; anything outside 0 to size is
        // rejected.
        if (index > size || index < 0) { throw new IndexOutOfBoundsException(
            "记录越界，记录数量[" + String.valueOf(size) + "]，增加的记录编号："
            + String.valueOf(index)); }
        ensureCapacity(size + 1);
        // Shifts the tail one place right to open the slot; for size 3 and index 1, elements 1 and
        // 2 move to 2 and 3.
        System.arraycopy(elements, index, elements, index + 1, size
            - index);
        elements[index] = task;
        size++;
    }

    public SystemTaskObject remove(int index){
        RangeCheck(index);
        SystemTaskObject oldValue = (SystemTaskObject)elements[index];
        int numMoved = size - index - 1;
        if (numMoved > 0) System.arraycopy(elements, index + 1, elements,
            index, numMoved);
        elements[--size] = null; // Let gc do its work
        return oldValue;
    }

    public void remove(SystemTaskObject task){
        if (task == null) { return; }
        for (int ii = 0; ii < size; ii++){
            // Uses the argument's equals, and only the first matching task is removed even when
            // duplicates exist.
            if (task.equals(elements[ii])){
                remove(ii);
                break;
            }
        }
    }
}
