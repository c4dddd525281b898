/*
 * Collects MIME types and coded error messages for chart output, and computes jChartPath once when
 * the class loads. jChartPath is the configured download directory, or the temporary directory
 * when no download directory is set, with a "jchart" subdirectory appended.
 */
package cn.rensaza.common.web.jchart;

import cn.rensaza.common.component.Config;

/**
 * 报表图片类型常量
 */
public class JChartConstants {
    // 图片的MIME类型
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_SVG = "image/svg+xml";

    // 错误信息
    public static final String CHART_NOT_SUPPORT = "CHT001:不支持这种报表类型";
    public static final String CHART_DATASET_ERROR = "CHT002:错误的记录集";
    public static final String CHART_LAYOUT_ERROR = "CHT003:布局类型错误";
    public static final String CHART_PLOT_ERROR = "CHT004:网格类型错误";
    public static final String CHART_AXIS_ERROR = "CHT005:坐标的数据类型错误";
    public static final String CHART_MIME_TYPE_ERROR = "CHT006:不支持的文件类型";
    public static final String CHART_IMG_TYPE_ERROR = "CHT007:不支持的图片类型";

    public static String jChartPath = null;

    static {
        // 1、获取临时文件路径
        jChartPath = Config.getInstance().getDownloadFilePath();
        if (jChartPath == null) {
            // The temporary path is used only when no download path is configured.
            jChartPath = Config.getTempPath();
        }

        // 2、加上报表路径
        if (jChartPath.endsWith("/")) {
            // One trailing slash is removed first, so "/data/" becomes "/data/jchart" and not
            // "/data//jchart".
            jChartPath = jChartPath.substring(0, jChartPath.length() - 1);
        }
        jChartPath = jChartPath + "/jchart";
    }

}
