/*
 * Feeds hand-built byte messages to AdHeaderDecode and HouseAdDecode and checks what they return
 * and what they leave in the SDK list. Every message starts with the same 19-byte prefix from
 * message(), so each test spells out only its payload, whose meaning its own comment gives.
 */
package cn.brirovia.ad.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDecodeTest {

	/** Version 1, the success flag and a blank MD5, then the payload. */
	private static byte[] message(boolean success, int... payload) {
		// ByteArrayOutputStream.write(int) keeps the low eight bits, so each payload value from 0
		// to 255 becomes one byte.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(0);
		bytes.write(1);
		bytes.write(success ? 1 : 0);
		bytes.write(new byte[16], 0, 16);
		for (int b : payload)
			bytes.write(b);
		return bytes.toByteArray();
	}

	@Test
	public void failedHeaderLeavesTheSdkList() {
		// Pre-filled with the default bean, so the test can see that a failed message neither
		// clears the list nor adds to it.
		ArrayList<SDKBean> sdks = new ArrayList<SDKBean>(List.of(SDKList.defaultAdBean));
		assertFalse(new AdHeaderDecode(sdks, new ArrayList<Integer>()).decodeData(message(false)));
		assertEquals(List.of(SDKList.defaultAdBean), sdks);
	}

	@Test
	public void headerKeepsValidSdksOnlyAndNeverSendsHouseAdsSimultaneously() {
		ArrayList<SDKBean> sdks = new ArrayList<SDKBean>();
		// The decoder appends into sdks, the same list the test then inspects, which is how
		// AdManager shares its list with the decoder.
		AdHeaderDecode decode = new AdHeaderDecode(sdks, new ArrayList<Integer>(List.of(4)));
		// flush 30 s; house ad flagged simultaneous, unknown code 9, invalid MoPub, AdMob
		assertTrue(decode.decodeData(message(true, 0, 30, 4, 1, 60, 1, 3, 9, 10, 0, 1, 4, 10, 1, 1, 3, 30, 1, 1)));
		assertEquals(30, decode.getFlushTime());
		// Of the four entries only the house ad and AdMob remain, in header order; the house ad's
		// simultaneous flag is cleared while AdMob keeps its own.
		assertEquals(2, sdks.size());
		assertEquals(SDKList.HOUSE_AD, sdks.get(0).getSdkCode());
		assertFalse(sdks.get(0).isSimultaneous());
		assertEquals(SDKList.ADMOB_AD, sdks.get(1).getSdkCode());
		assertTrue(sdks.get(1).isSimultaneous());
	}

	@Test
	public void headerSdkWithoutAFailoverOfItsOwnNeverFailsOverToItself() {
		ArrayList<SDKBean> sdks = new ArrayList<SDKBean>();
		// flush 30 s; one house ad at rate 100 whose failover 0 is no SDK
		assertTrue(new AdHeaderDecode(sdks, new ArrayList<Integer>()).decodeData(message(true, 0, 30, 1, 1, 100, 0, 0)));
		// A failover of 0 is replaced by AdMob rather than left pointing back at the house ad.
		assertEquals(SDKList.ADMOB_AD, sdks.get(0).getFailover());
	}

	@Test
	public void houseAdWithABadLengthFails() {
		HouseAdDecode decode = new HouseAdDecode();
		// icon text ad 7 whose icon claims 1000 bytes of the 2 that follow
		assertFalse(decode.decodeData(message(true, 1, 0, 0, 0, 7, 0, 0, 3, 232, 1, 2)));
	}

	@Test
	public void houseAdOfAnUnknownTypeFails() {
		// An unknown ad type also gives false.
		assertFalse(new HouseAdDecode().decodeData(message(true, 3, 0, 0, 0, 7, 0, 0, 0, 0)));
	}
}
