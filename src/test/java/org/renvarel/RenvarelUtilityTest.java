/*
 * Checks RenvarelUtility lookups against a LabelServer running on a free local port in a daemon
 * thread, and checks that a port with no server yields NETWORK_ERROR. The port reaches the client
 * through the vallavik.renvarel.port system property, which is set before the client is used.
 */
package org.renvarel;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class RenvarelUtilityTest
{
	static int freePort() throws Exception
	{
		// Port 0 lets the system choose a free port; closing the socket frees it again for the
		// server to bind.
		try (ServerSocket s = new ServerSocket(0)) {return s.getLocalPort();}
	}

	@Test
	public void labelLookupThroughTheLabelServer() throws Exception
	{
		final String port = "" + freePort();
		Thread server = new Thread(() -> {
			try {LabelServer.main(new String[] {"renvarel.nii", port});} catch (Exception e) {}
		});
		server.setDaemon(true);
		server.start();
		System.setProperty("vallavik.renvarel.port", port);
		RenvarelUtility u = new RenvarelUtility();
		String answer = RenvarelUtility.NETWORK_ERROR;
		// The server starts asynchronously, so the lookup is retried up to 50 times, 100 ms apart
		// (about 5 s), until the answer is no longer NETWORK_ERROR.
		for (int i = 0; i < 50 && RenvarelUtility.NETWORK_ERROR.equals(answer); i++)
		{
			Thread.sleep(100);
			answer = u.point(-38, -20, 52);
		}
		assertEquals("Left Cerebrum,Frontal Lobe,Precentral Gyrus,Gray Matter,Brodmann area 4", answer);
		assertEquals("*,*,*,*,*", u.point(65, 60, 60));
		// run from the white-matter point (-30,-15,40) with these arguments reports the nearby
		// precentral gray-matter label.
		assertEquals("Left Cerebrum,Frontal Lobe,Precentral Gyrus,Gray Matter,Brodmann area 4", u.run(-30, -15, 40, 2, 1, 50));
	}

	@Test
	public void unreachableServerGivesNetworkError() throws Exception
	{
		System.setProperty("vallavik.renvarel.port", "" + freePort());
		assertEquals(RenvarelUtility.NETWORK_ERROR, new RenvarelUtility().run(0, 0, 0, 2, 0, 50));
		System.clearProperty("vallavik.renvarel.port");
	}
}
