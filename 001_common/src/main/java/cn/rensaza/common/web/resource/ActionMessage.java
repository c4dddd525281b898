/*
 * Holds one message as a key plus an ordered array of replacement values, and is serializable.
 */
package cn.rensaza.common.web.resource;

import java.io.Serializable;

/**
 * <p>消息信息类，包括关键字和值</p>
 */
public class ActionMessage implements Serializable
{
  private static final long serialVersionUID = 200511110101011501L;

  public ActionMessage(String key, String value0) {
      // Each convenience constructor wraps its arguments into a new array in argument order.
      this(key, new String[] { value0 });
  }

  public ActionMessage(String key, String value0, String value1) {
      this(key, new String[] { value0, value1 });
  }

  public ActionMessage(String key, String value0, String value1, String value2) {
      this(key, new String[] { value0, value1, value2 });
  }

  public ActionMessage(String key, String value0, String value1, String value2, String value3) {
      this(key, new String[] { value0, value1, value2, value3 });
  }

  public ActionMessage(String key, String[] values) {
      // The array reference is kept as given, and getValues returns that same array, so changes
      // made by the caller show through.
      this.key = key;
      this.values = values;
  }

  protected String key = null;
  protected String[] values = null;

  public String getKey() {
      return (this.key);
  }

  public String[] getValues() {
      return (this.values);
  }

  public String toString() {
      // Builds the key followed by a bracketed, comma-separated list. For example, key "err" with
      // values {"a","b"} gives "err[a, b]", and null values give "err[]".
      StringBuffer buff = new StringBuffer();
      buff.append(this.key);
      buff.append("[");
      if (values != null) {
          for (int i = 0; i < values.length; i++) {
              buff.append(values[i]);
              if (i < (values.length - 1)) {
                  buff.append(", ");
              }
          }
      }
      buff.append("]");
      return buff.toString();
  }
  
}
