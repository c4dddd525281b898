/*
 * Abstract private-key plugin: the static getInstance methods fetch the implementation registered
 * in PluginCollection under this class's name and call init to load the key into it. The file-name
 * init opens the resource as a stream, hands it to the abstract stream init, and closes it
 * afterwards. The hex helpers turn text into bytes, run the abstract encode, decode or getDigest,
 * and convert the result to or from hex through StringUtil.
 */
package cn.rensaza.common.component.security;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.StringUtil;

import java.io.InputStream;

import org.apache.log4j.Logger;

public abstract class RSAPrivateKey implements Plugin{
    protected static Logger log = TxnLogger.getLogger(RSAPrivateKey.class.getName());
    protected String fileName = null;
    protected String aliasName = null;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The caller gets whatever object PluginCollection returns for this class name, already loaded
     * with the key from the named resource.
     */
    public static RSAPrivateKey getInstance(String fileName, String aliasName, String password) throws TxnException{
        RSAPrivateKey key = (RSAPrivateKey)PluginCollection.getObject(RSAPrivateKey.class.getName());
        key.init(fileName, aliasName, password);
        return key;
    }

    public static RSAPrivateKey getInstance(String fileName, InputStream is, String aliasName, String password) throws TxnException{
        RSAPrivateKey key = (RSAPrivateKey)PluginCollection.getObject(RSAPrivateKey.class.getName());
        key.init(fileName, is, aliasName, password);
        return key;
    }
    
    /**
     * The name argument is not used: the class is always registered under RSAPrivateKey's own
     * class name, which is the key getInstance looks up.
     */
    public void register(String name, Class clazz){
        PluginCollection.getInstance().register(RSAPrivateKey.class.getName(), clazz);
    }

    protected void init(String fileName, String aliasName, String password) throws TxnException{
        InputStream is = FileUtil.getResourceAsStream(fileName);
        try{
        	init(fileName, is, aliasName, password);
        }finally{
            // The stream is closed in finally even when the abstract init throws, so an
            // implementation must read all it needs during init and not keep the stream.
            FileUtil.closeInputStream(is);
        }
    }

    protected abstract void init(String fileName, InputStream is, String aliasName, String password) throws TxnException;

    public String encodeHex(String data) throws TxnException{
        // getBytes here and new String in decodeHex use the platform default charset, so both ends
        // must run with the same one.
        byte[] encodeData = encode(data.getBytes());
        return StringUtil.byte2hex(encodeData);
    }

    public String decodeHex(String data) throws TxnException{
        byte[] b = StringUtil.hex2byte(data);
        byte[] codeData = decode(b);
        return new String(codeData);
    }
    public String getDigestString(String text) throws TxnException{
        byte[] data = getDigest(text);
        return StringUtil.byte2hex(data);
    }
    
    public abstract byte[] getDigest(String text) throws TxnException;

    public abstract byte[] encode(byte[] data) throws TxnException;

    public abstract byte[] decode(byte[] data) throws TxnException;
}
