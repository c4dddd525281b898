/*
 * Reads business parameters by name from table sys_para through its selectPara function. Nothing
 * is cached, so every call queries the database. Registering as a plugin makes this instance the
 * shared BizPara.
 */
package cn.rensaza.common.dao.resource.para;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.dao.resource.PublicResource;

/**
 * <p>Description: 业务参数插件：参数取自表sys_para(函数selectPara)，每次读取数据库</p>
 */
public class TableBizPara implements BizPara, Plugin {
  /**
   * 注册插件时设为公共的业务参数
   */
  public void register(String name, Class clazz) {
    PublicResource.setBizPara(this);
  }

  /**
   * 参数不存在时抛出SQL000
   */
  public ParaValue getBizPara(String paraName) throws TxnException {
    DataBus key = new DataBus();
    key.setValue("para_name", paraName);
    try {
      DataBus para = TableFactory.getInstance().getTableObject(this, "sys_para").executeSelect("selectPara", key);
      return new ParaValue(para.getValue("para_value"));
    }
    catch (TxnException e) {
      // The parameter name is added to the message, and the same exception is rethrown with its
      // type and error code kept.
      e.addMessage("取业务参数[" + paraName + "]时错误");
      throw e;
    }
  }
}
