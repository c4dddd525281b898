/*
 * Parses a multipart request with commons-fileupload into a map from field name to String array,
 * and also stores that map as a request attribute. Form fields keep their decoded text. Each
 * chosen file is copied by saveFile to a uniquely named file in the configured upload directory;
 * its server path becomes the field value and it is added to the context's upload list. File
 * inputs left empty are left out of the map.
 */
package cn.rensaza.common.web.common.plugin;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.WebConstants;
import cn.rensaza.common.web.common.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p>Description: 用commons-fileupload实现的文件上传插件。文件保存在上传目录下，
 * 文件域的值是保存后的文件名(全路径)，并记入控制数据的上传文件列表；
 * 参数表(参数名 ==> String[])保存在请求属性cn.rensaza.common.web.util.request中。</p>
 */
public class CommonsMultipartRequest extends MultipartRequest
{
	public HashMap process(TxnContext ctx, HttpServletRequest request) throws TxnException
	{
		// The request encoding, or TxnConstants.CHARSET_NAME when the request has none, decodes
		// both the part headers (file names) and the form field values.
		String charset = request.getCharacterEncoding();
		if (charset == null) {
			charset = TxnConstants.CHARSET_NAME;
		}
		String uploadPath = FileUtil.getFullName(Config.getInstance().getUploadFilePath());
		// An upload path that cannot be resolved stops the request before anything is parsed.
		if (uploadPath == null) {
			throw new TxnDataException(ErrorConstant.FILE_PATH_NOTFOUND, "上传目录[" + Config.getInstance().getUploadFilePath() + "]不存在");
		}
		FileUtil.createPath(uploadPath);

		// Parts larger than the default size threshold are buffered as temporary files in this
		// same upload directory.
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, new File(uploadPath)));
		upload.setHeaderEncoding(charset);
		List items;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadException e) {
			throw new TxnDataException(ErrorConstant.FILE_UPLOAD_ERROR, "解析上传请求时错误", e);
		}

		HashMap params = new HashMap();
		for (Iterator it = items.iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			String value;
			try {
				if (item.isFormField()) {
					value = item.getString(charset);
				} else {
					value = saveFile(ctx, item, uploadPath);
				}
			} catch (IOException e) {
				throw new TxnDataException(ErrorConstant.FILE_UPLOAD_ERROR, "取上传数据[" + item.getFieldName() + "]时错误", e);
			} finally {
				// Frees each item's buffered data once its value has been taken, on failure as
				// well; files saved earlier in the loop stay on disk and in the upload list.
				item.delete();
			}
			// 没有选择文件的文件域不放入参数表
			if (value != null) {
				// Repeated names accumulate in order: fields a=x and then a=y give a => [x, y].
				String[] values = (String[]) params.get(item.getFieldName());
				String[] newValues = new String[values == null ? 1 : values.length + 1];
				if (values != null) {
					System.arraycopy(values, 0, newValues, 0, values.length);
				}
				newValues[newValues.length - 1] = value;
				params.put(item.getFieldName(), newValues);
			}
		}

		request.setAttribute(WebConstants.REQUEST_NODE, params);
		return params;
	}

	/**
	 * 保存上传的文件，返回服务器上的文件名；没有选择文件时返回null
	 */
	private String saveFile(TxnContext ctx, FileItem item, String uploadPath) throws IOException, TxnException
	{
		// 浏览器可能送来客户端的全路径，只取文件名
		String oriName = item.getName();
		if (oriName != null) {
			// For C:\dir\a.txt the backslashes become slashes and only a.txt, the text after the
			// last slash, is kept; a name without any slash is kept whole.
			oriName = oriName.substring(oriName.replace('\\', '/').lastIndexOf('/') + 1);
		}
		if (oriName == null || oriName.length() == 0) {
			return null;
		}
		int ptr = oriName.lastIndexOf('.');
		// A suffix is taken only from a dot after the first character: a.txt gives .txt, while
		// .profile or README give null, for which File.createTempFile uses .tmp. The prefix upload
		// plus a unique number keeps client names from colliding on the server.
		File file = File.createTempFile("upload", ptr > 0 ? oriName.substring(ptr) : null, new File(uploadPath));
		String svrName = file.getPath().replace('\\', '/');

		InputStream is = item.getInputStream();
		OutputStream os = null;
		try {
			os = FileUtil.openWriteFile(svrName);
			FileUtil.copy(is, os);
		} finally {
			FileUtil.closeInputStream(is);
			FileUtil.closeOutputStream(os);
		}
		log.info("上传文件[" + oriName + "] ==> [" + svrName + "]");
		// Recorded only after the copy succeeds, with the client name, the server path and the
		// field name.
		ctx.getConttrolData().addUploadFile(oriName, svrName, item.getFieldName());
		return svrName;
	}
}
