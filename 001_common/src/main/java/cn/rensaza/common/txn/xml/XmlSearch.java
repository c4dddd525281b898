package cn.rensaza.common.txn.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.search.SearchEngine;
import cn.rensaza.common.component.search.SearchNode;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

/**
 * 在XML树节点变化时同步维护检索引擎中的索引
 */
public abstract class XmlSearch extends XmlTree {
	private String indexContentPath = null;

	public XmlSearch() {
		this.idName = "id";
	}

	protected void prepare(TxnContext context) throws TxnException {
		super.prepare(context);
		// The index path is the file name without its extension; for example "menu.xml" gives
		// "menu". A name with no dot is used as it is, and no name leaves the path empty.
		int ptr = xmlFile == null ? -1 : xmlFile.lastIndexOf(".");
		indexContentPath = ptr < 0 ? xmlFile : xmlFile.substring(0, ptr);
	}

	// The following conditions will create an index
	// node
	protected void appendNode(String id, Recordset nodeList, DataBus newNode) throws TxnException {
		SearchEngine index = getIndexFile();
		// The id argument is replaced by the new node's own id, so the index entry is keyed by the
		// child being added, not the parent looked up.
		id = newNode.getValue(this.idName);
		SearchNode doc = this.createDocument(index, id, nodeList);
		index.insertIndex(doc);
	}

	protected void insertNode(String id, Recordset nodeList, DataBus newNode, boolean after) throws TxnException {
		SearchEngine index = getIndexFile();
		// nodeList is the sibling's path; the new node's scope comes from the sibling's ancestors.
		nodeList.remove(0);
		id = newNode.getValue(this.idName);
		SearchNode doc = this.createDocument(index, id, nodeList);
		index.insertIndex(doc);
	}

	protected void updateNode(String id, Recordset nodeList, DataBus newNode) throws TxnException {
		SearchEngine index = getIndexFile();
		// The scope comes from the last entry of nodeList, not from the updated node.
		SearchNode doc = this.createDocument(index, id, nodeList);
		index.updateIndex(doc);
	}

	protected void deleteNode(String id, Recordset nodeList, DataBus node) throws TxnException {
		// Index failures are only logged, so deleting from the tree is never blocked by the index.
		try {
			SearchEngine index = getIndexFile();
			this.deleteIndex(index, node);
		} catch (Exception e) {
			log.info("删除索引时错误", e);
		}
	}

	protected void selectNode(String id, Recordset nodeList, DataBus result) throws TxnException {
		try {
			SearchEngine index = getIndexFile();
			SearchNode doc = index.lookupIndex(id);
			// doc is not checked for null; a missing entry ends in the catch below and is logged
			// as a node without content.
			if (doc.getContent() != null) {
				result.put("content", doc.getContent());
			}
		} catch (Exception e) {
			log.warn("节点没有内容:" + id);
		}
	}

	protected void moveNode(String fromId, Recordset srcList, String toId, Recordset destList, String moveType) throws TxnException {
		if (moveType.compareTo(SUB_TYPE) != 0) {
			// For pre and post moves the node becomes the target's sibling, so the target itself
			// (entry 0) is dropped and the scope comes from the target's ancestors.
			destList.remove(0);
		}

		String srcScope = this.createScope(fromId, srcList);
		String destScope = this.createScope(fromId, destList);
		// The index is touched only when the scope changed; srcList.get(0) is the moved node, and
		// its whole subtree is rescoped.
		if (srcScope.compareTo(destScope) != 0) {
			SearchEngine index = getIndexFile();
			this.updateScope(index, srcList.get(0), destScope);
		}
	}

	public void searchDocument(TxnContext context) throws TxnException {
		SearchEngine index = getIndexFile();
		index.search(context, this.inputNode, this.outputNode);
	}

	protected SearchNode createDocument(SearchEngine index, String id, Recordset nodeList) throws TxnException {
		SearchNode doc = index.newNode();
		log.info("id=" + id);
		doc.setUid(id);
		String scope = this.createScope(id, nodeList);
		if (scope != null && scope.length() != 0) {
			doc.setScope(scope);
		}
		String value = getDocTopic();
		if (value != null && value.length() != 0) {
			doc.setTopic(value);
		}
		value = getDocDate();
		if (value != null && value.length() != 0) {
			doc.setDate(value);
		}
		value = getDocContent();
		if (value != null && value.length() != 0) {
			doc.setContent(value);
		}
		return doc;
	}

	protected void deleteIndex(SearchEngine index, DataBus node) {
		String id = node.getValue(this.idName);
		try {
			index.deleteIndex(id);
		} catch (Exception e) {
			log.info("删除索引错误:" + id);
		}

		// Recursion follows child records named nodeName, so descendants are removed from the
		// index too. A missing child recordset ends the walk.
		if (this.nodeName != null && this.nodeName.length() != 0) {
			try {
				Recordset list = node.getRecordset(this.nodeName);
				for (int ii = 0; ii < list.size(); ii++) {
					this.deleteIndex(index, list.get(ii));
				}
			} catch (TxnException txne) {
			}
		}
	}

	protected void updateScope(SearchEngine index, DataBus node, String scope) throws TxnException {
		String id = node.getValue(this.idName);
		try {
			index.updateScope(id, scope);
		} catch (Exception e) {
			log.info("删除索引错误:" + id);
		}

		if (this.nodeName != null && this.nodeName.length() != 0) {
			try {
				Recordset list = node.getRecordset(this.nodeName);
				for (int ii = 0; ii < list.size(); ii++) {
					this.updateScope(index, list.get(ii), scope);
				}
			} catch (TxnException txne) {
			}
		}
	}

	protected String createScope(String id, Recordset list) {
		// An empty path means the node is at the top level and is its own scope; otherwise the
		// scope is the id of the last entry in the list.
		if (list == null || list.size() < 1) {
			return id;
		}
		DataBus data = list.get(list.size() - 1);
		String scope = data.getValue(this.idName);
		// The document root has no id: a node appended to it is at the top level and is its own scope.
		return scope == null ? id : scope;
	}

	protected SearchEngine getIndexFile() throws TxnException {
		return SearchEngine.getInstance(indexContentPath);
	}

	protected abstract String getDocTopic();

	protected abstract String getDocDate();

	protected abstract String getDocContent();
}
