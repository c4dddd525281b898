/*
 * Abstract public-key plugin: the static getInstance methods fetch the implementation registered
 * in PluginCollection under this class's name and load it either from a plain key resource or from
 * an aliased, password-protected one. Each file-name init opens the resource, delegates to the
 * matching abstract stream init, and closes the stream in finally. encodeHex and decodeHex convert
 * text through the abstract byte-level encode and decode, and verifyDigestString turns a hex
 * signature into bytes for the abstract verifyDigest, which pairs with the private key's hex
 * digest string.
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

public abstract class RSAPublicKey implements Plugin{
    protected static Logger log = TxnLogger.getLogger(RSAPublicKey.class.getName());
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
     * Loads the key without alias or password through the public two-argument init, unlike the
     * aliased variants, whose init methods are protected.
     */
    public static RSAPublicKey getInstance(String fileName) throws TxnException{
        RSAPublicKey key = (RSAPublicKey)PluginCollection.getObject(RSAPublicKey.class.getName());
        key.init(fileName);
        return key;
    }

    public static RSAPublicKey getInstance(String fileName, InputStream is) throws TxnException{
        RSAPublicKey key = (RSAPublicKey)PluginCollection.getObject(RSAPublicKey.class.getName());
        key.init(fileName, is);
        return key;
    }

    public static RSAPublicKey getInstance(String fileName, String aliasName, String password) throws TxnException{
        RSAPublicKey key = (RSAPublicKey)PluginCollection.getObject(RSAPublicKey.class.getName());
        key.init(fileName, aliasName, password);
        return key;
    }

    public static RSAPublicKey getInstance(String fileName, InputStream is, String aliasName, String password) throws TxnException{
        RSAPublicKey key = (RSAPublicKey)PluginCollection.getObject(RSAPublicKey.class.getName());
        key.init(fileName, is, aliasName, password);
        return key;
    }
    /**
     * The name argument is not used; registration always uses RSAPublicKey's class name, the same
     * key every getInstance reads.
     */
    public void register(String name, Class clazz){
        PluginCollection.getInstance().register(RSAPublicKey.class.getName(), clazz);
    }
    
    public void init(String fileName) throws TxnException{
        InputStream is = FileUtil.getResourceAsStream(fileName);
        try{
        	init(fileName, is);
        }finally{
            // Closing in finally means the implementation must finish reading the stream inside
            // init even if it fails partway.
            FileUtil.closeInputStream(is);
        }
    }

    public abstract void init(String fileName, InputStream is) throws TxnException;

    protected void init(String fileName, String aliasName, String password) throws TxnException{
        InputStream is = FileUtil.getResourceAsStream(fileName);
        try{
        	init(fileName, is, aliasName, password);
        }finally{
            FileUtil.closeInputStream(is);
        }
    }

    protected abstract void init(String fileName, InputStream is, String aliasName, String password) throws TxnException;

    public String encodeHex(String data) throws TxnException{
        // The default platform charset is used both here and when decodeHex rebuilds the string,
        // so both sides must agree on it.
        byte[] encodeData = encode(data.getBytes());
        return StringUtil.byte2hex(encodeData);
    }

    public String decodeHex(String data) throws TxnException{
        byte[] b = StringUtil.hex2byte(data);
        byte[] codeData = decode(b);
        return new String(codeData);
    }
    
    /**
     * The signature is expected as a hex string, the form getDigestString on the private key
     * produces; it is decoded to bytes before the abstract check runs.
     */
    public boolean verifyDigestString(String text, String signature) throws TxnException{
        byte[] data = StringUtil.hex2byte(signature);
        return verifyDigest(text, data);
    }
    
    public abstract boolean verifyDigest(String text, byte[] data) throws TxnException;

    public abstract byte[] encode(byte[] data) throws TxnException;

    public abstract byte[] decode(byte[] data) throws TxnException;
    
}
