/*
 * Renders a chart supplied by a ChartHolder as PNG or JPEG bytes of a fixed size, either the whole
 * chart or only its legend, and can write those bytes to a uniquely named file. getBytes does the
 * work, and getSize and saveFile both call it, so each of them renders the chart again. Each
 * whole-chart render replaces renderingInfo, which then holds the chart area and entities of that
 * latest drawing.
 */
package cn.rensaza.common.web.jchart.img;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.jchart.JChartConstants;
import cn.rensaza.common.web.jchart.chart.ChartHolder;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.title.LegendTitle;

/**
 * <p>Description: 报表图形，按图形类型和MIME类型绘制报表并保存成文件</p>
 * The rendering info of the last drawing is kept for the image map.
 */
public class ChartImageDefinition implements ChartImage {

	private ChartHolder chartHolder;

	private int width;

	private int height;

	/**
	 * Either IMG_TYPE_CHART or IMG_TYPE_LEGEND; getBytes throws for any other value, but only
	 * after the MIME check has passed.
	 */
	private int type;

	private String mimeType;

	// 最近一次绘图的信息（图形区域）
	private ChartRenderingInfo renderingInfo = null;

	/**
	 * @param chartHolder 报表定义
	 * @param width 宽
	 * @param height 高
	 * @param type IMG_TYPE_CHART 或 IMG_TYPE_LEGEND
	 * @param mimeType image/jpeg 或 image/png
	 */
	public ChartImageDefinition(ChartHolder chartHolder, int width, int height, int type,
			String mimeType) {
		this.chartHolder = chartHolder;
		this.width = width;
		this.height = height;
		this.type = type;
		this.mimeType = mimeType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * 返回最近一次绘图的信息，getBytes或saveFile之前为null
	 */
	public ChartRenderingInfo getRenderingInfo() {
		return renderingInfo;
	}

	/**
	 * 绘制图形：主图按报表大小绘制并记录图形区域，图例只绘制报表的图例
	 * @throws TxnException 不支持的文件类型（CHT006）或图片类型（CHT007）
	 */
	public byte[] getBytes(TxnContext context) throws TxnException {
		// The MIME type is checked before the chart is fetched, so an unsupported type fails
		// without any drawing.
		boolean png = JChartConstants.MIME_PNG.equals(mimeType);
		if (!png && !JChartConstants.MIME_JPEG.equals(mimeType)) {
			throw new TxnDataException(JChartConstants.CHART_MIME_TYPE_ERROR, "不支持的文件类型：" + mimeType);
		}
		// JPEG没有透明通道
		int imageType = png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;

		JFreeChart chart = chartHolder.getChart(context);
		BufferedImage image;
		if (type == IMG_TYPE_CHART) {
			// A new info object is built on every chart render, and createBufferedImage fills its
			// entity collection for the image map.
			renderingInfo = new ChartRenderingInfo(new StandardEntityCollection());
			image = chart.createBufferedImage(width, height, imageType, renderingInfo);
		} else if (type == IMG_TYPE_LEGEND) {
			// A new image starts with all pixels zero, which is transparent in ARGB but black in
			// RGB, so a JPEG legend has a black backdrop when the chart has no background paint.
			image = new BufferedImage(width, height, imageType);
			Graphics2D g2 = image.createGraphics();
			if (chart.getBackgroundPaint() != null) {
				g2.setPaint(chart.getBackgroundPaint());
				g2.fillRect(0, 0, width, height);
			}
			LegendTitle legend = chart.getLegend();
			if (legend != null) {
				// arrange must come before draw so the item positions are worked out within width
				// by height; this branch leaves renderingInfo as it was.
				legend.arrange(g2, new RectangleConstraint(width, height));
				legend.draw(g2, new Rectangle2D.Double(0, 0, width, height));
			}
			g2.dispose();
		} else {
			throw new TxnDataException(JChartConstants.CHART_IMG_TYPE_ERROR, "不支持的图片类型：" + type);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (png) {
				ChartUtilities.writeBufferedImageAsPNG(out, image);
			} else {
				ChartUtilities.writeBufferedImageAsJPEG(out, image);
			}
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "生成图形时错误", e);
		}
		return out.toByteArray();
	}

	/**
	 * Encodes the whole image only to measure it.
	 */
	public int getSize(TxnContext context) throws TxnException {
		return getBytes(context).length;
	}

	/**
	 * 保存到JChartConstants.jChartPath下，文件名唯一
	 * @return 以“/”开头的文件名，不包括报表路径
	 */
	public String saveFile(TxnContext context) throws TxnException {
		byte[] data = getBytes(context);

		// 报表路径可以在Web根目录的/WEB-INF/下
		FileUtil.createPath(JChartConstants.jChartPath);
		File path = new File(FileUtil.getFullName(JChartConstants.jChartPath));

		// Flow numbers keep the names unique: PNG gives "/<flow number>.png", and JPEG, the only
		// other type getBytes accepts, gives ".jpg".
		String fileName = "/" + TxnConstants.getFlowNo()
				+ (JChartConstants.MIME_PNG.equals(mimeType) ? ".png" : ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(path, fileName));
			out.write(data);
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "写文件[" + fileName + "]时错误", e);
		} finally {
			// Runs whether or not the write failed; out stays null if the file could not be
			// opened.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				throw new TxnDataException(ErrorConstant.FILE_CLOSE_ERROR, "关闭文件[" + fileName + "]时错误", e);
			}
		}
		return fileName;
	}
}
