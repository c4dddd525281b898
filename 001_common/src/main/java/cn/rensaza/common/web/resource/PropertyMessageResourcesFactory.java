/*
 * Creates PropertyMessageResources for a config string, passing this factory and its inherited
 * returnNull setting.
 */
package cn.rensaza.common.web.resource;

public class PropertyMessageResourcesFactory extends MessageResourcesFactory {
	
	private static final long serialVersionUID = 200511110101011504L;
	
	/**
	 * 创建一个新的MessageResources实例
	 * @param config 
	 * @return 创建的实例
	 */
	public MessageResources createResources(String config) {
		return (new PropertyMessageResources(this, config, returnNull));
	}
	
}
