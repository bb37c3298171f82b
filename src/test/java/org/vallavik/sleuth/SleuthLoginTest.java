/*
 * Checks SleuthLogin against the local server from StandIn: a refused then accepted login followed
 * by logout, and a second SleuthLogin restoring the session from saved preferences after the
 * server is gone. Each test starts its own server, and the @After method stops one that is still
 * set.
 */
package org.vallavik.sleuth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.standin.SleuthServer;

/** Logging in to the stand-in server, and the saved login that starts the next session. */
public class SleuthLoginTest {
	static { StandIn.init(); }
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SleuthServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private SleuthLogin login(SleuthPrefs prefs) {
		SleuthLogin login = new SleuthLogin(prefs);
		login.setServer(SleuthFrame.TOMCAT_PROD);
		return login;
	}

	@Test
	public void wrongPasswordIsRefusedThenLogInAndOut() throws Exception {
		server = StandIn.start(tmp.newFolder());
		SleuthPrefs prefs = new SleuthPrefs();
		prefs.setSavePassword(false);
		SleuthLogin login = login(prefs);

		// An empty password must be refused with the server's message and leave the login logged
		// out.
		login.negociateLogin("demo.user", "");
		assertFalse(login.isLoggedIn());
		assertEquals("Invalid user name or password", login.getLoginError());

		login.negociateLogin("demo.user", "secret");
		assertTrue(login.isLoggedIn());
		assertEquals("demo.user", login.getUserName());
		// A successful login yields a non-empty key, and logout must clear it to null.
		assertTrue(login.getLoginKey().length > 0);

		login.logout();
		assertFalse(login.isLoggedIn());
		assertNull(login.getLoginKey());
	}

	@Test
	public void savedLoginComesBackWithoutTheServerOnlyWhenThePasswordIsSaved() throws Exception {
		server = StandIn.start(tmp.newFolder());
		SleuthPrefs prefs = new SleuthPrefs();
		prefs.setSaveLogin(true);
		prefs.setSavePassword(true);
		SleuthLogin first = login(prefs);
		first.negociateLogin("demo.user", "secret");
		byte[] key = first.getLoginKey();
		// Nulling the field after stopping keeps the @After method from stopping the server twice,
		// and what follows must then work with no server.
		server.stop();
		server = null;

		// A fresh SleuthPrefs reads back what the first one stored, so the same user and identical
		// key bytes must come back.
		SleuthLogin next = login(new SleuthPrefs());
		next.loadLoginData();
		assertTrue(next.isLoggedIn());
		assertEquals("demo.user", next.getUserName());
		assertArrayEquals(key, next.getLoginKey());

		// Only the password is cleared through the original prefs; the saved login alone must no
		// longer restore a session.
		prefs.clearPassword();
		SleuthLogin after = login(new SleuthPrefs());
		after.loadLoginData();
		assertFalse(after.isLoggedIn());
	}
}
