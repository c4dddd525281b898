/*
 * Sends one download to a client, either as a plain byte stream or as an entry in a zip stream.
 * The source is either a server file or text held in a transaction-context field named after a
 * leading '@'. The constructor resolves the source and fixes the client file name and content
 * type. Each downloadFile call opens the source with openLocalFile, copies it, then closes the
 * stream and deletes the file if it sits under the download or temp directory. After one download
 * a file source may be gone, so a second call can fail with FILE01.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.zip.ZipOutputStream;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoFileInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * <pre>
 * 文件下载
 * </pre>
 */
public class DownloadFileInfo {

	/** 公用日志组件 */
	protected static Logger log = TxnLogger.getLogger(DownloadFileInfo.class.getName());

	/** 文件后缀名对应的MIME */
	private static String [] fileMapping = {
		"txt", "text/plain",
		"doc", "application/msword",
		"xls", "application/msexcel",
		"gif", "image/gif",
		"avi", "video/x-msvideo",
		"bmp", "image/bmp",
		"class", "application/java",
		"jar", "application/java-archive",
		"java", "text/plain",
		"jpe", "image/jpeg",
		"jpeg", "image/jpeg",
		"jpg", "image/jpeg",
		"png", "image/png",
		"mpeg", "video/mpeg",
		"mpg", "video/mpeg",
		"mpega", "video/mpeg-x",
		"pdf", "application/pdf",
		"ppt", "application/powerpoint",
		"psd", "image/x-photoshop",
		"rtf", "application/rtf",
		"tar", "application/x-tar",
		"tif", "image/tiff",
		"tiff", "image/tiff",
		"xml", "text/xml",
		"xsl", "text/xml",
		"dtd", "text/plain",
		"Z", "application/x-compress",
		"z", "application/x-compress",
		"zip", "application/zip",
		"htm", "text/html",
		"html", "text/html"
	};

	/** 本地文件 */
	private String localFileName = null;
	
	/** 
	 *文件内容,只有在localFileName第一个字符为'@'才有用，否则的话，该属性值为null
	 */
	private String fileContent = null;
	/** 下载到浏览器后的文件名 */
	private String clientFileName = null;
	/** 指定传输的类型 */
	private String contentType = null;
	
	/**
	 * <pre>
	 * 构造一个下载文件的对象
	 * </pre>
	 */
	public DownloadFileInfo(TxnContext context,VoFileInfo file) 
		throws TxnException{
		//检查文件是否存在
		String f = file.getLocalFileName();
		// A name starting with '@' means the content is held in the context field named after the
		// '@', not in a file. A null name is a missing file (FILE01).
		if(f != null && f.startsWith("@")){
			//保存文件内容
			localFileName = f;
			String fieldName = localFileName.substring(1);
			fileContent = context.getString(fieldName);
			// The context field is nulled, so after construction the content is held only in
			// fileContent.
			context.put(fieldName,(String)null);
		}else{
			localFileName = FileUtil.getFullName(f);
			// A null full name from FileUtil counts as a missing file, the same as a path that
			// does not exist.
			if(localFileName == null){
				throw new TxnDataException("FILE01:文件不存在"
					,"下载文件[" + f + "]不存在");
			}
			File fp = new File(localFileName);
			if(!fp.exists()){
				throw new TxnDataException("FILE01:文件不存在"
					,"下载文件[" + localFileName + "]不存在");
			}
		}
		
		clientFileName = file.getOriFileName();
		if(clientFileName == null || clientFileName.length() == 0){
			// Only '/' is searched and iptr must be above 0, so "/data/tmp/a.txt" gives "a.txt",
			// but "/a.txt" and "@report" are kept whole.
			int iptr = localFileName.lastIndexOf("/");
			if(iptr > 0){
				clientFileName = localFileName.substring(iptr + 1);
			}else{
				clientFileName = localFileName;
			}
		}
		
		// This may be null or empty; getContentType then derives a type from the client file name.
		contentType = file.getFileType();
	}
	
	/**
	 * <pre>
	 * 取得文件的默认的下载格式
	 * </pre>
	 * @param fileName 文件名
	 * @return 文件的默认下载格式
	 */
	public static String getFileMapping(String fileName){
		// With no dot, or only a leading one as in ".profile", ptr <= 0 selects "bin", which is
		// not in the table and so ends as application/octet-stream.
		int ptr = fileName.lastIndexOf(".");
		String extName = null;
		if(ptr <= 0){
			extName = "bin";
		}else{
			extName = fileName.substring(ptr + 1);
		}
		// Entries are pairs, with the extension at even indexes and its MIME type at the next one.
		// Matching is case-sensitive, so "PDF" finds nothing.
		for(int ii = 0;ii < fileMapping.length;ii+=2){
			if(fileMapping[ii].compareTo(extName) == 0){
				return fileMapping[ii + 1];
			}
		}
		
		return "application/octet-stream";
	}
	/**
	 * <pre>
	 * 取得内容的格式
	 * </pre>
	 * @return 内容的格式
	 */
	public String getContentType(){
		// A declared type always takes precedence over the extension lookup.
		if(contentType != null && contentType.length() != 0){
			return contentType;
		}
		
		return getFileMapping(clientFileName);
	}
	/**
	 * <pre>
	 * 取得传送到客户端的文件名
	 * </pre>
	 * @return 传送到客户端的文件名
	 */
	public String getClientFileName(){
		return clientFileName;
	}
	
	/**
	 * <pre>
	 * 取得本地文件名
	 * </pre>
	 * @return 本地文件名
	 */
	public String getLocalFileName(){
		return localFileName;
	}
	
	protected InputStream openLocalFile() throws TxnException{
		InputStream is = null;
		if(localFileName.charAt(0) == '@'){
			try{
				String contentType = getContentType();
				// Text is encoded in GBK, the charset ResponseUtil declares; other content uses
				// ISO-8859-1 so each char maps back to one byte.
				if(contentType.startsWith("text/")){
					is = new ByteArrayInputStream(fileContent.getBytes("GBK"));
				}else{
					is = new ByteArrayInputStream(fileContent.getBytes("ISO-8859-1"));
				}
			}catch(Exception e){
				// Any failure while encoding the held content is reported as FILE05.
				throw new TxnDataException("FILE05:下载文件错误"
					,"加载数据[" + localFileName + "]时错误，格式错误",e);
			}
		}
		else{
			// The file was checked in the constructor but can be gone by now, which is reported as
			// FILE01.
			try{
				is = new FileInputStream(localFileName);
			}catch(FileNotFoundException e){
				//文件[column.name]不存在
				throw new TxnDataException("FILE01:文件不存在"
					,"文件[" + localFileName + "]不存在",e);
			}
			if(is == null){
				//加载文件[XXXXXXX]时错误，可能文件不存在
				throw new TxnDataException("FILE05:下载文件错误"
					,"加载文件[" + localFileName + "]时错误，可能文件不存在");
			}
		}
		return is;
	}
	
	protected void deleteLocalFile(){
		// '@' sources have no file on disk, so nothing is deleted for them.
		if(localFileName.charAt(0) != '@'){
			//删除存储的文件时，必须使用tmp或download缺省目录下的文件，以确保文件不会被误删
			String tmpPath = Config.getTempPath();
			String downPath = FileUtil.getFullName(Config.getInstance().getDownloadFilePath());
			// Both prefixes are full paths. A file outside these two directories is left in place,
			// and a failed delete only prints a message.
			if(localFileName.startsWith(downPath) || localFileName.startsWith(tmpPath)){
				try{
					File fp = new File(localFileName);
					fp.delete();
				}catch(Exception e){
					System.out.println("删除临时文件[" + localFileName + "]时错误"); 
				}
			}
		}
	}

	protected void closeInputStream(InputStream is){
		try{
			if(is != null)is.close();
		}catch(Throwable e){
			// Close errors are logged rather than thrown, so they cannot replace an error from the
			// copy.
			log.error("关闭文件时错误",e);
		}
	}

	
	/**
	 * <pre>
	 * 下载文件到指定的输出流
	 * </pre>
	 * @param os 指定的数据输出流
	 * @throws TxnException
	 */
	public void downloadFile(OutputStream os) throws TxnException{
		log.info("===> 下载文件[" + localFileName + "]到客户端:" + clientFileName);
		
		//打开文件
		InputStream bis = openLocalFile(); 

		try{
			// Only readCount bytes of each read are written, so a short final read of, for
			// example, 300 bytes writes just those 300.
			byte [] buff = new byte[1024];
			
			int readCount = bis.read(buff);
			while(readCount != -1){
				os.write(buff,0,readCount);
		
				readCount = bis.read(buff);
			}
		}catch(Exception e){
			throw new TxnDataException(
					"FILE05:下载文件错误"
					,"下载文件[" + localFileName + "]时错误",e);
		}finally{
			// This runs even when the copy fails. The stream is closed before deletion so the file
			// is not held open while it is removed. The caller's stream is neither flushed nor
			// closed here.
			closeInputStream(bis);
			deleteLocalFile();
		}
	}

	/**
	 * <pre>
	 * 下载文件到指定的ZIP输出流
	 * </pre>
	 * @param zos 指定的ZIP输出流
	 * @throws TxnException
	 */
	public void downloadFile(ZipOutputStream zos) throws TxnException{
		log.info("===> 下载文件[" + localFileName + "]到客户端:" + clientFileName);
		
		//打开文件
		InputStream bis = openLocalFile(); 

		try{
			// The entry takes the client file name. The zip stream stays open for the caller to
			// finish.
			zos.addFile(bis,clientFileName);
		}catch(Exception e){
			throw new TxnDataException(
					"FILE05:下载文件错误"
					,"下载文件[" + localFileName + "]时错误",e);
		}finally{
			closeInputStream(bis);
			deleteLocalFile();
		}
	}	
}
