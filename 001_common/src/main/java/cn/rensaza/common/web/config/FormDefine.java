/*
 * Describes one form bean read from a DataBus: its name, description, initial property values and
 * form properties. The form properties are sorted with PropertySort after loading. getFormProperty
 * finds a property by a field name built from a prefix and a name. toString renders a form-bean
 * element of the fixed FreezeForm type, and adds an Object-typed property for each prefix that has
 * no property of its own.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class FormDefine
  implements Serializable
{
  private String name = null;
  private String description = null;
  private PropertyValue[] initValues = null;
  private FormProperty[] formProperties = null;

  private static final long serialVersionUID = 200511110101008002L;
  public static final String DEFAULT_DYNAFORM = "cn.rensaza.common.web.channel.FreezeForm";

  /**
   * With null info, init returns at once and every field stays null.
   */
  public FormDefine(DataBus info)
    throws TxnException
  {
    init(info);
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String desc) {
    this.description = desc;
  }

  public PropertyValue[] getInitValues() {
    return this.initValues;
  }

  public void setInitValues(PropertyValue[] value) {
    this.initValues = value;
  }

  public FormProperty[] getFormProperties() {
    return this.formProperties;
  }

  public void setFormProperties(FormProperty[] value) {
    this.formProperties = value;
  }

  /**
   * The lookup key is "" for an empty name, the bare name when there is no prefix, and otherwise
   * "prefix:name". For example, "user" and "id" give "user:id". Matching is exact against
   * getFieldName, and the result is null when no properties are loaded or none matches.
   */
  public FormProperty getFormProperty(String prefix, String name)
  {
    if (this.formProperties == null) return null;
    String fieldName = null;

    if ((name == null) || (name.length() == 0)) {
      fieldName = "";
    }
    else if ((prefix == null) || (prefix.length() == 0)) {
      fieldName = name;
    }
    else {
      fieldName = new StringBuffer().append(prefix).append(":").append(name).toString();
    }
    for (int ii = 0; ii < this.formProperties.length; ii++) {
      if (this.formProperties[ii].getFieldName().compareTo(fieldName) == 0) {
        return this.formProperties[ii];
      }
    }
    return null;
  }

  public void init(DataBus info)
    throws TxnException
  {
    if (info == null) return;
    this.name = info.getValue("name");
    this.description = info.getValue("description");
    // A TxnException here is swallowed, so set-property entries are optional.
    try {
      Recordset list = info.getRecordset("set-property");
      this.initValues = new PropertyValue[list.size()];
      for (int ii = 0; ii < list.size(); ii++)
        this.initValues[ii] = new PropertyValue(list.get(ii));
    }
    catch (TxnException e) {
    }
    Recordset formList = null;
    // Form properties are optional too, but an error while parsing an entry inside
    // loadFormProperties is passed on to the caller.
    try {
      formList = info.getRecordset("form-property");
    }
    catch (TxnException e) {
    }
    if (formList != null) loadFormProperties(formList);
  }

  private void loadFormProperties(Recordset list)
    throws TxnException
  {
    int num = list.size();
    this.formProperties = new FormProperty[num];
    for (int ii = 0; ii < num; ii++)
      try
      {
        this.formProperties[ii] = new FormProperty(list.get(ii));
      }
      catch (TxnException e) {
        // Resets the array and rethrows with context, so a failed load never leaves a partly
        // filled properties array.
        e.addMessage("解析form-property配置信息时错误");
        this.formProperties = null;
        throw e;
      }

    // Sorting happens after every entry is built; getFormProperty searches and toString writes in
    // this sorted order.
    PropertySort sort = new PropertySort();
    Arrays.sort(this.formProperties, sort);
  }

  public String toString() {
    StringBuffer str = new StringBuffer();
    str.append("<form-bean name=\"");
    str.append(this.name);
    str.append("\" type=\"");
    str.append("cn.rensaza.common.web.channel.FreezeForm");
    str.append("\" dynamic=\"true\">\n");

    if (this.description != null) {
      str.append("<description>");
      str.append(this.description);
      str.append("</description>\n");
    }

    if (this.initValues != null) {
      for (int ii = 0; ii < this.initValues.length; ii++)
        str.append(this.initValues[ii].toString());
    }
    FormProperty pv = null;
    FormProperty form = null;
    // Records prefixes already handled, so each prefix is checked only once, when its first
    // property is reached in sorted order.
    HashMap prefixMap = new HashMap();
    String prefixType = null;
    if (this.formProperties != null) {
      for (int ii = 0; ii < this.formProperties.length; ii++) {
        form = this.formProperties[ii];
        String prefix = form.getPrefix();
        if ((prefix != null) && (prefix.length() != 0)) {
          prefixType = (String)prefixMap.get(prefix);
          if (prefixType == null) {
            prefixMap.put(prefix, "0");
            // Checks for a property named exactly the prefix. For example, "user:id" and
            // "user:name" with no "user" property produce one Object-typed "user" line, written
            // before "user:id".
            pv = getFormProperty(null, prefix);
            if (pv == null) {
              str.append(new StringBuffer().append("<form-property name=\"").append(prefix).append("\" type=\"java.lang.Object\"/>\n").toString());
            }
          }
        }

        str.append(form.toString());
      }
    }

    str.append("</form-bean>\n");

    return str.toString();
  }
}
