/*
 * Typed list of HtmlNode built on ArrayBase's backing array "elements" and counter "size". Each
 * add path grows the array with ensureCapacity first, and indexed reads, writes and removals call
 * RangeCheck. loadElement converts a DataBus into nodes, recursing into Recordset values so that
 * each record becomes a nested element list.
 */
package cn.rensaza.common.component.httpclient;

import cn.rensaza.common.component.array.ArrayBase;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.lang.reflect.Array;
import java.util.Iterator;

public class HtmlNodeList extends ArrayBase {

    private static final long serialVersionUID = 200611110101002004L;

    public HtmlNode[] toArray() {
        HtmlNode[] result = new HtmlNode[size];
        System.arraycopy(elements, 0, result, 0, size);
        return result;
    }


    /**
     * Reuses the caller's array when it is large enough. If it is larger than the list, the slot
     * right after the last node is set to null. For example, with size 2 and a.length 4, a[2]
     * becomes null and a[3] is left untouched.
     */
    public HtmlNode[] toArray(HtmlNode[] a) {
        if (a.length < size) {
            a = (HtmlNode[]) Array.newInstance(
            HtmlNode.class, size);
        }

        System.arraycopy(elements, 0, a, 0, size);

        if (a.length > size) {
            a[size] = null;
        }

        return a;
    }


    public HtmlNode get(int index) {
        RangeCheck(index);
        return (HtmlNode) elements[index];
    }

    public HtmlNode set(int index,
        HtmlNode element) {
        RangeCheck(index);
        HtmlNode oldValue = (HtmlNode) elements[index];
        elements[index] = element;
        return oldValue;
    }


    public boolean add(HtmlNode record) {
    	ensureCapacity(size + 1);
        elements[size++] = record;

        return true;
    }


    /**
     * Returns false only when the given array is empty. A null array throws at record.length.
     */
    public boolean add(HtmlNode[] record) {
        int num = record.length;
        ensureCapacity(size + num);
        System.arraycopy(record, 0, elements, size, num);
        size += num;

        return num != 0;
    }

    public boolean add(HtmlNodeList set) {
        int num = set.size;
        ensureCapacity(size + num);
        System.arraycopy(set.elements, 0, elements, size, num);
        size += num;

        return num != 0;
    }

    /**
     * An index equal to size is allowed and appends at the end. Later elements shift up by one
     * slot.
     */
    public void add(int index, HtmlNode record) {
        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException(
            "记录越界，记录数量[" + String.valueOf(size) + "]，增加的记录编号："
            + String.valueOf(index));
        }

        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1,
            size - index);
        elements[index] = record;
        size++;
    }

    public HtmlNode remove(int index) {
        RangeCheck(index);
        int numMoved = size - index - 1;

        HtmlNode oldValue = (HtmlNode) elements[index];

        if (numMoved > 0)
        {
            System.arraycopy(elements, index + 1, elements, index,
                numMoved);
        }

        // Clears the vacated last slot so the array no longer references the removed node.
        elements[--size] = null; // Let gc do its work
        return oldValue;
    }

    /**
     * Compares with equals and removes only the first match. A null argument or no match leaves
     * the list unchanged.
     */
    public void remove(HtmlNode record) {
        if (record == null) {
            return;
        }

        for (int ii = 0; ii < size; ii++) {
            if (record.equals(elements[ii])) {
                remove(ii);
                break;
            }
        }
    }

	/**
	 * Unlike ElementNode.addElement, this appends straight to this list, so the new node becomes a
	 * sibling rather than a child.
	 */
	public ElementNode addElement( String name, String value )
	{
		ElementNode node = new ElementNode( name, value );
		ensureCapacity( size + 1 );
		elements[ size++ ] = node;
		return node;
	}

	public ElementNode addElement(String name){
    	ElementNode node = new ElementNode(name);
    	ensureCapacity(size+1);
    	elements[size++] = node;
    	return node;
    }

	public AttributeNode addAttribute( String name, String value )
	{
		AttributeNode node = new AttributeNode( name, value );
		ensureCapacity( size + 1 );
		elements[ size++ ] = node;
		return node;
	}
	
	/**
	 * 从内存数据中加载XML元素，但是不支持复杂结构的XML生成        <br><br>
	 * 
	 */
	public void loadElement(DataBus data)
	{
		// Nodes are added in the DataBus key order. Values that are neither String nor Recordset
		// are skipped.
		Iterator names = data.keySet().iterator();
		while(names.hasNext())
		{
			String name = (String)names.next();
			Object value = data.getProperty(name);
			if (value instanceof String)
			{
				this.addElement( name, (String)value );
			}
			else if (value instanceof Recordset)
			{
				// A key "item" whose Recordset holds two records, each {id:"1"}, produces two
				// sibling "item" elements, and each of them has one leaf child "id".
				Recordset records = (Recordset)value;
				for(int ii=0;ii<records.size();ii++)
				{
					// 创建元素列表
					HtmlNodeList nodes = new HtmlNodeList();
					ElementNode element = this.addElement( name );
					element.setElements(nodes);
					
					DataBus record = records.get(ii);
					nodes.loadElement( record );
				}
			}
		}
	}
}
