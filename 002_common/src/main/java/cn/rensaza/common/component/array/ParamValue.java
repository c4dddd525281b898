package cn.rensaza.common.component.array;

import java.io.Serializable;

/**
 * <p>Title: 参数值</p>
 */
public class ParamValue implements Serializable{
	private static final long serialVersionUID = 200511110101002002L;
	
	private String name = null;
	
	private String value = null;
	
	public ParamValue(String name,String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() { return name; }
	
	public String getValue() { return value; }
	
	public void setName(String name) { this.name = name; }
	
	public void setValue(String value) { this.value = value; }

	/**
	 * This overloads equals rather than overriding equals(Object), so lookups through Object do
	 * not call it; ParamArray.remove calls it with a ParamValue. Both names and both values must
	 * be non-null here.
	 */
	public boolean equals(ParamValue o) {
		if(name.compareTo(o.name) == 0 && value.compareTo(o.value) == 0)
			return true;
		return false;
	}

	public String toString() {
		// An entry without a name prints as an empty string.
		if(name == null) return "";
		
		String buf = name + " = [";
		if(value != null) {
			buf += value + "]";
		}else {
		    buf += "null]";
		}
		return buf;
	}
}
