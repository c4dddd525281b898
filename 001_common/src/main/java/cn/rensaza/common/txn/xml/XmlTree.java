/*
 * Edits a tree-shaped XML file held in memory. The append, insert, update, delete and move
 * operations find a node with lookupRecord by the value of the idName field, change the DataBus
 * tree, call the matching abstract hook so a subclass can follow the change, and set the modify
 * flag so XmlDocument.cleanup saves the file. The Recordset from lookupRecord is read as a path:
 * entry 0 is the node and entry 1 its parent, with the root data used when there is no entry 1.
 * The TxnContext overloads read the id from a filter record and the node data from a named record,
 * then delegate.
 */
package cn.rensaza.common.txn.xml;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.component.xml.XmlTreeDriver;
import cn.rensaza.common.component.xml.dtd.Element;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

/**
 * 树形XML文档的节点增加、插入、修改、删除、查询和移动操作
 */
public abstract class XmlTree extends XmlDocument {
    /**
     * moveNode compares its type against these: SUB_TYPE makes the node a child of the target,
     * PRE_TYPE puts it just before the target, and any other value, POST_TYPE included, puts it
     * just after.
     */
    public static final String SUB_TYPE = "sub";
    public static final String PRE_TYPE = "pre";
    public static final String POST_TYPE = "post";

    /**
     * Name of the field whose value identifies a node; every lookup matches on it, and the id is
     * read from filter records under it.
     */
    protected String idName = null;
    /**
     * DTD element of a tree node, taken from the driver in prepare; newNode and setNodeValue use
     * it to build or copy a node's fields.
     */
    private Element nodeElement = null;
    /**
     * Record name under which child nodes nest inside their parent.
     */
    protected String nodeName = null;

    public XmlTreeDriver getXmlTree() {
        // The cast holds because parserFile here always builds an XmlTreeDriver.
        return (XmlTreeDriver) config;
    }

    /**
     * Must run before any edit, since it parses the file and settles nodeName and nodeElement.
     */
    protected void prepare(TxnContext context) throws TxnException {
        super.prepare(context);
        XmlTreeDriver xt = this.getXmlTree();
        // A name set before prepare is pushed to the driver; otherwise the driver's name is
        // adopted, so both agree afterward.
        if (nodeName == null || nodeName.length() == 0) {
            nodeName = xt.getNodeName();
        } else {
            xt.setNodeName(nodeName);
        }
        nodeElement = xt.getNodeElement();
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    protected void parserFile() throws TxnException {
        config = new XmlTreeDriver();
        try {
            config.parser(this.xmlFile, this.dtdFile);
        } catch (TxnException txne) {
            // 文件不存在时使用空数据,其它错误继续抛出
            if (txne.getErrCode().compareTo("FILE01") != 0) {
                txne.addMessage("解析文件[" + this.xmlFile + "]时错误");
                throw txne;
            } else {
                config.setData(new DataBus());
            }
        }
    }

    /**
     * The new node becomes the last child of the node whose id matches.
     */
    public void appendNode(String id, DataBus value) throws TxnException {
        Recordset list = this.getXmlTree().lookupRecord(this.idName, id);
        DataBus node = list.get(0);

        // 构造实体更新数据,然后修改DataBus的文件
        DataBus data = XmlDriver.newNode(nodeElement, value);
        // The hook runs before the record is attached, so a hook that throws leaves the tree
        // unchanged.
        appendNode(id, list, data);
        node.addRecord(nodeName, data);

        // 修改标志位
        config.setModifyFlag(true);
    }

    /**
     * The parent id comes from the filter record and the new node's fields from the input record.
     */
    public void appendNode(TxnContext context, String filterNode, String inputNode) throws TxnException {
        DataBus inputData = config.getInputData(context, filterNode);
        String id = inputData.getValue(this.idName);

        DataBus value = context.getRecord(inputNode);
        this.appendNode(id, value);
    }

    /**
     * Places a new node beside the node with the given id, after it when after is true, otherwise
     * before it.
     */
    public void insertNode(String id, DataBus value, boolean after) throws TxnException {
        DataBus data = XmlDriver.newNode(nodeElement, value);
        Recordset list = null;
        DataBus node = null;
        list = this.getXmlTree().lookupRecord(idName, id);
        node = list.get(0);

        DataBus pnode = null;
        if (list.size() > 1) {
            pnode = list.get(1);
        } else {
            pnode = config.getData();
        }
        // A null entry 0 means no node matched; the new node is then appended as the last child of
        // pnode through the append hook.
        if (node == null) {
            this.appendNode(id, list, data);
            pnode.addRecord(nodeName, data);
        } else {
            DataBusUtil util = new DataBusUtil(pnode);
            this.insertNode(id, list, data, after);
            util.insertRecord(nodeName, node, after, data);
        }

        // 修改标志位
        config.setModifyFlag(true);
    }

    /**
     * A null or empty id is refused with TxnDataException before any lookup.
     */
    public void insertNode(TxnContext context, String filterNode, String inputNode, boolean after) throws TxnException {
        DataBus filterData = config.getInputData(context, filterNode);
        String id = filterData.getValue(this.idName);
        if (id == null || id.length() == 0) { throw new TxnDataException("100104:关键字内容为空", "没有找到输入参数：" + this.idName); }

        DataBus value = context.getRecord(inputNode);
        this.insertNode(id, value, after);
    }

    /**
     * Copies the input fields into the existing node in place; the hook then receives that changed
     * node.
     */
    public void updateNode(String id, DataBus value) throws TxnException {
        Recordset srcList = this.getXmlTree().lookupRecord(this.idName, id);
        DataBus node = srcList.get(0);

        // 构造实体更新数据,然后修改DataBus的文件
        XmlDriver.setNodeValue(nodeElement, value, node);
        updateNode(id, srcList, node);
        // 修改标志位
        config.setModifyFlag(true);
    }

    public void updateNode(TxnContext context, String filterNode, String inputNode) throws TxnException {
        DataBus filterData = config.getInputData(context, filterNode);
        String id = filterData.getValue(this.idName);
        if (id == null || id.length() == 0) { throw new TxnDataException("100104:关键字内容为空", "没有找到输入参数：" + this.idName); }

        DataBus value = context.getRecord(inputNode);
        this.updateNode(id, value);
    }

    /**
     * The node is detached from its parent first; the hook still gets it with its subtree, so
     * descendants can be handled too.
     */
    public void deleteNode(String id) throws TxnException {
        Recordset srcList = this.getXmlTree().lookupRecord(this.idName, id);
        DataBus node = srcList.get(0);

        DataBus pnode = null;
        if (srcList.size() > 1) {
            pnode = srcList.get(1);
        } else {
            pnode = config.getData();
        }
        DataBusUtil util = new DataBusUtil(pnode);
        util.remove(nodeName, node);
        this.deleteNode(id, srcList, node);
        // 修改标志位
        config.setModifyFlag(true);
    }

    public void deleteNode(TxnContext context, String filterNode) throws TxnException {
        DataBus filterData = config.getInputData(context, filterNode);
        String id = filterData.getValue(this.idName);
        if (id == null || id.length() == 0) { throw new TxnDataException("100104:关键字内容为空", "没有找到输入参数：" + this.idName); }

        this.deleteNode(id);
    }

    /**
     * Reads from content rather than from config and copies the found node's fields into result
     * before the hook adds anything more.
     */
    public void selectNode(String id, DataBus result) throws TxnException {
        DataBusUtil util = new DataBusUtil(content);
        Recordset srcList = util.lookupRecord(nodeName, this.idName, id);

        DataBus node = srcList.get(0);
        XmlDriver.setNodeValue(nodeElement, node, result);
        this.selectNode(id, srcList, result);
    }

    public void selectNode(TxnContext context, String filterNode, String outputNode) throws TxnException {
        DataBus inputData = config.getInputData(context, filterNode);
        String id = inputData.getValue(this.idName);
        if (id == null || id.length() == 0) { throw new TxnDataException("100104:关键字内容为空", "没有找到输入参数：" + this.idName); }

        DataBus outputData = context.getRecord(outputNode);
        this.selectNode(id, outputData);
    }

    /**
     * Detaches the node and reattaches it as a child of the target or beside it. For example,
     * moving B from under A to PRE_TYPE of C, whose parent is D, gives srcList [B, A, ...] and
     * destList [C, D, ...]; B leaves A and is inserted before C in D.
     */
    public void moveNode(String fromId, String toId, String moveType) throws TxnException {
        StringBuffer result = new StringBuffer();
        result.append("移动节点：from [");
        result.append(fromId);
        result.append("] to [");
        result.append(toId);
        result.append("]；移动方式：");
        result.append(moveType);
        log.debug(result.toString());

        // 删除节点
        Recordset srcList = this.getXmlTree().lookupRecord(this.idName, fromId);
        DataBus node = srcList.get(0);

        // The node's current parent, from which it is removed below.
        DataBus pnode = null;
        if (srcList.size() > 1) {
            pnode = srcList.get(1);
        } else {
            pnode = config.getData();
        }
        // The target is looked up before the node is removed; a target that is the node or lies
        // inside it is refused, so a failed move leaves the tree as it was.
        Recordset destList = this.getXmlTree().lookupRecord(this.idName, toId);
        DataBus destNode = destList.get(0);
        if (destList.contains(node)) { throw new TxnDataException("100103:数据项不存在", "目标节点[" + toId + "]在要移动的节点[" + fromId + "]之中"); }

        DataBusUtil util = new DataBusUtil(pnode);
        util.remove(nodeName, node);

        // 添加节点
        if (moveType.compareTo(SUB_TYPE) == 0) {
            pnode = destNode;
            pnode.addRecord(nodeName, node);
        } else {
            // For a sibling move the node joins the target's parent, or the root data when the
            // target has no parent entry.
            if (destList.size() > 1) {
                pnode = destList.get(1);
            } else {
                pnode = content;
            }

            // after starts true, so only PRE_TYPE inserts before the target.
            boolean after = true;
            if (moveType.compareTo(PRE_TYPE) == 0) {
                after = false;
            }
            util = new DataBusUtil(pnode);
            util.insertRecord(nodeName, destNode, after, node);
        }

        // 交给子类处理节点移动
        this.moveNode(fromId, srcList, toId, destList, moveType);
        // 修改标志位
        config.setModifyFlag(true);
    }

    protected abstract void appendNode(String id, Recordset nodeList, DataBus newNode) throws TxnException;

    protected abstract void insertNode(String id, Recordset nodeList, DataBus newNode, boolean after) throws TxnException;

    protected abstract void updateNode(String id, Recordset nodeList, DataBus newNode) throws TxnException;

    protected abstract void deleteNode(String id, Recordset nodeList, DataBus node) throws TxnException;

    protected abstract void selectNode(String id, Recordset nodeList, DataBus result) throws TxnException;

    protected abstract void moveNode(String fromId, Recordset srcList, String toId, Recordset destList, String moveType) throws TxnException;

}
