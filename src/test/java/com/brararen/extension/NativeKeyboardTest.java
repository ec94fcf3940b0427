/*
 * Drives the NativeKeyboard prompt on a running MainActivity while the Choreographer is paused,
 * rendering one frame at a time. open() shows the prompt from a separate thread and returns its
 * outer layout from the decor view. The tests then type, submit, touch outside, press keys, call
 * closePrompt or stop the activity. The expected JSON answers are: type 0 on open, type 2 with the
 * text on each text change, type 1 with the text on submit, touch outside, back or stop, and type
 * 3 after closePrompt(true).
 */
package com.brararen.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brararen.Launcher;
import com.brararen.cats.client.MainActivity;
import com.brararen.extension.nativekeyboard.NativeKeyboard;
import com.brararen.extension.nativekeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardTest {

	/**
	 * Set in start() before every test. decor is the window's decor view, where the prompt's outer
	 * layout is added directly.
	 */
	private ActivityController<MainActivity> controller;
	private ViewGroup decor;
	private Launcher.Answers answers;

	@Before
	public void start() {
		controller = Launcher.launch(MainActivity.class, new Intent());
		// While open, the prompt asks for a new layout on every layout pass, so from here on
		// the test renders one frame at a time instead of idling until nothing is left.
		ShadowChoreographer.setPaused(true);
		decor = (ViewGroup) controller.get().getWindow().getDecorView();
		answers = new Launcher.Answers();
		NativeKeyboard.initialize(answers);
	}

	/** Opens the prompt from the game's thread, as the game does. */
	private View open(String text) throws Exception {
		Thread game = new Thread(() -> NativeKeyboard.showPrompt(text));
		game.start();
		// join() waits until showPrompt has returned before frame() runs the main thread.
		game.join();
		frame();
		return decor.findViewById(R.id.OuterLayout);
	}

	/** Runs what is due on the main thread and renders one frame. */
	private static void frame() {
		Launcher.idle();
		// Advances the main looper clock by 17 ms, about one frame at 60 frames per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
	}

	private EditText field() {
		return decor.findViewById(R.id.FloatingEditText);
	}

	@Test
	public void openTypeAndSubmit() throws Exception {
		View prompt = open("abc");
		assertNotNull(prompt);
		assertSame(decor, prompt.getParent());
		assertEquals("abc", field().getText().toString());
		// The cursor is placed after the given text: 3 for "abc".
		assertEquals(3, field().getSelectionStart());

		field().append("d");
		decor.findViewById(R.id.SubmitButton).performClick();
		frame();
		assertNull(decor.findViewById(R.id.OuterLayout));
		// In order: open as 0, the initial abc as 2, the appended abcd as 2, then the submit as 1
		// carrying abcd.
		assertEquals(Arrays.asList("call1({\"type\":\"0\"})", "call1({\"type\":\"2\",\"text\":\"abc\"})",
				"call1({\"type\":\"2\",\"text\":\"abcd\"})", "call1({\"type\":\"1\",\"text\":\"abcd\"})"), answers.calls);
	}

	@Test
	public void touchOutsideKeyAndCancelClose() throws Exception {
		View prompt = open("abc");
		field().append("d");
		answers.calls.clear();
		long now = SystemClock.uptimeMillis();
		// A touch down at (1, 1), the top-left of the outer layout, closes the prompt with the
		// current text.
		prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		frame();
		assertNull(decor.findViewById(R.id.OuterLayout));
		assertEquals(Arrays.asList("call1({\"type\":\"1\",\"text\":\"abcd\"})"), answers.calls);

		open("xyz");
		answers.calls.clear();
		// ENTER down before the IME leaves the prompt open. BACK down then up closes it, answering
		// type 1 with the unchanged text.
		field().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNotNull(decor.findViewById(R.id.OuterLayout));
		field().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		field().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
		assertNull(decor.findViewById(R.id.OuterLayout));
		assertEquals(Arrays.asList("call1({\"type\":\"1\",\"text\":\"xyz\"})"), answers.calls);

		open("xyz");
		answers.calls.clear();
		// closePrompt(true) answers type 3 with the text.
		NativeKeyboard.closePrompt(true);
		frame();
		assertEquals(Arrays.asList("call1({\"type\":\"3\",\"text\":\"xyz\"})"), answers.calls);
	}

	@Test
	public void layoutFollowsTheVisibleBottomAndStopCloses() throws Exception {
		open("abc");
		View inner = decor.findViewById(R.id.InnerLayout);
		assertTrue(inner.getMeasuredHeight() > 0);
		// After a global layout pass the inner layout's y equals the visible frame's bottom minus
		// its measured height, keeping it just above whatever covers the window.
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		Rect visible = new Rect();
		decor.getWindowVisibleDisplayFrame(visible);
		assertEquals(visible.bottom - inner.getMeasuredHeight(), inner.getY(), 0);

		answers.calls.clear();
		// Stopping the activity closes an open prompt and answers type 1 with the text.
		controller.pause().stop();
		frame();
		assertNull(decor.findViewById(R.id.OuterLayout));
		assertEquals(Arrays.asList("call1({\"type\":\"1\",\"text\":\"abc\"})"), answers.calls);
	}
}
