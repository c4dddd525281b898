/*
 * Typed list of ExtendMenuItem built on ArrayBase, whose inherited elements array and size count
 * hold the items. Methods here call the inherited ensureCapacity before growing and RangeCheck
 * before indexed access. Besides positional access, insertion and removal, get(String) finds an
 * item by id with a linear scan, which ExtendMenuItem.addNode uses to locate existing children.
 */
package cn.rensaza.common.web.menu;

import cn.rensaza.common.component.array.ArrayBase;

import java.lang.reflect.Array;

public class ExtendMenuItemArray extends ArrayBase {
       private static final long serialVersionUID = 200511110101002003L;
        /**返回一个有效元素数组 
         * @return 元素数组
         */
        public ExtendMenuItem[] toArray() {
                // Copies only the first size slots, so unused capacity in elements never reaches
                // the caller.
                ExtendMenuItem[] result = new ExtendMenuItem[size];
                System.arraycopy(elements, 0, result, 0, size);
                return result;
        }

        /**返回一个有效元素数组，如果输入的长度比当前长度短，则自动产生一个新数组，新数组的元素是当前数组中的元素，新数组的长度为当前数组长度；如果
         * 输入的长度比当前长度长，则把当前的元素复制到输入的数组中，并把紧随其后的一个元素置为null。
         * @param a 提供一个数组给转换程序使用
         * @return 新元素数组
         */
        public ExtendMenuItem[] toArray(ExtendMenuItem[] a) {
                if (a.length < size)
                        // 输入数组长度不足，创建新数组
                        a = (ExtendMenuItem[]) Array.newInstance(ExtendMenuItem.class, 
                                  size);
                System.arraycopy(elements, 0, a, 0, size);
                // Only when the given array is longer than the content is the slot right after the
                // last item set to null; later slots keep whatever they held.
                if (a.length > size)
                        a[size] = null;
                return a;
        }

        /**返回指定元素，如果索引值不正确则产生异常
         * @param index 索引值
         * @return 返回元素
         */
        public ExtendMenuItem get(int index) {
                RangeCheck(index);

                return (ExtendMenuItem) elements[index];
        }

        /**修改指定索引值元素的数据，并返回修改之前的数据
         * @param index 索引值
         * @param element 元素对象
         * @return 返回修改前的数据
         */
        public ExtendMenuItem set(int index, ExtendMenuItem element) {
                RangeCheck(index);

                ExtendMenuItem oldValue = (ExtendMenuItem) elements[index];

                elements[index] = element;
                return oldValue;
        }

        /**增加一个元素对象
         * @param record 要增加的元素对象
         * @return 总是返回true
         */
        public boolean add(ExtendMenuItem  record) {
                ensureCapacity(size + 1);
                elements[size++] = record;
                return true;
        }

        /**在数组末尾追加一个元素数组
         * @param record 要插入的元素数组
         * @return 插入的元素数量不为0时返回true
         */
        public boolean add(ExtendMenuItem []record) {
                // A null array throws NullPointerException at length; an empty one changes nothing
                // and returns false.
                int num = record.length;
                ensureCapacity(size + num);
                System.arraycopy(record, 0, elements, size, num);
                size += num;
                return num != 0;
        }

        /**在数组末尾追加另一个ExtendMenuItemArray中的全部元素
         * @param set 要插入的ExtendMenuItemArray实体
         * @return 插入的元素数量不为0时返回true，否则返回false
         */
        public boolean add(ExtendMenuItemArray set) {
                // Because num is read before the copy, passing this array to itself appends one
                // duplicate of its current contents.
                int num = set.size;
                ensureCapacity(size + num);
                System.arraycopy(set.elements, 0, elements, size, num);
                size += num;
                return num != 0;
        }

        /**在指定的位置增加元素
         * @param index 要增加的元素编号
         * @param record 元素对象
         */
        public void add(int index, ExtendMenuItem record) {
          // Unlike get and set, index may equal size, which appends at the end.
          if(index > size || index < 0)
                    throw new IndexOutOfBoundsException(
                                "\u8bb0\u5f55\u8d8a\u754c\uff0c" +
                                "\u8bb0\u5f55\u6570\u91cf[" + String.valueOf(size) + "]\uff0c" +
                                "\u589e\u52a0\u7684\u8bb0\u5f55\u7f16\u53f7\uff1a" + String.valueOf(index));
                ensureCapacity(size + 1);
                // Shifts the items from index onward one slot to the right; with index equal to
                // size nothing moves.
                System.arraycopy(elements, index, elements, index + 1, size
                                - index);
                elements[index] = record;
                size++;
        }

        /**删除一个指定索引值的元素，如果索引值越界，则产生异常
         * @param index 索引值
         * @return 被删除的元素
         */
        public ExtendMenuItem remove(int index) {
                RangeCheck(index);

                ExtendMenuItem oldValue = (ExtendMenuItem) elements[index];

                // Example: with size 5, remove(1) moves the 3 items at 2..4 down to 1..3 and then
                // clears slot 4.
                int numMoved = size - index - 1;
                if (numMoved > 0)
                        System.arraycopy(elements, index + 1, elements, index,
                                        numMoved);
                elements[--size] = null; // Let gc do its work

                return oldValue;
        }
        /**删除一个元素对象，从数组的前方向后方扫描，并删除第一个equals成立的元素
         * @param record 要删除的元素，如果输入数值为null，则本方法什么都不删除，直接返回
         */
        public void remove(ExtendMenuItem record) {
                if (record == null)
                        return;
                for (int ii = 0; ii < size; ii++) {
                        // ExtendMenuItem does not override equals, so only the very same instance
                        // matches, not an item with equal fields.
                        if (record.equals(elements[ii])) {
                                remove(ii);
                                break;
                        }
                }
        }
        /**根据菜单id(例如: G01.001),定位菜单节点
         * @param id 菜单id
         * @return 找到的菜单节点，不存在时返回null
         */
        public ExtendMenuItem get(String id){
            for (int ii = 0; ii < size; ii++)
            {
                // Returns the first item whose id compares equal, so later duplicates are
                // unreachable by id; an item with a null id, or a null argument when items exist,
                // throws NullPointerException.
                String name=((ExtendMenuItem)elements[ii]).getId();
                if(name.compareTo(id)==0)
                    return (ExtendMenuItem)elements[ii];  
            }
            return null;
        }
        
}
