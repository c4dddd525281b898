/*
 * Converts XML into DataBus records and writes DataBus records back out as XML, guided by a
 * DtdDocument. On input, a stream or byte array is wrapped as an InputSource and parsed by a
 * Xerces DOMParser with external entities and external DTD loading turned off. Top-level DOCTYPE
 * nodes are recorded until the first element is reached, and that element's children are then
 * turned into values or nested records, recursively through parserDetail. On output, create writes
 * the header, a DOCTYPE taken from the recorded nodes or built from the DTD file name, and then
 * the element tree from the DTD root. The docAttr map is the state that links a parse and a later
 * create on the same instance.
 */
package cn.rensaza.common.component.xml.plugin;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlSource;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.component.xml.dtd.AttList;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML转换插件
 *
 */
public class XmlPlugin extends XmlSource {
    
    /**
     * DOCTYPE nodes seen during parsing, keyed by document type name; kept across calls on this
     * instance and read by getDocTypeString, so create reproduces them after a parse.
     */
    private HashMap docAttr = new HashMap();

	/**
	 * 把XML文件检查语法后转换成内部格式，写入数据包对象
	 * @param data 数据包
	 * @param is XML输入流
	 * @param dtdFile DTD文件名称
	 * @throws TxnException
	 */
	public void parser(DataBus data, InputStream is, String dtdFile) throws TxnException {
		InputSource sc = new InputSource(is);
		// The caller's stream is not closed by this method, unlike in the byte-array overload.
		parser(data, sc, dtdFile);
	}

	/**
	 * 把XML文件检查语法后转换成内部格式，写入数据包对象
	 * @param data 数据包
	 * @param doc XML字节流
	 * @param dtdFile DTD文件名称
	 * @throws TxnException
	 */
	public void parser(DataBus data, byte[] doc, String dtdFile) throws TxnException {
		ByteArrayInputStream in = new ByteArrayInputStream(doc);
		InputSource sc = new InputSource(in);
		try {
			parser(data, sc, dtdFile);
		} finally {
			// Closed in finally so the stream is released even when parsing throws.
			FileUtil.closeInputStream(in);
		}
	}
	
	/**
	 * 把XML文件检查语法后转换成内部格式，写入数据包对象
	 * @param data 数据包
	 * @param sc XML输入源
	 * @param dtdFile DTD文件名称
	 * @throws TxnException
	 */
	private void parser(DataBus data, InputSource sc, String dtdFile) throws TxnException {
		if (dtdFile != null && dtdFile.length() != 0) {
			// The DTD name becomes the input's system id, which is its base for resolving relative
			// references.
			sc.setSystemId(dtdFile);
		}
		Document doc = null;
		try {
			DOMParser proc = new DOMParser();
			// 不解析外部通用实体
			proc.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// 不解析外部参数实体，不加载外部DTD
			proc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			proc.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			proc.parse(sc);
			doc = proc.getDocument();
		} catch (FileNotFoundException e) {
			throw new TxnDataException("105001:解析XML文档时错误", "XML文件不存在", e);
		} catch (IOException e) {
			throw new TxnDataException("105001:解析XML文档时错误", "读取数据时错误", e);
		} catch (SAXException e) {
			throw new TxnDataException("105001:解析XML文档时错误", "解析数据时错误", e);
		} catch (Throwable e) {
			throw new TxnDataException("105001:解析XML文档时错误", "解析文件时未知错误", e);
		}
		parser(data, doc);
	}

	/**
	 * 转换文档
	 * @param doc
	 * @throws TxnException
	 */
	private void parser(DataBus data, Document doc) throws TxnException {
		if (doc == null || !doc.hasChildNodes()) {
			throw new TxnDataException("105001:解析XML文档时错误", "文档没有节点信息");
		}
		// Top-level nodes are walked in order, recording each DOCTYPE and stopping at the first
		// element, so comments or processing instructions before the root are passed over.
		Node rootNode = doc.getFirstChild();
		while (rootNode != null) {
		    if (rootNode.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
		        DocumentType docType = (DocumentType)rootNode;
		      
		        docAttr.put(docType.getName(), docType);
		    }
			if (rootNode.getNodeType() == Node.ELEMENT_NODE) {
				break;
			}
			rootNode = rootNode.getNextSibling();
		}
		// Reached only when no top-level node is an element.
		if (rootNode == null) {
			throw new TxnDataException("105001:解析XML文档时错误", "文档没有内容节点");
		}
		parser(data, rootNode);
	}
	
	/**
	 * 转换节点内容
	 * @param rootNode
	 * @throws TxnException
	 */
	private void parser(DataBus data, Node rootNode) throws TxnException {
		// The root element's own attributes are not read; only its child elements are turned into
		// entries of data.
		if (!rootNode.hasChildNodes()) {
			return;
		}
		Node nd = null;
		NodeList nds = rootNode.getChildNodes();
		for (int ii = 0; ii < nds.getLength(); ii ++) {
			nd = nds.item(ii);
			if (nd.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			
			NodeList nds1 = nd.getChildNodes();
			String name = nd.getNodeName();
			// nodeNum counts child nodes plus attributes, so whitespace text between child
			// elements counts too. For example, <a>x</a> gives 1 with attrNum 0 and is stored as
			// "x", <a id="1">x</a> gives 2 and becomes a record, and <a/> gives 0 and is stored as
			// "".
			int nodeNum = 0;
			int attrNum = 0;
			String value = null;
			NamedNodeMap attrs = nd.getAttributes();
			if (attrs == null) {
				attrNum = 0;
				nodeNum = nds1.getLength();
			} else {
				attrNum = attrs.getLength();
				nodeNum = nds1.getLength() + attrNum;
			}
			// An element with no children and no attributes is stored as an empty string. A single
			// non-element child with no attributes is stored as its node value (the text). Anything else
			// becomes a nested record.
			if (nodeNum < 1) {
				data.setValue(name, "");
			} else if (nodeNum == 1 && attrNum == 0 && nds1.item(0).getNodeType() != Node.ELEMENT_NODE) {
				value = nds1.item(0).getNodeValue();
				data.setValue(name, value);
			} else {
				parserDetail(data, name, nd, attrs);
			}
		}
	}
	
	/**
	 * Builds one nested record by copying attributes first and then converting child elements
	 * under the same three-way rule as the root's children, recursing for complex ones; the
	 * finished record is added to data under itemName only after all children are filled in.
	 */
	private void parserDetail(DataBus data, String itemName, Node detailNode, NamedNodeMap attrList) throws TxnException {
		DataBus subLine = new DataBus();
		if (attrList != null) {
			Node nd = null;
			for (int ii = 0; ii < attrList.getLength(); ii ++) {
				nd = attrList.item(ii);
				if (nd.getNodeType() != Node.ATTRIBUTE_NODE) {
					continue;
				}
				String name = nd.getNodeName();
				String value = nd.getNodeValue();
				subLine.setValue(name, value);
			}
		}
		if (detailNode != null) {			
			NodeList nds = detailNode.getChildNodes();
			Node nd = null;
			int num = nds.getLength();
			if (num > 0) {
				for (int ii = 0; ii < num; ii ++) {
					nd = nds.item(ii);
					if (nd.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					
					NodeList nds1 = nd.getChildNodes();
					String name = nd.getNodeName();
					int nodeNum = 0;
					int attrNum = 0;
					String value = null;
					NamedNodeMap attrs = nd.getAttributes();
					if (attrs == null) {
						attrNum = 0;
						nodeNum = nds1.getLength();
					} else {
						attrNum = attrs.getLength();
						nodeNum = nds1.getLength() + attrNum;
					}
					if (nodeNum < 1) {
						subLine.setValue(name, "");
					} else if (nodeNum == 1 && attrNum == 0 && nds1.item(0).getNodeType() != Node.ELEMENT_NODE) {
						value = nds1.item(0).getNodeValue();
						subLine.setValue(name, value);
					} else {
						parserDetail(subLine, name, nd, attrs);
					}
				}
			}
		}
		data.addRecord(itemName, subLine);
	}

	/**
	 * 把数据包生成XML文件。
	 * @param result 输出缓冲区
	 * @param docType DTD文档
	 * @param data 数据包
	 * @param charsetName 字符集
	 * @throws TxnException
	 */
	public void create(StringBuffer result, DtdDocument docType, DataBus data, String charsetName) throws TxnException {
		// Writes the XML header, then the DOCTYPE text, then the element tree from the DTD root
		// with no indent.
		XmlUtil.prepareXmlHead(result, charsetName);
		String str = getDocTypeString(docType);
		if(str != null)
			result.append(str);
		// docType.getRoot() must not be null, so the DTD's root name has to match one of its
		// elements.
		createXmlContent(docType.getRoot(), result, data, "", "\n");
	}
	
	/**
	 * Recorded DOCTYPEs are written back with PUBLIC and/or SYSTEM ids as present, and one with
	 * neither id becomes a bare <!DOCTYPE name>. With none recorded, a single SYSTEM line is built
	 * from the root name and the part of the file name after the last '/': file "conf/txn.dtd"
	 * with root "txn" gives <!DOCTYPE txn SYSTEM "txn.dtd">.
	 */
	private String getDocTypeString(DtdDocument docType)
	{
	    StringBuffer result = new StringBuffer();
	    
	    if(!docAttr.isEmpty())
	    {
		    Iterator typeList = docAttr.keySet().iterator();
		    String name = null;
		    DocumentType docData = null;
		    while(typeList.hasNext()){
		    	name = (String)typeList.next();
		    	docData = (DocumentType)docAttr.get(name);
		    	if(docData != null) {
		    		result.append("<!DOCTYPE ");
		    		result.append(name);
			        String systemId = docData.getSystemId();
			        String publicId = docData.getPublicId();
			        // If both ids are present, PUBLIC is written first, followed by the system id.
			        if(publicId != null) {
		    			result.append(" PUBLIC \"");
		    			result.append(publicId);
		    			result.append("\"");
		    			if(systemId != null) {
		    				result.append(" \"");
		    				result.append(systemId);
		    				result.append("\"");
		    			}
			        } else if(systemId != null) {
		    			result.append(" SYSTEM \"");
		    			result.append(systemId);
		    			result.append("\"");
		    		}
		    		result.append(">\n");
		    	}
		    }
	    } else {
		    result.append("<!DOCTYPE ");
		    result.append(docType.getRootName());
		    result.append(" SYSTEM \"");
		    String dtdFile = docType.getFileName();
		    int ptr = dtdFile.lastIndexOf('/');
		    if(ptr < 0){
		    	result.append(dtdFile);
		    }else{
		    	result.append(dtdFile.substring(ptr+1));
		    }
		    result.append("\">\n");
	    }
	    return result.toString();
	}

	/**
	 * 创建内容信息
	 * @param node 节点描述
	 * @param result 输出缓冲区
	 * @param record 数据信息
	 * @param prefix 缩进前缀
	 * @param endChar 结束字符
	 * @throws TxnException
	 */
	private void createXmlContent(Element node, StringBuffer result, DataBus record, String prefix, String endChar) throws TxnException {
		// A leaf is written whole by XmlUtil.addElement from the record's value. Any other element
		// gets an opening tag, one XmlUtil.addProperty call per declared attribute, and then its
		// children, which go into a separate buffer so an empty result can be closed as a
		// self-closing tag.
		String name = node.getName();
		// Each nesting level indents by two more spaces.
		String prefix1 = prefix + "  ";
		if (node.isLeafNode()) {
			XmlUtil.addElement(result, prefix, record, name);
			return;
		}
		result.append(prefix);
		result.append("<");
		result.append(name);
		AttList[] atts = node.getAttributeList();
		if (atts != null) {
			for (int ii = 0; ii < atts.length; ii ++) {
				XmlUtil.addProperty(result, record, atts[ii].getName());
			}
		}
		Element[] elements = node.getChildren();
		if (!node.isEmptyContentSpec() && elements != null) {
			StringBuffer elementBuffer = new StringBuffer();
			for (int ii = 0; ii < elements.length; ii ++) {
				Element element = elements[ii];
				// Leaf children take their values from the current record, while other children
				// take the recordset of the same name and render each of its records with that
				// child as the element description.
				if (element.isLeafNode()) {
					XmlUtil.addElement(elementBuffer, prefix1, record, element.getName());
				} else {
					// A child whose recordset cannot be read is left out, and the remaining
					// children are still written.
					try {
						Recordset list = record.getRecordset(element.getName());
						if (list != null && list.size() > 0) {
							// Every record but the last is followed by a newline; the last gets
							// none when this is the final child. For example, three records for
							// the final child give endChar "\n", "\n", null.
							for (int jj = 0; jj < list.size() - 1; jj ++) {
								DataBus data = list.get(jj);
								createXmlContent(element, elementBuffer, data, prefix1, "\n");
							}
							String lastChar = "\n";
							if (ii == elements.length - 1) {
								lastChar = null;
							}
							DataBus data = list.get(list.size() - 1);
							createXmlContent(element, elementBuffer, data, prefix1, lastChar);
						}
					} catch (TxnException e) {
						// 出错时跳过该结点
					}
				}
			}
			// If no child produced output, for example because every recordset was missing or
			// empty, the opening tag is closed as "/>" so no empty pair is written.
			if (elementBuffer.length() == 0) {
				result.append("/>\n");
			} else {
				result.append(">\n");
				result.append(elementBuffer);
				result.append(prefix);
				result.append("</");
				result.append(name);
				result.append(">\n");
				// endChar adds a blank line after the closing tag, separating sibling records.
				if (endChar != null) {
					result.append(endChar);
				}
			}
		} else {
			// An element declared EMPTY or with no children is written self-closing after its
			// attributes.
			result.append("/>\n");
		}
	}
}
