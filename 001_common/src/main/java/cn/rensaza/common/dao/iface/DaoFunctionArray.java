/*
 * A growable array of DaoFunction held in the inherited elements and size fields, with lookup by
 * function name through binarySearch, which orders entries by the compare methods below on
 * getFuncName. The add and set methods place records at the end or at a given index without
 * ordering them, so get(String) gives meaningful results only while elements are in name order.
 * addUnique is the variant that avoids duplicate names, by replacing an existing entry instead of
 * appending.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.array.SortArrayBase;

import java.lang.reflect.Array;

/**
 * 数据操作方法列表，按函数名称检索
 * 
 */
public class DaoFunctionArray extends SortArrayBase {
	private static final long serialVersionUID = 200511110101002002L;

	/**
	 * 返回Array对象
	 * @return
	 */
	public DaoFunction[] toArray(){
		// Copies only the first size slots, so spare capacity is not returned.
		DaoFunction[] result = new DaoFunction[size];
		System.arraycopy(elements,0,result,0,size);
		return result;
	}
	
	/**
	 * 生成一个数组对象实例
	 * @param a
	 * @return
	 */
	public DaoFunction[] toArray(DaoFunction[] a){
		// Follows the Collection.toArray(T[]) convention: a too-small array is replaced by a new
		// one of exactly size, and a larger one gets null at index size, e.g. length 5 with size 3
		// sets a[3] to null and leaves a[4] as it was.
		if(a.length<size){
			a = (DaoFunction[])Array.newInstance(DaoFunction.class, size);
		}
		System.arraycopy(elements,0,a,0,size);
		if(a.length>size){
			a[size]=null;
		}
		return a;
	}
	
	/**
	 * 取记录
	 * @param index
	 * @return
	 */
	public DaoFunction get(int index){
		RangeCheck(index);
		return (DaoFunction) elements[index];
	}
	
	/**
	 * 设置记录
	 * @param index 编号
	 * @param element 对象
	 * @return 原记录对象
	 */
	public DaoFunction set(int index,DaoFunction element){
		RangeCheck(index);
		DaoFunction oldValue = (DaoFunction) elements[index];
		elements[index] = element;
		return oldValue;
	}
	
	/**
	 * 增加记录
	 * @param record
	 */
	public boolean add(DaoFunction record){
		// Appends at the end; name order is not kept.
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}
	
	/**
	 * 增加不重复的数据，如果数据在数据集之中，将重置数据集之中的数据
	 * @param record
	 * @return
	 */
	public boolean addUnique(DaoFunction record){
		//得到记录的关键字
		String funcName = record.getFuncName();
		//对数据集做检索
		for(int ii=0;ii<size;ii++){
			// Linear scan by name: an equal name replaces the entry in place and returns false,
			// otherwise the record is appended and true returned; names must be non-null since
			// compareTo is called on them.
			String k1 = ((DaoFunction)elements[ii]).getFuncName();
			if(k1.compareTo(funcName) == 0){
				elements[ii] = record;
				return false;
			}
		}
		//如果没有相同数据，增加记录
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}
	
	/**
	 * 增加数据集
	 * @param record
	 * @return
	 */
	public boolean add(DaoFunction[] record){
		int num = record.length;
		ensureCapacity(size + num);
		// Copies the references, not the functions; an empty array adds nothing and returns false.
		System.arraycopy(record, 0, elements, size, num);
		size += num;
		return num != 0;
	}
	
	/**
	 * 增加记录
	 * @param set
	 * @return
	 */
	public boolean add(DaoFunctionArray set){
		int num = set.size;
		ensureCapacity(size + num);
		System.arraycopy(set.elements, 0, elements, size, num);
		size += num;
		return num != 0;
	}
	
	/**
	 * 增加对象
	 * @param index 记录编号
	 * @param record 记录对象
	 */
	public void add(int index,DaoFunction record){
		// index may equal size, which appends; entries from index onward shift right by one.
		if (index > size || index < 0){
			throw new IndexOutOfBoundsException(
					  "记录越界，记录数量["+String.valueOf(size)+"]，增加的记录编号："+String.valueOf(index));
		}

		ensureCapacity(size+1);
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = record;
		size++;
	}
	
	/**
	 * 删除记录
	 * @param index
	 * @return
	 */
	public DaoFunction remove(int index){
		RangeCheck(index);

		DaoFunction oldValue = (DaoFunction) elements[index];

		// Count of entries after index that shift left one place; zero when removing the last one.
		int numMoved = size - index - 1;
		if (numMoved > 0)
		    System.arraycopy(elements, index + 1, elements, index, numMoved);
		elements[--size] = null; // 允许垃圾回收机制运行
		return oldValue;
	}
	
	/**
	 * 删除记录
	 * @param record
	 */
	public void remove(DaoFunction record){
		if(record == null) return;
		
		for(int ii=0;ii<size;ii++){
			// Matches with equals and removes only the first match.
			if(record.equals(elements[ii])){
				remove(ii);
				break;
			}
		}
	}
	
	/**
	 * 比较两个对象的大小
	 * @param e1
	 * @param e2
	 * @return
	 */
	protected int compare(Object e1,Object e2){
		// Name order via String.compareTo, which binarySearch relies on.
		String k1 = ((DaoFunction) e1).getFuncName();
		String k2 = ((DaoFunction) e2).getFuncName();
		return k1.compareTo(k2);
	}
	
	/**
	 * 比较两个对象的大小
	 * @param e1
	 * @param key
	 * @return
	 */
	protected int compare(Object e1,String key){
		String k1 = ((DaoFunction) e1).getFuncName();
		return k1.compareTo(key);
	}
	
	/**
	 * 检索关键字的数据
	 * @param funcName
	 * @return
	 */
	public DaoFunction get(String funcName){
		int ii = binarySearch(funcName);
		// A negative search result means not found, and null is returned.
		if(ii<0) return null;
		
		return (DaoFunction)elements[ii];
	}
}
