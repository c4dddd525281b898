/*
 * Creates a JKS key store in a temporary folder through Certificaties and reads back its single
 * entry. It then changes the password and checks that the old password is refused while the new
 * one opens both the store and the private key.
 */
package cn.rensaza.common.component.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;

import java.io.FileInputStream;
import java.security.KeyStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificatiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keyStoreCreatedListedAndPasswordChanged() throws Exception {
		PluginCollection.getInstance().loadModules();
		Certificaties cert = Certificaties.getInstance();
		String store = tmp.getRoot().getPath() + "/keys/test.jks";
		// The keys subfolder does not exist yet, so the test expects create to make it.
		cert.create(store, "server", "secret1", new CertDomainName("server", "CN=Zhang San, OU=R&D, O=Rensaza, L=Beijing, C=CN"));

		CertDomainName[] list = cert.loadCertificaties(store, "secret1");
		assertEquals(1, list.length);
		assertEquals("server", list[0].getAliasName());
		// The distinguished name comes back split into parts: CN and OU here, and L after the
		// password change.
		assertEquals("Zhang San", list[0].getCn());
		assertEquals("R&D", list[0].getOu());

		cert.changePassword(store, "server", "secret1", "secret2");
		try {
			cert.loadCertificaties(store, "secret1");
			fail();
		} catch (TxnException e) {
			assertEquals("100211", e.getErrCode());
		}
		assertEquals("Beijing", cert.loadCertificaties(store, "secret2")[0].getL());
		// the private key has the new password too
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream is = new FileInputStream(store);
		ks.load(is, "secret2".toCharArray());
		is.close();
		assertNotNull(ks.getKey("server", "secret2".toCharArray()));
	}
}
