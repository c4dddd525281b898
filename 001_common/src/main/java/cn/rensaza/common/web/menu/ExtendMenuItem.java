/*
 * A tree node for an extended menu: each item holds an id, display name, link and context path
 * plus an optional array of child items. addNode builds the tree from slash-separated ids,
 * splitting off the first segment, finding or creating that child, and recursing with the rest, so
 * ancestors missing from the tree are created on the way down.
 */
package cn.rensaza.common.web.menu;

public class ExtendMenuItem {
    /**菜单编码，例如：G01.001
     */
    private String id = null;
    /**菜单中文名称
     */
    private String name = null;
    /**菜单超链接
     */
    private String href = null;
    /**上下文路径
     */
    private String path = null;
    /**子菜单或下级权限列表
     */
    private ExtendMenuItemArray subNodes = null;

    public String getHref()
    {
        return this.href;
    }
    public void setHref(String href)
    {
        this.href = href;
    }

    public String getId()
    {
        return this.id;
    }
    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }
    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return this.path;
    }
    public void setPath(String path)
    {
        this.path = path;
    }
    
    /**访问子节点数组
     * @return 返回子节点数组
     */
    public ExtendMenuItemArray getSubNodes()
    {
        return subNodes;
    }
    /**设置子节点数组
     * @param items 子节点数组
     */
    public void setSubNodes(ExtendMenuItemArray items)
    {
        this.subNodes=items;
    }
    
    /**把菜单加入树中
     * @param id 菜单编码，各级之间以"/"分隔
     * @param name 菜单中文名称
     * @param href 菜单超链接
     * @param path 上下文路径
     */
    public void addNode(String id,String name,String href,String path)
    {
        //1.预处理id
        String cid=null;
        String pid=null;
        id=id.trim();
        // Only one leading slash is dropped, so "/A/B" and "A/B" reach the same node, while "//A"
        // yields an empty first segment as the parent id.
        if(id.startsWith("/"))
            id=id.substring(1);
        int iptr=id.indexOf("/");
        //2.提取父节点id、子节点id
        if(iptr<0)
            pid=id;
        else
        {
            // Example: "A/B/C" gives pid "A" and cid "B/C", which the recursive call splits again
            // into "B" and "C".
            pid=id.substring(0,iptr);
            cid=id.substring(iptr+1).trim();
        }
        //3.取出父节点，如果父节点不存在，则加入父节点数组
        if(subNodes==null)
            subNodes=new ExtendMenuItemArray();
        ExtendMenuItem nd=subNodes.get(pid);
        if(nd==null)
        {
            nd=new ExtendMenuItem();
            nd.setId(pid);
            // A node created only as an ancestor is named after its id segment, with no link and
            // an empty path; a later call naming that id directly finds the existing node and
            // keeps these placeholder values.
            if(cid==null || cid.length()==0)
            {
                nd.setName(name);
                nd.setHref(href);
                nd.setPath(path);
            }
            else
            {
                nd.setName(pid);
                nd.setHref(null);
                nd.setPath("");
            }
            subNodes.add(nd);
        }
        //4.如果有子节点，递归调用
        if(cid!=null && cid.length()!=0)
            nd.addNode(cid,name,href,path);
    }
}
