/*
 * Servlet that streams one chart image from the chart directory. The last name in the path info
 * selects the file; its content type comes from the file name, and its length is sent before the
 * bytes are copied.
 */
package cn.rensaza.common.web.jchart;

import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.util.DownloadFileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: 报表图片：/jchart/文件名，返回报表路径下ChartImgTag生成的图片</p>
 */
public class ChartService extends HttpServlet {
	private static final long serialVersionUID = 2007052711010102084L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String pathInfo = request.getPathInfo();
		// 只取文件名，不访问报表路径以外的文件
		File file = pathInfo == null ? null : new File(
				FileUtil.getFullName(JChartConstants.jChartPath), new File(pathInfo).getName());
		// For path info /x/../y/chart1.png only chart1.png is looked up in the chart directory; a
		// null path info, a missing file or a directory answers 404.
		if (file == null || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(DownloadFileInfo.getFileMapping(file.getName()));
		response.setContentLength((int) file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
