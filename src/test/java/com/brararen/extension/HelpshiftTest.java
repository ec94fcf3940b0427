/*
 * Checks HxHelpshift against what is logged under the Helpshift tag. After a failed init every
 * call is skipped with a log line and counts answer 0. After install(), conversations merge stored
 * metadata and tags with those parsed from a JSON argument, and count requests waiting together
 * each get answered. SafeWrappedClickedListener logs a listener's exception instead of passing it
 * on. lastShown() returns the newest Helpshift log line, so each check follows the call it
 * inspects.
 */
package com.brararen.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;
import com.brararen.extension.helpshift.HxHelpshift;
import com.helpshift.util.SafeWrappedClickedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** HxHelpshift on the Helpshift stand-in, which logs what it is handed under "Helpshift". */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest {

	private static void install() {
		Launcher.launch(MainActivity.class, new Intent());
		HxHelpshift.init("api-key", "cats.helpshift.com", "cats_app");
		Launcher.idle();
	}

	private static String lastShown() {
		List<String> logged = Launcher.logged("Helpshift");
		// Throws if nothing has yet been logged under Helpshift.
		return logged.get(logged.size() - 1);
	}

	@Test
	public void aFailedInstallSkipsEveryCall() {
		Launcher.launch(MainActivity.class, new Intent());
		// The empty domain is what makes this install fail, unlike install()'s non-empty one.
		HxHelpshift.init("api-key", "", "cats_app");
		Launcher.Answers answers = new Launcher.Answers();
		HxHelpshift.setUserIdentifier("user-7");
		HxHelpshift.showFAQs();
		HxHelpshift.getNotificationCount(answers);
		Launcher.idle();
		// Even without the SDK, the count request is answered, with 0.
		assertEquals(Arrays.asList("call1(0)"), answers.calls);
		assertTrue(Launcher.logged("Helpshift").isEmpty());
		assertTrue(Launcher.logged("HxHelpshift").containsAll(Arrays.asList(
				"Skipping Helpshift login because the SDK is not installed",
				"Skipping Helpshift show FAQs because the SDK is not installed")));
	}

	@Test
	public void conversationGetsTheStoredAndGivenValues() {
		install();
		HxHelpshift.setMetadata("level", "3");
		// Tags are split on commas, trimmed and emptied entries dropped: " a, ,b " becomes [a, b].
		HxHelpshift.setTags(" a, ,b ");
		HxHelpshift.setUserIdentifier("user-7");
		Launcher.Answers start = new Launcher.Answers();
		HxHelpshift.getConversationStart(start);
		// Entries keyed tag join the tags. user, reported_user and context become custom issue
		// fields, context as multiline. Other keys go to custom metadata, an entry written as a
		// JSON string is parsed too, and the entry with an empty key is dropped.
		HxHelpshift.showConversation("Hi there", "{\"metaData\":["
				+ "{\"key\":\"tag\",\"value\":\"vip\"},{\"key\":\"user\",\"value\":\"Tom\"},"
				+ "{\"key\":\"reported_user\",\"value\":\"Jerry\"},{\"key\":\"context\",\"value\":\"a\\nb\"},"
				+ "\"{\\\"key\\\":\\\"world\\\",\\\"value\\\":\\\"forest\\\"}\",{\"key\":\"\",\"value\":\"dropped\"}]}");
		Launcher.idle();
		assertTrue(Launcher.logged("Helpshift").contains("login {userId=user-7}"));
		assertEquals("showConversation {cifs={context={type=multiline, value=a\nb}, reported_user={type=singleline, value=Jerry}, "
				+ "user={type=singleline, value=Tom}}, conversationPrefillText=Hi there, customMetadata={level=3, world=forest}, "
				+ "tags=[a, b, vip]}", lastShown());
		// The waiting conversation-start request is answered with the prefill text of the
		// conversation opened next.
		assertEquals(Arrays.asList("call1(Hi there)"), start.calls);

		// Malformed JSON opens with the stored values alone; the conversation start answered once.
		HxHelpshift.showConversation("Again", "not json");
		Launcher.idle();
		// The vip tag and the world metadata from the previous JSON were not stored; only level=3
		// and the tags set earlier remain.
		assertEquals("showConversation {conversationPrefillText=Again, customMetadata={level=3}, tags=[a, b]}", lastShown());
		assertEquals(1, start.calls.size());

		// Null clears the tags, so the FAQ calls below carry only customMetadata.
		HxHelpshift.setTags(null);
		HxHelpshift.showFAQs();
		HxHelpshift.showFAQ(12);
		HxHelpshift.showFAQSection(3);
		Launcher.idle();
		List<String> logged = Launcher.logged("Helpshift");
		assertEquals(Arrays.asList("showFAQs {customMetadata={level=3}}", "showSingleFAQ 12 {customMetadata={level=3}}",
				"showFAQSection 3 {customMetadata={level=3}}"), logged.subList(logged.size() - 3, logged.size()));
	}

	@Test
	public void countsRatingsAndBreadcrumbs() {
		install();
		Launcher.Answers first = new Launcher.Answers();
		Launcher.Answers second = new Launcher.Answers();
		HxHelpshift.getNotificationCount(first);
		HxHelpshift.getNotificationCount(second);
		HxHelpshift.promptForRating("{}", second);
		HxHelpshift.addBreadcrumb("opened shop");
		HxHelpshift.addBreadcrumb("bought bowl");
		Launcher.idle();
		// Breadcrumbs accumulate in call order and are logged as the whole list; after reset the
		// logged list is empty.
		assertTrue(Launcher.logged("Helpshift").contains("breadCrumbs [opened shop, bought bowl]"));
		HxHelpshift.resetBreadcrumbs();
		Launcher.idle();
		assertEquals("breadCrumbs []", lastShown());
		// The first request receives a single 0.
		assertEquals(Arrays.asList("call1(0)"), first.calls);
		// Both requests were waiting when the first count arrived: each is answered once.
		assertEquals(Arrays.asList("call1(3)", "call1(0)"), second.calls);
		// showGuidedTicket returns a string directly instead of answering a callback.
		assertEquals("Not supported", HxHelpshift.showGuidedTicket("{}"));
	}

	@Test
	public void safeClickListenerLogsWhatTheListenerThrows() {
		MainActivity activity = Launcher.launch(MainActivity.class, new Intent()).get();
		List<View> clicked = new ArrayList<View>();
		View view = new View(activity);
		new SafeWrappedClickedListener(clicked::add).onClick(view);
		// A listener that returns normally receives the clicked view itself.
		assertEquals(Arrays.asList(view), clicked);

		IllegalStateException thrown = new IllegalStateException("broken");
		new SafeWrappedClickedListener(v -> {
			throw thrown;
		}).onClick(view);
		// onClick returned normally above, and the thrown exception is logged under
		// SafeWrapClickListener with the message below.
		ShadowLog.LogItem logged = ShadowLog.getLogsForTag("SafeWrapClickListener").get(0);
		assertEquals("Error handling click", logged.msg);
		assertEquals(thrown, logged.throwable);
	}
}
