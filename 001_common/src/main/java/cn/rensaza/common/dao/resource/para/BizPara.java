/*
 * Gives access to business parameter values by parameter name.
 */
package cn.rensaza.common.dao.resource.para;

import cn.rensaza.common.component.exception.TxnException;

public abstract interface BizPara
{
  public abstract ParaValue getBizPara(String paraName)
    throws TxnException;
}
