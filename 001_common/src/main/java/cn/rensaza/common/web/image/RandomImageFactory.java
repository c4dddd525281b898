/*
 * Abstract plugin base for generating a check-code image and validating the submitted code.
 * Subclasses write the image in prepareAddCode and signal a failed check by throwing TxnException
 * from checkAddCode. register puts the registering object into a static field, which getInstance
 * then returns to callers.
 */
package cn.rensaza.common.web.image;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 描述:附加码图片生成器
 */
public abstract class RandomImageFactory implements Plugin {
    protected Logger log = TxnLogger.getLogger(RandomImageFactory.class.getName());

    private static RandomImageFactory instance = null;

    public static RandomImageFactory getInstance() {
        // This returns null until some subclass's register method has run.
        return instance;
    }

    public void register(String pluginName, Class classReg) {
        log.info("注册插件[" + pluginName + "] ==> [" + classReg.getName());
        // When several plugins register, the last one replaces the earlier ones.
        instance = this;
    }

    public abstract void checkAddCode(HttpServletRequest request) throws TxnException;

    public abstract void prepareAddCode(HttpServletRequest request, HttpServletResponse response) throws IOException;

}
