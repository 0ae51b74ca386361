/*
 * Tests Command subclasses against the stub server: request starts a JSONCommand whose completion
 * adds it to completed, so a command's presence there shows its listener ran. The cases cover the
 * error codes for a 404 and a non-JSON reply, and cancelling both an HTTP and a delayed command.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvenia.tabletennis.activity.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	final List<Command> completed = new ArrayList<Command>();

	JSONCommand request(String url) throws Exception {
		StubServer.start();
		JSONCommand command = new JSONCommand(RuntimeEnvironment.getApplication(), url);
		command.setOnCommandResult(completed::add);
		command.execute();
		return command;
	}

	@Test
	public void failedRequestsAndAnswersGiveANonZeroCodeWithAMessage() throws Exception {
		JSONCommand missing = request(Common.AD_SERVER + "/no/such/page");
		JSONCommand notJson = request("http://i1.ytimg.com/vi/VwXenG7Ew1Y/mqdefault.jpg");
		assertTrue(AppHost.idleUntil(() -> completed.size() == 2));
		// The 404 makes HttpCommand throw, so onFailure sets ERR_NETWORK and a message with the
		// status.
		assertEquals(JSONCommand.ERR_NETWORK, missing.getErrorCode());
		assertTrue(missing.getErrorMsg().contains("404"));
		// An image body fails the JSONObject constructor, so the code is ERR_PARSE and body stays
		// null.
		assertEquals(JSONCommand.ERR_PARSE, notJson.getErrorCode());
		assertTrue(notJson.getErrorMsg().startsWith("Invalid response"));
		assertNull(notJson.getBody());
	}

	@Test
	public void aCancelledCommandNeverCompletes() throws Exception {
		JSONCommand cancelled = request(Common.HOUSE_AD_CLICK_URL);
		cancelled.cancel();
		JSONCommand next = request(Common.HOUSE_AD_CLICK_URL);
		assertTrue(AppHost.idleUntil(() -> completed.contains(next)));
		assertEquals(0, next.getErrorCode());

		DelayedCommand delayed = new DelayedCommand(1000);
		delayed.setOnCommandResult(completed::add);
		delayed.execute();
		delayed.cancel();
		// Idling two seconds runs past the 1000 ms delay; the sleep and second idle give the
		// cancelled request's worker time to post its completion, which the flag then suppresses.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(completed.contains(cancelled) || completed.contains(delayed));
	}
}
