/*
 * Reads a DTD file into an array of Element objects and a root name, handed on through setElements
 * and setRootName. parserFile locates the file and wraps it as the external subset of a one-line
 * document. A SAX parser then reports each element and attribute declaration to an inner
 * DeclHandler, which fills three collections in declaration order. Each content model is then
 * turned into child names and occurrence flags by parserModel, which reads trailing markers with
 * getOccur and merges flags with addFlag. Once every Element exists, each is linked to the full
 * array, and the root is chosen from the child references.
 */
package cn.rensaza.common.component.xml.dtd.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.component.xml.dtd.AttList;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Description: DTD解析插件，用SAX的声明事件读出元素、子元素和属性的定义</p>
 * DTD文件名和XmlParser一样先在类路径上查找，再按FileUtil的规则在磁盘上查找。
 */
public class SaxDtdDocument extends DtdDocument {

	/**
	 * 解析getFileName()指定的DTD文件
	 */
	public void parserFile() throws TxnException {
		String fileName = getFileName();
		// Class.getResource resolves a name without a leading slash against this class's package,
		// and a name with a leading slash from the class path root; the disk is only tried when
		// that gives null.
		URL url = getClass().getResource(fileName);
		if (url == null) {
			// getFullName may give null, for example when no web root is known, so a null name is
			// treated the same as a missing file.
			String fullName = FileUtil.getFullName(fileName);
			File fp = (fullName == null) ? null : new File(fullName);
			if (fp == null || !fp.isFile()) {
				throw new TxnDataException(ErrorConstant.FILE_NOTEXIST, "DTD文件[" + fileName + "]不存在");
			}
			try {
				// The parser needs a URL as the system id so it can fetch the DTD and resolve any
				// relative references inside it.
				url = fp.toURI().toURL();
			} catch (Exception e) {
				throw new TxnDataException(ErrorConstant.FILE_NOTEXIST, "DTD文件[" + fileName + "]不存在", e);
			}
		}

		// 用一个只有DOCTYPE的文档引入DTD，声明事件按DTD中的顺序到达
		final ArrayList elements = new ArrayList();
		// Keyed by element name; if a name were declared twice it would appear twice in elements,
		// and the later model would overwrite the earlier one here.
		final HashMap models = new HashMap();
		final HashMap attributes = new HashMap();
		DeclHandler handler = new DeclHandler() {
			// The model arrives as text such as "EMPTY", "ANY" or "(a,b?,(c|d)*)".
			public void elementDecl(String name, String model) {
				elements.add(name);
				models.put(name, model);
			}

			// Only the attribute name is kept; type, mode and default value are dropped.
			// Attributes of an element with no ELEMENT declaration are collected but never
			// attached, because the loop below walks elements only.
			public void attributeDecl(String eName, String aName, String type, String mode, String value) {
				ArrayList list = (ArrayList) attributes.get(eName);
				if (list == null) {
					list = new ArrayList();
					attributes.put(eName, list);
				}
				AttList att = new AttList();
				att.setName(aName);
				list.add(att);
			}

			public void internalEntityDecl(String name, String value) {
			}

			public void externalEntityDecl(String name, String publicId, String systemId) {
			}
		};
		// The root element dtd-document need not be declared, because validation is switched off
		// and only the declaration events are wanted.
		StringBuffer doc = new StringBuffer();
		doc.append("<!DOCTYPE dtd-document SYSTEM \"");
		doc.append(XmlUtil.filter(url.toString()));
		doc.append("\"><dtd-document/>");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// This SAX2 extension property is what delivers elementDecl and attributeDecl; a
			// parser that lacks it throws here, which the catch below reports as DTD_PARSER_ERROR.
			reader.setProperty("http://xml.org/sax/properties/declaration-handler", handler);
			// 语法错误作为异常抛出，不输出到控制台
			reader.setErrorHandler(new DefaultHandler());
			reader.parse(new InputSource(new StringReader(doc.toString())));
		} catch (Exception e) {
			throw new TxnDataException(ErrorConstant.DTD_PARSER_ERROR, "解析DTD文件[" + fileName + "]时错误", e);
		}
		// A DTD holding only attribute lists or entities would give an empty array, and list[0]
		// below would fail.
		if (elements.size() == 0) {
			throw new TxnDataException(ErrorConstant.DTD_PARSER_ERROR, "DTD文件[" + fileName + "]中没有元素定义");
		}

		Element[] list = new Element[elements.size()];
		ArrayList childNames = new ArrayList();
		for (int ii = 0; ii < list.length; ii++) {
			String name = (String) elements.get(ii);
			String model = (String) models.get(name);
			Element element = new Element();
			element.setName(name);
			element.setEmptyContentSpec("EMPTY".equals(model));
			ArrayList names = new ArrayList();
			HashMap flags = new HashMap();
			parserModel(model, names, flags);
			// For EMPTY, ANY and "(#PCDATA)" names stays empty, so the element keeps whatever
			// children value it had by default.
			if (names.size() > 0) {
				element.setChildrenNames((String[]) names.toArray(new String[names.size()]));
			}
			element.setSingleFlag(flags);
			ArrayList atts = (ArrayList) attributes.get(name);
			if (atts != null) {
				element.setAttributeList((AttList[]) atts.toArray(new AttList[atts.size()]));
			}
			list[ii] = element;
			for (int jj = 0; jj < names.size(); jj++) {
				// Self-references are left out, so an element such as node with model "(node*)"
				// can still be picked as the root.
				if (!name.equals(names.get(jj))) {
					childNames.add(names.get(jj));
				}
			}
		}
		// Linking waits until every Element is built, so a child declared after its parent can
		// still be found in list.
		for (int ii = 0; ii < list.length; ii++) {
			list[ii].linkChildren(list);
		}
		// 根节点是第一个不作为其它元素子节点的元素
		String rootName = list[0].getName();
		for (int ii = 0; ii < list.length; ii++) {
			if (!childNames.contains(list[ii].getName())) {
				rootName = list[ii].getName();
				break;
			}
		}
		setElements(list);
		setRootName(rootName);
	}

	/**
	 * 解析内容模型，例如"(a,b?,(c|d)*)"，按出现顺序取出子元素名称；
	 * 子元素的出现标志为""、"?"、"*"或"+"，包含它的组的标志和选择组一并计入
	 */
	private static void parserModel(String model, ArrayList names, HashMap flags) {
		// Example "(a,b?,(c|d)*)": names become [a, b, c, d] with flags a "", b "?", c "*", d "*";
		// c and d first get "?" from the choice group, then "*" from the group's marker.
		String text = model.replaceAll("\\s", "");
		ArrayList groupStack = new ArrayList();
		ArrayList choiceStack = new ArrayList();
		ArrayList group = new ArrayList();
		boolean choice = false;
		int ptr = 0;
		while (ptr < text.length()) {
			char ch = text.charAt(ptr);
			// Opening a group saves the enclosing group and its choice state, so nested groups
			// restore them on ')'.
			if (ch == '(') {
				groupStack.add(group);
				choiceStack.add(Boolean.valueOf(choice));
				group = new ArrayList();
				choice = false;
				ptr++;
			} else if (ch == ')') {
				ptr++;
				char occur = getOccur(text, ptr);
				if (occur != 0) {
					ptr++;
				}
				for (int ii = 0; ii < group.size(); ii++) {
					String name = (String) group.get(ii);
					if (choice) {
						addFlag(flags, name, '?');
					}
					addFlag(flags, name, occur);
				}
				ArrayList inner = group;
				group = (ArrayList) groupStack.remove(groupStack.size() - 1);
				choice = ((Boolean) choiceStack.remove(choiceStack.size() - 1)).booleanValue();
				// Inner names join the enclosing group so an outer marker, as in "((a,b))+", also
				// reaches them.
				group.addAll(inner);
			} else if (ch == '|') {
				choice = true;
				ptr++;
			} else if (ch == ',') {
				ptr++;
			} else {
				// Any character outside "()|,*+?" belongs to a name, so ptr always moves forward
				// here; when the name is empty, a stray marker is consumed by getOccur, which
				// keeps the loop from stalling.
				int end = ptr;
				while (end < text.length() && "()|,*+?".indexOf(text.charAt(end)) < 0) {
					end++;
				}
				String name = text.substring(ptr, end);
				ptr = end;
				char occur = getOccur(text, ptr);
				if (occur != 0) {
					ptr++;
				}
				// #PCDATA、EMPTY、ANY不是子元素
				if (name.length() == 0 || name.startsWith("#") || groupStack.size() == 0) {
					continue;
				}
				// A name seen twice, as in "(a,b,a)", is listed once and its flags from both
				// places are merged.
				if (!names.contains(name)) {
					names.add(name);
					flags.put(name, "");
				}
				group.add(name);
				addFlag(flags, name, occur);
			}
		}
	}

	/**
	 * Returns the char 0 when there is no marker, so callers advance ptr only when a marker was
	 * read.
	 */
	private static char getOccur(String text, int ptr) {
		if (ptr < text.length() && "*+?".indexOf(text.charAt(ptr)) >= 0) {
			return text.charAt(ptr);
		}
		return 0;
	}

	// 合并出现标志：可重复且可选为"*"，可重复为"+"，可选为"?"
	private static void addFlag(HashMap flags, String name, char occur) {
		String flag = (String) flags.get(name);
		// The name must already be in flags, which holds because it is put there with "" on first
		// sight. Example: existing "+" with occur '?' gives repeat and option both true, so the
		// flag becomes "*".
		boolean repeat = flag.equals("*") || flag.equals("+") || occur == '*' || occur == '+';
		boolean option = flag.equals("*") || flag.equals("?") || occur == '*' || occur == '?';
		if (repeat) {
			flags.put(name, option ? "*" : "+");
		} else {
			flags.put(name, option ? "?" : "");
		}
	}
}
