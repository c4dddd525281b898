/*
 * Contract for plugins that register an implementation class under a name.
 */
package cn.rensaza.common.component.plugin;

/**
 * Plug-in<br>
 */
public interface Plugin {
    public abstract void register(String name, Class cls);
}
