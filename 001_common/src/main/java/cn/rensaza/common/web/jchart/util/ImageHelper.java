/*
 * Loads chart images from the file system and returns null, after logging, rather than throwing
 * when the file cannot be read or decoded.
 */
package cn.rensaza.common.web.jchart.util;

import cn.rensaza.common.component.logger.TxnLogger;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * <p>Description: 报表用到的图片</p>
 */
public class ImageHelper {
	protected static Logger log = TxnLogger.getLogger(ImageHelper.class.getName());

	private ImageHelper() {
	}

	/**
	 * 读取图片文件
	 * @param fileName 文件系统中的路径
	 * @return 图片；文件不存在或不能读取时记录日志并返回null，报表保持无背景图片
	 */
	public static Image loadImage(String fileName) {
		try {
			Image image = ImageIO.read(new File(fileName));
			// ImageIO.read returns null without an exception when no installed reader knows the
			// format, so this case is logged apart from I/O errors.
			if (image == null) {
				log.warn("不支持的图片格式：" + fileName);
			}
			return image;
		} catch (IOException e) {
			log.warn("读取图片文件[" + fileName + "]时错误", e);
			return null;
		}
	}
}
