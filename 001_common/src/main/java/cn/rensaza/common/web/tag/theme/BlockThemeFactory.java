/*
 * Process-wide registry that maps theme names to BlockTheme instances through a single eagerly
 * created static instance. Themes add themselves with register, and callers fetch them by name
 * with getTheme, which returns null for a name never registered.
 */
package cn.rensaza.common.web.tag.theme;

import cn.rensaza.common.component.logger.TxnLogger;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <pre>
 *   版面表现风格定制器加载器 ，提供定制器的总控功能。
 *   典型的单变单例模式。
 * 
 *   提供版面表现风格的注册、选择、插卡功能。
 * 
 *   版面表现风格为窗口系统的重要标志，不同的风格具有不同的特性。
 * 
 *   继承该类的程序，实现各种特性的版面，从而提供大范围的定制需求。
 * 
 * </pre>
 */

public class BlockThemeFactory
{
	
	protected static Logger log = TxnLogger.getLogger(BlockThemeFactory.class.getName());
	
    public static final String DEFAULTTHEME = "classical";

    private static BlockThemeFactory instance = new BlockThemeFactory();
    
    private HashMap factory = new HashMap();

    public static BlockThemeFactory getInstance(){
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to reach the registry.
     */
    private BlockThemeFactory(){
        ;
    }

    /**
	 * 注册版面表现风格处理器
	 * @param theme
	 */
    public void register(BlockTheme theme){
        // A later theme with the same name replaces the earlier one, and HashMap accepts a null
        // name as a key.
        factory.put(theme.getThemeName(), theme);      
    }

    /**
	 * 取得相应的表现风格
	 * @param name
	 * @return
	 */
    public BlockTheme getTheme(String name){
    	BlockTheme  bt = null;
        bt = (BlockTheme)factory.get(name);
    	return bt;
    }
    
}
