package cn.rensaza.common.component.security;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.component.plugin.PluginCollection;

import org.apache.log4j.Logger;

/**
 * Certificaties Manager<br>
 */
public abstract class Certificaties implements Plugin {

    protected static Logger log = TxnLogger.getLogger(Certificaties.class.getName());

    /**
     * Certificaties Manager<br>
     * <p>
     */
    public Certificaties() {
    }

    /**
     * Get a instance of <code>Certificaties</code><br>
     * <p>
     *
     * @return Certificaties
     * @throws TxnException
     */
    public static Certificaties getInstance() throws TxnException {
        // A new instance comes from whichever class registered last under this base name. Error
        // 103102 is thrown if none has registered.
        return (Certificaties) PluginCollection.getObject(Certificaties.class.getName());
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.rensaza.common.component.plugin.Plugin#register(java.lang.String, java.lang.Class)
     */
    public void register(String name, Class cls) {
        // The given name is ignored and the base class name is used, so only one Certificaties
        // implementation can be active.
        PluginCollection.getInstance().register(Certificaties.class.getName(), cls);
    }

    /**
     * Create a certificate<br>
     * <p>
     *
     * @param storeName    - The key store's file name
     * @param alias        - The certificate alias
     * @param password     - The certificate store's password
     * @param subjectName  - The X509 certificate subject name
     * @throws TxnException
     */
    public abstract void create(String storeName, String alias,
                                String password, CertDomainName subjectName) throws TxnException;

    /**
     * Create a certificate<br>
     * <p>
     *
     * @param storeName    - The key store's file name
     * @param alias        - The certificate alias
     * @param password     - The store's password
     * @param keyPassword  - The private key's password
     * @param subjectName  - The X509 certificate subject name
     * @throws TxnException
     */
    public abstract void create(String storeName, String alias,
                                String password, String keyPassword, CertDomainName subjectName)
            throws TxnException;

    /**
     * Delete an alias's certificate<br>
     * <p>
     *
     * @param storeName - The key store's file name
     * @param password  - The store's password
     * @param alias     - The certificate alias
     * @throws TxnException
     */
    public abstract void delete(String storeName, String password, String alias)
            throws TxnException;

    /**
     * Change password<br>
     * <p>
     *
     * @param storeName   - The key store's file name
     * @param alias       - The certificate alias
     * @param oldPassword - The old password
     * @param newPassword - The new password
     * @throws TxnException
     */
    public abstract void changePassword(String storeName, String alias, String oldPassword,
                                        String newPassword) throws TxnException;

    /**
     * Load all certificaties<br>
     * <p>
     *
     * @param storeName - The key store's file name
     * @param password  - The store's password
     * @return CertDomainName[] - The certificaties
     * @throws TxnException
     */
    public abstract CertDomainName[] loadCertificaties(String storeName,
                                                       String password) throws TxnException;

    /**
     * Load Domain Name<br>
     * <p>
     *
     * @param storeName - The key store's file name
     * @param alias     - The certificate alias
     * @return CertDomainName - The certificate
     * @throws TxnException
     */
    public abstract CertDomainName loadDomainName(String storeName, String alias)
            throws TxnException;
}
