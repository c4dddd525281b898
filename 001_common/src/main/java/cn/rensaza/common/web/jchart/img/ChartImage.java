package cn.rensaza.common.web.jchart.img;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 *  JChart图形
 *
 */
public interface ChartImage {
	/** 主图 */
	public final static int IMG_TYPE_CHART      = 0;

	/** 标注图例 */
	public final static int IMG_TYPE_LEGEND  	= 1;

	/**
	 * 返回图形的宽
	 * @return
	 */
    public abstract int getWidth();

    /**
	 * 返回图形的高
	 * @return
	 */
    public abstract int getHeight();

    /**
  	 * 返回图形的类型
  	 * @return IMG_TYPE_CHART   主图
  	 * @return IMG_TYPE_LEGEND  标注图例
  	 */
    public abstract int getType();

    /**
	 * 获得图形的bytes表示
	 * @param context
	 * @return
	 * @throws TxnException
	 */
    public abstract byte[] getBytes(TxnContext context) throws TxnException;

    /**
     * MIME type of the bytes from getBytes; ChartImgTag builds its main chart image with
     * "image/jpeg".
     */
    public abstract String getMimeType();
    /**
     * Takes the same transaction context as getBytes and can fail the same way, with TxnException.
     */
    public abstract int getSize(TxnContext context) throws TxnException;

    /**
	 * 保存文件，并返回文件名
	 * @param context
	 * @return 文件名，不包括服务器上的根路径
	 * @throws TxnException
	 */
    public abstract String saveFile(TxnContext context) throws TxnException;
}
