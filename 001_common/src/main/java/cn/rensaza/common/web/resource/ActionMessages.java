/*
 * Typed list of ActionMessage records built on ArrayBase's elements array and size count. Growth
 * goes through ensureCapacity, and index checks go through RangeCheck. Inserts and removals shift
 * entries with System.arraycopy so the live entries stay packed in slots 0 to size-1.
 */
package cn.rensaza.common.web.resource;

import cn.rensaza.common.component.array.ArrayBase;

import java.lang.reflect.Array;

public class ActionMessages extends ArrayBase
{
  private static final long serialVersionUID = 200511110101011502L;
  /** 获取消息数组内容，返回消息定义数组 */
  public ActionMessage[] toArray() {
      // Copies just the first size slots into a new array of exact length.
      ActionMessage[] result = new ActionMessage[size];
      System.arraycopy(elements, 0, result, 0, size);
      return result;
  }
  /** 获取消息数组内容，返回消息定义数组 */
  public ActionMessage[] toArray(ActionMessage a[]) {
      // If the given array is too short, a new one of length size is allocated. If it is longer,
      // the slot right after the last entry is set to null. For example, length 5 with size 3 sets
      // a[3] to null and leaves a[4] untouched.
      if (a.length < size)
          a = (ActionMessage[])Array.newInstance(
                              ActionMessage.class, size);
      System.arraycopy(elements, 0, a, 0, size);
      if (a.length > size) {
          a[size] = null;
      }
      return a;
  }

  public ActionMessage get(int index) {
	  RangeCheck(index);
      return (ActionMessage)elements[index];
  }
  public ActionMessage set(int index, ActionMessage element) {
      RangeCheck(index);
      ActionMessage oldValue = (ActionMessage)elements[index];
      elements[index] = element;
      return oldValue;
  }
  /** 在结尾增加一条消息定义记录 */
  public boolean add(ActionMessage record) {
      ensureCapacity(size + 1);
      elements[size++] = record;
      return true;
  }
  /** 在结尾增加多条消息定义记录 */
  public boolean add(ActionMessage[] record) {
  	// A null array throws NullPointerException. Returns false only when the array is empty.
  	int num = record.length;
      ensureCapacity(size + num);
      System.arraycopy(record, 0, elements, size, num);
      size += num;
      return num != 0;
  }
  /** 在结尾增加多条消息定义记录 */
  public boolean add(ActionMessages set) {
  	int num = set.size;
      ensureCapacity(size + num);
      System.arraycopy(set.elements, 0, elements, size, num);
      size += num;
      return num != 0;
  }
  /** 在指定位置增加一条消息定义记录 */
  public void add(int index, ActionMessage record) {
      // index equal to size is allowed and appends at the end.
      if (index > size || index < 0)
          throw new IndexOutOfBoundsException(
      "记录越界，记录数量["+String.valueOf(size)+
      "]，增加的记录编号："+String.valueOf(index));

      ensureCapacity(size+1);
      // Shifts the tail right by one. With size 4 and index 1, slots 1 to 3 move to 2 to 4.
      System.arraycopy(elements, index, elements, index + 1,
               size - index);
      elements[index] = record;
      size++;
  }

  public ActionMessage remove(int index) {
      RangeCheck(index);

      ActionMessage oldValue = (ActionMessage)elements[index];

      // With size 5 and index 4, numMoved is 0 and nothing shifts.
      int numMoved = size - index - 1;
      if (numMoved > 0)
          System.arraycopy(elements, index+1, elements, index,
                   numMoved);
      // Clears the vacated last slot so it holds no stale reference.
      elements[--size] = null; // Let gc do its work

      return oldValue;
  }
  /** 删除指定的消息记录对象 */
  public void remove(ActionMessage record) {
  	if(record == null) return;
      // Only the first match is removed. ActionMessage does not override equals, so a match means
      // the same instance.
      for (int ii=0; ii<size; ii++) {
          if (record.equals(elements[ii])) {
              remove(ii);
              break;
          }
      }
  }
  
}
