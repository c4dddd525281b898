/*
 * Loads an XML document described by a DTD into a DataBus tree, reads, adds, updates and deletes
 * its records by slash-separated paths, and writes the tree back as UTF-8 XML. Parsing yields both
 * the DataBus and the XmlSource used later to serialise it, while the DtdDocument supplies the
 * element tree that findRecord walks in step with the data. Each path segment is a node name,
 * optionally followed by ':' and a key field whose value is read from a filter DataBus. Edits set
 * modifyFlag, which saveFile() checks and clears.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.dtd.AttList;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

import org.apache.log4j.Logger;

public class XmlDriver
{
  protected static Logger log = TxnLogger.getLogger(XmlDriver.class.getName());
  protected String dtdFile = null;
  protected String xmlFile = null;
  protected DataBus data = null;
  protected DtdDocument docType = null;
  /**
   * Set by addRecord, setRecordset, updateRecord and deleteRecord, and cleared by both saveFile
   * methods; saveFile() writes only while it is true.
   */
  protected boolean modifyFlag = false;
  /**
   * When true, the TxnContext-based wrappers rethrow TxnException; when false they swallow it, and
   * getRecord only logs a warning.
   */
  protected boolean exceptionFlag = true;
  /**
   * DTD element of the record most recently located; findRecord leaves it there so callers know
   * which declared fields to copy.
   */
  protected Element currentNode = null;
  //Source方式
  private XmlSource driver = null;

  public String getXmlFile()
  {
     return xmlFile;
  }

  public void setXmlFile(String xmlFile)
    throws TxnException
  {
     this.xmlFile = xmlFile;
     // A null file clears both the parsed data and its XmlSource.
     if (xmlFile != null){
       XmlParser xp = new XmlParser();
       xp.setDtdFile(dtdFile);
       xp.parser(xmlFile);
       data = xp.getDataBus();
       driver = xp.getXmlSource();
     }else{
       data = null;
       driver = null;
     }
  }

  public String getDtdFile()
  {
     return dtdFile;
  }

  public void setDtdFile(String dtdFile) throws TxnException
  {
     this.dtdFile = dtdFile;
     if (dtdFile != null){
       docType = DtdDocument.getInstance(dtdFile);
     }
     else{
       docType = null;
     }
  }

  public DataBus getData()
  {
     return data;
  }

  public void setData(DataBus data)
  {
     this.data = data;
  }

  public DtdDocument getDocType()
  {
     return docType;
  }

  public void setDocType(DtdDocument docType)
  {
     this.docType = docType;
  }

  public XmlSource getXmlSource()
  {
     return driver;
  }

  public boolean isExceptionFlag() {
    return exceptionFlag;
  }
  public void setExceptionFlag(boolean exceptionFlag) {
    this.exceptionFlag = exceptionFlag;
  }

  public boolean isModifyFlag() {
    return modifyFlag;
  }

  public void setModifyFlag(boolean modifyFlag) {
    this.modifyFlag = modifyFlag;
  }

  public void parser(String xmlFile,String dtdFile) throws TxnException
  {
    // The DTD must be stored first because setXmlFile hands dtdFile to the parser.
    setDtdFile(dtdFile);
    setXmlFile(xmlFile);
  }

  public void parserString(String doc,String dtdFile) throws TxnException {
    setDtdFile(dtdFile);
    // Parses the XML text itself; xmlFile is not changed here.
    XmlParser xp = new XmlParser();
    xp.setDtdFile(dtdFile);
    xp.parser(doc);
    data = xp.getDataBus();
    driver = xp.getXmlSource();
  }

  public void parser(byte[] doc,String dtdFile) throws TxnException
  {
    setDtdFile(dtdFile);
    XmlParser xp = new XmlParser();
    xp.setDtdFile(dtdFile);
    xp.parser(doc);
    data = xp.getDataBus();
    driver = xp.getXmlSource();
  }

  public void saveFile() throws TxnException
  {
    // Writes only if something changed since the last save, and always to xmlFile in UTF-8.
    if (modifyFlag){
      String str = getXmlContent("UTF-8");
      FileUtil.saveFile(xmlFile,str,"UTF-8");
      modifyFlag = false;
    }
  }

  public void saveFile(String fileName) throws TxnException {
    String str = getXmlContent("UTF-8");
    FileUtil.saveFile(fileName,str,"UTF-8");
    modifyFlag = false;
  }

  protected String getXmlContent(String charsetName) throws TxnException
  {
    // A tree that was never parsed has no XmlSource, so a default one is fetched and kept for
    // later saves.
    if (driver == null)
      driver = XmlSource.getInstnace();

    StringBuffer result = new StringBuffer();
    driver.create(result,docType,data,charsetName);

    return result.toString();
  }

  public DataBus getInputData(TxnContext request,String inputNode)
    throws TxnException
  {
    DataBus inputData[];

    // Only the first record of the named input node is used.
    inputData = request.getInputData(inputNode);
    return inputData[0];
  }


  /**
   * Walks the first pathLength segments from the root, moving through the DTD (currentNode) and
   * the data (result) together. A single-occurrence child is read with getRecord, or created and
   * attached when that throws and crtFlag is set; a repeated child needs a ':key' whose value
   * comes from inputData. Example: 'order/item:index' with index=2 gives the order record, then
   * the item at list position 2 when 'index' is not declared under item, otherwise the item whose
   * index field equals '2'.
   */
  private DataBus findRecord(String path[],int pathLength,DataBus inputData,boolean crtFlag) throws TxnException
  {
    String nodeName;
    String keyName;
    Element subNode;
    Recordset list;
    DataBus result;
    DataBus obj;
    int index;
    boolean singleFlag;
    String filterValue;
    int ptr;

    result = data;
    currentNode = docType.getRoot();
    keyName = null;
    nodeName = null;
    for (int ii=0; ii<pathLength; ii++){
      // ptr>0 needs at least one character before ':', so a leading ':' stays part of the node
      // name.
      ptr = path[ii].indexOf(":");
      if (ptr>0){
        nodeName = path[ii].substring(0,ptr);
        keyName = path[ii].substring(ptr+1);
      }
      else{
        nodeName = path[ii];
        keyName = null;
      }
      subNode = currentNode.getChildren(nodeName);
      if (subNode==null) {
        throw new TxnDataException("105101:XML文件中节点不存在","节点["+currentNode.getName()+"]中没有找到子节点："+path[ii]);
      }
      singleFlag = currentNode.getSingleFlag(nodeName);
      if (singleFlag){
        try {
          result = result.getRecord(nodeName);
        }catch(TxnException e){
          if (crtFlag){
            obj = new DataBus();
            result.addRecord(nodeName,obj);
            result = obj;
          }else{
            throw new TxnDataException("100108:没有明细数据","节点["+path[ii]+"]没有包含子记录",e);
          }
        }
      }
      else{
        if (keyName==null){
          throw new TxnDataException("105102:查找节点记录时，没有指定关键字字段","没有指定节点["+path[ii]+"]的关键字字段");
        }
        filterValue = inputData.getValue(keyName);
        if (filterValue==null)
          throw new TxnDataException("100103:数据项不存在","没有找到节点["+path[ii]+"]的内容");
        list = result.getRecordset(nodeName);
        // A key starting with 'index' that is not a declared child of this element is a list
        // position parsed as an int; any other key is matched as a field value.
        if (keyName.startsWith("index")){
          if (!subNode.isSubNode(keyName)){
            index = Integer.parseInt(filterValue);
            result = list.get(index);
          }else
            result = list.get(keyName,filterValue);
        }else
            result = list.get(keyName,filterValue);
      }
      // The DTD step follows only a successful data step, so a failure leaves currentNode at the
      // parent and success leaves it at the returned record's element.
      currentNode = subNode;
    }
    return result;
  }

  /**
   * Copies into dest only the fields the DTD declares for node: every attribute, even when its
   * source value is null, and each leaf child whose value is non-null. Non-leaf children are not
   * copied.
   */
  public static void setNodeValue(Element node,DataBus src,DataBus dest){
    AttList atts[];
    Element chn[];
    String name;
    String value;
    if ((atts = node.getAttributeList())!=null){
      for (int ii=0;ii<atts.length;ii++){
        name = atts[ii].getName();
        dest.setValue(name,src.getValue(name));
      }
    }
    if ((chn = node.getChildren())!=null){
      for (int ii=0;ii<chn.length;ii++){
        Element element = chn[ii];
        if (element.isLeafNode()){
          name = element.getName();
          value = src.getValue(name);
          if (value!=null)
            dest.setValue(name,value);
        }
      }
    }
  }

  public static DataBus newNode(Element node,DataBus src){
    DataBus dest;
    dest = new DataBus();
    setNodeValue(node,src,dest);
    return dest;
  }

  public DataBus getRecord(String path,DataBus filterData) throws TxnException
  {
    DataBus result;
    String name[];

    // An empty path addresses the root record itself.
    if ((path==null) || (path.length()==0)){
      currentNode = docType.getRoot();
      result = data;
    }else{
      name = path.split("/");
      result = findRecord(name,name.length,filterData,false);
    }
    return result;
  }

  public void getRecord(String path,TxnContext context,String filterNode,String outputNode) throws TxnException
  {
    try {
      DataBus result = getRecord(path,getInputData(context,filterNode));
      DataBus outputData = context.getRecord(outputNode);
      // currentNode was left at the found element, so only that element's declared fields reach
      // the output record.
      setNodeValue(currentNode,result,outputData);
    } catch (TxnException e){
      if (exceptionFlag)
        throw e;
      log.warn("没有找到记录",e);
    }
  }

  /**
   * Walks all but the last segment, then returns the list stored under the last segment's full
   * text.
   */
  public Recordset getRecordset(String path,DataBus filterData) throws TxnException
  {
    Recordset list;
    DataBus record;
    String name[];

    name = path.split("/");
    //查找包含所在列表的节点
    record = findRecord(name,name.length-1,filterData,false);

    list = record.getRecordset(name[name.length-1]);
    return list;
  }

  public void getRecordset(String path,TxnContext context,String filterNode,String outputNode) throws TxnException
  {
    if (outputNode==null){
      if (exceptionFlag)
        throw new TxnDataException("105103:没有指定输出数据的节点","取记录集时，没有指定保存结果的节点");
      else
        return;
    }
    // When exceptionFlag is false a TxnException is swallowed here, so outputNode is then left
    // unset.
    try {
      Recordset list = getRecordset(path,getInputData(context,filterNode));
      // A non-empty list is replaced by copies trimmed to the fields the DTD declares for the last
      // element; a null or empty list is stored as is.
      if ( (list != null) && (list.size()>0)) {
        String name[] = path.split("/");
        Element node = currentNode.getChildren(name[name.length-1]);
        DataBus src;
        DataBus dest;
        Recordset result = new Recordset();
        for (int ii = 0; ii < list.size(); ii++) {
          src = list.get(ii);
          dest = new DataBus();
          setNodeValue(node,src,dest);
          result.add(dest);
        }
        list = result;
      }
      context.put(outputNode, list);
    } catch (TxnException e){
      if (exceptionFlag)
        throw e;
    }
  }

/**
 * 根据指定的节点路径和过滤数据，在XML数据中增加记录，
 * 路径为空时直接修改根节点
 * @param path
 * @param filterData
 * @param inputData
 * @throws TxnException
 */
  public void addRecord(String path,DataBus filterData,DataBus inputData) throws TxnException
  {
    DataBus parentNode;
    Element pnode;
    DataBus dest;
    int ptr;
    String keyName;
    String nodeName;
    String pnodeName;
    String name[];

    // An empty path writes into the root record, creating it when nothing was parsed.
    if ((path==null) || (path.length()==0)){
      if (data==null)
        data = new DataBus();
      currentNode = docType.getRoot();
      setNodeValue(currentNode,inputData,data);
    }
    else{
      name = path.split("/");
      // crtFlag true creates any missing single-occurrence records on the way to the parent.
      parentNode = findRecord(name,name.length-1,filterData,true);
      if (name.length>1){
        pnodeName = name[name.length-2];
        ptr = pnodeName.indexOf(":");
        if (ptr>0)
          pnodeName = pnodeName.substring(0,ptr);
        // The parent element is looked up by name in the whole DTD, after any ':key' is stripped,
        // rather than by following the path.
        pnode = docType.getElement(pnodeName);
        if (pnode==null)
          throw new TxnDataException("105101:XML文件中节点不存在","路径中节点["+pnodeName+"]不存在");
      }else{
        pnode = docType.getRoot();
      }
      keyName = null;
      nodeName = name[name.length-1];
      ptr = nodeName.indexOf(":");
      if (ptr>0){
        keyName = nodeName.substring(ptr+1);
        nodeName = nodeName.substring(0,ptr);
      }
      Element node = pnode.getChildren(nodeName);

      // A single-occurrence child is overwritten in place, or created when getRecord throws;
      // repeated children go to the keyed helper.
      if (pnode.getSingleFlag(nodeName)){
        try {
          dest = parentNode.getRecord(nodeName);
        }catch(TxnException e){
          dest = new DataBus();
          parentNode.put(nodeName,dest);
        }
        setNodeValue(node,inputData,dest);
      }
      else {
        addRecord(parentNode,inputData,node,keyName);
      }
    }
    modifyFlag = true;
  }

  /**
   * Without a key this always appends a new record. With one it updates the record whose key field
   * matches inputData's value and appends a new one when that lookup throws; for example key 'id'
   * with id=7 updates the item whose id is 7.
   */
  protected void addRecord(DataBus parentNode,DataBus inputData,Element node,String keyName) throws TxnException {
    DataBus dest;
    if (keyName==null){
      dest = new DataBus();
      parentNode.addRecord(node.getName(),dest);
    }
    else{
      String keyValue;
      Recordset list;
      try {
        keyValue = inputData.getValue(keyName);
        list = parentNode.getRecordset(node.getName());
        dest = list.get(keyName,keyValue);
      }catch(TxnException e){
        //没找到对应记录时增加子节点
        log.info("增加记录:" + node.getName());
        dest = new DataBus();
        parentNode.addRecord(node.getName(),dest);
      }
    }
    setNodeValue(node,inputData,dest);
  }

  public void addRecord(String path,TxnContext context,String filterNode,String inputNode) throws TxnException
  {
    try {
      DataBus filterData = getInputData(context,filterNode);
      DataBus inputData = getInputData(context,inputNode);
      addRecord(path,filterData,inputData);
    } catch (TxnException e){
      if (exceptionFlag)
        throw e;
    }
 }

/*
 * 将记录集放入指定路径的节点中
 */
  public void setRecordset(String path,DataBus filterData,Recordset list) throws TxnException
  {
    String nodeName;
    DataBus result;
    String name[];

    name = path.split("/");
    //查找包含所在列表的节点
    result = findRecord(name,name.length-1,filterData,true);
    nodeName = name[name.length-1];
    // Replaces whatever was stored under the last segment with this list; findRecord has already
    // created any missing single-occurrence records above it.
    result.put(nodeName,list);

    modifyFlag = true;
  }
  
  public void updateRecord(String path,DataBus filterData,DataBus inputData) throws TxnException{
    DataBus result;
    String name[];

    if ((path==null) || (path.length()==0)){
      currentNode = docType.getRoot();
      result = data;
    }else{
      name = path.split("/");
      result = findRecord(name,name.length,filterData,false);
    }
    // currentNode is the found element, or the root for an empty path, so only its declared fields
    // are overwritten.
    setNodeValue(currentNode,inputData,result);
    modifyFlag = true;
  }

/**
 * 修改现有的记录
 * @param path
 * @param context
 * @param filterNode
 * @param inputNode
 * @throws TxnException
 */
  public void updateRecord(String path,TxnContext context,String filterNode,String inputNode) throws TxnException
  {
    try {
      DataBus filterData = getInputData(context,filterNode);
      // Unlike addRecord, the input comes from context.getRecord rather than from getInputData.
      DataBus inputData = context.getRecord(inputNode);
      updateRecord(path,filterData,inputData);
    } catch (TxnException e){
      if (exceptionFlag)
        throw e;
    }
  }

  public void deleteRecord(String path,DataBus filterData) throws TxnException
  {
    DataBus result;
    String name[];
    String keyName;
    String nodeName;
    String filterValue;
    Element node;
    int ptr;
    int index;

    name = path.split("/");
    //查找包含所在列表的节点
    result = findRecord(name,name.length-1,filterData,false);
    keyName = null;
    nodeName = null;
    // The last segment must carry ':key' and the filter must hold a value for that key, or a
    // TxnDataException is thrown before anything is removed.
    ptr = name[name.length-1].indexOf(":");
    if (ptr>0){
      nodeName = name[name.length-1].substring(0,ptr);
      keyName = name[name.length-1].substring(ptr+1);
      filterValue = filterData.getValue(keyName);
      if (filterValue==null)
        throw new TxnDataException("100103:数据项不存在","没有找到节点["+name[name.length-1]+"]的内容");
    }else{
      throw new TxnDataException("105102:查找节点记录时，没有指定关键字字段","没有指定节点["+name[name.length-1]+"]的关键字字段");
    }
    DataBusUtil util = new DataBusUtil(result);
    // Same 'index' rule as findRecord, except that the element is looked up by name in the whole
    // DTD.
    if (keyName.startsWith("index")){
      node = docType.getElement(nodeName);
      if (!node.isSubNode(keyName)){
        index = Integer.parseInt(filterValue);
        util.remove(nodeName,index);
      }else
        util.remove(nodeName,keyName,filterValue);
    }else
      util.remove(nodeName,keyName,filterValue);
    modifyFlag = true;
  }

/**
 * 根据路径最后一个节点中冒号后的关键字删除XML记录
 * @param path
 * @param context
 * @param filterNode
 * @throws TxnException
 */
  public void deleteRecord(String path,TxnContext context,String filterNode) throws TxnException
  {
    try {
      DataBus filterData = getInputData(context,filterNode);
      deleteRecord(path,filterData);
    } catch (TxnException e){
      if (exceptionFlag)
        throw e;
    }
  }

  public XmlDriver()
  {
  }

}
