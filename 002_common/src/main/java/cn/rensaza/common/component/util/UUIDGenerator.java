/*
 * Builds 12-byte identifiers from the clock, four bytes of the host address and a shared counter,
 * and returns them Base64-encoded.
 */
package cn.rensaza.common.component.util;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.security.Base64;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * UUID生成器，按照时间戳、IP地址和递增序号生成唯一标识；
 * 
 */
public class UUIDGenerator {
	protected static Logger log = TxnLogger.getLogger(UUIDGenerator.class
			.getName());

	private static final byte[] emptyIP = new byte[] { 0, 0, 0, 0 };

	private static final byte[] IP;
	static {
		byte[] addr;
		try {
			addr = InetAddress.getLocalHost().getAddress();
		} catch (Exception e) {
			// If the local host cannot be resolved, four zero bytes are used, so only time and
			// counter tell hosts apart.
			addr = emptyIP;
		}
		IP = addr;
	}

	private static short counter = 1;

	/**
	 * 生成基于BASE64编码的UUID；
	 * 
	 * @return
	 */
	public static String getUUID() {
		ByteBuffer result = ByteBuffer.allocate(12);
		long now = System.currentTimeMillis();
		// The int cast keeps the low 32 bits of the milliseconds, and the short on the next line
		// keeps bits 32 to 47.
		result.putInt((int) (now & 0xffffffff));
		result.putShort((short) (((int) (now >>> 32)) & 0xffffffff));
		// Fills 4 bytes: the whole IPv4 address, or the last 4 bytes of a 16-byte IPv6 address.
		result.put(IP, IP.length - 4, 4);

		short current;
		// Only the counter is guarded. The time and address parts come from outside the lock.
		synchronized (UUIDGenerator.class) {
			// After 32767 the post-increment wraps the short to -32768, so this check restarts the
			// sequence at 1.
			if (counter < 1) {
				counter = 1;
			}
			current = counter++;
		}

		result.putShort(current);
		String encoded = Base64.encodeBytes(result.array());
		return encoded;
	}
}
